/*
 * Turns a handler ID into a configured class name and creates instances of named classes.
 * Subclasses supply buildHandlerName, and getClassNameFromID looks that name up in BSConfig.
 * getClassInstance keeps one exemplar per class name in a shared map and makes each new instance
 * from it.
 */
package com.valvatia.security;

import com.valvatia.BSConfig;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.IExemplar;

import java.text.MessageFormat;
import java.util.HashMap;

public abstract class HandlerFactoryBase implements SecurityConstants {
	protected abstract String buildHandlerName(String id);
	/**
	 * putExemplar replaces this map whole under a lock instead of changing it in place, so readers
	 * of the volatile field see either the old map or the new one.
	 */
	private static volatile HashMap exemplars = new HashMap(11);

/**
 * Instantiate a class.
 */

protected Object getClassInstance(String name) throws SecurityHandlerException {
	try {
				
		try {
			Object exemplar = exemplars.get(name);
			if(exemplar == null) {
				Class theClass = Class.forName(name);
				exemplar = theClass.newInstance();
				putExemplar(name, exemplar);
			}
			// An IExemplar makes its own instances; any other exemplar only supplies its class,
			// whose no-argument constructor runs again.
			if(exemplar instanceof IExemplar) {
				IExemplar e = (IExemplar)exemplar;
				return e.newInstance();
			} else {
				return exemplar.getClass().newInstance();
			}	
			
				
		} catch (ClassNotFoundException e) {
			// Classes found this way are not cached as exemplars.
			ClassLoader cl =
				new ServiceClassLoader();
			Class c = cl.loadClass(name);
			return c.newInstance();
		}
	} catch (Exception e) {
		// Every failure, including one from the fallback loader, is rethrown as a
		// SecurityHandlerException that names the class.
		String msg = MessageFormat.format(SecurityRes.res("COULD_NOT_INSTANTIATE"), name,e.toString());
		throw new SecurityHandlerException(msg);
	}	
}

private static synchronized void putExemplar(String name, Object exemplar) {
	if(!exemplars.containsKey(name)) {
		HashMap newExemplar = new HashMap();
		newExemplar.putAll(exemplars);
		newExemplar.put(name,exemplar);
		exemplars = newExemplar;
	}
}

protected String getClassNameFromID(String id) throws SecurityHandlerException {

	// A null ID falls back to core.
	if (id == null)
		id = SECURITY_CORE;
	String propName = buildHandlerName(id);
	String className = BSConfig.getProperty(propName);
	if (className == null) {
		String msg = MessageFormat.format(SecurityRes.res("HANDLER_DOES_NOT_EXIST"),propName);
		throw new SecurityHandlerException(msg);
	}
	//strip surrounding blanks when the configured value ends with a space
	if (className.endsWith(" "))
		className = className.trim();
	return className;
}

}
