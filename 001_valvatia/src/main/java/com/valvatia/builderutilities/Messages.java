/*
 * Looks up text for the builder utilities in a bundle that is loaded once, with the default
 * locale, when the class initializes.
 */
package com.valvatia.builderutilities;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to access resource bundle messages
 * 
 */
public class Messages {
  private static final String BUNDLE_NAME = "com.valvatia.builderutilities.package"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle(BUNDLE_NAME);

  private Messages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // A missing key returns the key wrapped in exclamation marks, for example !foo!, rather than
      // throwing.
      return new StringBuffer().append('!').append(key).append('!').toString();
    }
  }

}
