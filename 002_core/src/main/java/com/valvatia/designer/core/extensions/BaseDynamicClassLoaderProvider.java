package com.valvatia.designer.core.extensions;

/**
 * Base for dynamic class loader providers. Callers must handle the null loader this default
 * returns.
 */
public class BaseDynamicClassLoaderProvider implements IDynamicClassLoaderProvider {

	public ClassLoader getClassLoader() {
		// Default implementation provides no class loader; subclasses may
		// override.
		return null;
	}

}
