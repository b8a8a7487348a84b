package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Wrapper for the inserted page builder. Page is a plain string, and PageLocation is an untyped
 * Object.
 */
public class InsertedPage extends BaseBuilderAPI {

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
    // The setter stores any Object without a type check; an unset location is expected back as
    // null.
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
   * Get the value of Page
   *
   * @return The value of Page.
   */
  public String getPage() {
    return builderInputs.getString(BuilderStaticValues.Page,null);
  }

  /**
   *
   * Set the value of Page
   *
   * @param inVal The value to set Page to
   */
  public void setPage( String inVal) {
    setStringInput(BuilderStaticValues.Page,inVal);
  }

  /**
   *
   * Get the value of ContainActions
   * Valid values are Boolean
   * @return The value of ContainActions.
   */
  public boolean getContainActions() {
    // ContainActions and ReplaceTargetElement pass false as the fallback, so an unset flag reads
    // the same as false.
    return builderInputs.getBoolean(BuilderStaticValues.ContainActions,false);
  }

  /**
   *
   * Set the value of ContainActions
   * Valid values are Boolean
   * @param inVal The value to set ContainActions to
   */
  public void setContainActions( boolean inVal) {
    setBooleanInput(BuilderStaticValues.ContainActions,inVal);
  }

  /**
   *
   * Get the value of ReplaceTargetElement
   * Valid values are Boolean
   * @return The value of ReplaceTargetElement.
   */
  public boolean getReplaceTargetElement() {
    return builderInputs.getBoolean(BuilderStaticValues.ReplaceTargetElement,false);
  }

  /**
   *
   * Set the value of ReplaceTargetElement
   * Valid values are Boolean
   * @param inVal The value to set ReplaceTargetElement to
   */
  public void setReplaceTargetElement( boolean inVal) {
    setBooleanInput(BuilderStaticValues.ReplaceTargetElement,inVal);
  }

/**
 * Create an InsertedPage Builder
 *
 * @param parent The parent context to add the builder under
 * @param gc     The generation context for compiling/containing this builder
 */
  public InsertedPage( BuilderCall parent, GenContext gc ) {
    super( parent, gc, BuilderStaticValues.BuilderDefId );
    // No required inputs are declared here.
    setRequiredInputNames(new String[] {});
  }

  public interface BuilderStaticValues {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.InsertedPageBuilder"; //NOT LOCALIZABLE (For xml)
    public static final String Name = "Name"; //NOT LOCALIZABLE (For xml)
    public static final String PageLocation = "PageLocation"; //NOT LOCALIZABLE (For xml)
    public static final String Page = "Page"; //NOT LOCALIZABLE (For xml)
    public static final String ContainActions = "ContainActions"; //NOT LOCALIZABLE (For xml)
    public static final String ReplaceTargetElement = "ReplaceTargetElement"; //NOT LOCALIZABLE (For xml)
    /**
     * Text spellings of the ReplaceTargetElement flag for code comparing raw input text. They are
     * listed false first, with no meaning beyond declaration order.
     */
    public static final String RTEVAL_false = "false"; //NOT LOCALIZABLE (For xml)
    public static final String RTEVAL_true = "true"; //NOT LOCALIZABLE (For xml)
  }

}
