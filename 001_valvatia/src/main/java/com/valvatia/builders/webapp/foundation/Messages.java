/*
 * Resolves message keys for this package through a resource bundle loaded once, when the class
 * initializes.
 */
package com.valvatia.builders.webapp.foundation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.foundation.package"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e)
		{
			// A missing key such as foo comes back as "!foo!" instead of an exception.
			return '!' + key + '!';
		}
	}
}
