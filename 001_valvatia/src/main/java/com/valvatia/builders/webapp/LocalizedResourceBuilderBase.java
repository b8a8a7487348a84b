package com.valvatia.builders.webapp;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.IExemplar;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Holds the variable and property names shared by the localized resource builders.
 */
public class LocalizedResourceBuilderBase implements IExemplar
{

    	public static final String LOCALIZED_RESOURCE_VARIABLE = "Localized Resource Variable";
	
	protected static final String LOCALIZEDRESOURCE_LOCALINFO_VARIABLE = "LocaleInfo";
	protected static final String DEFAULT_LOCALE_UNAVAILABLE = "valvatia.LocalizedResource_DefaultInfoUnavailable";

	// Loads the bundle through the service class loader first and falls back
	// to this class's own class loader if it is not found there.
	public ResourceBundle getResourceBundle(String bundleName, String language, String country)
	throws MissingResourceException {
		ResourceBundle bundle = null;

		try {
			bundle = ResourceBundle.getBundle(bundleName, new Locale(language, country), new ServiceClassLoader());
		}
		catch (MissingResourceException mre) {
			// not found by the service class loader, so try the current class loader
			// explicitly
			bundle = ResourceBundle.getBundle(bundleName, new Locale(language, country), getClass().getClassLoader());
		}

		// If the fallback lookup also fails, its MissingResourceException reaches the caller.
		return bundle;
	}

	public Object newInstance() {
		return new LocalizedResourceBuilderBase();
	}
}
