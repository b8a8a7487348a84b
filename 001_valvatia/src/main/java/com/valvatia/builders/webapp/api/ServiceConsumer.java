/*
 * Wraps the stored inputs of one builder call as typed getters and setters, each pair sharing a
 * key constant from the nested BuilderStaticValues interface. Getters read the inherited
 * builderInputs with a fallback of null for strings or false for booleans. Setters write through
 * the inherited setStringInput and setBooleanInput. The constructor hands the call, the generation
 * context and the definition id to the base class, then registers the required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * A helper class to provide easy access to the inputs for the ServiceConsumerBuilder
 *
 */
public class ServiceConsumer extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String val) {
		setStringInput(BuilderStaticValues.Name, val);
	}
	public String getTargetModel() {
		return builderInputs.getString(BuilderStaticValues.TargetModel, null);
	}
	public void setTargetModel(String val) {
		setStringInput(BuilderStaticValues.TargetModel, val);
	}
	public String getProfileName() {
		return builderInputs.getString(BuilderStaticValues.ProfileName, null);
	}
	public void setProfileName(String val) {
		setStringInput(BuilderStaticValues.ProfileName, val);
	}
	/**
	 * False is passed as the fallback, so a false result does not by itself show that the input
	 * was ever set.
	 */
	public boolean getConsumeAll() {
		return builderInputs.getBoolean(BuilderStaticValues.ConsumeAll, false);
	}
	public void setConsumeAll(boolean val) {
		setBooleanInput(BuilderStaticValues.ConsumeAll, val);
	}
	public String getMethodName() {
		return builderInputs.getString(BuilderStaticValues.MethodName, null);
	}
	public void setMethodName(String val) {
		setStringInput(BuilderStaticValues.MethodName, val);
	}

	public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.ServiceConsumerBuilder";
        public static final String Name = "Name";
        public static final String TargetModel = "TargetModel";
        public static final String ProfileName = "ProfileName";
        public static final String ConsumeAll = "ConsumeAll";
        public static final String Refresh = "Refresh";
        public static final String MethodName = "MethodName";
    }
	
    public ServiceConsumer(BuilderCall parentCall, GenContext gc) {
        super(parentCall, gc, BuilderStaticValues.BuilderDefId);
        // An empty array, so no input is listed as required for this builder.
        String[] requiredInputNames = {};
        setRequiredInputNames(requiredInputNames);
    }
}
