package com.valvatia.xml.core;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.xml.XMLException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.output.SAXOutputter;

/**
 * 
 * This is an implementation of the ObjectWalker interface for JDOM Document objects
 *
 */
public class JDOMWalker extends SAXProducerImpl implements ObjectWalker {
	public void walk(Object input) throws XMLException {
		// Fails early with XMLException rather than handing a null handler to SAXOutputter.
		if (contentHandler == null) {
			String msg = Messages.getString("JDOMWalker.0"); //$NON-NLS-1$
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
			throw new XMLException(msg);
		} // end if contentHandler is null
					
		SAXOutputter saxOutputter = new SAXOutputter(contentHandler);
		try {
			// input must be a Document. Only JDOMException is wrapped in XMLException.
			saxOutputter.output((Document) input);
		} catch (JDOMException e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		} // end try/catch
	} // end walk
} // end JDOMWalker
