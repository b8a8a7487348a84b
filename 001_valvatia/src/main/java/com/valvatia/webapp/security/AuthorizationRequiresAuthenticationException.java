/*
 * Unchecked signal that the user must sign in before access can be decided; the two-argument
 * constructor passes the cause before the message.
 */
package com.valvatia.webapp.security;

import com.valvatia.webapp.engine.WebAppRuntimeException;

public class AuthorizationRequiresAuthenticationException extends WebAppRuntimeException {

	public AuthorizationRequiresAuthenticationException(String msg) {
		super(msg);
	}

	public AuthorizationRequiresAuthenticationException(Throwable target) {
		super(target);
	}

	public AuthorizationRequiresAuthenticationException(String msg, Throwable target) {
		super(target, msg);
	}

}
