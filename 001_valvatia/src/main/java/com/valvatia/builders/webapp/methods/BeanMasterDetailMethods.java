/*
 * Declares an empty public class with no fields or methods.
 */
package com.valvatia.builders.webapp.methods;

public class BeanMasterDetailMethods
{
}
