package com.valvatia.xml;

import com.valvatia.util.WrappedException;

/**
 * Unchecked exception for failures while building, walking or registering XML object
 * representations (xml/core).
 */
public class XMLException extends WrappedException {

	public XMLException(String msg) {
		super(msg);
	}

	public XMLException(Throwable target) {
		super(target);
	}

	public XMLException(String msg, Throwable target) {
		super(target, msg);
	}
}
