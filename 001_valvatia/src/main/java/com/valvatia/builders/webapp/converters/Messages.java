package com.valvatia.builders.webapp.converters;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.converters.package";//$NON-NLS-1$

    /**
     * Loaded once when the class initializes.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * Return the string corresponding to the passed resource key.
     * 
     * @param key
     *            The resource key.
     * @return The corresponding resource string.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns "!key!" instead of throwing, so key "Foo" shows as "!Foo!".
            return '!' + key + '!';
        }
    }
}
