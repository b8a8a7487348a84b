/*
 * Looks up localized strings for this package in its resource bundle; a missing key returns the
 * key between exclamation marks, such as "!X!" for "X", instead of throwing.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.pageautomation.content.package"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
