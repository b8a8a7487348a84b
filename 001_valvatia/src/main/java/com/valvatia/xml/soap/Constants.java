package com.valvatia.xml.soap;

/**
 * Names of the SOAP 1.1 envelope that the envelope parts check: element and attribute names are
 * local names, compared with the JDOM elements' getName().
 */
public class Constants {

	public static final String NS_URI_SOAP_ENV = SOAPConstants.NAMESPACE;
	public static final String ELEM_HEADER = "Header";
	public static final String ELEM_BODY = "Body";
	public static final String ATTR_ENCODING_STYLE = "encodingStyle";
	public static final String FAULT_CODE_CLIENT = SOAPFaultException.FAULT_CODE_CLIENT;
}
