package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * This Java source code has been generated for the
 * SqlDataSource builder. The Java source code represents
 * a builder API that is specific to the SqlDataSource builder
 * and can serve as a wrapper for configuring and 
 * instantiating.
 */
public class SqlDataSource extends BaseBuilderAPI {

  /**
   * Input keys for the SqlDataSource builder. BuilderDefId identifies that builder definition.
   * FetchDataSourceNames and DataSourceNameValues have no typed accessor in this class.
   */
  public interface BuilderStaticValues {
    /**
     * Builder Definition ID for the
     * SqlDataSource builder.
     */
    
    public static final String BuilderDefId = "com.valvatia.builders.webapp.SqlDataSourceBuilder";
      
    /**
     * Name of the parameterized object (a value which can be used by other variables)
     * REQUIRED
     */
    public static final String Name = "Name";
    /**
     * Name of the fetchable of actual DataSources, their UDP values and their labels
     */
    public static final String FetchDataSourceNames = "FetchDataSourceNames";
    /**
     * The name of the datasource.
     * REQUIRED
     */
    public static final String DataSourceName = "DataSourceName";
    /**
     * Specifies whether the datasource is verified for connectivity at regeneration time.
     */
    public static final String VerifyConnectivity = "VerifyConnectivity";
    /**
     * The implementation class name of the JNDI initial context factory
     * OPTIONAL
     */
    public static final String JndiContextFactory = "JndiContextFactory";
    /**
     * PROVIDER_URL property of the context environment.
     * OPTIONAL
     */
    public static final String JndiUrl = "JndiUrl";
    /**
     * SECURITY_PRINCIPAL property of the context environment.
     * OPTIONAL
     */
    public static final String JndiSecurityPrincipal = "JndiSecurityPrincipal";
    /**
     * SECURITY_CREDENTIALS property of the context environment.
     * OPTIONAL
     */
    public static final String JndiSecurityCredentials = "JndiSecurityCredentials";
    /**
     * The default database user name to use with this connection.
     * OPTIONAL
     */
    public static final String DataSourceUser = "DataSourceUser";
    /**
     * The default database password to use with this connection.
     * OPTIONAL
     */
    public static final String DataSourcePassword = "DataSourcePassword";
    /**
     * The Timeout value for connecting to the datasource (Only effective in JavaEE environments, defaults to environment's variable)
     * OPTIONAL
     */
    public static final String LoginTimeout = "LoginTimeout";
    /**
     * The Timeout value for acquiring a connection from the datasource.
     * OPTIONAL
     */
    public static final String AcquireTimeout = "AcquireTimeout";
    /**
     * If true, statistics will be logged at FINE logging.
     */
    public static final String LogServerStats = "LogServerStats";
    /**
     * If true, the SqlDataSourceCall will emit a BowNet FireIncomingEvent event during "acquire" operations.
     */
    public static final String FireAcquireEvents = "FireAcquireEvents";
    /**
     * If true, the SqlDataSourceCall will emit a BowNet FireIncomingEvent event during "Release" operations.
     */
    public static final String FireReleaseEvents = "FireReleaseEvents";
    /**
     * This is used to list the names of available datasources, and optionally provide UDP values to the datasource's controlling Context
     */
    public static final String DataSourceNameValues = "DataSourceNameValues";
  }
  /**
   * Returns null when Name has not been set. All String getters in this class default to null.
   */
  public String getName() { 
    return builderInputs.getString(BuilderStaticValues.Name, null);
  }
  
  public void setName(java.lang.String value) {
    setStringInput(BuilderStaticValues.Name, value);
  }
  
  public String getDataSourceName() { 
    return builderInputs.getString(BuilderStaticValues.DataSourceName, null);
  }
  
  public void setDataSourceName(java.lang.String value) {
    setStringInput(BuilderStaticValues.DataSourceName, value);
  }
  
  /**
   * False when unset, so an absent input and an explicit false read the same. This also holds for
   * the other boolean getters here.
   */
  public boolean getVerifyConnectivity() { 
    return builderInputs.getBoolean(BuilderStaticValues.VerifyConnectivity, false);
  }
  
  public void setVerifyConnectivity(boolean value) {
    setBooleanInput(BuilderStaticValues.VerifyConnectivity, value);
  }
  
  public String getJndiContextFactory() { 
    return builderInputs.getString(BuilderStaticValues.JndiContextFactory, null);
  }
  
  public void setJndiContextFactory(java.lang.String value) {
    setStringInput(BuilderStaticValues.JndiContextFactory, value);
  }
  
  public String getJndiUrl() { 
    return builderInputs.getString(BuilderStaticValues.JndiUrl, null);
  }
  
  public void setJndiUrl(java.lang.String value) {
    setStringInput(BuilderStaticValues.JndiUrl, value);
  }
  
  public String getJndiSecurityPrincipal() { 
    return builderInputs.getString(BuilderStaticValues.JndiSecurityPrincipal, null);
  }
  
  public void setJndiSecurityPrincipal(java.lang.String value) {
    setStringInput(BuilderStaticValues.JndiSecurityPrincipal, value);
  }
  
  /**
   * Held as a plain String input and returned as stored; null when unset.
   */
  public String getJndiSecurityCredentials() { 
    return builderInputs.getString(BuilderStaticValues.JndiSecurityCredentials, null);
  }
  
  public void setJndiSecurityCredentials(java.lang.String value) {
    setStringInput(BuilderStaticValues.JndiSecurityCredentials, value);
  }
  
  public String getDataSourceUser() { 
    return builderInputs.getString(BuilderStaticValues.DataSourceUser, null);
  }
  
  public void setDataSourceUser(java.lang.String value) {
    setStringInput(BuilderStaticValues.DataSourceUser, value);
  }
  
  /**
   * Held as a plain String input and returned as stored; null when unset.
   */
  public String getDataSourcePassword() { 
    return builderInputs.getString(BuilderStaticValues.DataSourcePassword, null);
  }
  
  public void setDataSourcePassword(java.lang.String value) {
    setStringInput(BuilderStaticValues.DataSourcePassword, value);
  }
  
  /**
   * The timeout is kept as text; this class does no numeric parsing and applies no unit. Null when
   * unset.
   */
  public String getLoginTimeout() { 
    return builderInputs.getString(BuilderStaticValues.LoginTimeout, null);
  }
  
  public void setLoginTimeout(java.lang.String value) {
    setStringInput(BuilderStaticValues.LoginTimeout, value);
  }
  
  /**
   * Kept as text like LoginTimeout; null when unset.
   */
  public String getAcquireTimeout() { 
    return builderInputs.getString(BuilderStaticValues.AcquireTimeout, null);
  }
  
  public void setAcquireTimeout(java.lang.String value) {
    setStringInput(BuilderStaticValues.AcquireTimeout, value);
  }
  
  public boolean getLogServerStats() { 
    return builderInputs.getBoolean(BuilderStaticValues.LogServerStats, false);
  }
  
  public void setLogServerStats(boolean value) {
    setBooleanInput(BuilderStaticValues.LogServerStats, value);
  }
  
  public boolean getFireAcquireEvents() { 
    return builderInputs.getBoolean(BuilderStaticValues.FireAcquireEvents, false);
  }
  
  public void setFireAcquireEvents(boolean value) {
    setBooleanInput(BuilderStaticValues.FireAcquireEvents, value);
  }
  
  public boolean getFireReleaseEvents() { 
    return builderInputs.getBoolean(BuilderStaticValues.FireReleaseEvents, false);
  }
  
  public void setFireReleaseEvents(boolean value) {
    setBooleanInput(BuilderStaticValues.FireReleaseEvents, value);
  }
  

  
  /**
   * Constructs a new SqlDataSource 
   * builder.
   *
   */
  public SqlDataSource(BuilderCall parent, GenContext gc) {
    // Java requires the super call first. It hands the SqlDataSource builder definition identifier
    // to the base class.
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array is passed, so Name and DataSourceName, though marked REQUIRED, are not listed
    // as required here.
    setRequiredInputNames(new String[] {
    });
  }    
}
