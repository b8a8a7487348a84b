/*
 * Looks up text for this package's tags in a bundle that is loaded once, with the default locale,
 * when the class initializes. A missing key returns a notice naming the key and bundle instead of
 * throwing.
 */
package com.valvatia.builders.webapp.tags;

import com.valvatia.util.StringUtil;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to access resource bundle messages
 * 
 */
public class Messages {
  private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.tags.package"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle(BUNDLE_NAME);

  private Messages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      // For example, a missing key Foo gives: Key "Foo" was not found in resource bundle, followed
      // by the bundle name.
      return StringUtil.printf(
          "Key \"{0}\" was not found in resource bundle \"{1}\".", key,
          BUNDLE_NAME);
    }
  }
}
