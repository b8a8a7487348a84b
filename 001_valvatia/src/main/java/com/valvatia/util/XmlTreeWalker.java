package com.valvatia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * XmlTreeWalker provides an iterator for a depth-first walk of an XML
 * tree ...
  */

public class XmlTreeWalker implements Iterator {
    private IXml startPoint;

    private IXml current;

    /**
     * The initial node is the first current node. The walk covers only its descendants.
     */
    public XmlTreeWalker(IXml initial) {
        current = initial;
        startPoint = initial;
    }

    // Return the current node
    public IXml getCurrent() {
        return current;
    }

    // Return the next node (depth first)
    public IXml getNext() {
        if (current != null) {
            // look for a child
            IXml next = current.getFirstChildElement();
            // if there is no child, climb up looking for a next sibling
            while (next == null && current != null && current != startPoint) {
                next = current.getNextSiblingElement();
                // move to the parent; next holds the sibling, if any
                current = current.getParentElement();
            }
            // OK, next should have the desired value.
            current = next;
        }
        return current;
    }

    // Return the next node with a given tag name.
    public IXml getNext(String name) {
        // while there is a next node,
        // and it's name != name
        while (getNext() != null && !current.getName().equals(name))
            ;
        return current;
    }

    // Remove the current node, and make the previous (depth)
    // be the current node.
    public void remove() {
        // Afterwards current is the last node of the previous sibling's subtree, or the parent if
        // there is no previous sibling.
        if (current != null) {
            IXml toDelete = current;
            IXml parent = toDelete.getParentElement();

            // now find previous sibling ...
            current = toDelete.getPreviousSiblingElement();
            // ... and go down to its last descendant, the node walked just before this one
            while (current != null && current.getFirstChildElement() != null) {
                current = current.getFirstChildElement();
                while (current.getNextSiblingElement() != null)
                    current = current.getNextSiblingElement();
            }
            // else use the parent
            if (current == null)
                current = parent;

            // Remove from parent ...
            if (parent != null) {
                parent.removeChildElement(toDelete);
            }
        }
    }

    public boolean hasNext() {
        // Save the position, try getNext() and restore it
        IXml saveCurrent = current;
        boolean result = getNext() != null;
        current = saveCurrent;
        return result;
    }

    public Object next() {
        Object result = getNext();
        if (result == null) {
            throw new NoSuchElementException();
        }
        return result;
    }
}
// EOF
