/*
 * Wraps the stored inputs of one builder call as typed getters and setters, each pair keyed by a
 * constant from the nested BuilderStaticValues interface. When read from the inherited
 * builderInputs, strings fall back to null and the two booleans fall back to false. Setters write
 * under the same key through the inherited input helpers. ModelSelection and ReportType are plain
 * strings whose expected texts are listed as MSVAL_ and RTVAL_ constants. Construction passes the
 * definition id to the base class and registers no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * A helper class to provide easy access to the inputs for the ServiceDocumentationBuilder
 *
 */
public class ServiceDocumentation extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String val) {
		setStringInput(BuilderStaticValues.Name, val);
	}
	/**
	 * Returns a String for callers to compare with the MSVAL_ constants. Because the fallback is
	 * null, write BuilderStaticValues.MSVAL_ThisModel.equals(getModelSelection()) rather than
	 * calling equals on the result.
	 */
	public String getModelSelection() {
		return builderInputs.getString(BuilderStaticValues.ModelSelection, null);
	}
	public void setModelSelection(String val) {
		setStringInput(BuilderStaticValues.ModelSelection, val);
	}
	public String getServiceModelName() {
		return builderInputs.getString(BuilderStaticValues.ServiceModelName, null);
	}
	public void setServiceModelName(String val) {
		setStringInput(BuilderStaticValues.ServiceModelName, val);
	}
	public String getServiceModelPattern() {
		return builderInputs.getString(BuilderStaticValues.ServiceModelPattern, null);
	}
	public void setServiceModelPattern(String val) {
		setStringInput(BuilderStaticValues.ServiceModelPattern, val);
	}
	/**
	 * Follows the same pattern as ModelSelection: compare the result with RTVAL_Implemented or
	 * RTVAL_Used, calling equals on the constant because the fallback is null.
	 */
	public String getReportType() {
		return builderInputs.getString(BuilderStaticValues.ReportType, null);
	}
	public void setReportType(String val) {
		setStringInput(BuilderStaticValues.ReportType, val);
	}
	public boolean getCreateMain() {
		return builderInputs.getBoolean(BuilderStaticValues.CreateMain, false);
	}
	public void setCreateMain(boolean val) {
		setBooleanInput(BuilderStaticValues.CreateMain, val);
	}
	public boolean getShowSchemaElements() {
		return builderInputs.getBoolean(BuilderStaticValues.ShowSchemaElements, false);
	}
	public void setShowSchemaElements(boolean val) {
		setBooleanInput(BuilderStaticValues.ShowSchemaElements, val);
	}
	/**
	 * The four URL getters return the stored text as it is; no check or formatting happens here.
	 */
	public String getOuterPageURL() {
		return builderInputs.getString(BuilderStaticValues.OuterPageURL, null);
	}
	public void setOuterPageURL(String val) {
		setStringInput(BuilderStaticValues.OuterPageURL, val);
	}
	public String getModelPageURL() {
		return builderInputs.getString(BuilderStaticValues.ModelPageURL, null);
	}
	public void setModelPageURL(String val) {
		setStringInput(BuilderStaticValues.ModelPageURL, val);
	}
	public String getServicePageURL() {
		return builderInputs.getString(BuilderStaticValues.ServicePageURL, null);
	}
	public void setServicePageURL(String val) {
		setStringInput(BuilderStaticValues.ServicePageURL, val);
	}
	public String getOperationPageURL() {
		return builderInputs.getString(BuilderStaticValues.OperationPageURL, null);
	}
	public void setOperationPageURL(String val) {
		setStringInput(BuilderStaticValues.OperationPageURL, val);
	}
	/**
	 * ModelName is a different key from ServiceModelName, so setting one leaves the other
	 * unchanged.
	 */
	public String getModelName() {
		return builderInputs.getString(BuilderStaticValues.ModelName, null);
	}
	public void setModelName(String val) {
		setStringInput(BuilderStaticValues.ModelName, val);
	}

	public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.ServiceDocumentationBuilder";
        public static final String Name = "Name";
        public static final String ModelSelection = "ModelSelection";
        /**
         * These MSVAL_ texts differ from the MSVAL_ constants in ServiceDefinition, and the shared
         * prefix does not make them interchangeable.
         */
        public static final String MSVAL_AllServiceModels = "AllServiceModels";
        public static final String MSVAL_ServiceModelsMatchingPattern = "ServiceModelsMatchingPattern";
        public static final String MSVAL_ThisModel = "ThisModel";
        public static final String MSVAL_SpecificModel = "SpecificModel";
        public static final String ServiceModelName = "ServiceModelName";
        public static final String ServiceModelPattern = "ServiceModelPattern";
        public static final String ReportType = "ReportType";
        public static final String RTVAL_Implemented = "Implemented";
        public static final String RTVAL_Used = "Used";
        public static final String CreateMain = "CreateMain";
        public static final String ShowSchemaElements = "ShowSchemaElements";
        public static final String OuterPageURL = "OuterPageURL";
        public static final String ModelPageURL = "ModelPageURL";
        public static final String ServicePageURL = "ServicePageURL";
        public static final String OperationPageURL = "OperationPageURL";
        public static final String ModelName = "ModelName";
    }
	
    public ServiceDocumentation(BuilderCall parentCall, GenContext gc) {
        super(parentCall, gc, BuilderStaticValues.BuilderDefId);
        String[] requiredInputNames = {};
        // No required inputs are listed.
        setRequiredInputNames(requiredInputNames);
    }
}
