package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.util.WrappedException;

/**
 *  This class is the general exception used for the Page Automation API.
 */
public class PageAutomationException extends WrappedException
{
    /**
     * Construct the base Page Automation exception and pass on the message.
     */
    public PageAutomationException(String message)
    {
        super(message);
    }

    /**
     * Construct the base Page Automation exception and pass on the message and the source of the exception.
     */
    public PageAutomationException(Throwable causingException, String message)
    {
        // Cause and message are passed to WrappedException in that order.
        super(causingException, message);
    }

    /**
     * Construct the base Page Automation exception and pass on the source of the exception.
     */
    public PageAutomationException(Throwable causingException)
    {
        super(causingException);
    }
}
