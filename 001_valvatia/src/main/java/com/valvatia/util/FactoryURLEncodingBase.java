package com.valvatia.util;

import com.valvatia.BSConfig;

/**
 * Handles live server's configuration lookup for the declarative url encoding/decoding.
 */
public abstract class FactoryURLEncodingBase
{
    /**
     * Gets the url encoding that is being used as a matter of policy.
     * 
     * @return the url encoding or null if policy is to defer to JVM
     *         defaults (see <code>URLEncoder</code> for more details).
     */
    protected static String getEncoding() {
        // If declared so, returning null signifies not to provide encoding at all
        if (BSConfig.getPropertyBoolean(USE_DEFAULT_ENCODING_PROPERTY)) {
            // useDefault is checked before the override encoding, so when it is true it wins even
            // if an encoding is also configured. Callers then fall back to the JVM default
            // encoding. Without it, the override property applies, else UTF-8.
            return null;
        }
        
        // Else return declared urlEncoding with reasonable default
        return BSConfig.getProperty(ENCODING_OVERRIDE_PROPERTY, DEFAULT_ENCODING);
    }

    /** 
     * String constant for UTF-8 as default encoding.
     */
    private static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$
    
    /** 
     * Property name that accesses encoding override value
     */
    private static final String ENCODING_OVERRIDE_PROPERTY =
        "valvatia.URLEncoding.override.encoding"; //$NON-NLS-1$

    /** 
     * Property name that accesses indicator for whether to declare use of a default (null) encoding value
     * <p>
     * Users may set a null encoding and thereby revert to the JDK's
     * default if they choose by setting this property to the value <code>true</code>.
     */
    private static final String USE_DEFAULT_ENCODING_PROPERTY =
        "valvatia.URLEncoding.override.useDefault"; //$NON-NLS-1$
}
