/*
 * Wraps the inputs of one WebAppObjectModifier builder call as typed properties. Name and NewName
 * are strings with a null fallback, Visible is a boolean that falls back to false, and Properties
 * is an IXml input. All values go through the inherited builderInputs and setter helpers.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class WebAppObjectModifier extends BaseBuilderAPI {

  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String value) {
    setStringInput("Name", value);
  }


  /**
   * Falls back to false, so a call with no Visible value reads as not visible.
   */
  public boolean getVisible() {
    return builderInputs.getBoolean("Visible", false);
  }

  public void setVisible(boolean value) {
    setBooleanInput("Visible", value);
  }

  public String getNewName() {
    return builderInputs.getString("NewName", null);
  }

  public void setNewName(String value) {
    setStringInput("NewName", value);
  }

  /**
   * BuilderStaticValues lists "Name" and "Value" under PropertiesVAL_ for this XML input.
   */
  public IXml getProperties() {
    return builderInputs.getXml("Properties", null);
  }

  public void setProperties(IXml value) {
    setXmlInput("Properties", value);
  }

  public WebAppObjectModifier(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {

    });

  }

  public interface BuilderStaticValues {
    static final String BuilderDefId = "com.valvatia.builders.webapp.WebAppObjectModifierBuilder";
    static final String Name = "Name";
    static final String Visible = "Visible";
    static final String NewName = "NewName";
    static final String Properties = "Properties";
    static final String PropertiesVAL_Name = "Name";
    static final String PropertiesVAL_Value = "Value";
  }
}
