/*
 * Interface for a named value with an int type code taken from the INITIALIZATION_TYPE constants.
 */
package com.valvatia.webapp;

public interface InitializationProperty {

    public int getInitializationType();
    public void setInitializationType(int type);

    public String getName();
    public void setName(String name);

    public Object getValue();
    public void setValue(Object value);

    /**
     * Interface fields are implicitly static and final, so these are constants.
     */
    public final int INITIALIZATION_TYPE_VALUE = 1;
    public final int INITIALIZATION_TYPE_VALUE_REF = 2;

    /**
     * The default is the plain value code, 1.
     */
    public final int INITIALIZATION_TYPE_DEFAULT = INITIALIZATION_TYPE_VALUE;

}
