package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper for the CheckBoxBuilder call. All values live in builderInputs, keyed by the names
 * in BuilderStaticValues.
 */
public class CheckBox extends BaseBuilderAPI implements PageElementBuilderAPI 
{ 
  public CheckBox( BuilderCall parent, GenContext gc )
  {
    // This ID must stay equal to BuilderStaticValues.BuilderDefId below.
    super( parent, gc, "com.valvatia.builders.webapp.CheckBoxBuilder" );
    // No inputs are required, so any String or Object getter may return null.
    setRequiredInputNames( new String[] {  } );
  }
  // get accessors for the Name builder input
  public String getName() 
  { return builderInputs.getString( BuilderStaticValues.Name, null ); }
  // standard set accessor for the Name builder input
  public void setName( String inputStringName )
  { setStringInput( BuilderStaticValues.Name, inputStringName ); }

  // get accessors for the PageLocation builder input
  public Object getPageLocation() 
  { return builderInputs.getObject( BuilderStaticValues.PageLocation, null ); }
  // standard set accessor for the PageLocation builder input
  public void setPageLocation( Object inputObject )
  { setObjectInput( BuilderStaticValues.PageLocation, inputObject ); }

  // get accessors for the Text builder input
  public String getText() 
  { return builderInputs.getString( BuilderStaticValues.Text, null ); }
  // standard set accessor for the Text builder input
  public void setText( String inputStringText )
  { setStringInput( BuilderStaticValues.Text, inputStringText ); }

  // get accessors for the DefaultValue builder input
  public String getDefaultValue() 
  { return builderInputs.getString( BuilderStaticValues.DefaultValue, null ); }
  // standard set accessor for the DefaultValue builder input
  public void setDefaultValue( String inputStringDefaultValue )
  { setStringInput( BuilderStaticValues.DefaultValue, inputStringDefaultValue ); }

  // get accessors for the Value builder input
  public String getValue() 
  { return builderInputs.getString( BuilderStaticValues.Value, null ); }
  // standard set accessor for the Value builder input
  public void setValue( String inputStringValue )
  { setStringInput( BuilderStaticValues.Value, inputStringValue ); }

  // get accessors for the CheckedValue builder input
  public String getCheckedValue() 
  { return builderInputs.getString( BuilderStaticValues.CheckedValue, null ); }
  // standard set accessor for the CheckedValue builder input
  public void setCheckedValue( String inputStringCheckedValue )
  { setStringInput( BuilderStaticValues.CheckedValue, inputStringCheckedValue ); }

  // get accessors for the UncheckedValue builder input
  public String getUncheckedValue() 
  { return builderInputs.getString( BuilderStaticValues.UncheckedValue, null ); }
  // standard set accessor for the UncheckedValue builder input
  public void setUncheckedValue( String inputStringUncheckedValue )
  { setStringInput( BuilderStaticValues.UncheckedValue, inputStringUncheckedValue ); }

  // get accessors for the RenderDisabled builder input
  public String getRenderDisabled() 
  { return builderInputs.getString( BuilderStaticValues.RenderDisabled, null ); }
  // standard set accessor for the RenderDisabled builder input
  public void setRenderDisabled( String inputStringRenderDisabled )
  { setStringInput( BuilderStaticValues.RenderDisabled, inputStringRenderDisabled ); }

  // get accessors for the DynamicControlName builder input
  public String getDynamicControlName() 
  { return builderInputs.getString( BuilderStaticValues.DynamicControlName, null ); }
  // standard set accessor for the DynamicControlName builder input
  public void setDynamicControlName( String inputStringDynamicControlName )
  { setStringInput( BuilderStaticValues.DynamicControlName, inputStringDynamicControlName ); }

  public interface BuilderStaticValues 
  {
    String BuilderDefId = "com.valvatia.builders.webapp.CheckBoxBuilder";
    String Name = "Name";
    String PageLocation = "PageLocation";
    String Text = "Text";
    String DefaultValue = "DefaultValue";
    String Value = "Value";
    /**
     * CheckedValue and UncheckedValue are separate keys. Setting one leaves the other unchanged.
     */
    String CheckedValue = "CheckedValue";
    String UncheckedValue = "UncheckedValue";
    /**
     * RenderDisabled is read and written as a string, not a boolean, so its value passes through
     * exactly as given.
     */
    String RenderDisabled = "RenderDisabled";
    String DynamicControlName = "DynamicControlName";
  }
}
