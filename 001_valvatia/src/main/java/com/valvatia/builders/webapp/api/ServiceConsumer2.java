/*
 * Exposes the inputs of one builder call as typed accessors: strings and booleans as in the
 * sibling wrappers, plus three inputs held as IXml values for structured data. Each getter reads
 * builderInputs under a key from the nested BuilderStaticValues interface, with null or false as
 * the fallback. Each setter writes under that same key through the inherited setStringInput,
 * setBooleanInput or setXmlInput helper. Construction passes the definition id to the base class
 * and then registers an empty required-input list.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * A helper class to provide easy access to the inputs for the ServiceConsumer2Builder
 *
 */
public class ServiceConsumer2 extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String val) {
		setStringInput(BuilderStaticValues.Name, val);
	}
	public String getProviderModel() {
		return builderInputs.getString(BuilderStaticValues.ProviderModel, null);
	}
	public void setProviderModel(String val) {
		setStringInput(BuilderStaticValues.ProviderModel, val);
	}
	public boolean getUseAllOperations() {
		return builderInputs.getBoolean(BuilderStaticValues.UseAllOperations, false);
	}
	public void setUseAllOperations(boolean val) {
		setBooleanInput(BuilderStaticValues.UseAllOperations, val);
	}
	public String getOperationName() {
		return builderInputs.getString(BuilderStaticValues.OperationName, null);
	}
	public void setOperationName(String val) {
		setStringInput(BuilderStaticValues.OperationName, val);
	}
	public String getOperationDescription() {
		return builderInputs.getString(BuilderStaticValues.OperationDescription, null);
	}
	public void setOperationDescription(String val) {
		setStringInput(BuilderStaticValues.OperationDescription, val);
	}
	public boolean getOverrideInputs() {
		return builderInputs.getBoolean(BuilderStaticValues.OverrideInputs, false);
	}
	public void setOverrideInputs(boolean val) {
		setBooleanInput(BuilderStaticValues.OverrideInputs, val);
	}
	/**
	 * Read with getXml and a null fallback, so check the result for null before walking the IXml
	 * tree.
	 */
	public IXml getOperationInputs() {
		return builderInputs.getXml(BuilderStaticValues.OperationInputs, null);
	}
	public void setOperationInputs(IXml val) {
		setXmlInput(BuilderStaticValues.OperationInputs, val);
	}
	public String getDataDefinitionFile() {
		return builderInputs.getString(BuilderStaticValues.DataDefinitionFile, null);
	}
	public void setDataDefinitionFile(String val) {
		setStringInput(BuilderStaticValues.DataDefinitionFile, val);
	}
	public IXml getContextVariables() {
		return builderInputs.getXml(BuilderStaticValues.ContextVariables, null);
	}
	public void setContextVariables(IXml val) {
		setXmlInput(BuilderStaticValues.ContextVariables, val);
	}
	/**
	 * The MPVAL_ constants in BuilderStaticValues are grouped with this input. MPVAL_Name holds
	 * the same text as Name, so the two compare equal by value even though they belong to
	 * different inputs.
	 */
	public IXml getMappingParameters() {
		return builderInputs.getXml(BuilderStaticValues.MappingParameters, null);
	}
	public void setMappingParameters(IXml val) {
		setXmlInput(BuilderStaticValues.MappingParameters, val);
	}
	public String getProfileName() {
		return builderInputs.getString(BuilderStaticValues.ProfileName, null);
	}
	public void setProfileName(String val) {
		setStringInput(BuilderStaticValues.ProfileName, val);
	}

	/**
	 * Each wrapper class nests its own BuilderStaticValues, so qualify constants by the outer
	 * class. Fields in an interface are implicitly public, static and final, which makes the
	 * modifiers here redundant.
	 */
	public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.ServiceConsumer2Builder";
        public static final String Name = "Name";
        public static final String ProviderModel = "ProviderModel";
        public static final String UseAllOperations = "UseAllOperations";
        public static final String OperationName = "OperationName";
        public static final String OperationDescription = "OperationDescription";
        public static final String OverrideInputs = "OverrideInputs";
        public static final String OperationInputs = "OperationInputs";
        public static final String OperationInputsVAL_Operation = "Operation";
        public static final String DataDefinitionFile = "DataDefinitionFile";
        public static final String ContextVariables = "ContextVariables";
        public static final String MappingParameters = "MappingParameters";
        public static final String MPVAL_Name = "Name";
        public static final String MPVAL_Value = "Value";
        public static final String ProfileName = "ProfileName";
    }
	
    public ServiceConsumer2(BuilderCall parentCall, GenContext gc) {
        super(parentCall, gc, BuilderStaticValues.BuilderDefId);
        // No input is named as required, since the array is empty.
        String[] requiredInputNames = {};
        setRequiredInputNames(requiredInputNames);
    }
}
