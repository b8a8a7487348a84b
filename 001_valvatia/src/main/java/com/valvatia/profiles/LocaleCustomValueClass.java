package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;

import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
* This class is an implementation of the ProfileUpdateValue interface. The custom value class will update
* all of the profile values with real values.
* Example values would be the client language, the client country.
* This class ignores any preview context, since it's actually getting real information from the
* HttpServletRequest object.
*/
public class LocaleCustomValueClass implements ProfileUpdateValue
{
	public static final String COUNTRY_CODE_ENTRY = "CountryCode";
	public static final String LANGUAGE_CODE_ENTRY = "LanguageCode";

	public void updateProfileValues(HttpServletRequest request, Profile profile, String modelName, String explicitProfileName, ModelInstanceCreator modelCreator)
	{
		// If there is an explicitProfileName, then we use it (don't change). 
		if (explicitProfileName != null && explicitProfileName.length() > 0) {
			// A non-empty explicit profile name leaves every value untouched. An empty string is
			// treated like null.
			return;
		}

		// Get the locale for this request.
		// Note: we don't really care about the model name, since this one doesn't use the model. 
		// If there is no locale, then we do nothing and leave values alone.
		Locale loc = request.getLocale();
		// Per the servlet API, getLocale falls back to the server default locale, so values are
		// normally overwritten.
		if (loc != null)
		{
			Iterator profValues = profile.getValues();
			while (profValues.hasNext())
			{
				ProfileValue pv = (ProfileValue)profValues.next();
				// Entry names must match exactly, including case. Any other entry keeps its stored
				// value.
				String entryname = pv.getName();
				// Get the country code from the locale			
				if (entryname.equals(COUNTRY_CODE_ENTRY))
				{
					// A locale without a country, such as "en", yields "" here, and that replaces
					// the stored value.
					pv.setData(loc.getCountry());
				}
				// Get the language code from the locale			
				else if (entryname.equals(LANGUAGE_CODE_ENTRY))
				{
					pv.setData(loc.getLanguage());
				}
			}
		}
	}
}
