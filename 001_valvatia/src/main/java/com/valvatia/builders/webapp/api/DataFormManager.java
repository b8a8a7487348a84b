package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper for the DataFormManagerBuilder call. SuccessAction and FailureAction are separate
 * string inputs, each set on its own.
 */
public class DataFormManager extends BaseBuilderAPI  
{ 
  public DataFormManager( BuilderCall parent, GenContext gc )
  {
    // This ID must match BuilderStaticValues.BuilderDefId.
    super( parent, gc, "com.valvatia.builders.webapp.DataFormManagerBuilder" );
    // No inputs are required, so PageName and both action inputs may read back as null.
    setRequiredInputNames( new String[] {  } );
  }
  // get accessors for the Name builder input
  public String getName() 
  { return builderInputs.getString( BuilderStaticValues.Name, null ); }
  // standard set accessor for the Name builder input
  public void setName( String inputStringName )
  { setStringInput( BuilderStaticValues.Name, inputStringName ); }

  // get accessors for the PageName builder input
  public String getPageName() 
  { return builderInputs.getString( BuilderStaticValues.PageName, null ); }
  // standard set accessor for the PageName builder input
  public void setPageName( String inputStringPageName )
  { setStringInput( BuilderStaticValues.PageName, inputStringPageName ); }

  // get accessors for the SuccessAction builder input
  public String getSuccessAction() 
  { return builderInputs.getString( BuilderStaticValues.SuccessAction, null ); }
  // standard set accessor for the SuccessAction builder input
  public void setSuccessAction( String inputStringSuccessAction )
  { setStringInput( BuilderStaticValues.SuccessAction, inputStringSuccessAction ); }

  // get accessors for the FailureAction builder input
  public String getFailureAction() 
  { return builderInputs.getString( BuilderStaticValues.FailureAction, null ); }
  // standard set accessor for the FailureAction builder input
  public void setFailureAction( String inputStringFailureAction )
  { setStringInput( BuilderStaticValues.FailureAction, inputStringFailureAction ); }

  public interface BuilderStaticValues 
  {
    String BuilderDefId = "com.valvatia.builders.webapp.DataFormManagerBuilder";
    String Name = "Name";
    String PageName = "PageName";
    String SuccessAction = "SuccessAction";
    String FailureAction = "FailureAction";
  }
}
