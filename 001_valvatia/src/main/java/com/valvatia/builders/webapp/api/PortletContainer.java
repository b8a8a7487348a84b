/*
 * Typed access to the inputs of a portlet-container builder call. Getters read strings, an object
 * or booleans from the inherited builderInputs store under keys from BuilderStaticValues. Setters
 * write through the matching typed helpers under the same keys. The constructor passes the builder
 * definition id to the base class and declares no required inputs, so all inputs are optional.
 */
package com.valvatia.builders.webapp.api;

public class PortletContainer extends com.valvatia.builders.BaseBuilderAPI {

  public String getName() {
    return builderInputs.getString(PortletContainer.BuilderStaticValues.Name, null);
  }
  public void setName(String input) { setStringInput(PortletContainer.BuilderStaticValues.Name, input); }

  /**
   * PageLocation is an Object input; callers must inspect or cast the stored value.
   */
  public Object getPageLocation() {
    return builderInputs.getObject(PortletContainer.BuilderStaticValues.PageLocation, null);
  }
  public void setPageLocation(Object input) { setObjectInput(PortletContainer.BuilderStaticValues.PageLocation, input); }

  public String getTitleText() {
    return builderInputs.getString(PortletContainer.BuilderStaticValues.TitleText, null);
  }
  public void setTitleText(String input) { setStringInput(PortletContainer.BuilderStaticValues.TitleText, input); }

  /**
   * ModelName and ProfileName are independent string inputs with null as the default; nothing here
   * checks that they name an existing model or profile.
   */
  public String getModelName() {
    return builderInputs.getString(PortletContainer.BuilderStaticValues.ModelName, null);
  }
  public void setModelName(String input) { setStringInput(PortletContainer.BuilderStaticValues.ModelName, input); }

  public String getProfileName() {
    return builderInputs.getString(PortletContainer.BuilderStaticValues.ProfileName, null);
  }
  public void setProfileName(String input) { setStringInput(PortletContainer.BuilderStaticValues.ProfileName, input); }

  /**
   * InitializationData is one opaque string; this class neither parses nor splits it.
   */
  public String getInitializationData() {
    return builderInputs.getString(PortletContainer.BuilderStaticValues.InitializationData, null);
  }
  public void setInitializationData(String input) { setStringInput(PortletContainer.BuilderStaticValues.InitializationData, input); }

  /**
   * MultiInstance is handled as a boolean with false as the default, while BuilderStaticValues
   * also lists its text forms "true" and "false".
   */
  public boolean getMultiInstance() {
    return builderInputs.getBoolean(PortletContainer.BuilderStaticValues.MultiInstance, false);
  }
  public void setMultiInstance(boolean input) { setBooleanInput(PortletContainer.BuilderStaticValues.MultiInstance, input); }

  /**
   * ErrorModelName is a separate string key from ModelName, so setting one never changes the
   * other.
   */
  public String getErrorModelName() {
    return builderInputs.getString(PortletContainer.BuilderStaticValues.ErrorModelName, null);
  }
  public void setErrorModelName(String input) { setStringInput(PortletContainer.BuilderStaticValues.ErrorModelName, input); }

  public String getUniqueID() {
    return builderInputs.getString(PortletContainer.BuilderStaticValues.UniqueID, null);
  }
  public void setUniqueID(String input) { setStringInput(PortletContainer.BuilderStaticValues.UniqueID, input); }

  public String getTheme() {
    return builderInputs.getString(PortletContainer.BuilderStaticValues.Theme, null);
  }
  public void setTheme(String input) { setStringInput(PortletContainer.BuilderStaticValues.Theme, input); }

  public String getImportedPageName() {
    return builderInputs.getString(PortletContainer.BuilderStaticValues.ImportedPageName, null);
  }
  public void setImportedPageName(String input) { setStringInput(PortletContainer.BuilderStaticValues.ImportedPageName, input); }

  /**
   * SelectedButtonList is a single string rather than a collection; any list structure inside it
   * is not handled here.
   */
  public String getSelectedButtonList() {
    return builderInputs.getString(PortletContainer.BuilderStaticValues.SelectedButtonList, null);
  }
  public void setSelectedButtonList(String input) { setStringInput(PortletContainer.BuilderStaticValues.SelectedButtonList, input); }

  /**
   * InheritProfile is a boolean with false as the default passed to getBoolean.
   */
  public boolean getInheritProfile() {
    return builderInputs.getBoolean(PortletContainer.BuilderStaticValues.InheritProfile, false);
  }
  public void setInheritProfile(boolean input) { setBooleanInput(PortletContainer.BuilderStaticValues.InheritProfile, input); }

  /**
   * Passes parent, context and BuilderDefId to the base constructor and registers an empty
   * required-input list.
   */
  public PortletContainer(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc) {
    super(parent, gc, PortletContainer.BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {
    });
  }
  
  public interface BuilderStaticValues {
    static final String BuilderDefId = "com.valvatia.builders.webapp.PortletContainerBuilder";
    static final String Name = "Name";
    static final String PageLocation = "PageLocation";
    static final String TitleText = "TitleText";
    static final String ModelName = "ModelName";
    static final String ProfileName = "ProfileName";
    static final String InitializationData = "InitializationData";
    static final String MultiInstance = "MultiInstance";
      /**
       * Indented MIVAL_ constants are the text values of MultiInstance, not input keys.
       */
      static final String MIVAL_true = "true";
      static final String MIVAL_false = "false";
    static final String ErrorModelName = "ErrorModelName";
    static final String UniqueID = "UniqueID";
    static final String Theme = "Theme";
    static final String ImportedPageName = "ImportedPageName";
    static final String SelectedButtonList = "SelectedButtonList";
    static final String InheritProfile = "InheritProfile";
  };
}
