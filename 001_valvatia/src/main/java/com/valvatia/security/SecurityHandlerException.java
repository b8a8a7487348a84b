package com.valvatia.security;

/**
 * Thrown when a security handler cannot be resolved or instantiated
 */

public class SecurityHandlerException extends Exception {

	/**
	 * HandlerFactoryBase passes messages already formatted from SecurityRes.
	 */
	public SecurityHandlerException(String msg){
		super(msg);
	}
}
