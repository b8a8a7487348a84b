/*
 * Runtime exception for the web application engine whose unwrapException override replaces the
 * stored target with the innermost cause, peeling WrappedException, InvocationTargetException and
 * ServletException layers.
 */
package com.valvatia.webapp.engine;

import com.valvatia.util.WrappedException;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletException;

public class WebAppRuntimeException extends WrappedException {

	public WebAppRuntimeException(String msg) {
		super(msg);
	}

	public WebAppRuntimeException(Throwable target) {
		super(target);
	}

	public WebAppRuntimeException(Throwable target, String msg) {
		super(target, msg);
	}

	protected void unwrapException(Throwable target) {

		Throwable ex = null;
		if (target instanceof WrappedException) {
			ex = ((WrappedException)target).getTargetException();
			if (ex != null) {
				this.target = ex;				
			}
		} else if (target instanceof InvocationTargetException) {
			ex = ((InvocationTargetException)target).getTargetException();
			if (ex != null) {
				this.target = ex;
			}
		} else if (target instanceof ServletException) {
			ex = ((ServletException)target).getRootCause();
			if (ex != null) {
				this.target = ex;
			}
		} 
		// Recursing on the cause just found lets nested layers, such as a ServletException inside
		// an InvocationTargetException, reach the deepest non-null cause; a null cause stops the
		// descent and keeps the last target.
		if (ex != null) 
			unwrapException(ex);
	}

}
