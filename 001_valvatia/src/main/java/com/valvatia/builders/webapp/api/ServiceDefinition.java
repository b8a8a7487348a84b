/*
 * Gives typed access to the stored inputs of one builder call as string, boolean and IXml values,
 * each stored under a key constant from the nested BuilderStaticValues interface. Getters read the
 * inherited builderInputs with null as the fallback for strings and IXml, and false for booleans.
 * Setters write back under the identical key through the inherited setStringInput, setBooleanInput
 * and setXmlInput. The Test-prefixed accessors form a second group of inputs held in the same
 * store. The constructor registers the definition id with the base class, then an empty
 * required-input list.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * A helper class to provide easy access to the inputs for the ServiceDefinitionBuilder
 *
 */
public class ServiceDefinition extends BaseBuilderAPI {

	public String getServiceName() {
		return builderInputs.getString(BuilderStaticValues.ServiceName, null);
	}
	public void setServiceName(String val) {
		setStringInput(BuilderStaticValues.ServiceName, val);
	}
	public boolean getPublicService() {
		return builderInputs.getBoolean(BuilderStaticValues.PublicService, false);
	}
	public void setPublicService(boolean val) {
		setBooleanInput(BuilderStaticValues.PublicService, val);
	}
	public boolean getExportAsWSDL() {
		return builderInputs.getBoolean(BuilderStaticValues.ExportAsWSDL, false);
	}
	public void setExportAsWSDL(boolean val) {
		setBooleanInput(BuilderStaticValues.ExportAsWSDL, val);
	}
	/**
	 * MaintainState is kept as a String, not a boolean. Compare the result against MSVAL_true or
	 * MSVAL_false, the texts "true" and "false", calling equals on the constant, because null
	 * comes back as the fallback.
	 */
	public String getMaintainState() {
		return builderInputs.getString(BuilderStaticValues.MaintainState, null);
	}
	/**
	 * Takes any String; nothing here restricts val to the two MSVAL_ texts.
	 */
	public void setMaintainState(String val) {
		setStringInput(BuilderStaticValues.MaintainState, val);
	}
	public String getInterfaceModel() {
		return builderInputs.getString(BuilderStaticValues.InterfaceModel, null);
	}
	public void setInterfaceModel(String val) {
		setStringInput(BuilderStaticValues.InterfaceModel, val);
	}
	public String getStubModel() {
		return builderInputs.getString(BuilderStaticValues.StubModel, null);
	}
	public void setStubModel(String val) {
		setStringInput(BuilderStaticValues.StubModel, val);
	}
	/**
	 * GenerateStubAutomatically is read with false as its fallback and is stored separately from
	 * StubModel, so setting one leaves the other unchanged.
	 */
	public boolean getGenerateStubAutomatically() {
		return builderInputs.getBoolean(BuilderStaticValues.GenerateStubAutomatically, false);
	}
	public void setGenerateStubAutomatically(boolean val) {
		setBooleanInput(BuilderStaticValues.GenerateStubAutomatically, val);
	}
	public boolean getAddTestingSupport() {
		return builderInputs.getBoolean(BuilderStaticValues.AddTestingSupport, false);
	}
	public void setAddTestingSupport(boolean val) {
		setBooleanInput(BuilderStaticValues.AddTestingSupport, val);
	}
	public String getTestServiceName() {
		return builderInputs.getString(BuilderStaticValues.TestServiceName, null);
	}
	public void setTestServiceName(String val) {
		setStringInput(BuilderStaticValues.TestServiceName, val);
	}
	public boolean getTestCreateMain() {
		return builderInputs.getBoolean(BuilderStaticValues.TestCreateMain, false);
	}
	public void setTestCreateMain(boolean val) {
		setBooleanInput(BuilderStaticValues.TestCreateMain, val);
	}
	public boolean getTestIncludeDocumentation() {
		return builderInputs.getBoolean(BuilderStaticValues.TestIncludeDocumentation, false);
	}
	public void setTestIncludeDocumentation(boolean val) {
		setBooleanInput(BuilderStaticValues.TestIncludeDocumentation, val);
	}
	public boolean getTestOverrideInputs() {
		return builderInputs.getBoolean(BuilderStaticValues.TestOverrideInputs, false);
	}
	public void setTestOverrideInputs(boolean val) {
		setBooleanInput(BuilderStaticValues.TestOverrideInputs, val);
	}
	/**
	 * Returns the IXml stored under TestOperationInputs, or null as the fallback.
	 * TestOperationInputsVAL_Operation is the constant defined next to this input and holds
	 * "Operation".
	 */
	public IXml getTestOperationInputs() {
		return builderInputs.getXml(BuilderStaticValues.TestOperationInputs, null);
	}
	public void setTestOperationInputs(IXml val) {
		setXmlInput(BuilderStaticValues.TestOperationInputs, val);
	}

	public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.ServiceDefinitionBuilder";
        public static final String ServiceName = "ServiceName";
        public static final String PublicService = "PublicService";
        public static final String ExportAsWSDL = "ExportAsWSDL";
        public static final String MaintainState = "MaintainState";
        /**
         * These MSVAL_ names exist only inside this interface. ServiceDocumentation defines MSVAL_
         * constants with different texts, so always qualify them by the outer class.
         */
        public static final String MSVAL_false = "false";
        public static final String MSVAL_true = "true";
        public static final String InterfaceModel = "InterfaceModel";
        public static final String StubModel = "StubModel";
        public static final String GenerateStubAutomatically = "GenerateStubAutomatically";
        public static final String GenerateStubButton = "GenerateStubButton";
        public static final String AddTestingSupport = "AddTestingSupport";
        public static final String TestServiceName = "TestServiceName";
        public static final String TestCreateMain = "TestCreateMain";
        public static final String TestIncludeDocumentation = "TestIncludeDocumentation";
        public static final String TestOverrideInputs = "TestOverrideInputs";
        public static final String TestOperationInputs = "TestOperationInputs";
        public static final String TestOperationInputsVAL_Operation = "Operation";
    }
	
    public ServiceDefinition(BuilderCall parentCall, GenContext gc) {
        super(parentCall, gc, BuilderStaticValues.BuilderDefId);
        // An empty array, so no input is named as required.
        String[] requiredInputNames = {};
        setRequiredInputNames(requiredInputNames);
    }
}
