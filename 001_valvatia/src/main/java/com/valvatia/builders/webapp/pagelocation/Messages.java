/*
 * Looks up localized strings in a resource bundle that is loaded once when the class initializes.
 */
package com.valvatia.builders.webapp.pagelocation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.pagelocation.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back as the key between exclamation marks, for example
			// "!title!", instead of throwing.
			return '!' + key + '!';
		}
	}
}
