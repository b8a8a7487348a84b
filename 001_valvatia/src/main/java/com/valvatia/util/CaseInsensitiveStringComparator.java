/*
 * Delegates to String.CASE_INSENSITIVE_ORDER after casting both arguments, so a non-String
 * argument throws ClassCastException.
 */
package com.valvatia.util;

import java.util.Comparator;

/**
 * Orders strings alphabetically, ignoring case.
 */
public class CaseInsensitiveStringComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		return String.CASE_INSENSITIVE_ORDER.compare((String) o1, (String) o2);
	}
}
