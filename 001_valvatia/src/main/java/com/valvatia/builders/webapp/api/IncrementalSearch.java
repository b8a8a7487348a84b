package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper over the inputs of the incremental search builder. Every accessor maps to one
 * BuilderStaticValues key, and unset string or object inputs fall back to null.
 */
public class IncrementalSearch extends BaseBuilderAPI {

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
    // PageLocation is an untyped Object with a null fallback; the setter stores whatever it is
    // given without checking its type.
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
   * Get the value of LookupTable
   *
   * @return The value of LookupTable.
   */
  public String getLookupTable() {
    return builderInputs.getString(BuilderStaticValues.LookupTable,null);
  }

  /**
   *
   * Set the value of LookupTable
   *
   * @param inVal The value to set LookupTable to
   */
  public void setLookupTable( String inVal) {
    setStringInput(BuilderStaticValues.LookupTable,inVal);
  }

  /**
   *
   * Get the value of Values
   *
   * @return The value of Values.
   */
  public String getValues() {
    return builderInputs.getString(BuilderStaticValues.Values,null);
  }

  /**
   *
   * Set the value of Values
   *
   * @param inVal The value to set Values to
   */
  public void setValues( String inVal) {
    setStringInput(BuilderStaticValues.Values,inVal);
  }

  /**
   *
   * Get the value of ValueElement
   *
   * @return The value of ValueElement.
   */
  public String getValueElement() {
    return builderInputs.getString(BuilderStaticValues.ValueElement,null);
  }

  /**
   *
   * Set the value of ValueElement
   *
   * @param inVal The value to set ValueElement to
   */
  public void setValueElement( String inVal) {
    setStringInput(BuilderStaticValues.ValueElement,inVal);
  }

  /**
   *
   * Get the value of FilterMode
   * Valid values are Prefix,Includes,None
   * @return The value of FilterMode.
   */
  public String getFilterMode() {
    // Free text whose documented values are the FMVAL_ strings Prefix, Includes and None. The
    // setter does not reject anything else.
    return builderInputs.getString(BuilderStaticValues.FilterMode,null);
  }

  /**
   *
   * Set the value of FilterMode
   * Valid values are Prefix,Includes,None
   * @param inVal The value to set FilterMode to
   */
  public void setFilterMode( String inVal) {
    setStringInput(BuilderStaticValues.FilterMode,inVal);
  }

  /**
   *
   * Get the value of MaxResults
   *
   * @return The value of MaxResults.
   */
  public String getMaxResults() {
    // MaxResults is held as a String, not a number. Parsing, and handling of blank or non-numeric
    // text, happen wherever the value is consumed.
    return builderInputs.getString(BuilderStaticValues.MaxResults,null);
  }

  /**
   *
   * Set the value of MaxResults
   *
   * @param inVal The value to set MaxResults to
   */
  public void setMaxResults( String inVal) {
    setStringInput(BuilderStaticValues.MaxResults,inVal);
  }

/**
 * Create an IncrementalSearch Builder
 *
 * @param parent The parent context to add the builder under
 * @param gc     The generation context for compiling/containing this builder
 */
  public IncrementalSearch( BuilderCall parent, GenContext gc ) {
    super( parent, gc, BuilderStaticValues.BuilderDefId );
    // No input is marked required, so an empty instance is accepted at this layer.
    setRequiredInputNames(new String[] {});
  }

  public interface BuilderStaticValues {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.IncrementalSearchBuilder"; //NOT LOCALIZABLE (For xml)
    public static final String Name = "Name"; //NOT LOCALIZABLE (For xml)
    public static final String PageLocation = "PageLocation"; //NOT LOCALIZABLE (For xml)
    public static final String LookupTable = "LookupTable"; //NOT LOCALIZABLE (For xml)
    public static final String Values = "Values"; //NOT LOCALIZABLE (For xml)
    public static final String ValueElement = "ValueElement"; //NOT LOCALIZABLE (For xml)
    public static final String FilterMode = "FilterMode"; //NOT LOCALIZABLE (For xml)
    /**
     * Exact, case-sensitive spellings for FilterMode; compare against these constants rather than
     * retyped literals.
     */
    public static final String FMVAL_Prefix = "Prefix"; //NOT LOCALIZABLE (For xml)
    public static final String FMVAL_Includes = "Includes"; //NOT LOCALIZABLE (For xml)
    public static final String FMVAL_None = "None"; //NOT LOCALIZABLE (For xml)
    public static final String MaxResults = "MaxResults"; //NOT LOCALIZABLE (For xml)
  }

}
