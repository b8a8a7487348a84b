package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Same inputs as Inline plus PageLocation, under its own BuilderDefId. Neither class refers to the
 * other, so the shared constants must be kept in step by hand.
 */
public class InlineControl extends BaseBuilderAPI {

  /**
   *
   * Get the value of Name
   *
   * @return The value of Name.
   */
  public String getName() {
    return builderInputs.getString(BuilderStaticValues.Name,null);
  }

  /**
   *
   * Set the value of Name
   *
   * @param inVal The value to set Name to
   */
  public void setName( String inVal) {
    setStringInput(BuilderStaticValues.Name,inVal);
  }

  /**
   *
   * Get the value of PageLocation
   *
   * @return The value of PageLocation.
   */
  public Object getPageLocation() {
    // PageLocation is stored as an untyped Object with a null fallback; no check is made on what
    // is set.
    return builderInputs.getObject(BuilderStaticValues.PageLocation,null);
  }

  /**
   *
   * Set the value of PageLocation
   *
   * @param inVal The value to set PageLocation to
   */
  public void setPageLocation( Object inVal) {
    setObjectInput(BuilderStaticValues.PageLocation,inVal);
  }

  /**
   *
   * Get the value of Body
   *
   * @return The value of Body.
   */
  public String getBody() {
    return builderInputs.getString(BuilderStaticValues.Body,null);
  }

  /**
   *
   * Set the value of Body
   *
   * @param inVal The value to set Body to
   */
  public void setBody( String inVal) {
    setStringInput(BuilderStaticValues.Body,inVal);
  }

  /**
   *
   * Get the value of Imports
   *
   * @return The value of Imports.
   */
  public IXml getImports() {
    return builderInputs.getXml(BuilderStaticValues.Imports,null);
  }

  /**
   *
   * Set the value of Imports
   *
   * @param inVal The value to set Imports to
   */
  public void setImports( IXml inVal) {
    setXmlInput(BuilderStaticValues.Imports,inVal);
  }

  /**
   *
   * Get the value of Inputs
   *
   * @return The value of Inputs.
   */
  public IXml getInputs() {
    // Inputs is an xml input with a null fallback; its entries use the InputsVAL_ spellings below.
    return builderInputs.getXml(BuilderStaticValues.Inputs,null);
  }

  /**
   *
   * Set the value of Inputs
   *
   * @param inVal The value to set Inputs to
   */
  public void setInputs( IXml inVal) {
    setXmlInput(BuilderStaticValues.Inputs,inVal);
  }

/**
 * Create an InlineControl Builder
 *
 * @param parent The parent context to add the builder under
 * @param gc     The generation context for compiling/containing this builder
 */
  public InlineControl( BuilderCall parent, GenContext gc ) {
    super( parent, gc, BuilderStaticValues.BuilderDefId );
    // No required inputs are declared here.
    setRequiredInputNames(new String[] {});
  }

  public interface BuilderStaticValues {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.InlineControlBuilder"; //NOT LOCALIZABLE (For xml)
    public static final String Name = "Name"; //NOT LOCALIZABLE (For xml)
    public static final String PageLocation = "PageLocation"; //NOT LOCALIZABLE (For xml)
    public static final String Body = "Body"; //NOT LOCALIZABLE (For xml)
    public static final String Imports = "Imports"; //NOT LOCALIZABLE (For xml)
    public static final String Inputs = "Inputs"; //NOT LOCALIZABLE (For xml)
    /**
     * These two values repeat Inline's InputsVAL_ constants exactly; a change to one set needs the
     * same change to the other.
     */
    public static final String InputsVAL_Name = "Name"; //NOT LOCALIZABLE (For xml)
    public static final String InputsVAL_Value = "Value"; //NOT LOCALIZABLE (For xml)
  }

}
