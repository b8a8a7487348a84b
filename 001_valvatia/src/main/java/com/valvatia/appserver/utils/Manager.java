package com.valvatia.appserver.utils;

/**
 * Manager is an interface for components that are initialized
 * through the <code>init</code> method.
 */
public interface Manager {

    /**
     * Any failure during initialization is reported by throwing from init.
     */
    public void init() throws Exception;
}
