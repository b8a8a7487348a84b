/*
 * Defines how a WebApp's methods class source is generated, written, compiled and instantiated
 * after init.
 */
package com.valvatia.webapp.engine;

import com.valvatia.webapp.WebApp;

public interface WebAppMethodsGenerator
{
	void init(WebApp data);
	String generateSource();
	void writeSource(String source, boolean forceWrite);
	void compile(boolean force);
	Object instantiate();
	boolean needMethodsClass();
}
