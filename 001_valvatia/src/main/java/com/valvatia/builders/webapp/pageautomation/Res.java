/*
 * Looks up localized messages in the package resource bundle, loaded once when the class is
 * initialized.
 */
package com.valvatia.builders.webapp.pageautomation;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Res {
    private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.pageautomation.package"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Res() {
    }

    public static String getString(String key) {
        try{
            return RESOURCE_BUNDLE.getString(key);
        }catch (MissingResourceException e){
            // A missing key returns the key between exclamation marks, so "abc" gives "!abc!"
            // instead of an exception.
            return '!' + key + '!';
        }
    }
}
