package com.valvatia.util;

import java.util.HashMap;

/**
 *  This class wraps thread local variables and tries to optimize the number of instantiations.
 *  The ThreadLocal class extension holds a single hashmap in which all thread local data is stored.
 */
public class BSThreadLocal {

	// static thread local for data
	private static BSThreadLocalData bsTLData = new BSThreadLocalData();

	/**
	 * Simple hashmap-based data store
	 */
	private static final class BSThreadLocalData extends InheritableThreadLocal {
		/**
		 * Each thread gets its own map on first use. Because this is an InheritableThreadLocal, a
		 * child thread receives a copy of the parent's map, so it starts with the parent's entries.
		 */
		protected Object initialValue() {
			return new HashMap(89);
		}

		protected Object childValue(Object parentValue) {
			return new HashMap((HashMap)parentValue);
		}
	}

	/**
	 * Get a value from the hashmap
	 */
	public static Object get(Object objTlKey) {

		// Returns null for an unknown key.
		HashMap ht = (HashMap)(bsTLData.get());
		return ht.get(objTlKey);

	}

	/**
	 * Set a value in the hashmap
	 */
	public static void put(Object objTlKey, Object objTlValue) {

		HashMap ht = (HashMap)(bsTLData.get());
		ht.put(objTlKey, objTlValue);

	}

	/**
	 * Remove a value from the hashmap
	 */
	public static void remove(Object objTlKey) {

		HashMap ht = (HashMap)(bsTLData.get());
		ht.remove(objTlKey);
	}
}
