/*
 * Creates a new span as a child of the found element, either as its first child element or
 * appended as its last.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

public class InsertInsideModifier extends AbstractInsertionModifier {

	// If true, span is at top; otherwise, at bottom
	boolean top;
	
	public InsertInsideModifier(boolean top, String name) {
	    super (name);
	    
	    this.top = top;
	}

	protected IXml insertElement (IXml currentElement) {
		IXml result;
		
		if (top) {
		    result = XmlUtil.create ("span");
		    // Placing the span before the first child element makes it the topmost child element.
		    currentElement.insertBefore(result, currentElement.getFirstChildElement());
		} else {
            result = currentElement.addChildElement("span");		    
		}
		return result;
	}
	
	public String toString () {
	    String result;
	    
	    // Produces "InsertInsideTop name" or "InsertInsideBottom name", the same keywords
	    // PageLocation.Names lists.
	    result = StringUtil.strcat ("InsertInside",
	            					top? "Top ": "Bottom ",
	            					name);
	    return result;
	}
}
