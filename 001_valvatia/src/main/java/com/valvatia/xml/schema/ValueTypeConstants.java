/*
 * Package-private string constants naming the value types boolean, string and complex, and the
 * compositor kinds ALL, CHOICE and SEQUENCE.
 */
package com.valvatia.xml.schema;

interface ValueTypeConstants {

    public static final String VALUE_TYPE_BOOLEAN = "boolean";
    public static final String VALUE_TYPE_STRING = "string";
    public static final String VALUE_TYPE_COMPLEX = "complex";
    public static final String COMPOSITOR_ALL = "ALL";
    public static final String COMPOSITOR_CHOICE = "CHOICE";
    public static final String COMPOSITOR_SEQUENCE = "SEQUENCE";
}
