/*
 * Finds XSD type QNames for Java classes, for type names in any letter case, and for the element
 * type of arrays. Two static tables are scanned in order, and the first matching row wins. Class
 * objects are loaded by name through loadClass and cached in package-level static fields. These
 * caches are filled while the class table is built at class initialization, or on first use in
 * getQNameForArrayType. A lookup with no match returns null, and a class that cannot be found
 * raises NoClassDefFoundError.
 */
package com.valvatia.util.soap;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.XMLType;

/**
 * Maps Java classes and type names to XSD types.
 */
public class TypeMapping {
	/**
	 * Each row pairs an XSD QName with a Java class, so a wrapper and its primitive share one
	 * QName. The cache fields are declared further down, and the qualified TypeMapping. prefix is
	 * what lets this initializer read and assign them. Because those fields have no initializers
	 * of their own, the values set here are kept. Integer's XSD_INT row comes before its
	 * XSD_INTEGER row, so Integer.class resolves to XSD_INT.
	 */
	private static final Object[][] XSD_JAVA_TYPE_MAPPING = {
		{ XMLType.XSD_STRING, TypeMapping.stringClass == null ? (TypeMapping.stringClass = loadClass("java.lang.String")) : TypeMapping.stringClass },
			{ XMLType.XSD_INT, TypeMapping.integerClass == null ? (TypeMapping.integerClass = loadClass("java.lang.Integer")) : TypeMapping.integerClass },
			{ XMLType.XSD_INT, Integer.TYPE },
			{ XMLType.XSD_INTEGER, TypeMapping.integerClass == null ? (TypeMapping.integerClass = loadClass("java.lang.Integer")) : TypeMapping.integerClass },
			{ XMLType.XSD_DOUBLE, TypeMapping.doubleClass == null ? (TypeMapping.doubleClass = loadClass("java.lang.Double")) : TypeMapping.doubleClass },
			{ XMLType.XSD_DOUBLE, Double.TYPE },
			{ XMLType.XSD_FLOAT, TypeMapping.floatClass == null ? (TypeMapping.floatClass = loadClass("java.lang.Float")) : TypeMapping.floatClass },
			{ XMLType.XSD_FLOAT, Float.TYPE },
			{ XMLType.XSD_LONG, TypeMapping.longClass == null ? (TypeMapping.longClass = loadClass("java.lang.Long")) : TypeMapping.longClass },
			{ XMLType.XSD_LONG, Long.TYPE },
			{ XMLType.XSD_BOOLEAN, TypeMapping.booleanClass == null ? (TypeMapping.booleanClass = loadClass("java.lang.Boolean")) : TypeMapping.booleanClass },
			{ XMLType.XSD_BOOLEAN, Boolean.TYPE },
			{ XMLType.XSD_SHORT, TypeMapping.shortClass == null ? (TypeMapping.shortClass = loadClass("java.lang.Short")) : TypeMapping.shortClass },
			{ XMLType.XSD_SHORT, Short.TYPE },
			{ XMLType.XSD_BYTE, TypeMapping.byteClass == null ? (TypeMapping.byteClass = loadClass("java.lang.Byte")) : TypeMapping.byteClass },
			{ XMLType.XSD_BYTE, Byte.TYPE },
			{ XMLType.XSD_DECIMAL, TypeMapping.bigDecimalClass == null ? (TypeMapping.bigDecimalClass = loadClass("java.math.BigDecimal")) : TypeMapping.bigDecimalClass },
			{ XMLType.XSD_HEXBINARY, TypeMapping.hexBinaryClass == null ? (TypeMapping.hexBinaryClass = loadClass("org.apache.axis.types.HexBinary")) : TypeMapping.hexBinaryClass },
	};
		
	/**
	 * Keys are compared exactly against a lower-cased name, so they must stay lower case. "int"
	 * and "integer" both give XSD_INT, and "bool" and "boolean" both give XSD_BOOLEAN. XSD_BASE64
	 * and XSD_DATETIME appear only in this table.
	 */
	private static final Object[][] XSD_NAME_TYPE_MAPPING = {
		{ XMLType.XSD_STRING, "string" },
			{ XMLType.XSD_INT, "int" },
			{ XMLType.XSD_INT, "integer" },
			{ XMLType.XSD_DOUBLE, "double" },
			{ XMLType.XSD_FLOAT, "float" },
			{ XMLType.XSD_LONG, "long" },
			{ XMLType.XSD_BOOLEAN, "bool" },
			{ XMLType.XSD_BOOLEAN, "boolean" },
			{ XMLType.XSD_SHORT, "short" },
			{ XMLType.XSD_BYTE, "byte" },
			{ XMLType.XSD_DECIMAL, "decimal" },
			{ XMLType.XSD_BASE64, "base64binary" },
			{ XMLType.XSD_DATETIME, "datetime" },
			{ XMLType.XSD_HEXBINARY, "hexbinary" },
	};

	/** 
	 * You can't construct or inherit from me.
	 */
	private TypeMapping() { }

	/**
	 * get the qname for the Class
	 */
	public static QName 
	getXSDTypeForClass (Class cls) { 
		// A row matches when its class is assignable to cls, so cls may be a supertype.
		// Object.class matches the first row and yields XSD_STRING. int.class matches nothing
		// until the Integer.TYPE row, which gives XSD_INT. A null cls throws NullPointerException.
		for (int i =0; i < XSD_JAVA_TYPE_MAPPING.length; ++i) {
			if (cls.isAssignableFrom(((Class)XSD_JAVA_TYPE_MAPPING[i][1])))
				return (QName)XSD_JAVA_TYPE_MAPPING[i][0];
		}
		// No matching row gives null.
		return null;
	}

	/**
	 * get the qname for the type name
	 */
	public static QName 
	getXSDTypeForName (String name) { 
		// A null name throws NullPointerException. For example, "DateTime" becomes "datetime" and
		// maps to XSD_DATETIME.
		name = name.toLowerCase();
		for (int i =0; i < XSD_NAME_TYPE_MAPPING.length; ++i) {
			if (((String)XSD_NAME_TYPE_MAPPING[i][1]).equals(name))
				return (QName)XSD_NAME_TYPE_MAPPING[i][0];
		}
		// An unknown name gives null.
		return null;
	}
	
	/**
	 * These element-class caches are shared by the table initializer and getQNameForArrayType, and
	 * each stays null until first loaded.
	 */
	static Class stringClass;
	static Class integerClass;
	static Class doubleClass;
	static Class floatClass;
	static Class longClass;
	static Class booleanClass;
	static Class shortClass;
	static Class byteClass;
	static Class bigDecimalClass;
	static Class hexBinaryClass;
	
	/**
	 * These array-class caches are loaded by JVM binary name, such as "[I" for int[] and
	 * "[Ljava.lang.String;" for String[]. Each is loaded the first time getQNameForArrayType
	 * compares against it.
	 */
	static Class stringArrayClass;
	static Class integerArrayClass;
	static Class intArrayClass;
	static Class doubleArrayClass;
	static Class primitiveDoubleArrayClass;
	static Class floatArrayClass;
	static Class primitiveFloatArrayClass;
	static Class longArrayClass;
	static Class primitiveLongArrayClass;
	static Class booleanArrayClass;
	static Class primitiveBooleanArrayClass;
	static Class shortArrayClass;
	static Class primitiveShortArrayClass;
	static Class byteArrayClass;
	static Class primitiveByteArrayClass;
	static Class bigDecimalArrayClass;
	static Class hexBinaryArrayClass;
	
	/**
	 * get the qname for the element type of an array Class
	 */
	public static QName 
	getQNameForArrayType (Class cls) { 
		// Each branch loads and caches the array class if needed and compares it by identity. It
		// then resolves through getXSDTypeForClass on the boxed element class, so int[] and
		// Integer[] both give XSD_INT. String, BigDecimal and HexBinary arrays have no primitive
		// counterpart to test. Only one-dimensional arrays of these element types match.
		if (cls == (stringArrayClass == null ? (stringArrayClass = loadClass("[Ljava.lang.String;")) : stringArrayClass)) {
			return getXSDTypeForClass(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
		}
		else if (cls == (integerArrayClass == null ? (integerArrayClass = loadClass("[Ljava.lang.Integer;")) : integerArrayClass) ||
				 cls == (intArrayClass == null ? (intArrayClass = loadClass("[I")) : intArrayClass)
		) {
			return getXSDTypeForClass(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass);
		}
		else if (cls == (doubleArrayClass == null ? (doubleArrayClass = loadClass("[Ljava.lang.Double;")) : doubleArrayClass) ||
				 cls == (primitiveDoubleArrayClass == null ? (primitiveDoubleArrayClass = loadClass("[D")) : primitiveDoubleArrayClass)
		) {
			return getXSDTypeForClass(doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass);
		}
		else if (cls == (floatArrayClass == null ? (floatArrayClass = loadClass("[Ljava.lang.Float;")) : floatArrayClass) ||
				 cls == (primitiveFloatArrayClass == null ? (primitiveFloatArrayClass = loadClass("[F")) : primitiveFloatArrayClass)
		) {
			return getXSDTypeForClass(floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass);
		}
		else if (cls == (longArrayClass == null ? (longArrayClass = loadClass("[Ljava.lang.Long;")) : longArrayClass) ||
				 cls == (primitiveLongArrayClass == null ? (primitiveLongArrayClass = loadClass("[J")) : primitiveLongArrayClass)
		) {
			return getXSDTypeForClass(longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass);
		}
		else if (cls == (booleanArrayClass == null ? (booleanArrayClass = loadClass("[Ljava.lang.Boolean;")) : booleanArrayClass) ||
				 cls == (primitiveBooleanArrayClass == null ? (primitiveBooleanArrayClass = loadClass("[Z")) : primitiveBooleanArrayClass)
		) {
			return getXSDTypeForClass(booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass);
		}
		else if (cls == (shortArrayClass == null ? (shortArrayClass = loadClass("[Ljava.lang.Short;")): shortArrayClass) ||
				 cls == (primitiveShortArrayClass == null ? (primitiveShortArrayClass = loadClass("[S")) : primitiveShortArrayClass)
		) {
			return getXSDTypeForClass(shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass);
		}
		else if (cls == (byteArrayClass == null ? (byteArrayClass = loadClass("[Ljava.lang.Byte;")) : byteArrayClass) ||
				 cls == (primitiveByteArrayClass == null ? (primitiveByteArrayClass = loadClass("[B")) : primitiveByteArrayClass)
		) {
			return getXSDTypeForClass(byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass);
		}
		else if (cls == (bigDecimalArrayClass == null ? (bigDecimalArrayClass = loadClass("[Ljava.math.BigDecimal;")) : bigDecimalArrayClass)) {
			return getXSDTypeForClass(bigDecimalClass == null ? (bigDecimalClass = loadClass("java.math.BigDecimal")) : bigDecimalClass);
		}
		else if (cls == (hexBinaryArrayClass == null ? (hexBinaryArrayClass = loadClass("[Lorg.apache.axis.types.HexBinary;")) : hexBinaryArrayClass)) {
			return getXSDTypeForClass(hexBinaryClass == null ? (hexBinaryClass = loadClass("org.apache.axis.types.HexBinary")) : hexBinaryClass);
		}
		// Other classes end here with null, among them char[], Object[] and arrays of arrays.
		return null;	
	}
	
	/**
	 * load the class
	 */
	static Class loadClass (String className) {
		try {
			// Class.forName(String) resolves through this class's own loader and initializes the
			// loaded class. A missing class is rethrown as NoClassDefFoundError, an unchecked
			// error, so the ternary initializers above need no try block.
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
