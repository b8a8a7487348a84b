/*
 * Tracks prefix-to-URI bindings as a stack of entries tagged with the nesting level at which each
 * was declared. Callers call addLevel as an element starts, declare its bindings, then call
 * removeLevel at its end to pop them and get their prefixes back. Lookups scan from the top, so
 * the innermost binding of a prefix wins.
 */
package com.valvatia.xml.core;

import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * 
 * SAX2 stack class for QName support
 *
 */

public class NamespaceStack {
    private int level = 0;
    private Stack namespaceStack = new Stack();

    protected static class NamespaceMap {
        String prefix;
        String uri;
        int level;
		    
        NamespaceMap(String prefix, String uri, int level) {
            this.prefix = prefix;
            this.uri = uri;
            this.level = level;
        }
    } // end NamespaceMap

    public NamespaceStack() {
        // Both base entries carry level -1, below any level popNamespaces compares with, so its
        // loop halts at them.
        namespaceStack.push(new NamespaceMap("xml", "http://www.w3.org/XML/1998/namespace", -1)); //$NON-NLS-1$ //$NON-NLS-2$
        namespaceStack.push(new NamespaceMap("", "", -1)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void addLevel() {
        level++;
    }

    public List removeLevel() {
        List list = null;
        // At level 0 nothing is popped and null is returned rather than an empty list.
        if (level > 0) {
	        level--;
	        list = popNamespaces(level);
	    } // end if we don't have an underflow
        return list;
    }

    public int getLevel() {
        return level;
	}

    public void declareNamespace(String prefix, String uri) {
        namespaceStack.push(new NamespaceMap(prefix, uri, level));
    }

    private List popNamespaces(int level) {
		List list = new Vector();

		// Example: after addLevel to 1 and declaring "a", removeLevel drops to 0 and pops "a"
		// since its level 1 is above 0.
		while (((NamespaceMap) namespaceStack.peek()).level > level) {
			NamespaceMap nsMap = (NamespaceMap) namespaceStack.pop();
			list.add(nsMap.prefix);
    	} // end while
    	return list;
    }

    /**
     * Drops only the topmost entry for the prefix and puts back those above it in order; with no
     * match the stack ends up unchanged.
     */
    public void removeNamespace(String prefix) {
        Stack tempStack = new Stack();
        NamespaceMap nsMap = null;

        while (!namespaceStack.empty() && (nsMap = (NamespaceMap) namespaceStack.pop()) != null) {
            if ((nsMap.prefix != null) && nsMap.prefix.equals(prefix)) {
                break;
            } // end if prefixes match

            tempStack.push(nsMap);
        } // end while

        if (!tempStack.empty()) {
           while (!tempStack.empty() && (nsMap = (NamespaceMap) tempStack.pop()) != null) {
               namespaceStack.push(nsMap);
           } // end while
        } // end if tempStack not empty
    }
    
    public String findURI(String prefix) {
        // The prefix must not be null, as equals is called on it.
        for (int i = namespaceStack.size() - 1; i >= 0; i--) {
            NamespaceMap nsMap = (NamespaceMap) namespaceStack.elementAt(i);
            if (prefix.equals(nsMap.prefix)) {
                return nsMap.uri;
            } // end if prefixes match
        }
        return null;
    }
    
    public boolean contains(String prefix) {
        for (int i = namespaceStack.size() - 1; i >= 0; i--) {
            NamespaceMap nsMap = (NamespaceMap) namespaceStack.elementAt(i);
            if (prefix.equals(nsMap.prefix)) {
                return true;
            } // end if prefixes match
        } // end for
        
        return false;
    } // end contains
} // end NamespaceStack
