/*
 * Wraps the attribute sequencer builder's inputs: a name, an untyped page location, and an
 * attribute name and values as strings. Each value is read from builderInputs and written through
 * the inherited set...Input calls.
 */
package com.valvatia.builders.webapp.api;

public class AttributeSequencer extends com.valvatia.builders.BaseBuilderAPI {
  public String getName()
    { return builderInputs.getString("Name", null); }

  public void setName(String value)
    { setStringInput("Name", value); }

  public Object getPageLocation()
    { return builderInputs.getObject("PageLocation", null); }

  public void setPageLocation(Object value)
    { setObjectInput("PageLocation", value); }

  public String getAttributeName()
    { return builderInputs.getString("AttributeName", null); }

  public void setAttributeName(String value)
    { setStringInput("AttributeName", value); }

  /**
   * AttributeValues is a single string rather than XML, so this class does not split it into
   * separate values.
   */
  public String getAttributeValues()
    { return builderInputs.getString("AttributeValues", null); }

  public void setAttributeValues(String value)
    { setStringInput("AttributeValues", value); }


  /**
   * The required-names array is empty, and the id literal repeats BuilderDefId.
   */
  public AttributeSequencer(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc) {
    super(parent, gc, "com.valvatia.builders.webapp.AttributeSequencerBuilder");
    this.setRequiredInputNames(new String[] {
       });
  }

  public interface BuilderStaticValues {
  public final static String BuilderDefId = "com.valvatia.builders.webapp.AttributeSequencerBuilder";
  public final static String Name = "Name";
  public final static String PageLocation = "PageLocation";
  public final static String AttributeName = "AttributeName";
  public final static String AttributeValues = "AttributeValues";
  }

}
