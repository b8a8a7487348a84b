/*
 * Wraps a SOAP Body element: the constructor rejects an element outside the SOAP envelope
 * namespace or one without child elements, and otherwise keeps the first child as the payload that
 * getPayload returns.
 */
package com.valvatia.xml.soap;

import com.valvatia.util.StringUtil;

import java.util.List;

import org.jdom.Element;


/**
 * Implements SOAP 1.1 section 4 - SOAP Body.
 */
public class Body {
    
    private Element _payload = null;

    public Body(org.jdom.Element elem) throws SOAPException {
        if (elem.getNamespaceURI() == null || !elem.getNamespaceURI().equals(Constants.NS_URI_SOAP_ENV)) {
            throw new SOAPException(
                "0",
                StringUtil.printf(Messages.getString("Body.1"), Constants.NS_URI_SOAP_ENV));//$NON-NLS-1$
        }
        List children = elem.getChildren();
        
        if (children == null || children.isEmpty() ) {
		    throw new SOAPException("0", Messages.getString("Body.3")); //$NON-NLS-1$
		}
		
        // Only the first child is kept; any later sibling elements are not read.
        _payload = (Element)children.get(0); // extract payload
        
    }
    
    public Element getPayload() {
        return _payload;
    }

}
