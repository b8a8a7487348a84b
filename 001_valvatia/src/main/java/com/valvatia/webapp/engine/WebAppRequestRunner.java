/*
 * Finds or builds the model instance that serves one servlet request and runs actions or methods
 * on it. The constructors take the session lock and, for singletons, look for a stored
 * WebAppInstanceData (a request-scoped override map first, then the session storage). Stored data
 * that has failed over is regenerated from its saved settings. When no usable data is found, the
 * constructor generates the WebApp from the source model, compiles or reuses its methods class,
 * and fires OnWebAppLoad. The instance data is then bound to a WebAppAccessImpl, which doRequest
 * and callMethod drive through OnRequest, the action or method, OnRequestComplete and queued
 * storage removals. Static getWebApp and getGenContainer load the source model, check
 * authorization and generate it with CachingGenerator.
 */
package com.valvatia.webapp.engine;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.implementation.CachingGenerator;
import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.profiles.ProfileMapper;
import com.valvatia.services.base.ActionStatus;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.SystemTrace;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ModelInstanceCreator;
import com.valvatia.webapp.RegenSettings;
import com.valvatia.webapp.RequestInputs;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppData;
import com.valvatia.webapp.WebAppHandle;
import com.valvatia.webapp.security.AuthorizationUtils;
import com.valvatia.webapp.structures.RegenSettingsImpl;
import com.valvatia.webapp.structures.WebAppImpl;
import com.valvatia.webapp.util.TracingHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Principal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * WebAppRequestRunner is the primary class for executing a model.
 */

public class WebAppRequestRunner implements ModelInstanceCreator {
	
	/**
	 * Read once at class load. When true, doRequest serializes every stored instance to a file
	 * under the home directory's failover folder, and the constructors read that file back in
	 * place of the stored data, so the restore path runs on a single server.
	 */
	private static boolean simulateFailover 
		= BSConfig.getPropertyBoolean("valvatia.webapp.simulateFailover");
	
	private static final String SERVER_TYPE_PROPERTY_KEY = "valvatia.server.type";
	private static final String DEPLOYMENT = "deployment";
	/**
	 * True when the server type property is unset, since the default is "deployment", or when it
	 * is exactly "deployment". In this mode isFromDesigner throws if the session is flagged as
	 * coming from the designer.
	 */
	private static boolean deploymentMode = 
		BSConfig.getProperty(SERVER_TYPE_PROPERTY_KEY, DEPLOYMENT)
				.equals(DEPLOYMENT);
	private static final String STORAGE_HANDLER = "valvatia.webapp.webAppDataStorageHandler";
	
    public static final String DEFAULT_ACTION = "main";
    public static final String FROM_DESIGNER_SESSION_KEY = "valvatia.fromDesigner";
    public static final String OVERRIDE_MODEL_INSTANCE_MAP_ATTR
        = "valvatia.overrideModelInstanceMap";
    /**
     * Class name of the WebAppData storage, defaulting to SessionDataStorage;
     * getInstanceDataStorage instantiates it through ExemplarManager.
     */
    private static String WebAppDataClassName =
            BSConfig.getProperty(STORAGE_HANDLER, "com.valvatia.webapp.engine.SessionDataStorage");
    private HttpServletRequest request;
    private HttpServletResponse response;
    private RequestInputs inputs;
    private String profileName;
    private String modelName;
    private WebAppData instanceDataStorage = null;
    private SystemTrace systemTrace;
    private WebAppAccessImpl webAppAccess;
    private ProfileDataManager profileDataManager;
    /**
     * Model handles queued by addToInstanceDataRemoveList; cleanupInstanceData removes their
     * storage entries after a request or method call finishes without an exception.
     */
    private Vector instanceDataRemoveList = new Vector();
    public static final String ACTION_TRACING_ENABLED = "valvatia.actionTracingEnabled";
    public static final String REQUEST_PARAMETER_TRACING_ENABLED = "valvatia.requestParamTracing";
    
    /**
     * True for runners built from another runner; passed to the authorization checks as the
     * contained flag.
     */
    private boolean isContainedRequest = false;
    
    private static SourceModelManager modelManager = SourceModelManager.getManager();

    WebAppRequestRunner(HttpServletRequest request,
    					HttpServletResponse response,
                        SystemTrace systemTrace,
                        String modelName,
                        String profileName,
                        RequestInputs inputs,
                        ModelLinkData modelLinkData,
                        boolean isSingleton) {
    	// Top-level form: no profile mapper and not contained.
    	this(	request,
				response,
				systemTrace,
    			modelName,
    			profileName,
    			inputs,
    			modelLinkData,
    			null,
    			isSingleton,
    			false
    			);
    }
    
    WebAppRequestRunner(HttpServletRequest request,
							HttpServletResponse response,
							SystemTrace systemTrace,
							String modelName,
							String profileName,
							RequestInputs inputs,
							ModelLinkData modelLinkData,
							ProfileMapper profileMapper,
							boolean isSingleton,
							boolean isContained) {
        // Set only when this constructor created the instance, so OnWebAppLoad fires after the
        // lock is released.
        boolean isNewInstance = false;
        WebApp webApp = null;
        SystemTrace oldTrace = systemTrace;
        SystemTrace currentTrace = systemTrace;
        // Locks on the interned session id, so every runner in the same session finds or creates
        // instance data one at a time; getSession(true) creates a session if there is none.
        synchronized (request.getSession(true).getId().intern()) {
            this.request = request;
            this.response = response;
            this.inputs = inputs; 
            this.isContainedRequest = isContained;
            modelName = SourceModelManager.cleanUpModelID(modelName);
            this.modelName = modelName;
            this.profileName = profileName;
            this.systemTrace = systemTrace;
            this.profileDataManager = new ProfileDataManager(request, this, profileMapper );
            WebAppInstanceData instanceData = null;
            // Non-singletons skip the lookup and always get fresh instance data.
            if (isSingleton) {
                instanceData = getInstanceData();
            }
            if (instanceData != null) {
                if (simulateFailover) {
                     instanceData = simulateFailoverRestore(instanceData);
                }
                // Failed-over data is regenerated only when the instance allows failover;
                // otherwise it is dropped and a new instance is built below.
                if (instanceData.hasFailedOver() && instanceData.isEnableFailover()) {
                    restoreWebAppInstance(instanceData, this.systemTrace);
                }
                else if (instanceData.hasFailedOver()) {
                    instanceData = null;
                }
                if (instanceData != null) {
                    webApp = instanceData.getWebApp();
                    checkTracing(webApp, request);
                }
            }
            if (instanceData == null) {
                // A new instance gets a nested INSTANTIATE trace for generation, compilation and
                // the load event; the caller's trace is put back after OnWebAppLoad.
                currentTrace = 
				    oldTrace.append(SystemTrace.INSTANTIATE,
						            modelName);
                currentTrace.setModelName(modelName);
                this.systemTrace = currentTrace;
                webApp = getWebApp();
                checkTracing(webApp, request);
                instanceData = createInstanceData(webApp, isSingleton);
                instanceData.setExplicitProfile( profileName );
                boolean fromDesigner = isFromDesigner();
                // Null when the model needs no methods class; the variables are then left without
                // one.
                Object methods = generateMethodsInstance(webApp, currentTrace, fromDesigner);
                if (methods != null) {
                    setMethodsInstance(instanceData, webApp, methods);
                }
                isNewInstance = true;
            }
            this.webAppAccess = new WebAppAccessImpl(instanceData,
                    this,
                    inputs,
                    request,
                    response,
                    currentTrace,
                    modelLinkData);
            // Binds variable lookups to this access object, which serves the current request.
            instanceData.setVariableContext(this.webAppAccess);
        }
        if (isNewInstance) {
            // OnWebAppLoad fires once, only for an instance created by this constructor, and
            // only after the access object is bound as the variable context. It fires outside the
            // session lock, so models that its handlers load in other threads (the concurrent
            // model initializer) can take the lock.
            webAppAccess.fireEvent(webApp, "OnWebAppLoad");
            currentTrace.endTrace();
            this.systemTrace = oldTrace;
            webAppAccess.setSystemTrace(oldTrace);
        }
    }

	private boolean isFromDesigner() {
		String value = (String) this.request.getSession().getAttribute(FROM_DESIGNER_SESSION_KEY);
		// Only the exact string "true" counts; a missing attribute means false.
		boolean fromDesigner = "true".equals(value);
		if ( deploymentMode && fromDesigner )
		{
		    throw new WebAppRuntimeException(
				    Messages.getString("WebAppRequestRunner.0")); //$NON-NLS-1$
		}
		return fromDesigner;
	}
	
    WebAppRequestRunner(HttpServletRequest request,
							HttpServletResponse response,
							SystemTrace systemTrace,
							String modelName,
							String profileName,
							RequestInputs inputs){ 
        
        // Convenience form for a top-level singleton with no link data.
        this(request,
				response,
				systemTrace,
				modelName,
				profileName,
				inputs,
		        null, 
				true
				);
    }

    WebAppRequestRunner(WebAppRequestRunner webAppRequestRunner,
            String modelName,
            String profileName,
            SystemTrace systemTrace,
            ModelLinkData modelLinkData, 
			ProfileMapper profileMapper, 
			boolean isSingleton  ) 
    {
		
		// Builds a contained runner for another model that shares the parent's request, response
		// and inputs; the contained flag is true.
		this(
		    webAppRequestRunner.request,
			webAppRequestRunner.response,
			systemTrace,
            modelName,
            profileName,
            webAppRequestRunner.inputs,
            modelLinkData, 
    		profileMapper, 
    		isSingleton, 
    		true  );
	}

    /**
     * Wraps an already created instance from a handle. It takes no session lock and creates
     * nothing. Failed-over data is restored whenever hasFailedOver is true, without checking
     * isEnableFailover as the main constructor does.
     */
    WebAppRequestRunner(WebAppRequestRunner webAppRequestRunner,
                        WebAppHandle webAppHandle,
                        String modelName,
                        String profileName,
                        SystemTrace systemTrace,
                        ModelLinkData modelLinkData) {
        this.request = webAppRequestRunner.request;
        this.response = webAppRequestRunner.response;
        modelName = SourceModelManager.cleanUpModelID(modelName);
        this.modelName = modelName;
        this.profileName = profileName;
        this.systemTrace = systemTrace;
        this.isContainedRequest = true;
        this.inputs = webAppRequestRunner.inputs;
        WebAppInstanceData instanceData = webAppHandle.getInstanceData();
        WebApp webApp = null;
        
    
        if (simulateFailover) {
            instanceData = simulateFailoverRestore(instanceData);
        }
        if (instanceData.hasFailedOver()) {
            restoreWebAppInstance(instanceData, this.systemTrace);
        }
        webApp = instanceData.getWebApp();
        checkTracing(webApp, request);
        
        this.webAppAccess = new WebAppAccessImpl(instanceData,
                this,
                inputs,
                request,
                response,
                systemTrace,
                modelLinkData);
        instanceData.setVariableContext(this.webAppAccess);
    }
        

    Object doRequest(String action) {
        // A null or empty action runs "main".
        if (action == null || action.length() == 0) {
            action = DEFAULT_ACTION;
        }
        WebApp webApp = webAppAccess.getWebApp();
		// check if the user is authorized to access the model;
		// also check if it can be referenced as contained; if not, throw
		// exception
		String containedProperty = (String) webApp.getProperty("Contained");
		AuthorizationUtils.checkContainedAuthorization(request, modelName,
				containedProperty, isContainedRequest);

        this.webAppAccess.setSystemTrace(systemTrace);
        Object retval = null;
        // The instance lock spans both events and the action. Any exception goes to the model's
        // error handler and the result stays null; in that case cleanupInstanceData is skipped,
        // since it is inside the try.
        webAppAccess.obtainLock();
        try {
            boolean continueRequest = processOnRequestEvent();
            // Only a Boolean false from OnRequest skips the action and OnRequestComplete; queued
            // removals still run.
            if (continueRequest) {
                retval = webAppAccess.processAction(action);
                processOnRequestCompleteEvent();
            }
            cleanupInstanceData();
        } catch (Exception ex) {
            webAppAccess.callErrorHandler(ex);
        } finally {
            if (simulateFailover) {
                simulateFailoverPersist();
            }
            webAppAccess.releaseLock();
        }
        return retval;
    }
    
    public WebAppAccess getModelInstance(String modelName, String profileName, boolean isSingleton) {
        // Creates a contained runner on this request and trace, with no link data or profile
        // mapper, and hands back its access object.
        WebAppRequestRunner wrr = new WebAppRequestRunner(this,
                modelName,
                profileName,
                this.systemTrace,
                null,
                null,
                isSingleton);

        return wrr.getWebAppAccess();
    }
    
    /**
     * Same flow as doRequest for a named method, but without the instance lock or the simulated
     * failover write.
     */
    Object callMethod(String name, Object[] args) {
		
		WebApp webApp = webAppAccess.getWebApp();
		String containedProperty = (String) webApp
				.getProperty("Contained");
		// check if the user is authorized to access the model;
		// also check if it can be referenced as contained; if not, throw
		// exception
		AuthorizationUtils.checkContainedAuthorization(request, modelName,
				containedProperty, isContainedRequest);
        
        this.webAppAccess.setSystemTrace(systemTrace);
        Object retval = null;
        try {
            boolean continueRequest = processOnRequestEvent();
            if (continueRequest) {
                retval = webAppAccess.callMethod(name, args);
                processOnRequestCompleteEvent();
            }
            cleanupInstanceData();
        } catch (Exception ex) {
            webAppAccess.callErrorHandler(ex);
        }
        return retval;
    }

    
    public WebAppAccess getWebAppAccess() {
        return this.webAppAccess;
    }

    
    protected WebAppInstanceData getInstanceData() {
        WebAppInstanceData webAppInstanceData = null;
        WebAppData webAppData = getInstanceDataStorage();
        // A request attribute mapping cleaned model names to instance data takes precedence over
        // session storage for this request.
        Map instanceOverrides = (Map) request.getAttribute(OVERRIDE_MODEL_INSTANCE_MAP_ATTR);
        if (instanceOverrides == null
            || ( webAppInstanceData = (WebAppInstanceData) instanceOverrides.get(modelName)) == null )
        {
            webAppInstanceData =
                (WebAppInstanceData) webAppData.get("valvatia.webApp.Instance." + modelName);
        }

        if (webAppInstanceData != null) {
            String profiles = webAppInstanceData.getExplicitProfile();
            // With a profile name given, stored data whose explicit profile differs is not
            // returned, so the caller builds a new instance; for a singleton that replaces the
            // stored one under the same key. For example, data stored with profile "gold" and a
            // request for "silver" yields null. A null profile name accepts any stored data.
            if ( profileName != null )
            {
                if ( !profileName.equals(profiles) )
                    webAppInstanceData = null;
            }
        }
        

        return webAppInstanceData;
    }

    protected WebAppInstanceData createInstanceData(WebApp webApp, boolean isSingleton) {
        WebAppInstanceData webAppInstanceData = null;
        String enableFlag = (String) webApp.getProperty("valvatia.EnableFailover");
        // The property holds the string "true" when getWebApp found failover enabled on the source
        // model.
        boolean enableFailover = "true".equals(enableFlag);
        // The regen settings keep the model name and current profile data, so restoreWebApp can
        // regenerate the same WebApp later.
        RegenSettings regenSettings 
			= new RegenSettingsImpl( webApp.getModelName(),
							         profileDataManager.getProfileData(),
							         null );
        if (enableFailover) { 
            // The externalizable variant is used only for models that allow failover.
            webAppInstanceData = new WebAppInstanceDataExternalizable(webApp, regenSettings);
        } else {
            webAppInstanceData = new WebAppInstanceData(webApp, regenSettings);
        }
        // Only singletons are kept in storage, under "valvatia.webApp.Instance." plus the cleaned
        // model name; others live only as long as their access object.
        if (isSingleton) {
            getInstanceDataStorage().put("valvatia.webApp.Instance." + modelName, webAppInstanceData);
        }
        ServerStats.logEvent(ServerStats.STAT_WebAppsInstantiated);
        return webAppInstanceData;
    }

    public void removeInstanceData(String modelName) {
        // Cleans the id first so the key matches the ones built from cleaned names in
        // createInstanceData.
        modelName = SourceModelManager.cleanUpModelID(modelName);
        if (modelName != null) {
            getInstanceDataStorage().remove("valvatia.webApp.Instance." + modelName);
        }
    }

    private void cleanupInstanceData() {
        WebAppData storage = getInstanceDataStorage();
        Iterator i = this.instanceDataRemoveList.iterator();
        while (i.hasNext()) {
            String modelHandle = (String) i.next();
            storage.remove("valvatia.webApp.Instance." + modelHandle);
        }
    }

    /**
     * Builds a "SessionModels" element, with the user's name when a principal exists, and one
     * child per stored model instance; other storage keys are skipped.
     */
    public IXml getXML() {
        WebAppData storage = getInstanceDataStorage();
        Iterator i = storage.keys();
        IXml xml = XmlUtil.create("SessionModels");
        Principal principal = request.getUserPrincipal();
        if ( principal != null )
            xml.setAttribute("user", principal.getName());
        while (i.hasNext()) {
            String modelHandle = (String) i.next();
            if (modelHandle.startsWith("valvatia.webApp.Instance.")) {
                WebAppInstanceData webAppInstanceData =
                    (WebAppInstanceData) storage.get(modelHandle);
                IXml child = webAppInstanceData.getXML();
                xml.addChildElement(child);
            }
        }
        return xml;
    }

    void addToInstanceDataRemoveList(String modelHandle) {
        if (modelHandle != null) {
            instanceDataRemoveList.add(modelHandle);
        }
    }
    
    public static GenContainer getGenContainer(String modelName, String profileName, HttpServletRequest request) {
        // Profile data for the static helpers comes from the request alone, with no runner and
        // null as the second argument.
        ProfileDataManager profileDataManager = new ProfileDataManager(request, null);
        return getGenContainer(modelName, profileName, profileDataManager);
    }
    
    public static GenContainer getGenContainer(String modelName, 
                                               String profileName, 
                                               ProfileDataManager profileDataManager) {
        modelName = SourceModelManager.cleanUpModelID(modelName);
        // A throwaway trace, since static callers have none.
        SystemTrace systemTrace = new ActionStatus( "", 0 );
		SourceModel sourceModel = null;
		if (modelManager.modelExists(modelName)) {
			sourceModel = modelManager.load(modelName);
		}
		else {
			throw new WebAppRuntimeException(StringUtil.printf(
							Messages.getString("WebAppRequestRunner.1"), //$NON-NLS-1$
							modelName));
		}
		return getGenContainer(sourceModel, profileName, systemTrace, profileDataManager);
	}
    
    public static WebApp getWebApp(String modelName, 
            String profileName, 
            HttpServletRequest request) {
		ProfileDataManager profileDataManager = new ProfileDataManager(request,
				null);
		return getWebApp(modelName, profileName, profileDataManager);
    }
    
    public static WebApp getWebApp(String modelName, String profileName, ProfileDataManager profileDataManager) {
        SystemTrace systemTrace = new ActionStatus( "", 0 );
		// Passes true as the contained flag to the authorization check.
		return getWebApp(modelName, profileName, systemTrace, profileDataManager, true);
    }
    
    protected WebApp getWebApp() {
		// Instance form using this runner's name, profile, trace, profile data and contained flag.
		return getWebApp(modelName, profileName, systemTrace, profileDataManager, isContainedRequest);
    }

	private static WebApp getWebApp(String modelName,
							       	String profileName,
							       	SystemTrace systemTrace,
							        ProfileDataManager profileDataManager, 
							        boolean isContainedRequest) {
        modelName = SourceModelManager.cleanUpModelID(modelName);
        // Names are checked after clean-up; any space is rejected.
        if (modelName.indexOf(' ') != -1) {
			throw new WebAppRuntimeException(StringUtil
					.printf(Messages.getString("WebAppRequestRunner.2"), //$NON-NLS-1$
							modelName));
        }
		SourceModel sourceModel = null;
		if (modelManager.modelExists(modelName)) {
			sourceModel = modelManager.load(modelName);
		}
		else {
			throw new WebAppRuntimeException(StringUtil.printf(
							Messages.getString("WebAppRequestRunner.1"), //$NON-NLS-1$
							modelName));
		}
		
		// Authorization here uses the source model's own contained flag, while doRequest and
		// callMethod use the generated WebApp's "Contained" property.
		String containedProperty = sourceModel.isContained() ? "true"
				: "false";

		// get roles associated with the model, if any, to specify to the
		// authorization checker
		String[] roles = null;
		List list = sourceModel.getRoles();
		// Roles stay null when the model lists none.
		if (list != null) {
			roles = new String[list.size()];
			roles = (String[]) list.toArray(roles);
		}

		// check if the user is authorized to access the model;
		// also check if it can be referenced as contained;
		AuthorizationUtils.checkAuthorization(profileDataManager
				.getHttpServletRequest(), modelName, containedProperty, roles,
				isContainedRequest);

		GenContainer genContainer = getGenContainer(sourceModel, profileName,
				systemTrace, profileDataManager);
		// Generation must yield a "WebApp" element; its domain object becomes the returned WebApp,
		// which is given the source file's modification time and execution mode.
		GenElement element = genContainer.findSingleElement("WebApp");//$NON-NLS-1$
		if (element != null) {
			WebAppImpl webApp = (WebAppImpl) element.getDomainObject();
			long lastModified = sourceModel.getLastModified();
			webApp.setLastModified(lastModified);
			webApp.setExecutionMode();
			if (sourceModel.getEnableFailover()) {
				// Stored as the string "true", which createInstanceData compares against.
				webApp.putProperty("valvatia.EnableFailover", new Boolean(true).toString());
			}
			return webApp;
		} else {
			throw new WebAppRuntimeException(StringUtil
					.printf(Messages.getString("WebAppRequestRunner.4"), //$NON-NLS-1$
							modelName));
		}
	}
    
	static GenContainer getGenContainer(SourceModel sourceModel
									,String profileName
									,SystemTrace systemTrace
									,ProfileDataManager profileDataManager) {
        // A new generator is created per call.
        CachingGenerator generator = new CachingGenerator();
        return generator.generate(sourceModel, profileName, systemTrace, profileDataManager);
    }

    /**
     * Regenerates from the profile data saved in the regen settings instead of a profile name.
     * Unlike getWebApp, it runs no authorization check and does not set execution mode or the
     * failover property.
     */
    protected WebApp restoreWebApp(SystemTrace systemTrace, RegenSettings regenSettings) {
		SourceModel sourceModel = null;
		if (modelManager.modelExists(modelName)) {
			sourceModel = modelManager.load(modelName);
		}
		else {
			throw new WebAppRuntimeException(StringUtil.printf(
					Messages.getString("WebAppRequestRunner.1"), //$NON-NLS-1$
					modelName));
		}
        CachingGenerator generator = new CachingGenerator();
        GenContainer genContainer = 
            generator.generate(sourceModel, regenSettings.getProfileData(), systemTrace, profileDataManager);
        GenElement element = genContainer.findSingleElement("WebApp");//$NON-NLS-1$
        if (element != null) {
            WebAppImpl webApp = (WebAppImpl) element.getDomainObject();
            long lastModified = sourceModel.getLastModified();
            webApp.setLastModified(lastModified);
            return webApp;
        } else {
			throw new WebAppRuntimeException(StringUtil.printf(
					Messages.getString("WebAppRequestRunner.4"), //$NON-NLS-1$
					modelName
					));
        }
    }

    protected WebAppData getInstanceDataStorage() {
        // Created lazily once per runner and initialised from the request.
        if (instanceDataStorage == null) {
            instanceDataStorage = (WebAppData) ExemplarManager.getClassInstance(WebAppDataClassName);
            instanceDataStorage.init(request);
        }
        // Published on the request on every call.
        request.setAttribute("valvatia.WebAppData", instanceDataStorage);
        return instanceDataStorage;
    }

	/**
	 * The compiled methods object is cached as a WebApp property and later calls get
	 * exemplar.newInstance(). The check is repeated under the WebApp lock so only one thread
	 * compiles. A designer session forces a recompile every time. When no methods class is needed,
	 * null is returned and nothing is cached, so the next call checks again. A
	 * MethodGeneratorException removes this model's stored instance data before it is rethrown.
	 */
	protected Object generateMethodsInstance(WebApp webApp, 
                                          SystemTrace systemTrace, boolean fromDesigner ) {
        Object methodClass = null;
		IExemplar exemplar = 
			(IExemplar)webApp.getProperty("valvatia.MethodClassInstance");
		if (exemplar == null || fromDesigner ) {
        	synchronized (webApp) {
				exemplar = (IExemplar)webApp.getProperty("valvatia.MethodClassInstance");
                if (exemplar == null || fromDesigner ) {
                    try {
                        systemTrace = systemTrace.append(SystemTrace.COMPILE, "Methods Class");
                        systemTrace.setModelName(webApp.getModelName());
                        WebAppMethodsGenerator methodsGenerator = new JavaMethodsGenerator();
                        methodsGenerator.init(webApp);
                        if (methodsGenerator.needMethodsClass()) {
                            String source = methodsGenerator.generateSource();
                            methodsGenerator.writeSource(source, false);
                            methodsGenerator.compile(false);
                            // The first instantiated object is both cached as the exemplar and
                            // returned to the caller.
                            methodClass = methodsGenerator.instantiate();
                            webApp.putProperty("valvatia.MethodClassInstance", 
                                                      methodClass );
                        }
                    }
                    catch (MethodGeneratorException ex) {
                        removeInstanceData(webApp.getModelName());
                        throw (ex);
                    }
                    finally {
                        // Ends the COMPILE trace even when compilation fails.
                        systemTrace.endTrace();
                    }
                }
				else {
					methodClass = exemplar.newInstance();
				}
            }
        }
        else {
            methodClass = exemplar.newInstance();
        }
        return methodClass;
    }
    
    /**
     * Stores the methods object under "valvatia.method.class", and also under the first variable
     * that has an object class name and a "methodBaseClass" property of "true"; the loop stops at
     * the first match.
     */
    protected void setMethodsInstance(WebAppInstanceData instanceData, WebApp webApp, Object methods) {
        instanceData.getVariables().setObject("valvatia.method.class", methods);
        Iterator variables = webApp.getVariables();
        while(variables.hasNext()) {
            Variable variable = (Variable) variables.next();
            String objectClassName = variable.getObjectClassName();
            if (objectClassName != null && objectClassName.length() > 0) {
                String makeLocal = (String)variable.getProperty("methodBaseClass");
                if ("true".equals(makeLocal)) {
                    instanceData.getVariables().setObject(variable.getName(), methods);
                    break;
                }
            }
        }
    }
    
    /**
     * Logs a restored-session statistic, regenerates the WebApp from saved settings, rebinds the
     * instance data to it, and rebuilds its methods object without the designer override.
     */
    protected void restoreWebAppInstance(WebAppInstanceData instanceData, SystemTrace systemTrace) {
        ServerStats.logEvent(ServerStats.STAT_RestoredSessions);
        WebApp webApp = restoreWebApp(systemTrace, instanceData.getRegenSettings());
        instanceData.restoreFromFailover(webApp);
        Object methods = generateMethodsInstance(webApp, systemTrace, false);
        if (methods != null) {
            setMethodsInstance(instanceData, webApp, methods);
        }
    }
    
    public void setRequestInputs(RequestInputs inputs) {
        // Only the access object gets the new inputs; this runner's inputs field keeps the old
        // ones for runners built from it.
        this.webAppAccess.setRequestInputs(inputs);
    }
    
    private boolean processOnRequestEvent() {
        boolean continueRequest = true;
        WebApp webApp = webAppAccess.getWebApp();
        Object retval = webAppAccess.fireEvent(webApp, "OnRequest");
        // A null or non-Boolean return lets the request continue.
        if (retval != null && (retval instanceof Boolean)) {
            continueRequest = ((Boolean)retval).booleanValue();
        }
        return continueRequest;
    }
    
    private void processOnRequestCompleteEvent() {
        WebApp webApp = webAppAccess.getWebApp();
        webAppAccess.fireEvent(webApp, "OnRequestComplete");
    }
    
    /**
     * Writes each stored model instance to home/failover/<unique key>.ser, creating the folder
     * when needed. Exceptions are printed and swallowed so the request still finishes.
     */
    private void simulateFailoverPersist() {
        try {
            WebAppData webAppData = getInstanceDataStorage();
            Iterator names = webAppData.keys();
            while(names.hasNext()) {
                String name = (String) names.next();
                if (name.startsWith("valvatia.webApp.Instance.")) {
                    WebAppInstanceData instanceData = (WebAppInstanceData) webAppData.get(name);
                    String fileName = BSConfig.getHomedir() 
                                        + File.separator
                                        + "failover" 
                                        + File.separator 
                                        + instanceData.getRegenSettings().getUniqueKey() 
                                        + ".ser";
                    File file = new File(fileName);
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(fileName);
                    try {
                        ObjectOutputStream s = new ObjectOutputStream(out);
                        s.writeObject(instanceData);
                        s.flush();
                    } finally {
                        out.close();
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * When a file for this instance's unique key exists, its deserialized data replaces the given
     * data in storage under the regen settings' name. On any exception the given data is returned
     * unchanged.
     */
    private WebAppInstanceData simulateFailoverRestore(WebAppInstanceData instanceData){
        try {
            String fileName = BSConfig.getHomedir() 
                                + File.separator
                                + "failover" 
                                + File.separator 
                                + instanceData.getRegenSettings().getUniqueKey() 
                                + ".ser";
            String modelName = instanceData.getRegenSettings().getName();
            File file = new File(fileName);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(fileName);
                try {
                    ObjectInputStream inputStream = new ObjectInputStream(in);
                    instanceData = (WebAppInstanceData)inputStream.readObject();
                } finally {
                    in.close();
                }
                if (instanceData != null) {
                    getInstanceDataStorage().put("valvatia.webApp.Instance." + modelName, instanceData);
                }
            } 
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return instanceData;
    }
    
    /**
     * Only sets the tracing request attributes to "true" when the model's tracing helper enables
     * them; it never clears them.
     */
    private void checkTracing(WebApp webApp, HttpServletRequest request) {
        TracingHelper helper = TracingHelper.getInstance(webApp, true);
        if (helper.getIsAllActionsEnabled()) {
            request.setAttribute(ACTION_TRACING_ENABLED,"true");
        }
        if (helper.isLogRequestParametersEnabled()) {
            request.setAttribute(REQUEST_PARAMETER_TRACING_ENABLED, "true");
        }
    }
}
