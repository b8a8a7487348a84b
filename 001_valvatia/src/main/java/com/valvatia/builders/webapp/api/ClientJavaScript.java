package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper for the ClientJavaScriptBuilder call. PageName and PageLocation are separate
 * inputs, and each is stored independently.
 */
public class ClientJavaScript extends BaseBuilderAPI  
{ 
  public ClientJavaScript( BuilderCall parent, GenContext gc )
  {
    // This ID must stay in step with BuilderStaticValues.BuilderDefId.
    super( parent, gc, "com.valvatia.builders.webapp.ClientJavaScriptBuilder" );
    // No inputs are required; getters return null when an input is unset.
    setRequiredInputNames( new String[] {  } );
  }
  // get accessors for the Name builder input
  public String getName() 
  { return builderInputs.getString( BuilderStaticValues.Name, null ); }
  // standard set accessor for the Name builder input
  public void setName( String inputStringName )
  { setStringInput( BuilderStaticValues.Name, inputStringName ); }

  // get accessors for the PageLocationType builder input
  public String getPageLocationType() 
  { return builderInputs.getString( BuilderStaticValues.PageLocationType, null ); }
  // standard set accessor for the PageLocationType builder input
  public void setPageLocationType( String inputStringPageLocationType )
  { setStringInput( BuilderStaticValues.PageLocationType, inputStringPageLocationType ); }

  // get accessors for the PageName builder input
  public String getPageName() 
  { return builderInputs.getString( BuilderStaticValues.PageName, null ); }
  // standard set accessor for the PageName builder input
  public void setPageName( String inputStringPageName )
  { setStringInput( BuilderStaticValues.PageName, inputStringPageName ); }

  // get accessors for the PageLocation builder input
  public Object getPageLocation() 
  { return builderInputs.getObject( BuilderStaticValues.PageLocation, null ); }
  // standard set accessor for the PageLocation builder input
  public void setPageLocation( Object inputObject )
  { setObjectInput( BuilderStaticValues.PageLocation, inputObject ); }

  // get accessors for the ScriptSourceType builder input
  public String getScriptSourceType() 
  { return builderInputs.getString( BuilderStaticValues.ScriptSourceType, null ); }
  // standard set accessor for the ScriptSourceType builder input
  public void setScriptSourceType( String inputStringScriptSourceType )
  { setStringInput( BuilderStaticValues.ScriptSourceType, inputStringScriptSourceType ); }

  // get accessors for the Script builder input
  public String getScript() 
  { return builderInputs.getString( BuilderStaticValues.Script, null ); }
  // standard set accessor for the Script builder input
  public void setScript( String inputStringScript )
  { setStringInput( BuilderStaticValues.Script, inputStringScript ); }

  // get accessors for the ScriptExternalLocation builder input
  public String getScriptExternalLocation() 
  { return builderInputs.getString( BuilderStaticValues.ScriptExternalLocation, null ); }
  // standard set accessor for the ScriptExternalLocation builder input
  public void setScriptExternalLocation( String inputStringScriptExternalLocation )
  { setStringInput( BuilderStaticValues.ScriptExternalLocation, inputStringScriptExternalLocation ); }

  public interface BuilderStaticValues 
  {
    String BuilderDefId = "com.valvatia.builders.webapp.ClientJavaScriptBuilder";
    String Name = "Name";
    String PageLocationType = "PageLocationType";
    /**
     * PLTVAL_Explicit and SSTVAL_Explicit share the string "Explicit" but belong to different
     * inputs. Use the PLTVAL_ constant with PageLocationType and the SSTVAL_ constant with
     * ScriptSourceType.
     */
    String PLTVAL_Explicit = "Explicit";
    String PLTVAL_Implicit = "Implicit";
    String PageName = "PageName";
    String PageLocation = "PageLocation";
    String ScriptSourceType = "ScriptSourceType";
    String SSTVAL_Explicit = "Explicit";
    /**
     * Script and ScriptExternalLocation are separate keys. Setting one does not clear the other.
     */
    String SSTVAL_Link = "Link";
    String SSTVAL_Import = "Import";
    String Script = "Script";
    String ScriptExternalLocation = "ScriptExternalLocation";
  }
}
