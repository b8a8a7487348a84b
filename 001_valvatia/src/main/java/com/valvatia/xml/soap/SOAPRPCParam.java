/*
 * Holds one RPC parameter read from an element: its local name, its namespace URI and a value from
 * TypeMapping.deserializeElement, which also receives the document's root element. The two
 * constructors differ only in whether a default type is passed to deserialization.
 */
package com.valvatia.xml.soap;

import org.jdom.Element;

public class SOAPRPCParam {
    
    private String name = null;
    private String namespaceURI = null;
    private String type = null;
    private Object value = null;
    private String strValue = null;
    
        
    public SOAPRPCParam(Element param) throws SOAPException {
        
        name = param.getName();
        // A missing or empty name is rejected with the client fault code.
        if (name == null || name.equals("")) {
            throw new SOAPException(Constants.FAULT_CODE_CLIENT, Messages.getString("SOAPRPCParam.1"));//$NON-NLS-1$
        }
        
        namespaceURI = param.getNamespaceURI();
        // The element must belong to a document, since that document's root is read here.
        Element docRoot = param.getDocument().getRootElement();
        // Null passes no default type, so deserialization relies on the element alone.
        value = TypeMapping.deserializeElement( docRoot , param , null);
    }

    public SOAPRPCParam(Element param,String defaultType) throws SOAPException {

        name = param.getName();
        if (name == null || name.equals("")) {
            throw new SOAPException(Constants.FAULT_CODE_CLIENT, Messages.getString("SOAPRPCParam.1"));//$NON-NLS-1$
        }

        namespaceURI = param.getNamespaceURI();
        Element docRoot = param.getDocument().getRootElement();
        value = TypeMapping.deserializeElement( docRoot , param , defaultType);
        
    }
    
    
    public String getName() {
        return name;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getType() {
        return type;
    }


    public Object getValue() {
        return value;
    }

    public String getStringValue() {
        return strValue;
    }

}
