/*
 * Gives static access to the security message bundle through one shared instance, which the first
 * call to any accessor creates.
 */
package com.valvatia.security;

import com.valvatia.util.BaseRes;

import java.util.Locale;
import java.util.ResourceBundle;

class SecurityRes extends BaseRes {
	static SecurityRes theResObj = null;

	private SecurityRes() {
		super("com.valvatia.security.SecurityBundle");
	}

	static void init() {
		if (theResObj == null)
			theResObj = new SecurityRes();
	}

	static ResourceBundle res() {
		init();
		return theResObj.res;
	}

	static String res(String id) {
		init();
		// If the ID is absent from the bundle, getString throws MissingResourceException.
		return theResObj.res.getString(id);
	}

	static Locale locale() {
		init();
		return theResObj.locale;
	}
}
