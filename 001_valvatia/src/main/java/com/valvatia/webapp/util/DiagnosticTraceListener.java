package com.valvatia.webapp.util;

import com.valvatia.webapp.WebAppAccess;

/**
 * An interface for listening to the Diagnostic Tracer
 */
public interface DiagnosticTraceListener {
    /**
     * Notification that a request has completed processing.  For example,
     * after model/actions have been processed, Portal rules executed, content
     * generated, etc.
     * @param webAppAccess the webAppAccess right after it has been used
     *   to process the request
     */
    public void requestComplete(WebAppAccess webAppAccess);
}
