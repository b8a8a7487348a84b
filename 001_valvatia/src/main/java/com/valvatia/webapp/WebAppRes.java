/*
 * Lazily builds one shared resource holder for the bundle named com.valvatia.webapp.WebAppBundle;
 * every static accessor calls init first, so any of them can be the first call.
 */
package com.valvatia.webapp;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resource Bundle class for packages in the com.valvatia.webapp.* hierarchy
 * 
 */
public class WebAppRes extends BaseRes {

  static WebAppRes theResObj = null;

  private WebAppRes() {
    super("com.valvatia.webapp.WebAppBundle");
  }

  /**
   * Creates the holder only on the first call; later calls reuse the same instance.
   */
  static void init() {

    if (theResObj == null) {
      // we hope there is only one thread running init().
      theResObj = new WebAppRes();
    }
  }

  public static ResourceBundle res() {
    init();
    return theResObj.res;
  }

  public static String res(String name) {
    init();
    return theResObj.res.getString(name);
  }

  public static String getString(String name) {
    String sout = "";
    try {
      sout = res(name);
    } catch   (MissingResourceException e) {
      // A missing key is returned marked rather than thrown, e.g. "title" gives "!title!".
      sout = '!' + name + '!';
    }
    return sout;
  }

  public static Locale locale() {
    init();
    return theResObj.locale;
  }

}
