package com.valvatia.util;

/**
 * A wrapper that makes strings comparable. Other objects are compared by their
 * string form.
 */
public class ComparableString implements Comparable {

	private String idString;

	public ComparableString(String id_str) {
		idString = id_str;
	}

	public String toString() {
		return idString;
	}

	public int compareTo(Object other) {
		// Compares against the other object's toString(). A null idString or a null argument
		// throws NullPointerException.
		return idString.compareTo(other.toString());
	}
}
