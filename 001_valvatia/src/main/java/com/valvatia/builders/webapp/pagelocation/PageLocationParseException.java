/*
 * Raised when a page location description cannot be parsed.
 */
package com.valvatia.builders.webapp.pagelocation;

public class PageLocationParseException extends Exception {

	public PageLocationParseException(String message) {
		super(message);
	}

}
