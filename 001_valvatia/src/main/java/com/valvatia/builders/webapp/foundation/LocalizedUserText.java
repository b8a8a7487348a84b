package com.valvatia.builders.webapp.foundation;

import com.valvatia.util.StringUtil;

/**
 * Generates JSP code that looks up localized user text at runtime.
 */
public class LocalizedUserText {

	private static final String GET_STRING_START_CODE = "<%= com.valvatia.builders.webapp.usertext.Messages.getString(\"";
	private static final String GET_STRING_END_CODE = "\") %>";

	/**
	 * Returns the JSP expression that looks up the given key in the usertext
	 * Messages bundle at runtime.
	 * @param key - the key into the resource bundle
	 * @return the JSP expression for the lookup
	 */
	public static String getResourceLookupCode(String key)
	{
		// The key is placed verbatim inside a Java string literal in the generated JSP, so it must
		// not contain a double quote or backslash.
		return StringUtil.strcat(GET_STRING_START_CODE, key, GET_STRING_END_CODE);
	}

}
