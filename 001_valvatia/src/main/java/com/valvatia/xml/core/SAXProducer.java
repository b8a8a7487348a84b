package com.valvatia.xml.core;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Interface containing methods for SAX Producers.
 * <p>
 * <b>THIS INTERFACE IS NOT THREAD SAFE -- DO NOT SHARE INSTANCES OF THIS INTERFACE BETWEEN THREADS</b>
 */
public interface SAXProducer {

	/**
	 * Allows an application to request a feature. 
	 * <p/>
	 * For additional information, refer to the <a href="http://www.saxproject.org/apidoc/org/xml/sax/XMLReader.html">XMLReader interface</a>.
	 * <p/>
	 * @param name The feature name, which is a non-null absolute URI.
	 * @param value The requested state of the feature (true or false).
	 *
	 * @exception org.xml.sax.SAXNotRecognizedException If the
	 *            product does not recognize the name of the feature being set.
	 * @exception org.xml.sax.SAXNotSupportedException If the
	 *            feature is recognized but the requested value is not
	 *            supported.
	 * @see com.valvatia.xml.core.SAXParserUtil
	 * @see com.valvatia.xml.core.SAXProducerImpl
	 *
	 */
	public void setFeature(String name, boolean value) throws SAXNotRecognizedException, SAXNotSupportedException;

	/**
	 * Allows an application to set a property.
	 * <p/>
	 * For additional information about property requests, refer to 
	 * <a href="http://www.saxproject.org/apidoc/org/xml/sax/XMLReader.html">XMLReader interface</a>.
	 * <p/>
	 * @param name The property name, which is a non-null absolute URI.
	 * @param value The requested value for the property.
	 *
	 * @exception SAXNotRecognizedException If the property name is not recognized.
	 * @exception SAXNotSupportedException If the property name is recognized 
	 *            but the requested value is not supported.
	 */
	public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException;

	/**
	 * Allows an application to register a content event handler.
	 * The content handler receives SAX2 callbacks for the content of an XML document.
	 *
	 * @param handler The content handler.
	 * @exception java.lang.NullPointerException If the handler is null.
	 */
	public void setContentHandler(ContentHandler handler);

	/**
	 * Allows an application to register an error event handler.
	 * An application defines its own behaviour (such as throwing an
	 * exception or logging error messages) when any errors occur
	 * during an XML analysis by implementing the ErrorHandler interface.
	 *
	 * @param handler The error handler.
	 * @throws java.lang.NullPointerException If the handler argument is null.
	 */
	public void setErrorHandler(ErrorHandler handler);
}
