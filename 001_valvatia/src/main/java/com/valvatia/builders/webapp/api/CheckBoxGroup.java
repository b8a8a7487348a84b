package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper for the CheckBoxGroupBuilder call. Unlike CheckBox, it does not implement
 * PageElementBuilderAPI, so it cannot be passed where that type is expected.
 */
public class CheckBoxGroup extends BaseBuilderAPI  
{ 
  public CheckBoxGroup( BuilderCall parent, GenContext gc )
  {
    // This ID must stay in step with BuilderStaticValues.BuilderDefId.
    super( parent, gc, "com.valvatia.builders.webapp.CheckBoxGroupBuilder" );
    // No inputs are required; unset inputs read back as null.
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

  // get accessors for the DefaultValues builder input
  public String getDefaultValues() 
  { return builderInputs.getString( BuilderStaticValues.DefaultValues, null ); }
  // standard set accessor for the DefaultValues builder input
  public void setDefaultValues( String inputStringDefaultValues )
  { setStringInput( BuilderStaticValues.DefaultValues, inputStringDefaultValues ); }

  // get accessors for the ValueKey builder input
  public String getValueKey() 
  { return builderInputs.getString( BuilderStaticValues.ValueKey, null ); }
  // standard set accessor for the ValueKey builder input
  public void setValueKey( String inputStringValueKey )
  { setStringInput( BuilderStaticValues.ValueKey, inputStringValueKey ); }

  // get accessors for the TextKey builder input
  public String getTextKey() 
  { return builderInputs.getString( BuilderStaticValues.TextKey, null ); }
  // standard set accessor for the TextKey builder input
  public void setTextKey( String inputStringTextKey )
  { setStringInput( BuilderStaticValues.TextKey, inputStringTextKey ); }

  // get accessors for the SelectedValues builder input
  public String getSelectedValues() 
  { return builderInputs.getString( BuilderStaticValues.SelectedValues, null ); }
  // standard set accessor for the SelectedValues builder input
  public void setSelectedValues( String inputStringSelectedValues )
  { setStringInput( BuilderStaticValues.SelectedValues, inputStringSelectedValues ); }

  // get accessors for the DataFormat builder input
  public String getDataFormat() 
  { return builderInputs.getString( BuilderStaticValues.DataFormat, null ); }
  // standard set accessor for the DataFormat builder input
  public void setDataFormat( String inputStringDataFormat )
  { setStringInput( BuilderStaticValues.DataFormat, inputStringDataFormat ); }

  // get accessors for the Orientation builder input
  public String getOrientation() 
  { return builderInputs.getString( BuilderStaticValues.Orientation, null ); }
  // standard set accessor for the Orientation builder input
  public void setOrientation( String inputStringOrientation )
  { setStringInput( BuilderStaticValues.Orientation, inputStringOrientation ); }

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

  public interface BuilderStaticValues 
  {
    String BuilderDefId = "com.valvatia.builders.webapp.CheckBoxGroupBuilder";
    String Name = "Name";
    String PageLocation = "PageLocation";
    /**
     * DefaultValues and SelectedValues are each stored as one string. Nothing in this class splits
     * them into separate values.
     */
    String DefaultValues = "DefaultValues";
    String ValueKey = "ValueKey";
    String TextKey = "TextKey";
    String SelectedValues = "SelectedValues";
    String DataFormat = "DataFormat";
    /**
     * DataFormat values contain spaces, as in "Selected Value List" and "Value State List". They
     * must be passed exactly, with spaces and case intact.
     */
    String DFVAL_SelectedValueList = "Selected Value List";
    String DFVAL_ValueStateList = "Value State List";
    String Orientation = "Orientation";
    /**
     * Orientation values are lowercase. setOrientation accepts any string, so these constants are
     * the only spelling guide in this class.
     */
    String OrientationVAL_vertical = "vertical";
    String OrientationVAL_horizontal = "horizontal";
    String CheckedValue = "CheckedValue";
    String UncheckedValue = "UncheckedValue";
  }
}
