/*
 * Unchecked exception for denied access to a model; the message-and-cause constructor passes the
 * cause first to its superclass.
 */
package com.valvatia.webapp.security;

import com.valvatia.webapp.engine.WebAppRuntimeException;

public class AuthorizationFailureException extends WebAppRuntimeException{

	public AuthorizationFailureException(String msg) {
		super(msg);
	}

	public AuthorizationFailureException(Throwable target) {
		super(target);
	}

	public AuthorizationFailureException(String msg, Throwable target) {
		super(target, msg);
	}

}
