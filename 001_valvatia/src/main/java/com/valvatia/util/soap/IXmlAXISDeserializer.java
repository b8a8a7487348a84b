/*
 * Builds an IXml tree from a SOAP element when the parser reaches the element's end. The current
 * message element is written out as a string and reparsed with XmlUtil. Its direct children that
 * carry an href are then filled in from elements the deserialization context holds. The
 * start-element and child callbacks and valueComplete only pass through to DeserializerImpl, so
 * all of this class's own work happens in onEndElement.
 */
package com.valvatia.util.soap;

import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.DeserializationContext;
import org.apache.axis.encoding.DeserializerImpl;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class IXmlAXISDeserializer extends DeserializerImpl {
	/**
	 * The constructor only stores these two types, and none of the shown methods read them.
	 */
	public QName	xmlType;
	public Class	javaType;

	public static final String DESERIALIZE_CURRENT_ELEMENT = "DeserializeCurrentIXmlElement";

	public 
	IXmlAXISDeserializer (Class javaType, QName xmlType) {
		this.xmlType = xmlType;
		this.javaType = javaType;
	}
	
	public void 
	startElement (
		String namespace, 
		String localName,
		String prefix, 
		Attributes attributes, 
		DeserializationContext context) 
		throws
			SAXException 
	{
		super.startElement(namespace, localName, prefix, attributes, context);
	}

	public void 
	onStartElement (
		String namespace, 
		String localName,
		String prefix, 
		Attributes attributes, 
		DeserializationContext context) 
		throws
			SAXException 
	{
		super.onStartElement(namespace, localName, prefix, attributes, context);
	}
	
	public SOAPHandler 
	onStartChild (
		String namespace,
		String localName,
		String prefix,
		Attributes attributes,
		DeserializationContext context)
		throws SAXException 
	{
		return super.onStartChild(namespace, localName, prefix, attributes, context);
	}

	

	public void 
	onEndElement (
		String namespace, 
		String localName,
		DeserializationContext context) 
		throws 
			SAXException 
	{
		MessageElement e = context.getCurElement();
		// For an element marked nil nothing is parsed and value is left as it was.
		if (!this.isNil) {
			// this is a custom element, read it into ixml
			try {
				// The IXml comes from reparsing the element's string form, not from the
				// MessageElement object itself. References are resolved before the tree is stored
				// in value.
				IXml i = XmlUtil.parseXml(e.getAsString());
				fixupRefs(i, context);
				value = i;
			} catch (Exception ex) {
				// Any failure from parsing or reference lookup, checked or not, is rethrown
				// wrapped in WrappedException.
				throw new WrappedException(ex);
			}
		}
	}

	/**
	 * fix up any "href" references within the MessageElement.
	 * Each direct child with an href attribute gets the content of the
	 * referenced element sent in the message body.
	 * @param val the parsed element whose children are resolved
	 * @param context the deserialization context holding the referenced elements
	 */
	 
	protected void
	fixupRefs (
		IXml val,
		DeserializationContext context) 
		throws Exception
	{
		List l = val.getChildren();
		Iterator i = l.iterator();
		while (i.hasNext()) {
			IXml child = (IXml)i.next();
			String href = child.getAttribute("href");
			// A missing or empty href leaves the child exactly as parsed.
			if (href!= null && href.length() > 0) {
				Object o = context.getObjectByRef(href);
				// A null lookup result, or a referent that is not a MessageElement, is skipped,
				// and the child keeps its href.
				if (o != null && o instanceof MessageElement) {
					IXml refdef = XmlUtil.parseXml(((MessageElement)o).getAsString());
					if (refdef != null) {
						// The href is dropped only after the referenced element has parsed to a
						// non-null tree, so an unresolved child still shows its reference.
						child.removeAttribute("href");
						child.copyContent(refdef);
					}
				}
			}
		}
	}

	public void 
	valueComplete () 
		throws 
			SAXException 
	{
		super.valueComplete();
	}
		
}
