/*
 * Lazily creates one shared resource holder for the webapp bundle and returns its bundle, a string
 * by key, or its locale. Every static accessor calls init first, so callers need no setup step.
 */
package com.valvatia.builders.webapp;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 *  Main way to access in code resources
 *  Use convenience statics
 *
 */
class WebAppRes extends BaseRes
{
	static WebAppRes theResObj = null;
  
	private WebAppRes()
	{
		super ("com.valvatia.builders.webapp.WebAppBundle"); //$NON-NLS-1$
	}
  
	static void init()
	{
		if (theResObj == null)
		{
			theResObj = new WebAppRes();
		}
	}
  
	static ResourceBundle res()
	{
		init();
		return theResObj.res;
	}
  
	static String res(String id)
	{
		init();
		return theResObj.res.getString(id);
	}
  
	static Locale locale()
	{
		init();
		return theResObj.locale;
	}
}
