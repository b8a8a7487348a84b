/*
 * Typed access to the inputs of a print-page builder call. Each getter reads a string, object or
 * boolean from the inherited builderInputs under a key from BuilderStaticValues. Each setter
 * writes through the matching typed helper under the same key. AddPrintControl is a string whose
 * listed choices are the APCVAL_ constants. The constructor passes the builder definition id up
 * and declares no required inputs.
 */
package com.valvatia.builders.webapp.api;

public class PrintPageContents extends com.valvatia.builders.BaseBuilderAPI {

  public String getName() {
    return builderInputs.getString(PrintPageContents.BuilderStaticValues.Name, null);
  }
  public void setName(String input) { setStringInput(PrintPageContents.BuilderStaticValues.Name, input); }

  /**
   * SourcePage and SourceElement are independent string inputs with null as the default; no check
   * here ties them together.
   */
  public String getSourcePage() {
    return builderInputs.getString(PrintPageContents.BuilderStaticValues.SourcePage, null);
  }
  public void setSourcePage(String input) { setStringInput(PrintPageContents.BuilderStaticValues.SourcePage, input); }

  public String getSourceElement() {
    return builderInputs.getString(PrintPageContents.BuilderStaticValues.SourceElement, null);
  }
  public void setSourceElement(String input) { setStringInput(PrintPageContents.BuilderStaticValues.SourceElement, input); }

  /**
   * AddPrintControl is read as a plain string, so it may hold one of the APCVAL_ values
   * ("ImageButton", "Button", "Link", "None") or any other text; this getter does not check which.
   */
  public String getAddPrintControl() {
    return builderInputs.getString(PrintPageContents.BuilderStaticValues.AddPrintControl, null);
  }
  public void setAddPrintControl(String input) { setStringInput(PrintPageContents.BuilderStaticValues.AddPrintControl, input); }

  /**
   * PrintButtonLocation is an Object input, fetched with getObject, so callers must inspect or
   * cast it.
   */
  public Object getPrintButtonLocation() {
    return builderInputs.getObject(PrintPageContents.BuilderStaticValues.PrintButtonLocation, null);
  }
  public void setPrintButtonLocation(Object input) { setObjectInput(PrintPageContents.BuilderStaticValues.PrintButtonLocation, input); }

  public String getPrintButtonLabel() {
    return builderInputs.getString(PrintPageContents.BuilderStaticValues.PrintButtonLabel, null);
  }
  public void setPrintButtonLabel(String input) { setStringInput(PrintPageContents.BuilderStaticValues.PrintButtonLabel, input); }

  /**
   * Image and ImageAltText are separate string keys, set independently of PrintButtonLabel.
   */
  public String getImage() {
    return builderInputs.getString(PrintPageContents.BuilderStaticValues.Image, null);
  }
  public void setImage(String input) { setStringInput(PrintPageContents.BuilderStaticValues.Image, input); }

  public String getImageAltText() {
    return builderInputs.getString(PrintPageContents.BuilderStaticValues.ImageAltText, null);
  }
  public void setImageAltText(String input) { setStringInput(PrintPageContents.BuilderStaticValues.ImageAltText, input); }

  /**
   * CloseWindow and DisableLinksButtons are boolean flags, each read with false as the default.
   */
  public boolean getCloseWindow() {
    return builderInputs.getBoolean(PrintPageContents.BuilderStaticValues.CloseWindow, false);
  }
  public void setCloseWindow(boolean input) { setBooleanInput(PrintPageContents.BuilderStaticValues.CloseWindow, input); }

  public boolean getDisableLinksButtons() {
    return builderInputs.getBoolean(PrintPageContents.BuilderStaticValues.DisableLinksButtons, false);
  }
  public void setDisableLinksButtons(boolean input) { setBooleanInput(PrintPageContents.BuilderStaticValues.DisableLinksButtons, input); }

  /**
   * PopupWidth and PopupHeight are strings, so a value like "600" is stored verbatim and not
   * parsed here.
   */
  public String getPopupWidth() {
    return builderInputs.getString(PrintPageContents.BuilderStaticValues.PopupWidth, null);
  }
  public void setPopupWidth(String input) { setStringInput(PrintPageContents.BuilderStaticValues.PopupWidth, input); }

  public String getPopupHeight() {
    return builderInputs.getString(PrintPageContents.BuilderStaticValues.PopupHeight, null);
  }
  public void setPopupHeight(String input) { setStringInput(PrintPageContents.BuilderStaticValues.PopupHeight, input); }

  /**
   * Passes BuilderDefId to the base constructor and registers an empty required-input list, so
   * every input is optional at this level.
   */
  public PrintPageContents(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc) {
    super(parent, gc, PrintPageContents.BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {
    });
  }
  
  public interface BuilderStaticValues {
    static final String BuilderDefId = "com.valvatia.builders.webapp.PrintPageContents";
    static final String Name = "Name";
    static final String SourcePage = "SourcePage";
    static final String SourceElement = "SourceElement";
    static final String AddPrintControl = "AddPrintControl";
      /**
       * Indented APCVAL_ constants list the text choices for AddPrintControl; they are values, not
       * input keys.
       */
      static final String APCVAL_ImageButton = "ImageButton";
      static final String APCVAL_Button = "Button";
      static final String APCVAL_Link = "Link";
      static final String APCVAL_None = "None";
    static final String PrintButtonLocation = "PrintButtonLocation";
    static final String PrintButtonLabel = "PrintButtonLabel";
    static final String Image = "Image";
    static final String ImageAltText = "ImageAltText";
    static final String CloseWindow = "CloseWindow";
    static final String DisableLinksButtons = "DisableLinksButtons";
    static final String PopupWidth = "PopupWidth";
    static final String PopupHeight = "PopupHeight";
    static final String GeneratedJSFunction = "GeneratedJSFunction";
  };
}
