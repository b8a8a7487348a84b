package com.valvatia.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An AbstractDataSet held in memory only, in a map; store() has nowhere to save it and does
 * nothing.
 */
public class MapDataSet implements AbstractDataSet {

	private Map attributes = new HashMap();

	public void setAttribute(String attributeName, Object attributeValue) {
		attributes.put(attributeName, attributeValue);
	}

	public Object getAttribute(String attributeName) {
		return attributes.get(attributeName);
	}

	public Iterator getAttributeNames() {
		return attributes.keySet().iterator();
	}

	public void removeAttribute(String attributeName) {
		attributes.remove(attributeName);
	}

	public void store() {
	}
}
