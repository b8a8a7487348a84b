package com.valvatia.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Simple class for bundles. It gives derived classes the ability to easily get resource strings
 * from the resource bundle for the base class.
 */
public abstract class BaseRes {
    
    /**
     * The default Locale at construction time, used to load the bundle.
     */
    protected Locale locale = null;
    
    /**
     * The resource handle we use to retrieve our strings from.
     */
    protected ResourceBundle res = null;


    /**
     * Protected constructor for derived classes to use.
     * Loads the named resource bundle for the default locale.
     */
    protected BaseRes(String strBundleName)
    {
        // Default to using OS Locale
        locale = Locale.getDefault();
        // The bundle is loaded once for the default locale at construction, so later default
        // changes do not affect it. A missing bundle throws MissingResourceException.
        res = ResourceBundle.getBundle(strBundleName, locale);
    }
}
