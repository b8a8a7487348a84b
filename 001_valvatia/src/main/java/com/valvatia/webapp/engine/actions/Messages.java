/*
 * Looks up localized message text by key in the actions package resource bundle, which is loaded
 * once when the class initializes.
 */
package com.valvatia.webapp.engine.actions;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.webapp.engine.actions.messages";//$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks, such as "!MethodAction.0!",
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}
