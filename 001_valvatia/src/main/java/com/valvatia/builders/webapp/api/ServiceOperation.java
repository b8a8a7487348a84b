/*
 * Exposes the many inputs of one builder call as typed accessor pairs, grouped by prefix: input
 * structure, result structure, caching, pre- and post-execute events, error handling and context
 * variables. Every getter reads the inherited builderInputs under a key from the nested
 * BuilderStaticValues interface, falling back to null for String and IXml values and to false for
 * booleans. Every setter writes under the same key through the inherited setStringInput,
 * setBooleanInput or setXmlInput. Several string inputs have texts listed as VAL_ constants, and
 * tables are held as IXml. The constructor passes the definition id to the base class, then an
 * empty required-input list.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * A helper class to provide easy access to the inputs for the ServiceOperationBuilder
 *
 */
public class ServiceOperation extends BaseBuilderAPI {

	/**
	 * DataService, OperationName and TargetOperation are three separate string keys; nothing here
	 * derives one from another.
	 */
	public String getDataService() {
		return builderInputs.getString(BuilderStaticValues.DataService, null);
	}
	public void setDataService(String val) {
		setStringInput(BuilderStaticValues.DataService, val);
	}
	public String getOperationName() {
		return builderInputs.getString(BuilderStaticValues.OperationName, null);
	}
	public void setOperationName(String val) {
		setStringInput(BuilderStaticValues.OperationName, val);
	}
	public String getTargetOperation() {
		return builderInputs.getString(BuilderStaticValues.TargetOperation, null);
	}
	public void setTargetOperation(String val) {
		setStringInput(BuilderStaticValues.TargetOperation, val);
	}
	public String getOperationDescription() {
		return builderInputs.getString(BuilderStaticValues.OperationDescription, null);
	}
	public void setOperationDescription(String val) {
		setStringInput(BuilderStaticValues.OperationDescription, val);
	}
	/**
	 * InputStructureHandling is a String to compare against ISHVAL_FromOperation, ISHVAL_Specify
	 * or ISHVAL_None. Because the fallback is null, write
	 * ISHVAL_Specify.equals(getInputStructureHandling()) rather than calling equals on the result.
	 */
	public String getInputStructureHandling() {
		return builderInputs.getString(BuilderStaticValues.InputStructureHandling, null);
	}
	public void setInputStructureHandling(String val) {
		setStringInput(BuilderStaticValues.InputStructureHandling, val);
	}
	/**
	 * InputSchema and InputDescription are read as strings whatever InputStructureHandling holds;
	 * this class does not tie them to that choice.
	 */
	public String getInputSchema() {
		return builderInputs.getString(BuilderStaticValues.InputSchema, null);
	}
	public void setInputSchema(String val) {
		setStringInput(BuilderStaticValues.InputSchema, val);
	}
	public String getInputDescription() {
		return builderInputs.getString(BuilderStaticValues.InputDescription, null);
	}
	public void setInputDescription(String val) {
		setStringInput(BuilderStaticValues.InputDescription, val);
	}
	/**
	 * With false as the fallback, a false result alone does not show whether the input was ever
	 * set.
	 */
	public boolean getInputAllowStructureEdit() {
		return builderInputs.getBoolean(BuilderStaticValues.InputAllowStructureEdit, false);
	}
	public void setInputAllowStructureEdit(boolean val) {
		setBooleanInput(BuilderStaticValues.InputAllowStructureEdit, val);
	}
	/**
	 * InputFieldTable is IXml. The IFTVAL_Name and IFTVAL_Type constants, and the IFTVAL_Type_
	 * texts that spell Java type names such as int or String, are grouped with it in
	 * BuilderStaticValues.
	 */
	public IXml getInputFieldTable() {
		return builderInputs.getXml(BuilderStaticValues.InputFieldTable, null);
	}
	public void setInputFieldTable(IXml val) {
		setXmlInput(BuilderStaticValues.InputFieldTable, val);
	}
	/**
	 * InputAutomaticMapping is stored as a String, not a boolean, with the texts IAMVAL_true and
	 * IAMVAL_false listed for it. The result is read with getString, so a null fallback is
	 * possible.
	 */
	public String getInputAutomaticMapping() {
		return builderInputs.getString(BuilderStaticValues.InputAutomaticMapping, null);
	}
	public void setInputAutomaticMapping(String val) {
		setStringInput(BuilderStaticValues.InputAutomaticMapping, val);
	}
	/**
	 * InputMappingTable is IXml, with IMTVAL_Name and IMTVAL_Value grouped alongside. It is stored
	 * separately from InputAutomaticMapping, so setting the table does not change that string.
	 */
	public IXml getInputMappingTable() {
		return builderInputs.getXml(BuilderStaticValues.InputMappingTable, null);
	}
	public void setInputMappingTable(IXml val) {
		setXmlInput(BuilderStaticValues.InputMappingTable, val);
	}
	/**
	 * ResultStructureHandling mirrors the input side with RSHVAL_FromOperation, RSHVAL_Specify and
	 * RSHVAL_None. These hold the same texts as the ISHVAL_ constants, so either set compares
	 * equal by value, but keep each set with its own input.
	 */
	public String getResultStructureHandling() {
		return builderInputs.getString(BuilderStaticValues.ResultStructureHandling, null);
	}
	public void setResultStructureHandling(String val) {
		setStringInput(BuilderStaticValues.ResultStructureHandling, val);
	}
	/**
	 * ResultElement, ResultSchema and ResultDescription are independent string keys, each read
	 * with a null fallback.
	 */
	public String getResultElement() {
		return builderInputs.getString(BuilderStaticValues.ResultElement, null);
	}
	public void setResultElement(String val) {
		setStringInput(BuilderStaticValues.ResultElement, val);
	}
	public String getResultSchema() {
		return builderInputs.getString(BuilderStaticValues.ResultSchema, null);
	}
	public void setResultSchema(String val) {
		setStringInput(BuilderStaticValues.ResultSchema, val);
	}
	public String getResultDescription() {
		return builderInputs.getString(BuilderStaticValues.ResultDescription, null);
	}
	public void setResultDescription(String val) {
		setStringInput(BuilderStaticValues.ResultDescription, val);
	}
	public boolean getResultAllowStructureEdit() {
		return builderInputs.getBoolean(BuilderStaticValues.ResultAllowStructureEdit, false);
	}
	public void setResultAllowStructureEdit(boolean val) {
		setBooleanInput(BuilderStaticValues.ResultAllowStructureEdit, val);
	}
	/**
	 * ResultStyle is a String to match against ResultStyleVAL_Structure or ResultStyleVAL_Array;
	 * null comes back when the fallback applies.
	 */
	public String getResultStyle() {
		return builderInputs.getString(BuilderStaticValues.ResultStyle, null);
	}
	public void setResultStyle(String val) {
		setStringInput(BuilderStaticValues.ResultStyle, val);
	}
	public IXml getResultFieldTable() {
		return builderInputs.getXml(BuilderStaticValues.ResultFieldTable, null);
	}
	public void setResultFieldTable(IXml val) {
		setXmlInput(BuilderStaticValues.ResultFieldTable, val);
	}
	/**
	 * Like InputAutomaticMapping, this is a String listed with RAMVAL_true and RAMVAL_false.
	 * Boolean.parseBoolean would map null, or any other text, to false.
	 */
	public String getResultAutomaticMapping() {
		return builderInputs.getString(BuilderStaticValues.ResultAutomaticMapping, null);
	}
	public void setResultAutomaticMapping(String val) {
		setStringInput(BuilderStaticValues.ResultAutomaticMapping, val);
	}
	/**
	 * ResultMappingTable is grouped with RMTVAL_Name and RMTVAL_Value, which hold the same texts
	 * as IMTVAL_Name and IMTVAL_Value.
	 */
	public IXml getResultMappingTable() {
		return builderInputs.getXml(BuilderStaticValues.ResultMappingTable, null);
	}
	public void setResultMappingTable(IXml val) {
		setXmlInput(BuilderStaticValues.ResultMappingTable, val);
	}
	/**
	 * EnableCaching is a boolean while CachingTimeout is a String, so the caller must parse any
	 * numeric timeout. A null fallback or non-numeric text would make Integer.parseInt throw
	 * NumberFormatException.
	 */
	public boolean getEnableCaching() {
		return builderInputs.getBoolean(BuilderStaticValues.EnableCaching, false);
	}
	public void setEnableCaching(boolean val) {
		setBooleanInput(BuilderStaticValues.EnableCaching, val);
	}
	public String getCachingTimeout() {
		return builderInputs.getString(BuilderStaticValues.CachingTimeout, null);
	}
	public void setCachingTimeout(String val) {
		setStringInput(BuilderStaticValues.CachingTimeout, val);
	}
	/**
	 * PreExecuteEventEnabled is a String, not a boolean, with three texts listed:
	 * PEEEVAL_disabled, PEEEVAL_enabled and PEEEVAL_action. PreExecuteAction is a separate input
	 * that is read on its own.
	 */
	public String getPreExecuteEventEnabled() {
		return builderInputs.getString(BuilderStaticValues.PreExecuteEventEnabled, null);
	}
	public void setPreExecuteEventEnabled(String val) {
		setStringInput(BuilderStaticValues.PreExecuteEventEnabled, val);
	}
	public String getPreExecuteAction() {
		return builderInputs.getString(BuilderStaticValues.PreExecuteAction, null);
	}
	public void setPreExecuteAction(String val) {
		setStringInput(BuilderStaticValues.PreExecuteAction, val);
	}
	/**
	 * The same three texts as the pre-execute side are defined again as
	 * PostExecuteEventEnabledVAL_ constants; compare this input against those.
	 */
	public String getPostExecuteEventEnabled() {
		return builderInputs.getString(BuilderStaticValues.PostExecuteEventEnabled, null);
	}
	public void setPostExecuteEventEnabled(String val) {
		setStringInput(BuilderStaticValues.PostExecuteEventEnabled, val);
	}
	public String getPostExecuteAction() {
		return builderInputs.getString(BuilderStaticValues.PostExecuteAction, null);
	}
	public void setPostExecuteAction(String val) {
		setStringInput(BuilderStaticValues.PostExecuteAction, val);
	}
	/**
	 * ErrorAction is a plain String with no VAL_ constants defined for it here.
	 */
	public String getErrorAction() {
		return builderInputs.getString(BuilderStaticValues.ErrorAction, null);
	}
	public void setErrorAction(String val) {
		setStringInput(BuilderStaticValues.ErrorAction, val);
	}
	/**
	 * ContextVariables is IXml, and CVVAL_ID and CVVAL_Variable are the constants grouped with it.
	 */
	public IXml getContextVariables() {
		return builderInputs.getXml(BuilderStaticValues.ContextVariables, null);
	}
	public void setContextVariables(IXml val) {
		setXmlInput(BuilderStaticValues.ContextVariables, val);
	}

	/**
	 * Constants in an interface are implicitly public, static and final. Qualify them as
	 * ServiceOperation.BuilderStaticValues, because other wrappers reuse names such as
	 * OperationName and ContextVariables in their own nested interfaces.
	 */
	public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.ServiceOperationBuilder";
        public static final String DataService = "DataService";
        public static final String OperationName = "OperationName";
        public static final String TargetOperation = "TargetOperation";
        public static final String OperationDescription = "OperationDescription";
        public static final String InputStructureHandling = "InputStructureHandling";
        public static final String ISHVAL_FromOperation = "FromOperation";
        public static final String ISHVAL_Specify = "Specify";
        public static final String ISHVAL_None = "None";
        public static final String InputSchema = "InputSchema";
        public static final String InputDescription = "InputDescription";
        public static final String InputAllowStructureEdit = "InputAllowStructureEdit";
        public static final String UpdateInputsButton = "UpdateInputsButton";
        public static final String InputFieldTable = "InputFieldTable";
        public static final String IFTVAL_Name = "Name";
        public static final String IFTVAL_Type = "Type";
        /**
         * The type texts match Java spelling exactly, with String and Object capitalised and the
         * primitives in lower case, so compare them with equals.
         */
        public static final String IFTVAL_Type_String = "String";
        public static final String IFTVAL_Type_Object = "Object";
        public static final String IFTVAL_Type_boolean = "boolean";
        public static final String IFTVAL_Type_byte = "byte";
        public static final String IFTVAL_Type_char = "char";
        public static final String IFTVAL_Type_double = "double";
        public static final String IFTVAL_Type_float = "float";
        public static final String IFTVAL_Type_int = "int";
        public static final String IFTVAL_Type_long = "long";
        public static final String IFTVAL_Type_short = "short";
        public static final String InputAutomaticMapping = "InputAutomaticMapping";
        public static final String IAMVAL_true = "true";
        public static final String IAMVAL_false = "false";
        public static final String InputMappingTable = "InputMappingTable";
        public static final String IMTVAL_Name = "Name";
        public static final String IMTVAL_Value = "Value";
        public static final String ResultStructureHandling = "ResultStructureHandling";
        public static final String RSHVAL_FromOperation = "FromOperation";
        public static final String RSHVAL_Specify = "Specify";
        public static final String RSHVAL_None = "None";
        public static final String ResultElement = "ResultElement";
        public static final String ResultSchema = "ResultSchema";
        public static final String ResultDescription = "ResultDescription";
        public static final String ResultAllowStructureEdit = "ResultAllowStructureEdit";
        public static final String UpdateResultsButton = "UpdateResultsButton";
        public static final String ResultStyle = "ResultStyle";
        public static final String ResultStyleVAL_Structure = "Structure";
        public static final String ResultStyleVAL_Array = "Array";
        public static final String ResultFieldTable = "ResultFieldTable";
        public static final String RFTVAL_Name = "Name";
        public static final String RFTVAL_Type = "Type";
        public static final String RFTVAL_Type_String = "String";
        public static final String RFTVAL_Type_Object = "Object";
        public static final String RFTVAL_Type_boolean = "boolean";
        public static final String RFTVAL_Type_byte = "byte";
        public static final String RFTVAL_Type_char = "char";
        public static final String RFTVAL_Type_double = "double";
        public static final String RFTVAL_Type_float = "float";
        public static final String RFTVAL_Type_int = "int";
        public static final String RFTVAL_Type_long = "long";
        public static final String RFTVAL_Type_short = "short";
        public static final String ResultAutomaticMapping = "ResultAutomaticMapping";
        public static final String RAMVAL_true = "true";
        public static final String RAMVAL_false = "false";
        public static final String ResultMappingTable = "ResultMappingTable";
        public static final String RMTVAL_Name = "Name";
        public static final String RMTVAL_Value = "Value";
        public static final String EnableCaching = "EnableCaching";
        public static final String CachingTimeout = "CachingTimeout";
        public static final String PreExecuteEventEnabled = "PreExecuteEventEnabled";
        public static final String PEEEVAL_disabled = "disabled";
        public static final String PEEEVAL_enabled = "enabled";
        public static final String PEEEVAL_action = "action";
        public static final String PreExecuteAction = "PreExecuteAction";
        public static final String PostExecuteEventEnabled = "PostExecuteEventEnabled";
        public static final String PostExecuteEventEnabledVAL_disabled = "disabled";
        public static final String PostExecuteEventEnabledVAL_enabled = "enabled";
        public static final String PostExecuteEventEnabledVAL_action = "action";
        public static final String PostExecuteAction = "PostExecuteAction";
        public static final String ErrorAction = "ErrorAction";
        public static final String ContextVariables = "ContextVariables";
        public static final String CVVAL_ID = "ID";
        public static final String CVVAL_Variable = "Variable";
    }
	
    /**
     * Passes the call, the generation context and this builder's definition id up to
     * BaseBuilderAPI.
     */
    public ServiceOperation(BuilderCall parentCall, GenContext gc) {
        super(parentCall, gc, BuilderStaticValues.BuilderDefId);
        String[] requiredInputNames = {};
        // An empty array, so no input is listed as required.
        setRequiredInputNames(requiredInputNames);
    }
}
