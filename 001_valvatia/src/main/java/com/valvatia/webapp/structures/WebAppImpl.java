/*
 * Holds the in-memory model of a web application: methods, action lists and pages share one name
 * space of actions, alongside variables, linked models, schemas, classes, configurations, data
 * services, event listeners and free-form properties. Most add methods first pass the name through
 * checkAddObject, which rejects adds once execution mode is on and rejects names that are not
 * Java-style identifiers. They then create the implementation object, store it in its list and
 * point it back at this model. getActionType resolves a name to its kind, using dotted prefixes
 * and method names found on a designated class. Output caching uses a static policy and on/off
 * flag shared by every instance, while each instance creates its own cache on its first put.
 */
package com.valvatia.webapp.structures;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.ProfileData;
import com.valvatia.util.GenericClassFactory;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.Message;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemProperties;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.cache.DefaultCachePolicy;
import com.valvatia.util.cache.ICachePolicy;
import com.valvatia.util.cache.ObjectCache;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.ClassInfo;
import com.valvatia.webapp.ConfigInfo;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.RegenSettings;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.WebAppRes;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.engine.actions.MethodAction;
import com.valvatia.webapp.util.ModelActionAccess;
import com.valvatia.webapp.util.ReferenceGenerator;
import com.valvatia.webapp.util.WebAppSchema;
import com.valvatia.xml.schema.SchemaPath;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebAppImpl implements WebApp
{
	/**
	 * Created on the first putCachedOutput; until then every cache getter returns null or false.
	 */
	private ObjectCache outputCache;
	/**
	 * Evaluated during static initialization, when defaultPolicy is still null, so getCachePolicy
	 * takes its factory branch; one policy is shared by every instance's cache.
	 */
	private static ICachePolicy defaultPolicy = getCachePolicy();
	/**
	 * Caching is on unless the system property is true; being static, enableOutputCaching(boolean)
	 * switches it for every instance at once.
	 */
	private static boolean enableOutputCaching = !SystemProperties.getPropertyBoolean("valvatia.cache.output.disable");

    /**
     * Property key read by getReferenceGenerator to pick the generator class by name.
     */
    public static String PROP_REFERENCE_GENERATOR_CLASS = "valvatia.ReferenceGenerator";

    private String     modelName;
    /**
     * Methods, action lists and pages all live here keyed by name, so addAction throws if a page
     * would reuse a method's name.
     */
    private WebAppObjectList   actions    = new WebAppObjectList();
    private WebAppObjectList   variables  = new WebAppObjectList();
    private WebAppObjectList   linkedModels = new WebAppObjectList();
    private WebAppObjectList	schemas = new WebAppObjectList();
    private WebAppObjectList   classes = new WebAppObjectList();
    private WebAppObjectList   configurations = new WebAppObjectList();
    private WebAppObjectList   dataServices = new WebAppObjectList();
    /**
     * Null until the first addEventListener; the getters treat null as having no listeners.
     */
    private MapOfLists         eventListeners; // list of listener names under event keys
    /**
     * Hashtable created by the first putProperty; a Hashtable rejects null keys and values with
     * NullPointerException.
     */
    private Map         properties;

    private RegenSettings   regenSettings;

    /**
     * Shared empty list; buildLocalMethodList also assigns it when no base class is found.
     */
    private static final List emptyList = new ArrayList();
    /**
     * One shared iterator over an empty list; hasNext is always false, so it can be returned
     * repeatedly without state problems.
     */
    private static final Iterator emptyIterator = emptyList.iterator();

    /**
     * Filled lazily by getReferenceGenerator and reused afterwards.
     */
    private ReferenceGenerator referenceGenerator;

    /**
     * Set by setExecutionMode; no code here resets it.
     */
    private boolean isExecutionMode; // Used when transitioning from generation-time
                               // to run-time.

    private long lastModified = 0;

    /**
     * A null regenSettings gives the name "Undefined"; getUniqueKey and isProfiled also accept
     * null settings.
     */
    public WebAppImpl (RegenSettings regenSettings)
    {
        this.regenSettings = regenSettings;
        if (regenSettings == null)
            modelName = "Undefined";
        else
            modelName = regenSettings.getName();
    }

    public String getModelName()
    {
        return modelName;
    }
    public void setModelName(String modelName)
    {
        this.modelName = modelName;
    }

    // -----------------------------------------------------------------------
    // Methods
    //

    public Method addMethod(String methodName)
    {
    	// Validation runs before construction, so an invalid name or execution mode throws before
    	// any object exists.
    	checkAddObject(methodName);
        MethodImpl method = new MethodImpl(methodName);


        // addAction throws on a duplicate action name; setWebApp runs only after that succeeds.
        addAction(method);
        method.setWebApp(this);

        return method;
    }

    public Method getMethod(String methodName)
    {
        // A name held by a page or action list yields null here rather than an exception.
        WebAppObject webAppObject = actions.get(methodName);
        if (webAppObject == null)
            return null;
        if (!(webAppObject instanceof Method))
            return null;

        return (Method)webAppObject;
    }

    public Iterator getMethods()
    {
        // ListSubsetIterator walks the shared actions list and yields only elements of the given
        // type.
        return new ListSubsetIterator(actions.iterator(), Method.class);
    }

    public ActionList addActionList(String actionListName)
    {
    	checkAddObject(actionListName);

        ActionListImpl actionList = new ActionListImpl(actionListName);
        addAction(actionList);
        actionList.setWebApp(this);

        return actionList;
    }

    /**
     * A method call is an action list named methodCallName with one method action for methodName;
     * addActionList repeats the name check.
     */
    public ActionListAction addMethodCall(String methodCallName, String methodName)
    {
    	checkAddObject(methodCallName);

        // actionlist with the name has to be created
        ActionList actionList = this.addActionList(methodCallName);

        // add an action for the method / method variable
        return actionList.addMethodAction(methodName);
    }

    public ActionList getActionList(String actionListName)
    {
        WebAppObject webAppObject = actions.get(actionListName);
        if (webAppObject == null)
            return null;
        if (!(webAppObject instanceof ActionList))
            return null;

        return (ActionList)webAppObject;
    }

    public Iterator getActionLists()
    {
        return new ListSubsetIterator(actions.iterator(), ActionList.class);
    }

    // -----------------------------------------------------------------------
    // Pages

    public Page addPage(String pageName)
    {
    	checkAddObject(pageName);

        PageImpl page = new PageImpl(pageName);

        // A duplicate page name fails in addAction before the page is registered as a model
        // action.
        addAction(page);
        page.setWebApp(this);

        // Register the page as a model action.
        ModelActionAccess.addModelAction(this, pageName);

        return page;
    }

    public Page getPage(String pageName)
    {
        WebAppObject webAppObject = actions.get(pageName);
        if (webAppObject == null)
            return null;
        if (!(webAppObject instanceof Page))
            return null;

        return (Page) webAppObject;
    }

    public Iterator getPages()
    {
        return new ListSubsetIterator(actions.iterator(), Page.class);
    }

    // -----------------------------------------------------------------------
    // Actions in general

    public WebAppObject getAction(String name)
    {
        return actions.get(name);
    }

    // -----------------------------------------------------------------------
    // Variables

    public Variable addVariable(String name, String type)
    {
        // The duplicate check comes before checkAddObject, so a reused variable name reports
        // VARIABLE_EXISTS even in execution mode; names are compared only with other variables.
        WebAppObject newVariable = variables.get(name);
        if (newVariable != null)
        {
            String msg = Message.format(WebAppRes.res(), "VARIABLE_EXISTS", newVariable.getName());
            throw new RuntimeException(msg);
        }

    	checkAddObject(name);

    	VariableImpl variable = new VariableImpl(name, null,type);

        variables.put(variable);
        variable.setWebApp(this);
        return variable;
    }

    public Variable addLinkedObjectVariable(String name, String className)
    {
    	// Unlike addVariable there is no duplicate check here; what happens to an existing name
    	// depends on WebAppObjectList.put.
    	checkAddObject(name);

    	// Type is fixed to "Object" and the class name recorded; getActionType uses that class
    	// name to classify "name.method" as LJO_METHOD_ACTION.
    	VariableImpl variable = new VariableImpl(name, null,"Object");
        variable.setObjectClassName(className);
        variables.put(variable);
        variable.setWebApp(this);

        return variable;
    }

    public Variable getVariable(String name)
    {
        return (Variable)variables.get(name);
    }

    public Iterator getVariables()
    {
        return variables.iterator();
    }

    // -----------------------------------------------------------------------
    // LinkedModels

    public LinkedModel addLinkedModel(String linkedModelName, String modelName)
    {
    	checkAddObject(linkedModelName);

        LinkedModelImpl linkedModel = new LinkedModelImpl(linkedModelName, modelName);
        linkedModels.put(linkedModel);
        linkedModel.setWebApp(this);

        return  linkedModel;
    }

    public LinkedModel getLinkedModel(String linkedModelName)
    {
        return (LinkedModel)linkedModels.get(linkedModelName);
    }

    public Iterator getLinkedModels()
    {
        return linkedModels.iterator();
    }

    // -----------------------------------------------------------------------
    // General

    public boolean variableExists(String variableName)
    {
        // Linked models count as variables here because both are referenced by name prefix.
        return (variables.get(variableName) != null
                || linkedModels.get(variableName) != null);
    }

    public String generateUniqueName(String base)
    {
        String result = base;
        int extra = 0;

        // Appends a counter until free: with "page" and "page1" taken, base "page" returns
        // "page2". Schemas and classes are not checked.
        while (variableExists(result) || actions.get(result) != null || getMethod(result) != null)
        {
            extra += 1;
            result = StringUtil.strcat(base, Integer.toString(extra));
        }

        return result;
    }

    public void addEventListener(String eventName, String listenerName)
    {
        if (eventListeners == null)
        {
            eventListeners = new MapOfLists();
        }
        // MapOfLists keeps a list per event key, so one event can carry several listener names.
        eventListeners.put(eventName, listenerName);
    }

    public Iterator getEventListeners(String eventName)
    {
        if (eventListeners == null)
            return emptyIterator;
        return eventListeners.get(eventName);
    }

    public Iterator getEventListeners()
    {
        if (eventListeners == null)
            return emptyIterator;
        return eventListeners.getKeys();
    }

    public int getActionType(String actionName)
    {
        // A null name throws instead of returning UNKNOWN_ACTION.
        if (actionName == null)
            throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppImpl.0"), "null")); //$NON-NLS-1$ //$NON-NLS-2$

        // Undotted names are looked up among actions; dotted names are classified by their prefix.
        int index = actionName.indexOf('.');
        if (index == -1)
        {
            Object action = actions.get(actionName);
            if (action instanceof Page)
            	return PAGE_ACTION;
            if (action instanceof Method)
                return METHOD_ACTION;
            // Action lists report METHOD_ACTION as well, so callers cannot tell them from methods
            // by this value.
            if (action instanceof ActionList)
            	return METHOD_ACTION;

            // if method wasn't found, then it may be a local method of a linked java object
            if (action == null)
            {
            	// Consulted only when no action has the name; the first call builds the method
            	// list.
            	if (isLocalMethodFromLJO(actionName))
            	{
            		return METHOD_ACTION;
            	}
            }

            return UNKNOWN_ACTION;
        }

        // Only the text before the first dot is used: "orders.submit.now" gives "orders", a linked
        // model gives LINKED_MODEL_ACTION, a variable with an object class gives
        // LJO_METHOD_ACTION.
        actionName = actionName.substring(0, index);
        LinkedModel linkedModel = getLinkedModel(actionName);
        if (linkedModel != null)
        	return LINKED_MODEL_ACTION;

        Variable variable = getVariable(actionName);
        if (variable != null)
        {
            String className = variable.getObjectClassName();
            if (className != null)
            {
                return LJO_METHOD_ACTION;
            }
        }

        return UNKNOWN_ACTION;
    }


	public Schema getSchema(String path)
	{
		Iterator iter = getSchemas();
		// The schema name is the first path segment ("orders/item" gives "orders"), matched by
		// exact name in list order; null if none matches.
		int idx = path.indexOf("/");
		String schemaName = (idx == -1 ? path : path.substring(0,idx));
		while(iter.hasNext())
		{
			Schema schema = (Schema)iter.next();
			if (schema.getName().equals(schemaName))
			{
				return schema;
			}
		}
		return null;
	}

	public Iterator getSchemas()
	{
		return schemas.iterator();
	}

	public Schema addSchema(String name,URL url)
	{
		checkAddObject(name);
		SchemaImpl schema = new SchemaImpl(name,url);
		schemas.put(schema);
        schema.setWebApp(this);
        // A schema path is stored only when a URL is given.
        if (url != null)
        { // only add if we got one
            SchemaPath sp = new SchemaPath(name, SchemaPath.SCHEMA_REF_TYPE_URI, url.toString());
    	    WebAppSchema._storeSchemaPath(schema.getSchema(),sp,this);
        }
		return schema;
	}

	/**
	 * Stores the schema as given, without a name check or setWebApp.
	 */
	public void addSchema(Schema schema)
	{
		schemas.put(schema);
	}

    public Schema addSchema(String name, String schemaSource, String importsLoc)
    {
        checkAddObject(name);
        SchemaImpl schema = new SchemaImpl(name,schemaSource,importsLoc);
        schemas.put(schema);
        schema.setWebApp(this);

        // Source-based schemas record a SCHEMA_REF_TYPE_SOURCE path carrying the raw source text.
        SchemaPath sp = new SchemaPath(name, SchemaPath.SCHEMA_REF_TYPE_SOURCE, schemaSource);
        WebAppSchema._storeSchemaPath(schema.getSchema(),sp,this);

        return schema;
    }

    public Schema addSchema(String name, String schemaSource, String importsLoc, List otherSchemas)
    {
        checkAddObject(name);
        SchemaImpl schema = new SchemaImpl(name,schemaSource,importsLoc, otherSchemas);
        schemas.put(schema);
        schema.setWebApp(this);

        SchemaPath sp = new SchemaPath(name, SchemaPath.SCHEMA_REF_TYPE_SOURCE, schemaSource);
        WebAppSchema._storeSchemaPath(schema.getSchema(),sp,this);

        return schema;
    }

	public ClassInfo addClass(String name)
	{
		checkAddObject(name);

		ClassInfoImpl classInfo = new ClassInfoImpl(name);
		classInfo.setWebApp(this);
		classes.put(classInfo);
		return classInfo;
	}

	public Iterator getClasses()
	{
		return classes.iterator();
	}

	public ClassInfo getClass(String name)
	{
		return (ClassInfo)classes.get(name);
	}

	public ConfigInfo addConfigInfo(String name, Object configObject)
	{
		// No checkAddObject here, so configurations can be added in execution mode and under any
		// name.
		ConfigInfoImpl configInfo = new ConfigInfoImpl(name, configObject);
		configInfo.setWebApp(this);
		configurations.put(configInfo);
		return configInfo;
	}

	public Iterator getConfigInfo()
	{
		return configurations.iterator();
	}

	public ConfigInfo getConfigInfo(String name)
	{
		return (ConfigInfo)configurations.get(name);
	}

	public DataService addDataService(String name)
	{
		// The data service is neither name-checked nor linked back through setWebApp.
		DataService dataService = new DataServiceImpl(name);
		dataServices.put(dataService);
		return dataService;
	}

	public DataService getDataService(String name)
	{
		return (DataService)dataServices.get(name);
	}

	public Iterator getDataServices()
	{
		return dataServices.iterator();
	}

    public Iterator getProperties()
    {
        if (properties == null)
            return emptyIterator;
        // Hashtable key order is unspecified, so property order in getXML is too.
        return properties.keySet().iterator();
    }

    public Object getProperty(String key)
    {
        if (properties == null)
            return null;

        return properties.get(key);
    }

    public void putProperty(String key, Object value)
    {
        if (properties == null)
            properties = new Hashtable();

        properties.put(key, value);
    }

    public RegenSettings getRegenSettings()
    {
        return regenSettings;
    }

	public String getUniqueKey()
	{
        // Computed once and cached; a later setModelName does not change the key.
        if (uniqueKey == null) {
            if (regenSettings != null) {
                uniqueKey = regenSettings.getUniqueKey();
            } else {
                uniqueKey = getModelName();
            }
        }
		return uniqueKey;
	}

    public boolean isProfiled()
    {
        // Profiled only when settings carry profile data with a non-empty name.
        if (regenSettings == null)
            return false;
        ProfileData profileData = regenSettings.getProfileData();
        if (profileData == null)
            return false;
        String name = profileData.getName();
        if ((name == null) || (name.length() == 0))
            return false;
        return true;
    }

    public String generateIndirectReference(String input, String runtimeType)
    {
        // The generator is created on first use; see getReferenceGenerator.
        return getReferenceGenerator().generateIndirectReference(input, runtimeType);
    }

	/**
	 * Add the ActionObject. Throws if an action with the same name already exists.
	 * @param actionObject
	 */
	protected void addAction(WebAppObject actionObject)
	{
		// Names are compared only with other actions, not with variables or linked models.
		if (getAction(actionObject.getName()) != null)
		{
			throw new RuntimeException(StringUtil.printf(Messages.getString("WebAppImpl.1"), actionObject.getName(), getModelName())); //$NON-NLS-1$
		}

		actions.put(actionObject);
	}

	/**
	 * @return an XML representation of this WebApp
	 */
	public IXml getXML()
	{
		// Methods, action lists, pages, variables, linked models, listeners and properties are
		// written; schemas, classes, configurations and data services are not.
		IXml xml = XmlUtil.create("WebApp");
		xml.setAttribute("Name",getModelName());

		getListXML(xml, getMethods(),"Methods");
		getListXML(xml, getActionLists(),"ActionLists");
		getListXML(xml, getPages(),"Pages");
		getListXML(xml, getVariables(),"Variables");
		getListXML(xml, getLinkedModels(),"LinkedModels");

        IXml listeners = xml.addChildElement("EventListeners");
        Iterator events = getEventListeners();
        while (events.hasNext())
        {
            String eventName = (String)events.next();
            Iterator actions = getEventListeners(eventName);
            while (actions.hasNext())
            {
                String action = (String)actions.next();
                // Null listener names are skipped rather than written as empty elements.
                if (action != null)
                {
                    IXml listener = listeners.addChildElement("Listener");
                    listener.addChildWithText("EventName", eventName);
                    listener.addChildWithText("ListenerName", action);
                }
            }
        }

		IXml props = xml.addChildElement("Properties");
		Iterator  propertyNames = getProperties();
		while (propertyNames.hasNext())
		{
			IXml prop = props.addChildElement("Property");
			String name = (String)propertyNames.next();
			prop.addChildWithText("Name",name);
			Object value = getProperty(name);
			// A null value is written as the text "null".
			prop.addChildWithText("Value", (value==null ? "null" : value.toString()));
		}

		return xml;
	}

	/**
	 * checks if the action name passed in matches a method from an LJO and is local to this model
	 */
	private boolean isLocalMethodFromLJO(String actionName)
	{
		// Built on the first call and reused afterwards, even if properties or variables change
		// later.
		if (localLjoMethodNames == null)
		{
			buildLocalMethodList();
		}

		return localLjoMethodNames.contains(actionName);
	}

    private List localLjoMethodNames = null;

	/**
	 * Synchronized with a second null check so concurrent first callers build the list once. A
	 * supplied "valvatia.MethodClassInstance" object takes precedence over a variable marked as
	 * the methods base class.
	 */
	private synchronized void buildLocalMethodList()
	{
		// Second null check inside the lock: a caller that waited while another built the list
		// returns without rebuilding.
		if (localLjoMethodNames != null)
		{
			return;
		}

		// A method class instance stored as a property takes precedence over a variable marked as
		// the methods base class.
		Object methodClass = getProperty("valvatia.MethodClassInstance");
		if (methodClass != null)
		{
			// Names are taken from the supplied instance.
			localLjoMethodNames = MethodAction.getMethodNames(methodClass);
		}
		else
		{
			String className = getMethodsBaseClass();
			if (className != null)
			{
				try
				{
					// Any load or reflection failure is wrapped with the class name; the list
					// stays null, so the next call tries again.
					ServiceClassLoader serviceClassLoader = new ServiceClassLoader();
					Class methodBaseClass = serviceClassLoader.loadClass(className);
					localLjoMethodNames = MethodAction.getMethodNames(methodBaseClass);
				}
				catch (Exception ex)
				{
					throw new WebAppRuntimeException(ex, StringUtil.printf(Messages.getString("WebAppImpl.2"), className)); //$NON-NLS-1$
				}
			}
			else
			{
				// With no instance and no base class the list is empty, so undotted unknown names
				// stay UNKNOWN_ACTION.
				localLjoMethodNames = emptyList;
			}
		}
	}


    private String uniqueKey = null;

	public String getMethodsBaseClass()
	{
		String className = null;

		// check the variables for a bindable class with a 'methodBaseClass' property
    	Iterator variables = getVariables();
    	// The first variable in list order that has an object class and methodBaseClass "true"
    	// wins.
    	while (variables.hasNext())
    	{
    		Variable variable = (Variable)variables.next();
    		String objectClassName = variable.getObjectClassName();
    		if (objectClassName != null && objectClassName.length() > 0)
    		{
		        // The property must be a String equal to exactly "true"; "TRUE" or a Boolean does
		        // not count.
		        String makeLocal = (String) variable.getProperty("methodBaseClass");
		        if ("true".equals(makeLocal)) //$NON-NLS-1$
		        {
		            className = objectClassName;
		            break;
		        }
    		}
    	}

    	return className;
	}

	private void getListXML(IXml xml, Iterator iterator, String listName)
	{
		IXml list = xml.addChildElement(listName);
		while (iterator.hasNext())
		{
			// Every element must extend WebAppObjectBase, otherwise the cast throws.
			WebAppObjectBase object = (WebAppObjectBase)iterator.next();
			list.addChildElement(object.getXML());
		}
	}

    public BuilderCall setBuilderCall(BuilderCall bCall)
    {
        // Ignores its argument and returns null.
        return null;
    }

	public void setExecutionMode()
	{
		// The flag is set before variables are told, and every variable must be a VariableImpl for
		// the cast below.
		isExecutionMode = true;

		// need to let the variables know that we are in execution mode as well
		Iterator iterator = getVariables();
		while (iterator.hasNext())
		{
			VariableImpl variable = (VariableImpl)iterator.next();
			variable.setExecutionMode();
		}
	}

	private static ICachePolicy getCachePolicy()
	{
		if (defaultPolicy == null)
		{
			try
			{
				// The factory is keyed "ModelOutputCachePolicy"; an ExceptionInInitializerError or
				// RuntimeException falls back to DefaultCachePolicy, while other errors propagate.
				GenericClassFactory cf = new GenericClassFactory("ModelOutputCachePolicy"); //$NON-NLS-1$
				// fails if the key is not found, so we have to wrap with our default handler
				defaultPolicy = (ICachePolicy)cf.createHandler();
			}
			catch (java.lang.ExceptionInInitializerError ex)
			{
				defaultPolicy = new DefaultCachePolicy();
			}
			catch (RuntimeException ex)
			{
				// exception thrown if there is no key found
				defaultPolicy = new DefaultCachePolicy();
			}
		}

		return defaultPolicy;
	}

	public static void enableOutputCaching(boolean enable)
	{
		WebAppImpl.enableOutputCaching = enable;
	}

	public ObjectCache getOutputCache()
	{
		return outputCache;
	}

	public void clearOutputCache()
	{
		if (outputCache != null)
			outputCache.clear();
	}

	public boolean isOutputCached(String name)
	{
		// A name counts as cached only if the cache exists, caching is enabled and its entry has
		// not expired.
		if (outputCache != null && enableOutputCaching)
			return !outputCache.isExpired(name);
		return false;
	}

	public Object getCachedOutput(String name)
	{
		// Returns null while caching is disabled, even if the cache still holds entries.
		if (outputCache != null && enableOutputCaching)
		{
			return outputCache.get(name);
		}
		return null;
	}

	public void putCachedOutput(long cacheExpirationLength, String name, Object value)
	{
		// While disabled the value is dropped; the first put creates the cache with the shared
		// policy, and each entry gets its own expiration length.
		if (!enableOutputCaching)
			return;
		if (outputCache == null)
			outputCache = new ObjectCache(defaultPolicy);
		outputCache.put(name, value, cacheExpirationLength);
	}

    private void checkAddObject(String name)
    {
    	// check for execution mode
    	if (isExecutionMode)
    	{
    		throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppImpl.3"), name)); //$NON-NLS-1$
    	}

    	// check for valid name
    	if (!isValidName(name))
    	{
    		throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("WebAppImpl.4"), name)); //$NON-NLS-1$
    	}

    }

	/**
	* Returns true if given name is a valid WebApp identifier;
	* otherwise, return false.
	*
	*/
	public static boolean isValidName(String strName)
	{
	    // Java identifier rules: "order1" and "$x" pass, "1order" and "my-page" fail, and keywords
	    // such as "class" also pass.
	    if (strName == null)
	        return false;

	    int i;
	    int length;
	    char ch;

	    length = strName.length();
	    if (length == 0)
	        return false;

	    ch = strName.charAt(0);
	    if (!Character.isJavaIdentifierStart(ch))
	    	return false;

	    for (i = 1; i < length; i++)
	    {
	        ch = strName.charAt(i);
	        if (!Character.isJavaIdentifierPart(ch))
	        	return false;
	    }

	    return true;
	}

	private com.valvatia.webapp.util.ReferenceGenerator getReferenceGenerator()
	{
	    if (referenceGenerator != null)
	        return referenceGenerator;

	    // The property must hold a class name String; it is read only until a generator has been
	    // cached.
	    String refClassName = (String)getProperty(PROP_REFERENCE_GENERATOR_CLASS);
	    if (refClassName != null)
	    {
	        try
			{
				// Needs an accessible no-argument constructor; on any failure the stack trace is
				// printed and the default ReferenceGenerator is used.
				referenceGenerator = (ReferenceGenerator)Class.forName(refClassName).newInstance();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	    }

	    if (referenceGenerator == null)
	        referenceGenerator = new ReferenceGenerator();

		// Runs once per creation, since the generator is returned early afterwards.
		referenceGenerator.setWebApp(this);

	    return referenceGenerator;
	}
	/**
	 * @return Returns the lastModified.
	 */
	public long getLastModified()
	{
		// Starts at 0 and changes only through setLastModified.
		return lastModified;
	}
	/**
	 * @param lastModified The lastModified to set.
	 */
	public void setLastModified(long lastModified)
	{
		this.lastModified = lastModified;
	}

    public boolean renameWebAppObject(String name, String newName)
    {
        // Lookup order is actions, variables, linked models, then schemas (by first path segment);
        // the first match is renamed.
        WebAppObject object = getAction(name);
        if (object == null)
            object = getVariable(name);
        if (object == null)
        	object = getLinkedModel(name);
        if (object == null)
            object = getSchema(name);
        if (object != null)
            return renameWebAppObject(object, newName);
        return false;
    }

    protected boolean renameWebAppObject(WebAppObject object, String newName)
    {
        // Only the object's own name changes; nothing here touches the lists that hold it.
        object.setName(newName);
        return true;
    }
}
