/*
 * Looks up UI strings by key in one resource bundle loaded when the class initializes.
 */
package com.valvatia.builders.webapp.adapters.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.adapters.ui.package";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages() {
	}
	/**
	 * A missing key returns the key between exclamation marks, so "title" yields "!title!".
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch(MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
