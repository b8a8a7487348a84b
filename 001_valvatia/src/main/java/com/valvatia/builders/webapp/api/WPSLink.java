/*
 * Wraps the inputs of one WPSLink builder call and also implements PageElementBuilderAPI. Name,
 * TargetContentNode and Value are strings with a null fallback, and PageLocation is a raw Object.
 * URLParams and Attributes are IXml inputs read through getXml and written through setXmlInput.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class WPSLink extends BaseBuilderAPI implements PageElementBuilderAPI {

  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String value) {
    setStringInput("Name", value);
  }


  public Object getPageLocation() {
    return builderInputs.getObject("PageLocation", null);
  }

  public void setPageLocation(Object value) {
    setObjectInput("PageLocation", value);
  }


  public String getTargetContentNode() {
    return builderInputs.getString("TargetContentNode", null);
  }

  public void setTargetContentNode(String value) {
    setStringInput("TargetContentNode", value);
  }

  public String getValue() {
    return builderInputs.getString("Value", null);
  }

  public void setValue(String value) {
    setStringInput("Value", value);
  }

  /**
   * Returns the stored IXml, or null when getXml falls back. BuilderStaticValues lists "Name" and
   * "Value" under URLPVAL_ for this input.
   */
  public IXml getURLParams() {
    return builderInputs.getXml("URLParams", null);
  }

  public void setURLParams(IXml value) {
    setXmlInput("URLParams", value);
  }

  /**
   * Handled like URLParams, with its own "Name" and "Value" entries under AttributesVAL_.
   */
  public IXml getAttributes() {
    return builderInputs.getXml("Attributes", null);
  }

  public void setAttributes(IXml value) {
    setXmlInput("Attributes", value);
  }

  public WPSLink(BuilderCall parent, GenContext gc) {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // No input is declared required.
    setRequiredInputNames(new String[] {

    });

  }

  public interface BuilderStaticValues {
    static final String BuilderDefId = "com.valvatia.builders.webapp.WPSLinkBuilder";
    static final String Name = "Name";
    static final String PageLocation = "PageLocation";
    static final String TargetContentNode = "TargetContentNode";
    static final String Value = "Value";
    static final String URLParams = "URLParams";
    static final String URLPVAL_Name = "Name";
    static final String URLPVAL_Value = "Value";
    static final String Attributes = "Attributes";
    static final String AttributesVAL_Name = "Name";
    static final String AttributesVAL_Value = "Value";
  }
}
