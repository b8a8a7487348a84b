package com.valvatia.services.base;

import com.valvatia.util.StringUtil;

/**
 *  Package-private class used to filter a list of nodes by element name,
 *  index, attribute or text value.
 */
class TaggedDataFilter 
{
	/**
	 * These look like bit flags, but filterType holds exactly one of them at a time.
	 */
	public static final int ELEMENT_NAME			=	1;
	public static final int TEXT_VALUE				=	2;
	public static final int INDEX					=	4;
	public static final int ATTRIBUTE				=	8;
	public static final int CHILD_ELEMENT_TEXT_VALUE = 16;
  
	private String strFilterValue;
	private String strElementName;
	private String strChildElementName;
	private String strAttributeName;
	private int    filterType = ELEMENT_NAME;
	private int	   index;
	private int    filterIndex;
    

	//  Initialize a TaggedDataFilter instance
	TaggedDataFilter(String itemName)
	{
        
		// The accepted forms are name, name[@attr=value], name[2], name[child=value], and
		// [name=value], which matches on the element's own text. Only the first '[' and first ']'
		// are used, and anything after ']' is ignored.
		int begin = itemName.indexOf("[");
        
		if (begin != -1)
		{
			int end = itemName.indexOf("]");
            
			if (end == -1)
			{
				String msg = StringUtil.printf(Messages.getString("TaggedDataFilter.2"), itemName); //$NON-NLS-1$
				throw new RuntimeException(msg);
			}
            
			String strFilter = itemName.substring((begin + 1), end);
            
            
			// Attribute filter: element[@attr=value]
			if (strFilter.charAt(0) == '@')
			{
				strElementName = itemName.substring(0, begin);
				strAttributeName = getSplitFilter(1, strFilter);
				filterType = ATTRIBUTE;
			}
			else if (Character.isDigit(strFilter.charAt(0)))
			{
				// The index is truncated, not rounded, so "2.7" gives 2. Text such as "2a" throws
				// NumberFormatException.
				int index = strFilter.indexOf('.');
				if (index >= 0)
				{
					// Drop any fractional part of the index
					strFilter = strFilter.substring(0, index);
				}
				filterIndex = new Integer(strFilter).intValue();
				strElementName = itemName.substring(0,begin);
				filterType = INDEX;
			}
			else
			{
				// A bracket at position 0 means the left side of '=' is the element name itself.
				if(begin != 0)
				{
					strElementName = itemName.substring(0, begin);
					strChildElementName = getSplitFilter(0, strFilter);
					filterType = CHILD_ELEMENT_TEXT_VALUE;
				}
				else
				{
					strElementName = getSplitFilter(0, strFilter);
					filterType = TEXT_VALUE;
				}
			}
		}
		else
		{
			strElementName = itemName;
			filterType = ELEMENT_NAME;
		}
        
		// Rejects an empty element name, e.g. "[@id=x]" or "[=x]".
		if (strElementName == null || strElementName.length() == 0)
		{
			String msg = StringUtil.printf(Messages.getString("TaggedDataFilter.3"), itemName); //$NON-NLS-1$
			throw new RuntimeException(msg);
		}
	}
    
    
	//	Return whether the node matches the filter values.
	boolean doesElementMatch(TaggedData node)
	{
		boolean matchElementName = false;
        
		String	strNodeName = node.getElementName();
		int nodeLocalNameOffset = node.getLocalNameStartPos();
        
		// A '*' as the first character matches any element name.
		if (TaggedData.nameMatches(strElementName, 0, strNodeName, nodeLocalNameOffset, strElementName.length()) || strElementName.charAt(0) == '*')
		{
			if (filterType == INDEX)
			{
				// index counts the name-matching nodes seen across calls, so only the
				// filterIndex-th candidate (0-based) in call order matches. Use a fresh instance
				// for each scan.
				if (filterIndex == index++)
				{
					matchElementName = true;
				}
			}
			else if (filterType == TEXT_VALUE)
			{
				String strTextValue = node.getElementTextValue();
				if (strTextValue != null && strTextValue.equals(strFilterValue))
				{
					matchElementName = true;
				}
			}
			else if (filterType == ATTRIBUTE)
			{
				if (node.findAttrWithVal(strAttributeName, strFilterValue))
				{
					matchElementName = true;
				}
			}
			else if (filterType == CHILD_ELEMENT_TEXT_VALUE)
			{
				TaggedData childNode = node.getFirstElementChild();
				while(childNode != null)
				{
					// Child names are compared with String.equals on the full name, not by local
					// name. Any child with that name and matching text is enough.
					if(childNode.getElementName().equals(strChildElementName))
					{
					    String strText = childNode.getText();
					    if(strText != null && strText.equals(strFilterValue))
					    {
					    	matchElementName = true;
							break;
						}
					}
                    
					childNode = childNode.getNextElementSibling();
				} // end while
			} // end else if
			else
			{
				matchElementName = true;
			}
		} // end if
        
		return (matchElementName);
	}
    
    
	//	Return the value of the filter parameter.
	String getFilterValue()
	{
		// This is null for ELEMENT_NAME and INDEX filters, which never set it.
		return (strFilterValue);
	}


	//	Return the base element name (the node name).
	String getElementName()
	{
		return (strElementName);
	}

    
	//  Private method to split a selection expression into its left and right expression.
	//  Assigns the value of the right expression to strFilterValue and returns the string value of
	//  the left expression.
	private String getSplitFilter(int offset, String strFilter)
	{
		String strLeftExp;
        
		// Splits at the first '=', so the value may itself contain '='. For example, "name =
		// 'a=b'" gives left "name" and value "a=b".
		int index = strFilter.indexOf("=");
		if (index == -1)
		{
			String msg = StringUtil.printf(Messages.getString("TaggedDataFilter.5"), strFilter); //$NON-NLS-1$
			throw new RuntimeException(msg);
		}
        
                
		strLeftExp = strFilter.substring(offset, index);
		strLeftExp = strLeftExp.trim();
		strFilterValue = strFilter.substring(index+1, strFilter.length());
		
		strFilterValue = strFilterValue.trim();
		
		// Quotes are stripped only when the same quote character opens and closes the value.
		if (strFilterValue.length() > 1)
		{
			if (strFilterValue.charAt(0) == '\"' && strFilterValue.endsWith("\""))
			{// Strip double quotes
				strFilterValue = strFilterValue.substring(1, strFilterValue.length()-1);
			}
			else if (strFilterValue.charAt(0) == '\'' && strFilterValue.endsWith("'"))
			{// Strip single quotes
				strFilterValue = strFilterValue.substring(1, strFilterValue.length()-1);
			}
		}
		return strLeftExp;
	}
}
