package com.valvatia.util;

import java.util.Comparator;

/**
 * Compares by several comparators in turn: the first one that finds the two objects unequal
 * decides, so the later ones only break ties of the earlier ones.
 */
public class MultipleComparator implements Comparator {

	private Comparator[] comparators;

	public MultipleComparator(Comparator[] comparators) {
		this.comparators = comparators;
	}

	public int compare(Object o1, Object o2) {
		for (int i = 0; i < comparators.length; i++) {
			int result = comparators[i].compare(o1, o2);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}
