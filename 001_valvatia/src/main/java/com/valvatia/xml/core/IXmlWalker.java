package com.valvatia.xml.core;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.xml.XmlNode;
import com.valvatia.util.xml.XmlText;
import com.valvatia.xml.XMLException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * 
 * The IXmlWalker - walks a tree of nodes represented by IXml objects and fires
 * the corresponding SAX events to the content handler, including prefix mapping
 * events for the namespace declarations it finds.
 *
 */

public class IXmlWalker extends SAXProducerImpl implements ObjectWalker {

	/**
	 * Namespaces in scope, taken from xmlns attributes; used to resolve prefixes.
	 */
	private NamespaceStack nsStack = null;
	/**
	 * Prefixes for which startPrefixMapping was fired, by depth, so endPrefixMapping fires when
	 * that element ends.
	 */
	private NamespaceStack nsMappingStack = null;

	// If debug is true, then messages are printed to stdout for every event
	private boolean debug = false;

	/** Walks the object tree and fires the appropriate SAX-equivalent events.  Note that the
	 *  SAXConsumer should be set for this object prior to calling walk.
	 */
	public void walk(Object input) throws XMLException {
		// input must be an IXml and contentHandler must already be set. SAX failures are rethrown
		// as XMLException.
		try {
			startDocument();
			processElement( (IXml) input);
			endDocument();
		} catch (SAXException e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		} // end try/catch
	} // end walk
	
	private void startDocument() throws SAXException {
		if (debug) {
			debug("Firing 'startDocument' event"); //$NON-NLS-1$
		} // end if debug
		contentHandler.startDocument();
		nsStack = new NamespaceStack();
		nsMappingStack = new NamespaceStack();
	} // end startDocument
	
	private void endDocument() throws SAXException {
		if (debug) {
			debug("Firing 'endDocument' event"); //$NON-NLS-1$
		} // end if debug
		contentHandler.endDocument();
	} // end endDocument
	
	// this is the recursive worker method
	private void processElement(IXml element) throws SAXException, XMLException {
		// create the start element event
		String namespaceURI = startElement(element);

		// An XmlNode's own data is fired first, then the data of its XmlText children, with each
		// child element processed in its place among them.
		IXml childElement = element.getFirstChildElement();
		if (element instanceof XmlNode) {
			XmlNode xmlNode = (XmlNode) element;
			
			String data = xmlNode.getData();
			if (data != null) {
				characters(xmlNode.getData(), xmlNode.getIsCdata());
			} // end if data not null

			for (	XmlNode child = xmlNode.getFirstChildNode();
						child != null;
						child = child.getNextSiblingNode()) {
           	  
			    if (child instanceof XmlText) {
			        if (child.getData() != null) {
						characters(child.getData(), child.getIsCdata());											
					} // end if data not null
			    } else if ((childElement != null) && (child == childElement)) {
			        processElement(childElement);
			        childElement = childElement.getNextSiblingElement();
			    } // end if/else text or element
			} // end for each child
		} // end if
		
		// Recurses once per child element, so stack depth equals tree depth.
		for (	;
					childElement != null;
					childElement = childElement.getNextSiblingElement()) {
			processElement(childElement);
		} // end for each child element
		
		// create the stop element event
		endElement(element.getName(), namespaceURI);
	} // end processElement

	// generates the startElement event
	private String startElement(IXml element) throws SAXException, XMLException {
	
		// Levels are added before attributes are read, so this element's declarations are scoped
		// to it and removed in endElement.
		nsStack.addLevel();
		nsMappingStack.addLevel();

		String qualifiedName = element.getName();
		String localName = element.getLocalName();
		String namespaceURI = element.getNamespaceURI();

		// An empty namespace is replaced by the element's own xmlns value, e.g. "" becomes "urn:a"
		// for xmlns="urn:a".
		if ("".equals(namespaceURI)) { //$NON-NLS-1$
		    String xmlnsValue = element.getAttribute("xmlns"); //$NON-NLS-1$
		    if (xmlnsValue != null) {
		        namespaceURI = xmlnsValue;
		    } // end if have xmlnsValue
		} // end namespaceURI is empty
		
		if (debug) {
			debug("startElement, Element: [" + element + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} // end if debug

		// This must run before the element's prefix is resolved, because it pushes the element's
		// own declarations. For "p:x" with xmlns:p="urn:p", p resolves only afterwards.
		Attributes attributes = createAttributes(element.getAttributes());

		int colonPos = qualifiedName.indexOf(":"); //$NON-NLS-1$
		// Only a null namespace is resolved from scope. With no prefix it is the default
		// namespace, which may be "". An unbound prefix throws XMLException.
		if (namespaceURI == null) {
			if (colonPos == -1) {
				namespaceURI = bindNamespace(""); //$NON-NLS-1$
			} else {
				namespaceURI = bindNamespace(qualifiedName.substring(0, colonPos));					
				if ((namespaceURI == null) || (namespaceURI.length() == 0)) {
					String msg = StringUtil.printf(Messages.getString("IXmlWalker.8"), qualifiedName); //$NON-NLS-1$
					LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
					throw new XMLException(msg);
				} // end if namespace URI is null or has zero length
			} // end if/else no colon
		} // end if namespaceURI null
		
		if (debug) {
			debug("Firing 'startElement' event [" + namespaceURI + "," + localName + "," + qualifiedName + ",[" + attributes + "]]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		} // end if debug
		
		contentHandler.startElement(namespaceURI, localName, qualifiedName, attributes);
		
		// Returned so the end event carries the same URI as the start event.
		return namespaceURI;
	} // end startElement
	
	/**
	 * Two passes: declarations first, firing startPrefixMapping before startElement; then ordinary
	 * attributes, which need those declarations in scope.
	 */
	private Attributes createAttributes(Map ixmlAttributes) throws SAXException, XMLException {
		AttributesImpl saxAttributes = new AttributesImpl();

		if ((ixmlAttributes != null) && (ixmlAttributes.size() > 0)) {
		    if (debug) {
			    for (Iterator nameIterator = ixmlAttributes.entrySet().iterator(); nameIterator.hasNext();) {
				    Map.Entry e = (Map.Entry) nameIterator.next();
					String qualifiedName = (String) e.getKey();
					debug("createAttributes, Name: [" + qualifiedName + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} // end for each attribute
			} // end if debug

			// we have to loop through the namespace declarations first because we need
			// the 'in-scope' namespace list in order to build the element
			for(Iterator declarationIterator = ixmlAttributes.entrySet().iterator();
			        declarationIterator.hasNext();) {

				Map.Entry e = (Map.Entry) declarationIterator.next();
				String qualifiedName = (String) e.getKey();
				String value = (String) e.getValue();
				
				if (qualifiedName.startsWith("xmlns")) { //$NON-NLS-1$
					String prefix = null;
					if (qualifiedName.equals("xmlns")) { //$NON-NLS-1$
						prefix = ""; //$NON-NLS-1$
					} else if (qualifiedName.startsWith("xmlns:")) { //$NON-NLS-1$
						prefix = qualifiedName.substring(6);
					} // end if/else prefix
					nsStack.declareNamespace(prefix, value);
					startPrefixMapping(prefix, value);
				} // end if declared namespace
			} // end for each attribute

			for(Iterator attributeIterator = ixmlAttributes.entrySet().iterator();
                    attributeIterator.hasNext();) {

				Map.Entry e = (Map.Entry) attributeIterator.next();
				String qualifiedName = (String) e.getKey();
				String localName = ""; //$NON-NLS-1$
				String namespaceURI = ""; //$NON-NLS-1$
				String type = "CDATA"; //$NON-NLS-1$
				
				String value = (String) e.getValue();

				// Declarations are left out of the attributes passed on; consumers see them only
				// as prefix-mapping events.
				if (qualifiedName.startsWith("xmlns")) { //$NON-NLS-1$
				    continue;
				} // end if declared namespace
				
				int colonPos = qualifiedName.indexOf(":"); //$NON-NLS-1$
				// Unprefixed attributes get no namespace, not the default one.
				if (colonPos == -1) {
					localName = qualifiedName;
				} else {
	 				localName = qualifiedName.substring(colonPos + 1);
					// bindNamespace returns "" for an unbound prefix, which the check below
					// rejects.
					namespaceURI = bindNamespace(qualifiedName.substring(0, colonPos));

					if (debug) {
						debug("Prefix [" + qualifiedName.substring(0, colonPos) + "] bound to Namespace: [" + namespaceURI + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$			
					} // end if debug

					if ((namespaceURI == null) || (namespaceURI.length() == 0)) {
						String msg = StringUtil.printf(Messages.getString("IXmlWalker.28") , qualifiedName); //$NON-NLS-1$
						LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
						throw new XMLException(msg);
					} // end if namespace URI is null or has zero length
				} // end if/else no colon
				// Attribute type is always "CDATA" because no DTD types are known.
				saxAttributes.addAttribute(namespaceURI, localName, qualifiedName, type, value);
			} // end for each attribute
		} // end if attributes not null and has elements
		
		return saxAttributes;
	} // end createAttributes
	
	private void startPrefixMapping(String prefix, String uri) throws SAXException {
		if (debug) {
			debug("Firing 'startPrefixMapping' event [" + prefix + "," + uri + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} // end if debug
		contentHandler.startPrefixMapping(prefix, uri);
		// Recorded at the current depth so endElement fires the matching endPrefixMapping.
		nsMappingStack.declareNamespace(prefix, uri);
	} // end startPrefixMapping
	
	// generates the endElement event
	private void endElement(String qualifiedName, String namespaceURI) throws SAXException {	
		String localName = ""; //$NON-NLS-1$
		
		// The local name is whatever follows the first colon, e.g. "p:item" gives "item".
		int colonPos = qualifiedName.indexOf(":"); //$NON-NLS-1$
		if (colonPos == -1) {
			localName = qualifiedName;
		} else {
			localName = qualifiedName.substring(colonPos + 1);
		} // end if/else no colon
		
		if (debug) {
			debug("Firing 'endElement' event [" + namespaceURI + "," + localName + "," + qualifiedName + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		} // end if debug

		// endPrefixMapping must follow endElement, so the end event fires first.
		contentHandler.endElement(namespaceURI, localName, qualifiedName);
		nsStack.removeLevel();

		// Returns the prefixes declared on this element, newest first. It returns null only at
		// depth zero.
		List prefixList = nsMappingStack.removeLevel();
		if (prefixList != null) {
			endPrefixMapping(prefixList);
		} // end if prefixList not null
	} // end endElement
	
	private void endPrefixMapping(List prefixList) throws SAXException {
	    for (Iterator iter = prefixList.iterator(); iter.hasNext();) {
	        String prefix = (String) iter.next();
			if (debug) {
				debug("Firing 'endPrefixMapping' event [" + prefix + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} // end if debug
	        contentHandler.endPrefixMapping(prefix);
	    } // end for each prefix
	} // end endPrefixMapping
	
	private void characters(String strData, boolean isCDATASection) throws SAXException {
		if (debug) {
			debug("Firing 'characters' event [" + strData + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} // end if debug

        // CDATA boundaries are fired only when the handler is also a LexicalHandler; otherwise the
        // text is plain characters.
        if (isCDATASection && (contentHandler instanceof LexicalHandler)) {
            LexicalHandler lh = (LexicalHandler) contentHandler;
            lh.startCDATA();
        } // end if
        
        // The whole string is sent in one characters call.
        contentHandler.characters(strData.toCharArray(), 0, strData.length());
		
        if (isCDATASection && (contentHandler instanceof LexicalHandler)) {
            LexicalHandler lh = (LexicalHandler) contentHandler;
            lh.endCDATA();
        } // end if
	} // end characters

	private String bindNamespace(String prefix) {
		// The innermost declaration wins. The seeded empty default makes an unbound default prefix
		// resolve to "".
		String uri = nsStack.findURI(prefix);

		// An unbound prefix yields "", so callers treat an empty result as unbound.
		if (uri == null) {
			uri = ""; //$NON-NLS-1$
		} // end if prefix's URI was not found

		return uri;
	} // end bindNamespace

	private static void debug(String msg) {
		System.out.println("[IXmlWalker] " + msg); //$NON-NLS-1$
		System.out.flush();
	} // end debug
} // end IXmlWalker
