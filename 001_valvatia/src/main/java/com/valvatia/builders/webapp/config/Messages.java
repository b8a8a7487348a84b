/*
 * Resolves message keys to text from one resource bundle, which is loaded once when the class
 * initializes.
 */
package com.valvatia.builders.webapp.config;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.config.package"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A key with no bundle entry comes back as, for example, "!Foo!" instead of raising an
			// exception.
			return '!' + key + '!';
		}
	}
}
