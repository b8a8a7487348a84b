package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper for the ConcurrentModelInitializerBuilder call, with only the Name and Models
 * inputs.
 */
public class ConcurrentModelInitializer extends BaseBuilderAPI  
{ 
  public ConcurrentModelInitializer( BuilderCall parent, GenContext gc )
  {
    // This ID must stay equal to BuilderStaticValues.BuilderDefId.
    super( parent, gc, "com.valvatia.builders.webapp.ConcurrentModelInitializerBuilder" );
    // No inputs are required, so an unset Models reads back as null.
    setRequiredInputNames( new String[] {  } );
  }
  // get accessors for the Name builder input
  public String getName() 
  { return builderInputs.getString( BuilderStaticValues.Name, null ); }
  // standard set accessor for the Name builder input
  public void setName( String inputStringName )
  { setStringInput( BuilderStaticValues.Name, inputStringName ); }

  // get accessors for the Models builder input
  public String getModels() 
  { return builderInputs.getString( BuilderStaticValues.Models, null ); }
  // standard set accessor for the Models builder input
  public void setModels( String inputStringModels )
  { setStringInput( BuilderStaticValues.Models, inputStringModels ); }

  public interface BuilderStaticValues 
  {
    String BuilderDefId = "com.valvatia.builders.webapp.ConcurrentModelInitializerBuilder";
    String Name = "Name";
    String Models = "Models";
  }
}
