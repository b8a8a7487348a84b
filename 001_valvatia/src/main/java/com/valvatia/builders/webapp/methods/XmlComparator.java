package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

/**
 * Compares two Xml elements by the text of a given tag,
 * using the configured compare type.
 *
 */
public class XmlComparator extends Comparator
{
    private String compareTag;

    /**
     * Constructor.
     * @param compareTag  The tag containing the value to be used for comparison.
     * @param compareType The type of comparison to be performed.
     */
    public XmlComparator(String compareTag, String compareType)
    {
        this.setCompareTag(compareTag);
        this.setCompareType(compareType);
    }

    /**
     * Compares the text of the compare tag in both elements.
     * If no tag is set, the first child element of x names it.
     */
    public int compare(Object x, Object y)
    {
        // The default tag, the first child name of x, is stored on this comparator, so later calls
        // reuse it. If x has no child element, compareTag becomes null and whole element text is
        // compared.
        if (compareTag == null || compareTag.equals(""))
        {
            setCompareTag(getDefaultTag((IXml) x));
        }

        int result = 0;

        IXml xml1 = (IXml) x;
        IXml xml2 = (IXml) y;

        String str1 = null;
        String str2 = null;

        // A null element leaves its string null for the base comparison.
        if (xml1 != null)
        {
            if (compareTag == null)
            {
                str1 = xml1.getText();
            }
            else
            {
                str1 = xml1.getText(compareTag);
            }
        }
        if (xml2 != null)
        {
            if (compareTag == null)
            {
                str2 = xml2.getText();
            }
            else
            {
                str2 = xml2.getText(compareTag);
            }
        }

        result = super.compare(str1, str2);
        return result;
    }

    public void setCompareTag(String ct)
    {
        compareTag = ct;
    }

    public String getDefaultTag(IXml data)
    {
        // Returns null when there is no data or no child element.
        if (data == null)
        {
            return null;
        }
        IXml node = data.getFirstChildElement();
        if (node == null)
        {
            return null;
        }
        return node.getName();
    }
}
