/*
 * Searches the subtree under a node for elements whose name attribute equals the target. When none
 * match, it falls back to an else modifier.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;

import java.util.ArrayList;
import java.util.Collection;

public class NameSearchModifier extends AbstractSearchModifier {

	// name of search target
	private String name;

	public NameSearchModifier(String name, PageLocationModifier elseModifier) {
		super(elseModifier);
		this.name = name;

	}

	public Collection simpleFindElements (IXml root) {
		ArrayList list = new ArrayList();
		IXml node;
		String attr;

		// Visits nodes in the order XmlTreeWalker yields them, beginning with the walker's current
		// node.
		XmlTreeWalker walker = new XmlTreeWalker(root);
		node = walker.getCurrent();
		while (node != null) {
			attr = node.getAttribute("name");
			if ((attr != null) && (attr.equals (name))) {
				list.add (node);
			} else {
				// The "_name_" attribute is checked only when "name" does not match, so each node
				// is added at most once.
				attr = node.getAttribute("_name_");
				if ((attr != null) && (attr.equals (name))) {
				    list.add (node);
				}
			}

			node = walker.getNext();
		}
		
		// Returns an empty list rather than null, which still triggers the fallback.
		return list;
	}

	public String toString () {
	    String result;
	    
	    // Gives text such as "NameSearch title Else ...".
	    result = StringUtil.strcat (PageLocation.Names.NAMESEARCH,
	            					" ",
	            					name,
	            					elseClauseString());
	    
	    return result;
	}}
