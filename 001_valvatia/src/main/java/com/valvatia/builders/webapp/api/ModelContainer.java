package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * An API wrapper for a Model Container builder instance.
 */
public class ModelContainer extends BaseBuilderAPI {
	/***************** Builder Name  */
	public String getName() { return builderInputs.getString("Name", null); }
	public void setName(String value) { setStringInput("Name", value); }
	
	/***************** Back Pointer to Page Location  */
	public Object getPageLocation() { return builderInputs.getObject("PageLocation", null); }
	/**
	 * PageLocation is held as an untyped Object, so callers must cast it to use it. The getter's
	 * default is null.
	 */
	public void setPageLocation(Object value) { setObjectInput("PageLocation", value); }
	
	/***************** Model Name  */
	public String getModelName() { return builderInputs.getString("ModelName", null); }
	public void setModelName(String value) { setStringInput("ModelName", value); }
	
	/***************** Profile Name  */
	public String getProfileName() { return builderInputs.getString("ProfileName", null); }
	public void setProfileName(String value) { setStringInput("ProfileName", value); }
	
	/***************** Optional Model Initialization Data  */
	public String getInitializationData() { return builderInputs.getString("InitializationData", null); }
	public void setInitializationData(String value) { setStringInput("InitializationData", value); }
	
	/***************** Multi-Instance Model  */
	public boolean getMultiInstance() { return builderInputs.getBoolean("MultiInstance", false); }
	/**
	 * The getter reads MultiInstance as a boolean that defaults to false. MIVAL_true and
	 * MIVAL_false list the same two states as text.
	 */
	public void setMultiInstance(boolean value) { setBooleanInput("MultiInstance", value); }
	
	/***************** Error Model Name  */
	public String getErrorModelName() { return builderInputs.getString("ErrorModelName", null); }
	public void setErrorModelName(String value) { setStringInput("ErrorModelName", value); }
	
	/***************** Control Variable Name  */
	public String getUniqueID() { return builderInputs.getString("UniqueID", null); }
	/**
	 * The "Control Variable Name" label maps to the key UniqueID, not to a key named after the
	 * label.
	 */
	public void setUniqueID(String value) { setStringInput("UniqueID", value); }
	
	/***************** Derived Model from Profile?  */
	public boolean getInheritProfile() { return builderInputs.getBoolean("InheritProfile", false); }
	/**
	 * InheritProfile reads as false when it was never set.
	 */
	public void setInheritProfile(boolean value) { setBooleanInput("InheritProfile", value); }
	
	public ModelContainer(BuilderCall parent, GenContext gc) { 
		// Must equal BuilderDefId below; the two are separate literals.
		super(parent, gc, "com.valvatia.builders.webapp.ModelContainerBuilder"); 
		setRequiredInputNames(new String[0]); // none
	}
	
	/**
	 * Key constants. Each must match the literal used by the accessors above, since the accessors
	 * do not refer to these constants.
	 */
	static public interface BuilderStaticValues {
		static public final String BuilderDefId = "com.valvatia.builders.webapp.ModelContainerBuilder";
		
		/***************** Builder Name  */
		static public final String Name = "Name";
		
		/***************** Back Pointer to Page Location  */
		static public final String PageLocation = "PageLocation";
		
		/***************** Model Name  */
		static public final String ModelName = "ModelName";
		
		/***************** Profile Name  */
		static public final String ProfileName = "ProfileName";
		
		/***************** Optional Model Initialization Data  */
		static public final String InitializationData = "InitializationData";
		
		/***************** Multi-Instance Model  */
		static public final String MultiInstance = "MultiInstance";
		
		// Possible values for MultiInstance
		static public final String MIVAL_true = "true";
		static public final String MIVAL_false = "false";
		
		/***************** Error Model Name  */
		static public final String ErrorModelName = "ErrorModelName";
		
		/***************** Control Variable Name  */
		static public final String UniqueID = "UniqueID";
		
		/***************** Derived Model from Profile?  */
		static public final String InheritProfile = "InheritProfile";
	}
}
