/*
 * Makes several data models initialize at the same time when the web app loads. During
 * Construction the call defers itself to PostConstruction. In that phase it adds a linked object
 * variable of the ConcurrentModelInitializer class, a method that calls that object's initialize
 * with the Models reference, and registers the method for OnWebAppLoad.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.WebApp;

/**
 * Makes the initialization of models concurrent.
 * 
 */
public class ConcurrentModelInitializerBuilder implements WebAppBuilder, IExemplar {
    public static final String LJO_CLASS = 
        "com.valvatia.builders.webapp.methods.ConcurrentModelInitializer";

    public void doBuilderCall(GenContext genContext, WebApp webApp, 
            BuilderCall builderCall, BuilderInputs builderInputs) {
        String phase = genContext.getGenerationPhase();
        // Deferring lets the call run after construction has finished; in any other phase nothing
        // is generated.
        if ("Construction".equals(phase)) {
            genContext.deferBuilderCall("PostConstruction", builderCall);
            return;
        }

        if (phase.equals("PostConstruction")) {
            try {
                // Make LJO and call it to build data models concurrently.
                String name = builderInputs.getString("Name", "ConcurrentModelInitializer");
                // With Name "Orders" this creates object "OrdersInitializer" and method
                // "OrdersDoInitialization", which calls "OrdersInitializer.initialize".
                String obj = name + "Initializer";
                String ref = builderInputs.getString("Models", "");
                // An empty Models input falls back to the Modules input and always adds an error,
                // but generation still continues with whatever reference was found.
                if (ref == null || ref.length() == 0) {
                    ref = builderInputs.getString("Modules", "");
                    String msg;
                    if (ref != null && ref.length() > 0) {
                        msg = Messages.getString("ConcurrentModelInitializerBuilder.Obsolete_input___Modules___used_9");
                    }
                    else {
                        msg = Messages.getString("ConcurrentModelInitializerBuilder.No_value_provided_for_Model_data_input_11");
                    }
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                }
                ref = webApp.generateIndirectReference(ref, "Object");
                webApp.addLinkedObjectVariable(obj, LJO_CLASS);

                // First method calls initialize() method of LJO here.
                String callName = name + "DoInitialization";
                String methName = obj + ".initialize";
                ActionListAction init = webApp.addMethodCall(callName, methName);
                
                init.addArgumentSource(ref);

                // Run the initialization when the web app loads.
                webApp.addEventListener("OnWebAppLoad", callName);
            }
            catch (Exception e) {
                // Any failure is rethrown wrapped in WrappedException.
                throw new WrappedException(e);
            }
        }
    }
    
    public Object newInstance() {
        return new ConcurrentModelInitializerBuilder();
    }
}
