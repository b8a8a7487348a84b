/*
 * Wraps the applet builder's inputs as typed accessors: name, code, code base, width and height as
 * strings, page location as an untyped Object and parameters as XML. Each value is read from
 * builderInputs and written with the matching set...Input call.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.util.IXml;

public class Applet extends com.valvatia.builders.BaseBuilderAPI {
  public String getName()
    { return builderInputs.getString("Name", null); }

  public void setName(String value)
    { setStringInput("Name", value); }

  /**
   * PageLocation is typed as Object, so callers may pass any type and the getter returns it as
   * Object.
   */
  public Object getPageLocation()
    { return builderInputs.getObject("PageLocation", null); }

  public void setPageLocation(Object value)
    { setObjectInput("PageLocation", value); }

  public String getCode()
    { return builderInputs.getString("Code", null); }

  public void setCode(String value)
    { setStringInput("Code", value); }

  public String getCodeBase()
    { return builderInputs.getString("CodeBase", null); }

  public void setCodeBase(String value)
    { setStringInput("CodeBase", value); }

  /**
   * Width and Height are strings, not numbers, so this class passes a value such as "100%" on
   * without parsing it.
   */
  public String getWidth()
    { return builderInputs.getString("Width", null); }

  public void setWidth(String value)
    { setStringInput("Width", value); }

  public String getHeight()
    { return builderInputs.getString("Height", null); }

  public void setHeight(String value)
    { setStringInput("Height", value); }

  public IXml getParameters()
    { return builderInputs.getXml("Parameters", null); }

  public void setParameters(IXml value)
    { setXmlInput("Parameters", value); }


  /**
   * The empty required-names array means this wrapper marks no input as required.
   */
  public Applet(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc) {
    super(parent, gc, "com.valvatia.builders.webapp.AppletBuilder");
    this.setRequiredInputNames(new String[] {
       });
  }

  /**
   * ParametersVAL_Name and ParametersVAL_Value sit beside the key constants for use with the
   * Parameters XML.
   */
  public interface BuilderStaticValues {
  public final static String BuilderDefId = "com.valvatia.builders.webapp.AppletBuilder";
  public final static String Name = "Name";
  public final static String PageLocation = "PageLocation";
  public final static String Code = "Code";
  public final static String CodeBase = "CodeBase";
  public final static String Width = "Width";
  public final static String Height = "Height";
  public final static String Parameters = "Parameters";
  public final static String ParametersVAL_Name = "Name";
  public final static String ParametersVAL_Value = "Value";
  }

}
