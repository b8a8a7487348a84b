/*
 * Declares the operations on a tree of named elements: finding children by name or path, reading
 * and setting their text and values, and adding or removing child elements. Most lookups and
 * additions return the concrete TaggedData class, so callers can chain further calls on the
 * result. ActionStatus stores an ITaggedData in its debug and validation message lists only
 * through toString(), so an implementation's toString() decides that text.
 */
package com.valvatia.services.base;

import com.valvatia.util.IXml;

import java.util.List;

import org.w3c.dom.DOMException;

public interface ITaggedData {
	
	public abstract String getEitherExactElementText(String firstname, String lastname);
	public abstract String getElementName(); // always return the element name of this element
	/**
	 * Returns the new child as TaggedData, so callers can chain further additions onto it.
	 */
	public abstract TaggedData addElement(String name);
	public abstract TaggedData getExactElement(String name);
	public abstract TaggedData getExactElement(String name, int instanceNo);
	public abstract TaggedData getElement(String name);
	public abstract String getExactElementText(String data);
	public abstract void removeExactChild(String name);
	public abstract String getElementTextValue(String name);
	public abstract String getElementString(String strName) ;
	public abstract boolean getElementBoolean(String name);
	public abstract List getElementList(String name);
	public abstract String[] getChildrenElementTextValues(String x);

	/**
	 * The only method here that declares an exception; DOMException is unchecked, so callers need
	 * not catch it.
	 */
	public abstract List getChildrenByName(String string) throws DOMException;
	
	// Returns the element node objects of the children
	// not just the tags
	public abstract TaggedData[] getChildrenElementNodes();
	
	public abstract Object getElementObject(String name, String namespace);
	public abstract List findChildrenByName(String firstName);	
	public abstract String getValueOf(String pathString);
	public abstract String getValueOf(String pathString, int dummy);
	
	public abstract void setValueOf(String pathString, String stringValue);
	 
	/**
	 * Unlike getElement and getElementNode, this returns the interface type rather than
	 * TaggedData.
	 */
	public abstract ITaggedData getITaggedData(String pathString);

	public abstract boolean hasChildren();
	public abstract Object getNode(String key);
	public abstract Object setNode(String key, Object node);
	public abstract void removeNode(String nodeName);
	public abstract void removeValue(String nodeName);
	public abstract Object getValue(String nodeName);
	public abstract Object addValue(String nodeName, Object value);
	public abstract Object setValue(String nodeName, Object value);
	public abstract TaggedData getElementNode(String name);
	public abstract void removeElementNode(String elementName);
	public abstract void setText(String key, String toString);
	public abstract String getText(String nodeName);	
	public abstract TaggedData addElementChild(String key, TaggedData child);
	public abstract TaggedData setElementChild(String key, TaggedData child);
	public abstract IXml addChildElement(String firstName);
	public abstract IXml findElement(String filename);
	
}
