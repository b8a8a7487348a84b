/*
 * Contract for objects that hand out a class loader on request.
 */
package com.valvatia.designer.core.extensions;

public interface IDynamicClassLoaderProvider {
	
	public ClassLoader getClassLoader();
}
