package com.valvatia.util;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

/** Interface used to exchange a simple representation of an XML document.
 * 
 * This is a valid XML document consisting of a root element.
 */
public interface IXml {
    /** Create a sequence of element(s) given an Xpath expression. If some, or all
     * of the elements already exist, they are reused.
     * @param path An XPath expression.
     * @return The last element created.
     */
    public IXml createPath(String path);

    /** Make a deep copy of an element.
     * @return
     */
    public IXml cloneElement();

    /** Copy the contents of an element into another, leaving the new copy
     * of the node intact.
     * @param xml
     */
    public void copyContent(IXml xml);
    /** Copy the contents of an element into another, removing the original
     * node.
     * @param xml
     */
    public void moveContent(IXml xml);

    /** Retrieve the name of an element.
     * @return
     */
    public String getName();

    /** Set the name of an element.
     * @param name
     */
    public void setName(String name);

    /** Retrieve an elements parent.
     * @return The parent of the element.
     */
    public IXml getParentElement();

    /** Get the value of an attribute.
     * @param name
     * @return
     */
    public String getAttribute(String name);

    /** Retrieve all attributes of an element. The map has keys that are the
     * attribute names and values that are the attribute values associated with
     * the key.
     * @return
     */
    public Map getAttributes();

    /** Set the value of an attribute, creating it if necessary.
     * @param name The name of the attribute to set. If the attribute does not
     * exist for this element. The attribute will first be created.
     * @param value
     */
    public void setAttribute(String name, String value);

    /** Remove an attribute. No action is taken if the attribute does not exist.
     * @param name
     */
    public void removeAttribute(String name);
    
    /** Find an element using an XPath expression.
     * @param path
     * @return
     */
    public IXml findElement(String path);

    /** Using an XPath expression, return the value (either an attribute or a text node)
     * at the path location.
     * @param path
     * @return
     */
    public String getValueOf(String path);

    /** Get the value of the text in this element. If there is text
     * in multiple child nodes (e.g. case where &lt;a/&gt;hello world&lt;b/&gt;
     * exists), all of the text from the child nodes will be concatenated in the return
     * value.
     * @return
     */
    public String getText();

    /** Get the value of the text in the child element of this
     * element. The path arguement specifies the location of the
     * text relative to this node. Path in this case would be 'a' or './a'.
     * If the child element is of the form &lt;a/&gt;hello world&lt;b/&gt;,
     * then calling getText would return 'hello world'. In this
     * case, the b element and text are ignored.
     * @param path
     * @return
     */
    public String getText(String path);

    /** Set the value of the only text node of this element. If the
     * element has no text, it is created. If the element has multiple
     * text nodes, only the first is set, and the rest are removed.
     * @param value
     */
    public void setText(String value);
    
    /** Set the value of the only text node of the specified
     * child element. This is a convenient way to reference the text
     * in a child node.
     * @param path The xpath expression specifying the child element.
     * @param value The text to be placed inside the located element.
     */
    public void setText(String path, String value);

    /** Add text to a node.
     * @param value
     */
    public void addText(String value);

    /** Add a CDATA section to a node.
     * @param data
     */
    public void addCDATASection(String data);
    /** Add a child of name to an element.
     * @param name
     * @return
     */
    public IXml addChildElement(String name);

    /** Append an existing element to a node. It may be useful to append a 
     * node from another tree to an existing tree. This is how to do it.
     * @param newXml
     */
    public void addChildElement(IXml newXml);

    /** Convenience method for adding a child, and the text in one step.
     * @param name
     * @param text
     * @return
     */
    public IXml addChildWithText(String name, String text);

    /** Given the name of a child element, remove this child. Only the first child with
     * the given name will be removed.
     * @param child
     */
    public void removeChildElement(String child);
    
    /** Given a child of an element, remove this child.
     * @param child
     */
    public void removeChildElement(IXml child);
    
    /** Remove all children from this element - this will return the
     * element to a state where it has no children.
     *
     */
    public void removeChildren();

    /** Given a child of an element, replace that child with a new element.
     * @param newChild
     * @param oldChild
     */
    public void replaceChild(IXml newChild, IXml oldChild);

    /** Insert a new element before an element already present.
     * @param newChild New child element to be inserted into this element.
     * @param refChild Reference to an existing child element of this element.
     */
    public void insertBefore(IXml newChild, IXml refChild);

    /** Get the children of this element.
     * @return A List containing all child elements.
     */
    public List getChildren();

    /** Get all children of this element that are of a given name.
     * @param name
     * @return A List containing all of these matched elements.
     */
    public List getChildren(String name);

    /** Return the first child element of this element, or null.
     * @return
     */
    public IXml getFirstChildElement();

    /** Return the next sibling of this element, or null.
     * @return
     */
    public IXml getNextSiblingElement();

    /** Return the previous sibling of this element, or null.
     * @return
     */
    public IXml getPreviousSiblingElement();

    /** Write this element and its children to the specified
     * output stream.
     * @param out
     * @throws IOException
     */
    public void writeXml(Writer out) throws IOException;

    /** Return a string representation of this element and its children.
     * In general, this is expensive, and in some implementations may require
     * an internal stream buffer.
     * @return A string representing this element and its children.
     */
    public String toString();    
    /** Write this XML document as HTML.
     * @param out Writer to write the HTML to.
     * @throws java.io.IOException
     */
    public void writeHtml(Writer out) throws IOException;
    /** Get the user object of this element.
     * @return
     */
    public Object getUserObject();
    /** Set the user object of this element.
     * @param userObject
     */
    public void setUserObject(Object userObject);
    
    /**
     * Get the local name of this element (ignoring namespace prefix).
     * @return 
     */
    public String getLocalName();

    /**
     * Get the namespace prefix of this element. Optional.
     * @return the namespace prefix of this element or empty string if none.
     */
    public String getNamespacePrefix();
    
    /**
     * Get the namespace URI of this element. Optional.
     * @return the namespace URI of this element or empty string if none.
     */
    public String getNamespaceURI();
    
    /**
     * Appends a child element to this element. Subclasses should
     * override this method for type safety.
     * @param localname the local element name.
     * @param prefix the namespace prefix.
     * @param namespaceURI the namespace URI.
     */
    IXml addChildElement(String localname, String prefix, String namespaceURI);
    
    /**
     * Declare a namespace scoped to the children of this element.
     * @param prefix the local namespace prefix.
     * @param namespaceURI the namespace URI.
     */
    void declareNamespace(String prefix, String namespaceURI);
    
    /**
     * Declare multiple namespaces scoped to the children of this element.
     * @param mappings a Map of prefixes as keys and namespace URIs as values.
     */
    void declareNamespaces(Map mappings);
    
    /**
     * Get the value of an attribute by local name and namespace URI.
     * @param localName the attribute local name.
     * @param namespaceURI the namespace URI for the attribute.
     */
    String getAttribute(String localName, String namespaceURI);
    
    /**
     * Namespace-aware form of setAttribute(String, String). The attribute is read back with
     * getAttribute(localName, namespaceURI), which takes no prefix.
     */
    void setAttribute(String localName, String prefix, String namespaceURI, String value);
    
    /**
     * Namespace-aware form of getChildren(String). It matches on local name and namespace URI
     * together rather than on a single name.
     */
    List getChildren(String localName, String namespaceURI);
}
