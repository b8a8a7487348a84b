package com.valvatia.webapp.structures;

import java.util.Iterator;

/**
 * Use this class when you want to iterate over a certain Class of object in a
 * list
 * 
 * 
 */

public class ListSubsetIterator implements Iterator {
	private Iterator iterator;

	private Class klass;

	private Object nextObject;

	private boolean pending;

	/**
	 * Looks ahead at once, so hasNext is correct before the first next call.
	 */
	public ListSubsetIterator(Iterator iterator, Class klass) {
		this.iterator = iterator;
		this.klass = klass;
		getNext();
	}

	/*
	 * @see Iterator#hasNext()
	 */
	public boolean hasNext() {
		if (pending) {
			pending = false;
			getNext();
		}
		// Null elements are skipped, since isInstance(null) is false, so a null here always means
		// the end.
		return nextObject != null;
	}

	/*
	 * @see Iterator#next()
	 */
	public Object next() {
		hasNext();
		Object retObj = nextObject;
		pending = true;
		return retObj;
	}

	/*
	 * @see Iterator#remove()
	 */
	public void remove() {
		if (!pending) {
			throw new IllegalStateException();
		}
		this.iterator.remove();
	}

	/**
	 * Advances the wrapped iterator to the next element of klass, or leaves nextObject null when
	 * none remain.
	 */
	private void getNext() {
		nextObject = null;
		while (this.iterator.hasNext()) {
			nextObject = iterator.next();
			if (klass.isInstance(nextObject)) {
				break;
			}
			nextObject = null;
		}
	}

}
