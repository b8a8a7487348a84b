package com.valvatia.appserver.logmanager;

import java.util.Properties;

/**
 * All driver classes must implement ILogDriver and serve as the connection between the
 * log driver and the LogManager.
 *
 */

public interface ILogDriver{	
	/**
	 * Takes a plain Object, so implementations check the type they receive.
	 */
	void notify(Object o);
	void close();
	void init(Properties props);
	void flush();
	String toString();
}
