/*
 * Carries a reason code and a detail message for failures in JSP generation and compilation; the
 * command-line entry point tells reasons apart by comparing them to these constants with ==.
 */
package com.valvatia.util.compile;

/**
 * This is used by the JSPCompile program to indicate errors
 */
public class JSPCompileException extends RuntimeException {
    public static final String ERROR_SERVER_DOWN = "server_down"; //$NON-NLS-1$
    public static final String ERROR_SERVER_INTERNAL = "server_internal"; //$NON-NLS-1$
    public static final String ERROR_SERVER_AUTH_EXPECTED = "server_auth"; //$NON-NLS-1$
    public static final String ERROR_MALFORMED_URL = "malformed_url"; //$NON-NLS-1$
    public static final String ERROR_URL_NOT_FOUND = "url_not_found"; //$NON-NLS-1$
    public static final String ERROR_GENERAL = "general"; //$NON-NLS-1$
    /**
     * Holds one of the ERROR_ constants above.
     */
    private String errorReason;
    private String errorDetail;

    public JSPCompileException(String reason,String detail) {
        errorReason = reason;
        // A null detail, as passed for server-down and malformed-URL failures, is replaced by a
        // default localized message, so the detail is non-null unless setErrorDetail later stores
        // null.
        if (detail != null)
            errorDetail = detail;
        else
            errorDetail = Messages.getString("JSPCompileException.6"); //$NON-NLS-1$
    }

    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorDetail(String detail) {
        errorDetail = detail;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

}
