/*
 * Looks up message text from the package resource bundle, returning the key wrapped in exclamation
 * marks (e.g. !Foo!) when the key is missing.
 */
package com.valvatia.builders.webapp;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
  private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.package"; //$NON-NLS-1$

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
  /**
   * Loads the bundle for the given locale on each call instead of using the cached default bundle.
   */
  public static String getString(Locale locale, String key) {
  	try {
    ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
    return resourceBundle.getString(key);
  	} catch (MissingResourceException e) {
  	return '!' + key + '!';
  	}
  }
}
