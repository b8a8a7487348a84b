/*
 * Unchecked, since it extends RuntimeException, so callers need not declare it.
 */
package com.valvatia.services.base;

public class ModelNotFoundException extends RuntimeException {

	public ModelNotFoundException() {
		super();
	}

	public ModelNotFoundException(String s) {
		super(s);
	}
}
