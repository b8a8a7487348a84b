/*
 * Shared names: suffixes for inputs, results and row data, plus keys for a provider data service
 * and service info.
 */
package com.valvatia.builders.webapp;

public interface ServiceProviderConstants
{
	String INPUTS_SUFFIX		     = "Inputs";		
	String RESULTS_SUFFIX		     = "Results";		
	String RESULTSROW_SUFFIX	     = "RowData";		
	String PROVIDER_DATASERVICE    = "ServiceProvider_DS";
	String PUBLIC_SERVICE	         = "PUBLIC_SERVICE";
	String SERVICE_INFO_MAP		     = "SERVICE_INFO_MAP";
}
