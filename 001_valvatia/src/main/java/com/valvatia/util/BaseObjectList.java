package com.valvatia.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * a base class for List containers that store keyed objects, where the key is an internal object
 * that can change value.
 * 
 * Two internal structures are used: map, and list.
 * 
 * Map is a live mapping of the keys to the values. When a key value changes, keyChanged is called
 * and maps the new key to the value.
 * 
 * List holds the objects in the order returned by asSortedList() and iterator(). Subclasses are
 * responsible for keeping it filled and ordered.
 */
public class BaseObjectList implements Serializable, com.valvatia.util.KeyChangeHandler {

	/** Contains key->value mapping (functional container) */
	protected Map<Object,Object> map = new HashMap<Object,Object>();

	/**
	 * Sorted list of Objects, may not contain the items in map depending upon impl.
	 */
	protected List list = new ArrayList();

	/** Used to clear out the list */
	public void clear() {
		map.clear();
		list.clear();
	}

	/**
	 * Returns the internal object list, which contains the ordered objects in the container.
	 */
	public List asSortedList() {
	    // Returns the live list, so changes made by the caller change this container.
	    return list;
	}

	public Iterator iterator() {
		return list.iterator();
	}

	public int size() {
		// Counts map entries, which may differ from the list's size.
		return map.size();
	}

	/**
	 * Does nothing if oldKey has no value. An existing entry under newKey is overwritten. The list
	 * is not touched.
	 */
	public void keyChanged(Object oldKey, Object newKey) {
		Object object = map.get(oldKey);
		if (object != null) {
			map.remove(oldKey);
			map.put(newKey, object);
		}
	}
}
