package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * An API wrapper for a Model Wizard builder instance.  The Model Wizard builder
 * defines logic and controls for wizard-like behavior.
 */
public class ModelWizard extends BaseBuilderAPI {
	/***************** Builder Name  */
	public String getName() { return builderInputs.getString("Name", null); }
	public void setName(String value) { setStringInput("Name", value); }
	
	/***************** Target Model  */
	public String getTargetModel() { return builderInputs.getString("TargetModel", null); }
	/**
	 * TargetModel is stored as plain text; the getter's default is null.
	 */
	public void setTargetModel(String value) { setStringInput("TargetModel", value); }
	
	public ModelWizard(BuilderCall parent, GenContext gc) { 
		super(parent, gc, "com.valvatia.builders.webapp.ModelWizardBuilder"); 
		setRequiredInputNames(new String[0]); // none
	}
	
	/**
	 * ModelName, SetProfiledInputValues and ResetInputsFromProfile have keys here but no
	 * accessors. Only Name and TargetModel have accessors in this class.
	 */
	static public interface BuilderStaticValues {
		static public final String BuilderDefId = "com.valvatia.builders.webapp.ModelWizardBuilder";
		
		/***************** Builder Name  */
		static public final String Name = "Name";
		
		/***************** Model Name  */
		static public final String ModelName = "ModelName";
		
		/***************** Target Model  */
		static public final String TargetModel = "TargetModel";
		
		/******************* Input Group Selection */
		static public final String SetProfiledInputValues = "SetProfiledInputValues";
		static public final String ResetInputsFromProfile = "ResetInputsFromProfile";
	}
}
