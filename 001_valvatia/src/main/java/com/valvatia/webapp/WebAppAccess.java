package com.valvatia.webapp;

import com.valvatia.util.IXml;
import com.valvatia.util.SystemProperties;
import com.valvatia.util.SystemTrace;
import com.valvatia.util.cache.CacheManager;
import com.valvatia.webapp.util.URLMapper;
import com.valvatia.webapp.util.UserInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All API services available for the model.
 * 
 */
public interface WebAppAccess {

  /**
   * Separator before an explicitly named profile. It is one character and can be found with
   * indexOf, but String.split takes a regular expression in which "$" is special and must be
   * quoted.
   */
  String EXPLICIT_PROFILE_SEPARATOR = "$";
  /**
   * Separator between a profile set name and a profile name. Unlike "$", "!" has no special
   * meaning in a regular expression.
   */
  String PROFILESET_PROFILE_SEPARATOR = "!";
  /**
   * Separator inside action request names. It is a char rather than a String, so compare it with
   * == or find it with indexOf(char).
   */
  char ACTION_REQUEST_SEPARATOR = '.';
  
  /**
   * Attribute key under which an exception is stored. The key is a plain string, so code that
   * writes the attribute and code that reads it must both use this constant or they will miss each
   * other.
   */
  String EXCEPTION_ATTRIBUTE = "valvatia.errorhandler.Exception";
  /**
   * Companion key to EXCEPTION_ATTRIBUTE, holding the action name.
   */
  String ACTION_NAME_ATTRIBUTE = "valvatia.errorhandler.ActionName";	
  /**
   * The trailing dot separates the prefix from whatever is appended, e.g. prefix + "42" gives
   * "valvatia.webApp.Instance.42".
   */
  String MODEL_INSTANCE_KEY_PREFIX = "valvatia.webApp.Instance.";

  /**
   * Event target names, compared as plain strings.
   */
  static final String EVENT_TARGET_SELF = "self";
  static final String EVENT_TARGET_PARENT = "parent";
  /**
   * Null stands for all targets, so a target must be tested with == null or with the constant on
   * the left of equals; target.equals(EVENT_TARGET_SELF) throws NullPointerException when target
   * holds this value.
   */
  static final String EVENT_TARGET_ALL = null;

  /**
   * Executes the model and generates the XML document for a specific page.
   * 
   * @param actionName A string containing the page name.
   */
  void processPage(String actionName);

  /**
   * Calls a method of the model.
   * 
   * @param methodName A string containing the name of the method.
   * @return An object containing the return value.
   */
  Object callMethod(String methodName);

  /**
   * Calls a method of the model and passes parameter values to it.
   * 
   * @param methodName A string containing the name of the method.
   * @param parm1 An object containing the value.
   * @return An object containing the return value.
   */
  Object callMethod(String methodName, Object parm1);

  /**
   * Calls a method of the model and passes parameter values to it.
   * 
   * @param methodName A string containing the name of the method.
   * @param parm1 An object containing the first value.
   * @param parm2 An object containing the second value.
   * @return An object containing the return value.
   */
  Object callMethod(String methodName, Object parm1, Object parm2);

  /**
   * Calls a method of the model and passes parameter values to it.
   * 
   * @param methodName A string containing the name of the method.
   * @param parm1 An object containing the first value.
   * @param parm2 An object containing the second value.
   * @param parm3 An object containing the third value.
   * @return An object containing the return value.
   */
  Object callMethod(String methodName, Object parm1, Object parm2, Object parm3);

  /**
   * Calls a method of the model and passes parameter values to it.
   * 
   * @param methodName A string containing the name of the method.
   * @param parm1 An object containing the first value.
   * @param parm2 An object containing the second value.
   * @param parm3 An object containing the third value.
   * @param parm4 An object containing the fourth value.
   * @return An object containing the return value.
   */
  Object callMethod(String methodName, Object parm1, Object parm2, Object parm3, Object parm4);

  /**
   * Calls a method of the model and passes parameter values to it.
   * 
   * @param methodName A string containing the name of the method.
   * @param parm1 An object containing the first value.
   * @param parm2 An object containing the second value.
   * @param parm3 An object containing the third value.
   * @param parm4 An object containing the fourth value.
   * @param parm5 An object containing the fifth value.
   * @return An object containing the return value.
   */
  Object callMethod(String methodName, Object parm1, Object parm2, Object parm3, Object parm4, Object parm5);

  /**
   * Calls a method of the model and passes parameter values to it.
   * 
   * @param methodName A string containing the name of the method.
   * @param parms An array of objects containing the parameter values.
   * @return An object containing the return value.
   */
  Object callMethod(String methodName, Object[] parms);

  /**
   * Fires an event
   * 
   * @param targetName A string containing the name of the event.
   * @param parms An array object containing the parameter values.
   * @return An object containing the return value.
   */
  Object fireEvent(String targetName, Object[] parms);

  /**
   * Fires the event targeted to the targeted object
   * 
   * @param target source object of the event.
   * @param name A string containing the name of the event.
   * @param parms An array object containing the parameter values.
   * @return An object containing the return value.
   */
  Object fireEvent(Object target, String name, Object[] parms);

  /**
   * Adds a linkedModel object to the model.
   * 
   * @param modelMapName A string containing the name of the linked model.
   * @param linkedModelName A string containing the name of the model.
   * @param shared A boolean value indicating that this is a shared map to a model.
   */
  LinkedModel addLinkedModel(String modelMapName, String linkedModelName, boolean shared);

  /**
   * Returns the specified linked model Map object from the model.
   * 
   * @param modelMapName A string containing the name of the linked model.
   * @return LinkedModel object
   */
  LinkedModel getLinkedModel(String modelMapName);

  /**
   * Writes an error message to the error log.
   * 
   * @param message The error message.
   * @param t A trace as to the stack for the exception.
   */
  void logError(String message, Throwable t);

  /**
  * Close down/free this WebApp instance
  */
  void freeWebApp();

  /**
   * Get the OutputCacheManager
   */
  com.valvatia.util.cache.CacheManager getOutputCacheManager();

  /**
   * Returns the current WebApp object.
   * 
   * @return the current WebApp object.
   */
  com.valvatia.webapp.WebApp getWebApp();

  /**
   * Returns the current WebAppData object.
   * 
   * @return the current WebAppData object.
   */
  com.valvatia.webapp.WebAppData getWebAppData();

  /**
   * Closes and removes a LinkedModel from the linked models table. Does nothing if the LinkedModel doesn't exist.
   * 
   * @param modelMapName A string containing the name of the LinkedModel.
   */
  void freeLinkedModel(String modelMapName);

  /**
   * Gets a WebAppAccess for the specified LinkedModel or Simple SOAP model.
   * 
   * @param modelMapName A string containing the LinkedModel or SimpleSoapModel name.
   * @return WebAppAccess object
   */
  WebAppAccess getLinkedModelInstance(String modelMapName);

  /**
   * Returns the global variables from the global variables object.
   * 
   * @return Global variables object
   */
  Variables getVariables();

  /**
   * Returns the request inputs from the request input object for the model instance.
   * 
   * @return request inputs object
   */
  RequestInputs getRequestInputs();

  /**
   * Returns the system properties from the property file for the environment.
   * 
   * @return system properties object
   */
  SystemProperties getSystemProperties();

  /**
   * Returns the request data service parameters from the request data object for this initial request.
   * 
   * @return request data object
   */
  RequestData getRequestData();

  /**
   * Returns the HTTPServletRequest object for this request.
   * 
   * @return HTTPServletRequest object
   */
  HttpServletRequest getHttpServletRequest();

  /**
   * Returns the HTTPServletResponse object for this request.
   * 
   * @return HTTPServletResponse object
   */
  HttpServletResponse getHttpServletResponse();

  /**
   * Returns the name of the model to which the WebAppAccess belongs.
   * 
   * @return name of model
   */
  String getModelName();

  /**
   * Returns the URL mapping set for the current action.
   * 
   * @return the URL mapping set
   */
  URLMapper getURLMapper();

  /**
   * Returns the default URLMapping set.
   * 
   * @return the default URL mapping set.
   */
  URLMapper getDefaultURLMapper();

  /**
   * Creates an URL for the specified action.
   * 
   * @param actionName the name of the action
   * @return String containing the URL
   */
  String getActionURL(String actionName);

  /**
   * Adds a system trace message to the trace dump.
   * 
   * @param type A number indicating the type of message, defined in the SystemTrace interface.
   * @param text The text of the trace message.
   * @return SystemTrace object
   */
  SystemTrace addSystemTrace(int type, String text);

  /**
   * Sets a system trace data.
   * 
   * @param sysTraceData the trace data object
   * @return the previous system trace data object
   */
  SystemTrace setSystemTrace(SystemTrace sysTraceData);

  /**
   * Executes an action for this model.
   * 
   * @param actionName the action to be executed.
   * @return an object containing the return value or null if the action does not produce a return value.
   */
  Object processAction(String actionName);

  /**
   * Returns the model instance for the specified model name and instance identifier.
   * 
   * @param modelName the name of the model.
   * @param modelInstanceId the identifier of the model instance.
   * @param force a boolean indicating if the model is to be forced to load if it is not already loaded.
   * @return WebAppAccess object
   */
  WebAppAccess getModelInstance(String modelName, String modelInstanceId, boolean force);

  /**
   * Returns the User Information object associated with this WebAppAccess instance.
   * 
   * @return UserInfo object
   */
  UserInfo getUserInfo();

  /**
   * Returns the value of the specified profile data item.
   * 
   * @param profileName - the name of the profile set to use, null to indicate profile set owned by exemplar
   * @param dataItemName - the name of the profile data item to read
   * @return Object containing profile data value
   */
  Object getProfileData(String profileName, String dataItemName);

  /**
   * Returns the currently-active page exemplar name
   */
  String getCurrentPage();

  /** 
   * Set the currently-active page exemplar name
   */
  void setCurrentPage(String pageName);
  
  /** 
   * Return the current instance ID
   */
  public String getInstanceID();

  /**
   * Returns an XML DataSource of data service parameters
   */
  IXml getDataServiceParameterXml(
    String dataSvcName,
    String dataSrcName,
    String parmName,
    String msgFmt);

  /**
   * Returns formatted XML text message
   */
  String getDataServiceParameterText(
    String dataSvcName,
    String dataSrcName,
    String parmName,
    String msgFmt);

}
