package com.valvatia.webapp;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

/**
 * <b>WebApp.java</b>
 *
 * Represents a web-based application.
 */
public interface WebApp extends WebAppEventContainer {

    /**
     * Value returned by getActionType to indicate that a name corresponds to a page action.
     */
    public static final int PAGE_ACTION = 1;

    /**
     * Value returned by getActionType to indicate that a name corresponds to a method action.
     */
    public static final int METHOD_ACTION = 2;

    /**
     * Value returned by getActionType to indicate that a name corresponds to an LJO method action.
     */
    public static final int LJO_METHOD_ACTION = 3;

    /**
     * Value returned by getActionType to indicate that a name corresponds to an linked model action.
     */
    public static final int LINKED_MODEL_ACTION = 4;

    /**
     * Value returned by getActionType to indicate that a name corresponds to a builtin action
     */
    public static final int BUILTIN_ACTION = 5;

    /**
     * Value returned by getActionType to indicate that a name could not be found.
     */
    public static final int UNKNOWN_ACTION = -1;

    /**
     * Prefix used to indicate special system events. All system event names should be prefixed with this
     * constant.
     */
    public static final String SYSTEM_EVENT_PREFIX = "System:";

    /**
     * Event that is fired when a webapp is first loaded up in memory.
     */
    public static final String EVENT_ONLOAD = "OnWebAppLoad";

    /**
     * Event that is fired when a webapp makes a request.
     */
    public static final String EVENT_ONREQUEST = "OnRequest";

    /**
     * Event that is fired after an action is handled, but just before the page is rendered.
     */
    public static final String EVENT_ONREQUEST_COMPLETE = "OnRequestComplete";

    /**
     * Event that is fired when an unhandled exception occurs while running an action.
     */
    public static final String EVENT_UNHANDLED_ERROR = "OnUnHandledError";

    /**
     * Prefix of the event that is fired when an error occurs within an action handler.
     */
    public static final String EVENT_ONERROR_PREFIX = "OnError.";

    /**
     * Wildcard used for applying onError to all web actions
     */
    public static final String EVENT_ONERROR_ALL_ACTIONS = "*";

    /**
     * Name of the map whose keys are method names and whose values are instances of the method owning
     * class.
     */
    public static final String METHOD_CLASS_INSTANCE = "valvatia.MethodClassInstance";

    /**
     * Name of the property used to set the cache control map.
     */
    public static final String CACHE_CONTROL_MAP_PROPERTY = "valvatia.CacheControl";

    /**
     * Name of the property used to set the debug tracing map.
     */
    public static final String DEBUG_TRACING_MAP_PROPERTY = "valvatia.DebugTracing";

    /**
     * Name of the property used to enable locking around the code used to handle a given request.
     */
    public static final String MULTI_REQUEST_LOCK_ENABLE_PROPERTY = "valvatia.MultiRequestLock";

    /**
     * Name of the property that allows this model to fail over to a replicated copy of the model
     * instance.
     */
    public static final String ENABLE_FAILOVER_PROPERTY = "valvatia.EnableFailover";

    /**
     * Name of the property that gets set when problems generating the code
     */
    public static final String GENERATION_ERRORS = "valvatia.GenerationErrors";

    /**
     * Name of the property that gets set when problems generating the code
     */
    public static final String GENERATION_WARNINGS = "valvatia.GenerationWarnings";

    /**
     * Return the name of this model
     */
    public String getModelName();

    /**
     * Adds a method to the model.
     */
    public Method addMethod(String name);

    /**
     * Gets a reference to a method (if present). If none exists it returns null.
     */
    public Method getMethod(String name);

    /**
     * Returns an iterator with all Method objects.
     */
    public Iterator getMethods();

    /**
     * Adds an action list to the model.
     */
    public ActionList addActionList(String name);

    /**
     * Short cut method for getting existing action list and adding a single method call action.
     */
    public ActionListAction addMethodCall(String actionListName, String methodName);

    /**
     * Gets a reference to an action list (if present). If none exists it returns null.
     */
    public ActionList getActionList(String name);

    /**
     * Returns an iterator with all ActionList objects.
     */
    public Iterator getActionLists();

    /**
     * Adds a page object to the model.
     */
    public Page addPage(String name);

    /**
     * Gets a reference to a page (if present). If none exists it returns null.
     */
    public Page getPage(String name);

    /**
     * Returns an iterator with all Page objects.
     */
    public Iterator getPages();

    /**
     * Tries to find the named action and returns the action object.
     */
    public WebAppObject getAction(String name);

    /**
     * Adds a variable to the model. You must use the defines in Variable to get the type.
     */
    public Variable addVariable(String variableName, String type);

    /**
     * Adds a linked object variable. Similar to other calls but includes the class type needed to
     * properly create the variable.
     */
    public Variable addLinkedObjectVariable(String variableName, String className);

    /**
     * Gets a Variable object, if the name does not exist it returns null.
     */
    public Variable getVariable(String variableName);

    /**
     * Returns an iterator of variable objects.
     */
    public Iterator getVariables();

    /**
     * Returns a reference to a schema artifact for the given model.
     */
    public Schema getSchema(String schemaPath);

    /**
     * Adds a new Schema object to the list of schema names.
     */
    public Schema addSchema(String path, URL schemaUrl);

    /**
     * Adds a schema of given type and location.
     */
    public Schema addSchema(String path, String type, String location);

    /**
     * Adds a schema of given type and location.
     */
    public Schema addSchema(String path, String type, String location, List params);

    /**
     * Fetches the list of schemas in the model.
     */
    public Iterator getSchemas();

    /**
     * Adds a linked model to the WebApp.
     */
    public LinkedModel addLinkedModel(String varName, String modelName);

    /**
     * Returns a linked model object.
     */
    public LinkedModel getLinkedModel(String varName);

    /**
     * Returns an iterator of the linked models.
     */
    public Iterator getLinkedModels();

    /**
     * Gets whether a given variable name exists. This variable may refer to a variable in the model or a
     * linked model.
     */
    public boolean variableExists(String varName);

    /**
     * Generates a unique name based on the given name.
     */
    public String generateUniqueName(String varName);

    /**
     * Get the property with the given key
     */
    public Object getProperty(String key);

    /**
     * Sets a property for this model (e.g, locale).
     */
    public void putProperty(String key, Object value);

    /**
     * Returns an iterator of property keys(String)
     */
    public Iterator getProperties();

    /**
     * Returns the action type for the given name.
     * 
     * @see WebApp#getAction
     */
    public int getActionType(String name);

    /**
     * Returns the per-(re)generation settings, including profile name.
     */
    public RegenSettings getRegenSettings();

    /**
     * Generates an indirect reference variable.
     */
    public String generateIndirectReference(String rawName, String varName);

    /**
     * Return a key that identifies this webapp.
     */
    public String getUniqueKey();

    /**
     * Adds a java class to the webapp.
     */
    public ClassInfo addClass(String className);

    /**
     * Returns an iterator across all class objects that have been defined in the given webapp. The
     * iterator items are the ClassInfo object describing each class.
     */
    public Iterator getClasses();

    /**
     * Returns a class object from the current set of objects or null if the object is not present.
     */
    public ClassInfo getClass(String className);

    /**
     * Allows the caller to add uninterpreted config information to the webapp.
     */
    public ConfigInfo addConfigInfo(String configName, Object configInfo);

    /**
     * Returns a list of names of the config files added to this model instance.
     */
    public Iterator getConfigInfo();

    /**
     * Returns the config info for a given config file or null if no information is present.
     */
    public ConfigInfo getConfigInfo(String configName);

    /**
     * Adds a new data service to the webapp.
     */
    public DataService addDataService(String name);

    /**
     * Return current data services defined to this webapp.
     */
    public Iterator getDataServices();

    /**
     * Looks up a data service by the name given to addDataService. The names of all defined
     * services come from getDataServices.
     */
    public DataService getDataService(String name);

    /**
     * Renames a webapp object.
     */
    public boolean renameWebAppObject(String from, String to);
}
