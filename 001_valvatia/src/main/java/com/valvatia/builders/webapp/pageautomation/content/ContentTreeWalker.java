package com.valvatia.builders.webapp.pageautomation.content;

import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

/**
 * an iterator that can walk through each element in a page, starting with the
 * top node.
 */
public class ContentTreeWalker {
	private Element current = null;
	public Element getCurrent() { return current; }
	private Iterator currentIterator = null;
	/**
	 * Sibling iterators paused while descending into a container. Only iterators with elements
	 * left are pushed.
	 */
	private Stack iterators = new Stack();

	/**
	 * construct a walker from the top node.
	 * 
	 * @param top
	 */
	public ContentTreeWalker(Element top) {
		// The top element is current to begin with; the first next() returns its first child.
		this.current = top;
		if (current instanceof Container) {
			currentIterator = ((Container) current).getChildren().iterator();
		}
	}

	/** 
	 * construct a walker from a Collection -- an iterator walks down it
	 */
	public ContentTreeWalker(Collection pageReferences) {
		currentIterator = pageReferences.iterator();
		// Makes the first element current at once; an empty collection leaves current null.
		next(); // prime the pump
	}


	/**
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		boolean result = false;
		if (currentIterator != null && currentIterator.hasNext()) {
			result = true;
		} else {
			// A popped iterator always has an element left, because only non-empty iterators are
			// pushed.
			if (!iterators.isEmpty()) {
				currentIterator = (Iterator) iterators.pop();
				result = true;
			}
		}
		return result;
	}

	/**
	 * @see java.util.Iterator#next()
	 */
	public Element next() {
		current = null;
		if (hasNext()) {
			current = (Element) currentIterator.next();
			if (current instanceof Container) {
				if (currentIterator.hasNext()) {
					iterators.push(currentIterator);
				}
				// Descends before going on to siblings, so the walk is depth-first, parent before
				// children.
				currentIterator = ((Container) current).getChildren().iterator();
			}
		}
		return current;
	}
}
