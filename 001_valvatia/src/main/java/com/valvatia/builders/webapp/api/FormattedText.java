/*
 * Wraps the inputs of the builder named by BuilderDefId as typed get and set pairs over the
 * inherited builderInputs store. It also declares itself a PageElementBuilderAPI. Because the
 * class adds only accessors and a constructor, whatever that interface requires is met by these
 * members or inherited ones. String inputs default to null and the two boolean inputs to false.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class FormattedText extends BaseBuilderAPI
	implements PageElementBuilderAPI {

	/**
	 * Each key constant equals its own identifier. VAL_ constants are choice strings for the key
	 * named by their prefix.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.FormattedTextBuilder";
		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";
		public static final String Type = "Type";
		/**
		 * TypeVAL_ strings are the listed choices for Type, which setType stores without checking.
		 */
		public static final String TypeVAL_Date = "Date";
		public static final String TypeVAL_Number = "Number";
		public static final String Editable = "Editable";
		public static final String EditableVAL_Yes = "Yes";
		public static final String EditableVAL_No = "No";
		public static final String DateInputFormat = "DateInputFormat";
		/**
		 * Three DIFVAL_ values are date pattern strings. Each constant name is its pattern with
		 * spaces and punctuation removed, so DIFVAL_yyyyMMddHHmmss holds "yyyy-MM-dd HH:mm:ss".
		 * DIFVAL_long is just the word "long".
		 */
		public static final String DIFVAL_EMMMddyyyyhhmma = "E MMM dd yyyy hh:mma";
		public static final String DIFVAL_MMMddyyyyhhmma = "MMM dd yyyy hh:mma";
		public static final String DIFVAL_yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";
		public static final String DIFVAL_long = "long";
		public static final String DateOutputFormat = "DateOutputFormat";
		/**
		 * DOFVAL_ repeats the three patterns of the input list without the "long" entry.
		 */
		public static final String DOFVAL_EMMMddyyyyhhmma = "E MMM dd yyyy hh:mma";
		public static final String DOFVAL_MMMddyyyyhhmma = "MMM dd yyyy hh:mma";
		public static final String DOFVAL_yyyyMMddHHmmss = "yyyy-MM-dd HH:mm:ss";
		public static final String NumberOutputFormat = "NumberOutputFormat";
		/**
		 * NOFVAL_ strings are the listed choices for NumberOutputFormat.
		 */
		public static final String NOFVAL_Currency = "Currency";
		public static final String NOFVAL_Percent = "Percent";
		public static final String NOFVAL_Integer = "Integer";
		public static final String Value = "Value";
		public static final String ReplaceContents = "ReplaceContents";
		public static final String ReplaceTargetElement = "ReplaceTargetElement";
		public static final String RTEVAL_false = "false";
		public static final String RTEVAL_true = "true";
	}

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String val) {
		setStringInput(BuilderStaticValues.Name, val);
	}

	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}
	public void setPageLocation(Object val) {
		setObjectInput(BuilderStaticValues.PageLocation, val);
	}

	public String getType() {
		return builderInputs.getString(BuilderStaticValues.Type, null);
	}
	public void setType(String val) {
		setStringInput(BuilderStaticValues.Type, val);
	}

	/**
	 * Editable is stored as a string, with "Yes" and "No" as its listed choices, not as a boolean.
	 */
	public String getEditable() {
		return builderInputs.getString(BuilderStaticValues.Editable, null);
	}
	public void setEditable(String val) {
		setStringInput(BuilderStaticValues.Editable, val);
	}

	public String getDateInputFormat() {
		return builderInputs.getString(BuilderStaticValues.DateInputFormat, null);
	}
	public void setDateInputFormat(String val) {
		setStringInput(BuilderStaticValues.DateInputFormat, val);
	}

	public String getDateOutputFormat() {
		return builderInputs.getString(BuilderStaticValues.DateOutputFormat, null);
	}
	public void setDateOutputFormat(String val) {
		setStringInput(BuilderStaticValues.DateOutputFormat, val);
	}

	public String getNumberOutputFormat() {
		return builderInputs.getString(BuilderStaticValues.NumberOutputFormat, null);
	}
	public void setNumberOutputFormat(String val) {
		setStringInput(BuilderStaticValues.NumberOutputFormat, val);
	}

	public String getValue() {
		return builderInputs.getString(BuilderStaticValues.Value, null);
	}
	public void setValue(String val) {
		setStringInput(BuilderStaticValues.Value, val);
	}

	public boolean getReplaceContents() {
		return builderInputs.getBoolean(BuilderStaticValues.ReplaceContents, false);
	}
	public void setReplaceContents(boolean val) {
		setBooleanInput(BuilderStaticValues.ReplaceContents, val);
	}

	/**
	 * ReplaceTargetElement uses getBoolean and setBooleanInput, while the RTEVAL_ constants above
	 * hold "false" and "true" as strings.
	 */
	public boolean getReplaceTargetElement() {
		return builderInputs.getBoolean(BuilderStaticValues.ReplaceTargetElement, false);
	}
	public void setReplaceTargetElement(boolean val) {
		setBooleanInput(BuilderStaticValues.ReplaceTargetElement, val);
	}

	/**
	 * The superclass constructor runs first with this builder's id, then an empty required-input
	 * array is registered.
	 */
	public FormattedText(BuilderCall bc, GenContext gc) {
		super(bc, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {
			});
	}
}
