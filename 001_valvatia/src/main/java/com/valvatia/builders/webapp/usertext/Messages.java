/*
 * Looks up user-facing text in the locale that UserLocale reports for the current user.
 */
package com.valvatia.builders.webapp.usertext;

import com.valvatia.webapp.util.UserLocale;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to access resource bundle messages
 * 
 */
public class Messages 
{
  private static final String BUNDLE_NAME = "com.valvatia.builders.webapp.usertext.messages"; //$NON-NLS-1$

  private Messages()
  {
  }

  public static String getString(String key) 
  {
  	try
  	{
	  	Locale l = UserLocale.getCurrentLocale();
	  	// The bundle is fetched again on every call rather than cached, so each lookup follows the
	  	// locale current at that moment.
	  	ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, l);  	
	  	return RESOURCE_BUNDLE.getString(key);
	  } catch (MissingResourceException e) {
		  // A missing key comes back wrapped in exclamation marks, so key foo gives !foo!.
		  return new StringBuffer().append('!').append(key).append('!').toString();
	  }
  }
}
