package com.valvatia.util;

/**
 * Implemented by objects that need to be notified when an object's key
 * has changed in a Hashtable.
 */
public interface KeyChangeHandler {
    
    /**
     * Takes the two keys directly rather than a KeyChange.
     */
    void keyChanged(Object oldKey, Object newKey);

}
