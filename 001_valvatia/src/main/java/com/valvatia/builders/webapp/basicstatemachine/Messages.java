/*
 * Resolves message text by key from a resource bundle that is loaded once, when the class
 * initializes.
 */
package com.valvatia.builders.webapp.basicstatemachine;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.basicstatemachine.package"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // An absent key gives, for example, !Foo! for key Foo instead of throwing.
            return '!' + key + '!';
        }
    }
}
