/*
 * Unchecked exception whose only constructor hands a message string to RuntimeException.
 */
package com.valvatia.util.xml;

public class XmlDOMException  extends RuntimeException{

	public XmlDOMException(String s) {
		super(s);
	}
}
