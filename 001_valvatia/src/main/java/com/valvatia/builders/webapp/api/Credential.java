package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper for the CredentialBuilder call, with two string inputs: Name and ResourceName.
 */
public class Credential extends BaseBuilderAPI  
{ 
  public Credential( BuilderCall parent, GenContext gc )
  {
    // This ID must stay equal to BuilderStaticValues.BuilderDefId.
    super( parent, gc, "com.valvatia.builders.webapp.CredentialBuilder" );
    // No inputs are required; getters return null when an input is unset.
    setRequiredInputNames( new String[] {  } );
  }
  // get accessors for the Name builder input
  public String getName() 
  { return builderInputs.getString( BuilderStaticValues.Name, null ); }
  // standard set accessor for the Name builder input
  public void setName( String inputStringName )
  { setStringInput( BuilderStaticValues.Name, inputStringName ); }

  // get accessors for the ResourceName builder input
  public String getResourceName() 
  { return builderInputs.getString( BuilderStaticValues.ResourceName, null ); }
  // standard set accessor for the ResourceName builder input
  public void setResourceName( String inputStringResourceName )
  { setStringInput( BuilderStaticValues.ResourceName, inputStringResourceName ); }

  public interface BuilderStaticValues 
  {
    String BuilderDefId = "com.valvatia.builders.webapp.CredentialBuilder";
    String Name = "Name";
    String ResourceName = "ResourceName";
  }
}
