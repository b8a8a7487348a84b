package com.valvatia.util.xml;

import java.util.Map;

/**
 * Represents an attribute of an XML element. The name of the attribute consists
 * of the localname, prefix, and namespace URI. The localName and prefix are derived
 * from the attributeName parameter passed into the constructor. The localName and namespaceURI
 * combine to uniquely identify an attribute.
 */
public class XmlAttribute
{
    protected String namespaceURI = null;
    protected String localName    = null;
    protected String prefix       = null;
    /**
     * The value of the attribute
     */
    protected String value        = null;
    
    /**
     * Creates a new XmlAttribute with the local name derived from
     * that portion of the attributeName string to the right of a colon character.
     * The value is only set if the name has no prefix.
     * The namespaceURI field is set to null.
     * @param attributeName the name of the attribute with any prefix.
     * @param value the value of the attribute.
     */
    public XmlAttribute(String attributeName, String value)
    {
        parseAttributeName(attributeName);
        // E.g. ("x:id", "5") leaves the value null. The namespace is null in both cases.
        if (prefix == null || prefix.length() == 0) {
            this.value        = value;
            this.namespaceURI = null;
        }
    }
    
    /**
     * Creates a new XmlAttribute with the local name derived from
     * that portion of the attributeName string to the right of a colon character,
     * and with the specified namespaceURI and value.
     * @param attributeName the name of the attribute including any prefix.
     * @param value the value of the attribute.
     * @param namespaceURI the namespaceURI identifying the namespace.
     */
    public XmlAttribute(String attributeName, String value, String namespaceURI)
    {
        parseAttributeName(attributeName);
        this.value        = value;
        this.namespaceURI = namespaceURI;
    }

    /**
     * Creates a new XmlAttribute with the local name derived from
     * that portion of the attributeName string to the right of a colon character,
     * and with the specified namespaceURI and value.
     * @param attributeName the name of the attribute including any prefix.
     * @param value the value of the attribute.
     * @param namespaceURI the namespaceURI identifying the namespace.
     * @param attrNameColonPos the position of the colon separator within the attribute name.
     */
    public XmlAttribute(String attributeName, String value, String namespaceURI, int attrNameColonPos)
    {
    	parseAttributeName(attributeName);
        this.value        = value;
        this.namespaceURI = namespaceURI;
        // Overrides the split made by parseAttributeName with the given position. "a:b:c" at
        // position 3 gives prefix "a:b" and local name "c". The position must be from 0 to length
        // - 1.
        this.prefix       = attributeName.substring(0,attrNameColonPos);
        this.localName    = attributeName.substring(attrNameColonPos+1);
    }

    /**
     * Creates a new XmlAttribute with the local name derived from
     * that portion of the attributeName string to the right of a colon character,
     * and with the namespaceURI parameter derived from the namespaceMap, identified
     * by the prefix portion of the attributeName parameter.
     * @param attributeName the name of the attribute including any prefix.
     * @param value the value of the attribute.
     * @param namespaceMap the map linking prefixes to namespacURIs.
     */
    public XmlAttribute(String attributeName, String value, Map namespaceMap)
    {
        parseAttributeName(attributeName);
        this.value        = value;
        // Unprefixed names have prefix "", so they look up the map's "" entry.
        this.namespaceURI = (String) namespaceMap.get(prefix);
    }

    /**
     * Creates a new XmlAttribute from its separate parts.
     * @param prefix the prefix of the attribute name.
     * @param localName the local name of the attribute.
     * @param namespaceURI the namespaceURI identifying the namespace.
     * @param value the value of the attribute.
     */
    public XmlAttribute(String prefix, String localName, String namespaceURI, String value)
    {
        this.prefix       = prefix;
        this.localName    = localName;
        this.value        = value;
        this.namespaceURI = namespaceURI;
    }

    /**
     * Uses the name of the attribute passed into the constructor to parse out
     * localName and prefix information.
     * @param attributeName the full name of the attribute, which could have the form
     * "foo" or "bar:foo". In the later case "bar" would be the prefix and "foo" would be
     * the localName.
     */
    private void parseAttributeName(String attributeName)
    {
        // A null name leaves prefix and localName null. Otherwise the split is at the first colon,
        // so "a:b:c" gives prefix "a" and local name "b:c".
        if (attributeName != null)
        {
            int colonPos = attributeName.indexOf(":");
            if (colonPos != -1) {
                this.prefix    = attributeName.substring(0, colonPos);
                this.localName = attributeName.substring(colonPos+1);
            }
            else {
                this.prefix    = "";
                this.localName = attributeName;
            }
        }
    }
    
    /**
     * Returns the localName of this XmlAttribute.
     * @return localname string.
     */
    public String getLocalName()
    {
        return localName;
    }
    
    /**
     * Returns the prefix of this XmlAttribute. 
     * @return the prefix string or null.
     */
    public String getPrefix()
    {
        return prefix;
    }
    
    /**
     * Returns the namespaceURI of the namespace that this XmlAttribute belongs to. 
     * @return the namespaceURI or null.
     */
    public String getNamespaceURI()
    {
        return namespaceURI;
    }
    
    /**
     * Returns the value of this XmlAttribute.
     * @return the value of this XmlAttribute.
     */
    public String getText()
    {
        return this.value;
    }

    /**
     * Returns the full name of this XmlAttribute.
     * @return the full name of this XmlAttribute, including any prefix.
     */
    public String getAttributeName()
    {
        // A null or empty prefix gives the bare local name.
        if (prefix == null || prefix.length() == 0) {
            return localName;
        }
        return prefix+":"+localName;
    }
    
    /**
     * Sets the value for this XmlAttribute.
     * @param value the value of this XmlAttribute.
     */
    public void setText(String value)
    {
        this.value = value;
    }
    
    /**
     * Returns a rendering of this XmlAttribute in the form <code>name=value</code>.
     * The <name> portion includes any prefix.
     * @return the XmlAttribute as a string.
     */
    public String toString()
    {
        // The value is not quoted, e.g. "x:id=5".
        return getAttributeName() + "=" + value;
    }
    
    /**
     * The implementation of equality for XmlAttribute objects is based on
     * localName, namespaceURI and value. The prefix is not compared, so an
     * attribute can be found regardless of the prefix employed to hold the namespace.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof XmlAttribute)) return false;
        XmlAttribute other = (XmlAttribute) obj;
        if (other == this) return true;
        
        // A field that is null on one side only makes the attributes unequal, while null on both
        // sides counts as equal. Since the prefix is ignored, ("a:id", "1") and ("b:id", "2") from
        // the two-argument constructor both have null value and namespace, so they compare equal.
        if ( (this.localName == null) != (other.localName == null))
            return false;
        if ( (this.namespaceURI == null) != (other.namespaceURI == null))
            return false;
        if ( (this.value == null) != (other.value == null))
            return false;
        
        if (this.localName != null) {
            if (! this.localName.equals(other.localName))
                return false;
        }
        if (this.namespaceURI != null) {
            if (! this.namespaceURI.equals(other.namespaceURI))
                return false;
        }
        if (this.value != null) {
            if (! this.value.equals(other.value))
                return false;
        }
        return true;
    }

    /**
     * Returns a hash code consistent with equals, based on localName,
     * namespaceURI and value.
     */
    public int hashCode()
    {
        int result = 17;
        result = 31 * result + (localName == null ? 0 : localName.hashCode());
        result = 31 * result + (namespaceURI == null ? 0 : namespaceURI.hashCode());
        result = 31 * result + (value == null ? 0 : value.hashCode());
        return result;
    }
}
