package com.valvatia.xml.core;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Classes that isA SAXProducerImpl can send out SAX 2.0 events.
 */
public abstract class SAXProducerImpl implements SAXProducer {
	/**
	 * Package-private so that SAXParserUtil can read the handler directly. Null until set, and the
	 * setters never store null.
	 */
	ContentHandler contentHandler = null;
	ErrorHandler errorHandler = null;

	public void setFeature(String name, boolean value)
			throws SAXNotRecognizedException, SAXNotSupportedException {
		// Every feature and property name is rejected by default. A subclass must override these
		// methods to accept any.
		throw new SAXNotRecognizedException(name);
	}

	public void setProperty(String name, Object value)
			throws SAXNotRecognizedException, SAXNotSupportedException {
		throw new SAXNotRecognizedException(name);
	}

	/**
	 * Sets the ContentHandler of SAX 2.0 events.
	 * 
	 * @exception java.lang.NullPointerException
	 *                If handler is null.
	 */
	public void setContentHandler(ContentHandler handler) {
		if (handler != null) {
			contentHandler = handler;
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * Sets the {@link ErrorHandler} for receiving notifications.
	 * 
	 * @exception java.lang.NullPointerException
	 *                If handler is null.
	 */
	public void setErrorHandler(ErrorHandler handler) {
		if (handler != null) {
			errorHandler = handler;
		} else {
			throw new NullPointerException();
		}
	}
}
