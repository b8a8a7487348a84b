/*
 * Typed wrapper over a VariableInputControlBuilder call with six inputs: PageLocation is held as
 * an Object and the other five as strings, each read from the inherited builderInputs and written
 * through the BaseBuilderAPI setter for its type. Besides extending BaseBuilderAPI it implements
 * PageElementBuilderAPI, so it can be passed wherever that type is expected. The constructor binds
 * it to its parent call and context with no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class VariableInputControl extends BaseBuilderAPI implements PageElementBuilderAPI
{
	public interface BuilderStaticValues
	{
		// Builder defId
		public static final String BuilderDefId = "com.valvatia.builders.webapp.VariableInputControlBuilder";

		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";
		/**
		 * No allowed InputType values are declared, so setInputType stores whatever string it
		 * receives.
		 */
		public static final String InputType = "InputType";

		public static final String Value = "Value";
		public static final String ExtraData = "ExtraData";
		public static final String InputName = "InputName";
	}

	// Input properties
	public String getName()
	{
		return builderInputs.getString( "Name", null );
	}

	public void setName( String value )
	{
		setStringInput( "Name", value );
	}

	public Object getPageLocation()
	{
		return builderInputs.getObject( "PageLocation", null );
	}

	public void setPageLocation( Object value )
	{
		setObjectInput( "PageLocation", value );
	}

	public String getInputType()
	{
		return builderInputs.getString( "InputType", null );
	}

	public void setInputType( String value )
	{
		setStringInput( "InputType", value );
	}

	public String getValue()
	{
		return builderInputs.getString( "Value", null );
	}

	public void setValue( String value )
	{
		setStringInput( "Value", value );
	}

	public String getExtraData()
	{
		return builderInputs.getString( "ExtraData", null );
	}

	public void setExtraData( String value )
	{
		setStringInput( "ExtraData", value );
	}

	public String getInputName()
	{
		return builderInputs.getString( "InputName", null );
	}

	public void setInputName( String value )
	{
		setStringInput( "InputName", value );
	}

	public VariableInputControl( BuilderCall parent,  GenContext gc )
	{
		// The literal matches BuilderStaticValues.BuilderDefId and must stay equal to it.
		super( parent, gc, "com.valvatia.builders.webapp.VariableInputControlBuilder" ) ;
		setRequiredInputNames( new String[] {  } );
	}
}
