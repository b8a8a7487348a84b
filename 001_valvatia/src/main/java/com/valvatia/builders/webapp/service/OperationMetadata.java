/*
 * Holds the settings of one target-webapp operation as a mutable bean, with links to its
 * ServiceMetadata and BuilderCall. The settings cover names and descriptions, input and result
 * structure handling with schemas, field and mapping tables, output caching, pre- and post-execute
 * events and an error action. Setters store the given values as they are, except
 * setContextVariables, which stores a clone. OperationDomainObject reads getOperationName to find
 * the matching operation in a DataService, and getOperationDescription to decide whether to print
 * a description line.
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;

/**
 * Storing of operation specific metadata for a particular target webapp operation
 */
public class OperationMetadata {

	/**
	 * Used by OperationDomainObject as the lookup key passed to DataService.getOperation.
	 */
	private String operationName;
	private String targetOperation;
	/**
	 * When null, OperationDomainObject.toString omits the description line.
	 */
	private String operationDescription;
	private String inputDescription;
	private String inputStructureHandling;
	private String inputSchema;
	private boolean inputAllowStructureEdit;
	/**
	 * The field and mapping tables are held by reference; only contextVariables is stored as a
	 * copy.
	 */
	private IXml inputFieldTable;
	private boolean inputAutomaticMapping;
	private IXml inputMappingTable;
	private String resultStructureHandling;
	private String resultElement;
	private String resultSchema;
	private String resultStyle;
	private String resultDescription;
	private boolean resultAllowStructureEdit;
	private IXml resultFieldTable;
	private boolean resultAutomaticMapping; 
	private IXml resultMappingTable;
	/**
	 * Filled only through setContextVariables, which clones its argument.
	 */
	private IXml contextVariables;
	private ServiceMetadata serviceMetadata;
	private BuilderCall builderCall;
	/**
	 * The caching and event flags start false and the action names start null, so an operation has
	 * no caching or events until a setter enables them.
	 */
	private boolean outputCached = false;
	/**
	 * Kept as text; nothing here parses the value or ties it to outputCached.
	 */
	private String cachingTimeout;
	private boolean preExecuteEventEnabled = false;
	private String preExecuteAction = null;
	private boolean postExecuteEventEnabled = false;
	private String postExecuteAction = null;
    private String errorAction = null;
	/**
	 * Constructor for OperationMetadata
	 */
	public OperationMetadata(ServiceMetadata serviceMetadata, BuilderCall builderCall) {
		super();
		// Only the two links are set here; every other field keeps its default until its setter is
		// called.
		this.serviceMetadata = serviceMetadata;
		this.builderCall = builderCall;
	}

	public boolean isInputAllowStructureEdit() {
		return inputAllowStructureEdit;
	}

	public void setInputAllowStructureEdit(boolean base) {
		inputAllowStructureEdit = base;
	}

	public boolean getInputAutomaticMapping() {
		return inputAutomaticMapping;
	}

	public void setInputAutomaticMapping(boolean base) {
		inputAutomaticMapping = base;
	}

	public String getInputDescription() {
		return inputDescription;
	}

	public void setInputDescription(String base) {
		inputDescription = base;
	}

	/**
	 * Returns the stored reference, so edits through it change the table held by this metadata.
	 */
	public IXml getInputFieldTable() {
		return inputFieldTable;
	}

	public void setInputFieldTable(IXml base) {
		inputFieldTable = base;
	}

	/**
	 * Returns the stored reference, so edits through it change the mapping held by this metadata.
	 */
	public IXml getInputMappingTable() {
		return inputMappingTable;
	}

	public void setInputMappingTable(IXml base) {
		inputMappingTable = base;
	}

	public String getInputSchema() {
		return inputSchema;
	}

	public void setInputSchema(String base) {
		inputSchema = base;
	}

	public String getInputStructureHandling() {
		return inputStructureHandling;
	}

	public void setInputStructureHandling(String base) {
		inputStructureHandling = base;
	}

	public String getOperationDescription() {
		return operationDescription;
	}

	public void setOperationDescription(String base) {
		operationDescription = base;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String base) {
		operationName = base;
	}

	public boolean isResultAllowStructureEdit() {
		return resultAllowStructureEdit;
	}

	public void setResultAllowStructureEdit(boolean base) {
		resultAllowStructureEdit = base;
	}

	public boolean isResultAutomaticMapping() {
		return resultAutomaticMapping;
	}

	public void setResultAutomaticMapping(boolean base) {
		resultAutomaticMapping = base;
	}

	public String getResultDescription() {
		return resultDescription;
	}

	public void setResultDescription(String base) {
		resultDescription = base;
	}

	public IXml getResultFieldTable() {
		return resultFieldTable;
	}

	public void setResultFieldTable(IXml base) {
		resultFieldTable = base;
	}

	public IXml getResultMappingTable() {
		return resultMappingTable;
	}

	public void setResultMappingTable(IXml base) {
		resultMappingTable = base;
	}


	public IXml getContextVariables() {
		// Returns the stored clone itself, so changes made by the caller reach this metadata but
		// not the IXml originally passed to setContextVariables.
		return contextVariables;
	}

	/**
	 * Stores a copy of the given context variables.
	 * @param base
	 */
	public void setContextVariables(IXml base) {
		// Cloning detaches the stored tree from the caller's element, so later edits to the
		// argument do not change this metadata; null clears the value.
		contextVariables = base == null ? null : base.cloneElement();
	}


	public String getResultSchema() {
		return resultSchema;
	}

	public void setResultSchema(String base) {
		resultSchema = base;
	}

	public String getResultStructureHandling() {
		return resultStructureHandling;
	}

	public void setResultStructureHandling(String base) {
		resultStructureHandling = base;
	}

	/**
	 * Sets the resultStyle.
	 * @param base The resultStyle to set
	 */
	public void setResultStyle(String base) {
		resultStyle = base;
	}

	/**
	 * Returns the resultStyle.
	 * @return String
	 */
	public String getResultStyle() {
		return resultStyle;
	}

		/**
	 * Returns the service metadata.
	 * @return ServiceMetadata
	 */
	public ServiceMetadata getServiceMetadata() {
		return serviceMetadata;
	}

	/**
	 * Sets the service metadata.
	 * @param serviceMetadata The service metadata to set
	 */
	public void setServiceMetadata(ServiceMetadata serviceMetadata) {
		// Replaces the link given to the constructor; no other field is updated with it.
		this.serviceMetadata = serviceMetadata;
	}

	/**
	 * Returns the targetOperation.
	 * @return String
	 */
	public String getTargetOperation() {
		return targetOperation;
	}

	/**
	 * Sets the targetOperation.
	 * @param targetOperation The targetOperation to set
	 */
	public void setTargetOperation(String targetOperation) {
		this.targetOperation = targetOperation;
	}

	/**
	 * Returns the builderCall.
	 * @return BuilderCall
	 */
	public BuilderCall getBuilderCall() {
		return builderCall;
	}

	/**
	 * Sets the builderCall.
	 * @param builderCall The builderCall to set
	 */
	public void setBuilderCall(BuilderCall builderCall) {
		this.builderCall = builderCall;
	}

	/**
	 * Returns the resultElement.
	 * @return String
	 */
	public String getResultElement() {
		return resultElement;
	}

	/**
	 * Sets the resultElement.
	 * @param resultElement The resultElement to set
	 */
	public void setResultElement(String resultElement) {
		this.resultElement = resultElement;
	}

	public boolean isOutputCached() {
		return outputCached;
	}
	
	public void setOutputCached(boolean outputCached) {
		this.outputCached = outputCached;
	}
	
	public String getCachingTimeout() {
		return cachingTimeout;
	}
	
	public void setCachingTimeout(String cachingTimeout) {
		this.cachingTimeout = cachingTimeout;
	}
	public boolean isPostExecuteEventEnabled() {
		return postExecuteEventEnabled;
	}
	
	public void setPostExecuteEventEnabled(boolean eventEnabled) {
		// The flag and postExecuteAction are set independently; nothing here requires an action
		// when the flag is true.
		postExecuteEventEnabled = eventEnabled;
	}
	
	public String getPostExecuteAction() {
		return postExecuteAction;
	}

	public void setPostExecuteAction(String postExecuteAction) {
		this.postExecuteAction = postExecuteAction;
	}
	
	public boolean isPreExecuteEventEnabled(){
    	return preExecuteEventEnabled;
    }
	
	
	public void setPreExecuteEventEnabled(boolean preExecuteEventEnabled){
    	// Like the post-execute pair, this flag and preExecuteAction are set independently of each
    	// other.
    	this.preExecuteEventEnabled = preExecuteEventEnabled;
    }
	
	public String getPreExecuteAction() {
    	return preExecuteAction;
    }
	
	public void setPreExecuteAction(String preExecuteAction) {
    	this.preExecuteAction = preExecuteAction;
    }

    public String getErrorAction() {
        return errorAction;
    }
    public void setErrorAction(String errorAction) {
        this.errorAction = errorAction;
    }
}
