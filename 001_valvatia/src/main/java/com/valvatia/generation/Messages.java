/*
 * Looks up strings by key in a resource bundle that is loaded once, when the class initializes.
 */
package com.valvatia.generation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    
	private static final String BUNDLE_NAME = "com.valvatia.generation.package"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
	    try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key does not throw; it returns the key between exclamation marks, so key X
            // gives !X!.
            return new StringBuffer().append('!').append(key).append('!').toString();
        }
	}
}
