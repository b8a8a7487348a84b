package com.valvatia.util;

/**
 * Passed to <code>KeyChangeHandler</code> to indicate that an object's key
 * has changed in a Hashtable.
 */
public class KeyChange {
    private Object oldKey;
    private Object newKey;
    
    /**
     * Either key may be null; nothing here checks them, and both are kept as given.
     */
    public KeyChange(Object oldKey, Object newKey) {
      this.oldKey = oldKey;
      this.newKey = newKey;
    }
    
    public Object getOldKey() {
        return oldKey;
    }
    
    public Object getNewKey() {
        return newKey;
    }
}
