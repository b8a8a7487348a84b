/*
 * Checked exception for SOAP processing errors that carries a fault code string and an optional
 * wrapped exception. getMessage prefers its own message, falls back to the wrapped exception's
 * message, and finally to a string form. toString formats the fault code, the message and, when
 * set, the wrapped exception through localized templates.
 */
package com.valvatia.xml.soap;

import com.valvatia.util.StringUtil;

/**
 * An exception class to signal errors relating to SOAP processing
 * and operation.
 */
public class SOAPException extends Exception {

    private String faultCode;

    /**
     * Kept apart from the Throwable cause, because it is not passed to the superclass constructor.
     */
    private Throwable targetException;

    public SOAPException(String faultCode, String msg) {
        super(msg);
        this.faultCode = faultCode;
    }

    public SOAPException(String faultCode, String msg, Throwable targetException) {
        this(faultCode, msg);
        this.targetException = targetException;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public void setTargetException(Throwable targetException) {
        this.targetException = targetException;
    }

    public Throwable getTargetException() {
        return targetException;
    }

    /**
     * Example: an own message "" with a target message "timeout" gives "timeout"; if both are
     * empty, the target's toString is used, or this object's toString when there is no target.
     */
    public String getMessage() {
        String superMsg = super.getMessage();
        String targetMsg = (targetException != null)
                ? targetException.getMessage()
                : null;
        String msg = ((superMsg == null) || superMsg.equals("")) && (
             (targetMsg != null) && !targetMsg.equals(""))
                ? targetMsg
                : superMsg;
        if (msg == null || msg.equals(""))
            msg = (targetException != null)
                ? targetException.toString()
                : toString();
        return msg;
    }

    /**
     * Uses super.getMessage rather than getMessage, so getMessage can fall back to this method
     * without recursion.
     */
    public String toString() {
        String msg = "";
        if (targetException == null)
            msg = StringUtil.printf(Messages.getString("SOAPException.0"), faultCode, super.getMessage());//$NON-NLS-1$
        else
            msg = StringUtil.printf(Messages.getString("SOAPException.1"), faultCode, super.getMessage(), targetException);//$NON-NLS-1$
        return msg;
    }
}
