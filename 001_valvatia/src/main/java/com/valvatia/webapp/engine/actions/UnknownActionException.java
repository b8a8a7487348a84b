/*
 * Unchecked exception that carries only a message text.
 */
package com.valvatia.webapp.engine.actions;

public class UnknownActionException extends RuntimeException {
	
	public UnknownActionException(String msg) {
		super(msg);
	}

}
