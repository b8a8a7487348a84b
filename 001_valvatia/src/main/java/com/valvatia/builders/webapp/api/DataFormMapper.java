package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper for the DataFormMapperBuilder call. The three boolean inputs, MergeData,
 * IncludeSpan and IncludeInputs, each read as false when unset.
 */
public class DataFormMapper extends BaseBuilderAPI  
{ 
  public DataFormMapper( BuilderCall parent, GenContext gc )
  {
    // This ID must stay in step with BuilderStaticValues.BuilderDefId.
    super( parent, gc, "com.valvatia.builders.webapp.DataFormMapperBuilder" );
    // No inputs are required; string getters return null when an input is unset.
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

  // get accessors for the DataVariable builder input
  public String getDataVariable() 
  { return builderInputs.getString( BuilderStaticValues.DataVariable, null ); }
  // standard set accessor for the DataVariable builder input
  public void setDataVariable( String inputStringDataVariable )
  { setStringInput( BuilderStaticValues.DataVariable, inputStringDataVariable ); }

  // get accessors for the NewDataVariable builder input
  public String getNewDataVariable() 
  { return builderInputs.getString( BuilderStaticValues.NewDataVariable, null ); }
  // standard set accessor for the NewDataVariable builder input
  public void setNewDataVariable( String inputStringNewDataVariable )
  { setStringInput( BuilderStaticValues.NewDataVariable, inputStringNewDataVariable ); }

  // get accessors for the MergeData builder input
  public boolean getMergeData() 
  { return builderInputs.getBoolean( BuilderStaticValues.MergeData, false ); }
  // standard set accessor for the MergeData builder input
  public void setMergeData( boolean inputBooleanMergeData )
  { setBooleanInput( BuilderStaticValues.MergeData, inputBooleanMergeData ); }

  // get accessors for the IncludeSpan builder input
  public boolean getIncludeSpan() 
  { return builderInputs.getBoolean( BuilderStaticValues.IncludeSpan, false ); }
  // standard set accessor for the IncludeSpan builder input
  public void setIncludeSpan( boolean inputBooleanIncludeSpan )
  { setBooleanInput( BuilderStaticValues.IncludeSpan, inputBooleanIncludeSpan ); }

  // get accessors for the IncludeInputs builder input
  public boolean getIncludeInputs() 
  { return builderInputs.getBoolean( BuilderStaticValues.IncludeInputs, false ); }
  // standard set accessor for the IncludeInputs builder input
  public void setIncludeInputs( boolean inputBooleanIncludeInputs )
  { setBooleanInput( BuilderStaticValues.IncludeInputs, inputBooleanIncludeInputs ); }

  public interface BuilderStaticValues 
  {
    String BuilderDefId = "com.valvatia.builders.webapp.DataFormMapperBuilder";
    String Name = "Name";
    String PageName = "PageName";
    /**
     * DataVariable and NewDataVariable are distinct keys. Setting one leaves the other unchanged.
     */
    String DataVariable = "DataVariable";
    String NewDataVariable = "NewDataVariable";
    String MergeData = "MergeData";
    String IncludeSpan = "IncludeSpan";
    String IncludeInputs = "IncludeInputs";
  }
}
