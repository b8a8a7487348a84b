package com.valvatia.profiles.storagehandler;

import java.util.HashMap;

/**
 *
 *  This is a simple KeySetFactory implementation whose key sets keep
 *  their keys in a map.
 *
 * @see KeySet
 * @see KeySetFactory
 */
public class DbKeySetFactoryImpl implements KeySetFactory
{

    /**
     * A simple implementation of KeySet, which has no interesting methods.
     */
    private class DbKeySetImpl extends KeySet
    {
	/**
	 * One map per key set. Keys are field names and values are the stored keys.
	 */
	private HashMap keyMap;

	/**
	 * standard constructor: nothing really to do besides call super
	 */
	public DbKeySetImpl()
	{
            super();
            keyMap = new HashMap();
	}

       /**
        * get the key cooresponding to the provided field name
        *
        * @param fieldName the name of the field we want to get a key for
        *
        * @return the key stored for this field, or null if there is none
        */
        public Object getKeyImpl(String fieldName)
	{
            Object result = null;
            // A missing field and a field stored with a null key both return null.
            result = keyMap.get(fieldName);
            return result;
	}

       /**
        * set the key cooresponding to the provided field name
        *
        * @param fieldName the name of the field we want to set a key for
        *
        * @param o the key for this field
        */
        public void setKeyImpl(String fieldName, Object o)
	{
            keyMap.put(fieldName, o);
	}


        /**
         * clear out the hashmap;
         */
        public void clearImpl(){
            keyMap.clear();
        }
    }

    /**
     * Get a new KeySet instance for the given object.
     *
     * @param objectForKeySet the object the key set belongs to
     *
     * @return a KeySet instance constructed with the given data
     */
    public KeySet getKeySetInstance(Object objectForKeySet)
    {
	// Each call builds a fresh, empty key set; the factory itself keeps no state between calls.
	KeySet result = new DbKeySetImpl();
        result.setObjectForKeySet(objectForKeySet);
	return result;
    }

}
