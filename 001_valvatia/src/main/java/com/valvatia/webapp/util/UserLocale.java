package com.valvatia.webapp.util;

import com.valvatia.model.VariableNotFoundException;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Class that provides convenience method to get the user locale.
 * The implementation supports a scheme where a variable can be
 * used to override the user locale information from the HTTP
 * header. The variable contains an XML target as follows:
 *    <LocaleInfo>
 *       <Language>fr</Language>
 *       <Country>CA</Country>
 *    </LocaleInfo>
 * 
 * The variable name is "LocaleInfo".
 */
public class UserLocale {
	private static final String LOCALE_INFO_VARIABLE_NAME = "LocaleInfo";
	private static final String LOCALE_INFO_COUNTRY_ELEMENT = "Country";
	private static final String LOCALE_INFO_LANGUAGE_ELEMENT = "Language";
	
	/**
	 * Any failure to peek the current model gives the JVM default locale, not an exception.
	 */
	public static Locale getCurrentLocale() {
		WebAppAccess webAppAccess = null;
		try {
			webAppAccess = CurrentWebAppAccessStack.peek();
		} catch (Exception noWebAppAccess) {
			// no current model available; the default locale will be returned
			webAppAccess = null;
		}
		return getCurrentLocale(webAppAccess);
	}

	/**
	 * Order of precedence: the LocaleInfo variable, then the request's locale, then the JVM
	 * default when there is no model.
	 */
	public static Locale getCurrentLocale(WebAppAccess webAppAccess) {
		if (webAppAccess == null) {
			// no current model available; returning default locale
			return Locale.getDefault(); 
		}
		IXml localeInfo = null;
		try {
			// get the locale informaton variable if present
			localeInfo = webAppAccess.getVariables().getXml(LOCALE_INFO_VARIABLE_NAME);
		} catch (VariableNotFoundException noVariable) {
			// no locale information available
			localeInfo = null;
		}
		// we found the locale information variable
		if (localeInfo != null) {
			// find the language component of the locale
			String language = localeInfo.getText(LOCALE_INFO_LANGUAGE_ELEMENT);
			// find the country component of the locale
			String country = localeInfo.getText(LOCALE_INFO_COUNTRY_ELEMENT);
			// there is language information
			if (!StringUtil.isEmpty(language)) {
				// there is a country component; create a new Locale object with this information
				if (!StringUtil.isEmpty(country)) {
					// For example, Language "fr" with Country "CA" gives fr_CA.
					return new Locale(language, country);
				// no country component
				} else {
					return new Locale(language);
				}
			}
		}
		// no locale information variable found; use locale from HTTP request
		HttpServletRequest request = webAppAccess.getHttpServletRequest(); 
		return request.getLocale();
	}
}
