/*
 * Shared string constants for service builders: name suffixes for inputs, results and row data,
 * property keys and their values, labels such as Public Service and Service Consumer, and the key
 * for service metadata stored on the WebApp.
 */
package com.valvatia.builders.webapp;

public interface ServiceConstants {
	public static final String INPUTS_SUFFIX = "Inputs"; //$NON-NLS-1$
	public static final String RESULTS_SUFFIX = "Results";	 //$NON-NLS-1$
	public static final String RESULTSROW_SUFFIX = "RowData"; //$NON-NLS-1$
	public static final String PUBLIC_SERVICE = "Public Service"; //$NON-NLS-1$
	public static final String TYPE_PROPERTY_KEY = "Type"; //$NON-NLS-1$
	public static final String TYPE_PROPERTY_VALUE = "Service Definition"; // value to set type to //$NON-NLS-1$
	public static final String SRV_CONSUMER_TYPE = "Service Consumer"; //$NON-NLS-1$
	public static final String MAINTAIN_STATE = "Maintain State"; //$NON-NLS-1$
	public static final String PROVIDER_MODEL = "Provider Model"; //$NON-NLS-1$
	public static final String CONTEXT_VARIABLES = "Context Variables"; //$NON-NLS-1$
	public static final String GENERATE_WSDL = "Generate WSDL" ; //$NON-NLS-1$

	public static final String WEBAPP_METADATA_PROPERTY_KEY = "valvatia.ServiceMetadata" ; //$NON-NLS-1$
}
