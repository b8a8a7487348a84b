/*
 * Shared constants for building SOAP 1.1 messages with the SOAP-ENV prefix: qualified element
 * names, the envelope namespace and its xmlns attribute, fault child names and codes, the method
 * namespace prefix, and message styles. The qualified names are composed from SOAP_PREFIX and
 * SEPARATOR, so changing the prefix changes all of them together. URI_PREFIX is read from
 * configuration when the interface is initialised.
 */
package com.valvatia.xml.soap;

import com.valvatia.BSConfig;

public interface SOAPConstants {

	/**
	 * Interface fields are implicitly public, static and final, so this one is as visible as the
	 * others.
	 */
	static final String ACTION_HEADER = "SOAPAction";
	
    public static final String SOAP_PREFIX = "SOAP-ENV";
    public static final String SEPARATOR   = ":";

    public static final String ENVELOPE = SOAP_PREFIX + SEPARATOR + "Envelope";
    public static final String HEADER   = SOAP_PREFIX + SEPARATOR + "Header";
    public static final String BODY     = SOAP_PREFIX + SEPARATOR + "Body";
    public static final String FAULT    = SOAP_PREFIX + SEPARATOR + "Fault";

    public static final String NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XMLNS = "xmlns";
    /**
     * Evaluates to "xmlns:SOAP-ENV", the attribute that binds the prefix to NAMESPACE.
     */
    public static final String NS_ATTR = XMLNS + SEPARATOR + SOAP_PREFIX;
    public static final String RESPONSE_SUFFIX = "Response";

    /**
     * Read once from BSConfig at class initialisation and fixed from then on.
     */
    public static final String URI_PREFIX =  BSConfig.getProperty("valvatia.soap.targetModelURIPrefix");
    public static final String METHOD_PREFIX ="model";
    /**
     * Evaluates to "xmlns:model".
     */
    public static final String METHOD_ATTR   = ("xmlns" + SEPARATOR + METHOD_PREFIX);
    public static final String AUTH_NAMESPACE = "http://valvatia.com/2000/11/authentication/";
    public static final String AUTH_PREFIX    = "auth";
    public static final String AUTH_ELEMENT   = "user";

    public static final String FAULT_CODE   = "faultcode";
    public static final String FAULT_STRING = "faultstring";
    public static final String FAULT_ACTOR  = "faultactor";
    public static final String FAULT_DETAIL = "detail";

    public static final String FAULT_STACKTRACE = "stacktrace";

    /**
     * FAULT_VERSION through FAULT_SERVER index faultNames; for example, FAULT_CLIENT (2) selects
     * "SOAP-ENV:Client". FAULT_NONE (-1) has no entry, so indexing with it would throw.
     */
    public static final int    FAULT_NONE = -1;
    public static final int    FAULT_VERSION = 0;
    public static final int    FAULT_UNDERSTAND = 1;
    public static final int    FAULT_CLIENT = 2;
    public static final int    FAULT_SERVER = 3;

    public static final String[] faultNames = { 
        SOAP_PREFIX + SEPARATOR + "VersionMismatch",
        SOAP_PREFIX + SEPARATOR + "MustUnderstand",
        SOAP_PREFIX + SEPARATOR + "Client",
        SOAP_PREFIX + SEPARATOR + "Server"
    };
    
    public static final int STYLE_RPC_OLD = 0;
    public static final int STYLE_RPC = 1;
    public static final int STYLE_DOC = 2;

}
