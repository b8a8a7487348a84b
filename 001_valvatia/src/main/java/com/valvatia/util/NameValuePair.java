package com.valvatia.util;

/**
 * This interface is used to publish a name value pair.
 */
public interface NameValuePair {

    /**
     * Returns the name.
     * @return The name property.
     */
    String getName();

    /**
     * Returns the value object.
     * @return The value object.
     */
    Object getValue();
}
