package com.valvatia.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Generic (aka pre-translation) user messages, which are either about an
 * error that is not specific to a language, or are about fatal exceptions
 * that have an English message provided by the JDK that cannot be
 * materially changed via fixing parameter values. This is hopefully an
 * extremely infrequent case.
 */
public class GenericUserMessages {
    /**
     * Gets the text of a generic (aka pre-translation) user message providing
     * documentation of a server error.
     * 
     * @param in_errorCode the errorCode if known, <b>null</b> otherwise.
     * @return the raw message, which will be a message having no documented
     *         translation or contextual information associated with it, and
     *         which the user is welcome to read but has no way of resolving.
     */
    public static String getErrorMessage(String in_errorCode) {
        String strMessage = null;
        
        // A null code selects a fixed message. Otherwise the code is formatted into the message.
        if(in_errorCode != null) {
            String strFormat = Messages.getString("GenericUserMessages.1"); //$NON-NLS-1$
            
            strMessage = StringUtil.printf(strFormat, in_errorCode);
        } else {
            strMessage = Messages.getString("GenericUserMessages.2"); //$NON-NLS-1$
        }

        return strMessage;
    }

    /**
     * Gets the text of a generic (aka pre-translation) user message providing
     * documentation of a server exception.
     * 
     * @param in_errorCode the errorCode if known (which it usually is for one of these)
     *                     <b>null</b> otherwise.
     * @param in_throwable the exception, if known, that caused this condition.
     * @return the raw message, including the throwable exception and JDK text of same.
     */
    public static String getExceptionMessage(String in_errorCode,
        Throwable       in_throwable)
    {
        String strMessage = null;
        
        if(in_throwable != null) {
            // Renders the full stack trace into the message text.
            StringWriter stringWriter = new StringWriter();
            PrintWriter  printWriter  = new PrintWriter(stringWriter);
            
            in_throwable.printStackTrace(printWriter);

            if(in_errorCode == null) {
                String strFormat = Messages.getString("GenericUserMessages.0"); //$NON-NLS-1$
                
                // The two formats take different arguments: (NL, trace) without a code and (code,
                // NL, trace) with one. The message resources must match that order.
                strMessage = StringUtil.printf(strFormat, NL, stringWriter.toString());
            }
            else {
                String strFormat = Messages.getString("GenericUserMessages.3"); //$NON-NLS-1$
                
                strMessage = StringUtil.printf(strFormat,in_errorCode, NL, stringWriter.toString());
            }
        } else {
            // With no throwable, this returns exactly getErrorMessage(in_errorCode).
            strMessage = getErrorMessage(in_errorCode);
        }
        
        return strMessage;
    }
    
    /**
     * Utility method for printing out the contents of all possible combinations of
     * possibilities offered for error message input. Included for demonstration.
     * 
     * @param arguments array of runtime arguments. Mainly required to ensure
     *                  demonstration can be fired off from shell
     */
    public final static void main(String[] arguments) {
        // Prints all six combinations of null and non-null code and throwable.
        System.out.println(getErrorMessage(null));
        System.out.println(getErrorMessage("12345")); //$NON-NLS-1$
        
        System.out.println(getExceptionMessage(null, null));
        System.out.println(getExceptionMessage("6789", null)); //$NON-NLS-1$
        
        System.out.println(getExceptionMessage(null, new Throwable()));
        System.out.println(getExceptionMessage("6789", new Throwable())); //$NON-NLS-1$
    }

    /**
     * The line separator
     */
    protected static final String NL = System.getProperty("line.separator"); //$NON-NLS-1$
}
