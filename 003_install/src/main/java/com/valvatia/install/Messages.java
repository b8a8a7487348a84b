/*
 * Looks up installer strings in the com.valvatia.install.Install resource bundle, which is loaded
 * once when the class initializes.
 */
package com.valvatia.install;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.install.Install"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks, e.g. !IA_LinkFileName!,
			// instead of throwing.
			return '!' + key + '!';
		}
	}
}
