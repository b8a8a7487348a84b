package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.WebAppAccess;

import java.util.Map;

/**
 * Interface specification for a SQL transform helper.
 */
public interface SqlTransform {

    /**
	 * Initialize the transform helper.
     * @param webAppAccess The web application access.
	 */
    void initialize(WebAppAccess webAppAccess);
    
	/**
	 * @param dataSourceHelper  A data source helper.
	 */
	void setDataSourceHelper(SqlDataSource dataSourceHelper);
    
    /**
	 * @param statementHelper  A statement helper.
     */
    void setStatementHelper(SqlStatement statementHelper);
    
    /**
	 * Run the transform.
	 * @param webAppAccess The web application access.
     */
    void execute(WebAppAccess webAppAccess);
    
    /**
	 * Run the transform with the provided variables.
     * @param webAppAccess The web application access.
     * @param variables The variables.
     */
    void execute(WebAppAccess webAppAccess, Map variables);
    
}
