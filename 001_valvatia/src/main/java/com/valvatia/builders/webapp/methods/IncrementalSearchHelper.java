package com.valvatia.builders.webapp.methods;

import com.valvatia.methods.CollectionUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

import java.util.Iterator;

/**
 * Fetches the runtime data for incremental search selection lists
 * based on the current state of the request's inputs.
 */
public class IncrementalSearchHelper extends BuilderHelper {

	protected String currentUserData;
	
	/**
	 * Returns the dynamic data that represents the possible options for
	 * the selection list.
	 * @param webAppAccess request context
	 * @return string with JavaScript array of options
	 */
	public String getData(WebAppAccess webAppAccess)
	{
		String id = webAppAccess.getRequestInputs().getInputValue("id"); //$NON-NLS-1$
		String pat = webAppAccess.getRequestInputs().getInputValue("pat"); //$NON-NLS-1$
		// Kept on the instance so getCurrentUserData can return the pattern from the latest
		// getData call.
		currentUserData = pat;
		
		Object data = getValues(webAppAccess);
		String valueElement = getValueElement(webAppAccess);
		
		String filterMode = (String) getProperty(webAppAccess, "FilterMode"); //$NON-NLS-1$
		// "None" returns values without filtering. "Includes" matches anywhere in the value, and
		// any other mode matches prefixes. All matching is case-sensitive.
		boolean noLimit = "None".equals(filterMode);

		String maxResultsStr =
			(String) getProperty(webAppAccess, "MaxResults"); //$NON-NLS-1$
		int maxResults = 0;
		try
		{
			maxResults = Integer.parseInt(maxResultsStr);
		}
		catch (Exception e)
		{
		}
		// A missing, non-numeric or non-positive MaxResults falls back to 10.
		if (maxResults <= 0)
		{
			maxResults = 10;
		}

		Iterator values = CollectionUtil.getIterator(data);
		// The result has the form 'id', ['v1', 'v2'].
		String rv = "'" + escapeScriptString(id) + "', ["; //$NON-NLS-1$ //$NON-NLS-2$
		String sep = "";
		String value;
		// i counts only emitted values. Null and non-matching values decrement it, so maxResults
		// limits matches, not the values scanned.
		for (int i = 0; i < maxResults && values.hasNext(); i++)
		{
			Object vRef = values.next();
			value = null;
			if (vRef instanceof IXml)
			{
				IXml xRef = (IXml) vRef;
				if (valueElement != null && valueElement.length() > 0)
				{
					value = xRef.getText(valueElement);
				}
				else
				{
					value = xRef.getText();
				}
			}
			else if (null != vRef)
			{
				value = vRef.toString();
			}
			if (value == null)
			{
				// values without text do not count toward the limit
				i--;
				continue;
			}
			if (!noLimit)
			{
				if (!("Includes".equals(filterMode)) ? value.startsWith(pat) : //$NON-NLS-1$
					(value.indexOf(pat) >= 0))
				{
					rv += sep + "'" + escapeScriptString(value) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
					sep = ", "; //$NON-NLS-1$
				}
				else
				{
					i--;
				}
			}
			else
			{
				rv += sep + "'" + escapeScriptString(value) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
				sep = ", "; //$NON-NLS-1$
			}
		}
		rv += "]"; //$NON-NLS-1$
		return rv;
	}
	
	/**
	 * Escapes a value for use inside a single-quoted JavaScript string.
	 * A null value is returned as null.
	 */
	private static String escapeScriptString(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '\\':
					sb.append("\\\\");
					break;
				case '\'':
					sb.append("\\'");
					break;
				case '"':
					sb.append("\\\"");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				// '<' is emitted as \x3c so a value cannot close an enclosing script tag, for
				// example with "</script>".
				case '<':
					sb.append("\\x3c");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Returns the set of values for the incremental search.  By default,
	 * this will return the result of invoking the indirect property "Values".
	 * Derived classes can override this to provide different values.
	 * 
	 * @param webAppAccess the WebAppAccess object for this request
	 * @return The values
	 */
	protected Object getValues(WebAppAccess webAppAccess)
	{
		String lut = (String) getProperty(webAppAccess, "LookupTable"); //$NON-NLS-1$
		// "None" or an empty name means no lookup table. Otherwise the method name is formed as
		// name + "GetLookupTable", for example "States" becomes "StatesGetLookupTable".
		if (!StringUtil.isEmpty(lut) && !(lut.equals("None"))) //$NON-NLS-1$
		{
			String getLookupTableMethod =
				StringUtil.strcat(lut, "GetLookupTable"); //$NON-NLS-1$
			return webAppAccess.callMethod(getLookupTableMethod);
		}
		return getIndirectValue(webAppAccess, "Values"); //$NON-NLS-1$
	}

	/**
	 * Returns the name of the XPath to use against each value to use for the
	 * selection list text.   By default, this will return the contents of
	 * the property "ValueElement".  Derived classes can override to return
	 * a different value. 
	 * 
	 * @param webAppAccess the WebAppAccess object for this request
	 * @return The tag name to use on each "Value"
	 */
	protected String getValueElement(WebAppAccess webAppAccess)
	{
		String lut = (String) getProperty(webAppAccess, "LookupTable"); //$NON-NLS-1$
		if (!StringUtil.isEmpty(lut) && !(lut.equals("None"))) //$NON-NLS-1$
		{
			String getTextKeyMethod =
				StringUtil.strcat(lut, "GetLabelTagName"); //$NON-NLS-1$
			return (String) webAppAccess.callMethod(getTextKeyMethod);
		}
		return (String) getProperty(webAppAccess, "ValueElement"); //$NON-NLS-1$
	}

	public String getScriptAttribute(WebAppAccess webAppAccess)
	{
		// The URL points at this builder's getData method in the current model.
		String url = webAppAccess.getDefaultURLMapper().getURL(webAppAccess.getModelName(), name + ".getData"); //$NON-NLS-1$
		return "BowStIncrementalSearch.instance.getChoices(this, \"" + url + "\")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getCurrentUserData(WebAppAccess webAppAccess)
	{
		return currentUserData;
	}
}
