/*
 * Looks up localized text by key from this package's resource bundle, which is loaded once when
 * the class initializes.
 */
package com.valvatia.builders.webapp.service;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages for the ServiceBuilder
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.service.package";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back as "!key!" instead of failing.
			return '!' + key + '!';
		}
	}
}
