package com.valvatia.util;

public interface IConstants {

    /**
     * These are compile-time constants, so classes that use them copy the values in; changing one
     * requires recompiling those classes.
     */
    public static final String 
                               SESSION_ID      = "_wae_session_id_",             // current session ID
                               REQUEST_COUNT   = "_wae_request_count_",          // incoming request count
                               USER_ID         = "_wae_user_id_",                // properties are user-based
                               COMPANY_NAME    = "IBM",                          // company name to display
                               PRODUCT_NAME    = "IBM",                          // product name to display
                               DISPLAYABLE_PRODUCT_VERSION = "6.0.0"             // product version to display
                               ;
}
