package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

/**
 * The public API for the SqlStatement interface.
 */
public interface SqlStatement
{
    /**
     * Initialize the statement with properties from the IWO model.
     * @param access A WebAppAccess instance for communicating with the model
     * and logging.
     */
    public void initialize( WebAppAccess access );
    
    /**
     * Fetch the PreparedStatement using the parameters in the attached IWO model.
     * @param webAppAccess A WebAppAccess instance for communicating with the model.
     */
    public PreparedStatement createStatement(WebAppAccess webAppAccess,
                                             Connection connection);

    /**
     * Fetch the PreparedStatement using the parameters in the attached IWO model.
     * @param webAppAccess A WebAppAccess instance for communicating with the model.
     * @param params a Map where the keys are parameter names and the values are IXml element
     * objects which contain the new input values.
     */
    public PreparedStatement createStatement(WebAppAccess webAppAccess,
                                             Connection connection,
                                             Map params);
    
    /**
     * Fetch the PreparedStatement using the passed SQL statement.
     * @param webAppAccess A WebAppAccess instance for communicating with the model.
     * @param sqlStatement The sqlStatement param used to create the query.
     * @param autoCreateInputs Flag set to true for automatically creating inputs.
     */
    public PreparedStatement createStatement(WebAppAccess webAppAccess,
									         Connection connection,
									         String sqlStatement,
									         boolean autoCreateInputs);

    /**
     * Fetch the PreparedStatement using the passed SQL statement.
     * @param webAppAccess A WebAppAccess instance for communicating with the model.
     * @param params a Map where the keys are parameter names and the values are IXml element
     * objects which contain the new input values.
     * @param sqlStatement The sqlStatement param used to create the query.
     * @param autoCreateInputs Flag set to true for automatically creating inputs.
     */
    public PreparedStatement createStatement(WebAppAccess webAppAccess,
									         Connection connection,
									         Map params,
									         String sqlStatement,
									         boolean autoCreateInputs);
    
    /**
     * Fetch the meta data for the SqlStatement.
     * @return an IXml instance with the meta data.
     */
    public IXml getMetaData();
}
