/*
 * Presents an element's attributes as a NamedNodeMap. Lookups and removals by name go straight to
 * the owning ElementNode. A Hashtable keyed by node name holds the attribute nodes that getLength
 * and item read. ElementNode.getAttributes fills that table through addItemToMap, and setNamedItem
 * and removeNamedItem update both the table and the element. The namespace-aware methods return
 * null.
 */
package com.valvatia.util.dom;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class AttributeMap implements NamedNodeMap
{
	private Hashtable map;
	private ElementNode		elementRef;

	private AttributeMap(){};

	AttributeMap( ElementNode noderef )
	{
		elementRef = noderef;
		map = new Hashtable();
	}

	/**
	 * Reads the element, not the table, so a name whose value is empty yields null even when the
	 * table holds a node for it.
	 */
	public Node getNamedItem(String name) {
		return elementRef.getAttributeNode(name);
	}

	public Node setNamedItem(org.w3c.dom.Node attr) throws org.w3c.dom.DOMException {
		map.put(attr.getNodeName(), attr);
		elementRef.setAttributeNode((Attr)attr);
		return attr;
	}

	protected void addItemToMap(Node attr ) throws org.w3c.dom.DOMException {
		map.put(attr.getNodeName(), attr);
	}
  

	public Node removeNamedItem(String name) throws org.w3c.dom.DOMException {
		Node node = getNamedItem(name);
		map.remove(name);
		elementRef.removeAttribute(name);
		return node;
	}

	/**
	 * Steps the Hashtable enumeration index+1 times, so the order follows the table's internal
	 * order. An index past the end returns the last node, and an empty map or a negative index
	 * returns null.
	 */
	public Node item(int index) {
		Node node = null;
		Enumeration elements = map.elements();
		int count = -1;
		while ((elements.hasMoreElements()) && (count < index))
		{
			count++;
			node = (Node)elements.nextElement();
		}
		return node;
	}

	public int getLength() {
		return map.size();
	}

	public Node getNamedItemNS(String namespaceURI,String localName) {
		return null;
	}
  
	public Node setNamedItemNS(Node arg) {
		return null;
	}
  
	public Node removeNamedItemNS(String namespaceURI,String localName) {
		return null;
	}
}
