/*
 * Gives generation code a typed way to set and read the inputs of the schema generator builder.
 * String inputs, such as the sample data and target namespace, go through setStringInput, and the
 * two flags go through setBooleanInput. All are read back from the inherited builderInputs under
 * the same literal names listed in BuilderStaticValues. The constructor ties the object to its
 * parent builder call and declares no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class SchemaGenerator extends BaseBuilderAPI {
/**
 * <B>Data type:</B> String
 */

public String getName() { return builderInputs.getString("Name", null); }
public void setName(String value) { setStringInput("Name", value); }


/**
 * <B>Data type:</B> String
 */

public String getSampleData() { return builderInputs.getString("SampleData", null); }
public void setSampleData(String value) { setStringInput("SampleData", value); }


/**
 * <B>Data type:</B> Boolean
 */

public boolean getModifyVariable() { return builderInputs.getBoolean("ModifyVariable", false); }
/**
 * ModifyVariable and IncludeAttributes are read with false as the default argument.
 */
public void setModifyVariable(boolean value) { setBooleanInput("ModifyVariable", value); }


/**
 * <B>Data type:</B> Boolean
 */

public boolean getIncludeAttributes() { return builderInputs.getBoolean("IncludeAttributes", false); }
public void setIncludeAttributes(boolean value) { setBooleanInput("IncludeAttributes", value); }


/**
 * <B>Data type:</B> String
 */

public String getTargetNamespacePrefix() { return builderInputs.getString("TargetNamespacePrefix", null); }
/**
 * The namespace prefix and URI are two separate string inputs, and nothing here keeps them
 * consistent with each other.
 */
public void setTargetNamespacePrefix(String value) { setStringInput("TargetNamespacePrefix", value); }


/**
 * <B>Data type:</B> String
 */

public String getTargetNamespaceURI() { return builderInputs.getString("TargetNamespaceURI", null); }
public void setTargetNamespaceURI(String value) { setStringInput("TargetNamespaceURI", value); }


public interface BuilderStaticValues {

	public static final String BuilderDefId = "com.valvatia.builders.webapp.SchemaGeneratorBuilder";

	public static final String Name = "Name";
	public static final String SampleData = "SampleData";
	public static final String ModifyVariable = "ModifyVariable";
	public static final String IncludeAttributes = "IncludeAttributes";
	public static final String TargetNamespacePrefix = "TargetNamespacePrefix";
	public static final String TargetNamespaceURI = "TargetNamespaceURI";
}

public SchemaGenerator(BuilderCall parent, GenContext gc) {
	// Binds this wrapper to SchemaGeneratorBuilder through BuilderDefId; the empty array declares
	// no required inputs.
	super(parent, gc, BuilderStaticValues.BuilderDefId);
	String[] names = { };
	setRequiredInputNames(names);
}

}
