package com.valvatia.util.xml;

import org.apache.xerces.util.XMLChar;

/**
 * Checks of XML names.
 */
public class XmlNames {

	/**
	 * Returns true if name is an XML name without a prefix (an NCName): "row" and "_a-1" are,
	 * "a:b", "1a" and "a b" are not.
	 */
	public static boolean isUnqualifiedName(String name) {
		return XMLChar.isValidNCName(name);
	}
}
