package com.valvatia.webapp;

import java.util.Iterator;

/**
 * <b>RequestInputs.java</b>
 *
 * An object used to track incoming users request state.
 */
public interface RequestInputs {

    /**
     * Gets a single value corresponding to an input name.
     */
    public String getInputValue(String name);

    /**
     * Returns an iterator of the input names.
     */
    public Iterator getInputNames();

    /**
     * Return an iterator of (String) values associated with the given name. If no such name is present
     * then return null.
     */
    public Iterator getInputValues(String name);

}
