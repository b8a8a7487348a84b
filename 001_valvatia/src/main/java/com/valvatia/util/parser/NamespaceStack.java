package com.valvatia.util.parser;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Internal utility class used by TagParser to store namespace prefixes.
 */
public class NamespaceStack {
	private int level = 0;
	private Stack namespaceStack = new Stack(this);
	boolean namespaceDeclared = false;

	public NamespaceStack() {
		// Initialize stack with a few base values.
		// The "xml" prefix is always bound.
		// Insert a dummy namespace for an undefined empty prefix - 
		// this makes later logic less tricky. 
		namespaceStack.push(new NamespaceMap("xml", "http://www.w3.org/XML/1998/namespace", -1));
		// This empty-prefix entry and the "xml" entry sit at level -1, so popNamespaces never
		// removes them and a lookup of the empty prefix always finds an entry.
		namespaceStack.push(new NamespaceMap("", "", -1));
	}

	protected static class NamespaceMap {
		String prefix;
		String uri;
		int level;
		NamespaceMap(String prefix, String uri, int level) {
			this.prefix = prefix;
			this.uri = uri;
			this.level = level;
		}
	}

	public void addLevel() {
		level++;
		// Keep track of whether a new namespace is found at this level
		namespaceDeclared = false;
	}

	public void removeLevel() {
		if (level > 0) {
			level--;
			// After the decrement, this drops every mapping declared inside the element just
			// closed; the two base entries at level -1 stop the loop.
			popNamespaces(level);
		}
	}

	public int getLevel() {
		return level;
	}

	public void declareNamespace(String prefix, String uri) {
		namespaceStack.push(new NamespaceMap(prefix, uri, level));
		namespaceDeclared = true;
	}

	public boolean namespaceDeclaredHere() {
		return namespaceDeclared;
	}

	/**
	 * Relies on entries being pushed in non-decreasing level order, so all deeper mappings are on
	 * top.
	 */
	private void popNamespaces(int level) {
		// This makes a strong assumption that we won't manipulate levels
		// incorrectly.
		while (((NamespaceMap)namespaceStack.peek()).level > level) {
			namespaceStack.pop();
		}
	}

	String findURI(String prefix) {
		for (int i = namespaceStack.size()-1; i >= 0; i--) {
			NamespaceMap nsMap = (NamespaceMap)namespaceStack.elementAt(i);
			if (prefix.equals(nsMap.prefix)) {
				return nsMap.uri;
			}
		}
		return null;
	}

	/**
	 * len is the prefix length inside a qualified name. For "a:b" it is 1 and matches prefix "a";
	 * -1 (no colon) matches the nearest empty prefix.
	 */
	String findURI(String prefix, int len) {
		for (int i = namespaceStack.size()-1; i >= 0; i--) {
			NamespaceMap nsMap = (NamespaceMap)namespaceStack.elementAt(i);
			int pl = nsMap.prefix.length();
			if ((len == -1 && pl == 0) ||
			    (len == pl && prefix.regionMatches(0, nsMap.prefix, 0, pl))) {
				return nsMap.uri;
			}
		}
		return null;
	}

	/**
	 * Collects only mappings pushed at the current level, stopping at the first entry from another
	 * level. Returns null, not an empty map, when there are none.
	 */
	public Map getNewNamespaces() {
		Map newNamespaces = null;
		for (int i = namespaceStack.size()-1; i >= 0; i--) {
			NamespaceMap nsMap = (NamespaceMap)namespaceStack.elementAt(i);
			if (level != nsMap.level) {
				break;
			}
			if (newNamespaces == null) {
				newNamespaces = new HashMap();
			}
			newNamespaces.put(nsMap.prefix, nsMap.uri);
		}
		return newNamespaces;
	}

	public static class Stack extends Vector {
		private final NamespaceStack owner;
		public Stack(NamespaceStack owner) {
			super();
			this.owner = owner;
		}
		public Object push(Object item) {
			addElement(item);
			return item;
		}
		public synchronized Object pop() {
			int len = this.size();
			Object obj = peek();
			this.removeElementAt(len - 1);
			return obj;
		}
		public synchronized Object peek() {
			int len = this.size();
			if (len == 0)
				return null;
			return this.elementAt(len -1);
		}
		public boolean empty() {
			return this.size() == 0;
		}
		/**
		 * Returns the 1-based distance from the top, or -1 when absent.
		 */
		public synchronized int search(Object o) {
			int i = this.lastIndexOf(o);
			if (i >= 0) {
				return this.size() - i;
			}
			return -1;
		}
	}
}
