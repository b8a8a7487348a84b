/*
 * Typed wrapper over one builder call's inputs. Each getter reads the inherited builderInputs
 * under a key from the nested BuilderStaticValues, and each setter writes back through the base
 * class's typed setter for the same key. The constructor ties the wrapper to a parent call, a
 * generation context and the builder definition id. Reads pass null for string inputs and false
 * for boolean inputs as the second argument.
 */
package com.valvatia.builders.webapp.portletcustomizer.api;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Keeps no fields of its own. Every accessor goes through the inherited builderInputs and setter
 * helpers, so the value for a key lives only in that shared store.
 */
public class DataColumnCustomizer
	extends com.valvatia.builders.BaseBuilderAPI
{
	public String getName()
	{
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value)
	{
		setStringInput(BuilderStaticValues.Name, value);
	}

	public String getContainer_Field()
	{
		return builderInputs.getString(BuilderStaticValues.Container_Field, null);
	}
	public void setContainer_Field(String value)
	{
		setStringInput(BuilderStaticValues.Container_Field, value);
	}

	public boolean getReorder_Columns()
	{
		return builderInputs.getBoolean(BuilderStaticValues.Reorder_Columns, false);
	}
	public void setReorder_Columns(boolean value)
	{
		setBooleanInput(BuilderStaticValues.Reorder_Columns, value);
	}

	/**
	 * The per-column inputs for column 1 are read and written as booleans, the same way as
	 * Reorder_Columns, not as strings.
	 */
	public boolean getColumn_Name1()
	{
		return builderInputs.getBoolean(BuilderStaticValues.Column_Name1, false);
	}
	public void setColumn_Name1(boolean value)
	{
		setBooleanInput(BuilderStaticValues.Column_Name1, value);
	}

	public boolean getHide_Heading_Column1()
	{
		return builderInputs.getBoolean(BuilderStaticValues.Hide_Heading_Column1, false);
	}
	public void setHide_Heading_Column1(boolean value)
	{
		setBooleanInput(BuilderStaticValues.Hide_Heading_Column1, value);
	}

	public boolean getColumn_Width1()
	{
		return builderInputs.getBoolean(BuilderStaticValues.Column_Width1, false);
	}
	public void setColumn_Width1(boolean value)
	{
		setBooleanInput(BuilderStaticValues.Column_Width1, value);
	}

	public boolean getColumn_Alignment1()
	{
		return builderInputs.getBoolean(BuilderStaticValues.Column_Alignment1, false);
	}
	public void setColumn_Alignment1(boolean value)
	{
		setBooleanInput(BuilderStaticValues.Column_Alignment1, value);
	}

	public boolean getColumn_Sorting1()
	{
		return builderInputs.getBoolean(BuilderStaticValues.Column_Sorting1, false);
	}
	public void setColumn_Sorting1(boolean value)
	{
		setBooleanInput(BuilderStaticValues.Column_Sorting1, value);
	}

	/**
	 * Localized_Resource keeps its underscore in both the accessor names and the key string, and
	 * differs from the LocalizedResource key used by PortletCustomizer.
	 */
	public String getLocalized_Resource()
	{
		return builderInputs.getString(BuilderStaticValues.Localized_Resource, null);
	}
	public void setLocalized_Resource(String value)
	{
		setStringInput(BuilderStaticValues.Localized_Resource, value);
	}

	/**
	 * Hands BuilderDefId, parent and gc to the base constructor. The empty array given to
	 * setRequiredInputNames names no input as required.
	 */
	public DataColumnCustomizer(
		BuilderCall parent,
		GenContext gc)
	{
		super(
			parent,
			gc,
			BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(
			new String[] {
			});
	}

	/**
	 * Each key constant's value equals its own name, and BuilderDefId holds the full builder
	 * definition id used by the constructor. A getter and setter pair must use the same key to
	 * refer to the same stored value.
	 */
	public static interface BuilderStaticValues
	{
		String BuilderDefId = "com.valvatia.builders.webapp.portletcustomizer.DataColumnCustomizer";
		String Name = "Name";
		String Container_Field = "Container_Field";
		String Reorder_Columns = "Reorder_Columns";
		String Column_Name1 = "Column_Name1";
		String Hide_Heading_Column1 = "Hide_Heading_Column1";
		String Column_Width1 = "Column_Width1";
		String Column_Alignment1 = "Column_Alignment1";
		String Column_Sorting1 = "Column_Sorting1";
		String Localized_Resource = "Localized_Resource";
	}
}
