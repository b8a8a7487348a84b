/*
 * Turns one JDOM Element into SAX events for the set content handler by making it the root of a
 * new Document for SAXOutputter; JDOM errors are logged and rethrown as XMLException.
 */
package com.valvatia.xml.core;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.xml.XMLException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.SAXOutputter;

public class JDOMElementWalker extends SAXProducerImpl implements ObjectWalker {

	public void walk(Object input) throws XMLException {
		// The content handler must be set before walk is called.
		if (contentHandler == null) {
			String msg = Messages.getString("JDOMElementWalker.0"); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new XMLException(msg);
		} // end if contentHandler is null
					
		SAXOutputter saxOutputter = new SAXOutputter(contentHandler);
		try {
			Element element = (Element) input;
			// JDOM allows one parent per element, so an attached element is cloned, not moved.
			if (element.getParent() != null || element.getDocument() != null) {
				element = (Element) element.clone();
			}
			Document document = new Document(element);
			saxOutputter.output(document);
		} catch (JDOMException e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		} // end try/catch
	} // end walk
} // end JDOMElementWalker
