package com.valvatia.webapp;

/**
 * An interface used by ConfigBuilders to provide a generic way
 * of storing configuration object data that is used when
 * generating/merging using this builder.
 *
 */
public interface ConfigInfo
    extends WebAppObject
{
	/**
	 * Returns the configuration object stored for this builder.
	 */
	public Object getConfigObject();
	
	/**
	 * Sets the configuration object stored for this builder.
	 */	
	public void setConfigObject(Object o);
	
}
