package com.valvatia.methods.adapters.events;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides a manager that is used to access property broker specific services
 * such as determining if wired properties are active.
 */
public abstract class PropertyBrokerManager {
    
    /**
     * Prefers the manager stored on the request attribute, otherwise a new default that reports no
     * active wires, so the result is never null. A null request throws NullPointerException.
     */
    public static PropertyBrokerManager getPropertyBrokerManager(HttpServletRequest request) {
        PropertyBrokerManager propertyBrokerManager = (PropertyBrokerManager)request.getAttribute("wpf.property.broker.manager");
        if (propertyBrokerManager == null)
            propertyBrokerManager = new DefaultPropertyBrokerManager();
        return propertyBrokerManager;
    }    
    
    public static boolean areWiresActive(HttpServletRequest request, String propertyName) {
        PropertyBrokerManager propertyBrokerManager = getPropertyBrokerManager(request);
        return propertyBrokerManager.areWiresActive(propertyName);
    }    
    
    /**
     * Returns true at the first name with active wires; an empty array gives false and a null
     * array throws NullPointerException.
     */
    public static boolean areWiresActive(HttpServletRequest request, String[] propertyNames) {
        PropertyBrokerManager propertyBrokerManager = getPropertyBrokerManager(request);
        int len = propertyNames.length;
        for(int i=0;i< len; i++) {
            String propertyName = propertyNames[i];
            if (propertyBrokerManager.areWiresActive(propertyName))
                return true;
        }
        return false;
    }    
    
    /**
     * Private class provides a default implementation of the property broker
     * manager.
     */
    private static class DefaultPropertyBrokerManager extends PropertyBrokerManager {
    
        /**
         * Used when no property broker manager is present on the request,
         * so wires are never reported as active.
         */
        public boolean areWiresActive(String propertyName) {
            return false;
        }
    }
    
    public abstract boolean areWiresActive(String propertyName);    
}
