/*
 * Keeps a name, a value and an initialization type in plain mutable fields; the setters accept any
 * input, including null, without checks.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.InitializationProperty;

import java.io.Serializable;

/**
 * A named value that initializes a property of a variable's object.
 */
public class InitializationPropertyImpl implements InitializationProperty, Serializable {

	private String name = null;
	/**
	 * Serializing this object only succeeds if this value is null or serializable itself.
	 */
	private Object value = null;
	/**
	 * Starts at the interface's default type until setInitializationType replaces it.
	 */
	private int initializationType = INITIALIZATION_TYPE_DEFAULT;

	public int getInitializationType() {
		return initializationType;
	}

	public void setInitializationType(int type) {
		initializationType = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
