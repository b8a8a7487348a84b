package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.methods.VariableDataStore;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.text.MessageFormat;
import java.util.Iterator;

/**
 * Builder that makes a variable shared 
 * across requests, the session, the application, or a custom data store.
 * The Scope input selects one of Request, Session, Application or Custom.
 *
 */
public class SharedVariableBuilder implements WebAppBuilder {

    /**
     *  Property that is part of the special variable.  If set, 
     *  allows builder of same family to handle case.
     */
    public static final String ID_PROPERTY = "valvatia.SharedAs"; //$NON-NLS-1$

    /** 
     * Interface describes builder inputs, and as appropriate, builder
     * input settings.
     */
    public interface Constants {
        String Name = "Name";   //$NON-NLS-1$
        String Variable = "Variable";  //$NON-NLS-1$
        String Scope = "Scope";  //$NON-NLS-1$
        String UniqueID = "UniqueID";  //$NON-NLS-1$
        String CustomClass = "CustomClass";  //$NON-NLS-1$
        String CustomContext = "CustomContext"; //$NON-NLS-1$
        String Page = "Page";   //$NON-NLS-1$
        String UseOuterSession = "UseOuterSession"; //$NON-NLS-1$

        String Request = "Request";    
        String Session = "Session";
        String Application = "Application";
        String Custom = "Custom";
        
        /**
         * The Page input is compared against these literal strings, not against the localized ones
         * below.
         */
        String None = "(None)";    //$NON-NLS-1$ -- variable name: not derived from resource
        String All = "All Pages";  //$NON-NLS-1$ -- variable name: not derived from resource
        String NONE_READABLE = Messages.getString("SharedVariableBuilder.0");
        String ALL_READABLE = Messages.getString("SharedVariableBuilder.1");
    }
    
    /**
     * Helper creator.  Creates the runtime helper for this builder call and
     * passes it the builder inputs.
     */
    private void makeHelper(BuilderInputs inputs, WebApp webApp) {
        String helperName = inputs.getString(Constants.Name, null);
        // The same default is used by doBuilderCall when it builds its method references.
        if (helperName == null)
            helperName = "builderHelper"; //$NON-NLS-1$
        
        
        BuilderHelperUtil util = new BuilderHelperUtil(webApp, helperName, "com.valvatia.builders.webapp.methods.SharedVariable", inputs); //$NON-NLS-1$
        util.setHelperProperty(Constants.Name);
        util.setHelperProperty(Constants.Variable);
        util.setHelperProperty(Constants.Scope);
        util.setHelperProperty(Constants.UniqueID);
        util.setHelperProperty(Constants.CustomClass);
        util.setHelperProperty(Constants.UseOuterSession);
         
        // CustomContext is handed over as an indirect reference of type Object rather than as a
        // plain helper property.
        util.addIndirectReference(Constants.CustomContext, inputs.getString(Constants.CustomContext, null), "Object"); //$NON-NLS-1$
	}
        
    /**
     * Builds variable helper and hooks in method to do instantiation at runtime.
     */
    public void doBuilderCall(GenContext context, WebApp webApp, BuilderCall builderCall, BuilderInputs inputs) {
        // In the Construction phase nothing is generated. The call is queued and runs again in
        // PostConstruction, where the else branch does the work.
        if (context.getGenerationPhase().equals("Construction")) {
            context.deferBuilderCall("PostConstruction", builderCall);
        } else {
            String name = inputs.getString(Constants.Name, "builderHelper"); //$NON-NLS-1$
            String variableName = inputs.getString(Constants.Variable, null);
            String scope = inputs.getString(Constants.Scope, null);
            String uniqueID = inputs.getString(Constants.UniqueID, null);
            String pageName = inputs.getString(Constants.Page, null);
            String customClass = inputs.getString(Constants.CustomClass, null);
            inputs.getBoolean(Constants.UseOuterSession, true);
            
            makeHelper(inputs, webApp);
            // The helper's initialize method runs when the web app loads.
            webApp.addEventListener("OnWebAppLoad", StringUtil.strcat(name, ".initialize")); //$NON-NLS-1$
            
            Variable v = webApp.getVariable(variableName);
            
            // A missing variable ends the call with a message. By then the helper
            // and the load listener have already been added.
            if (v == null) {
                String msg = Messages.getString("SharedVariableBuilder.Cannot_find_variable"); //$NON-NLS-1$
                msg = MessageFormat.format(msg, new Object[] { variableName });
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                return;
            }
            
            String instantiateMethodName = StringUtil.strcat(name, ".fetchVariableValue");  //$NON-NLS-1$ 
                        
            String previousInstantiateMethodName = v.getInstantiateMethod();
            
            // An existing instantiate method is chained, not replaced. The generated Instantiator
            // returns the shared value when it is non-null and otherwise calls the earlier method.
            if (previousInstantiateMethodName != null && previousInstantiateMethodName.length() > 0) {
                String body = StringUtil.strcat("{\n    Object sharedValue = webAppAccess.callMethod(\"", instantiateMethodName,  //$NON-NLS-1$
                "\");\n    if (sharedValue != null) return sharedValue;\n" + //$NON-NLS-1$ 
                "    return webAppAccess.callMethod(\"", previousInstantiateMethodName, "\");\n"  //$NON-NLS-1$ //$NON-NLS-2$
                + "}"); //$NON-NLS-1$
                instantiateMethodName = name + "Instantiator"; //$NON-NLS-1$
                Method instantiator = webApp.addMethod(instantiateMethodName);
                instantiator.setBody(body);
                instantiator.setReturnType("Object");
            }
            
            // Set instantiation method
            v.setInstantiateMethod(instantiateMethodName);
            
            // Make sure we do it even though a value has been fetched
            v.setInitializeEveryFetch(true);
            
            // Track the on value change
            v.putProperty("valvatia.OnChangeMethod", StringUtil.strcat(name, ".onVariableChange")); //$NON-NLS-1$

            // Allow other family members to recognize this one
            v.putProperty(ID_PROPERTY, uniqueID);
            
            // Scoped to a page only
            if (Constants.Request.equals(scope)) {
                // This applies to Request scope only. A missing Page or "(None)" adds no listener,
                // "All Pages" adds one to every page, and any other value matches only the page
                // with that exact name.
                if (pageName != null && !pageName.equals(Constants.None)) {
                    for (Iterator it = webApp.getPages(); it.hasNext(); ) {
                        Page p = (Page) it.next();
                        if (p.getName().equals(pageName) || pageName.equals(Constants.All)) 
                            p.addEventListener("OnPageLoad", StringUtil.strcat(name, ".rePublishVariableValue")); //$NON-NLS-1$
                    }
                }
            }
            
            // Custom class checks run only at design time. The class must load and implement
            // VariableDataStore. Each failure adds a message and returns, which skips nothing,
            // since these are the last steps.
            if (context.isDesignTime() && Constants.Custom.equals(scope)) {
                if (customClass == null || customClass.length() == 0) {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SharedVariableBuilder.Missing_custom_class_input")); //$NON-NLS-1$
                    return;
                }
                
                Object customDataStore = DynamicClassLoader.getClassInstance(customClass);
                if (customDataStore == null) {
                    String msg = Messages.getString("SharedVariableBuilder.Cannot_load_custom_class"); //$NON-NLS-1$
                    msg = MessageFormat.format(msg, new Object[] { customClass });
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                    return;
                }
                
                if (!(customDataStore instanceof VariableDataStore)) {
                    String msg = Messages.getString("SharedVariableBuilder.Invalid_custom_class"); //$NON-NLS-1$
                    msg = MessageFormat.format(msg, new Object[] { customClass });
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                    return;
                }
            }
         }
    }
}
