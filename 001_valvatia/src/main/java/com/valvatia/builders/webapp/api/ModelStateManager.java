package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * An API wrapper for a Model State Manager builder instance.  The Model State Manager builder
 * defines logic for managing the collection of models used during a page.
 */
public class ModelStateManager extends BaseBuilderAPI {
	/***************** Builder Name  */
	public String getName() { return builderInputs.getString("Name", null); }
	public void setName(String value) { setStringInput("Name", value); }
	
	/***************** Class Name  */
	public String getClassName() { return builderInputs.getString("ClassName", null); }
	/**
	 * ClassName is stored as plain text; the getter's default is null.
	 */
	public void setClassName(String value) { setStringInput("ClassName", value); }
	
	public ModelStateManager(BuilderCall parent, GenContext gc) { 
		super(parent, gc, "com.valvatia.builders.webapp.ModelStateManagerBuilder"); 
		// No required inputs are declared.
		setRequiredInputNames(new String[0]); // none
	}
	
	/**
	 * Mode has no getter or setter in this class. Only its key and its four values, StalePage,
	 * LinkedModels, ModelContainers and Custom, appear here.
	 */
	static public interface BuilderStaticValues {
		static public final String BuilderDefId = "com.valvatia.builders.webapp.ModelStateManagerBuilder";
		
		/***************** Builder Name  */
		static public final String Name = "Name";
		
		/***************** Mode  */
		static public final String Mode = "Mode";
		
		// Possible values for Mode
		static public final String ModeVAL_StalePage = "StalePage";
		static public final String ModeVAL_LinkedModels = "LinkedModels";
		static public final String ModeVAL_ModelContainers = "ModelContainers";
		static public final String ModeVAL_Custom = "Custom";
		
		/***************** Class Name  */
		static public final String ClassName = "ClassName";
	}
}
