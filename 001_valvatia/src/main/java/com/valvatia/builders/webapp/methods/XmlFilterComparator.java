/*
 * Decides whether one XML item passes a list of filter criteria. For each FilterDesc, accept reads
 * a value from the item by element path or attribute and compares it with the filter's operand,
 * using one shared Comparator set to that filter's compare type. It then checks the result against
 * the filter's operator. An item matches only if every filter holds; keepMatchingItems chooses
 * whether matches or non-matches are accepted. setFilters must be called before accept.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

import java.util.List;

/**
 * Filters Xml elements against a list of criteria, keeping
 * either the elements that comply with all criteria or those
 * that do not.
 *
 */
public class XmlFilterComparator
{
    private boolean keepMatchingItems;
    private FilterDesc filterArray[];

    private Comparator comparator;

    public XmlFilterComparator()
    {
        keepMatchingItems = true;
        comparator = 
          new Comparator()
      { 
           // Casts both values to String so that the base class's String comparison is used.
           public int compare(Object obj1, Object obj2) { 
               return super.compare((String) obj1, (String) obj2);
           } 
      };
    }
    /**
     * Accessor.
     * @param filters  The FilterDesc criteria to apply.
     */
    public void setFilters(List filters)
    {
        filterArray = (FilterDesc[]) filters.toArray(new FilterDesc[filters.size()]);
    }

    public void setKeepMatchingItems(boolean keepMatchingItems)
    {
        this.keepMatchingItems = keepMatchingItems;
    }

    public boolean accept(Object object)
    {
        IXml xml = (IXml) object;

        boolean result = true;

        // An empty filter list leaves result true, so every item is accepted when keeping matches
        // and rejected otherwise.
        for (int i = 0; i < filterArray.length; i++)
        {
            // A "*" operand ends the check at once and counts as a match, skipping any later
            // filters.
            if ("*".equals(filterArray[i].getOperand()))
            {
                return keepMatchingItems;
            }

            String str1 = null;
            String str2 = null;
            String attribute = null;
            String element = null;
            String elementPath = filterArray[i].getFilterString();
            String cType = filterArray[i].getCompareType();
            if (cType == null)
            {
                cType = "CaseSensitive";
            }
            comparator.setCompareType(cType);

            if (elementPath != null)
            {
                // For "Order/Item/@id" the element is "Order/Item" and the attribute is "id"; a
                // path containing '@' needs a '/' before it.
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
            
            if (element != null)
            {
                IXml xmlElement = xml.findElement(element);
                if (xmlElement != null)
                {
                    if (attribute != null)
                    {
                        str1 = xmlElement.getAttribute(attribute);
                    }
                    else
                    {
                        str1 = xmlElement.getText();
                    }
                }
                else
                {
                    // When the path matches nothing in the item, the item's own text is compared
                    // instead.
                    str1 = xml.getText();                    
                }
            }

            // Get the criteria to compare the text with.
            str2 = filterArray[i].getOperand();

            // Perform the operation specified: GT, LT, EQ.
            int compare = comparator.compare(str1, str2);

            int operator = filterArray[i].getOperator();
            // The filter fails unless the operator accepts the sign of compare. Zero passes EQ,
            // GT_EQ and LT_EQ; negative passes NOT_EQ, LT and LT_EQ; positive passes NOT_EQ, GT
            // and GT_EQ. The first failing filter stops the loop.
            if ((compare != 0 || (operator != FilterDesc.EQ && operator != FilterDesc.GT_EQ && operator != FilterDesc.LT_EQ)) &&
                (compare >= 0 || (operator != FilterDesc.NOT_EQ && operator != FilterDesc.LT && operator != FilterDesc.LT_EQ)) &&
                (compare <= 0 || (operator != FilterDesc.NOT_EQ && operator != FilterDesc.GT && operator != FilterDesc.GT_EQ)))
            {
                result = false;
                break;
            }
        }

        return keepMatchingItems ? result : !result;
    }
}
