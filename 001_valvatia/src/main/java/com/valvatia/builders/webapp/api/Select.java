/*
 * Exposes the inputs of the select builder as typed accessors and also implements
 * PageElementBuilderAPI, since it carries a PageLocation. Each getter pulls a value out of the
 * inherited builderInputs by a literal name, passing null or false as the default. Each setter
 * stores the value through the matching base-class setter for strings, booleans, objects or XML.
 * BuilderStaticValues repeats those names as constants, alongside the builder definition id that
 * the constructor hands to the base class.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Select extends BaseBuilderAPI implements PageElementBuilderAPI{
/**
 * <B>Data type:</B> String
 */

public String getName() { return builderInputs.getString("Name", null); }
public void setName(String value) { setStringInput("Name", value); }


/**
 * <B>Data type:</B> Object
 */

public Object getPageLocation() { return builderInputs.getObject("PageLocation", null); }
/**
 * PageLocation is typed as a plain Object and stored through setObjectInput, so this class does no
 * type checking of the location.
 */
public void setPageLocation(Object value) { setObjectInput("PageLocation", value); }


/**
 * <B>Data type:</B> String
 */

public String getLookupTable() { return builderInputs.getString("LookupTable", null); }
public void setLookupTable(String value) { setStringInput("LookupTable", value); }


/**
 * <B>Data type:</B> String
 */

public String getOptions() { return builderInputs.getString("Options", null); }
/**
 * Options and SelectedValues are each a single string, not a list; this class does no splitting or
 * joining of entries.
 */
public void setOptions(String value) { setStringInput("Options", value); }


/**
 * <B>Data type:</B> Boolean
 */

public boolean getMultiple() { return builderInputs.getBoolean("Multiple", false); }
public void setMultiple(boolean value) { setBooleanInput("Multiple", value); }


/**
 * <B>Data type:</B> String
 */

public String getSelectedValues() { return builderInputs.getString("SelectedValues", null); }
public void setSelectedValues(String value) { setStringInput("SelectedValues", value); }


/**
 * <B>Data type:</B> String
 */

public String getValue() { return builderInputs.getString("Value", null); }
public void setValue(String value) { setStringInput("Value", value); }


/**
 * <B>Data type:</B> String
 */

public String getValueKey() { return builderInputs.getString("ValueKey", null); }
public void setValueKey(String value) { setStringInput("ValueKey", value); }


/**
 * <B>Data type:</B> String
 */

public String getTextKey() { return builderInputs.getString("TextKey", null); }
public void setTextKey(String value) { setStringInput("TextKey", value); }


/**
 * <B>Data type:</B> Boolean
 * <P>
 * <B>Valid values:</B> true or false
 */

public boolean getRetainOptions() { return builderInputs.getBoolean("RetainOptions", false); }
/**
 * RetainOptions and RemoveDuplicateOptions are independent flags, each read with false as the
 * default argument.
 */
public void setRetainOptions(boolean value) { setBooleanInput("RetainOptions", value); }


/**
 * <B>Data type:</B> Boolean
 */

public boolean getRemoveDuplicateOptions() { return builderInputs.getBoolean("RemoveDuplicateOptions", false); }
public void setRemoveDuplicateOptions(boolean value) { setBooleanInput("RemoveDuplicateOptions", value); }


/**
 * <B>Data type:</B> XMLizable
 */

public IXml getHTMLAttributes() { return builderInputs.getXml("HTMLAttributes", null); }
/**
 * HTML attributes are held as an IXml value through setXmlInput rather than as a string.
 */
public void setHTMLAttributes(IXml value) { setXmlInput("HTMLAttributes", value); }


public interface BuilderStaticValues {

	public static final String BuilderDefId = "com.valvatia.builders.webapp.SelectBuilder";

	public static final String Name = "Name";
	public static final String PageLocation = "PageLocation";
	public static final String LookupTable = "LookupTable";
	public static final String Options = "Options";
	public static final String Multiple = "Multiple";
	public static final String SelectedValues = "SelectedValues";
	public static final String Value = "Value";
	public static final String ValueKey = "ValueKey";
	public static final String TextKey = "TextKey";
	public static final String RetainOptions = "RetainOptions";
	public static final String RemoveDuplicateOptions = "RemoveDuplicateOptions";
	public static final String HTMLAttributes = "HTMLAttributes";
}

public Select(BuilderCall parent, GenContext gc) {
	// Registers SelectBuilder as the definition id; because the names array is empty, even Name
	// and PageLocation are not marked required by this wrapper.
	super(parent, gc, BuilderStaticValues.BuilderDefId);
	String[] names = { };
	setRequiredInputNames(names);
}

}
