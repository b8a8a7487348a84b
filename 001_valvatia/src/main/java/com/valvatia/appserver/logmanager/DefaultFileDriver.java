package com.valvatia.appserver.logmanager;

/**
 * Default file logging driver.
 */
public class DefaultFileDriver {

}
