package com.valvatia.webapp.engine.actions;

import com.valvatia.webapp.engine.WebAppRuntimeException;

/**
 *	An exception class for exceptions happening in MethodAction execution.
 */
public class MethodExecutionException extends WebAppRuntimeException {

	/**
	 * Subclass of WebAppRuntimeException, so callers catching that type also catch failures from
	 * MethodAction.
	 */
	public MethodExecutionException(String msg) {
		super(msg);
	}

	public MethodExecutionException(Throwable target) {
		super(target);
	}

	public MethodExecutionException(Throwable target, String s) {
		super(target, s);
	}
}
