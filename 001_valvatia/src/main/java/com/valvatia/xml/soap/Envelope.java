/*
 * Validates a SOAP envelope element and splits it into an optional Header and a required Body,
 * then resolves the encoding style. The constructor checks the namespace and requires one or two
 * child elements, in the order Header then Body, or Body alone. It builds Header and Body objects
 * from them. The encoding style is looked up last because determineEncodingStyle reads the payload
 * from _body. getHeader returns null when the envelope had no header.
 */
package com.valvatia.xml.soap;

import com.valvatia.util.StringUtil;

import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Implements SOAP 1.1 section 4 - SOAP Envelope.
 */
public class Envelope {
    private Header _header = null;
    private Body   _body   = null;
    private String _encodingStyle = null;

    /**
     * Empty array passed to toArray only so that the result is typed Element[].
     */
    private static final org.jdom.Element[] tmp = new org.jdom.Element[0];

    public Envelope(Element elem) throws SOAPException {
        if (elem.getNamespaceURI() == null || !elem.getNamespaceURI().equals(Constants.NS_URI_SOAP_ENV)) {
            throw new SOAPException(
                "0",
                StringUtil.printf(Messages.getString("Envelope.1"), Constants.NS_URI_SOAP_ENV));//$NON-NLS-1$
        }
        List childList = elem.getChildren();
        if (childList == null) {
            throw new SOAPException("0", Messages.getString("Envelope.3"));//$NON-NLS-1$
        }
        if (childList.isEmpty()) {
            throw new SOAPException("0", Messages.getString("Envelope.5"));//$NON-NLS-1$
        }
        // For example, Header, Body and one extra element give a size of three and are rejected
        // here.
        if (childList.size() > 2) {
            throw new SOAPException("0", StringUtil.printf(Messages.getString("Envelope.7"), String.valueOf(childList.size())));//$NON-NLS-1$
        }
        Element[] children = (Element[])childList.toArray(tmp);

        Element body = null;
        if (children[ 0 ].getName().equals(Constants.ELEM_HEADER)) {
            // Make sure there's a body.
            if (children.length == 1 || children[ 1 ] == null) {
                throw new SOAPException("0", Messages.getString("Envelope.9"));
            }
            // Make sure the body is really the body.
            if (!children[ 1 ].getName().equals(Constants.ELEM_BODY)) {
                throw new SOAPException(
                    "0",
                    StringUtil.printf(Messages.getString("Envelope.11"), Constants.ELEM_BODY, children[ 1 ].getName()));//$NON-NLS-1$
            }
            // Parse header
            _header = new Header(children[ 0 ]);
            // Traverse body
            body = children[ 1 ];
            _body = new Body(children[ 1 ]);
        }
        else
        if (children[ 0 ].getName().equals(Constants.ELEM_BODY)) {
            body = children[ 0 ];
            _body = new Body(children[ 0 ]);
        }
        else {
            throw new SOAPException("0", Messages.getString("Envelope.13"));//$NON-NLS-1$
        }
        
        _encodingStyle = determineEncodingStyle(elem, body);

    } // end of Envelope(Element)
    
    
    /**
     * Checks the envelope, then the body element, then the payload, and the first match wins; for
     * example, with the attribute on both the envelope and the payload, the envelope's value is
     * returned. Only an encodingStyle attribute in the SOAP envelope namespace matches, and null
     * means none was found.
     */
    private String determineEncodingStyle(Element envelope, Element body) {
       Namespace ns = Namespace.getNamespace(Constants.NS_URI_SOAP_ENV);
       Attribute attr = envelope.getAttribute(Constants.ATTR_ENCODING_STYLE, ns ); 
       if ( attr != null ) return attr.getValue();
       attr = body.getAttribute(Constants.ATTR_ENCODING_STYLE,ns );
       if ( attr != null ) return attr.getValue();
       // Depends on _body having been assigned in the constructor before this call.
       Element payload = _body.getPayload();
       if ( payload != null ) {
       	    attr = payload.getAttribute(Constants.ATTR_ENCODING_STYLE, ns);
       	    if ( attr != null ) return attr.getValue();
       }
       
       return null;
    }
    
    public String getEncodingStyle() {
    	    return _encodingStyle;
    }
    
    public Header getHeader() {
    		return _header;
    }
    
    public Body getBody() {
    		return _body;
    }

    
}
