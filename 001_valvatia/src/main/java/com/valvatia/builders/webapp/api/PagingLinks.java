/*
 * Typed access to the inputs of a paging-links builder call. Each getter reads a string, object or
 * boolean from the inherited builderInputs store under a key from BuilderStaticValues. Each setter
 * writes through the matching inherited helper under the same key. The constructor passes the
 * builder definition id to the base class and declares no required inputs.
 */
package com.valvatia.builders.webapp.api;

public class PagingLinks extends com.valvatia.builders.BaseBuilderAPI {

  public String getName() {
    return builderInputs.getString(PagingLinks.BuilderStaticValues.Name, null);
  }
  public void setName(String input) { setStringInput(PagingLinks.BuilderStaticValues.Name, input); }

  /**
   * PageLocation is an Object input, so callers receive whatever was stored and must inspect or
   * cast it.
   */
  public Object getPageLocation() {
    return builderInputs.getObject(PagingLinks.BuilderStaticValues.PageLocation, null);
  }
  public void setPageLocation(Object input) { setObjectInput(PagingLinks.BuilderStaticValues.PageLocation, input); }

  public String getAssistantName() {
    return builderInputs.getString(PagingLinks.BuilderStaticValues.AssistantName, null);
  }
  public void setAssistantName(String input) { setStringInput(PagingLinks.BuilderStaticValues.AssistantName, input); }

  /**
   * MaxLinks is carried as a String; a value like "10" is stored verbatim and not parsed or
   * range-checked here.
   */
  public String getMaxLinks() {
    return builderInputs.getString(PagingLinks.BuilderStaticValues.MaxLinks, null);
  }
  public void setMaxLinks(String input) { setStringInput(PagingLinks.BuilderStaticValues.MaxLinks, input); }

  public boolean getDoFormSubmission() {
    return builderInputs.getBoolean(PagingLinks.BuilderStaticValues.DoFormSubmission, false);
  }
  public void setDoFormSubmission(boolean input) { setBooleanInput(PagingLinks.BuilderStaticValues.DoFormSubmission, input); }

  /**
   * OverrideLinkText is a boolean with false as the default. The four link-text inputs that follow
   * are separate string keys, and nothing in this class links them to the flag.
   */
  public boolean getOverrideLinkText() {
    return builderInputs.getBoolean(PagingLinks.BuilderStaticValues.OverrideLinkText, false);
  }
  public void setOverrideLinkText(boolean input) { setBooleanInput(PagingLinks.BuilderStaticValues.OverrideLinkText, input); }

  /**
   * First, Prev, Next and Last link texts each have their own key, with null as the default, and
   * are set independently.
   */
  public String getFirstLinkText() {
    return builderInputs.getString(PagingLinks.BuilderStaticValues.FirstLinkText, null);
  }
  public void setFirstLinkText(String input) { setStringInput(PagingLinks.BuilderStaticValues.FirstLinkText, input); }

  public String getPrevLinkText() {
    return builderInputs.getString(PagingLinks.BuilderStaticValues.PrevLinkText, null);
  }
  public void setPrevLinkText(String input) { setStringInput(PagingLinks.BuilderStaticValues.PrevLinkText, input); }

  public String getNextLinkText() {
    return builderInputs.getString(PagingLinks.BuilderStaticValues.NextLinkText, null);
  }
  public void setNextLinkText(String input) { setStringInput(PagingLinks.BuilderStaticValues.NextLinkText, input); }

  public String getLastLinkText() {
    return builderInputs.getString(PagingLinks.BuilderStaticValues.LastLinkText, null);
  }
  public void setLastLinkText(String input) { setStringInput(PagingLinks.BuilderStaticValues.LastLinkText, input); }

  /**
   * QuoteText is read and written as a boolean, while BuilderStaticValues also lists the text
   * forms "false" and "true" under the QTVAL_ prefix.
   */
  public boolean getQuoteText() {
    return builderInputs.getBoolean(PagingLinks.BuilderStaticValues.QuoteText, false);
  }
  public void setQuoteText(boolean input) { setBooleanInput(PagingLinks.BuilderStaticValues.QuoteText, input); }

  public String getHTMLPage() {
    return builderInputs.getString(PagingLinks.BuilderStaticValues.HTMLPage, null);
  }
  public void setHTMLPage(String input) { setStringInput(PagingLinks.BuilderStaticValues.HTMLPage, input); }

  public boolean getAbsoluteURLs() {
    return builderInputs.getBoolean(PagingLinks.BuilderStaticValues.AbsoluteURLs, false);
  }
  public void setAbsoluteURLs(boolean input) { setBooleanInput(PagingLinks.BuilderStaticValues.AbsoluteURLs, input); }
 
  /**
   * Hands BuilderDefId to the base constructor and registers an empty required-input list, so
   * every input here is optional.
   */
  public PagingLinks(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc) {
    super(parent, gc, PagingLinks.BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {
    });
  }
  
  /**
   * Key strings equal the constant names, for example getQuoteText reads the key "QuoteText".
   */
  public interface BuilderStaticValues {
    static final String BuilderDefId = "com.valvatia.builders.webapp.PagingLinksBuilder";
    static final String Name = "Name";
    static final String PageLocation = "PageLocation";
    static final String AssistantName = "AssistantName";
    static final String MaxLinks = "MaxLinks";
    static final String DoFormSubmission = "DoFormSubmission";
    static final String OverrideLinkText = "OverrideLinkText";
    static final String FirstLinkText = "FirstLinkText";
    static final String PrevLinkText = "PrevLinkText";
    static final String NextLinkText = "NextLinkText";
    static final String LastLinkText = "LastLinkText";
    static final String QuoteText = "QuoteText";
      /**
       * Indented constants give the allowed text values of the input above them (QuoteText); they
       * are values, not keys.
       */
      static final String QTVAL_false = "false";
      static final String QTVAL_true = "true";
    static final String HTMLPage = "HTMLPage";
    static final String AbsoluteURLs = "AbsoluteURLs";
  };
}
