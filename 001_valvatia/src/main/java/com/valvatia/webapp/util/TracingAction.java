/*
 * Holds the tracing settings for one action: its name, an include-children flag, and its debug
 * text items kept trimmed and in the order they were added. toString formats the name through a
 * message string and then lists the items in brackets.
 */
package com.valvatia.webapp.util;

import com.valvatia.util.StringUtil;

import java.util.Enumeration;
import java.util.Vector;

public class TracingAction {
	private String name;
	private boolean isIncludechildren = false;
	private Vector items = new Vector(5);
	
	public TracingAction() {		
	}
	
	public TracingAction(String name) {
		this.name = name;
	}
	
	public void addItem(String item) {
		// Null, empty and whitespace-only items are dropped. Duplicates are kept.
		if ((item != null) && (item.trim().length() != 0) ) {
			items.add(item.trim());
		}
	}
	
	public Vector getItems() {
		return items;
	}
	
	public void setIncludeChildren(boolean b) {
		isIncludechildren = b;
	}
	
	public boolean getIncludeChildren() {
		return isIncludechildren;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer(20);
		sb.append(StringUtil.printf(Messages.getString("TracingAction.0"), name));  //$NON-NLS-1$
		sb.append(" [");  //$NON-NLS-1$
		
		Enumeration en = items.elements();
		while ( en.hasMoreElements() ) {
			sb.append(en.nextElement()).append(", ");  //$NON-NLS-1$
		}
		
		// Removes the trailing ", " left by the loop, so items "a" and "b" end as "[a, b]".
		if (items.size() > 0 && sb.length() > 2) {
			// delete the extra ", " from the buffer
			sb.delete(sb.length() -2, sb.length());
		}

		sb.append("]");  //$NON-NLS-1$
		
		return sb.toString();		
	}
}
