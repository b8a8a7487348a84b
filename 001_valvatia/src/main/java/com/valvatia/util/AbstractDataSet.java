package com.valvatia.util;

import java.util.Iterator;

/**
 * Attribute store keyed by name. Values are set, read, listed and removed by name, and store()
 * saves the current set. How and where it is saved is left to each implementation.
 */
public interface AbstractDataSet {
    
    /**
     *  sets the attribute of the data set
     * @param attributeName the name of the attribute to be set
     * @param attributeValue the value of the attribute
     */
    public void setAttribute(String attributeName, Object attributeValue);

    /**
     *  gets the value of an attribute based on its name
     * @param attributeName the attribute name to be fetched
     */
    public Object getAttribute(String attributeName);

    /**
     *  returns an iterator over the names of all the attributes 
     * set in the current data set store
     * @return an iterator over the names of all the 
     * attributes set in the current data set store
     * @see #setAttribute
     */
    public Iterator getAttributeNames();

    /**
     * removes attributes from a data set store based on its attribute name
     * @param attributeName the name of the attribute to be removed
     * @see #setAttribute
     */
    public void removeAttribute(String attributeName);

    /**
     *  saves the data set store
     */
    public void store();
}
