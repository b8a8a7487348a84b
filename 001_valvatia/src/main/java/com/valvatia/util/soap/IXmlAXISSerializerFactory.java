/*
 * Creates Axis serializer factories that produce IXmlAXISSerializer instances for a given Java
 * type and XML type.
 */
package com.valvatia.util.soap;

import javax.xml.namespace.QName;

import org.apache.axis.encoding.ser.BaseSerializerFactory;

public class IXmlAXISSerializerFactory extends BaseSerializerFactory {

	/**
	 * Constructor
	 */	
	public IXmlAXISSerializerFactory (Class _javaType, QName _xmlType) {
		// The serializer class is loaded by name on first construction and cached in a static
		// field. The base constructor takes the XML type before the Java type.
		super(ixmlAxisSerializerClass == null ? (ixmlAxisSerializerClass = loadClass("com.valvatia.util.soap.IXmlAXISSerializer")) : ixmlAxisSerializerClass, _xmlType, _javaType);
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

	static Class ixmlAxisSerializerClass;
}
