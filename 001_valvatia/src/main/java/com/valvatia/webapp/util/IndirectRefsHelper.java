package com.valvatia.webapp.util;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;

public class IndirectRefsHelper {
    
    public static final String METHOD_BASENAME = "_IRResolver_";
    public static final String PROP_REFSHELPER = "valvatia.IndirectRefsHelper";
    
    private HashMap indexMap = new HashMap();
    private WebApp webApp;
    
    private IndirectRefsHelper(WebApp webApp) {
        this.webApp = webApp;
    }
    
    public static IndirectRefsHelper getInstance(WebApp webApp) {
        // One helper per WebApp, cached as a property so the name counters persist across calls.
        IndirectRefsHelper helper = (IndirectRefsHelper) webApp.getProperty(PROP_REFSHELPER);
        if (helper == null) {
            helper = new IndirectRefsHelper(webApp);
            webApp.putProperty(PROP_REFSHELPER, helper);
        }
        return helper;
    }
    
    /**
     * Returns the first unique name of the form "baseName" followed by an
     * increasing integer starting at 1.
     * @return the first non-colliding name at the time of request
     */
    public String getUniqueActionName(String baseName) {
        // Counter per base name, first name ends in 1. Names already used by an action are skipped
        // and the counter still advances, so if "_IRResolver_2" exists the next call after
        // "_IRResolver_1" gives "_IRResolver_3".
        Integer i = (Integer) indexMap.get(baseName);
        if (i == null) {
            i = new Integer(0);
        }
        String name = null;
        do {
            i = new Integer(i.intValue() + 1);
            indexMap.put(baseName, i);
            name = StringUtil.strcat(baseName, i.toString());
        } while (webApp.getAction(name) != null);
    
        return name;
    }
    
    /**
     * 
     * @param webapp the target webapp
     * @param expression the source expression
     * @param runtimeType the runtimetype of the above expression
     * @return the name of the newly generated method
     */
    public static String makeGetReferenceMethod(WebApp webapp, String expression, String runtimeType) {
        IndirectRefsHelper helper = IndirectRefsHelper.getInstance(webapp);
        String methodName = helper.getUniqueActionName(METHOD_BASENAME);
        Method method = webapp.addMethod(methodName);
        method.setHidden(true);
        method.setReturnType("Object");
       
        StringBuffer sb = new StringBuffer();
        // The body has the form "{\n    return <reference>;\n}".
        sb.append("{\n");
        sb.append("    return ");
        String classname = runtimeType;
        // "java.lang.Integer" becomes "Integer" (ten characters removed); any case of "string"
        // becomes "String"; every other type is treated as Object.
        if (classname.startsWith("java.lang.")) {
        	classname = classname.substring(10);
        }
        else if (classname.equalsIgnoreCase("String")) {
        	classname = "String";
        }
        else
        	classname = "Object";
        
        sb.append(webapp.generateIndirectReference(expression, classname));
        sb.append(";\n}");

        method.setBody(sb.toString());
        
        return methodName;
    }
    
    public String toString() {
        return indexMap.toString();
    }
}
