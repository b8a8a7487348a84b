/*
 * Declares an empty public class with no fields or methods.
 */
package com.valvatia.appserver.logmanager;

public class LogAdmin {
}
