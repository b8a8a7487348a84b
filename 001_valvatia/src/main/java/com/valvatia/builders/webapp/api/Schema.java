/*
 * Wraps a call to the builder named by BuilderDefId as a typed Java object. Each getter reads a
 * named entry from the inherited builderInputs, and each setter writes it back through the base
 * class's setStringInput or setBooleanInput. The input names appear twice: as string literals in
 * the accessors and as constants in BuilderStaticValues. Renaming an input therefore means
 * changing both places. The constructor binds the instance to its parent call and generation
 * context before any accessor is used.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class Schema extends BaseBuilderAPI {
/**
 * <B>Data type:</B> String
 */

public String getName() { return builderInputs.getString("Name", null); }
public void setName(String value) { setStringInput("Name", value); }


/**
 * <B>Data type:</B> String
 * <P>
 * <B>Valid values:</B>
 *	<table>
 *		<tr>
 *			<td>Existing</td><td>(<tt>SSTVAL_Existing</tt>)</td>
 * 		</tr>
 *		<tr>
 *			<td>Explicit</td><td>(<tt>SSTVAL_Explicit</tt>)</td>
 * 		</tr>
 *	</table>
 */

public String getSchemaSourceType() { return builderInputs.getString("SchemaSourceType", null); }
/**
 * The value is stored as free text, and nothing here checks that it is SSTVAL_Existing or
 * SSTVAL_Explicit.
 */
public void setSchemaSourceType(String value) { setStringInput("SchemaSourceType", value); }


/**
 * <B>Data type:</B> String
 */

public String getURI() { return builderInputs.getString("URI", null); }
public void setURI(String value) { setStringInput("URI", value); }


/**
 * <B>Data type:</B> String
 */

public String getURIOnly() { return builderInputs.getString("URIOnly", null); }
public void setURIOnly(String value) { setStringInput("URIOnly", value); }


/**
 * <B>Data type:</B> String
 * <P>
 * <B>Valid values:</B>
 *	<table>
 *		<tr>
 *			<td>false</td><td>(<tt>DTICBVAL_false</tt>)</td>
 * 		</tr>
 *		<tr>
 *			<td>true</td><td>(<tt>DTICBVAL_true</tt>)</td>
 * 		</tr>
 *	</table>
 */

public String getDesignTimeImportCheckBox() { return builderInputs.getString("DesignTimeImportCheckBox", null); }
/**
 * Although its only listed values are "true" and "false", this input is kept as a string, unlike
 * RenameExisting, so callers compare it against DTICBVAL_true rather than reading a boolean.
 */
public void setDesignTimeImportCheckBox(String value) { setStringInput("DesignTimeImportCheckBox", value); }


/**
 * <B>Data type:</B> String
 */

public String getSchemaSourceValue() { return builderInputs.getString("SchemaSourceValue", null); }
public void setSchemaSourceValue(String value) { setStringInput("SchemaSourceValue", value); }


/**
 * <B>Data type:</B> Boolean
 * <P>
 * <B>Valid values:</B> true or false
 */

public boolean getRenameExisting() { return builderInputs.getBoolean("RenameExisting", false); }
public void setRenameExisting(boolean value) { setBooleanInput("RenameExisting", value); }


public interface BuilderStaticValues {

	public static final String BuilderDefId = "com.valvatia.builders.webapp.SchemaBuilder";

	public static final String Name = "Name";
	public static final String SchemaSourceType = "SchemaSourceType";
		public static final String SSTVAL_Existing = "Existing";
		public static final String SSTVAL_Explicit = "Explicit";
	public static final String URI = "URI";
	public static final String URIOnly = "URIOnly";
	public static final String DesignTimeImportCheckBox = "DesignTimeImportCheckBox";
		public static final String DTICBVAL_true = "true";
		public static final String DTICBVAL_false = "false";
	public static final String SchemaSourceValue = "SchemaSourceValue";
	public static final String RenameExisting = "RenameExisting";
}

public Schema(BuilderCall parent, GenContext gc) {
	// Passes the builder definition id to the base class so these inputs are tied to
	// SchemaBuilder; the empty names array that follows marks no input as required.
	super(parent, gc, BuilderStaticValues.BuilderDefId);
	String[] names = { };
	setRequiredInputNames(names);
}

}
