package com.valvatia.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * This class allows to either enumerate over an Iterator or an Enumeration
 *
 */
public class Enumerator implements Enumeration, Iterator{
	
	// either iterator or enumeration should be set
    private Iterator iterator = null; 
    private Enumeration enumeration = null; 
    
    
    /**
     * Exactly one of iterator or enumeration is set. Every call tests iterator first.
     */
    public Enumerator(Iterator iterator){
        this.iterator = iterator;
    }
    
    public Enumerator(Enumeration enumeration){
        this.enumeration = enumeration;
    }
    
    /**
     * Both interfaces share one cursor, so hasMoreElements/nextElement and hasNext/next can be
     * mixed freely.
     */
    public boolean hasMoreElements() {
        return hasNext();
    }

    public Object nextElement() {
        return next();
    }
    
    public boolean hasNext() {
        if (iterator != null) return iterator.hasNext();
        else return enumeration.hasMoreElements();
    }

    /**
     * This class does not support remove()
     */
    public void remove() {
        throw new UnsupportedOperationException(Messages.getString("Enumerator.0")); //$NON-NLS-1$
    }

    public Object next() {
        if (iterator != null) return iterator.next();
        else return enumeration.nextElement();
    }
}
