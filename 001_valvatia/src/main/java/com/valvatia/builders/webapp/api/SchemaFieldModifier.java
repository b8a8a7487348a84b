/*
 * Gives typed access to the schema field modifier builder's inputs. Getters read named values from
 * the inherited builderInputs store, and setters write them through the base class's string,
 * boolean or XML setter, matching each input's declared type. Each input is kept under a literal
 * key that mirrors a constant in BuilderStaticValues. Construction registers the builder
 * definition id with the base class and declares no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class SchemaFieldModifier extends BaseBuilderAPI {
/**
 * <B>Data type:</B> String
 */

public String getSchemaName() { return builderInputs.getString("SchemaName", null); }
public void setSchemaName(String value) { setStringInput("SchemaName", value); }


/**
 * <B>Data type:</B> String
 * <P>
 * <B>Valid values:</B>
 *	<table>
 *		<tr>
 *			<td>false</td><td>(<tt>DDFUIVAL_false</tt>)</td>
 * 		</tr>
 *		<tr>
 *			<td>true</td><td>(<tt>DDFUIVAL_true</tt>)</td>
 * 		</tr>
 *	</table>
 */

public String getDataDefinitionFromUI() { return builderInputs.getString("DataDefinitionFromUI", null); }
/**
 * This input is kept as a string of "true" or "false" rather than a boolean, so compare it with
 * DDFUIVAL_true; getReorderFlag, by contrast, is a real boolean read with false as its default.
 */
public void setDataDefinitionFromUI(String value) { setStringInput("DataDefinitionFromUI", value); }


/**
 * <B>Data type:</B> String
 */

public String getDataDefinitionFile() { return builderInputs.getString("DataDefinitionFile", null); }
public void setDataDefinitionFile(String value) { setStringInput("DataDefinitionFile", value); }


/**
 * <B>Data type:</B> String
 */

public String getBaseDataDefinitionFile() { return builderInputs.getString("BaseDataDefinitionFile", null); }
public void setBaseDataDefinitionFile(String value) { setStringInput("BaseDataDefinitionFile", value); }


/**
 * <B>Data type:</B> Boolean
 */

public boolean getReorderFlag() { return builderInputs.getBoolean("ReorderFlag", false); }
public void setReorderFlag(boolean value) { setBooleanInput("ReorderFlag", value); }


/**
 * <B>Data type:</B> String
 */

public String getContainerElement() { return builderInputs.getString("ContainerElement", null); }
public void setContainerElement(String value) { setStringInput("ContainerElement", value); }


/**
 * <B>Data type:</B> XMLizable
 */

public IXml getDataDefinitionEditor() { return builderInputs.getXml("DataDefinitionEditor", null); }
/**
 * Structured inputs go through getXml and setXmlInput as IXml values instead of strings, and are
 * requested with null as the default.
 */
public void setDataDefinitionEditor(IXml value) { setXmlInput("DataDefinitionEditor", value); }


/**
 * <B>Data type:</B> XMLizable
 */

public IXml getDataDefinition() { return builderInputs.getXml("DataDefinition", null); }
public void setDataDefinition(IXml value) { setXmlInput("DataDefinition", value); }


/**
 * <B>Data type:</B> String
 */

public String getName() { return builderInputs.getString("Name", null); }
public void setName(String value) { setStringInput("Name", value); }


public interface BuilderStaticValues {

	public static final String BuilderDefId = "com.valvatia.builders.webapp.SchemaFieldModifierBuilder";

	public static final String SchemaName = "SchemaName";
	public static final String DataDefinitionFromUI = "DataDefinitionFromUI";
		public static final String DDFUIVAL_false = "false";
		public static final String DDFUIVAL_true = "true";
	public static final String DataDefinitionFile = "DataDefinitionFile";
	public static final String BaseDataDefinitionFile = "BaseDataDefinitionFile";
	public static final String ReorderFlag = "ReorderFlag";
	public static final String ContainerElement = "ContainerElement";
	public static final String DataDefinitionEditor = "DataDefinitionEditor";
	public static final String DDEVAL_Name = "Name";
	public static final String SaveDataDefButton = "SaveDataDefButton";
	public static final String DataDefinition = "DataDefinition";
	/**
	 * Name is the key read by getName; its value equals DDEVAL_Name, so both constants refer to
	 * the same key string.
	 */
	public static final String Name = "Name";
}

public SchemaFieldModifier(BuilderCall parent, GenContext gc) {
	// The id passed here is the SchemaFieldModifierBuilder definition string, and the empty array
	// that follows leaves every input optional from this wrapper's side.
	super(parent, gc, BuilderStaticValues.BuilderDefId);
	String[] names = { };
	setRequiredInputNames(names);
}

}
