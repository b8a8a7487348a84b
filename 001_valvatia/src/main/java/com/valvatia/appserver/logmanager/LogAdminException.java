/*
 * A checked exception that carries only a message string.
 */
package com.valvatia.appserver.logmanager;

public class LogAdminException extends Exception{
	public LogAdminException(String msg){
		super(msg);
	}
}
