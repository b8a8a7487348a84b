/*
 * Describes one element declaration, or one named type, from a Xerces XML Schema model, as a node
 * in a tree addressed by an XPath-like reference. The constructor reads everything up front
 * through init: a value-type name, the constraining facets of simple types, the attributes of
 * complex types, and the occurrence bounds of the enclosing particle. Package code links nodes by
 * passing a parent to the constructor and then calling addChildElementPathData on that parent for
 * each child. The getters return the internal lists themselves, and toString prints the collected
 * data as text.
 */
package com.valvatia.xml.schema;

import com.valvatia.builders.webapp.pageautomation.XercesWebAppSchemaRoot;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSMultiValueFacet;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * Both constructors are package-private, so nodes can only be built by code in this package, which
 * also wires up the tree.
 */
public class ElementPathData implements ValueTypeConstants
{
    /**
     * Fixed by the constructor and never reassigned; it is the upward link, while
     * childElementPathDataList holds the downward links.
     */
    private ElementPathData parent;
    /**
     * Also used as the prefix of every attribute reference built in init, so it must be set before
     * init runs.
     */
    private String          xPathRef;
    private XSParticle      particle;
    private XSTypeDefinition type;
    private String          valueType;
    private String          name;
    /**
     * Holds the Xerces compositor code of the model group passed to init, or -1 when that group
     * was null; getCompositor turns it into one of the COMPOSITOR_ strings.
     */
    private int             compositor;
    /**
     * minOccurs and maxOccurs are filled only when a particle is given, so without a particle both
     * stay at their default of 0.
     */
    private int             minOccurs;
    private int             maxOccurs;
    
    /**
     * A list of attribute names
     */
    private List            attributes = new Vector();

    /**
     * A list of Strings representing the enumerated values, if any.
     */
    private List            enumeratedValues = new Vector();

    /**
     * The pattern facet value, if this element has a pattern facet.
     */
    private String          pattern;
    /**
     * Filled only through addChildElementPathData, in the order the children are added;
     * getChildElementsConstraintType reads its first entry.
     */
    private List            childElementPathDataList = new Vector();
    /**
     * Becomes true on the first addChildElementPathData call and is never reset.
     */
    private boolean         hasChildElements         = false;
    /**
     * Equal to Integer.MAX_VALUE; init stores it in maxOccurs when the particle's maximum is
     * unbounded.
     */
    public static final int UNBOUNDED = 0x7FFFFFFF;

    // the names denoting the value type
    public static final String VALUE_TYPE_BINARY            = "binary";
    public static final String VALUE_TYPE_BOOLEAN           = "boolean";
    public static final String VALUE_TYPE_CENTURY           = "century";
    public static final String VALUE_TYPE_CHAR              = "char";
    public static final String VALUE_TYPE_DATE              = "date";
    public static final String VALUE_TYPE_DATETIMEAR        = "datetime";
    public static final String VALUE_TYPE_DATETIMETZ        = "datetimetz";
    public static final String VALUE_TYPE_DECIMAL           = "decimal";
    public static final String VALUE_TYPE_DURATION          = "duration";
    public static final String VALUE_TYPE_FIXED144          = "fixed14.4";
    public static final String VALUE_TYPE_FLOAT             = "float";
    public static final String VALUE_TYPE_ID                = "ID";
    public static final String VALUE_TYPE_INTEGER           = "integer";
    public static final String VALUE_TYPE_LIST              = "list";
    public static final String VALUE_TYPE_MONTH             = "month";
    public static final String VALUE_TYPE_NMTOKEN           = "NMTOKEN";
    public static final String VALUE_TYPE_QNAME             = "QName";
    public static final String VALUE_TYPE_RECURRING_DURATION= "recurringDuration";
    public static final String VALUE_TYPE_RECUR_DATE        = "recurringDate";
    public static final String VALUE_TYPE_RECUR_DAY         = "recurringDay";
    public static final String VALUE_TYPE_STRING            = "string";
    public static final String VALUE_TYPE_TIME              = "time";
    public static final String VALUE_TYPE_TIMETZ            = "time.tz";
    public static final String VALUE_TYPE_TIME_INSTANCE     = "timeInstant";
    public static final String VALUE_TYPE_TIME_PERIOD       = "timePeriod";
    public static final String VALUE_TYPE_UNION             = "union";
    public static final String VALUE_TYPE_URI               = "uri";
    public static final String VALUE_TYPE_YEAR              = "year";
    
    // complex type!
    public static final String VALUE_TYPE_COMPLEX           = "complex";
    public static final String VALUE_TYPE_DOUBLE = "double";
    
    private XSModelGroup modelGroup;
    // null when this describes a type rather than an element
    private XSElementDeclaration element;
    /**
     * Null until setAnnotation is called, because neither constructor sets it.
     */
    private String annotation;
    
    // possible compositors
    public static String COMPOSITOR_ALL      = "ALL";
    public static String COMPOSITOR_CHOICE   = "CHOICE";
    public static String COMPOSITOR_SEQUENCE = "SEQUENCE";

    /**
     * This holds Strings of all the facets defined for this element.
     */
    private List            facets        = new Vector();

    /**
     * A list of Strings representing the fully qualified xPath reference to
     * the attributes.
     */
    private List          attributeXPathRefs = new Vector();

    /**
     * Constraining facets
     */
    private int             length        = -1;
    /**
     * The value -1 means either no facet of that kind was found or its value did not parse as an
     * int; toString prints these fields only when they are 0 or more.
     */
    private int             minLength     = -1;
    private int             maxLength     = -1;

    /**
     * Maps attribute xPath references to their respective AttributePathData objects.
     */
    private HashMap      attributePathDataHash = new HashMap();

    /**
     * The min and max values of inclusive and exclusive
     * facets.
     */
    private String minInclusive;
    private String maxInclusive;
    private String minExclusive;
    private String maxExclusive;

    /**
     * Copied from the element declaration or the type definition, whichever the constructor
     * received.
     */
    private String namespace = null;

    /**
     * With a null type, only parent, xPathRef and namespace are set: init is skipped, so name,
     * valueType and the lists stay at their defaults.
     */
    ElementPathData(String xPathRef, XSModelGroup modelGroup, XSParticle particle, XSTypeDefinition type, ElementPathData parent)
    {
        this.parent = parent;
        this.xPathRef  = xPathRef;
        this.namespace = type != null ? type.getNamespace() : null;

        if (type!=null)
        {
            this.type = type;
            this.element = null; // empty!
            this.name = type.getName();
            // The type is passed on as is, so init sees the same object that has just been stored
            // in this.type.
            init(modelGroup, particle, type);
        }
    }

    public String getTypeName()
    {
        return this.type.getName();
    }

    public String getTypeNamespace()
    {
        return this.type.getNamespace();
    }

    /**
     * The element must be non-null, because its namespace, name and type definition are read at
     * once; the type stored here is the declaration's own type definition.
     */
    ElementPathData(String xPathRef, XSModelGroup modelGroup, XSParticle particle, XSElementDeclaration element, ElementPathData parent)
    {
        this.parent      = parent;
        this.xPathRef    = xPathRef;
        this.element     = element; 
        this.namespace = element.getNamespace();
        this.name = element.getName();
        this.type        = element.getTypeDefinition();
        // Passes this.type, the element's type definition, so facets and attributes come from the
        // type and not from the declaration.
        init(modelGroup, particle, type);
    }

    /**
     * True only for nodes made by the type constructor, because only the element constructor
     * stores a declaration.
     */
    public boolean isAType()
    {
        return this.element == null;
    }

    /**
     * Order matters: the model group and particle are stored first, then the type's data is read,
     * and the occurrence bounds are read from the particle last.
     */
    private void init(XSModelGroup modelGroup, XSParticle particle, XSTypeDefinition type)
    {
        
        this.modelGroup = modelGroup;
        // Without a model group the compositor is -1, which makes getCompositor return null.
        this.compositor  = modelGroup!=null ? modelGroup.getCompositor() : -1;
        this.particle = particle;
        if (type != null) 
        {
             valueType = Integer.toString(type.getBaseType().getType());
             
            if (type.getTypeCategory()== XSTypeDefinition.COMPLEX_TYPE)
            {
                XSComplexTypeDefinition complexTypeDef =(XSComplexTypeDefinition) type;
                int contentType = complexTypeDef.getContentType();
                // Complex types with simple content get the string value type. All other complex
                // types get complex, and no facets or enumerations are collected for them.
                if(contentType == XSComplexTypeDefinition.CONTENTTYPE_SIMPLE)
                {
                   valueType = VALUE_TYPE_STRING; 
                }
                else
                {
                    valueType = VALUE_TYPE_COMPLEX;
                }
            }
            else
            {
                // Any type that is not complex is cast to XSSimpleTypeDefinition, so type
                // categories are assumed to be only complex or simple.
                XSSimpleTypeDefinition simpleTypeDef = (XSSimpleTypeDefinition)type;
                short xsToForm = simpleTypeDef.getBuiltInKind();
                // The value type depends only on the built-in kind, so the facets collected below
                // never change it.
                valueType = XSTypeUtil.getValueTypeString(xsToForm);
                XSObjectList facetList = simpleTypeDef.getFacets();
                // Each facet goes through processFacet, which records its value and fills the
                // matching constraint field.
                for(int i = 0; i  < facetList.getLength();i++)
                {
                    XSFacet facet = (XSFacet)facetList.item(i);
                    processFacet(facet);
               }
                
                // Every lexical value of every multi-value enumeration facet is appended to
                // enumeratedValues, after any values added by processFacet. The first pattern value,
                // the type's own (base type patterns follow it), sets pattern.
                XSObjectList mvfs = simpleTypeDef.getMultiValueFacets();
                if (mvfs != null && mvfs.getLength() > 0)
                {
                    for(int j = 0;j < mvfs.getLength();j++)
                    {
                        XSMultiValueFacet facet =
                            (XSMultiValueFacet)mvfs.item(j); 
                        StringList values = facet.getLexicalFacetValues();

                        for (int k = 0; k < values.getLength(); k++)
                        {
                            String value = values.item(k);
                            if (facet.getFacetKind() == XSSimpleTypeDefinition.FACET_PATTERN)
                            {
                                pattern = values.item(0);
                            }
                            else
                            {
                                enumeratedValues.add(value);
                            }
                        }   
                    }
                }                  
            }
            // Attribute uses are gathered for every complex type, whatever its content type, so a
            // simple-content type with attributes gets both the string value type and its
            // attributes.
            if (type instanceof XSComplexTypeDefinition)
            {
                XSComplexTypeDefinition ctd = (XSComplexTypeDefinition) type;
                XSObjectList attributes = ctd.getAttributeUses();
                for (int i=0; i < attributes.getLength(); i++)
                {
                    XSAttributeUse attr = (XSAttributeUse) attributes.item(i);

                    boolean required = attr.getRequired();
                    XSAttributeDeclaration attrDeclaration = attr.getAttrDeclaration();
                    String attrName = attrDeclaration.getName();
                    this.attributes.add(attrName);

                    // For example, an xPathRef of "/order/item" and an attribute named "price"
                    // give "/order/item/@price".
                    String attributeXPathRef = xPathRef + "/@" + attrName;
                    AttributePathData attributePathData;

                    attributePathData = new AttributePathData(attributeXPathRef, attrDeclaration);
                    // The same reference is used as the map key and as the list entry, so each
                    // entry of attributeXPathRefs can be looked up with getAttributePathData; the
                    // list keeps the declaration order.
                    attributePathDataHash.put(attributeXPathRef, attributePathData);
                    attributeXPathRefs.add(attributeXPathRef);
                }
            }
        }

        if (particle != null)
        {
            // getMaxOccursUnbounded is checked first because getMaxOccurs gives no usable bound
            // for unbounded particles; UNBOUNDED stands in for it.
            maxOccurs      = particle.getMaxOccursUnbounded() ? UNBOUNDED : particle.getMaxOccurs();
            minOccurs      = particle.getMinOccurs();
        }
    }
    
    /**
     * Every facet's lexical value is appended to facets, whatever its kind, before the kind picks
     * which single field, if any, also receives it.
     */
    private void processFacet(XSFacet facet)
    {
         // Because the facets list takes values of every kind, it alone cannot tell, for example,
         // a length from a minInclusive.
         facets.add(facet.getLexicalFacetValue());
         String facetName = facet.getName();
         
         short facetKind= facet.getFacetKind();
         if(XSSimpleTypeDefinition.FACET_ENUMERATION == facetKind)
         {
             // Enumeration values reach the list here in facet order, ahead of any values added
             // later by the multi-value facet loop in init.
             enumeratedValues.add(facet.getLexicalFacetValue());
         }
         else if(XSSimpleTypeDefinition.FACET_MININCLUSIVE == facetKind)
         {
           minInclusive = facet.getLexicalFacetValue(); 
         }
         else if(XSSimpleTypeDefinition.FACET_MAXINCLUSIVE == facetKind)
         {
           maxInclusive = facet.getLexicalFacetValue(); 
         }
         else if(XSSimpleTypeDefinition.FACET_MINEXCLUSIVE == facetKind)
         {
            minExclusive = facet.getLexicalFacetValue(); 
         }
         else if(XSSimpleTypeDefinition.FACET_MAXEXCLUSIVE == facetKind)
         {
             maxExclusive = facet.getLexicalFacetValue();
         }
         else if(XSSimpleTypeDefinition.FACET_PATTERN == facetKind)
         {
             pattern = facet.getLexicalFacetValue();
         }
         else if(XSSimpleTypeDefinition.FACET_LENGTH == facetKind)
         {
              try
              {
                  // A value that is not a valid int leaves length at -1, just as if the facet were
                  // absent; minLength and maxLength below are handled the same way.
                  length = Integer.parseInt(facet.getLexicalFacetValue());
              }
              catch (NumberFormatException e)
              {
              }
         }
         else if(XSSimpleTypeDefinition.FACET_MINLENGTH == facetKind)
         {
              try
              {
                  minLength = Integer.parseInt(facet.getLexicalFacetValue());
              }
              catch (NumberFormatException e)
              {
              }
         }
         else if(XSSimpleTypeDefinition.FACET_MAXLENGTH == facetKind)
         {
              try
              {
                  maxLength = Integer.parseInt(facet.getLexicalFacetValue());
              }
              catch (NumberFormatException e)
              {
              }
         }
       
        
    }

    /**
     * Appends the child and sets the flag; the parent does not check whether the child names it as
     * parent or whether it was added before.
     */
    void addChildElementPathData(ElementPathData childElementPathData)
    {
        childElementPathDataList.add(childElementPathData);
        this.hasChildElements = true;
    }

    public String getNamespace()
    {
        return this.namespace;
    }

    public ElementPathData getParent()
    {
        return parent;
    }

    public List getChildElementPathDataList()
    {
        return childElementPathDataList;
    }

    /**
     * Also true when XercesWebAppSchemaRoot finds a model group for this node's type, even if no
     * children have been added yet.
     */
    public boolean hasChildElements()
    {
        XSModelGroup group = XercesWebAppSchemaRoot.getModelGroup(type);
        return hasChildElements || group!=null;
    }

    /**
     * Returns the compositor of the first child, meaning the model group that child was built
     * with. It gives null when no children were added, or when that first child had no model
     * group.
     */
    public String getChildElementsConstraintType()
    {
        if (hasChildElements)
        {
            ElementPathData firstElementPathData = (ElementPathData) childElementPathDataList.get(0);
            return firstElementPathData.getCompositor();
        }
        else
        {
            return null;
        }
    }

    public int getMinOccurs()
    {
        return minOccurs;
    }

    public int getMaxOccurs()
    {
        return maxOccurs;
    }

    public String getValueType()
    {
        return valueType;
    }

    public List getAttributes()
    {
        return attributes;
    }

    public AttributePathData getAttributePathData(String attributeXPathRef)
    {
       return (AttributePathData) attributePathDataHash.get(attributeXPathRef);
    }

    public List getAttributeXPathRefs()
    {
       return attributeXPathRefs;
    }

    public String getName()
    {
        return name;
    }

    public String getXPathRef()
    {
        return xPathRef;
    }

    /**
     * The switch maps only the three Xerces compositor codes; -1 and any other value give null.
     */
    public String getCompositor()
    {
        switch (compositor)
        {
            case XSModelGroup.COMPOSITOR_ALL:
                return COMPOSITOR_ALL;
            case XSModelGroup.COMPOSITOR_CHOICE:
                return COMPOSITOR_CHOICE;
            case XSModelGroup.COMPOSITOR_SEQUENCE:
                return COMPOSITOR_SEQUENCE;
            default:
                return null;
        }
    }

    public List getEnumeratedValues()
    {
        return enumeratedValues;
    }

    /**
     * Keeps the text between the first "[" and the first "]" and repeats it when a "{n}" count
     * follows. For example "\d[0-9]{3}" gives "0-9", since n is 3 it becomes "0-90-90-9". A count
     * of 1 or less, or one that will not parse, gives the bracket text once.
     */
    private String resolvePattern(String pattern)
    {
        // the pattern strings that come back look like this:
        // "[0][1-9][\-/][0][1-9][\-/]\d\d"
        // "[WGDJMT][WGDJMT]"
        // "\d\d\d\d\d\d\d[\»0-9]"
        String value = null;

        int marker1 = pattern.indexOf("[");
        // The bracket search runs only when "[" is not the first character; when no "[" is found
        // at all, the else branch returns the whole pattern unchanged.
        if (marker1 > 0)
        {
            int marker2 = pattern.indexOf("]");
            if (marker2 > 0)
            {
                value = pattern.substring(marker1 + 1, marker2);
                // FIXME there may still be more parentheses but we'll
                // just take it for what it is for now.
                int marker3 = pattern.indexOf("{");
                if (marker3 > 0)
                {
                    int marker4 = pattern.indexOf("}");
                    // The count is the text between the first "{" and the first "}", so in
                    // "[a-z]{2}" it is "2".
                    String occurencesString = pattern.substring(marker3 + 1, marker4);
                    try
                    {
                        int occurences = Integer.parseInt(occurencesString);
                        if (occurences > 1)
                        {
                            String newValue = "";
                            for (int i = 0; i < occurences; i++)
                            {
                                newValue = newValue + value;
                            }
                            return newValue;
                        }
                        return value;
                    }
                    catch (NumberFormatException e)
                    {
                        return value;
                    }
                }
            }
        }
        else
        {
            value = pattern;
        }

        return value;
    }

    /**
     * Simple types always count as text-only. Complex types count as text-only only with simple
     * content, so a complex type with element or mixed content gives false.
     */
    public boolean isTextOnlyContent() throws Exception
    {
        if (type!=null)
        {
            if (type instanceof XSComplexTypeDefinition)
            {
                XSComplexTypeDefinition ctd = (XSComplexTypeDefinition) type;
                return ctd.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_SIMPLE;
            }
            else
            {
                return true;
            }
        }
        else
        {
            // A node built by the type constructor with a null type has nothing to inspect, so the
            // call fails with a message taken from Messages.
            throw new Exception(Messages.getString("ElementPathData.6"));
        }
    }

    /**
     * Only a complex type declared with empty content gives true; simple types always give false,
     * as they always carry text.
     */
    public boolean isEmptyContent() throws Exception
    {
        if (type != null)
        {
            if (type instanceof XSComplexTypeDefinition)
            {
                XSComplexTypeDefinition ctd = (XSComplexTypeDefinition) type;
                return ctd.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_EMPTY;
            }
            else
            {
                return false;
            }
        }
        else
        {
            throw new Exception(Messages.getString("ElementPathData.7"));
        }
    }

    void setAnnotation(String annotation)
    {
        this.annotation = annotation;
    }

    public String getAnnotation()
    {
        return annotation;
    }

    // debug code

    public String toString()
    {
        // Builds the text by repeated string concatenation, one "label: value" line per field,
        // printing each optional field only when it is set.
        String returnData = "";
        returnData += "element name: " + getName() + "\n";
        returnData += "value type: " + getValueType() + "\n";
        returnData += "xPathRef: " + getXPathRef() + "\n";
        returnData += "compositor: " + getCompositor() + "\n";
        returnData += "namespace: " + getNamespace() + "\n";

        // Each attribute reference is printed through its AttributePathData, and a single newline
        // follows the whole attribute block.
        if (!attributeXPathRefs.isEmpty())
        {
            Iterator attributeXPathRefsIter = attributeXPathRefs.iterator();
            while (attributeXPathRefsIter.hasNext())
            {
                String attributeXPathRef = (String) attributeXPathRefsIter.next();
                AttributePathData attributePathData;

                attributePathData = (AttributePathData) attributePathDataHash.get(attributeXPathRef);

                if (attributePathData != null)
                {
                    returnData += attributePathData.toString();
                }
            }
            returnData += "\n";
        }

        if (!getEnumeratedValues().isEmpty())
        {
            returnData += "enumerated values: ";
            Iterator enumeratedValuesIter = getEnumeratedValues().iterator();
            while (enumeratedValuesIter.hasNext())
            {
                String value = (String) enumeratedValuesIter.next();
                // Every value, the last one included, is followed by ", ", so the line ends with a
                // trailing separator.
                returnData += value + ", ";
            }
            returnData += "\n";
        }
        
        if (minInclusive != null)
        {
            returnData += "minInclusive: " + minInclusive + "\n";
        }
        
        if (maxInclusive != null)
        {
            returnData += "maxInclusive: " + maxInclusive + "\n";
        }
        
        if (minExclusive != null)
        {
            returnData += "minExclusive: " + minExclusive + "\n";
        }
        
        if (maxExclusive != null)
        {
            returnData += "maxExclusive: " + maxExclusive + "\n";
        }
       
        if (pattern != null)
        {
            returnData += "pattern: " + pattern + "\n";
        }
        
        // The -1 value marking an absent length is what keeps these lines out of the output.
        if (length >= 0)
        {
            returnData += "length: " + length + "\n";
        }
        
        if (minLength >= 0)
        {
            returnData += "minLength: " + minLength + "\n";
        }
        
        if (maxLength >= 0)
        {
            returnData += "maxLength: " + maxLength + "\n";
        }
        // The occurrence bounds are always printed; with no particle both show 0, and an unbounded
        // maximum shows as 2147483647.
        returnData += "minOccurs: " + minOccurs + "\n";
        returnData += "maxOccurs: " + maxOccurs + "\n";

        return returnData;
    }

}
