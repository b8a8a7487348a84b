/*
 * Wraps the element of an RPC call: the method name comes from its local name and the target URI
 * from its namespace. getParameters turns each child element into a SOAPRPCParam.
 */
package com.valvatia.xml.soap;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public class SOAPRPCMethod {
    
    private Element _payload = null;
    

    public SOAPRPCMethod(Element elem) throws SOAPException {
        _payload = elem;
    }
    
    
    public Element getPayload() {
        return _payload;
    }
    
    public String getMethodName() {
        return _payload.getName();
    }
    
    public String getTargetURI() {
        return _payload.getNamespaceURI();
    }
    
    /**
     * Exceptions thrown while building any parameter propagate and end the call.
     */
    public List getParameters(List deftypes) throws SOAPException { 
        List  params = _payload.getChildren();
		Vector retval = new Vector(params.size());
		Iterator i = params.iterator();
		
		// Default types are applied by position only when the counts match; for example, three
		// children with two types use no defaults at all.
		if ( deftypes != null && deftypes.size()==params.size() ) {
			Iterator j = deftypes.iterator();
			while (i.hasNext() && j.hasNext()) {
				retval.addElement(new SOAPRPCParam((Element)i.next(),(String)j.next()));
			}
		}
		
		else {
			while (i.hasNext()) { retval.addElement(new SOAPRPCParam((Element)i.next())); } // end while
		}
        return retval;
		
    } // end of method
    
}
