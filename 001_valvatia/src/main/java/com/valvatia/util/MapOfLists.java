/*
 * Groups values under keys, creating the backing map on the first put and one list per key on that
 * key's first value. Reads on an instance that was never filled return false or a shared empty
 * iterator instead of touching a null map.
 */
package com.valvatia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Maps each key to a list of values.
 */
public class MapOfLists {

	private Map map = null;

	private static final Iterator emptyIterator = new Vector().iterator();

	public void put(Object key, Object value) {
		if (map == null) map = createMap();

		List list = (List) map.get(key);
		if (list == null) {
			list = createList();
			map.put(key, list);
		}

		// Put the value into the list...
		list.add(value);
	}

	public boolean contains(Object key, Object value) {
		if (map == null) return false;

		List list = (List) map.get(key);
		if (list == null) return false;

		return list.contains(value);
	}

	public boolean contains(Object key) {
		if (map == null) return false;

		return map.containsKey(key);
	}

	public Iterator get(Object key) {
		if (map == null) return emptyIterator;

		List list = (List) map.get(key);

		return (list == null) ? emptyIterator : list.iterator();
	}

	public void clear() {
		if (map != null) map.clear();
	}

	public Iterator getKeys() {
		return (map == null) ? emptyIterator : map.keySet().iterator();
	}

	protected Map createMap() {
		return new HashMap();
	}

	/**
	 * Override point for the per-key list; with the default ArrayList, duplicate values for a key
	 * are kept and returned in insertion order.
	 */
	protected List createList() {
		return new ArrayList();
	}
}
