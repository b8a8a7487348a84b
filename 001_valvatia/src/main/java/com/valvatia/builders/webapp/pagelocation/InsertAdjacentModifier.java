/*
 * Creates a new span as a sibling of the found element, placed just before it or just after it.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

public class InsertAdjacentModifier extends AbstractInsertionModifier {

	// If true, span comes after the element; otherwise, before the element
	boolean after;

	public InsertAdjacentModifier(boolean after, String name) {
		super(name);
		
		this.after = after;
	}

	protected IXml insertElement(IXml currentElement) {
		IXml result = currentElement;
		IXml parent;

		parent = currentElement.getParentElement();
		// A node with no parent gets no span; the node itself is returned, so the base class puts
		// the name on it.
		if (parent != null) {
		    result = XmlUtil.create ("span");
		    
			if (after) {
				// Inserting before the next sibling places the span directly after currentElement.
				parent.insertBefore(result, currentElement.getNextSiblingElement());
			} else {
				parent.insertBefore(result, currentElement);
			}
		}

		return result;
	}

	public String toString () {
	    String result;
	    
	    // Yields text such as "InsertAfter name", matching the InsertAfter and InsertBefore
	    // keywords.
	    result = StringUtil.strcat ("Insert",
	            					after? "After ": "Before ",
	            					name);
	    return result;
	}
}
