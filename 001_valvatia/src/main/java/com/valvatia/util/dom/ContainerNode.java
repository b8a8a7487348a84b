/*
 * Base for nodes whose children live in an XmlElement. Child lookups read the element's child
 * chain and wrap each XmlNode through buildNode. When the element's data string is not null, it
 * appears as an extra leading text child, and counting, indexing and first-child lookups all
 * include it. The node is its own NodeList, and item and getLength use the same sibling walk.
 */
package com.valvatia.util.dom;

import com.valvatia.util.xml.XmlElement;
import com.valvatia.util.xml.XmlNode;
import com.valvatia.util.xml.XmlText;

public abstract class ContainerNode extends BaseNode implements org.w3c.dom.Node, org.w3c.dom.NodeList {

	protected XmlElement elementNode = null;

	public int getNumChildren()
	{
		int size = 0;
		org.w3c.dom.Node child = this.getFirstChild();
		while(child != null)
		{
			size++;
			child = child.getNextSibling();
		}
		return size;
	}

	/**
	 * True when the other container wraps the same element or one equal by XmlElement.equals; a
	 * container with no element equals nothing.
	 */
	public boolean equals(Object obj)
	{
		if (elementNode != null)
		{
			if ((obj instanceof ContainerNode))
			{
				if (((ContainerNode) obj).elementNode == elementNode)
					return true;
				else
					return elementNode.equals(((ContainerNode) obj).elementNode);
			}
		}
		return false;
	}

	public String toString()
	{
		if (elementNode != null)
			return elementNode.toString();
		else
			return ""; //$NON-NLS-1$
	}

	public org.w3c.dom.NodeList getChildNodes(){
		return this;
	}
  
	public boolean hasChildNodes(){
		org.w3c.dom.Node child = this.getFirstChild();
		if(child != null)
			return true;
		else
			return false;
	}
  
  
	public org.w3c.dom.Node getFirstChild()
	{
		XmlNode child = null;
		String strText = null;
		strText = elementNode.getData();
		if (strText != null)
		{
			// Element data is exposed as a leading text child
			XmlNode nextSibling = elementNode.getFirstChildNode();
			// A new XmlText is created on every call, linked to the element's first real child as
			// its next sibling, so walking onward reaches the real children.
			child = new XmlText(elementNode, nextSibling,strText);
		}
		else
			child = elementNode.getFirstChildNode();
		return buildNode(child);
	}
  
	/**
	 * Walks only the element's real child chain, so the data text is never last. An element with
	 * data but no children returns null here while getFirstChild does not.
	 */
	public org.w3c.dom.Node getLastChild()
	{
		XmlNode lastChild = null;
		XmlNode child = elementNode.getFirstChildNode();
		while(child != null)
		{
			lastChild = child;
			child = child.getNextSiblingNode();	
		}
		return buildNode(lastChild);
	}

	public int getLength() {
		return getNumChildren();
	}

	public org.w3c.dom.Node item(int i) {
		return getChild(i);
	}
  
	/**
	 * Re-walks from the first child on every call, so looping over all items costs quadratic time.
	 * For example, with data "abc" and two child elements, index 0 is the text, index 2 the second
	 * element and index 3 null. A negative index returns the first child.
	 */
	public org.w3c.dom.Node getChild(int i) 
	{
		org.w3c.dom.Node node = getFirstChild();
		int count = 0;
		while ((node != null) && (count < i))
		{
			count++;
			node = node.getNextSibling();
		}
		return node;
	}
	
	public boolean isSupported(String feature, String version) {
	    return false;
	}
	
	public String getNamespaceURI() {
		return null;
	}
	
	public String getPrefix() {
		return null;
	}
	
	public void setPrefix(String prefix) {

	}
	
	public String getLocalName() {
		return null;
	}
	
	public boolean hasAttributes() {
		return false;
	}
	
}
