package com.valvatia.webapp;

import java.util.Map;

/**
 * <b>ServiceParameter.java</b>
 */
public interface ServiceParameter {

    /**
     * The parameter is an input parameter.
     */
    public static final int INPUT = 0;

    /**
     * The parameter is an output parameter.
     */
    public static final int OUTPUT = 1;

    /**
     * The parameter is an input and an output parameter.
     */
    public static final int IN_OUT = 2;

    /**
     * Returns the name of the parameter.
     */
    public String getName();

    /**
     * Sets the name of the parameter.
     */
    public void setName(String name);

    /**
     * Returns the description of the parameter using the given locale.
     */
    public String getDescription(String locale);

    /**
     * Sets the description of the parameter for the given locale.
     */
    public void setDescription(String locale, String description);

    /**
     * Returns a Map of locales to descriptions.
     */
    public Map getDescriptionsMap();

    /**
     * Return the direction of this parameter. One of INPUT, OUTPUT, IN_OUT
     */
    public int getDirection();

    /**
     * Set the direction of this parameter. One of INPUT, OUTPUT, IN_OUT
     */
    public void setDirection(int direction);

    /**
     * Return the name of the variable that holds the data for this parameter.
     */
    public String getVariableName();

    /**
     * Set the name of the variable that holds the data for this parameter.
     */
    public void setVariableName(String variableName);

}
