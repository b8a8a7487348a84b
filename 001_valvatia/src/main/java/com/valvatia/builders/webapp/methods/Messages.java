package com.valvatia.builders.webapp.methods;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.methods.package"; //$NON-NLS-1$

    /**
     * Loaded once at class initialization, so a missing bundle makes every use of this class fail.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     *
     * @param key the name of the string
     * @return the value of the indicated key
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key wrapped in '!' (for example "title" gives "!title!")
            // instead of throwing.
            return '!' + key + '!';
        }
    }
}
