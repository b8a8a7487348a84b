/*
 * Typed wrapper over a VariableBuilder call. String inputs such as Name, Type, Value and
 * PersistChoice, and boolean inputs such as InitializeEveryFetch, are read from the inherited
 * builderInputs and written through the BaseBuilderAPI setter for their type. The nested constants
 * list the input names and the four PersistChoice values. The constructor binds the wrapper to its
 * parent call and context and marks no input as required.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class Variable extends BaseBuilderAPI
{
	public interface BuilderStaticValues
	{
		// Builder defId
		public static final String BuilderDefId = "com.valvatia.builders.webapp.VariableBuilder";

		public static final String Name = "Name";
		public static final String Type = "Type";

		public static final String Namespace = "Namespace";
		public static final String NamespacePrefix = "NamespacePrefix";
		/**
		 * CreateSampleData has no getter or setter in this class, while GenerateSampleData below
		 * does.
		 */
		public static final String CreateSampleData = "CreateSampleData";
		public static final String Value = "Value";
		public static final String InstantiateMethod = "InstantiateMethod";
		public static final String PersistChoice = "PersistChoice";
		// PersistChoice values.
		public static final String PCVAL_0 = "0";
		public static final String PCVAL_1 = "1";
		public static final String PCVAL_2 = "2";
		public static final String PCVAL_3 = "3";

		public static final String InitializeEveryFetch = "InitializeEveryFetch";
		public static final String GenerateSampleData = "GenerateSampleData";
		public static final String RenameExisting = "RenameExisting";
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

	public String getType()
	{
		return builderInputs.getString( "Type", null );
	}

	public void setType( String value )
	{
		setStringInput( "Type", value );
	}

	public String getNamespace()
	{
		return builderInputs.getString( "Namespace", null );
	}

	public void setNamespace( String value )
	{
		setStringInput( "Namespace", value );
	}

	public String getNamespacePrefix()
	{
		return builderInputs.getString( "NamespacePrefix", null );
	}

	public void setNamespacePrefix( String value )
	{
		setStringInput( "NamespacePrefix", value );
	}

	public String getValue()
	{
		return builderInputs.getString( "Value", null );
	}

	public void setValue( String value )
	{
		setStringInput( "Value", value );
	}

	public String getInstantiateMethod()
	{
		return builderInputs.getString( "InstantiateMethod", null );
	}

	public void setInstantiateMethod( String value )
	{
		setStringInput( "InstantiateMethod", value );
	}

	public String getPersistChoice()
	{
		return builderInputs.getString( "PersistChoice", null );
	}

	public void setPersistChoice( String value )
	{
		setStringInput( "PersistChoice", value );
	}

	public boolean getInitializeEveryFetch()
	{
		// false is passed as the fallback argument here and for the other two boolean inputs.
		return builderInputs.getBoolean( "InitializeEveryFetch", false );
	}

	public void setInitializeEveryFetch( boolean value )
	{
		setBooleanInput( "InitializeEveryFetch", value );
	}

	public boolean getGenerateSampleData()
	{
		return builderInputs.getBoolean( "GenerateSampleData", false );
	}

	public void setGenerateSampleData( boolean value )
	{
		setBooleanInput( "GenerateSampleData", value );
	}

	public boolean getRenameExisting()
	{
		return builderInputs.getBoolean( "RenameExisting", false );
	}

	public void setRenameExisting( boolean value )
	{
		setBooleanInput( "RenameExisting", value );
	}

	public Variable( BuilderCall parent,  GenContext gc )
	{
		// The literal matches BuilderStaticValues.BuilderDefId and must stay equal to it.
		super( parent, gc, "com.valvatia.builders.webapp.VariableBuilder" ) ;
		// The array is empty, so no input is registered as required.
		setRequiredInputNames( new String[] {  } );
	}
}
