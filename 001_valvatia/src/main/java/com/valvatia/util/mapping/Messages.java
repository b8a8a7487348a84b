/*
 * Looks up message text by key in the package's resource bundle, which is loaded once when the
 * class initializes.
 */
package com.valvatia.util.mapping;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.valvatia.util.mapping.package";
	
	private static final ResourceBundle RESOURCE_BUNDLE =
	ResourceBundle.getBundle(BUNDLE_NAME);
	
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
			// fall through and return the key marked as missing
		}
		
		// A missing key comes back between exclamation marks, so key X yields "!X!" instead of an
		// exception.
		return '!' + key + '!';
	}
}
