/*
 * Maps the inputs of com.valvatia.builders.webapp.LoggingCategoryBuilder onto typed accessors:
 * three String inputs and one boolean. Each is read from builderInputs and written through an
 * inherited set*Input method under one key from BuilderStaticValues.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class LoggingCategory extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value) {
		setStringInput(BuilderStaticValues.Name, value);
	}
	
	public String getCategory() {
		return builderInputs.getString(BuilderStaticValues.Category, null);
	}
	public void setCategory(String value) {
		setStringInput(BuilderStaticValues.Category, value);
	}
	
	/**
	 * Appenders is held as a single String, and any list format inside it is not interpreted in
	 * this class.
	 */
	public String getAppenders() {
		return builderInputs.getString(BuilderStaticValues.Appenders, null);
	}
	public void setAppenders(String value) {
		setStringInput(BuilderStaticValues.Appenders, value);
	}
	
	/**
	 * Passes false as the second argument to getBoolean.
	 */
	public boolean getAdditive() {
		return builderInputs.getBoolean(BuilderStaticValues.Additive, false);
	}
	public void setAdditive(boolean value) {
		setBooleanInput(BuilderStaticValues.Additive, value);
	}
	
	public interface BuilderStaticValues {
		public final static java.lang.String BuilderDefId = "com.valvatia.builders.webapp.LoggingCategoryBuilder";
		
		// Inputs
		public final static java.lang.String Name = "Name";
		public final static java.lang.String Category = "Category";
		public final static java.lang.String Appenders = "Appenders";
		/**
		 * Console and UserLog are value strings, not input keys; setAppenders takes any String,
		 * and nothing in this class checks a value against these two.
		 */
		public final static java.lang.String AppendersVAL_Console = "Console";
		public final static java.lang.String AppendersVAL_UserLog = "UserLog";
		public final static java.lang.String Additive = "Additive";
	}

	public LoggingCategory(BuilderCall parent, GenContext gc) {
		super(parent, gc, "com.valvatia.builders.webapp.LoggingCategoryBuilder");
		setRequiredInputNames(new String[]{
		});
	}
}
