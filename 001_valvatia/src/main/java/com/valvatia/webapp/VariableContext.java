package com.valvatia.webapp;

/**
 * <b>VariableContext.java</b>
 *
 * This interface allows clients to get at the state of the variable being acted on and use it to
 * call methods.
 * <ul>
 * <li>callMethod(methodName, args) -- calls a method with the given arguments.
 * <li>callMethod(methodName) -- calls a method.
 * <li>setRequestAttribute(key, value) -- this sets a request attribute.
 * <li>getRequestAttribute(key) -- this gets a request attribute.
 * </ul>
 */
public interface VariableContext {

    /**
     * Invokes the named method with args in order. The result is whatever that method returns.
     */
    public Object callMethod(String methodName, Object[] args);

    /**
     * Same as the two-argument form, with no arguments passed.
     */
    public Object callMethod(String methodName);

    /**
     * Stores a value as a request attribute, which getRequestAttribute reads back by the same key.
     */
    public void setRequestAttribute(String key, Object value);

    public Object getRequestAttribute(String key);

}
