package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.ModelContainerBuilder;
import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpServletRequest;

/** Represents the code that executes behind the JSP tag that actually renders
    the model container on the page. */

public class ModelContainerSupport {

    /* key used to mark that a contained page is being included */
    public static final String
        INSIDE_CONTAINER_KEY = "valvatia.webapp.engine.WebAppAccessImpl.IS_CONTAINED_KEY";
  
    /** Apply all of the settings from a the model container. */
  
    public static void renderModel (WebAppAccess webAppAccess, String id, String modelName, String profileName,
                                Object initData, String multiInstance, String errorModelName) {

        // Ensure that we've got a model container defined.

        ModelContainerImpl.create(webAppAccess,id,modelName,profileName,multiInstance,errorModelName);

        // initialize the contained model and render it
        
        String object = ModelContainerBuilder.getLinkedObjectName(id);        
        // create stored the container under this name just above, so the lookup finds it.
        ModelContainerImpl mc = (ModelContainerImpl) webAppAccess.getVariables().getObject(object);

        // "false" runs 'main' only while the completion flag is not yet set.
        mc.callInitializationAction(webAppAccess,initData,"false");
    
        HttpServletRequest req = webAppAccess.getHttpServletRequest();
        // The container is pushed before rendering and popped after it, so isContained returns
        // true for pages rendered inside it.
        AttributeStack.push( req, INSIDE_CONTAINER_KEY, mc );
        try {
            mc.renderModel(webAppAccess);
        } finally {
            AttributeStack.pop( req, INSIDE_CONTAINER_KEY );
        }

    }

    /** Returns whether the WebAppAccess is currently rendering a page inside of
        a model container. */
    public static boolean isContained( WebAppAccess webAppAccess ) {
        HttpServletRequest req = webAppAccess.getHttpServletRequest();
        Object val = req.getAttribute( INSIDE_CONTAINER_KEY );
        // Any value stored under the key counts, whatever its type.
        return val != null;
    }

}
