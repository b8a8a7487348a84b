/*
 * Exposes configuration lookups as static methods that pass each key and default straight to
 * BSConfig, and maps getDocumentRoot and getWebInfDir to BSConfig's HTML root and home directory.
 * A lazily created instance is also available through getInstance, although none of the static
 * lookups need it.
 */
package com.valvatia.util;

import com.valvatia.BSConfig;

/**
 * The Singleton-pattern-based Properties object.
 * Delegates property lookups to BSConfig.
 *
 */
public class SystemProperties {

  private static SystemProperties systemProperties = null;

  public static SystemProperties getInstance() {
    // This first null check is done without a lock; createInstance repeats it while holding the
    // class lock, so only the first caller to get the lock builds the instance.
    if (systemProperties == null) {
      createInstance();
    }
    return systemProperties;
  }

  public static String getProperty(String key) {
    return BSConfig.getProperty(key);
  }

  public static String getProperty(String key, String defaultVal) {
    return BSConfig.getProperty(key, defaultVal);
  }

  public static boolean getPropertyBoolean(String key) {
    return BSConfig.getPropertyBoolean(key);
  }

  public static int getPropertyInt(String key, int defaultValue) {
    return BSConfig.getPropertyInt(key, defaultValue);
  }

  public static long getPropertyLong(String key, long defaultValue) {
    return BSConfig.getPropertyLong(key, defaultValue);
  }

  public static String getDocumentRoot() {
    return BSConfig.getHtmlRootDir();
  }

  public static String getWebInfDir() {
    return BSConfig.getHomedir();
  }

  private static synchronized void createInstance() {
    if (systemProperties == null) {
      systemProperties = new SystemProperties();
    }
  }

} // SystemProperties
