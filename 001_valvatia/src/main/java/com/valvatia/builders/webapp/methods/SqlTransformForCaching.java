package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.util.Map;

/**
 * Interface specification for a SQL transform for caching helper.
 */
public interface SqlTransformForCaching extends SqlTransform {

	/**
	 * Run the transform for caching.
	 * @param webAppAccess The web application access.
	 * @param variables The variables.
     * @return IXml The results of a caching operation.
	 */
    IXml executeForCaching(WebAppAccess webAppAccess, Map variables);
    
}
