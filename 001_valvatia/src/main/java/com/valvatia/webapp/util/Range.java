package com.valvatia.webapp.util;

import java.io.Serializable;

/**
 * A range of numbers for validation; either bound may be null when it is not limited.
 */
public class Range implements Serializable {

	private Number min = null;
	private Number max = null;

	public Range(Number min, Number max) {
		this.min = min;
		this.max = max;
	}

	public Number getMin() {
		return min;
	}

	public Number getMax() {
		return max;
	}
}
