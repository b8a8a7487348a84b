package com.valvatia.webapp.structures;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Common part of the format and validation data of a data definition element: a type and named
 * properties.
 */
public class BaseDataImpl implements Serializable
{
	private String type = null;
	private Map properties = null;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getProperty(String key) {
		return (properties == null ? null : properties.get(key));
	}

	public void putProperty(String key, Object value) {
		if (properties == null)
			properties = new HashMap();
		properties.put(key, value);
	}

	/** Iterates the property keys. */
	public Iterator getProperties() {
		if (properties == null)
			return Collections.EMPTY_LIST.iterator();
		return properties.keySet().iterator();
	}

	/** Copies the type and the properties; the target gets its own property map. */
	public void copyTo(BaseDataImpl target) {
		target.type = type;
		target.properties = (properties == null ? null : new HashMap(properties));
	}
}
