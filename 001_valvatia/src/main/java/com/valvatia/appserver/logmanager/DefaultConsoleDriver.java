package com.valvatia.appserver.logmanager;

/**
 * Default console logging driver.
 */
public class DefaultConsoleDriver {

}
