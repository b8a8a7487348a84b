package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppAccessImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A concurrent model initializer is used to implement
 * concurrent initialization of models.
 */
public class ConcurrentModelInitializer {

    public final static String INIT_FLAG = "valvatia.methods.ConcurrentModelInitializer.INIT_FLAG";
    protected boolean initialized = false;
    
    /**
     * Creates a model container for each child element of the given
     * data and runs the initialization of each model in its own thread.
     * Does nothing if already initialized and not reset.
     *
     * @param webAppAccess a running WebAppAccess object.
     * @param data The IXml data for initializing the system.
     */
    public void initialize(WebAppAccess webAppAccess, IXml data) {
        if (initialized) return;
        // The flag is set before the null check, so null data still counts as initialized until
        // reset().
        initialized = true;
        if (data == null) return;
        List moduleList = data.getChildren();
        
        ArrayList threadList = new ArrayList();
        
        // Grab the class loader
        ClassLoader context = Thread.currentThread().getContextClassLoader();

        // Always use silent rendering mode during this process
        WebAppAccessImpl waaImpl = (WebAppAccessImpl)webAppAccess;
        String mode = waaImpl.getRenderingMode();
        // The caller's mode is restored only after every thread has been joined.
        waaImpl.setRenderingMode("silent");
        
        // Set a flag so that if a model goes to init state, it will
        // just bypass it because we *are* the initializer
        webAppAccess.getHttpServletRequest().setAttribute(INIT_FLAG, "true");
        
        // For each model, initialize a new thread
        for (int i=0; i<moduleList.size(); i++) {
            IXml moduleInfo = (IXml)moduleList.get(i);
            String id = moduleInfo.getText("Name");
            String model = moduleInfo.getText("Model");
            String profile = moduleInfo.getText("Profile");
            String multiInstance = moduleInfo.getText("MultiInstance");
            IXml initData = moduleInfo.findElement("InitData");
            Object initDataObject;
            // The node's user object is preferred; otherwise the InitData node itself is passed,
            // or null if absent.
            if (initData != null && initData.getUserObject() != null) {
                initDataObject = initData.getUserObject();
            } else {
                initDataObject = initData;
            }
            String errorModel = moduleInfo.getText("ErrorModel");
            Exception error = null;
            try {
                // On failure the error goes to the container if one was registered, and that
                // module gets no thread.
                ModelContainerImpl.create(webAppAccess, id, model, profile, multiInstance, errorModel);
            } catch (Exception e) {
                error = e;
            }
            // The container must be registered in the variables under id by create.
            ModelContainerImpl mc = (ModelContainerImpl)webAppAccess.getVariables().getObject(id);
            // Report any errors
            if (error != null) {
                if (mc != null) {
                    mc.handleError(webAppAccess, error);
                }
                continue;
            }
            // Setup the thread
            mc.setErrorModelName(errorModel);
            mc.setModelName(model);
            mc.setProfileName(profile);
            mc.setLinkedModel(webAppAccess);
            Initializer init = new Initializer(webAppAccess, id, initDataObject);
            Thread t = new Thread(init, "ConcurrentModelInitializer");
            // Threads inherit the caller's context class loader so model classes resolve the same
            // way.
            t.setContextClassLoader(context);
            threadList.add(t);
        }
        // Make sure all threads are done before continuing
        int size = threadList.size();
        // All threads start before any join, so the initializations run in parallel.
        for (int s=0; s<size; s++) {
            ((Thread)threadList.get(s)).start();
        }
        for (int s=0; s<size; s++) {
            // An interrupted join is ignored and the loop moves on, so that thread may still be
            // running when this returns.
            try {
                ((Thread)threadList.remove(0)).join();
            } catch (InterruptedException ie) {
            }
        }
        waaImpl.setRenderingMode(mode);
        webAppAccess.getHttpServletRequest().setAttribute(INIT_FLAG, null);
    }
    
    /**
     * Reset the system.
     */
    public void reset() {
        initialized = false;
    }
    
    // The initializer is run in another thread, it simply fires
    // the proper initialization method
    class Initializer implements Runnable {
        WebAppAccess webAppAccess;
        String id; 
        Object initData;
        
        Initializer(WebAppAccess waa, String id, Object initData) {
            webAppAccess = waa;
            this.id = id;
            this.initData = initData;
        }
        
        public void run() {
            // Invokes "<id>.callInitializationAction" with the init data and "true".
            webAppAccess.callMethod(id + ".callInitializationAction", initData, "true");
        }
    }
}
