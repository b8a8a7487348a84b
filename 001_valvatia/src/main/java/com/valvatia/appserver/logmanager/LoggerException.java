/*
 * Checked exception that carries only a message, declared by LogHandle's constructors.
 */
package com.valvatia.appserver.logmanager;

public class LoggerException extends Exception {
	public LoggerException(String msg) {
		super(msg);
	}
}
