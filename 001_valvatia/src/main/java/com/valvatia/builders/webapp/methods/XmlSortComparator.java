/*
 * Orders XML items by several element or attribute paths in turn, each compared with its own
 * compare type. The constructor takes the paths from the keys of the mappings table. compare
 * starts doCompare at the first path, which reads both values, compares them and moves on to the
 * next path on a tie. The compare type of the inherited comparator is reset at every level.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

import java.util.HashMap;

/**
 * Compares two Xml elements by a sequence of element paths,
 * each with its own compare type.
 *
 */
public class XmlSortComparator extends Comparator
{
    private String[] compareTags;
    /**
     * Kept to look up each path's compare type; setCompareTags changes the paths but not this
     * table.
     */
    private HashMap mappings;


    /**
     * Constructor.
     * @param mappings  Maps each element path used for comparison to its compare type.
     */
    public XmlSortComparator( HashMap mappings )
    {
    	this.mappings = mappings;
        this.setCompareTags(mappings);
    }

    /**
     * Compares the two elements, starting with the first compare tag.
     */
    public int compare(Object x, Object y)
    {
        if (compareTags == null || compareTags.length == 0)
        {
            // With no tags, the first call fixes the sort key to the name of x's first child
            // element, and later calls reuse it.
            compareTags = getDefaultTags((IXml) x);
        }

        IXml xml1 = (IXml) x;
        IXml xml2 = (IXml) y;

        return doCompare(xml1, xml2, 0);

    }

    private int doCompare(IXml xml1, IXml xml2, int compareLevel)
    {
    	int result = 0;
        String str1 = null;
        String str2 = null;
        String attribute = null;
        String element = null;
        String elementPath = compareTags[compareLevel];
        // The compareType also needs to be set - from the elementPath in compareTag
        String cType = (String) mappings.get(elementPath);
        // Paths missing from mappings, such as a default tag, are compared case-sensitively.
        if (cType == null)
        {
            cType = "CaseSensitive";
        }
        
        this.setCompareType(cType);

        if (elementPath != null)
        {
            // Paths with '@' split into element and attribute; for example, "Item/@id" gives
            // element "Item" and attribute "id".
            if (elementPath.indexOf('@') > 0)
            {
                element = elementPath.substring(0, elementPath.lastIndexOf('/'));
                attribute = elementPath.substring(elementPath.indexOf('@') + 1);
            }
            else
            {
                element = elementPath;
            }
        }
        
        if (xml1 != null)
        {
            if (compareTags == null)
            {
                str1 = xml1.getText();
            }
            else
            {
	          	IXml xml1Element = xml1.findElement(element);
	          	if (xml1Element != null)
	          	{
	          		if (attribute != null)
	          		{
	          			str1 = xml1Element.getAttribute(attribute);
	          		}
	          		else
	          		{
	          			str1 = xml1Element.getText();
	          		}
	          	}
	          	else
	          	{
	          		// An item lacking the element is compared by its own text.
	          		str1 = xml1.getText();
	          	}

            }
        }
        if (xml2 != null)
        {
            if (compareTags == null)
            {
                str2 = xml2.getText();
            }
            else
            {
	          	IXml xml2Element = xml2.findElement(element);
	          	if (xml2Element != null)
	          	{
	          		if (attribute != null)
	          		{
	          			str2 = xml2Element.getAttribute(attribute);
	          		}
	          		else
	          		{
	          			str2 = xml2Element.getText();
	          		}
	          	}
	          	else
	          	{
	          		str2 = xml2.getText();
	          	}

            }
        }

        int compare = super.compare(str1, str2);
        
        // For example, with tags Name then Age, two items with equal Name are ordered by Age; when
        // the last tag also ties, 0 is returned.
        if ((compare == 0) && (compareTags.length > (compareLevel + 1)))
        {
        	// Tie: compare on the next tag.
        	compare = doCompare(xml1, xml2, (compareLevel+1));
        }
        
        return compare;
    }
    
    

    public void setCompareTags(HashMap mappings)
    {
    	// The tag order, which sets tie-breaking priority, follows the HashMap's key iteration
    	// order, not the order in which entries were added.
    	String [] keys = (String[])mappings.keySet().toArray(new String [mappings.size()]);
        compareTags = keys;
    }

    public String[] getDefaultTags(IXml data)
    {
    	// Only the name of the first child element is returned.
        if (data == null)
        {
            return null;
        }
        IXml node = data.getFirstChildElement();
        if (node == null)
        {
            return null;
        }
        String defaultTag = node.getName();
        return new String[] {defaultTag};
    }
}
