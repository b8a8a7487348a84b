package com.valvatia.xml.schema;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

/**
 * Specialized SchemaCreatorComponent which is the <code>schema</code> element. It
 * is used to constrain the other elements.
 *
 */
public class SchemaCreator extends SchemaCreatorComponent
{
    /**
     * Constructs the schema element.
     *
     * @param namespacePrefix Prefix to use for elements. Ex: <code>pfx:address</code>
     * if pfx is the prefix. Passing null for this value will allow the default namespace
     * to be the namespace (applies it as the xmlns attribute in the schema element).
     * @param namespaceURI The namespace URI.
     */
	public SchemaCreator(String namespacePrefix, String namespaceURI)
	{
		IXml schema = XmlUtil.create("xsd:schema");
		schema.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");

		// The prefix ends up either empty or ending in ":". For example, "pfx" becomes "pfx:".
		// With no prefix and no URI, nothing is declared. With only a URI, it becomes the default
		// namespace with no targetNamespace. With a prefix, it is declared and also set as
		// targetNamespace.
		if (namespacePrefix==null && namespaceURI==null)
		{
			namespacePrefix = "";
		}
		else if (namespacePrefix==null)
		{
			schema.setAttribute("xmlns", namespaceURI);
			namespacePrefix = "";
		}
		else
		{
			schema.setAttribute("xmlns:" + namespacePrefix, namespaceURI);
			schema.setAttribute("targetNamespace", namespaceURI);
			namespacePrefix = namespacePrefix + ":";
		}

		this.schema = schema;
		this.namespacePrefix = namespacePrefix;
	}

	/**
	 * Returns the XML for the schema.
	 */
	public String getXML()
	{
		return schema.toString();
	}

}
