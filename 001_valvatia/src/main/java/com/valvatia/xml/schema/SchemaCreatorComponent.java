/*
 * Builds an XML Schema document step by step through IXml nodes. Each component holds the schema
 * root, a namespace prefix and an optional insertion point, seq, where new elements, facets or
 * annotations are added. Methods that open a nested structure return a new component. It shares
 * the same root and prefix but points at the node just made, so callers chain calls to go deeper,
 * for example into a complex type's xsd:sequence or an element's xsd:restriction. When seq is
 * null, the methods that check it write under the schema root instead; the ones that use seq
 * without a check need a component that already has an insertion point.
 */
package com.valvatia.xml.schema;

import com.valvatia.util.IXml;

/**
 * A convenience class for creating XML Schemas.
 */


public class SchemaCreatorComponent {
    /**
     * Root of the schema tree; every component derived from this one shares it unchanged.
     */
    protected IXml schema;
    /**
     * Insertion point for child content: an xsd:sequence, xsd:element or xsd:restriction,
     * depending on which method made this component; null means top level.
     */
    protected IXml seq;
    /**
     * Put verbatim in front of names used in ref and type attributes, with no separator added, so
     * prefix "tns:" with name "Order" gives "tns:Order".
     */
    protected String namespacePrefix;

    /**
     * Starts at top level; schema and namespacePrefix are not set here, and every add method
     * dereferences schema or seq, so they must be assigned before any add call.
     */
    protected SchemaCreatorComponent() {
        seq = null;
    }

    /**
     * Makes a child component that shares the parent's root and prefix but adds its content to s.
     */
    private SchemaCreatorComponent(SchemaCreatorComponent c, IXml s) {
        schema = c.schema;
        namespacePrefix = c.namespacePrefix;
        seq = s;
    }

    public SchemaCreatorComponent addComplexType(String elementName) {
        return addComplexType(elementName, null, null);
    }

    /**
     * The element is always declared globally under the root, with an anonymous complexType and
     * sequence, and the returned component adds into that sequence. Null occurrence values leave
     * the attribute off.
     */
    public SchemaCreatorComponent addComplexType(String elementName, String minOccurs, String maxOccurs) {
        IXml elem = schema.addChildElement("xsd:element");
        elem.setAttribute("name", elementName);
        IXml ct = elem.addChildElement("xsd:complexType");
        IXml newSeq = ct.addChildElement("xsd:sequence");
        SchemaCreatorComponent child = new SchemaCreatorComponent(this, newSeq);

        String name = new StringBuffer().append(namespacePrefix).append(elementName).toString();
        // In the nested case the global declaration stays, and elem is repointed to a ref in the
        // current sequence, so the occurrence attributes below go on the reference; at top level
        // they go on the declaration.
        if (seq != null) {
            elem = seq.addChildElement("xsd:element");
            elem.setAttribute("ref", name);
        }

        if (minOccurs != null) {
            elem.setAttribute("minOccurs", minOccurs);
        }

        if (maxOccurs != null) {
            elem.setAttribute("maxOccurs", maxOccurs);
        }

        return child;
    }

    /**
     * Declares a named global complexType with a sequence; the returned component adds into that
     * sequence, so elements added through it become the type's content.
     */
    public SchemaCreatorComponent addRealComplexType(String typeName) {
        IXml elem = schema.addChildElement("xsd:complexType");
        elem.setAttribute("name", typeName);

        SchemaCreatorComponent c = new SchemaCreatorComponent(this, elem);

        IXml seq = elem.addChildElement("xsd:sequence");

	return new SchemaCreatorComponent(c, seq);
    }

    /**
     * The type attribute gets the namespace prefix, not xsd:, so this suits named types such as
     * those from addRealComplexType.
     */
    public void addElementUsingType(String elementName, String typeName, String minOccurs, String maxOccurs) {
        IXml elem;
	if (seq == null) {
        	elem = schema.addChildElement("xsd:element");
	} else {
        	elem = seq.addChildElement("xsd:element");
	}
        elem.setAttribute("name", elementName);

        if (minOccurs != null) {
            elem.setAttribute("minOccurs", minOccurs);
        }

        if (maxOccurs != null) {
            elem.setAttribute("maxOccurs", maxOccurs);
        }

        elem.setAttribute("type", new StringBuffer().append(namespacePrefix).append(typeName).toString());
    }

    public void addSimpleElement(String elementName, String type) {
        addSimpleElementInternal(elementName, type);
    }

    /**
     * Both addSimpleElement overloads use this; it returns the node so the four-argument form can
     * add occurrence attributes. Built-in types get the xsd: prefix, so "int" becomes "xsd:int",
     * and a null type becomes "xsd:string".
     */
    private IXml addSimpleElementInternal(String elementName, String type) {
	if (type == null) type = "string";

	IXml elem;
	if (seq != null) {
		elem = seq.addChildElement("xsd:element");
	} else {
		elem = schema.addChildElement("xsd:element");
	}
        elem.setAttribute("name", elementName);
        elem.setAttribute("type", new StringBuffer().append("xsd:").append(type).toString());

	return elem;
    }

    public void addSimpleElement(String elementName, String type, String minOccurs, String maxOccurs) {
	IXml x = addSimpleElementInternal(elementName, type);
        if (minOccurs != null) {
            x.setAttribute("minOccurs", minOccurs);
        }

        if (maxOccurs != null) {
            x.setAttribute("maxOccurs", maxOccurs);
        }
    }

    /**
     * Fills in an xsd:element created by the caller and returns a component whose insertion point
     * is that element itself.
     */
    private SchemaCreatorComponent addElementToTarget(IXml x, String name, String type, String minOccurs, String maxOccurs) {
	x.setAttribute("name", name);
        x.setAttribute("type", new StringBuffer().append("xsd:").append(type).toString());

        if (minOccurs != null) {
            x.setAttribute("minOccurs", minOccurs);
        }

        if (maxOccurs != null) {
            x.setAttribute("maxOccurs", maxOccurs);
        }

        return new SchemaCreatorComponent(this, x);
    }

    /**
     * Adds to seq without a null check, so it needs a component that has an insertion point;
     * addTopLevelElement writes under the root instead.
     */
    public SchemaCreatorComponent addElement(String name, String type, String minOccurs, String maxOccurs) {
	IXml x = seq.addChildElement("xsd:element");
	return addElementToTarget(x, name, type, minOccurs, maxOccurs);
    }

    public SchemaCreatorComponent addTopLevelElement(String name, String type, String minOccurs, String maxOccurs) {
	IXml x = schema.addChildElement("xsd:element");
	return addElementToTarget(x, name, type, minOccurs, maxOccurs);
    }

    public void addAnnotation(String s) {
	IXml x = (seq != null) ? seq : schema;
	IXml a = x.addChildElement("xsd:annotation");
	a.addChildWithText("xsd:documentation", s);
    }

    /**
     * The base type goes on an inner xsd:simpleType/xsd:restriction instead of a type attribute.
     * The returned component points at the restriction, so addEnumerations and setMaxLength add
     * facets to it.
     */
    private SchemaCreatorComponent addElementWithRestrictionsToTarget(IXml x, String name, String type, String minOccurs, String maxOccurs) {
        x.setAttribute("name", name);

        if (minOccurs != null) {
            x.setAttribute("minOccurs", minOccurs);
        }

        if (maxOccurs != null) {
            x.setAttribute("maxOccurs", maxOccurs);
        }

	IXml r = x.addChildElement("xsd:simpleType");
	r = r.addChildElement("xsd:restriction");
        r.setAttribute("base", new StringBuffer().append("xsd:").append(type).toString());

	return new SchemaCreatorComponent(this, r);
    }

    public SchemaCreatorComponent addElementWithRestrictions(String name, String type, String minOccurs, String maxOccurs) {
	IXml x = seq.addChildElement("xsd:element");
	return addElementWithRestrictionsToTarget(x, name, type, minOccurs, maxOccurs);
    }

    public SchemaCreatorComponent addTopLevelElementWithRestrictions(String name, String type, String minOccurs, String maxOccurs) {
	IXml x = schema.addChildElement("xsd:element");
	return addElementWithRestrictionsToTarget(x, name, type, minOccurs, maxOccurs);
    }

    /**
     * Each string becomes one xsd:enumeration facet, in array order; an empty array adds nothing.
     */
    public void addEnumerations(String[] f) {
        for (int i = 0; i < f.length; i++) { 
	    IXml x = seq.addChildElement("xsd:enumeration");
	    x.setAttribute("value", f[i]);
        }
    }

    public void setMaxLength(String s) {
	IXml x = seq.addChildElement("xsd:maxLength");
	x.setAttribute("value", s);
    }

    /**
     * Unlike the other methods, both occurrence values are set with no null check.
     */
    public void addReferenceToElement(String name, String minOccurs, String maxOccurs) {
	IXml x = seq.addChildElement("xsd:element");
	x.setAttribute("ref", new StringBuffer().append(namespacePrefix).append(name).toString());
	x.setAttribute("minOccurs", minOccurs);
	x.setAttribute("maxOccurs", maxOccurs);
    }

    public void addStringElement(String elementName) {
        addSimpleElement(elementName, "string");
    }

    /**
     * The attribute goes on the parent of the insertion point. For components from addComplexType
     * or addRealComplexType that parent is the xsd:complexType, so the attribute follows the
     * sequence there. With no insertion point the method throws.
     */
    public void addAttribute(String attributeName, String type) {
	if (seq == null) {
		throw new RuntimeException(Messages.getString("SchemaCreatorComponent.52"));
	}

	IXml ct = seq.getParentElement();
	IXml att = ct.addChildElement("xsd:attribute");
	att.setAttribute("name", attributeName);
        att.setAttribute("type", new StringBuffer().append("xsd:").append(type).toString());
    }
}
