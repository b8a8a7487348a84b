/*
 * Creates Axis deserializer factories that produce IXmlAXISDeserializer instances for a given Java
 * type and XML type.
 */
package com.valvatia.util.soap;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseDeserializerFactory;

public class IXmlAXISDeserializerFactory extends BaseDeserializerFactory {

	
	/**
	 * Constructor
	 */
	public IXmlAXISDeserializerFactory (Class _javaType, QName _xmlType) {
		// The deserializer class is loaded by name on first construction and cached in a static
		// field. The base constructor takes the XML type before the Java type.
		super(ixmlAxisDeserializerClass == null ? (ixmlAxisDeserializerClass = loadClass("com.valvatia.util.soap.IXmlAXISDeserializer")) : ixmlAxisDeserializerClass, _xmlType, _javaType);
	}

	/**
	 * load the class
	 */
	static Class loadClass (String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
       	}
	}

	static Class ixmlAxisDeserializerClass;
}
