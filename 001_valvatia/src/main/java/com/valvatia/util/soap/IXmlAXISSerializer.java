package com.valvatia.util.soap;

import com.valvatia.util.IXml;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.constants.Use;
import org.apache.axis.encoding.SerializationContext;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.wsdl.fromJava.Types;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;

public class IXmlAXISSerializer implements Serializer {
	public QName	xmlType;
	public Class	javaType;

	
	public
	IXmlAXISSerializer (Class javaType, QName xmlType) {
		this.xmlType = xmlType;
		this.javaType = javaType;
	}
		
	/**
	 * serialize an IXml instance.
	 * With encoded use the text and children are written inside a new element;
	 * otherwise the XML is written as it is.
	 */
	public void
    serialize (
    	QName name,
        Attributes attributes,
        Object value,
        SerializationContext context
    ) throws IOException 
	{
		// Encoded use wraps the content in a new element carrying name and attributes. Any other
		// use writes value.toString() alone and ignores both.
		Use u = context.getMessageContext().getOperation().getUse();
		if (u == Use.ENCODED) {
			context.startElement(name, attributes);
			IXml val = (IXml)value;
			// Text goes out before all children, and each child is written through its own
			// toString.
			String s = val.getText();
			if (s != null)
				context.writeSafeString(s);
			// write the children.
			List l = val.getChildren();
			Iterator i = l.iterator();
			while (i.hasNext()) {
				IXml x = (IXml)i.next();
				context.writeString(x.toString());
			}
			context.endElement();
		} else {
			context.writeString(value.toString());
		}
	}

	/**
	 * get the mechanism type
	 */
	public String getMechanismType() {
		// This is the value of Axis's Constants.AXIS_SAX, the mechanism Axis asks for.
		return "Axis SAX Mechanism";
	}

	/**
	 * no schema is written.
	 */
	public Element writeSchema (Class javaType, Types types) throws Exception {
		return null;
	}
}
