package com.valvatia.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

// code does implement the "insertOrder" feature
// basic approach:
// keep a hash map that has ordinals as values instead of the real data
// when put, put the data in normally and add an entry mapping the key to its ordinal
// when asSortedList is called, construct result if needed passing result to Collections unmodifiable list
// All we have to do is note that we have changed the contents of the map and then create the new list
// the next time we are called.
public class OrdinalHashMap extends HashMap implements Observer {
/**
 * Constructor for OrdinalHashMap
 */
public OrdinalHashMap() {
	super();
}

/**
 * Only grows until clear(). Removed keys leave gaps, so this can exceed size(); the insert-order list is
 * sized by it and then compacted.
 */
private int ordinal = 0;
private HashMap ordinalMap = new HashMap();
private transient List insertOrderList = null;
private transient List keyOrderList = null;

public void clear() {
	super.clear();
	ordinalMap.clear();
	ordinal = 0;
	insertOrderList = null;
	keyOrderList = null;		
}

public Object put(Object key, Object object) {
	// Putting an existing key again gives it a new, later ordinal, so it moves to the end of the
	// insertion order.
	ordinalMap.put(key, new Integer(ordinal++)); // assign the next ordinal to this key
	insertOrderList = null;
	keyOrderList = null;
	
	// register to receive changes in any observable
	if (object instanceof Observable) {
		Observable observable = (Observable)object;
		observable.addObserver(this);
	}
	return super.put(key,object);
}

public Object remove(Object key) {
	if (ordinalMap.remove(key) != null) {
		insertOrderList = null;
		keyOrderList = null;		
	}
	return super.remove(key);
}

public List asSortedList() {
	return asSortedList(INSERT_ORDER);
}

private static final boolean INSERT_ORDER= false;

public List asSortedList(boolean keyOrder) {
	if (keyOrder) {
		if (keyOrderList == null) {				
			Vector newList = new Vector();
			// Follows the HashMap's keySet() iteration order.
			Iterator iter = keySet().iterator();
			while (iter.hasNext()) {
				newList.add(iter.next());
			}
			keyOrderList = Collections.unmodifiableList(newList);
		}
		return keyOrderList;
	} else {
		if (insertOrderList == null) {
			Vector newList = new Vector(ordinal);
			if (ordinal != 0) {
				// Pads with nulls so each value can be placed at its ordinal index. Example: put
				// a, b, c and then remove b; ordinal is 3 and the slots are [A, null, C].
				newList.setSize(ordinal); 
				// fill in result
				Set keys = keySet();
				Iterator iter = keys.iterator();				
				while (iter.hasNext()) {
					Object key = iter.next();
					Integer i = (Integer)ordinalMap.get(key);
					newList.setElementAt(get(key),i.intValue());
				}
				
				// remove the null entries left by unused ordinals
				for (int i=ordinal-1;i>=0;i--) {
					if (newList.get(i) == null) {
						newList.removeElementAt(i);
					}
				}
			}
			insertOrderList = Collections.unmodifiableList(newList); 
		}
		return insertOrderList;
	}
}


public Iterator iterator() {
	return values().iterator();
}

public void update(Observable target, Object change) {
	if (change instanceof KeyChange) {
		KeyChange kc = (KeyChange)change;
		Object mapping = get(kc.getOldKey());
		// Remaps only if this object is still stored under the old key. The re-put moves the entry
		// to the end of the insertion order.
		if (mapping == target) {		
			remove(kc.getOldKey());
			put(kc.getNewKey(), target);
			keyOrderList = null;
		}		
	}	
}
}
