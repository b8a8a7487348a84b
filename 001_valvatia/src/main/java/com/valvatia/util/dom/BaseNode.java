/*
 * Base for DOM wrappers around the library's XmlNode tree, where each node also serves as its own
 * NodeList. Sibling lookups and clones read the wrapped XmlNode and pass the result to buildNode.
 * buildNode picks the wrapper class and caches it on the XmlNode, so repeated navigation returns
 * the same wrapper object. Child access, editing and attribute methods throw RuntimeException here
 * with a text from Messages, and subclasses override the ones they support.
 */
package com.valvatia.util.dom;

import com.valvatia.util.xml.XmlElement;
import com.valvatia.util.xml.XmlNode;
import com.valvatia.util.xml.XmlText;

import org.w3c.dom.Document;

public abstract class BaseNode implements org.w3c.dom.Node, org.w3c.dom.NodeList {

	/**
	 * Copied into every new wrapper that buildNode creates, so navigated nodes share their
	 * origin's owner document.
	 */
	protected Document owner = null;
	/**
	 * Set by each subclass constructor; sibling and clone calls dereference it without a null
	 * check.
	 */
	protected XmlNode xmlNode;

	public String getNodeValue() throws org.w3c.dom.DOMException
	{
		return null;
	}
  
	public void setNodeValue(String value)
	{
		throw new java.lang.RuntimeException(Messages.getString("BaseNode.0")); //$NON-NLS-1$
	}
  
	public org.w3c.dom.Node getParentNode()
	{
		throw new java.lang.RuntimeException(Messages.getString("BaseNode.1")); //$NON-NLS-1$
	}

	public int getLength() {
		return 0;
	}

	public org.w3c.dom.Node item(int i){
		throw new java.lang.RuntimeException(Messages.getString("BaseNode.2")); //$NON-NLS-1$
	}

	/**
	 * Counts by following sibling links from getFirstChild, which throws in this class, so it
	 * works only where a subclass overrides getFirstChild.
	 */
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
	 * The node acts as its own child list; in this class getLength gives 0 and item throws.
	 */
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
  
	public org.w3c.dom.Node getFirstChild(){
		throw new java.lang.RuntimeException(Messages.getString("BaseNode.3")); //$NON-NLS-1$
	}
  
	public org.w3c.dom.Node getLastChild(){
		throw new java.lang.RuntimeException(Messages.getString("BaseNode.4")); //$NON-NLS-1$
	}
  
	public org.w3c.dom.Node getPreviousSibling()
	{
		XmlNode sibling = xmlNode.getPreviousSibling();
		return buildNode(sibling);
	}
  
	public org.w3c.dom.Node getNextSibling()
	{
		XmlNode child = xmlNode.getNextSiblingNode();
		return buildNode(child);
	}
  
	public org.w3c.dom.NamedNodeMap getAttributes(){
		throw new java.lang.RuntimeException(Messages.getString("BaseNode.5")); //$NON-NLS-1$
	}

	public org.w3c.dom.Document getOwnerDocument(){
		return owner;
	}
  
	public void setOwnerDocument(org.w3c.dom.Document doc)
	{
		owner = doc;
	}
  
	public org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild, org.w3c.dom.Node refChild) throws org.w3c.dom.DOMException
	{
		throw new java.lang.RuntimeException(Messages.getString("BaseNode.6")); //$NON-NLS-1$
	}
  
	public org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild) throws org.w3c.dom.DOMException
	{
		throw new java.lang.RuntimeException(Messages.getString("BaseNode.7")); //$NON-NLS-1$
	}
  
	public org.w3c.dom.Node removeChild(org.w3c.dom.Node oldChild) throws org.w3c.dom.DOMException
	{
		throw new java.lang.RuntimeException(Messages.getString("BaseNode.8")); //$NON-NLS-1$
	}
  
	public org.w3c.dom.Node appendChild(org.w3c.dom.Node newChild) throws org.w3c.dom.DOMException
	{
		throw new java.lang.RuntimeException(Messages.getString("BaseNode.9")); //$NON-NLS-1$
	}
  
	/**
	 * The copy goes through buildNode, so it gets this node's owner document only when buildNode
	 * creates a new wrapper for it.
	 */
	public org.w3c.dom.Node cloneNode(boolean deep)
	{
		XmlNode newNode = xmlNode.cloneNode(deep);
		return buildNode(newNode);
	}
  
	/**
	 * Returns null for a null node, otherwise the cached wrapper if the XmlNode carries one. Only
	 * when there is none does it build a new wrapper, store it on the node with setBaseNode and
	 * return it.
	 */
	public org.w3c.dom.Node buildNode(XmlNode node)
	{
		if (node == null)
			return null;

		// Reuse the wrapper already cached on the underlying node
		BaseNode baseNode = node.getBaseNode();
		if (baseNode != null)
		{
			return baseNode;
		}

		if (node instanceof XmlElement)
		{
			ElementNode elementNode = new ElementNode((XmlElement)node);
			elementNode.setOwnerDocument(getOwnerDocument());
			node.setBaseNode(elementNode);
			return elementNode;
		}
		else if (node instanceof XmlText)
		{
			TextNode textNode = null; 
			// The CDATA flag on the XmlText decides the class, so getNodeType reports
			// CDATA_SECTION_NODE rather than TEXT_NODE.
			if (node.getIsCdata())
				textNode = new CDataNode((XmlText)node);
			else
				textNode = new TextNode((XmlText)node);

			textNode.setOwnerDocument(getOwnerDocument());
			node.setBaseNode(textNode);
			return textNode;
		}
		// Any other XmlNode kind has no wrapper, so navigation treats it as a missing node.
		return null;
	}
	
	/*
	 * @see org.w3c.dom.Node#getNamespaceURI()
	 */
	public String getNamespaceURI() {
		return null;
	}
	
	/*
	 * @see org.w3c.dom.Node#getPrefix()
	 */
	public String getPrefix() {
		return null;
	}
	
	/*
	 * @see org.w3c.dom.Node#setPrefix(java.lang.String)
	 */
	public void setPrefix(String prefix) {
		
	}
	
	/*
	 * @see org.w3c.dom.Node#getLocalName()
	 */
	public String getLocalName() {
		return null;
	}
	
	/*
	 * @see org.w3c.dom.Node#hasAttributes()
	 */
	public boolean hasAttributes() {
		return false;
	}
	
	/**
	 * Reports no DOM feature as supported.
	 */
	public boolean isSupported(String feature, String version) {
	    return false;
	}
	
  	public void normalize() {
	
	}
}
