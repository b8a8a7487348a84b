package com.valvatia;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads the "com.valvatia.BowBundle" bundle once, on first use, and shares it through theResObj.
 */
class BowRes extends BaseRes
{
  static BowRes theResObj = null;

  private BowRes()
  {
    super("com.valvatia.BowBundle");
  }
  
  static void init()
  {
    if (theResObj == null)
      theResObj = new BowRes();
  }
  
  static ResourceBundle res()
  {
    init();
    return theResObj.res;
  }
  
  /**
   * Unlike getString, this throws MissingResourceException when the id is absent.
   */
  static String res(String id)
  {
    init();
    return theResObj.res.getString(id);
  }

  /** this method looks up a resource string in the service ResourceBundle.
   * If the key is not found, a resource bundle exception is not thrown but,
   * rather, the key is wrapped in '!' characters and returned.
   */
  public static String getString(String key) {
      try {
          init();
          return theResObj.res.getString(key);
      } catch (MissingResourceException e) {
          // A missing key comes back as "!key!", so callers always get a non-null string to print.
          return "!"+key+"!";
      }
  }

  static Locale locale()
  {
    init();
    return theResObj.locale;
  }
}
