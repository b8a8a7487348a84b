package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper for the ConfigBuilder call. The two boolean inputs, RelativePath and
 * LoadatRunTime, read as false when unset, so false and never-set look the same.
 */
public class Config extends BaseBuilderAPI  
{ 
  public Config( BuilderCall parent, GenContext gc )
  {
    // This ID must match BuilderStaticValues.BuilderDefId.
    super( parent, gc, "com.valvatia.builders.webapp.ConfigBuilder" );
    // No inputs are required; string getters return null when an input is unset.
    setRequiredInputNames( new String[] {  } );
  }
  // get accessors for the Name builder input
  public String getName() 
  { return builderInputs.getString( BuilderStaticValues.Name, null ); }
  // standard set accessor for the Name builder input
  public void setName( String inputStringName )
  { setStringInput( BuilderStaticValues.Name, inputStringName ); }

  // get accessors for the RelativePath builder input
  public boolean getRelativePath() 
  { return builderInputs.getBoolean( BuilderStaticValues.RelativePath, false ); }
  // standard set accessor for the RelativePath builder input
  public void setRelativePath( boolean inputBooleanRelativePath )
  { setBooleanInput( BuilderStaticValues.RelativePath, inputBooleanRelativePath ); }

  // get accessors for the FilePath builder input
  public String getFilePath() 
  { return builderInputs.getString( BuilderStaticValues.FilePath, null ); }
  // standard set accessor for the FilePath builder input
  public void setFilePath( String inputStringFilePath )
  { setStringInput( BuilderStaticValues.FilePath, inputStringFilePath ); }

  // get accessors for the FileType builder input
  public String getFileType() 
  { return builderInputs.getString( BuilderStaticValues.FileType, null ); }
  // standard set accessor for the FileType builder input
  public void setFileType( String inputStringFileType )
  { setStringInput( BuilderStaticValues.FileType, inputStringFileType ); }

  // get accessors for the VariableType builder input
  public String getVariableType() 
  { return builderInputs.getString( BuilderStaticValues.VariableType, null ); }
  // standard set accessor for the VariableType builder input
  public void setVariableType( String inputStringVariableType )
  { setStringInput( BuilderStaticValues.VariableType, inputStringVariableType ); }

  // get accessors for the LoadatRunTime builder input
  public boolean getLoadatRunTime() 
  { return builderInputs.getBoolean( BuilderStaticValues.LoadatRunTime, false ); }
  // standard set accessor for the LoadatRunTime builder input
  public void setLoadatRunTime( boolean inputBooleanLoadatRunTime )
  { setBooleanInput( BuilderStaticValues.LoadatRunTime, inputBooleanLoadatRunTime ); }

  public interface BuilderStaticValues 
  {
    String BuilderDefId = "com.valvatia.builders.webapp.ConfigBuilder";
    String Name = "Name";
    String RelativePath = "RelativePath";
    String FilePath = "FilePath";
    String FileType = "FileType";
    /**
     * FileType values contain a space, as in "XML File" and "Name Value File". They must be passed
     * exactly.
     */
    String FTVAL_XMLFile = "XML File";
    String FTVAL_NameValueFile = "Name Value File";
    String VariableType = "VariableType";
    /**
     * The key is spelled "LoadatRunTime" with a lowercase "at", and it must keep that spelling to
     * reach the same input.
     */
    String LoadatRunTime = "LoadatRunTime";
  }
}
