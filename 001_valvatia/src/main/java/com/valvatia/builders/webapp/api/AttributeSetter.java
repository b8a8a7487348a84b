/*
 * Exposes the attribute setter builder's inputs as typed accessors: strings for the single
 * attribute name, its value, the separator and the two handling modes, XML for a list of
 * attributes and Object for the page location. BuilderStaticValues supplies the key names plus
 * fixed choice strings for the two mode inputs, so callers can pass HEVAL_ and HMVVAL_ constants
 * to the setters.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.util.IXml;

public class AttributeSetter extends com.valvatia.builders.BaseBuilderAPI {
  public String getName()
    { return builderInputs.getString("Name", null); }

  public void setName(String value)
    { setStringInput("Name", value); }

  public Object getPageLocation()
    { return builderInputs.getObject("PageLocation", null); }

  public void setPageLocation(Object value)
    { setObjectInput("PageLocation", value); }

  /**
   * Attributes is XML, while AttributeName and AttributeValue are separate strings; this class
   * sets each one independently and does not check which of them is used.
   */
  public IXml getAttributes()
    { return builderInputs.getXml("Attributes", null); }

  public void setAttributes(IXml value)
    { setXmlInput("Attributes", value); }

  public String getAttributeName()
    { return builderInputs.getString("AttributeName", null); }

  public void setAttributeName(String value)
    { setStringInput("AttributeName", value); }

  public String getAttributeValue()
    { return builderInputs.getString("AttributeValue", null); }

  public void setAttributeValue(String value)
    { setStringInput("AttributeValue", value); }

  /**
   * HandleExisting takes free text here, and the setter does not check it against the four HEVAL_
   * strings, so a misspelled mode is passed on unchecked.
   */
  public String getHandleExisting()
    { return builderInputs.getString("HandleExisting", null); }

  public void setHandleExisting(String value)
    { setStringInput("HandleExisting", value); }

  /**
   * HandleMissingValue is likewise not checked against the HMVVAL_ choices Ignore, Remove, UseName
   * and UseEmptyString.
   */
  public String getHandleMissingValue()
    { return builderInputs.getString("HandleMissingValue", null); }

  public void setHandleMissingValue(String value)
    { setStringInput("HandleMissingValue", value); }

  public String getSeparator()
    { return builderInputs.getString("Separator", null); }

  public void setSeparator(String value)
    { setStringInput("Separator", value); }


  /**
   * No required inputs are named, because the array is empty.
   */
  public AttributeSetter(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc) {
    super(parent, gc, "com.valvatia.builders.webapp.AttributeSetterBuilder");
    this.setRequiredInputNames(new String[] {
       });
  }

  public interface BuilderStaticValues {
  public final static String BuilderDefId = "com.valvatia.builders.webapp.AttributeSetterBuilder";
  public final static String Name = "Name";
  public final static String PageLocation = "PageLocation";
  public final static String Attributes = "Attributes";
  public final static String AttributesVAL_Name = "Name";
  public final static String AttributesVAL_Value = "Value";
  public final static String AttributeName = "AttributeName";
  public final static String AttributeValue = "AttributeValue";
  public final static String HandleExisting = "HandleExisting";
  public final static String HEVAL_Skip = "Skip";
  public final static String HEVAL_AppendNew = "AppendNew";
  public final static String HEVAL_PrependNew = "PrependNew";
  public final static String HEVAL_Replace = "Replace";
  public final static String HandleMissingValue = "HandleMissingValue";
  public final static String HMVVAL_Ignore = "Ignore";
  public final static String HMVVAL_Remove = "Remove";
  public final static String HMVVAL_UseName = "UseName";
  public final static String HMVVAL_UseEmptyString = "UseEmptyString";
  public final static String Separator = "Separator";
  }

}
