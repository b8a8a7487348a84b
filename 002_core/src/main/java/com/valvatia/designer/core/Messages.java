/*
 * Looks up designer core message strings from the DesignerCore resource bundle, which is loaded
 * once when the class initializes.
 */
package com.valvatia.designer.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads messages from the designer core resource bundle.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.designer.core.DesignerCore"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back marked rather than failing, so key X yields !X!.
			return '!' + key + '!';
		}
	}
}
