/*
 * Exposes the inputs of the builder with id com.valvatia.builders.webapp.LocalizedResourceBuilder
 * as typed getter and setter pairs over the inherited builderInputs store. Five inputs are Strings
 * (Name, ResourceBundleName, Language, Country and LocaleKey) and three are booleans. Each pair
 * shares one key from BuilderStaticValues. The constructor fixes the builder id and lists no
 * required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class LocalizedResource extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value) {
		setStringInput(BuilderStaticValues.Name, value);
	}
	
	public String getResourceBundleName() {
		return builderInputs.getString(BuilderStaticValues.ResourceBundleName, null);
	}
	public void setResourceBundleName(String value) {
		setStringInput(BuilderStaticValues.ResourceBundleName, value);
	}
	
	/**
	 * Language, Country and LocaleKey are separate String keys with no cross-check in this class,
	 * so setting one leaves the other two as they were.
	 */
	public String getLanguage() {
		return builderInputs.getString(BuilderStaticValues.Language, null);
	}
	public void setLanguage(String value) {
		setStringInput(BuilderStaticValues.Language, value);
	}
	
	public String getCountry() {
		return builderInputs.getString(BuilderStaticValues.Country, null);
	}
	public void setCountry(String value) {
		setStringInput(BuilderStaticValues.Country, value);
	}
	
	public String getLocaleKey() {
		return builderInputs.getString(BuilderStaticValues.LocaleKey, null);
	}
	public void setLocaleKey(String value) {
		setStringInput(BuilderStaticValues.LocaleKey, value);
	}
	
	/**
	 * The boolean getters here pass false as the second argument to getBoolean and use the get
	 * prefix rather than is, matching the naming of the other accessors.
	 */
	public boolean getCreateVariableFromName() {
		return builderInputs.getBoolean(BuilderStaticValues.CreateVariableFromName, false);
	}
	public void setCreateVariableFromName(boolean value) {
		setBooleanInput(BuilderStaticValues.CreateVariableFromName, value);
	}
	
	/**
	 * CreateLookupTable is only a stored flag here; this class creates no LookupTable object from
	 * it.
	 */
	public boolean getCreateLookupTable() {
		return builderInputs.getBoolean(BuilderStaticValues.CreateLookupTable, false);
	}
	public void setCreateLookupTable(boolean value) {
		setBooleanInput(BuilderStaticValues.CreateLookupTable, value);
	}
	
	public boolean getEnsureElementValidity() {
		return builderInputs.getBoolean(BuilderStaticValues.EnsureElementValidity, false);
	}
	public void setEnsureElementValidity(boolean value) {
		setBooleanInput(BuilderStaticValues.EnsureElementValidity, value);
	}
	
	/**
	 * Each input key's value equals its field name; for example, CreateLookupTable is stored under
	 * "CreateLookupTable".
	 */
	public interface BuilderStaticValues {
		/**
		 * Matches the literal in the constructor's super call, which does not reference this
		 * field, so both must change together.
		 */
		public final static java.lang.String BuilderDefId = "com.valvatia.builders.webapp.LocalizedResourceBuilder";
		
		// Inputs
		public final static java.lang.String Name = "Name";
		public final static java.lang.String ResourceBundleName = "ResourceBundleName";
		public final static java.lang.String Language = "Language";
		public final static java.lang.String Country = "Country";
		public final static java.lang.String LocaleKey = "LocaleKey";
		public final static java.lang.String CreateVariableFromName = "CreateVariableFromName";
		public final static java.lang.String CreateLookupTable = "CreateLookupTable";
		public final static java.lang.String EnsureElementValidity = "EnsureElementValidity";
	}

	public LocalizedResource(BuilderCall parent, GenContext gc) {
		super(parent, gc, "com.valvatia.builders.webapp.LocalizedResourceBuilder");
		// The array is empty, so this class declares no input of the builder as required.
		setRequiredInputNames(new String[]{
		});
	}
}
