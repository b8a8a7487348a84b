/*
 * Wraps an XmlElement as a DOM Element, built around an existing element or a new TaggedData.
 * Attribute calls pass to the XmlElement by name, and each read builds new AttributeNode objects
 * bound to this element. Child edits hand the wrapped XmlNodes to the element's own insert, remove
 * and append methods. A root-document flag makes the element report the owner document as its
 * parent and no next sibling. Namespace, ID, user-data and most DOM Level 3 methods return null,
 * false or 0, or do nothing.
 */
package com.valvatia.util.dom;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.xml.XmlElement;
import com.valvatia.util.xml.XmlNode;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

public class ElementNode extends ContainerNode implements org.w3c.dom.Element {

	/**
	 * Set only by the two-argument constructor.
	 */
	private boolean rootDocNode = false;

	public ElementNode(String strName)
	{
		super();
		elementNode = new TaggedData(strName);
		xmlNode = elementNode;
	}
  
	public ElementNode()
	{
		super();
		elementNode = new TaggedData();
		xmlNode = elementNode;
	}
  
	public ElementNode(XmlElement elementNode)
	{
		super();
		this.elementNode = elementNode;
		this.xmlNode = elementNode;
	}
  	
	public ElementNode(XmlElement elementNode, boolean rootDocNode)
	{
		this.elementNode = elementNode;
		this.xmlNode = elementNode;
		this.rootDocNode = rootDocNode;
	}
  		
  	/**
  	 * A root document element is treated as having no siblings, even if the underlying element has
  	 * them.
  	 */
  	public org.w3c.dom.Node getNextSibling()
  	{
	  	if (rootDocNode) {
		  	return null;
	  	} else {
	  		return super.getNextSibling();
	  	}
  	}
  
	public String getAttributeNS(String namespaceURI, String localName) {
		return null;
	}
  
	public void setAttributeNS(String namespaceURI, String qualifiedName, String value) {
	
	}
  
	public void removeAttributeNS(String namespaceURI, String localName) {
	
	}
  
	public boolean hasAttributeNS(String namespaceURI, String localName) {
		return false;
	}
  
	public Attr getAttributeNodeNS(String namespaceURI, String localName) {
		return null;
	}
  
	public org.w3c.dom.NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		return null;
	}
	
	public boolean hasAttribute(String name) {
		return false;
	}
	
	public Attr setAttributeNodeNS(Attr newAttr) {
		return null;
	}

	/**
	 * Throws ClassCastException when the wrapped element is not a TaggedData, which can happen
	 * with the XmlElement constructors.
	 */
	public TaggedData getTaggedData(){
		return (TaggedData)elementNode;
	}
  
	public String toString(){
		return elementNode.toString();
	}
  
	public String getTagName(){
		return elementNode.getElementName();
	}

	public String getAttribute(String name) 
	{
		return elementNode.getAttribute(name);
	}
  
	public void setAttribute(String name, String value) throws org.w3c.dom.DOMException
	{
		elementNode.setAttribute(name, value);
	}
  
	public void removeAttribute(String name) throws org.w3c.dom.DOMException
	{
		elementNode.removeAttribute(name);
	}
  
	/**
	 * Treats a missing and an empty value alike and returns null for both. Each call builds a
	 * distinct AttributeNode.
	 */
	public Attr getAttributeNode(String name) 
	{
		String strValue = getAttribute(name);
		if ((strValue != null) && (strValue.length() > 0))
		{
			AttributeNode attr = new AttributeNode(name, strValue);
			attr.setNodeRef(this);
			attr.setOwnerDocument(getOwnerDocument());
			return attr;
		}
		else
			return null;
	}
  
	/**
	 * The value reaches the element before the cast, so an Attr that is not an AttributeNode is
	 * stored and then a ClassCastException is thrown.
	 */
	public Attr setAttributeNode(Attr newAttr) throws org.w3c.dom.DOMException
	{
		setAttribute(newAttr.getName(), newAttr.getValue());
		((AttributeNode)newAttr).setNodeRef(this);
		((AttributeNode)newAttr).setOwnerDocument(getOwnerDocument());
		return newAttr;
	}
  
	/**
	 * Clears the node's element reference so the detached attribute no longer points here.
	 */
	public Attr removeAttributeNode(Attr oldAttr) throws org.w3c.dom.DOMException
	{
		removeAttribute(oldAttr.getName());
		((AttributeNode)oldAttr).setNodeRef(null); 
		return oldAttr;
	}

	public org.w3c.dom.NodeList getElementsByTagName(String name)
	{
		throw new java.lang.RuntimeException(Messages.getString("ElementNode.0")); //$NON-NLS-1$
	}
  
	public void normalize() { }
  
	public String getNodeName()
	{
		return getTagName();
	}
  
	/**
	 * Returns null, as an element has no node value.
	 */
	public String getNodeValue() throws org.w3c.dom.DOMException
	{
		return null;
	}
  
	public short getNodeType()
	{
		return Node.ELEMENT_NODE;
	}
  
	/**
	 * A root document element reports the owner document. Otherwise it reuses the parent's cached
	 * wrapper, or builds a new one without caching it, so repeated calls can return different
	 * objects.
	 */
	public org.w3c.dom.Node getParentNode()
	{
		if (rootDocNode) {
			return getOwnerDocument();
		}
		
		XmlElement temp = elementNode.getParentNode();
		if (temp == null)
			return null;

		BaseNode baseNode = temp.getBaseNode();
			if (baseNode != null)
				return baseNode;
			
		ElementNode elementNode = new ElementNode(temp);
		elementNode.setOwnerDocument(getOwnerDocument());
		return elementNode;
	}
  
	/**
	 * Builds a new snapshot map on each call. Its length and item do not see later attribute
	 * changes, although its name lookups read the element directly. A null attribute map from the
	 * element gives an empty map.
	 */
	public org.w3c.dom.NamedNodeMap getAttributes()
	{
		AttributeNode attrNode = null;
		AttributeMap attrMap = new AttributeMap(this);
		String strName = null;
		String strValue = null;

		Map map = elementNode.getAttributes();
		if (map == null) 
			return attrMap;
		Set set = map.keySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext())
		{
			strName = (String)iterator.next();
			strValue = (String)map.get(strName);
			attrNode = new AttributeNode(strName, strValue);
			attrNode.setNodeRef(this);
			attrNode.setOwnerDocument(getOwnerDocument());
			attrMap.addItemToMap(attrNode);
		}
		return attrMap;
	}
  
	public org.w3c.dom.Node insertBefore(org.w3c.dom.Node newChild, org.w3c.dom.Node refChild) throws org.w3c.dom.DOMException 
	{
		// Both arguments must be BaseNode wrappers, and a null refChild throws
		// NullPointerException when its xmlNode is read. The result wraps whatever node
		// insertBeforeChild returns.
		XmlNode newNode = elementNode.insertBeforeChild(((BaseNode)newChild).xmlNode, ((BaseNode)refChild).xmlNode);
		return buildNode(newNode);
	}
  
	public org.w3c.dom.Node replaceChild(org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild) throws org.w3c.dom.DOMException
	{
		// Inserts first so that oldChild is still in place as the reference point, then removes
		// it. Returns the replaced node.
		insertBefore(newChild, oldChild);
		this.removeChild(oldChild);
		return oldChild;
	}
  
	public org.w3c.dom.Node removeChild(org.w3c.dom.Node oldChild) throws org.w3c.dom.DOMException
	{
		// Returns the argument as given, not a value from the element.
		elementNode.removeChild(((BaseNode)oldChild).xmlNode);
		return oldChild;
	}
  
	public org.w3c.dom.Node appendChild(org.w3c.dom.Node newChild) throws org.w3c.dom.DOMException
	{
		elementNode.appendChild(((BaseNode)newChild).xmlNode);
		return newChild;
	}
	
	public TypeInfo getSchemaTypeInfo() {
		return null;
	}
  
	public void setIdAttribute(String name,boolean isId) throws DOMException {
	
	}
  
	public void setIdAttributeNode(Attr idAttr,boolean isId) throws DOMException {
	
	}
  
	public void setIdAttributeNS(String namespaceURI,String localName,boolean isId) throws DOMException {
	
	}
	
	/**
	 * Returns 0, so no position relation is ever reported.
	 */
	public short compareDocumentPosition(Node other) throws DOMException {
	    return 0;
	}
	
	public String getBaseURI() {
        return null;
	}
	
    public Object getFeature(String feature, String version) {
    	return null;
    }
    
    public String getTextContent() throws DOMException {
        return null;
    }
    
    public Object getUserData(String key) {
        return null;
    }

    public boolean isDefaultNamespace(String namespaceURI) {
      return false;
    }
    
    public boolean isEqualNode(Node arg) {
        return false;
    }
    
    /**
     * Returns false even when the argument is this node.
     */
    public boolean isSameNode(Node other) {
        return false;
    }
    
    public String lookupNamespaceURI(String prefix) {
        return null;
    }
    
    public String lookupPrefix(String namespaceURI) {
      return null;
    }
    
    public void setTextContent(String textContent) throws DOMException {
    }
    
    public Object setUserData(String key, Object data, UserDataHandler handler) {
        return null;
    }
	
}
