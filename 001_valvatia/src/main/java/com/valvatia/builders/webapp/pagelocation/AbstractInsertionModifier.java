/*
 * Inserts or selects one element relative to a found node and optionally tags it with a name
 * attribute. Subclasses supply insertElement, and findElements wraps its single result in a list
 * for the modifier chain.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractInsertionModifier implements PageLocationModifier {

    // the name we assign to the new span
    String name;
    
    public AbstractInsertionModifier (String name) {
        // An empty name becomes null, so findElements sets no name attribute at all.
        if (name != null) {
            if (name.length() == 0) {
                name = null;
            }
        }
        this.name = name;
    }

    protected abstract IXml insertElement (IXml currentElement);
    
    public Collection findElements(IXml node) {
        Collection resultList = null;
        IXml location;
        
        // Returns null, not an empty list, for a null node or when insertElement yields null.
        if (node != null) {
            location = insertElement (node);
            if (location != null) {
                if (name != null) {
	                location.setAttribute("name", name);
                }
                resultList = new ArrayList ();
	            resultList.add (location);
            }
        }
        
        return resultList;
    }
}
