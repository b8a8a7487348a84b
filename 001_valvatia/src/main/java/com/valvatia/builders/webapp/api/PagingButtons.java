/*
 * Typed access to the inputs of a paging-buttons builder call. Each getter reads one value from
 * the inherited builderInputs store under a key string from BuilderStaticValues. Each setter
 * writes through the matching inherited typed helper: string, object or boolean. A getter and its
 * setter use the same key constant, so both address the same entry. The constructor hands the
 * builder definition id to the base class and declares no required inputs, so the setters may be
 * called in any order after construction.
 */
package com.valvatia.builders.webapp.api;

/**
 * Extends BaseBuilderAPI, which supplies builderInputs and the setStringInput, setObjectInput and
 * setBooleanInput helpers used by every accessor below; this class adds no state of its own.
 */
public class PagingButtons extends com.valvatia.builders.BaseBuilderAPI {

  /**
   * Name is read as a string with null passed as the default, so a caller has to be ready for null
   * when the input was never given.
   */
  public String getName() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.Name, null);
  }
  public void setName(String input) { setStringInput(PagingButtons.BuilderStaticValues.Name, input); }

  /**
   * PageLocation is held as a plain Object rather than a String, so it goes through getObject and
   * setObjectInput; callers must inspect or cast whatever value was stored.
   */
  public Object getPageLocation() {
    return builderInputs.getObject(PagingButtons.BuilderStaticValues.PageLocation, null);
  }
  public void setPageLocation(Object input) { setObjectInput(PagingButtons.BuilderStaticValues.PageLocation, input); }

  /**
   * AssistantName is a free string with null as the default; nothing here checks that it names
   * anything.
   */
  public String getAssistantName() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.AssistantName, null);
  }
  public void setAssistantName(String input) { setStringInput(PagingButtons.BuilderStaticValues.AssistantName, input); }

  /**
   * UsePagingLinks is a boolean input read with false as the default, so where that default
   * applies the flag reads as off.
   */
  public boolean getUsePagingLinks() {
    return builderInputs.getBoolean(PagingButtons.BuilderStaticValues.UsePagingLinks, false);
  }
  public void setUsePagingLinks(boolean input) { setBooleanInput(PagingButtons.BuilderStaticValues.UsePagingLinks, input); }

  /**
   * RangeTextFormat is stored and returned as given; this class does no parsing or validation of
   * the format text.
   */
  public String getRangeTextFormat() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.RangeTextFormat, null);
  }
  public void setRangeTextFormat(String input) { setStringInput(PagingButtons.BuilderStaticValues.RangeTextFormat, input); }

  /**
   * DoFormSubmission is another boolean flag with false as the default passed to getBoolean.
   */
  public boolean getDoFormSubmission() {
    return builderInputs.getBoolean(PagingButtons.BuilderStaticValues.DoFormSubmission, false);
  }
  public void setDoFormSubmission(boolean input) { setBooleanInput(PagingButtons.BuilderStaticValues.DoFormSubmission, input); }

  /**
   * MaxLinks is kept as a String, not a number, so a value such as "5" goes in and comes out
   * verbatim with no parsing or range check here; any numeric meaning is left to whoever reads the
   * input.
   */
  public String getMaxLinks() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.MaxLinks, null);
  }
  public void setMaxLinks(String input) { setStringInput(PagingButtons.BuilderStaticValues.MaxLinks, input); }

  /**
   * First of four parallel groups of inputs: First, Prev, Next and Last. Each group has the same
   * seven string inputs in the same order: normal, hover, pressed and disabled image, then width,
   * height and alt text. Each group's keys carry the group's prefix, so the groups never share an
   * entry.
   */
  public String getFirstNormalButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.FirstNormalButtonImage, null);
  }
  public void setFirstNormalButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.FirstNormalButtonImage, input); }

  /**
   * Hover and pressed images sit beside the normal image as separate keys, so each visual state is
   * set independently; setting one does not fill in the others.
   */
  public String getFirstHoverButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.FirstHoverButtonImage, null);
  }
  public void setFirstHoverButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.FirstHoverButtonImage, input); }

  public String getFirstPressedButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.FirstPressedButtonImage, null);
  }
  public void setFirstPressedButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.FirstPressedButtonImage, input); }

  /**
   * The disabled image is a fourth independent key in the group, again with null as the default
   * when it is not set.
   */
  public String getFirstDisabledButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.FirstDisabledButtonImage, null);
  }
  public void setFirstDisabledButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.FirstDisabledButtonImage, input); }

  /**
   * Width and height are strings too, so a value like "16" is passed through without conversion
   * and an empty or non-numeric value is not rejected here.
   */
  public String getFirstImageWidth() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.FirstImageWidth, null);
  }
  public void setFirstImageWidth(String input) { setStringInput(PagingButtons.BuilderStaticValues.FirstImageWidth, input); }

  public String getFirstImageHeight() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.FirstImageHeight, null);
  }
  public void setFirstImageHeight(String input) { setStringInput(PagingButtons.BuilderStaticValues.FirstImageHeight, input); }

  /**
   * Alt text closes the First group; the next group repeats the same seven-key layout with the
   * Prev prefix.
   */
  public String getFirstImageAltText() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.FirstImageAltText, null);
  }
  public void setFirstImageAltText(String input) { setStringInput(PagingButtons.BuilderStaticValues.FirstImageAltText, input); }

  /**
   * Prev group: same seven inputs as the First group (four images, width, height, alt text), keyed
   * with the Prev prefix.
   */
  public String getPrevNormalButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.PrevNormalButtonImage, null);
  }
  public void setPrevNormalButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.PrevNormalButtonImage, input); }

  public String getPrevHoverButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.PrevHoverButtonImage, null);
  }
  public void setPrevHoverButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.PrevHoverButtonImage, input); }

  public String getPrevPressedButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.PrevPressedButtonImage, null);
  }
  public void setPrevPressedButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.PrevPressedButtonImage, input); }

  public String getPrevDisabledButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.PrevDisabledButtonImage, null);
  }
  public void setPrevDisabledButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.PrevDisabledButtonImage, input); }

  /**
   * Prev width and height follow the same rule as the First group: stored as strings, never
   * converted in this class.
   */
  public String getPrevImageWidth() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.PrevImageWidth, null);
  }
  public void setPrevImageWidth(String input) { setStringInput(PagingButtons.BuilderStaticValues.PrevImageWidth, input); }

  public String getPrevImageHeight() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.PrevImageHeight, null);
  }
  public void setPrevImageHeight(String input) { setStringInput(PagingButtons.BuilderStaticValues.PrevImageHeight, input); }

  public String getPrevImageAltText() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.PrevImageAltText, null);
  }
  public void setPrevImageAltText(String input) { setStringInput(PagingButtons.BuilderStaticValues.PrevImageAltText, input); }

  /**
   * Next group: same seven-input layout again, keyed with the Next prefix so its entries stay
   * apart from First and Prev.
   */
  public String getNextNormalButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.NextNormalButtonImage, null);
  }
  public void setNextNormalButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.NextNormalButtonImage, input); }

  public String getNextHoverButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.NextHoverButtonImage, null);
  }
  public void setNextHoverButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.NextHoverButtonImage, input); }

  public String getNextPressedButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.NextPressedButtonImage, null);
  }
  public void setNextPressedButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.NextPressedButtonImage, input); }

  public String getNextDisabledButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.NextDisabledButtonImage, null);
  }
  public void setNextDisabledButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.NextDisabledButtonImage, input); }

  /**
   * Next width and height are strings as well, so a value such as "20" passes through unchanged.
   */
  public String getNextImageWidth() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.NextImageWidth, null);
  }
  public void setNextImageWidth(String input) { setStringInput(PagingButtons.BuilderStaticValues.NextImageWidth, input); }

  public String getNextImageHeight() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.NextImageHeight, null);
  }
  public void setNextImageHeight(String input) { setStringInput(PagingButtons.BuilderStaticValues.NextImageHeight, input); }

  public String getNextImageAltText() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.NextImageAltText, null);
  }
  public void setNextImageAltText(String input) { setStringInput(PagingButtons.BuilderStaticValues.NextImageAltText, input); }

  /**
   * Last group: the fourth and final copy of the seven-input layout, keyed with the Last prefix.
   */
  public String getLastNormalButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.LastNormalButtonImage, null);
  }
  public void setLastNormalButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.LastNormalButtonImage, input); }

  public String getLastHoverButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.LastHoverButtonImage, null);
  }
  public void setLastHoverButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.LastHoverButtonImage, input); }

  public String getLastPressedButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.LastPressedButtonImage, null);
  }
  public void setLastPressedButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.LastPressedButtonImage, input); }

  public String getLastDisabledButtonImage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.LastDisabledButtonImage, null);
  }
  public void setLastDisabledButtonImage(String input) { setStringInput(PagingButtons.BuilderStaticValues.LastDisabledButtonImage, input); }

  /**
   * Last width and height, like every other size input in this class, are carried as strings.
   */
  public String getLastImageWidth() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.LastImageWidth, null);
  }
  public void setLastImageWidth(String input) { setStringInput(PagingButtons.BuilderStaticValues.LastImageWidth, input); }

  public String getLastImageHeight() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.LastImageHeight, null);
  }
  public void setLastImageHeight(String input) { setStringInput(PagingButtons.BuilderStaticValues.LastImageHeight, input); }

  public String getLastImageAltText() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.LastImageAltText, null);
  }
  public void setLastImageAltText(String input) { setStringInput(PagingButtons.BuilderStaticValues.LastImageAltText, input); }

  /**
   * HTMLPage is a plain string input with null as the default, separate from PageLocation, which
   * holds an Object.
   */
  public String getHTMLPage() {
    return builderInputs.getString(PagingButtons.BuilderStaticValues.HTMLPage, null);
  }
  public void setHTMLPage(String input) { setStringInput(PagingButtons.BuilderStaticValues.HTMLPage, input); }

  /**
   * AbsoluteURLs is a boolean flag with false as the default passed to getBoolean.
   */
  public boolean getAbsoluteURLs() {
    return builderInputs.getBoolean(PagingButtons.BuilderStaticValues.AbsoluteURLs, false);
  }
  public void setAbsoluteURLs(boolean input) { setBooleanInput(PagingButtons.BuilderStaticValues.AbsoluteURLs, input); }


  /**
   * Passes the parent builder call, the generation context and BuilderDefId to the base
   * constructor, which ties this input set to that builder definition.
   */
  public PagingButtons(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc) {
    super(parent, gc, PagingButtons.BuilderStaticValues.BuilderDefId);
    // The array is empty, so no input is declared required; an instance with nothing set is
    // accepted at this level.
    setRequiredInputNames(new String[] {
    });
  }
  
  /**
   * Input key strings; each key's text equals its constant's name, so for example getMaxLinks
   * reads the key "MaxLinks". Interface fields are implicitly public, static and final.
   */
  public interface BuilderStaticValues {
    /**
     * BuilderDefId is not an input key; it is only passed to the base constructor to identify the
     * builder definition.
     */
    static final String BuilderDefId = "com.valvatia.builders.webapp.PagingButtonsBuilder";
    static final String Name = "Name";
    static final String PageLocation = "PageLocation";
    static final String AssistantName = "AssistantName";
    static final String UsePagingLinks = "UsePagingLinks";
    static final String RangeTextFormat = "RangeTextFormat";
    static final String DoFormSubmission = "DoFormSubmission";
    static final String MaxLinks = "MaxLinks";
    static final String FirstNormalButtonImage = "FirstNormalButtonImage";
    static final String FirstHoverButtonImage = "FirstHoverButtonImage";
    static final String FirstPressedButtonImage = "FirstPressedButtonImage";
    static final String FirstDisabledButtonImage = "FirstDisabledButtonImage";
    static final String FirstImageWidth = "FirstImageWidth";
    static final String FirstImageHeight = "FirstImageHeight";
    static final String FirstImageAltText = "FirstImageAltText";
    static final String PrevNormalButtonImage = "PrevNormalButtonImage";
    static final String PrevHoverButtonImage = "PrevHoverButtonImage";
    static final String PrevPressedButtonImage = "PrevPressedButtonImage";
    static final String PrevDisabledButtonImage = "PrevDisabledButtonImage";
    static final String PrevImageWidth = "PrevImageWidth";
    static final String PrevImageHeight = "PrevImageHeight";
    static final String PrevImageAltText = "PrevImageAltText";
    static final String NextNormalButtonImage = "NextNormalButtonImage";
    static final String NextHoverButtonImage = "NextHoverButtonImage";
    static final String NextPressedButtonImage = "NextPressedButtonImage";
    static final String NextDisabledButtonImage = "NextDisabledButtonImage";
    static final String NextImageWidth = "NextImageWidth";
    static final String NextImageHeight = "NextImageHeight";
    static final String NextImageAltText = "NextImageAltText";
    static final String LastNormalButtonImage = "LastNormalButtonImage";
    static final String LastHoverButtonImage = "LastHoverButtonImage";
    static final String LastPressedButtonImage = "LastPressedButtonImage";
    static final String LastDisabledButtonImage = "LastDisabledButtonImage";
    static final String LastImageWidth = "LastImageWidth";
    static final String LastImageHeight = "LastImageHeight";
    static final String LastImageAltText = "LastImageAltText";
    static final String HTMLPage = "HTMLPage";
    static final String AbsoluteURLs = "AbsoluteURLs";
  };
}
