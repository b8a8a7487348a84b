package com.valvatia.util.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

/**
 * DOM Attr for one attribute of an ElementNode. It holds the name and value; once it belongs to
 * an element (setNodeRef), setting its value sets the element's attribute too. Like every DOM
 * attribute it has no parent, siblings or children.
 */
public class AttributeNode extends BaseNode implements org.w3c.dom.Attr {

	private String name;
	private String value;
	private ElementNode elementRef = null;

	public AttributeNode(String name, String value)
	{
		super();
		this.name = name;
		this.value = value;
	}

	/**
	 * The element this attribute belongs to; null when it is removed from it.
	 */
	public void setNodeRef(ElementNode element)
	{
		elementRef = element;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) throws DOMException {
		this.value = value;
		if (elementRef != null)
			elementRef.setAttribute(name, value);
	}

	public boolean getSpecified() {
		return true;
	}

	public org.w3c.dom.Element getOwnerElement() {
		return elementRef;
	}

	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	public boolean isId() {
		return false;
	}

	public String getNodeName() {
		return name;
	}

	public short getNodeType() {
		return Node.ATTRIBUTE_NODE;
	}

	public String getNodeValue() throws DOMException {
		return value;
	}

	public void setNodeValue(String value) {
		setValue(value);
	}

	public org.w3c.dom.Node getParentNode() {
		return null;
	}

	public org.w3c.dom.Node getFirstChild() {
		return null;
	}

	public org.w3c.dom.Node getLastChild() {
		return null;
	}

	public org.w3c.dom.Node getPreviousSibling() {
		return null;
	}

	public org.w3c.dom.Node getNextSibling() {
		return null;
	}

	public org.w3c.dom.NamedNodeMap getAttributes() {
		return null;
	}

	/**
	 * The copy belongs to no element.
	 */
	public org.w3c.dom.Node cloneNode(boolean deep) {
		AttributeNode attr = new AttributeNode(name, value);
		attr.setOwnerDocument(getOwnerDocument());
		return attr;
	}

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
		return value;
	}

	public void setTextContent(String textContent) throws DOMException {
		setValue(textContent);
	}

	public Object getUserData(String key) {
		return null;
	}

	public Object setUserData(String key, Object data, UserDataHandler handler) {
		return null;
	}

	public boolean isDefaultNamespace(String namespaceURI) {
		return false;
	}

	public boolean isEqualNode(Node arg) {
		return false;
	}

	public boolean isSameNode(Node other) {
		return other == this;
	}

	public String lookupNamespaceURI(String prefix) {
		return null;
	}

	public String lookupPrefix(String namespaceURI) {
		return null;
	}
}
