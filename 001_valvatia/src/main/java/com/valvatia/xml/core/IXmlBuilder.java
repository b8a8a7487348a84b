package com.valvatia.xml.core;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * 
 * This class builds a tree of IXml objects from the SAX events it receives,
 * adding namespace declaration attributes where they are needed.
 *
 */

public class IXmlBuilder implements ObjectBuilder, LexicalHandler {
	/**
	 * The first element started while the stack is empty; getObject returns it, and it stays null
	 * until an element has been started.
	 */
	private IXml objectRoot = null;

	/**
	 * Holds the open elements; the top receives child elements and text. It is created in
	 * startDocument, so characters checks for null.
	 */
	private Stack stack = null;
	/**
	 * Prefixes this builder has written as xmlns attributes, tagged with the element depth, so
	 * descendants do not repeat a declaration.
	 */
	private NamespaceStack nsStack = null;
	/**
	 * Prefix mappings reported by the parser; entries are removed by prefix in endPrefixMapping,
	 * not by level.
	 */
	private NamespaceStack nsMappingStack = null;
	private Locator locater = null;

	private static final String objectClassName = "com.valvatia.util.IXml";

	// If debug is true, then lots of messages will be written to stdout
	private boolean debug = false;

    /**
     * While set, characters are buffered in currentCDATA instead of added as text; only endCDATA
     * clears it.
     */
    boolean inCDATA = false;
    StringBuffer currentCDATA = null;
    
	/**
	 * Returns the root element, or null if no element has been started.
	 */
	public Object getObject() {
		return objectRoot;
	}

	public String getObjectClassName() {
		return objectClassName;
	}

	public void setDocumentLocator(Locator locator){
		this.locater = locator;
	} // end setDocumentLocator
	
	/**
	 * Each document gets fresh stacks; objectRoot is not cleared here but is replaced at the next
	 * root element.
	 */
	public void startDocument() throws SAXException {
		stack = new Stack();
		if (stack == null) {
			String msg = Messages.getString("IXmlBuilder.1"); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new SAXException(msg);
		} // end if stack null
		nsStack = new NamespaceStack();
		nsMappingStack = new NamespaceStack();
	} // end startDocument
	
	public void endDocument() throws SAXException {
	} // end endDocument
	
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		if (debug) {
			debug("startPrefixMapping, Prefix: [" + prefix + "], URI: [" + uri + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} // end if debug
		nsMappingStack.declareNamespace(prefix, uri);
	} // end startPrefixMapping
	
	public void endPrefixMapping(String prefix) throws SAXException {
		if (debug) {
			debug("endPrefixMapping, Prefix: [" + prefix + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} // end if debug
		nsMappingStack.removeNamespace(prefix);
	} // end endPrefixMapping
	
	public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes) throws SAXException {
		if (debug) {
			debug("startElement, Qualified Name: [" + qualifiedName + "], LocalName: [" + localName + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} // end if debug
		
		String elementName = null;
		// SAX may pass an empty qName when qualified names are not reported, so the local name is
		// the fallback.
		if ((qualifiedName == null) || (qualifiedName.length() == 0)) {
			elementName = localName;
		} else {
			elementName = qualifiedName;
		} // end if/else have qName
		
		IXml newElement = new TaggedData(elementName);

		// we set the top object on the stack to be the parent of the new one.  And if
		// the top of stack was not the document root, only then do we attach the new element
		// to it's parent
		if (!stack.empty()) {
			IXml parent = (IXml) stack.peek();
			if (parent != null) {
				parent.addChildElement(newElement);
			} // end if parent not null
		} else {
			// The first element becomes the root; later ones are appended to the element on top of
			// the stack.
			objectRoot = newElement;
		} // end if/else stack empty

		// now add attributes to new element
		addAttributes(newElement, attributes);
		
		// The level is added before the element's own declaration so it is recorded at this depth
		// and dropped in endElement.
		nsStack.addLevel();
		// Example: "a:x" in "urn:u" gives prefix "a"; unless "a" already maps to "urn:u" in scope,
		// xmlns:a="urn:u" is added. An unprefixed element with no namespace matches the seeded
		// empty default, so no xmlns attribute is added.
		if ((qualifiedName != null) && (namespaceURI != null)) {
			String prefix = ""; //$NON-NLS-1$
			int colonPos = qualifiedName.indexOf(":"); //$NON-NLS-1$		
			if (colonPos != -1) {
				prefix = qualifiedName.substring(0, colonPos);					
			} // end if there's a colon

			if (!namespaceIsDeclared(prefix, namespaceURI)) {
				declareNamespace(prefix, namespaceURI, newElement);
			} // end if namespace not currently declared
		} // end if have a qualified name
		
		// Pushed last so children see this element as their parent; endElement pops it.
		stack.push(newElement);
	} // end startElement

	private void addAttributes(IXml newElement, Attributes attributes) {
		int attributeCount = attributes.getLength();
		for (int index = 0; index < attributeCount; index++) {
			
			String qualifiedName = attributes.getQName(index);
			String localName = attributes.getLocalName(index);
			
			String attrName = null;
			if ((qualifiedName == null) || (qualifiedName.length() == 0)) {
				attrName = localName;
			} else {
				// Prefixed attributes need their prefix declared in the built tree as well.
				addNamespaceAttributeIfNeeded(qualifiedName, newElement);

				attrName = qualifiedName;
			} // end if/else have qName
			
			if (debug) {
				debug("addAttributes, Name: [" + attrName + "], Value: [" + attributes.getValue(index) + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			} // end if debug
			
			newElement.setAttribute(attrName, attributes.getValue(index));
		} // end for each attribute at index			
	} // end addAttributes
	
	/**
	 * Adds a declaration only if this builder has not written the prefix at any level, and only if
	 * the parser reported a URI for it. The prefix is not recorded in nsStack, so each element
	 * with such an attribute gets its own declaration.
	 */
	private void addNamespaceAttributeIfNeeded(String attrName, IXml element) {
		int colonPos = attrName.indexOf(":"); //$NON-NLS-1$
		if (colonPos != -1) {
			String prefix = attrName.substring(0, colonPos);					
		
			if (!nsStack.contains(prefix)) {
				String mappingURI = nsMappingStack.findURI(prefix);
				if (mappingURI != null) {
					if (debug) {
						debug("Adding namespace declaration attribute for Prefix: [" + prefix + "], URI: [" + mappingURI + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					} // end if debug
					element.setAttribute("xmlns:" + prefix, mappingURI); //$NON-NLS-1$
				}				
			} // end has not prefix in scope			
		} // end if has colon
	} // end addNamespaceAttributeIfNeeded
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (debug) {
			debug("endElement, Qualified Name: [" + qName + "], LocalName: [" + localName + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} // end if debug
		stack.pop();
		// At depth zero removeLevel does nothing, so an unmatched endElement cannot underflow the
		// level.
		nsStack.removeLevel();
	} // end endElement

	public void characters(char[] ch, int start, int length) throws SAXException {
		String newData = new String(ch, start, length);

		if (debug) {
			debug("characters, Value: [" + newData + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} // end if debug
		
		// Text before startDocument has no stack to attach to.
		if (stack == null) {
			String msg = StringUtil.printf(Messages.getString("IXmlBuilder.15"), "characters", newData); //$NON-NLS-1$ //$NON-NLS-2$
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new SAXException(msg + getLocation());
		} // end if stack null
		
		// A parser may split one CDATA section into several characters calls; they are joined so
		// endCDATA adds one section.
		if (inCDATA) {
		    if (currentCDATA == null) {
		        currentCDATA = new StringBuffer(newData);
		    } else {
		        currentCDATA.append(newData);
		    } // end if
		} else {
		    IXml element = (IXml) stack.peek();
			if (element != null) {
				element.addText(newData);
			} else {
				String msg = StringUtil.printf(Messages.getString("IXmlBuilder.17"), "characters", newData); //$NON-NLS-1$ //$NON-NLS-2$
				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
				throw new SAXException(msg + getLocation());
			} // end if/else have element
		} // end if/else inCDATA
	} // end characters
	
	/**
	 * Ignorable whitespace is kept as ordinary text in the tree.
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		characters(ch, start, length);
	} // end ignorableWhitespace
	
	public void processingInstruction(String target, String data) throws SAXException {
	} // end processingInstruction
	
	public void skippedEntity(String name) throws SAXException {
	} // end skippedEntity
	
	/**
	 * findURI returns the innermost declaration for the prefix, or null if there is none, which
	 * counts as undeclared. uri must not be null.
	 */
	private boolean namespaceIsDeclared(String prefix, String uri) {
		// If we already have that uri as a declared (in-scope) namespace, then we do nothing
		if (uri.equals(nsStack.findURI(prefix))) {
			return true;
		} else {
			return false;
		} // end if/else prefix URI and passed in URI are the same
	} // end namespaceIsDeclared
	
	/**
	 * A null or empty prefix declares the default namespace as "xmlns".
	 */
	private void declareNamespace(String prefix, String uri, IXml element) {
		String attrName = null;
		if ((prefix == null) || (prefix.length() == 0)) {
			attrName = "xmlns"; //$NON-NLS-1$
		} else {
			attrName = "xmlns:" + prefix; //$NON-NLS-1$
		} // end if/else have a prefix with a length

		element.setAttribute(attrName, uri);
		nsStack.declareNamespace(prefix, uri);
	} //	end declareNamespace
	
	/**
	 * Returns an empty string when there is no locator, so messages are left unchanged.
	 */
	private String getLocation() {
		String info = ""; //$NON-NLS-1$
		if (locater != null) {
			Integer columnNumber = new Integer(locater.getColumnNumber());
			Integer lineNumber = new Integer(locater.getLineNumber());

			String publicID = locater.getPublicId();
			String systemID = locater.getSystemId();
			info = StringUtil.printf(Messages.getString("IXmlBuilder.22"), lineNumber, columnNumber, publicID, systemID); //$NON-NLS-1$
		} // end if locater not null
		return info; 
	} // end getLocation

	private void debug(String msg) {
		System.out.println("[IXmlBuilder] " + msg); //$NON-NLS-1$
		System.out.flush();
	} // end debug

    /**
     * DTD and entity boundaries are not recorded; entity content still arrives through characters.
     */
    public void startDTD(String name, String publicId, String systemId) throws SAXException {
    }

    public void endDTD() throws SAXException {
    }

    public void startEntity(String name) throws SAXException {
    }

    public void endEntity(String name) throws SAXException {
    }

    public void startCDATA() throws SAXException {
        inCDATA = true;
    }

    public void endCDATA() throws SAXException {
        // an empty CDATA section produces no characters events
        String cdata = (currentCDATA == null) ? "" : currentCDATA.toString(); //$NON-NLS-1$
        // The section is attached to the element open when it ends. The flag and buffer are reset
        // only on success.
        IXml element = (IXml) stack.peek();
        if (element != null) {
            element.addCDATASection(cdata);
            currentCDATA = null;
            inCDATA = false;
        } else {
            String msg = StringUtil.printf(Messages.getString("IXmlBuilder.24"), "CDATA characters", cdata); //$NON-NLS-1$ //$NON-NLS-2$
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
            throw new SAXException(msg + getLocation());
        } // end if/else have element
    }

    /**
     * Comments are dropped from the tree.
     */
    public void comment(char[] ch, int start, int length) throws SAXException {
    }
} // end IXmlBuilder
