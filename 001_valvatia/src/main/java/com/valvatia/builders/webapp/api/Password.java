/*
 * Typed access to a password-field builder call's inputs: name, page location, value and HTML
 * attributes. Each accessor reads from or writes to the inherited builderInputs under a key from
 * BuilderStaticValues. The constructor passes the builder definition id up and declares no
 * required inputs.
 */
package com.valvatia.builders.webapp.api;

public class Password extends com.valvatia.builders.BaseBuilderAPI implements com.valvatia.builders.PageElementBuilderAPI {

  public String getName() {
    return builderInputs.getString(Password.BuilderStaticValues.Name, null);
  }
  public void setName(String input) { setStringInput(Password.BuilderStaticValues.Name, input); }

  /**
   * PageLocation is an Object input, so callers must inspect or cast whatever was stored.
   */
  public Object getPageLocation() {
    return builderInputs.getObject(Password.BuilderStaticValues.PageLocation, null);
  }
  public void setPageLocation(Object input) { setObjectInput(Password.BuilderStaticValues.PageLocation, input); }

  public String getValue() {
    return builderInputs.getString(Password.BuilderStaticValues.Value, null);
  }
  public void setValue(String input) { setStringInput(Password.BuilderStaticValues.Value, input); }

  /**
   * HTMLAttributes is held as IXml, not as a string, so it goes through getXml and setXmlInput
   * with null as the default.
   */
  public com.valvatia.util.IXml getHTMLAttributes() {
    return builderInputs.getXml(Password.BuilderStaticValues.HTMLAttributes, null);
  }
  public void setHTMLAttributes(com.valvatia.util.IXml input) { setXmlInput(Password.BuilderStaticValues.HTMLAttributes, input); }

  /**
   * Registers an empty required-input list, so a call with none of the four inputs set is accepted
   * here.
   */
  public Password(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc) {
    super(parent, gc, Password.BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {
    });
  }
  
  public interface BuilderStaticValues {
    static final String BuilderDefId = "com.valvatia.builders.webapp.PasswordBuilder";
    static final String Name = "Name";
    static final String PageLocation = "PageLocation";
    static final String Value = "Value";
    static final String HTMLAttributes = "HTMLAttributes";
  };
}
