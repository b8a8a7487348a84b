/*
 * Chains modifiers as a pipeline: each stage runs on every node produced by the previous stage,
 * and the last stage's output is the result.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ModifierList implements PageLocationModifier {

	List list = new ArrayList ();
	
	public ModifierList (PageLocationModifier first, PageLocationModifier second) {
	    list.add(first);
	    list.add(second);
	}
	
	public void addModifier (PageLocationModifier mod) {
	    list.add (mod);
	}
	
	/**
	 * @see com.valvatia.builders.webapp.pagelocation.PageLocationModifier#findElements(com.valvatia.util.IXml)
	 */
	public Collection findElements(IXml node) {
		Collection result = null;
		Collection source = new ArrayList ();
		source.add (node);
		Iterator iter = list.iterator();
		
		// Stops early once a stage produces nothing, so later modifiers are not run.
		while ((source != null) && (!source.isEmpty()) && (iter.hasNext())) {
			PageLocationModifier mod = (PageLocationModifier) iter.next();
			
			Iterator srcIter = source.iterator();
			while (srcIter.hasNext()) {
				node = (IXml) srcIter.next();
			
				Collection partial = mod.findElements(node);
				// The first non-null partial collection becomes the accumulator, and later
				// partials are added into it.
				if (result == null) {
				    result = partial;
				} else if (partial != null) {
				    result.addAll(partial);
				}				
			}
			
			source = result;
			result = null;
		}
		
		// Example: node A, the first modifier gives [B, C], and the second gives [D] for B and
		// null for C, so the result is [D]. An empty final stage returns null.
		if ((source != null) && (!source.isEmpty())) {
		    result = source;
		}
		return result;
	}

	/**
	 * Joins each modifier's text with single spaces.
	 */
	public String toString () {
	    String result = "";
	    Iterator iter = list.iterator();
	    if (iter.hasNext()) {
	        result = iter.next().toString();
	    }
	    while (iter.hasNext()) {
	        Object item = iter.next();
	        result = StringUtil.strcat (result, " ", item.toString());
	    }
	    return result;
	}}
