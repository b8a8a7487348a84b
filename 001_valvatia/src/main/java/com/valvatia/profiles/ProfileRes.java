/*
 * Lazily creates one shared resource object for the profiles bundle and reads localized strings
 * and the locale from it.
 */
package com.valvatia.profiles;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * ProfileRes package resources.
 */
 
class ProfileRes extends BaseRes
{
  static ProfileRes theResObj = null;

  private ProfileRes()
  {
    super("com.valvatia.profiles.ProfileBundle");
  }
  
  static void init()
  {
    // This is a lazy check, so the first caller of any accessor creates the instance.
    if ( theResObj == null )
      theResObj = new ProfileRes();
  }
  
  static ResourceBundle res()
  {
    init();
    return theResObj.res;
  }
  
  static String res( String id )
  {
    init();
    // Unlike getString, a missing key here lets the MissingResourceException reach the caller.
    return theResObj.res.getString(id);
  }

  public static String getString(String key)
  {
    init();
    try
    {
      return theResObj.res.getString(key);
    }
    catch (MissingResourceException e)
    {
      // A missing key comes back marked instead of throwing: key "X.0" gives "!X.0!".
      return new StringBuffer().append('!').append(key).append('!').toString();
    }
  }
  
  static Locale locale()
  {
    init();
    return theResObj.locale;
  }
}
