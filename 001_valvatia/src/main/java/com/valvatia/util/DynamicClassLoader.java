package com.valvatia.util;

import com.valvatia.engine.ServiceClassLoader;

/**
 * Creates class instances through ExemplarManager and loads classes
 * through a ServiceClassLoader.
 */
public class DynamicClassLoader {
	
	
	/**
	 * 
	 * @param strClassName java.valvatia.extension.ContentServices
	 * @return a new instance of the class, or null if it could not be created
	 */
	public static Object getClassInstance(String strClassName){
		// Delegates to ExemplarManager, so a cached exemplar is used before any reflective
		// creation.
		return ExemplarManager.getClassInstance(strClassName);
	}
	
	/**
	 * Loads the named class through a ServiceClassLoader.
	 * 
	 * @param strClassName java.valvatia.extension.ContentServices
	 * @return the loaded class
	 */
	public static Class loadClass(String strClassName){
		try {
			// A new ServiceClassLoader is made on every call. ClassNotFoundException is rethrown
			// unchecked as WrappedException, so callers need no throws clause.
			ClassLoader cl=new ServiceClassLoader();  
			return cl.loadClass(strClassName);
		} catch (ClassNotFoundException e) {
			throw new WrappedException(e);
		}
	}

}
