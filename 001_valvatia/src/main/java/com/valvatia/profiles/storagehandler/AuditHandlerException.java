package com.valvatia.profiles.storagehandler;

/** 
  * This class represents the standard exception thrown by the audit handler APIs.
  */
public class AuditHandlerException extends Exception {
    /**
     * Only a message is kept; no cause is chained to this exception.
     */
    public AuditHandlerException (String message) {
        super (message);
    }
}
