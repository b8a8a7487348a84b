/*
 * Runs a subclass's search and, when it finds nothing, hands the same node to an optional fallback
 * modifier. This gives an "Else" chain that toString can show through elseClauseString.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.Collection;

public abstract class AbstractSearchModifier implements PageLocationModifier {

	// secondary modifier if the simple search fails to find anything
   PageLocationModifier elseModifier;
	
	public AbstractSearchModifier (PageLocationModifier elseModifier) {
	    super();
	    
	    this.elseModifier = elseModifier;
	}
	
	protected abstract Collection simpleFindElements (IXml node);
	
	public Collection findElements(IXml node) {
		Collection result = null;
		
		if (node != null) {
			result = simpleFindElements (node);
			// Null and empty results both count as not found; a non-empty result is returned
			// without consulting the fallback.
			if ((elseModifier != null) &&
				((result == null) || (result.size() == 0))) {
			    
			    result = elseModifier.findElements (node);
			}
		}
	    
		return result;
	}
	
	// return the "Else" string, wrapped with space
	protected String elseClauseString () {
		String result;
		
		// With no fallback the suffix is empty, so the subclass text ends at its own part.
		if (elseModifier == null) {
			result = "";
		} else {
			result = StringUtil.strcat (" Else ", elseModifier.toString());
		}
		
		return result;
	}
}
