package com.valvatia.util;

import java.io.IOException;

/**
 * Exception class for the ObservableProperties class
 *
 */

public class ObservablePropertiesException extends IOException
{
    /**
     * Extends IOException so the constructors' IOException clause covers it.
     */
    public ObservablePropertiesException(String s)
    {
        super(s);
    }
}
