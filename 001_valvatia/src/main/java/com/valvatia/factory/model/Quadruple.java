/*
 * Holds one external model property, made up of model ID, processor name, property name and value,
 * with no setters after construction. toString pads or truncates the first three fields to widths
 * 35, 50 and 10, so that printed entries line up in columns.
 */
package com.valvatia.factory.model;

import com.valvatia.util.StringUtil;

public class Quadruple {
    private String modelID;
    private String processorName;
    private String propertyName;
    private String propertyValue;
    
    public String getModelID()
    {
        return modelID;
    }
    
    public String getProcessorName()
    {
        return processorName;
    }
    
    public String getPropertyName()
    {
        return propertyName;
    }
    
    public String getPropertyValue()
    {
        return propertyValue;
    }
    
    public Quadruple(final String modelID, final String processorName, final String propertyName, final String propertyValue)
    {
        this.modelID = modelID;
        this.processorName = processorName;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }
    
    public String toString()
    {
        return StringUtil.strcat("ModelID: ", forceStringLen(modelID, 35), 
                        " Processor: ", forceStringLen(processorName, 50),
                        " Property: ", forceStringLen(propertyName, 10),
                        " Value: ", propertyValue);
    }
    
    private static final String SPACES = "                                                        ";
    /**
     * Returns exactly len characters, either truncating or padding with spaces from SPACES. For
     * example, "abc" with len 5 becomes "abc  ", and a 12-character name with len 10 keeps its
     * first 10 characters. A null s throws NullPointerException, so toString fails on a null model
     * ID, processor or property name.
     */
    private static String forceStringLen(final String s, final int len)
    {
        final String result;
        if (s.length() == len)
        {
            result = s;
        }
        else if (s.length() > len)
        {
            result = s.substring(0, len);
        }
        else
        {
            result = new StringBuffer().append(s).append(SPACES.substring(0,
                    len - s.length())).toString();
        }
        return result;
    }
}
