/*
 * Holds a SOAP Header element, rejecting one outside the SOAP envelope namespace, and looks up
 * single header entries by local name and namespace URI.
 */
package com.valvatia.xml.soap;

import com.valvatia.util.StringUtil;

import org.jdom.Element;

/**
 * Implements SOAP specification section 4.2 SOAP Header.
 */
public class Header {

	private Element elem = null;

	public Header(Element e) throws SOAPException {
		elem = e;
		if ((e.getNamespaceURI() == null) || !e.getNamespaceURI().equals(Constants.NS_URI_SOAP_ENV)) {
			throw new SOAPException(
				"0",
				StringUtil.printf(Messages.getString("Header.1"), Constants.NS_URI_SOAP_ENV));
		}
	}

	public Element getElement() {
		return elem;
	}

	/**
	 * Returns the first direct child matching both name and namespace, or null if there is none.
	 */
	public Element getHeader(String name, String nameSpaceUri) {
		if (elem != null) {
			return elem.getChild(name, org.jdom.Namespace.getNamespace(nameSpaceUri));
		}
		else {
			return null;
		}
	}

}
