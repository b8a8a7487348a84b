package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.ModelContainerBuilder;
import com.valvatia.model.VariableNotFoundException;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.WebAppAccessImpl;

import java.io.Serializable;

/** Implementation of ModelContainer, which is a bean that builder methods
    create to host the 'container model' functionality. */

public class ModelContainerImpl implements ModelContainer,Serializable {

  protected String id;
  protected String modelName;
  protected String profileName;
  protected boolean isSingleton;
  protected String errorModelName;
  protected WebAppAccess explicitModelInstance;
  /**
   * Pending free request, set when freeModelInstance gets no WebAppAccess. The next setLinkedModel
   * carries it out and clears it.
   */
  protected boolean freeInstance = false;

  /** Create a model container that's ready for more configuration. */
  
  public ModelContainerImpl (String id, String modelName, String profileName, boolean isSingleton, String errorModelName) {
    this.id = id;
    this.modelName = modelName;
    this.profileName = profileName;
    this.isSingleton = isSingleton;
    this.errorModelName = errorModelName;
  }
  
  public void setModelName (String modelName) {
    this.modelName = modelName;
  }
  public String getModelName () {
    return modelName;
  }
  public void setProfileName (String profileName) {
    this.profileName = profileName;
  }
  public String getProfileName () {
    return profileName;
  }

  public void setErrorModelName (String errorModelName) {
    this.errorModelName = errorModelName;
  }
  public String getErrorModelName () {
    return errorModelName;
  }


  /** Set the model instance that should be used in place of the model instance specified
      by the model name/profile name. */
      
  public void setModelInstance (Object instance) {
    explicitModelInstance = (WebAppAccess) instance;
    // Clearing the explicit instance also schedules a free, because no WebAppAccess is at hand.
    // The next setLinkedModel drops the old link before resolving by model and profile name again.
    if (instance == null) freeModelInstance(null);
  }

  /** Free the linked model now, or, without a WebAppAccess, the next time the link is set up. */

  public void freeModelInstance (WebAppAccess webAppAccess) {
    if (webAppAccess == null) {
      freeInstance = true;
      return;
    }
    String linkedModelName = ModelContainerBuilder.getLinkedModelName(id);
    webAppAccess.freeLinkedModel(linkedModelName);
  }

  /** Set up the linked model and make sure its instance exists. */
    
  public void load (WebAppAccess webAppAccess) {
    try {    
      setLinkedModel(webAppAccess);
      String linkedModelName = ModelContainerBuilder.getLinkedModelName(id);
      webAppAccess.getLinkedModelInstance(linkedModelName);
    } catch (Exception error) {
      handleError (webAppAccess,error);
    }
  }

  /** Marks the loaded model as initiated, and runs its 'main' action.
  
      @param webAppAccess   The parent model's WebAppAccess, which will be used to either
                            set up or retrieve the linked model
      @param initData       An object that will be set as the value of 'ModelInitializationData'
                            in the sub-model's vaiables; if null, then nothing is set. 
      @param forceExecution If true, then the action will be executed, regardless of whether
                            _moduleInitializationComplete is already set to true; otherwise, the
                            action will only be executed if that var is false. */
                            
  public void callInitializationAction (WebAppAccess webAppAccess, Object initData, String forceExecution) {
    try {

      setLinkedModel(webAppAccess);

      String linkedModelName = ModelContainerBuilder.getLinkedModelName(id);
      WebAppAccess waa = webAppAccess.getLinkedModelInstance(linkedModelName);

      String GLOBAL_INITIALIZATION_COMPLETE = "_moduleInitializationComplete";
      boolean moduleIsInitialized = false;

      // Only "true" (any case) forces execution, since Boolean parses every other string as false.
      // Null behaves like "false".
      if (forceExecution == null || ! new Boolean(forceExecution).booleanValue()) {
        try {
          // A missing flag variable means the model was never initialized, so the exception is
          // swallowed and 'main' runs.
          if (waa.getVariables().getBoolean(GLOBAL_INITIALIZATION_COMPLETE)) moduleIsInitialized = true;
        } catch (VariableNotFoundException vnfe) {}
      }

      if (moduleIsInitialized) return;

      if (initData != null) {
        String variableName = "ModelInitializationData";
        waa.getVariables().setObject(variableName,initData);
      }

      WebApp webApp = waa.getWebApp();
      String initActionName = "main";
      WebAppObject waoInitAction = webApp.getAction(initActionName);
      if (waoInitAction != null) {
        runSilently(waa,initActionName);
        // The flag is set only after 'main' returns without throwing, so a failed 'main' runs
        // again on the next call. A model without 'main' never gets the flag.
        waa.getVariables().setBoolean(GLOBAL_INITIALIZATION_COMPLETE,true);
      }

    } catch (Exception error) {
      handleError (webAppAccess,error);
    }
  }

  /** Render the model by inserting the linked model's current page into the page. */
      
  public void renderModel (WebAppAccess webAppAccess) {

    String linkedModelName = ModelContainerBuilder.getLinkedModelName(id);
    String pageName = "_pageDispatcher";
    
    // if an exception occurs, handle it (possibly switching to the error model) and include again

    try {
      include (webAppAccess,linkedModelName,pageName);
    } catch (Exception error) {
      handleError (webAppAccess,error);
      // If handleError swapped in the error model, this include renders it. If handleError
      // rethrew, this line is not reached. An exception thrown here propagates to the caller.
      include (webAppAccess,linkedModelName,pageName);
    }
    
    
  }

  /** Implementation of the AddModel method from the builder. */
  
  public static void create (WebAppAccess webAppAccess, String id, String defModelName, String defProfileName, String multiInstance, String errorModel) {


    boolean isSingleton = true;
    // Only "true" (any case) makes the container multi-instance. Null or any other value keeps it
    // a singleton.
    if (multiInstance != null) isSingleton = ! Boolean.valueOf(multiInstance).booleanValue();

    String modelContainerName = ModelContainerBuilder.getLinkedObjectName(id);

    ModelContainerImpl mc;

    // An existing container wins and the arguments are ignored, so values changed through the
    // setters persist across calls.
    if (variableExists(webAppAccess,modelContainerName)) {
      mc = (ModelContainerImpl) webAppAccess.getVariables().getObject(modelContainerName);
    } else {
      mc = new ModelContainerImpl(id, defModelName,defProfileName,isSingleton,errorModel);
      webAppAccess.getVariables().setObject(modelContainerName,mc);
    }

    mc.setLinkedModel(webAppAccess);

  }

  /** Make sure that the linked model is consistent with the settings on the model container object. */
  
  public void setLinkedModel (WebAppAccess webAppAccess) {

    String linkedModelName = ModelContainerBuilder.getLinkedModelName(id);

    // The pending free runs before the link is looked up, so the lookup below sees the state after
    // the free.
    if (freeInstance) {
      freeInstance = false;
      webAppAccess.freeLinkedModel(linkedModelName);
    }

    LinkedModel lm = webAppAccess.getLinkedModel(linkedModelName);
    if (lm != null) {
      // An explicit instance takes precedence; the model and profile names are then neither
      // compared nor applied.
      if (explicitModelInstance != null) {
        lm.setLinkedModelInstance(explicitModelInstance);
        return;
      }

      String foundModelName = lm.getModelName();
      String foundProfileName = lm.getProfileName();

      // if model names and profile names are the same, continue and don't create or modify
      // the link

      if (foundModelName != null && foundModelName.length() > 0 && foundModelName.equals(modelName) &&
          (((profileName == null || profileName.length() == 0) && (foundProfileName == null || foundProfileName.length() == 0)) ||
          (foundProfileName != null && foundProfileName.equals(profileName)))) ;

      // if they're not the same, then change the model name and/or set the profile

      else {
        lm.setModelName(modelName);
        // An empty profile name leaves any profile already on the link in place.
        if (profileName != null && profileName.length() > 0) lm.setProfileName(profileName);
      }
    
    } else {
      lm = webAppAccess.addLinkedModel(linkedModelName,modelName,isSingleton);
      if (explicitModelInstance != null) {
        lm.setLinkedModelInstance(explicitModelInstance);
        return;
      }
      if (profileName != null && profileName.length() > 0) lm.setProfileName(profileName);
    }

  }
  
  /** Handles all errors generated during model initialization. If no error model is set,
      then this code will throw the supplied excepton. Otherwise, it will attempt to set up
      the error model, and initialize it with the standard 'error data' block. If the error
      model itself triggers an exception, then that exception will be re-thrown. */
  
  public void handleError (WebAppAccess webAppAccess, Exception error) {
  
    // Every error is logged before it is rethrown or redirected.
    LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, error);
    
    // if there's no error model in place, or if the source model itself
    // caused the error, then throw the old exception.
  
    if (errorModelName == null || errorModelName.length() == 0 || errorModelName.equals(modelName)) {
      // Unchecked exceptions are rethrown as they are. Checked ones are wrapped so this method
      // needs no throws clause.
      if (error instanceof RuntimeException) {
        throw (RuntimeException) error; 
      } else {
        throw new InitializationException(error);
      }
    } else {
    
      // build the standard error feedback data object
      
      IXml errorData = XmlUtil.create("ErrorData");
      errorData.setText("ModelName",modelName);
      
      if (error != null) {
        errorData.setText("ErrorType",error.getClass().getName());
        // The message may be null.
        errorData.setText("ErrorMessage",error.getMessage());
        IXml errorElement = errorData.addChildElement("Exception");
        errorElement.setUserObject(error);
      }

      // swap the error model in and initialize it

      setModelName(errorModelName);
      // After the swap, modelName equals errorModelName. A failure while initializing the error
      // model therefore comes back here with matching names and is rethrown, instead of looping.
      // "true" runs 'main' regardless of the completion flag.
      callInitializationAction(webAppAccess,errorData,"true");
    }
  
  }
  
  /** Encapsulates errors that arose during initialization. */
  
  public static class InitializationException extends RuntimeException {
    
    public Exception nestedException;
  
    public InitializationException (Exception exception) {
      // The exception must be non-null, or getMessage throws NullPointerException.
      super(exception.getMessage());
      nestedException = exception;
    }
  }
  
  /** Include a page from a (linked) model into the dispatching model. */
  
  protected void include (WebAppAccess webAppAccess, String linkedModel, String dispatcher) {
    
    WebAppAccess waaInner = webAppAccess.getLinkedModelInstance(linkedModel);
    
    // determine the page that will be rendered
        
    WebAppAccessImpl waaImpl = (WebAppAccessImpl) waaInner;
    // The cast requires the linked instance to be a WebAppAccessImpl.
    String pg = waaImpl.getCurrentPage();

    // The page is qualified by the linked model name, e.g. link "mc1" and page "home" give
    // "mc1.home".
    pg = StringUtil.strcat(linkedModel,".",pg);
    InsertedPage.insert(webAppAccess,pg,true);
    
  }
  
  /**
   * Only VariableNotFoundException means absent; any other exception propagates.
   */
  private static boolean variableExists (WebAppAccess webAppAccess, String variableName) {
    try {
      webAppAccess.getVariables().getObject(variableName);
      return true;
    } catch (VariableNotFoundException vnfe) {
      return false;
    }
  }

  protected void runSilently (WebAppAccess waa, String actionName) throws Exception {

    WebAppAccessImpl waaImpl = (WebAppAccessImpl) waa;
    String mode = waaImpl.getRenderingMode();

    String INIT_FLAG = "valvatia.methods.ConcurrentModelInitializer.INIT_FLAG";
    Object flag = waa.getHttpServletRequest().getAttribute(INIT_FLAG);
    // When the INIT_FLAG request attribute is present, this method neither changes nor restores
    // the rendering mode.
    boolean alreadySilent = flag != null;

    if (!alreadySilent) {
      waaImpl.setRenderingMode("silent");
    }

    try {
      waa.processAction(actionName);
    } finally {
      // The mode is restored in finally so a failing action cannot leave the model in silent mode.
      if (!alreadySilent) {
        waaImpl.setRenderingMode(mode);
      }
    }

  }

}
