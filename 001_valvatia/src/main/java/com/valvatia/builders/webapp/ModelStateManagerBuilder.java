package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

/**
 * This builder performs very little actual work - all of the work involved in plugging
 * in a ModelStateManager is done by other code.  Builder does the following:
 * 
 *    - verify acceptable configuration information
 *    - create LinkedObject in context of container, whose name is [name]ModelStateManager,
 *      and whose class is as configured, or the default if none given
 *    - add an OnWebAppLoad method that gets a manager of the configured class, sets it
 *      as the current manager and stores it in the LinkedObject
 *    - add an OnRequest event handling method that sets the stored manager and lets it
 *      handle the request
 *
 *    The mechanism for storing state in case model results need to be stored, is configured
 *    here, but is not managed here.
 *    
 */
public class ModelStateManagerBuilder implements WebAppBuilder, IExemplar
{

    /**
     * Every call adds one linked object and two hidden methods, all named from Name. Two calls
     * with the same Name produce the same names.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
        // handle Name
        String name = builderInputs.getString("Name", "ModelStateManager");
        // handle ClassName
        String className = builderInputs.getString("ClassName", 
                                                   "com.valvatia.webapp.util.WebAppModelStateManager");
        
        // handle design-time issues
        if (genContext.isDesignTime())
        {
            // The class check runs only at design time. A failure is reported at level 2, and the
            // linked object and methods are still added.
            Class c = null;
            String errMsg = StringUtil.printf(Messages.getString("ModelStateManagerBuilder.cannot_load_class__5"), className ); //$NON-NLS-1$
            try {
                c = DynamicClassLoader.loadClass(className);
            } catch (Exception badClass) {
                errMsg = errMsg + " - " + badClass;
            }
            // c stays null whether loadClass threw or returned null. The exception text is
            // appended only in the first case.
            if (c == null)
            {
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, errMsg);
            }
        }
        // add LinkedObject in context
        String ljoName = name + "ModelStateManager";
        // With the default Name this is "ModelStateManagerModelStateManager".
        webApp.addLinkedObjectVariable(ljoName, className);
        
        // add method that instantiates manager
        String methodBody =
          StringUtil.strcat("{\n  ModelStateManager mgr = WebAppModelStateManager.getManager(webAppAccess, \"",
                                               className, "\");\n",
                            "  WebAppModelStateManager.setManager(webAppAccess, mgr);\n",
                            "  webAppAccess.getVariables().setObject(\"",
                            ljoName,
                            "\", mgr);\n",
                             "}");              
        // e.g. "ModelStateManagerDoInitialization". It runs on OnWebAppLoad and stores the manager
        // that the OnRequest handler reads back.
        String methodName = name + "DoInitialization";
        Method m = webApp.addMethod(methodName);
        
        m.setBody(methodBody);
        // The body names WebAppModelStateManager without its package.
        m.addImport("com.valvatia.webapp.util.WebAppModelStateManager");
        m.setHidden(true);
        
        // add to event listener
        webApp.addEventListener("OnWebAppLoad",methodName);
        
        // add methods to handle OnRequest
        methodName = name + "HandleRequest";
        // The stored manager must be set as current before handleRequest runs. This relies on the
        // OnWebAppLoad method having stored it under ljoName.
        methodBody =
          StringUtil.strcat("{\n  ModelStateManager mgr =\n",
                            "    (ModelStateManager)webAppAccess.getVariables().getObject(\"",
                            ljoName,
                            "\");\n",
                            "  WebAppModelStateManager.setManager(webAppAccess, mgr);\n",
                            "  WebAppModelStateManager.handleRequest(webAppAccess);\n}");					   
        m = webApp.addMethod(methodName);
        m.setBody(methodBody);
        m.addImport("com.valvatia.webapp.util.WebAppModelStateManager");
        m.setHidden(true);
        // add generated method to event listener
        webApp.addEventListener("OnRequest", methodName);
    }

    public Object newInstance()
    {
        return new ModelStateManagerBuilder();
    }
    
}
