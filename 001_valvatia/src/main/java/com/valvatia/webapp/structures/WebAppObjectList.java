/*
 * Keeps web app objects in the base class's list and name-keyed map, and makes itself each
 * object's key-change handler so that it is told of renames.
 */
package com.valvatia.webapp.structures;

import com.valvatia.util.BaseObjectList;
import com.valvatia.webapp.WebAppObject;

import java.util.Iterator;

public class WebAppObjectList extends BaseObjectList {
	public WebAppObjectList() {
	}

	public void put(com.valvatia.webapp.WebAppObject object) {
		((WebAppObjectBase) object).setKeyChangeHandler(this);
		list.add(object);
		map.put(object.getName(), object);
	}

	public WebAppObject get(String key) {
		return (WebAppObject) map.get(key);
	}

	/**
	 * Adds a clone of each object supplied by the iterator.
	 */
	public void put(Iterator iterator) {
		while (iterator.hasNext()) {
			WebAppObject webAppObject = (WebAppObject) iterator.next();
			// Cloning first leaves the source objects out of this list with their handlers
			// unchanged, though each clone shares its property map with its source.
			webAppObject = (WebAppObject) webAppObject.clone();			
			put(webAppObject);
		}

	}

}
