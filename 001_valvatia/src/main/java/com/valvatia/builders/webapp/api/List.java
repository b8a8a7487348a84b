/*
 * Wraps one call to the builder with id com.valvatia.builders.webapp.ListBuilder in typed
 * accessors over its named inputs. Each getter reads the inherited builderInputs store by a key
 * from the nested BuilderStaticValues interface. Each setter passes the same key to an inherited
 * set*Input method, so every getter and setter pair shares one key. Every input here is a String
 * except PageLocation, which is carried as a plain Object. The constructor fixes the builder id
 * and declares an empty required-input list, and nothing in this class constrains the order in
 * which the accessors are called.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Holds no fields of its own; every value this class exposes lives in the inherited builderInputs
 * and is reached only through the keys in BuilderStaticValues.
 */
public class List extends BaseBuilderAPI {

	/**
	 * Like every String getter in this class, this passes null as the second argument to
	 * getString, so callers should be ready for null.
	 */
	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value) {
		setStringInput(BuilderStaticValues.Name, value);
	}
	
	/**
	 * PageLocation is the only input in this class typed as Object; it is read with getObject and
	 * written with setObjectInput, so no type is checked here and callers must cast the result
	 * themselves.
	 */
	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}
	public void setPageLocation(Object value) {
		setObjectInput(BuilderStaticValues.PageLocation, value);
	}
	
	/**
	 * Orientation is an unchecked String; unlike MenuOrientation in Menu, BuilderStaticValues
	 * defines no value constants for it.
	 */
	public String getOrientation() {
		return builderInputs.getString(BuilderStaticValues.Orientation, null);
	}
	public void setOrientation(String value) {
		setStringInput(BuilderStaticValues.Orientation, value);
	}
	
	/**
	 * The Source inputs and the Target inputs form two parallel groups of four (Title, Options,
	 * ValueKey, TextKey), and each of the eight is stored under its own distinct key.
	 */
	public String getSourceTitle() {
		return builderInputs.getString(BuilderStaticValues.SourceTitle, null);
	}
	public void setSourceTitle(String value) {
		setStringInput(BuilderStaticValues.SourceTitle, value);
	}
	
	public String getSourceOptions() {
		return builderInputs.getString(BuilderStaticValues.SourceOptions, null);
	}
	public void setSourceOptions(String value) {
		setStringInput(BuilderStaticValues.SourceOptions, value);
	}
	
	public String getSourceValueKey() {
		return builderInputs.getString(BuilderStaticValues.SourceValueKey, null);
	}
	public void setSourceValueKey(String value) {
		setStringInput(BuilderStaticValues.SourceValueKey, value);
	}
	
	public String getSourceTextKey() {
		return builderInputs.getString(BuilderStaticValues.SourceTextKey, null);
	}
	public void setSourceTextKey(String value) {
		setStringInput(BuilderStaticValues.SourceTextKey, value);
	}
	
	public String getTargetTitle() {
		return builderInputs.getString(BuilderStaticValues.TargetTitle, null);
	}
	public void setTargetTitle(String value) {
		setStringInput(BuilderStaticValues.TargetTitle, value);
	}
	
	public String getTargetOptions() {
		return builderInputs.getString(BuilderStaticValues.TargetOptions, null);
	}
	public void setTargetOptions(String value) {
		setStringInput(BuilderStaticValues.TargetOptions, value);
	}
	
	public String getTargetValueKey() {
		return builderInputs.getString(BuilderStaticValues.TargetValueKey, null);
	}
	public void setTargetValueKey(String value) {
		setStringInput(BuilderStaticValues.TargetValueKey, value);
	}
	
	public String getTargetTextKey() {
		return builderInputs.getString(BuilderStaticValues.TargetTextKey, null);
	}
	public void setTargetTextKey(String value) {
		setStringInput(BuilderStaticValues.TargetTextKey, value);
	}
	
	/**
	 * ImportedPageURL is stored as a plain String; no URL parsing or validation happens in this
	 * class.
	 */
	public String getImportedPageURL() {
		return builderInputs.getString(BuilderStaticValues.ImportedPageURL, null);
	}
	public void setImportedPageURL(String value) {
		setStringInput(BuilderStaticValues.ImportedPageURL, value);
	}
	
	/**
	 * The four button-text inputs are independent Strings, and nothing in this class supplies a
	 * label when one is left unset.
	 */
	public String getAddButtonText() {
		return builderInputs.getString(BuilderStaticValues.AddButtonText, null);
	}
	public void setAddButtonText(String value) {
		setStringInput(BuilderStaticValues.AddButtonText, value);
	}
	
	public String getRemoveButtonText() {
		return builderInputs.getString(BuilderStaticValues.RemoveButtonText, null);
	}
	public void setRemoveButtonText(String value) {
		setStringInput(BuilderStaticValues.RemoveButtonText, value);
	}
	
	public String getAddAllButtonText() {
		return builderInputs.getString(BuilderStaticValues.AddAllButtonText, null);
	}
	public void setAddAllButtonText(String value) {
		setStringInput(BuilderStaticValues.AddAllButtonText, value);
	}
	
	public String getRemoveAllButtonText() {
		return builderInputs.getString(BuilderStaticValues.RemoveAllButtonText, null);
	}
	public void setRemoveAllButtonText(String value) {
		setStringInput(BuilderStaticValues.RemoveAllButtonText, value);
	}
	
	/**
	 * Each input constant's value equals its own field name, so Orientation is the key
	 * "Orientation" and the stored key names match the accessor suffixes.
	 */
	public interface BuilderStaticValues {
		/**
		 * This is the same string as the literal passed to super in the constructor, but the
		 * constructor does not reference this field, so an id change must be made in both places
		 * to keep them equal.
		 */
		public final static java.lang.String BuilderDefId = "com.valvatia.builders.webapp.ListBuilder";
		
		// Inputs
		public final static java.lang.String Name = "Name";
		public final static java.lang.String PageLocation = "PageLocation";
		public final static java.lang.String Orientation = "Orientation";
		public final static java.lang.String SourceTitle = "SourceTitle";
		public final static java.lang.String SourceOptions = "SourceOptions";
		public final static java.lang.String SourceValueKey = "SourceValueKey";
		public final static java.lang.String SourceTextKey = "SourceTextKey";
		public final static java.lang.String TargetTitle = "TargetTitle";
		public final static java.lang.String TargetOptions = "TargetOptions";
		public final static java.lang.String TargetValueKey = "TargetValueKey";
		public final static java.lang.String TargetTextKey = "TargetTextKey";
		public final static java.lang.String ImportedPageURL = "ImportedPageURL";
		public final static java.lang.String AddButtonText = "AddButtonText";
		public final static java.lang.String RemoveButtonText = "RemoveButtonText";
		public final static java.lang.String AddAllButtonText = "AddAllButtonText";
		public final static java.lang.String RemoveAllButtonText = "RemoveAllButtonText";
	}

	/**
	 * Passes the parent call and the generation context straight through to BaseBuilderAPI,
	 * together with the fixed builder id.
	 */
	public List(BuilderCall parent, GenContext gc) {
		super(parent, gc, "com.valvatia.builders.webapp.ListBuilder");
		// The array is empty, so this class names no input as required, and any of the accessors
		// above may go unused.
		setRequiredInputNames(new String[]{
		});
	}
}
