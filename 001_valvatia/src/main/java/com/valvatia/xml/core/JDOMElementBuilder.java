package com.valvatia.xml.core;

import java.io.IOException;

import org.jdom.Document;

/**
 * This is an implementation of the ObjectBuilder interface for JDOM elements.
 *
 */
public class JDOMElementBuilder extends JDOMBuilder {

	private static final String objectClassName = "org.jdom.Element"; //$NON-NLS-1$
	
	public JDOMElementBuilder() throws IOException {
	    super();
	}
	
	public Object getObject() {
		// Unwraps the built Document and returns its root element.
		return ((Document) super.getObject()).getRootElement();
	} // end getObject

	public String getObjectClassName() {
		return objectClassName;
	} // end getObjectClassName
} // end JDOMElementBuilder
