/*
 * Keeps one shared set of string properties that callers set and read through a single instance
 * created when the class loads.
 */
package com.valvatia;

import java.util.Properties;

/**
 * This singleton class is to store properties used in bootstrapping.
 */

public class BSBootstrapConfig implements java.io.Serializable
{
	private final Properties bootstrapProps = new Properties();

	public static BSBootstrapConfig getInstance()
	{
		return instance;
	}

	private BSBootstrapConfig() {}

	public String getProperty(String key)
	{
		// Returns null for a key that was never set.
		return (bootstrapProps.getProperty(key));
	}

	public void setProperty(String key, String value)
	{
		bootstrapProps.setProperty(key, value);
	}

	/**
	 * Set during class initialization, so getInstance never returns null.
	 */
	private static BSBootstrapConfig instance = new BSBootstrapConfig();
}
