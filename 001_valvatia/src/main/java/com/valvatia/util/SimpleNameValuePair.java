package com.valvatia.util;

import java.io.Serializable;

/**
 * A name with a value that may be changed.
 */
public class SimpleNameValuePair implements NameValuePair, Serializable {

	private String name;
	private Object value;

	public SimpleNameValuePair(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
