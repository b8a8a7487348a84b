package com.valvatia.xml.core;

/**
 * 
 * Implementers of this interface should provide functionality for "building" their
 * doctypes.  e.g., IXmlBuilder will build an IXml object, JDOMBuilder will build
 * a JDOM document etc.
 * 
 */

public interface ObjectBuilder extends SAXConsumer {

	/**
	 * Returns what was built from the received events, of the type named by getObjectClassName.
	 */
	public Object getObject();
	public String getObjectClassName();
} // end ObjectBuilder
