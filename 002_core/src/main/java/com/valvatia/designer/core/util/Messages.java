package com.valvatia.designer.core.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages utility class
 * 
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.valvatia.designer.core.util.EclipseCoreUtil";
    /**
     * Loaded once when the class initializes, so a missing bundle makes this class unusable.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * private ctor to prevent construction
     *
     */
    private Messages() {
    }

    /**
     * Return the specified property
     * 
     * @return the specified property
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Unknown keys come back wrapped in '!', e.g. "foo" gives "!foo!", instead of
            // throwing.
            return (new StringBuffer()).append('!').append(key).append('!').toString();
        }
    }
}
