package com.valvatia.webapp;

import java.util.Iterator;

/**
 * <b>ServiceOperation.java</b>.
 */
public interface ServiceOperation {

    /**
     * Returns the name of the operation.
     */
    public String getName();

    /**
     * Sets the name of the operation.
     */
    public void setName(String name);

    /**
     * Returns the description of the operation.
     */
    public String getDescription();

    /**
     * Sets the description of the operation.
     */
    public void setDescription(String description);

    /**
     * Get the execution method name
     */
    public String getExecutionMethodName();

    /**
     * Sets the execution method name.
     */
    public void setExecutionMethodName(String methodName);

    /**
     * Returns an iterator of ServiceParameter objects.
     */
    public Iterator getParameters();

    /**
     * Get a parameter by name.
     */
    public ServiceParameter getParameter(String name);

    /**
     * Add a parameter.
     */
    public ServiceParameter addParameter(String name, String variableName, int direction);

    /**
     * Returns the property with the given name
     */
    public Object getProperty(String key);

    /**
     * Add the property to hold internal state.
     */
    public void putProperty(String key, Object value);

    /**
     * Returns an iterator of property names (Strings)
     */
    public Iterator getProperties();

}
