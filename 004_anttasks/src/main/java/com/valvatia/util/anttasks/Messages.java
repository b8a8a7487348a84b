/*
 * Looks up strings in one resource bundle loaded when the class initializes, and returns a marked
 * key instead of throwing when a key is missing.
 */
package com.valvatia.util.anttasks;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.util.anttasks.anttasks"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key "abc" returns "!abc!".
			return '!' + key + '!';
		}
	}
}
