package com.valvatia.appserver.logmanager;

import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.appserver.logmanager.package"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Log messages are keyed by their ids; a missing key throws MissingResourceException, which
	 * Log.toString catches to print the bare key and arguments.
	 */
	public static String getString(String key) {
		return RESOURCE_BUNDLE.getString(key);
	}
}
