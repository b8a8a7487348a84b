/*
 * Looks up strings in a resource bundle loaded once, at class initialization. A missing key
 * returns the key wrapped in '!' instead of throwing, so "X.0" gives "!X.0!".
 */
package com.valvatia.factory.model.implementation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.valvatia.factory.model.implementation.messages"; //$NON-NLS-1$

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
