package com.valvatia.util.xml;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.util.FastWrite;
import com.valvatia.util.ObjectContainer;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.parser.ParserException;
import com.valvatia.util.parser.TagParser;
import com.valvatia.util.parser.TagParserCallback;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Reader;
import java.io.StreamCorruptedException;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * An element in an XML document.
 */
public class XmlElement extends XmlNode implements TagParserCallback, Externalizable {
	private final static int attributeSize = 10;
	private ObjectContainer attributes = null;
	private boolean bCaseIgnoreAttributes = false;
	/**
	 * When set, the attribute container is shared with another element through cloneNode or
	 * copyAttributes, and cloneAttributesIfCopied must run before any change.
	 */
	private boolean attributesShared = false;

	protected String tagName;
	/**
	 * These hold the last tag name written and its encoded bytes, and are matched by identity in
	 * writeExternalData.
	 */
	private String tagNameCache = null;
	private byte[] tagNameByteCache = null;
	// These are used for element writing
	// in the read/write external methods.
	// To cut down on repeated values.
	private String dataCache = null;
	private byte[] dataByteCache = null;

	protected Object objectValue;
	/**
	 * Set once initTagMap has loaded the tag file. It is shared by all elements.
	 */
	private static boolean bInit = false;

	private static final Iterator emptyIterator = new Vector().iterator();

	// Need this extra byte in Externalizable element writing
	// to identify a valid node.
	private final static byte NODE_INVALID = -128;

	/***************************************************************************************
	 * Namespace support
	 **************************************************************************************/
	private static final int NOT_SET = -2;
	/**
	 * This is the index just past the prefix colon, or 0 when unprefixed. For "ns:foo" it is 3.
	 */
	protected int localNameStartPos = 0;
	// We keep the namespaceURI even though we keep it in the
	// namespace decl table to optimize it - to make getNamespace fast.
	protected String namespaceURI;
	// These are the namespace declarations that come from the current element.
	// They are in the format xmlns:namespace="uri" or xmlns="uri" (for the
	// empty prefix.) for the default.
	// Keys do not include the prefix "xmlns" -- they are the value of the
	// attribute
	// after the ":" or "" if there was just a "xmlns=" attribute.
	// Keys are the same as getNamespacePrefix;
	private ObjectContainer namespaceAttributes = null;
	// These are always the pre-defined namespaces that appear
	// outside of any user tree.
	private static ObjectContainer valvatiaNamespaces = null;

	// This is the weight of the namespace attributes list.
	final private static int namespaceSize = 4;

	/***************************************************************************************
	 * End of namespace support
	 **************************************************************************************/

	/**
	 * Initialize a new empty XmlElement.
	 * @see XmlElement#XmlElement
	 */
	public XmlElement() {
		// This table holds the "xml" prefix, which bindNamespace falls back to when no element
		// declares it. It is created when the first element is constructed, and
		// bCaseIgnoreAttributes is still false at that point.
		if (valvatiaNamespaces == null) {
			valvatiaNamespaces = new ObjectContainer(namespaceSize, bCaseIgnoreAttributes);
			valvatiaNamespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
		}
	}

	/**
	 * Create a placeholder tag. Call setDoc or XmlElement.SetFromReader or
	 * XmlElement.SetFromString to set the doc later to setup the real tag with
	 * children
     * @param tagName name of element to create.
	 */
	public XmlElement(String tagName) {
		if (valvatiaNamespaces == null) {
			valvatiaNamespaces = new ObjectContainer(namespaceSize, bCaseIgnoreAttributes);
			valvatiaNamespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
		}
		// The name is checked before initElement, so an invalid name is never attached to a
		// parent.
		if (!isValidName(tagName)) {
			throw new XmlDOMException(StringUtil.printf(Messages.getString("XmlElement.2"), tagName));
		}
		initElement(null, tagName, null, NOT_SET);
	}

	/**
	 *  Create a new element with a tag name and a namespace URI.  
	 *  Namespace prefixes are not interpreted, so be careful about setting the namespaceURI
     * to match the prefix on the tagName.
     *  
     * @param tagName name of element to create.  Prefixed names are OK.
	 */
	public XmlElement(String tagName, String namespaceURI) {
		if (valvatiaNamespaces == null) {
			valvatiaNamespaces = new ObjectContainer(namespaceSize, bCaseIgnoreAttributes);
			valvatiaNamespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
		}
		if (!isValidName(tagName)) {
			throw new XmlDOMException(StringUtil.printf(Messages.getString("XmlElement.2"), tagName));
		}
		initElement(null, tagName, namespaceURI, NOT_SET);
	}

	/**
	 * Create a new element as a child of another node
     * @param parent node to add this element to.
     * @param tagName name of element to create.
	 */
	public XmlElement(XmlElement parent, String tagName) {
		if (valvatiaNamespaces == null) {
			valvatiaNamespaces = new ObjectContainer(namespaceSize, bCaseIgnoreAttributes);
			valvatiaNamespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
		}
		if (!isValidName(tagName)) {
			throw new XmlDOMException(StringUtil.printf(Messages.getString("XmlElement.2"), tagName));
		}
		initElement(parent, tagName, null, NOT_SET);
	}

	/**
	 * Create a new element as a child of another node.
     * Namespace prefixes are not interpreted, so be careful about setting the namespaceURI
     * to match the prefix on the tagName.
     *  
     * @param parent node to add this element to.
     * @param tagName name of element to create.  Prefixed names are OK.
	 */
	public XmlElement(XmlElement parent, String tagName, String namespaceURI) {
		if (valvatiaNamespaces == null) {
			valvatiaNamespaces = new ObjectContainer(namespaceSize, bCaseIgnoreAttributes);
			valvatiaNamespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
		}
		if (!isValidName(tagName)) {
			throw new XmlDOMException(StringUtil.printf(Messages.getString("XmlElement.2"), tagName));
		}
		initElement(parent, tagName, namespaceURI, NOT_SET);
	}

	/**
	 * Fill an empty tag from a file
     * @param reader file containing XML document to set this element from.
     */
	public void setFromReader(Reader reader) throws IOException {
		setFromReader(reader, true);
	}

	/**
	 * Fill an empty tag from a file, with more control over the parser than
	 * setFromReader(reader)
     * @param reader file containing XML document to set this element from.
	 */
	public void setFromReader(Reader reader, boolean validateNamespacePrefixes)
			throws IOException {
		// This element is the parser callback, so parsing builds the tree through openTag,
		// addAttribute and the text methods.
		TagParser parser = new TagParser(this, reader, false);
		parser.setValidateNamespacePrefixes(validateNamespacePrefixes);
		try {
			parser.parse();
		} catch (ParserException parserException) {
			// A parser error becomes an IOException, and a null message is replaced with "" before
			// formatting.
			String tmp = parserException.getMessage();
			if (tmp == null)
				tmp = "";
			throw new IOException(StringUtil.printf(Messages.getString("XmlElement.7"), tmp));
		}
	}

	/**
	 * Fill an empty tag from a file.
	 * @param filename name of file containing XML document to set this element from.
	 */
	public void setDoc(String filename) throws IOException {
		BufferedReader reader = null;
		try {
			// The finally block closes the reader even when parsing fails.
			reader = new BufferedReader(new FileReader(filename));
			setFromReader(reader);
		} finally {
			// Make sure we close the reader.
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * Set the XML doc from a string
     * @param xmlString xml string to use to set this element from.
	 */
	public void setFromString(String xmlString) throws IOException {
		StringReader reader = new StringReader(xmlString);
		setFromReader(reader);
		// You don't need to close the StringReader as nothing happens.
		reader.close();
	}

	/**
	 * Set the XML doc from an input stream
     * @param inputStream input stream to read xml string from to use to
     * set this element from.
	 */
	public void setFromInputStream(InputStream inputStream) throws IOException {
		// InputStreamReader decodes with the platform default charset. The caller's stream is not
		// closed here.
		InputStreamReader reader = new InputStreamReader(inputStream);
		setFromReader(reader);
	}

	/**
	 * Set the XML doc from an http:// URL by fetching the contents
	 */
	public void setFromURL(String strUrl) throws IOException {
		URL url = new URL(strUrl);
		InputStream inputStream = url.openStream();
		try {
			setFromInputStream(inputStream);
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Internall utility method for XmlElement constructors
	 */
	private void initElement(XmlElement parent, String tagName, String namespaceURI, int tagNameColonPos) {
		if (parent != null) {
			parent.appendChild(this);
			// Pull in the CaseIgnore flag: this cannot be changed
			// once an element exists regardless of whether it is
			// in the DOM Tree or not.
			bCaseIgnoreAttributes = parent.bCaseIgnoreAttributes;
		}
		this.tagName = tagName;
		this.namespaceURI = namespaceURI;
		// Parsing runs after the parent link is set, so bindNamespace can see declarations on
		// ancestors.
		parseTagName(tagNameColonPos);
	}

	/**
	 * Internal utility method to handle parsing namespaces on a tag name
	 */
	private void parseTagName(int tagNameColonPos) {
		if (tagName != null) {
			// NOT_SET makes the colon search happen here. For "ns:foo", indexOf gives 2 and
			// localNameStartPos becomes 3. With no colon, indexOf gives -1 and localNameStartPos
			// becomes 0.
			if (tagNameColonPos == NOT_SET) {
				localNameStartPos = tagName.indexOf(":") + 1;
			} else {
				localNameStartPos = tagNameColonPos + 1;
			}
			// An unprefixed name takes the nearest default namespace if one is bound. Otherwise it
			// keeps the URI passed in.
			if (localNameStartPos == 0) { // unprefixed
				// Check for default namespace
				String defaultNamespaceURI = bindNamespace("");
				if (defaultNamespaceURI != null) {
					this.namespaceURI = defaultNamespaceURI;
				}
			} else { // prefixed
				// A prefixed name with an explicit URI declares its prefix on this element only
				// when no ancestor already binds it. An existing binding is left untouched, and
				// namespaceURI keeps the passed value either way.
				if (this.namespaceURI != null) {
					String prefix = tagName.substring(0, localNameStartPos - 1);
					// See if anybody else declared this prefix.
					String nsURI = bindNamespace(prefix);
					if (nsURI == null) {
						declareNamespace(prefix, namespaceURI);
					}
				}
			}
		}
	}

	/**
	 * @return URI of the namespace this Element is currently in, or null
	 * if it has none.
	 * This is a fully cooked namespace, so you do not have to worry about looking
	 * up the prefix mapping.
	 */
	public String getNamespaceURI() {
		return this.namespaceURI;
	}

	/**
	 * @return URI the cooked namespace prefix of this Element (actually any tree node)
	 * Note that the prefix is just a cosmetic change to the tag, it is important to realize
	 * that ultimately the tagName and attribute names are all reinterpreted to use the namespace
	 * URI.  For instance it is as wrong to change namespace prefixes on an element or an attribute
	 * as it would be to change the name of any other identifier in the code. The prefix was very useful
	 * for parsing, but now it is ignored, because every tagName and attrName  has its declared namespace
     * attached to it.
	 */
	public String getNamespacePrefix() {
		// A value of 0 means unprefixed, so the prefix is "".
		if (localNameStartPos <= 0)
			return "";
		return tagName.substring(0, localNameStartPos - 1);
	}

	/**
	 * @return  local name (no namespace prefix) of this node.
	 */
	public String getLocalName() {
		if (localNameStartPos <= 0)
			return tagName;
		return tagName.substring(localNameStartPos);
	}

	/**
	 * returns the position of the local tag name (after prefix and ":"
	 * If no namespace, return 0.
	 */
	// Namespaces utility.
	public int getLocalNameStartPos() {
		return localNameStartPos;
	}

	/**
	 * Find a namespace that has been declared for a prefix.  Ignores the current
	 * namespace of this element.
	 * @param nsPrefix prefix to lookup. Never do the xmlns part (e.g. "urn:xyz" not "xmlns:urn:xyz") Use
     * the empty string to get hte declaration for the default URI (xmlns="urn:something")
     * 
	 * @return return the namespaceURI that has been bound to the prefix or null if not declared. 
     * 
	 */
	public String bindNamespace(String nsPrefix) {
		String nsURI = null;
		// Lookup order is: this element's declarations, then xmlns attributes stored as plain
		// attributes, then the parent chain, and finally the shared table. The nearest declaration
		// wins.
		if (this.namespaceAttributes != null) {
			// Declarations in the namespace attributes
			nsURI = (String) this.namespaceAttributes.get(nsPrefix);
		}
		if (nsURI == null && this.attributes != null) {
			// Declarations using xmlns:xxx are stored as normal attributes.
			String attrName = null;
			// A null or empty prefix asks for the default namespace, which is stored under the
			// plain "xmlns" attribute name.
			if (nsPrefix == null || nsPrefix.length() == 0) {
				attrName = "xmlns";
			} else {
				attrName = "xmlns:" + nsPrefix;
			}
			nsURI = (String) this.attributes.get(attrName);
		}
		if (nsURI == null) {
			// Scan parents of this element
			if (this.parent != null) {
				nsURI = this.parent.bindNamespace(nsPrefix);
			}
			if (nsURI == null) {
				// Scan root level namespaces.
				nsURI = (String) valvatiaNamespaces.get(nsPrefix);
			}
		}
		return nsURI;
	}

	/**
	 * Declare a namespace for a prefix so we can look it up with 
	 * bindNamespace. Can redeclare the default namespace if you 
	 * use empty string as the prefix.  This namespace declaration will 
     * also immediately effect the mapping of the tagName of this
     * element.
     *  
	 * @param prefix prefix to declare the namespace for. Never include "xmlns" e.g. prefix is "urn" as in
     *               "xmlns:urn" only.  use empty string if mapping the default namespace (i.e., used when
     *               the "xmlns=" appears in a tag.
     *               
	 * @param uri namespace URI to bind to the prefix.
     *         
     */
	public void declareNamespace(String prefix, String uri) {
		if (prefix == null || uri == null) {
			String msg = StringUtil.printf(Messages.getString("XmlElement.13"), prefix, uri);
			throw new XmlDOMException(msg);
		}
		if (this.namespaceAttributes == null) {
			this.namespaceAttributes = new ObjectContainer(namespaceSize, bCaseIgnoreAttributes);
		}
		// Declaring a prefix again replaces its earlier URI.
		this.namespaceAttributes.put(prefix, uri);
		// Re-map the namespaceURI of myself
		if (prefix.length() == Math.max(this.localNameStartPos - 1, 0)) {
			if (prefix.length() == 0 || this.tagName.regionMatches(0, prefix, 0, this.localNameStartPos - 1))
				this.namespaceURI = uri;
		}
	}

	/**
	 * Set whether attribute names are matched ignoring case when they are
	 * added or looked up.  Set this before adding the attributes.
	 */
	public void setAttributeIgnoreCase(boolean ignoreCase) {
		// Only containers created after this call use the flag. convertToIgnoreCaseAttributes also
		// switches an existing container.
		this.bCaseIgnoreAttributes = ignoreCase;
	}

	/**
	 * Add a child element
	 * @param tagName name of element to create.
	 * @return new XmlElement representing the element added.
	 */
	private XmlElement addElementChild(String tagName) {
        return addElementChild(tagName,(String)null,NOT_SET);
    }
    
	/**
	 * Add a child element
     *
	 * @param tagName name of element to create. (can include prefix, e.g.,ns:foo)
     * @param namespaceURI if non null then this namespace URI will be bound
     *         to the prefix of the tagName if it is not already bound.
	 * @param tagNameColonPos position within tagName where the colon
     * ending the prefix of the tagName.  Only set if the namespaceURI is
     * non-null.
     * 
	 * @return new XmlElement representing the element added.
	 */
	private XmlElement addElementChild(String tagName, String namespaceURI, int tagNameColonPos) {
		XmlElement newElement;
		// An element with no tag name is a placeholder. The first child added fills in the
		// placeholder itself, which is how parsing sets up the root.
		if (this.tagName == null) {
			initElement(null, tagName, namespaceURI, tagNameColonPos);
			newElement = this;
		} else {
			// newInstance keeps the runtime subclass for new children.
			newElement = newInstance();
			newElement.initElement(this, tagName, namespaceURI, tagNameColonPos);
		}
		return newElement;
	}

	/**
	 * @return the first child element of this node (should this be a leaf) If
	 * the
	 * first array member is not an element then return the next sibling element
	 * as the first child element.
	 */
	public XmlElement getFirstChild() {
		if (!(this.firstChild != null)) {
			return null;
		} else if (this.firstChild.nodeType == NODE_ELEMENT) { // element node
			return (XmlElement) this.firstChild;
		} else {
			XmlNode next = this.firstChild.nextSibling;
			while (next != null) {
				if (next.nodeType == NODE_ELEMENT)
					return (XmlElement) next;
				next = next.nextSibling;
			}
			return null;
		}
	}

	/**
	 * Return the next sibling of this node if it exists.
     * @return the next sibling XmlElement or null if none exists.
	 */
	public XmlElement getNextSibling() {
		XmlNode next = this.nextSibling;
		while (next != null) {
			if (next.nodeType == NODE_ELEMENT) {
				return (XmlElement) next;
			}
			next = next.nextSibling;
		}
		return null;
	}

	/**
	 * Copies the values of another element into this one.
     * @param node XmlElement to copy values from.
	 */
	public void copyValues(XmlElement node) {
		// Attribute containers and the child chain are taken by reference, not copied. The
		// children keep their existing parent field.
		this.attributes = node.attributes;
        this.namespaceAttributes = node.namespaceAttributes;
        this.namespaceURI = node.namespaceURI;
		this.firstChild = node.firstChild;
		this.lastChild = node.lastChild;
		this.tagName = node.tagName;
		this.bCaseIgnoreAttributes = node.bCaseIgnoreAttributes;
		super.copyValues(node);
	}

	/**
	 * Add a node to the end of this array as the new last child.
     * @param node Xml Node to add as the last child.
	 */
	public void appendChild(XmlNode node) {
		// A placeholder element takes over the appended node's values instead of linking the node
		// as a child.
		if (this.tagName == null) { // Empty element: take over the node's values
			if (node.nodeType == NODE_ELEMENT) {
				copyValues((XmlElement) node);
			} else {
				copyValues(node);
			}
			node = this;
			return;
		}

		if (!(this.firstChild != null)) {
			this.lastChild = node;
			this.firstChild = node;
		} else {
			this.lastChild.nextSibling = node;
		}

		// Child elements take this element's case mode for attribute names.
		if (node.nodeType == NODE_ELEMENT)
			((XmlElement) node).bCaseIgnoreAttributes = bCaseIgnoreAttributes;
		node.setParent(this);
		// The sibling link is cleared so that a node moved from another list does not bring its
		// old siblings with it.
		node.nextSibling = null;
		this.lastChild = node;
	}

	/**
	 * Remove all children from this Element by setting their parent pointers to
	 * null and then setting this element's firstChild and lastChild pointers to null.
	 */
	public void removeChildren() {
		XmlNode child = getFirstChildNode();
		while (child != null) {
			child.parent = null;
			child = child.getNextSiblingNode();
		}
		this.lastChild = null;
        this.firstChild = null;
        this.data = null;
	}

	/**
	 * Remove the child from this element's children, you can only call this
     * on a child of this element, never on a grandchild.
	 * @param child XmlNode to remove from the tree.
	 */
	public void removeChild(XmlNode child) {
		if (child == null || this != child.getParentNode()) {
			return;
		}
		if (child == this.firstChild) {
			this.firstChild = child.getNextSiblingNode();
			if (this.firstChild == null) {
				this.lastChild = null;
			}
			// If the first child is text then move the
			// text into this element's data to maintain the element text value.
			if (this.firstChild instanceof XmlText) {
				if (this.data != null) {
					this.data = this.data + ((XmlText) this.firstChild).data;
				} else {
					this.data = ((XmlText) this.firstChild).data;
				}
				removeChild(this.firstChild);
			}
			child.parent = null;
		} else if (child == this.lastChild) {
			// Reaching this branch means the child is last but not first, so at least two children
			// exist and the walk to the second-to-last child always ends.
			XmlNode secondToLast = getFirstChildNode();
			while (secondToLast.getNextSiblingNode().getNextSiblingNode() != null) {
				secondToLast = secondToLast.getNextSiblingNode();
			}
			secondToLast.nextSibling.parent = null;
			secondToLast.nextSibling = null;
			this.lastChild = secondToLast;
		} else {
			XmlNode previous = getFirstChildNode();
			XmlNode c = getFirstChildNode();
			while (c != null) {
                if (c == child) {
                    // The removed child keeps its own nextSibling link. Only the predecessor is
                    // relinked.
                    previous.nextSibling = c.getNextSiblingNode();
                    child.parent = null;
                    break;
                }
				previous = c;
				c = c.getNextSiblingNode();
			}
		}
	}

    /**
     * @param deep if set then recursively clone the whole subtree, not just
     * the element 
     * @return a duplicate of this node
     * 
     */
	public XmlNode cloneNode(boolean deep) {
		XmlElement element = newInstance();
        // localNameStartPos - 1 is the colon position, so the clone does not rescan the name. For
        // example, "ns:foo" passes 2. An unprefixed name passes -1, which gives 0 again.
        element.initElement(null,this.tagName,this.namespaceURI,localNameStartPos - 1);
		element.data = this.data;
		element.bCData = this.bCData;
		element.bCaseIgnoreAttributes = this.bCaseIgnoreAttributes;
		element.objectValue = this.objectValue;
		if (this.attributes != null) {
			// The original and the clone share one attribute container. Both are flagged as
			// shared, so whichever changes it first clones it. Namespace declarations are cloned
			// outright.
			element.attributes = this.attributes;
			this.attributesShared = true;
			element.attributesShared = true;
		}
		if (this.namespaceAttributes != null) {
			element.namespaceAttributes = (ObjectContainer)this.namespaceAttributes.clone();
		} else {
            element.namespaceAttributes = null;
        }
        
        if (deep) {
            element.copyChildren(this);
        }
		return element;
	}

	/**
	 * Append a deep copy of another element to this element. Will setup
	 * all the parent pointers appropriately.
     * @param source XmlElement
	 */
	public XmlElement copyElementWithChildren(XmlElement source) {
        // this is essentially cloneNodeDeep 
        XmlElement element = (XmlElement)source.cloneNode(true);
        appendChild(element);
        return element;
	}

	/**
	 * Append a copy of another elements children to this element. Will setup
	 * all the parent pointers appropriately.
	 */
	public void copyChildren(XmlElement source) {
		XmlNode c = source.getFirstChildNode();
		while (c != null) {
			XmlNode node = c.cloneNode(true);
			appendChild(node);
			c = c.getNextSiblingNode();
		}
	}

    /**
     * Copy the text data only from another element.
     * 
	 */
    public void copyTextData(XmlElement source) {
        if (source.data != null) {
            addTextInternal(source.data,source.bCData);
        }
    }

	/**
	 * Insert some text before a child of this element.
     *
     * @param strText text to insert
     * @param refChild insert before this child.
     */
	public void insertTextBefore(String strText, XmlNode refChild) {
		if (refChild == null || refChild.parent != this) {
			throw new XmlDOMException(Messages.getString("XmlElement.14"));
		}
		// Text placed before the first child goes into data, because data is written before any
		// child.
		if (this.firstChild == refChild) {
			if (this.data != null) {
				this.data = this.data + strText;
			} else {
				this.data = strText;
			}
		} else {
			XmlText newTChild = new XmlText(strText);
			insertBeforeChild(newTChild, refChild);
		}
	}

	/**
	 * Insert a new Xml Node before an existing child.
     * @param newChild new XmlElement to add.
     * @param refChild insert immediately before this element.
     * 
     * @return the inserted element.
     */
	public final XmlNode insertBeforeChild(XmlNode newChild, XmlNode refChild) {
        insertBefore(newChild,refChild,false);
        return newChild;
    }

	/**
	 * Insert a new Xml Node before an existing child.
     * @param newChild new XmlElement to add.
     * @param refChild insert immediately before this element.
     * @param removeRefChild if set then delete the reference child from
     * the tree if it is found.  If it is not found,  just add the
     * new child and ignore this parameter.
     * 
     */
	public final void insertBefore(XmlNode newChild, XmlNode refChild,boolean removeRefChild) {
		if (refChild != null && refChild.parent != this) {
			throw new XmlDOMException(Messages.getString("XmlElement.15"));
		}
		// A null refChild means append at the end, after detaching newChild from any previous
		// parent.
		if (refChild == null) {
			if (newChild.parent != null)
				newChild.parent.removeChild(newChild);
			appendChild(newChild);
			return;
		}

		// Point 1) move the child if it was somewhere else in off in
		// no tree
		if (newChild.parent != null && newChild.parent != this) {
			newChild.parent.removeChild(newChild);
		}

		XmlNode refChildPrevious = null;
		XmlNode newChildPrevious = null;

		// A single pass records the predecessors of refChild and newChild. A null predecessor
		// means the node is the first child or is not in this list.
		XmlNode child = this.firstChild;
		while (child != null) {
			if (child.nextSibling == refChild)
				refChildPrevious = child;
			if (child.nextSibling == newChild)
				newChildPrevious = child;
			child = child.nextSibling;
		}

		// 2) If the newChild we are moving was immeidately before
		// the refChild we are inserting before, we do nothing.
		if (newChild.parent == this && refChildPrevious == newChild) {
			return;
		}

		// 3) If the child is already also in the list of our children,
		// move it so it is exactly in the right spot or don't do anything.
		if (newChildPrevious != null) {
			newChildPrevious.nextSibling = newChild.nextSibling;
			if (this.lastChild == newChild)
				this.lastChild = newChildPrevious;
		} else {
			if (this.firstChild == newChild) {
				this.firstChild = newChild.nextSibling;
			}
			if (this.lastChild == newChild) {
				this.lastChild = null;
			}
		}
		// 4) set up newChild
		if (refChildPrevious != null) {
			refChildPrevious.nextSibling = newChild;
		} else {
			if (this.firstChild == refChild) {
				this.firstChild = newChild;
			}
		}
		// With removeRefChild set, newChild takes refChild's place in the list, including the
		// lastChild slot.
		if (removeRefChild) {
            if (this.lastChild == refChild) 
                this.lastChild = newChild;
			newChild.nextSibling = refChild.nextSibling;
        } else {
            newChild.nextSibling = refChild;
        }
		newChild.parent = this;
	}

	/**
	 * Appends the given children to this node and remove them from
	 * the previous parent.
     * @param source XmlElement to get children from.
	 */
	public void moveChildren(XmlElement source) {
		XmlNode c = null;
		XmlNode next = null;
		// The source's own text is added first so that it stays ahead of the moved children.
		if (source.data != null) {
			addTextInternal(source.data,source.bCData);
			source.data = null;
		}
		c = source.getFirstChildNode();
		while (c != null) {
			// The next sibling is read before appendChild, because appendChild clears the moved
			// node's nextSibling.
			next = c.getNextSiblingNode();
			appendChild(c);
			c = next;
		}
		source.lastChild = null;
		source.firstChild = null;
	}

	/**
	 * Remove all text from the data and set the new data using
	 * given value.
     * @param strTextValue new text value for the data.
	 */
	public void replaceTextValue(String strTextValue) {
		this.data = strTextValue;
	}

	/**
	 * Sets the data of this element to the empty string.
	 */
	public void removeTextNode() {
		// The empty string, unlike null, keeps the element written with separate open and close
		// tags instead of self-closed.
		this.data = "";
	}

	/**
	 * You should be using the more namespace supportive getName() method.
     * 
     * @return the tagname of the element root.
	 */
	public String getElementName() {
		return this.tagName;
	}

	/**
	 * Rename this element. You should be using the more namespace supportive
	 * setName()
     * @param newName new name for this element
	 */
	public void renameElement(String newName) {
		this.tagName = newName;
		// An unprefixed new name picks up a bound default namespace. Otherwise namespaceURI keeps
		// its old value.
		parseTagName(NOT_SET);
	}

	/**
	 * Rename this element.
     * 
     * @param newQualifiedName new name for this element (can include namespace prefix)
     * @param newNamespaceURI namespaceURI that will be mapped to this element's name.
     * Note that this is never looked up and saved as-is no matter what prefix you use
     * with the tag.  
	 */
	public void renameElement(String newQualifiedName, String newNamespaceURI) {
		this.tagName = newQualifiedName;
		this.namespaceURI = newNamespaceURI;
	}

	/**
	 * Set the name of the element.
	 */
	public void setName(String name) {
		renameElement(name);
	}

	/**
	 * Get the name of the element, namespaceURI is already looked up and
     * saved in getNamespaceURI() method.
     * 
     * @return the tagname of this element.
	 */
	public String getName() {
		return this.tagName;
	}

	/**
	 * Gets the element's text value, which is any data if it exists and the
	 * data from any immediate children until any subelement is found.
     * 
     * @return the text value of this element.
	 */
	public String getElementTextValue() {
		// The text value is data followed by consecutive leading text children, stopping at the
		// first non-text child. For example, data "a" followed by Text "b", then an element, then
		// Text "c" gives "ab".
		String retval = this.data;
		XmlNode child = this.firstChild;
		while ((child != null) && (child instanceof XmlText)) {
			if (retval == null)
				retval = "";
			if (child.data != null)
				retval = retval + child.data;
			child = child.nextSibling;
		}
		return retval;
	}

	/**
	 * Add more text to the data of this element - if there aren't any
     * children, else add a text child.
     * @param data text value to add to this element.
	 */
	public void addText(String data) {
        addTextInternal(data,false);
	}

	/**
	 * Creates a child element with the given name and adds the given text to it.
     * 
     * @param strElementName name of a new element to add
     * @param strTextValue text value for the new element.
     * @return the new element.
     * 
	 */
	protected XmlElement addElementChildWithText(String strElementName, String strTextValue) {
		XmlElement element = addElementChild(strElementName);
		element.addText(strTextValue);
		return element;
	}

	/**
	 * Sets the text of the doc equal to the contents of this CData section,
     * but if the node has children just add the cdata object as a child.
     *
     * @param data text to set or add to the element.
	 */
	public void addCDATASection(String data) {
        addTextInternal(data,true);
    }

	/**
	 * Set an attribute on the element.
     * The name can be in "prefix:attrName" format; the prefix is then bound to
     * its declared namespace.  "xmlns" and "xmlns:prefix" names declare namespaces.
     * 
     * @param name name of attribute to set.
     * @param value value of attribute to set.
	 */
	public void setAttribute(String name, String value) {
        // The attribute container is unshared before any change, so an element sharing it does not
        // see the change.
        cloneAttributesIfCopied();
        // "xmlns:" is 6 characters, so "xmlns:ns" declares the prefix "ns". A bare "xmlns:" is
        // stored as an ordinary attribute.
        if (name.startsWith("xmlns:") && name.length() > 6) {
            declareNamespace(name.substring(6),value);
        } else  if (name.equals("xmlns")) {
            declareNamespace("",value);
        } else {
            setInternalAttribute(name,value);
        }
	}

	/**
	 * Explicit method for setting namespaced attribute.  In this case
	 * (unlike setAttribute(name,value)) no namespace resolution is done to the
	 * name prefix as the namespace is what we give you.
     * 
     * @param qualifiedName full attribute name with prefix (if needed):  "prefix:localName"
     * @param namespaceURI associate this name with this URI.
     * @param value value to set for this attribute.
     */
	public void setAttribute(String qualifiedName, String namespaceURI, String value) {
		cloneAttributesIfCopied();
		setInternalAttribute(qualifiedName, namespaceURI, value, qualifiedName.indexOf(":"));
	}

	private void setAttribute(String qualifiedName, String namespaceURI, String value, int attrNameColonPos) {
		cloneAttributesIfCopied();
		setInternalAttribute(qualifiedName, namespaceURI, value, attrNameColonPos);
	}

	/**
     * Be careful about renaming things, no qualified name is being checked
	 */
	public void setAttribute(String localName, String prefix, String namespaceURI, String value) {
		// Both a non-empty prefix and a non-null URI are required.
		if (prefix == null || prefix.length() == 0 || namespaceURI == null) {
			String msg = StringUtil.printf(Messages.getString("XmlElement.22"), localName, prefix, namespaceURI);
			throw new XmlDOMException(msg);
		}
		// The colon sits at the prefix length. For example, "ns" + ":" + "id" puts it at 2.
		localName = StringUtil.strcat(prefix, ":", localName);
		setAttribute(localName, namespaceURI, value, prefix.length());
	}

	private void setInternalAttribute(String name, String value) {
		if (value == null) {
			removeAttribute(name);
		} else {
            if (this.attributes == null) {
                this.attributes = new ObjectContainer(attributeSize,bCaseIgnoreAttributes);
            }
            // A prefix is resolved when the attribute is set. Later declarations do not update it,
            // except through bindToNewNamespaces. An unbound prefix gives a null namespace URI.
            int colonPos = name.indexOf(":");
            if (colonPos == -1) {
                XmlAttribute attr = new XmlAttribute(name,value);
                if(attr != null){
                    this.attributes.put(name,attr);
                }
            } else {
                String attrPrefix = name.substring(0,colonPos);
                String attrLocalName = name.substring(colonPos+1);
                String attrNamespaceURI = bindNamespace(attrPrefix);
                XmlAttribute attr = new XmlAttribute(attrPrefix,attrLocalName,attrNamespaceURI,value);
                if(attr != null){
                    this.attributes.put(name,attr);
                }
            }
        }
    }
        
    private void setInternalAttribute(String qualifiedName, String namespaceURI, 
        String value, int attrNameColonPos){
            if(value == null){
                removeAttribute(qualifiedName);
            } else {
                if(this.attributes == null){
                    this.attributes = new ObjectContainer(attributeSize,this.bCaseIgnoreAttributes);
                }
                XmlAttribute attr =
                    new XmlAttribute(qualifiedName,value,namespaceURI,attrNameColonPos);
                this.attributes.put(qualifiedName,attr);
            }
    }

	/**
	 * Get the value of a attribute by the name given "attrName" or
     * "ns:attrName".
     * If you want to get attributes by namespace see the other attribute methods
     * that take namespaces.
     * 
     * @param name qualified attribute name to get.
     * 
     * @return attribute value or the empty string if not found.
     */
	public String getAttribute(String name) {
        String attrValue = "";
        int colonPos = name.indexOf(":");
        // A name with no colon, or with a leading colon, is looked up directly by key. "xmlns"
        // falls back to the default namespace declaration.
        if (colonPos <= 0) {
            XmlAttribute attr = null;
            if(this.attributes == null || (attr = (XmlAttribute)this.attributes.get(name)) == null){
                if(this.namespaceAttributes != null && "xmlns".equals(name)){
                    attrValue = (String)this.namespaceAttributes.get("");
                }
                if(attrValue == null){
                    attrValue = "";
                }
            } else {
                attrValue = attr.value;
                if(attrValue == null){
                    attrValue = "";
                }
            }
        
        } else {
            // A prefixed name is found by a linear scan comparing the stored prefix and local name
            // with equals, which is case-sensitive whatever the container's case mode.
            String searchPrefix = name.substring(0,colonPos);
            String searchLocalName = name.substring(colonPos+1);
            attrValue = null;
            if(this.attributes != null){
                Set entries = this.attributes.entrySet();
                for(Iterator it = entries.iterator(); it.hasNext();){
                    Map.Entry mapEntry = (Map.Entry)it.next();
                    XmlAttribute attr = (XmlAttribute)mapEntry.getValue();
                    if(attr != null){
                        if(searchPrefix.equals(attr.prefix) && searchLocalName.equals(attr.localName)){
                            attrValue = attr.value;
                            break;
                        }
                    }
                } // for attributes.
            } // if attributes.

            if(attrValue == null){
                // Scan the xmlns's
                if(namespaceAttributes != null && searchPrefix.equals("xmlns")){
                    attrValue = (String)this.namespaceAttributes.get(searchLocalName);
                }
                if(attrValue == null){
                    attrValue = "";
                }
            }
        } // prefixed name.
        return attrValue;
    }
    
    /**
     * Checks whether an attribute of this element with the given name has the
     * exact value.
     * 
     * @param name to search for on the attribute; a prefix, if given, must match too.
     * @param value to search for in attribute value
     * @return true iff the attribute was found.
     */
    protected boolean findAttrWithValue(String name,String value) {
        if (this.attributes == null) {
            return false;
        }
        String searchPrefix = null;
        String searchLocalName = name;
        int colonPos = name.indexOf(":");
        // Without a prefix, an attribute with the same local name under any prefix matches.
        if (colonPos > 0) {
            searchPrefix = name.substring(0,colonPos);
            searchLocalName = name.substring(colonPos+1);
        }
        
        Set entries = this.attributes.entrySet();
        for(Iterator it = entries.iterator(); it.hasNext();){
            Map.Entry mapEntry = (Map.Entry)it.next();
            XmlAttribute attr = (XmlAttribute)mapEntry.getValue();
            if (attr != null) {
                if (searchLocalName.equals(attr.localName)) {
                    if (searchPrefix == null || searchPrefix.equals(attr.prefix)) {
                        if (attr.value.equals(value)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
	/**
	 * Similar to getAttribute(name) except this version does exact name
	 * and namespace matching.
     * 
     * @param localName name of the attribute
     * @param namespaceURI namespace URI of the attribute
     * @return the value of the attribute or null if not found.
	 */
	public String getAttribute(String localName, String namespaceURI) {
		// With no URI this falls back to getAttribute(name), which returns "" when nothing is
		// found. The namespaced path below returns null instead.
		if (namespaceURI == null || namespaceURI.length() == 0) {
			return getAttribute(localName);
		}
		if (this.attributes == null) {
			return null;
		}

		Iterator keys = this.attributes.getKeyIterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			XmlAttribute attr = (XmlAttribute)this.attributes.get(key);
			if (attr != null) {
				if (attr.localName != null && attr.namespaceURI != null) {
					if (attr.localName.equals(localName) && attr.namespaceURI.equals(namespaceURI)) {
						return attr.value;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Removes an attribute
     * @param name name of the attribute to remove.  Namespaces prefixes allowed.
	 */
	public void removeAttribute(String name) {
		if (this.attributes == null) {
			return;
		}
		// The container is unshared before removal, so the element sharing it keeps the attribute.
		cloneAttributesIfCopied();
		this.attributes.remove(name);
	}

	/**
     * If all you really want is to iterate thru the keyset
     * you should use this rather than getAttributeNames.
     * @return an iterator for the keys of the current attributes. 
	 */
	public Iterator getAttributeNamesIterator() {
		if (this.attributes == null)
			return emptyIterator;
		return this.attributes.getKeyIterator();
	}

    /**
     * This method creates and fills in a vector which is costly and wasteful
     * if you really only want to iterate the keys.   Use getAttributeNamesIterator()
     * 
     * @return list of all attribute names, including namespace prefixes. 
     * ("prefix:localName" == name or "localName" == name)
     */
    public List getAttributeNames() {
        int index = -1;
        String name = null;

        Vector vRet = new Vector();
        if (this.attributes == null)
            return vRet;

        for (index = this.attributes.getFirstIndex(); index != -1; index = this.attributes.getNextIndex(index)) {
            name = (String) this.attributes.getKey(index);
            vRet.addElement(name);
        }
        return vRet;
    }

	/**
	 * Gets all the attribute names and their values as a map of key value
     * pairs, or null if there are none.
     * 
     * Attribute names are the full qualified names with prefixes.  Namespaces
     * declared on this element are returned as values with keys in the format
     * "xmlns:prefix-name" (or "xmlns" for the default namespace).
	 */
	public Map getAttributes() {
        // The two sizes are summed to size the result. null is returned instead of an empty map
        // when there is nothing to return.
        int numAttrs = 0;
		if (this.attributes != null) {
            numAttrs += this.attributes.size();
        }
		if (this.namespaceAttributes != null) {
            numAttrs += this.namespaceAttributes.size();
        }
        if (numAttrs == 0) {
			return null;
        }
		ObjectContainer attrMap = new ObjectContainer(numAttrs,bCaseIgnoreAttributes);

        // Fill in namespaces
		if (this.namespaceAttributes != null) {
            Iterator iter = this.namespaceAttributes.getKeyIterator();
            while (iter.hasNext()) {
                String key = (String)iter.next();
                String value = (String)this.namespaceAttributes.get(key);
				if (key == null || key.length() == 0) {
					key = "xmlns";
                } else {
                    key = StringUtil.strcat("xmlns:",key);
                }
                attrMap.put(key,value);
            }
        }
        // Fill in regular attributes.
		if (this.attributes != null) {
			Set entries = this.attributes.entrySet();
            for(Iterator it = entries.iterator(); it.hasNext();){
                Map.Entry mapEntry = (Map.Entry)it.next();
                XmlAttribute attr = (XmlAttribute)mapEntry.getValue();
                // Regular attributes are put after the namespace declarations, so on an equal key
                // the regular attribute's value wins.
                attrMap.put(mapEntry.getKey(),attr.value);
            }
        }
        return attrMap;
	}

	/**
	 * Copy attributes from another XmlElement
     * @param source XmlElement to copy attributes from.
	 */
	public void copyAttributes(XmlElement source) {
        // See if we can take just take the attributes outright.
		if (((this.attributes == null) || (this.attributes.size() == 0)) && (this.bCaseIgnoreAttributes == source.bCaseIgnoreAttributes)) {
			this.attributes = source.attributes;
            this.namespaceAttributes = (source.namespaceAttributes != null ? (ObjectContainer)source.namespaceAttributes.clone() : null);
			this.attributesShared = true;
			source.attributesShared = true;
        } else {
			setAttributes(source.attributes);
        }
	}

	/**
	 * Adds a mapping of key value pairs as attributes. If the value is a string
	 * then calls setAttribute(key,value) instead
	 * of just putting the object in.  Does creation of namespace declarations
     * if the key name matches "xmlns" and "xmlns:" prefixes.
     * @param attributesIn Mapping of attribute name value pairs to add to the
     * tree.
	 */
	public void setAttributes(Map attributesIn) {
		if (attributesIn == null) {
			return;
		}
        if (this.attributes == null) {
            this.attributes = new ObjectContainer(attributeSize,bCaseIgnoreAttributes);
        } else {
            cloneAttributesIfCopied();
        }
		Set entries = attributesIn.entrySet();
		for (Iterator it = entries.iterator(); it.hasNext();) {
			Map.Entry mapEntry = (Map.Entry) it.next();
			Object value = mapEntry.getValue();
			// Non-string values, such as the XmlAttribute objects passed in by copyAttributes, are
			// stored as they are, so the same object is then held by both elements.
			if (value instanceof String) {
                // String values go through setAttribute, so "xmlns" keys become namespace
                // declarations and prefixes are resolved.
                setAttribute((String)mapEntry.getKey(),(String)value);
            } else {
                this.attributes.put(mapEntry.getKey(),value);
            }
			
		}
	}
    
    /**
     * Declare multiple namespaces at once: "prefix" -> "namespaceURI"
     * @param namespacesIn Mapping of namespaceName -> namespaceURI pairs to declare.
     */
    public void declareNamespaces(Map namespacesIn) {
        if (namespacesIn == null) {
            return;
        }
        if (this.namespaceAttributes == null) {
            this.namespaceAttributes = new ObjectContainer(namespaceSize,bCaseIgnoreAttributes);
        } else {
            cloneAttributesIfCopied();
        }

        // putAll replaces existing prefixes. Unlike declareNamespace, it does not remap this
        // element's namespaceURI.
        this.namespaceAttributes.putAll(namespacesIn);
    }

	/**
	 * Add all of the current attributes to ignore case searching, it is better
	 * to set the global flag to ignore case BEFORE calling any setattribute
	 * calls
	 */
	public void convertToIgnoreCaseAttributes() {
		this.bCaseIgnoreAttributes = true;
		if (this.attributes != null) {
             // The existing attribute container is switched to the new case mode as well.
             this.attributes.setCase(this.bCaseIgnoreAttributes);
		}
	}

    /** 
     * Gets a List of all child elements
     */
    public List getChildrenElementList() {
        Vector list = new Vector();
		XmlElement el = getFirstChild();
		while (el != null) {
			list.add(el);
			el = el.getNextSibling();
		}
		return list;
    }
    
	/**
	 * Gets a list of all child elements that have a particular tag name.
	 */
	public List getChildren(String name) {
		Vector list = new Vector();
        if (name != null) {
			XmlElement el = getFirstChild();
			while (el != null) {
				// This compares the full qualified name, prefix included, case-sensitively.
				if (el.tagName.equals(name))
					list.add(el);
				el = el.getNextSibling();
			}
		}
		return list;
	}

	/**
	 * Gets a list of all child elements that have a particular local name and
	 * namespace URI.
	 */
	public List getChildren(String localName, String namespaceURI) {
        Vector list = new Vector();
		if (localName != null && namespaceURI != null) {
			XmlElement el = getFirstChild();
			while (el != null) {
                // Elements without a namespace URI never match.
                if (el.namespaceURI != null && localName.length() == el.tagName.length() - el.localNameStartPos
						&& localName.regionMatches(0, el.tagName, el.localNameStartPos,
						el.tagName.length() - el.localNameStartPos)) {
					if ( namespaceURI.equals(el.namespaceURI)) {
						list.add(el);
					}
				}
				el = el.getNextSibling();
			}
		}
		return list;
	}

	/**
	 * Fills an array with all the children elements
	 * 
	 * @return the array of all child elements
	 * 
	 */
	public XmlElement[] getChildrenElements() {
        // Two passes are made, the first counting the children, so the array has exactly one slot
        // per child element.
        int count = 0;
        XmlElement el = getFirstChild();
        while(el != null){
            count++;
            el = el.getNextSibling();
        }
        XmlElement[] elementArray = new XmlElement[count];
		count = 0;
		el = getFirstChild();
		while (el != null && count < elementArray.length) {
			elementArray[count++] = el;
			el = el.getNextSibling();
		}
		return elementArray;
	}

	/**
	 * @return A String array of the element text values for all children
	 * elements
	 */
	public String[] getChildrenElementTextValues() {
		XmlElement[] elementArray = getChildrenElements();
		String[] textArray = new String[elementArray.length];

		for (int i = 0; i < elementArray.length; i++) {
			textArray[i] = elementArray[i].getElementTextValue();
		}
		return textArray;
	}

	/**
	 * @return an array containing the names of all children elements
	 */
	public String[] getChildrenElementNames() {
		XmlElement[] elementArray = getChildrenElements();
		String[] nameArray = new String[elementArray.length];

		for (int i = 0; i < elementArray.length; i++) {
			nameArray[i] = elementArray[i].getElementName();
		}
		return nameArray;
	}

	/**
	 * Writes this element and children as XML to the writer
	 */
	public void writeXml(Writer out) throws IOException {
		XmlWriter xmlWriter = new XmlWriter(out);
		writeXml(xmlWriter);
		out.flush();
	}

	protected void writeXml(XmlWriter out) throws IOException {
		boolean emptyTag = false;
		String tName = this.tagName;
		if (tName == null)
			tName = "";

        // Writes this and the rest of our subtree to the writer object.
        out.write(begElement);
		out.write(tName);

		// Namespace declarations are written before the attributes. An empty key produces a bare
		// "xmlns", and a null URI produces the name with no value.
		if (this.namespaceAttributes != null) {
			for (Iterator i = this.namespaceAttributes.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                out.write(space);
                String key = (String)e.getKey();
                if (key == null || key.length() == 0) {
                    out.write("xmlns");
                } else {
                    out.write("xmlns:");
                }
                out.write(key);
                String value = (String)e.getValue();
                if (value != null) {
                    out.write(equalQuote);
                    writeTextEncoded(out, value, true, false);
                    out.write(quote);
                }
            }
        }

			if (this.attributes != null) {
				for (int index = this.attributes.getFirstIndex(); index != -1; index = this.attributes
						.getNextIndex(index)) {
					out.write(space);
					XmlAttribute attr = (XmlAttribute)this.attributes.getValue(index);
                    if (attr != null) {
						if (attr.prefix == null || attr.prefix.length() == 0) {
							out.write(attr.localName);
						} else {
							out.write(attr.prefix);
							out.write(":");
							out.write(attr.localName);
						}
                        if (attr.value != null) {
						out.write(equalQuote);
						writeTextEncoded(out, attr.value, true, false);
						out.write(quote);
					}
				}
			}
		}

		// With no data and no children the element is self-closed, and the end tag below is
		// skipped.
		if ((this.data == null) && (this.firstChild == null)) {
			emptyTag = true;
			out.write(endEmptyElement);
		} else {
			out.write(endElement);
		}

		if (this.data != null) {
			// Output the text node if any
			writeXmlData(out);
		}

		// Output the children if any
		XmlNode xmlNode = getFirstChildNode();
		while (xmlNode != null) {
			xmlNode.writeXml(out);
			xmlNode = xmlNode.getNextSiblingNode();
		}

		// Output the end tag if necessary
		if (!emptyTag) {
			out.write(begEndElement);
			out.write(tName);
			out.write(endEndElement);
		}
	}

	/**
	 * Writes this element and children as HTML to the writer
	 */
	public void writeHtml(Writer out) throws IOException {
		XmlWriter xmlWriter = new XmlWriter(out);
		writeHtml(xmlWriter);
	}

	/**
	 * Sets an objectValue on a node
	 */
	public Object setObjectOnNode(Object sourceObject) {
		this.objectValue = sourceObject;
		return this.objectValue;
	}

	/**
	 * Gets our objectValue
	 */
	public Object getObjectOnNode() {
		return this.objectValue;
	}

    /**
     * Same as setObjectOnNode.
     * @param userObject object to set on the node
     */
    public void setUserObject(Object userObject) {
        objectValue = userObject;
    }

    /**
     * Same as getObjectOnNode.
     */
    public Object getUserObject() {
        return objectValue;
    }
    
	/**
	 * Returns true if name is valid in an XML file.
	 */
	public static boolean isValidName(String strName) {
		if (strName == null)
			return false;
		int length = strName.length();
		if (length == 0)
			return false;
		// Rejects control characters, space and the characters up to ',',
		// the '/' and the characters ';' through '@'.
		for (int index = 0; index < length; index++) {
			char ch = strName.charAt(index);
			// Colons pass, so "ns:item-1" is valid. "a b" and "a/b" are not. A leading digit is
			// accepted.
			if (ch <= ',' || ch == '/' || (ch > ':' && ch < 'A'))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Internal Tag writing.
	 */
	private static class TagInfo {
		public boolean isScriptTag = false;
		public boolean selfClose = false;
		public boolean canHaveCloseTag = false;
		public char[] startOpenTag = null;
		public char[] openTagNoAttrs = null;
		public char[] closeTag = null;
		public char[] selfCloseTag = null; // non-null if generates a second with
										   // a prefix
	}

	/**
	 * This cache is shared by all elements and keyed by the exact, case-sensitive tag name.
	 */
	private static HashMap tagHash = new HashMap();

	private TagInfo getTagInfo(XmlWriter out, String tagName) {
		TagInfo tagInfo = (TagInfo) tagHash.get(tagName);
		if (tagInfo != null) {
			return tagInfo;
		}
        
		tagInfo = new TagInfo();
		tagInfo.canHaveCloseTag = canHaveCloseTag(tagName);
        tagInfo.isScriptTag = tagName.equalsIgnoreCase("SCRIPT");
		int length = tagName.length();

		// Build the different types of begin tags -- open, end, and
		// empty versions.
		tagInfo.startOpenTag = new char[tagName.length() + 1];
		tagName.getChars(0, length, tagInfo.startOpenTag, 1);
		tagInfo.startOpenTag[0] = '<';

		tagInfo.closeTag = new char[tagName.length() + 3];
		tagName.getChars(0, length, tagInfo.closeTag, 2);
		tagInfo.closeTag[0] = '<';
		tagInfo.closeTag[1] = '/';
		tagInfo.closeTag[length + 2] = '>';

		tagInfo.openTagNoAttrs = new char[tagName.length() + 2];
		tagName.getChars(0, length, tagInfo.openTagNoAttrs, 1);
		tagInfo.openTagNoAttrs[0] = '<';
		tagInfo.openTagNoAttrs[length + 1] = '>';

        // Set up auxiliary close tag for self-closing tags starting with a
        // prefix, in case there are no attributes to output, along with <NS:FOO />
        if (tagName.indexOf(':') != -1) {
			tagInfo.selfClose = true;
            tagInfo.selfCloseTag = new char[tagName.length() + 4];
            tagName.getChars(0, length, tagInfo.selfCloseTag, 1);
            tagInfo.selfCloseTag[0] = '<';
            tagInfo.selfCloseTag[length + 1] = ' ';
            tagInfo.selfCloseTag[length + 2] = '/';
            tagInfo.selfCloseTag[length + 3] = '>';
        } else {
			tagInfo.selfClose = false;
        }

		synchronized (tagHash) {
			tagHash.put(tagName, tagInfo);
		}
		return tagInfo;
	}

	/**
	 * Initializes the tag map by reading the contents of the "htmltags.txt"
	 * file.  It loads this file from "$HOMEDIR/config/htmltags.txt".
     * @return true iff success
     */
	public boolean initTagMap() {
		// After one successful load, later calls return at once. Every failure returns false, so a
		// later call tries again.
		if (bInit) {
			return bInit;
		}
		File f = null;
		FileInputStream fis = null;
		String str = null;
		Vector vTags = new Vector();
		int ch = -1;
		String strBaseDir = BSConfig.getHomedir();
		try {
			f = new File(strBaseDir + File.separator + "config" + File.separator + "htmltags.txt");
		} catch (Exception e) {
			LogEvent.writeLogEntry(e.getMessage());
			return bInit;
		}
		try {
			fis = new FileInputStream(f);
		} catch (IOException io) {
			LogEvent.writeLogEntry(io.getMessage());
			return bInit;
		}

		try {
			do {
				StringBuffer sbuf = new StringBuffer();
				// Each byte is taken as one char, and at most 128 are read per pass, so a longer
				// line is split into 128-char pieces. Blank pieces, such as the gap between CR and
				// LF, are skipped, as are lines starting with "#". Reading stops when available()
				// reports nothing left.
				for (int i = 0; i < 128; i++) {
					ch = fis.read();
					if (ch == -1 || ch == '\n' || ch == '\r')
						break;
					sbuf.append((char) ch);
				}
				if (sbuf.length()>0) {
					str = sbuf.toString();
					if (!str.startsWith("#")) {
						vTags.addElement(str);
					}
				}
			} while (fis.available() > 0);
		} catch (IOException eio) {
			LogEvent.writeLogEntry(eio.getMessage());
			return bInit;
		} finally {
			try {
				fis.close();
			} catch (IOException eclose) {
				LogEvent.writeLogEntry(eclose.getMessage());
			}
		}
		String strTag = null;
		for (Enumeration e = vTags.elements(); e.hasMoreElements();) {
			strTag = (String) e.nextElement();
			// Each listed tag's TagInfo is built in advance and stored in tagHash.
			getTagInfo(null, strTag);
		}
		bInit = true;
		return bInit;
	}

	protected void writeHtml(XmlWriter out) throws IOException {
		boolean emptyTag = false;
		String tName = this.tagName;
		if (tName == null)
			tName = "";
		// Elements named "HTMLContent", created by addUnprocessedContent, write their data as-is
		// with no tag around it.
		if (tName.equals("HTMLContent")) {
			out.write(this.data);
			return;
		}

		if ((this.data == null) && (this.firstChild == null))
			emptyTag = true;

        // Writes this and the rest of our subtree to the writer object.
        TagInfo tagInfo = getTagInfo(out, tName);
		if (this.attributes != null) {
			out.write(tagInfo.startOpenTag);
			for (int index = this.attributes.getFirstIndex(); index != -1; index = this.attributes
                    .getNextIndex(index)) {

                String name = (String) this.attributes.getKey(index);
                XmlAttribute attr = (XmlAttribute)this.attributes.getValue(index);

                // An attribute whose name starts with "<%" and has an empty value is written by
                // name only. The null is stored on the attribute itself, so later writes see it
                // too.
                if(name.regionMatches(0, "<%", 0, 2)) {
                    // A JSP placeholder attribute such as <TD <%=Something%> />
                    // with an empty value is written by name only, without '=' and quotes.
                    if (attr.value != null && attr.value.length() == 0) {
                        attr.value = null;
                    }
                }
				if (attr.value != null) {
					// A value starting with "<%" is written in single quotes without encoding.
					if (attr.value.regionMatches(0, "<%", 0, 2)) {
						out.write(space);
						out.write(name);
						out.write(equalSingleQuote);
						out.write(attr.value);
						out.write(singleQuote);
					} else {
						out.write(space);
						out.write(name);
						out.write(equalQuote);
                        writeTextEncoded(out, attr.value, true, true);
						out.write(quote);
					}
				} else {
					out.write(space);
					out.write(name);
				}
			}
			// Only prefixed tags are self-closed when empty.
			if (emptyTag && tagInfo.selfClose) {
				out.write(endEmptyElement);
				return;
			}
			out.write(endElement);
		} else {
			// No attributes write a simple <tag>
			if (emptyTag && tagInfo.selfClose) {
				out.write(tagInfo.selfCloseTag);
				return;
			}
			out.write(tagInfo.openTagNoAttrs);
		}

		// Tags in noCloseTags, such as BR, are written without content or a close tag, so their
		// data and children are not output.
		if (!tagInfo.canHaveCloseTag) {
			return;
		}

        if (this.data != null) {
			// Script content and CDATA are written as-is, other text is encoded.
            if (tagInfo.isScriptTag) {
				out.write(this.data);
			} else if (this.bCData) {
				// CData is already encoded when it comes in.
				out.write(this.data);
			} else {
                writeTextEncoded(out, this.data, false, true);
            }
		}

		// Output the children if any
		XmlNode xmlNode = getFirstChildNode();
		while (xmlNode != null) {
			xmlNode.writeHtml(out);
			xmlNode = xmlNode.getNextSiblingNode();
		}

		// Output the end tag
			out.write(tagInfo.closeTag);
	}

	/**
	 *  Returns this element written as XML.
	 */
	public String toString() {
		try {
			CharArrayWriter out = new CharArrayWriter();
			writeXml(out);
			return out.toString();
		} catch (Exception e) {
			// Any write failure is rethrown wrapped in WrappedException.
			throw new WrappedException(e);
		}
	}

	/**
	 *  Returns this element written as HTML.
	 */
	public String toHTML() {
		try {
			CharArrayWriter out = new CharArrayWriter();
			writeHtml(out);
			return out.toString();
		} catch (Exception e) {
			// On any failure the superclass string is returned instead.
			return super.toString();
		}
	}

	/**
	 * Add content that is not to be processed to the children.
	 */
	public void addUnprocessedContent(Object parentObject, String content) {
		// The parent object handed in by the parser is the element to add to, not this callback.
		XmlElement tdParent = (XmlElement) parentObject;
		if (tdParent == null) return;
		XmlElement element = tdParent.addElementChild("HTMLContent");
		element.addCDATASection(content);
	}

    /**
     * Add text to the XMLElement representing the table data.
     */
    public void addText(Object tagObject, String text) {
        if (tagObject != null) {
            XmlElement td = (XmlElement)tagObject; 
            td.addText(text);
        }
    }

	/**
	 * Add CDATA text to the XmlElement representing the table data
	 */
	public void addCData(Object tagObject, String text) {
		if (tagObject != null) {
			XmlElement td = (XmlElement)tagObject; 
            td.addCDATASection(text);
		}
	}

	/**
	 * Create a new tag and add it to the children. For nesting tag tables
	 * Return an Object. The implementation should save the tag being added, and
	 * return when called. In the implementation that generates XML, the object
	 * that will be returned is an XmlElement. The implementation of this is room
	 * for a implementation that does not generate XmlElements and instead
	 * generates something simpler.
     * 
     * @param parentTag Parent node to add element to.  We assume the node is an
     * XmlElement although we are specified as accepting any Java object.
     * 
     * @param tagName name of element to create.
     * 
     * 
     */
	public Object openTag(Object parentTag, String tagName) {
        return openTag(parentTag,tagName,null,NOT_SET);
    }

    public Object openTag(Object parentTag, String tagName, String namespaceURI, int tagNameColonPos) {
		// A null parent on the first call fills this placeholder. After that, a null parent means
		// a child of this element.
		if (parentTag == null) {
			if (this.tagName == null) {
				initElement(null, tagName, namespaceURI, tagNameColonPos);
				return this;
			}
			parentTag = this;
		}

		XmlElement tdParent = (XmlElement) parentTag;
		XmlElement newNode = null;
		// A null URI goes through the path that scans the tag name for a colon itself.
		if (namespaceURI == null) {
			newNode = tdParent.addElementChild(tagName);
		} else {
			newNode = tdParent.addElementChild(tagName, namespaceURI, tagNameColonPos);
        }
        return newNode;
	}

	public void bindToNewNamespaces(Object elementTag, Map newNamespaces) {
		if (elementTag != null) {
			((XmlElement) elementTag).bindToNewNamespaces(newNamespaces);
		}
	}

	/**
	 * New bindings apply only to this element and its own attributes, not to descendants. The
	 * prefix "" matches an unprefixed element, because getNamespacePrefix returns "" for it.
	 */
	private void bindToNewNamespaces(Map newNamespaces) {
        Set nsEntries = newNamespaces.entrySet();
        for(Iterator nsIter = nsEntries.iterator(); nsIter.hasNext();){
            Map.Entry nsMapEntry = (Map.Entry)nsIter.next();
            String nsPrefix = (String)nsMapEntry.getKey();
            String nsURI = (String)nsMapEntry.getValue();
            if (getNamespacePrefix().equals(nsPrefix)) {
                this.namespaceURI = nsURI;
            }
            if (this.attributes != null) {
                Set attrEntries = this.attributes.entrySet();
                for(Iterator attrIter = attrEntries.iterator(); attrIter.hasNext();){
                    Map.Entry attrMapEntry = (Map.Entry)attrIter.next();
                    XmlAttribute attr = (XmlAttribute)attrMapEntry.getValue();
                    if (attr != null) {
                        if (attr.prefix!=null && nsPrefix.equals(attr.prefix)) {
                            attr.namespaceURI = nsURI;
                        }
                    }
                }
            }
        }
    }
    
	/**
	 * Given a previous tag that was returned in an openTag call, close the tag.
	 * In this implementation, nothing is done.
	 */
	public void closeTag(Object tagObject, String tagName) {
	}

	/**
	 * Adds an attribute to the open Tag.
	 */
	public void addAttribute(Object tagObject, String name, String value) {
		if (tagObject == null) return;
		XmlElement td = (XmlElement)tagObject; 
		td.setAttribute(name, value);
	}

	/**
	 * Adds an attribute to an open Tag object with an explicit namespace and
	 * colon position in the attribute name.
	 */
	public void addAttribute(Object tagObject, String name, String namespace, String value, int attrNameColonPos) {
		if (tagObject == null) return;
		XmlElement td = (XmlElement)tagObject; 
		td.setAttribute(name, namespace, value, attrNameColonPos);
	}

	/**
	 * Iterate over all children from startChild to endChild (inclusive)
     * and move them without CLONING them.
	 */
    public void addChildrenBetween(XmlElement startChild,XmlElement endChild) {
        XmlNode nextChild;
        XmlElement tdParent = startChild.getParentNode();
        if (tdParent == null || tdParent != endChild.getParentNode()) {
            return;
        }
        nextChild = startChild;
        // The next sibling is read before the node moves, because removeChild and appendChild
        // change its links. The move stops after endChild, or at the end of the list if endChild
        // is never reached.
        do {
            XmlNode currentChild = nextChild;
            nextChild = currentChild.getNextSiblingNode();
            tdParent.removeChild(currentChild);
            appendChild(currentChild);
            if (currentChild == endChild) {
                break;
            }
        } while (nextChild != null);
    }

	/**
	 * Compares two elements
	 */
	public boolean equals(Object obj) {
		if ((obj == null) || !(obj instanceof XmlElement))
			return false;
		XmlElement other = (XmlElement) obj;

		if (other == this)
			return true;
		if (!super.equals(other))
			return false;

		// Mismatched nulls are rejected first, so the equals calls below can rely on both sides
		// being non-null.
		if ((this.tagName == null) != (other.tagName == null)) // Both must be
															   // null else not
															   // equal
			return false;

		if ((this.namespaceURI == null) != (other.namespaceURI == null)) // Both
																		 // must
																		 // be
																		 // null
																		 // else
																		 // not
																		 // equal
			return false;

        if ((this.attributes == null) != (other.attributes == null)) {
            return false;
        }
        if ((this.namespaceAttributes == null) != (other.namespaceAttributes == null)) {
			return false;
        }
		if (this.tagName != null && !this.tagName.equals(other.tagName))
			return false;

		if (this.namespaceURI != null && !this.namespaceURI.equals(other.namespaceURI))
			return false;

		if (this.attributes != null && !this.attributes.equals(other.attributes))
			return false;

		if (this.namespaceAttributes != null && !this.namespaceAttributes.equals(other.namespaceAttributes))
			return false;
            
        XmlNode xmlNode = getFirstChildNode();
        XmlNode xmlNodeOther = other.getFirstChildNode();
        // Children are compared pairwise in order, and both lists must end together.
        while (xmlNode != null) {
            if (xmlNodeOther == null || !xmlNode.equals(xmlNodeOther))
                return false;
            else {
                xmlNode = xmlNode.getNextSiblingNode();
                xmlNodeOther = xmlNodeOther.getNextSiblingNode();
            }
        }
        if (xmlNodeOther != null)
            return false;
        
        return true;
	}

	/**
	 * Each subclass should override this method to get a new instance of itself
	 */
	protected XmlElement newInstance() {
		// Creating the instance reflectively requires a public no-argument constructor in every
		// subclass. Any failure is reported as OutOfMemoryError.
		try {
			return (XmlElement) getClass().newInstance();
		} catch (Exception e) {
			throw new OutOfMemoryError();
		}
	}

    /**
     * Workhorse method for adding CDATA and TEXT sections to the object.  
     *
     * @param data text to add.
     * @param bCData text will be cdata to start with if it is an element with all text.
     */
    private void addTextInternal(String data, boolean bCData) {
        // With no children, text is stored in data, which is written before any child. If the new
        // text is of a different kind (CDATA or plain) than the data already held, it is passed to
        // a new XmlText for this element instead of being merged, so the CDATA flag on data stays
        // accurate.
        if (firstChild == null) {
            if (this.data == null) {
                this.bCData = bCData;
                this.data = data;
            } else if (this.bCData != bCData) {
                new XmlText(this,data,bCData);
            } else {
                this.data = this.data + data;
            }
        } else {
            // Once children exist, text must come after them, so it cannot be added to data, which
            // is written first.
            new XmlText(this,data,bCData);
        }
    }

	/**
	 * HTML tags that never get a close tag
	 */
	private static final String[] noCloseTags = { "BR", "INPUT", "AREA", "BASE", "BASEFONT", "HR", "IMG", "ISINDEX",
			"LINK", "META", "PARAM", };

	/**
	 * returns false if a tag does not need an end tag
	 */

	private boolean canHaveCloseTag(String tagName) {
		// Matching ignores case, so "br" counts the same as "BR".
		for (int i = 0; i < noCloseTags.length; i++) {
			if (tagName.equalsIgnoreCase(noCloseTags[i])) {
				return false;
			}
		}
		return true;
	}

    // Check if the attributes are shared.  If so,  we clone the list we share and
    // then we have our own private list to modify.
    private void cloneAttributesIfCopied() {
        // If this XMLElement has a copy of the attributes flag and has some
        // attributes then we must set up a copy of the attributes which we now
        // will own and reset the flag
        if (this.attributesShared && this.attributes != null) {
            this.attributes = (ObjectContainer)this.attributes.clone();
        }
        this.attributesShared = false;
    }


    /**
     * Always returns false.
     */
	public boolean isMarkedTag(String name) {
		return false;
	}

    /**
     * Does nothing.
     */
	public void undoLastMarker() {
    }

    /**
     * Externalizable method.  Serializes the element, its attributes and
     * its children.  The namespace URI is not written.
     * 
     * @param out write out this element to this data stream.
     */
	public final void writeExternal(ObjectOutput out) throws IOException {
		writeExternalData(out);
	}
    
    /**
     * Serializes the element, its attributes and its children.  The namespace
     * URI is not written.
     * 
     * @param out write out this element to this data stream.
     */
    public void writeExternalData(DataOutput out) throws IOException {
        // Flag bits: 1 = tag name present, 2 = CDATA, 4 = data present, 8 = attributes present, 16
        // = ignore-case attributes. For example, a tag with text and ignore-case attributes gives
        // 1 | 4 | 16 = 21. readNodeData tests the same bits.
        int flags = 0;
        if (this.tagName != null) {
            flags |= TAG_NAME_FLAG;
        }
        if (this.bCData) {
            flags |= CDATA_FLAG;
        }
        if (this.data != null) {
            flags |= DATA_FLAG;
        }
        boolean haveNamespaces = (this.namespaceAttributes != null && this.namespaceAttributes.size() != 0);
        boolean haveAttributes = (this.attributes != null && this.attributes.size() != 0) || haveNamespaces;
        if (haveAttributes) {
            flags |= ATTRIBUTE_FLAG;
        }
        if (this.bCaseIgnoreAttributes) {
            flags |= IGNORE_CASE_FLAG;
        }

		// Tells the deserializer that this really is an element
		out.write(NODE_ELEMENT);
		out.write(flags);
    
        if (this.tagName != null) {
            // This is an identity comparison. Writing the same String instance again reuses the
            // bytes kept from the last write instead of encoding the string again.
            if (this.tagName == tagNameCache) {
                out.write(this.tagNameByteCache,0,this.tagNameByteCache.length);
            } else {
                this.tagNameCache = this.tagName;
                this.tagNameByteCache = FastWrite.writeUTF(out,this.tagName);
            }
        }
        if (namespaceURI != null) {
        }
        if (haveAttributes) {
            // Namespace declarations share the one block as "xmlns" keys, which readNodeData
            // turns back into declarations.
            if (haveNamespaces) {
                ((ObjectContainer) getAttributes()).writeDataStrings(out);
            } else {
                this.attributes.writeDataStrings(out);
            }
        }
        
        if (this.data != null) {
            if (this.data == this.dataCache) {
                out.write(this.dataByteCache,0,this.dataByteCache.length);
            } else {
                this.dataCache = this.data;
                this.dataByteCache = FastWrite.writeUTF(out,this.data);
            }
        }
        XmlNode xmlNode = this.firstChild;
        while(xmlNode != null){
            xmlNode.writeExternalData(out);
            xmlNode = xmlNode.nextSibling;
        }
		// Write end marker for children.
		out.write(NODE_INVALID);
    }

    /**
     * Externalizable method.  Reads this element and its children from the
     * input stream.
     * 
     * @param in read this element from this data stream
	 */
	public final void readExternal(ObjectInput in) throws IOException {
		readExternalData(in);
    }
    
    /**
     * Reads this element and its children from the input stream.
     * 
     * @param in read this element from this data stream
	 */
	public final void readExternalData(DataInput in) throws IOException {
		int ourType = in.readByte();
		if (ourType != NODE_ELEMENT) {
			throw new StreamCorruptedException(Messages.getString("XmlElement.60"));
		}
        readNodeData(in);
    }
        
    public void readNodeData(DataInput in) throws IOException {
		int flags = in.readByte();

        this.tagName = ((flags & TAG_NAME_FLAG) != 0 ? in.readUTF() : null);
        this.localNameStartPos = (this.tagName != null ? this.tagName.indexOf(":") + 1 : 0);
        
        // The case flag is restored before any attribute is set, so the container that
        // setAttribute creates uses the right case mode.
        this.bCaseIgnoreAttributes = ((flags & IGNORE_CASE_FLAG) != 0);
        if ((flags & ATTRIBUTE_FLAG) != 0) {
            // We either have attributes or namespace attributes.
			int attributeCount = in.readInt();
			for (int i = 0; i < attributeCount; i++) {
				String key = in.readUTF();
				String value = in.readUTF();
				// Attributes go back through setAttribute, so "xmlns" and "xmlns:prefix" keys
				// become namespace declarations again and prefixes are resolved against what has
				// been read so far.
				setAttribute(key, value);
			}
        }

		// The read order must match writeExternalData: flags, tag name, attributes, data, then
		// children.
		this.data = ((flags & DATA_FLAG) != 0 ? in.readUTF() : null);
        this.bCData = (flags & CDATA_FLAG) != 0;
        
		// Each child's type byte is consumed here, so children are read with readNodeData rather
		// than readExternalData. Any type other than 0 or 1 aborts the read.
		for (int typeByte = in.readByte(); typeByte != NODE_INVALID;) {
            switch (typeByte) {
				case NODE_ELEMENT: { // element node
                    XmlElement e = newInstance();
                    e.readNodeData(in);
                    appendChild(e);
                    }
                    break;
				case NODE_TEXT: { // text node
                    XmlText t = new XmlText();
                    t.readNodeData(in);
                    appendChild(t);
                    }
                    break;
				default: {
					throw new StreamCorruptedException(Messages.getString("XmlElement.61"));
                }
            }
            typeByte = in.readByte();
        }
    }
}
