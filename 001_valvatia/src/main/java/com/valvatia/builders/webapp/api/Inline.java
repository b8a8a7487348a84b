package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Wrapper for the inline builder: Name, Body, and the two xml inputs Imports and Inputs. Unlike
 * InlineControl it has no PageLocation.
 */
public class Inline extends BaseBuilderAPI {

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
    // Both xml inputs pass null as the fallback, so an unset Imports or Inputs must be handled
    // before use.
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
 * Create an Inline Builder
 *
 * @param parent The parent context to add the builder under
 * @param gc     The generation context for compiling/containing this builder
 */
  public Inline( BuilderCall parent, GenContext gc ) {
    super( parent, gc, BuilderStaticValues.BuilderDefId );
    // No required inputs are declared here.
    setRequiredInputNames(new String[] {});
  }

  public interface BuilderStaticValues {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.InlineBuilder"; //NOT LOCALIZABLE (For xml)
    public static final String Name = "Name"; //NOT LOCALIZABLE (For xml)
    public static final String Body = "Body"; //NOT LOCALIZABLE (For xml)
    public static final String Imports = "Imports"; //NOT LOCALIZABLE (For xml)
    public static final String Inputs = "Inputs"; //NOT LOCALIZABLE (For xml)
    /**
     * InputsVAL_Name has the same text as the Name key. The two can only be told apart by where
     * they are used, not by value.
     */
    public static final String InputsVAL_Name = "Name"; //NOT LOCALIZABLE (For xml)
    public static final String InputsVAL_Value = "Value"; //NOT LOCALIZABLE (For xml)
  }

}
