package com.valvatia.builders.webapp.service;

import java.util.List;

/**
 * Describes one level of a service schema: the element name, the types of its fields, and which
 * elements repeat or are containers. Field types are simple names such as "String", "Boolean" or
 * "Integer". getChildElements and getLeafElements return name/type pairs, not schema objects.
 * Callers should check isValid before relying on the other answers.
 */
public interface ServiceSchema {
    /**
     * If this is not a fully valid schema, it should not be trusted.
     * @return true if this is a valid schema.
     */
    public boolean isValid();
    
    /**
     * Get the path that was used to get data at this schema level
     * @return the schema path
     */
    public String getSchemaPath();

    /**
     * Is this schema element repeating or not?
     * 
     * @return true if the element is repeating data, false otherwise
     */
    public boolean isRepeatingData();
    
    /**
     * Get the type of the specified field. If the field is
     * repeating, the type is of the repeating data. This will be "String",
     * "Boolean", "Integer" etc.
     * 
     * @return the field type
     */
    public String getFieldType(String fieldName);

    /**
     * True if the specified field is repeating data, false otherwise. 
     * 
     * @param fieldName
     */
    public boolean isRepeatingData(String fieldName);  
    
    /**
     * For this element, get the name.
     * 
     * @return the element name
     */
    public String getElementName();
    
    /**
     * For this element, get the name of the repeating element.
     * If the element is not repeating, it returns the element name.
     * 
     * @return the repeating element name
     */
    public String getRepeatingElementName();    
    
    /**
     * True if the specified element is a container, false otherwise. 
     * 
     * @param elementName
     */
    public boolean isContainer(String elementName);     

    /**
     * Get the list of elements in the schema that are containers
     * 
     * @return list of containers
     */
    public List getContainerElements();
    
    /**
     * Get the list of child elements of this schema. This can include only
     * local children, or all children if doNested is true.
     * 
     * @param doNested
     *            include all children regardless of level. If false, include
     *            only children at this schema level.
     * @return list of SimpleNameValuePair where Name is the child element  name
     *         and value is the type of the element
     */
    public List getChildElements(boolean doNested);
    
    /**
     * Get the list of elements of this schema. This includes only
     * local immediate children, and none of the nested containers
     * 
     * @return list of SimpleNameValuePair where Name is the child element  name
     *         and value is the type of the element
     */
    public List getLeafElements();

        
}
