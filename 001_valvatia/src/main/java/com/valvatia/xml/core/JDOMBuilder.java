package com.valvatia.xml.core;

import java.io.IOException;

import org.jdom.input.SAXHandler;
import org.xml.sax.SAXException;

/**
 * This is an implementation of the ObjectBuilder interface for JDOM documents.
 *
 */
public class JDOMBuilder extends SAXHandler implements ObjectBuilder {

	private static final String objectClassName = "org.jdom.Document"; //$NON-NLS-1$
	
	public JDOMBuilder() throws IOException {
	}
	
	/**
	 * Returns the document that SAXHandler built from the received events.
	 */
	public Object getObject() {
		return getDocument();
	} // end getObject

	public String getObjectClassName() {
		return objectClassName;
	} // end getObjectClassName

	/**
	 * Empty overrides, so SAXHandler's own handling of these events does not run.
	 */
	public void startDocument() throws SAXException {
	} // end startDocument

	public void endDocument() throws SAXException {
	} // end endDocument

} // end JDOMBuilder
