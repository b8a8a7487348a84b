/*
 * Looks up localized launching strings from a resource bundle loaded once when the class
 * initializes; a missing key returns the key wrapped in exclamation marks, such as "!Foo!",
 * instead of throwing.
 */
package com.valvatia.designer.core.launching;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.valvatia.designer.core.launching.DesignerCoreLaunching"; //$NON-NLS-1$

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
