/*
 * Exposes three string inputs, name, description and namespace, of the builder definition named by
 * BuilderDefId as getter and setter pairs over the inherited builderInputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class WebServiceProperties extends BaseBuilderAPI {

	public WebServiceProperties(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);		
		// No input is declared required, so a call may leave all three unset.
		setRequiredInputNames(new String[] {});
	}
	
	// Accessors
	
	
	public String getName() {
		return this.builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value) {
		setStringInput(BuilderStaticValues.Name, value);
	}

	public String getDescription() {
		// Reads pass null as the fallback argument, matching the other string getters in this
		// package.
		return this.builderInputs.getString(BuilderStaticValues.Description, null);
	}
	public void setDescription(String value) {
		setStringInput(BuilderStaticValues.Description, value);
	}

	public String getNamespace() {
		return this.builderInputs.getString(BuilderStaticValues.Namespace, null);
	}
	public void setNamespace(String value) {
		setStringInput(BuilderStaticValues.Namespace, value);
	}

	
	 // Values
	 	
	public interface BuilderStaticValues {

		public static final String BuilderDefId = "com.valvatia.builders.webapp.WebServicePropertiesBuilder"; 
	
		public static final String Name = "Name";				
		
		public static final String Description = "Description";				
		
		public static final String Namespace = "Namespace";				
			
    }
    
}
