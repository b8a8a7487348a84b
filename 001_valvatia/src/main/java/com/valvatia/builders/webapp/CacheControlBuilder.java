package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.CacheControl;

import java.util.HashMap;
import java.util.Map;

/**
 * The CacheControlBuilder is used to add an action cache to
 * cache a specific Page or WebAppAction.
 */
public class CacheControlBuilder implements WebAppBuilder, IExemplar {

    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        String builderName = builderInputs.getString("Name", null);
        String actionToCache = builderInputs.getString("ActionToCache", null);
        // TimeOut is in seconds, defaulting to 300; it becomes milliseconds below, e.g. 300
        // becomes 300000.
        String timeOutString = builderInputs.getString("TimeOut", "300");
        IXml   keys = builderInputs.getXml("Keys", null);

        // The action to cache is a required input.
        if(actionToCache == null){
            // Nothing is generated or registered without an action to cache.
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("CacheControlBuilder.Missing_required_input_6")); //$NON-NLS-1$
            return;
        }

        // Here we set the builderName input to be the actionToCache if it has not been set yet.
        // This is only done at design time.
        if(genContext.isDesignTime() && (builderName == null || builderName.length() == 0))
            builderInputs.setString("Name", actionToCache);

        // The timeout is given in seconds; it is brought to milliseconds below.
        int timeOut = 300;
        try{
            timeOut = Integer.parseInt(timeOutString);
        }catch(Exception e){
            // On a non-numeric timeout the default of 300 seconds stays in effect and a message is
            // added.
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("CacheControlBuilder.Invalid_number_format_for_timeout_-_using_default_of_300_8")); //$NON-NLS-1$
        }

        // Create the method used to generate the cacheKey
        String cacheKeyMethod = createKeysMethod(webApp, keys, actionToCache);
        
        // One map per WebApp, shared by all CacheControl builder calls and keyed by action name; a
        // second call for the same action replaces the earlier entry.
        Map cacheControlMap = (Map)webApp.getProperty("valvatia.CacheControl");
        if(cacheControlMap == null){
            cacheControlMap = new HashMap();
            webApp.putProperty("valvatia.CacheControl",cacheControlMap);
        }
        CacheControl cacheControl = new CacheControl(timeOut * 1000, false);
        cacheControl.setCacheKeyMethod(cacheKeyMethod);
        
        cacheControlMap.put(actionToCache, cacheControl);
    }
    
    /**
     * Creates a method which concatenates the cache keys to generate the cacheKey.
     * @param webApp the webapp
     * @param keys the cacheKeys for the action to be cached
     * @param actionToCache the action to be cached
     * @return the name of the generated method, or null if no keys were given
     */
    private String createKeysMethod(WebApp webApp, IXml keys, String actionToCache){
        String methodName = null;
        StringBuffer body;
        String indirectReference; 
        int numKeys = 0;
        // No Keys input means no key method, and a null method name is stored on the CacheControl.
        if(keys == null) return methodName;

        body = new StringBuffer("{\n");
        // The generated key is the action name plus "_" plus each non-null key value with no
        // separator. For example, action "Main" with keys "a" and "b" gives "Main_ab".
        body.append("    StringBuffer cacheKey = new StringBuffer(\"");
        body.append(actionToCache);
        body.append("_\"");
        body.append(");\n");
        body.append("    String key = null;\n");
        
        String sourceCode;
        IXml keyEntry = keys.getFirstChildElement();
        while(keyEntry != null){
            indirectReference = keyEntry.getText("Key");
            if(indirectReference != null && indirectReference.length() > 0){
                sourceCode = webApp.generateIndirectReference(indirectReference, "String");
                if(sourceCode != null && sourceCode.length() > 0){
                    body.append("    key = ");
                    body.append(sourceCode);
                    body.append(";\n");
                    body.append("    if(key != null)\n");
                    body.append("        cacheKey.append(key);\n");
                    numKeys++;
                }
            }
            keyEntry = keyEntry.getNextSiblingElement();
        }
            
        body.append("    return cacheKey.toString();\n}");

        // The method is added only if at least one key produced code; otherwise null is returned
        // and the built body is discarded.
        if(numKeys > 0){
            // Dots become underscores to form a valid method name, e.g. "Page1.submit" becomes
            // "getCacheKey_Page1_submit".
            methodName = new StringBuffer().append("getCacheKey_").append(actionToCache.replace('.','_')).toString();
            Method keyMethod = webApp.addMethod(methodName);
            keyMethod.setReturnType("String");
            keyMethod.setHidden(true);
            keyMethod.setBody(body.toString());
        }
        
        return methodName;
    }
    
	public Object newInstance() {
		return new CacheControlBuilder();		
	}


}
