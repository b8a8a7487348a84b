/*
 * Converts between Java values and SOAP-encoded XML in both directions, using JDOM elements and
 * SOAP-ENC/XML Schema conventions. On the output side, an instance builds namespace declarations
 * and xsi:type attributes for one, two or three schema versions, chosen by two configuration flags
 * read in the constructor. On the input side, static methods do the work. deserializeElement first
 * resolves href references. It then sends arrays to deserializeArray, which calls it back for each
 * item. Other values are converted by the element's xsi:type, or else by a caller-supplied Java
 * type name. Three lookup tables map XSD names and readable Java names to classes, and the first
 * matching row always wins.
 */
package com.valvatia.xml.soap;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.xml.util.JDOMNamespaceUtil;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.axis.encoding.Base64;
import org.apache.axis.types.HexBinary;
import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * TypeMapping provides Type mappings for SOAP Marshalling/Unmarshalling
 */
public class TypeMapping {

  /**
   * The three XML Schema instance URIs, one per schema version that can be detected on input or
   * emitted on output.
   */
  public static final String XSD_INSTANCE_2001 = "http://www.w3.org/2001/XMLSchema-instance";
  public static final String XSD_INSTANCE_2000_11 = "http://www.w3.org/2000/11/XMLSchema-instance";
  public static final String XSD_INSTANCE_1999 = "http://www.w3.org/1999/XMLSchema-instance";
  public static final String XSD_INSTANCE_PREFIX_2001 = "xsi";
  private static final String XSD_INSTANCE_PREFIX_2000_11 = "xsi_2000_11";
  private static final String XSD_INSTANCE_PREFIX_1999 = "xsi_1999";
  /**
   * Prefixed instance namespaces used when building xsi:type attributes in getStandardTypes, so
   * each emitted attribute carries a distinct prefix per schema version.
   */
  private static final Namespace XSD_INSTANCE_NS_2001 = Namespace.getNamespace(
      XSD_INSTANCE_PREFIX_2001, XSD_INSTANCE_2001);
  private static final Namespace XSD_INSTANCE_NS_2000 = Namespace.getNamespace(
      XSD_INSTANCE_PREFIX_2000_11, XSD_INSTANCE_2000_11);
  private static final Namespace XSD_INSTANCE_NS_1999 = Namespace.getNamespace(
      XSD_INSTANCE_PREFIX_1999, XSD_INSTANCE_1999);

  /**
   * XML Schema URIs. The XSD_NS_* objects built from them are what getXSDType compares a resolved
   * type prefix against.
   */
  public static final String XSD_2001 = "http://www.w3.org/2001/XMLSchema";
  public static final String XSD_2000_11 = "http://www.w3.org/2000/11/XMLSchema";
  public static final String XSD_1999 = "http://www.w3.org/1999/XMLSchema";
  private static final String XSD_PREFIX_2001 = "xsd";
  private static final String XSD_PREFIX_2000_11 = "xsd_2000_11";
  private static final String XSD_PREFIX_1999 = "xsd_1999";
  private static final Namespace XSD_NS_2001 = Namespace.getNamespace(
      XSD_PREFIX_2001, XSD_2001);
  private static final Namespace XSD_NS_2000 = Namespace.getNamespace(
      XSD_PREFIX_2000_11, XSD_2000_11);
  private static final Namespace XSD_NS_1999 = Namespace.getNamespace(
      XSD_PREFIX_1999, XSD_1999);
  /**
   * Unprefixed 2001 instance namespace, used only to look up xsi:nil and xsi:null attributes on
   * incoming elements.
   */
  private static final Namespace XSI_NAMESPACE_2001 = Namespace
      .getNamespace(XSD_INSTANCE_2001);
  
  //XSD datatypes namespace URIs
  public static final String XSD_DATATYPES_2001 = "http://www.w3.org/2001/XMLSchema-datatypes";
  public static final String XSD_DATATYPES_2000_11 = "http://www.w3.org/2000/11/XMLSchema-datatypes";
  public static final String XSD_DATATYPES_1999 = "http://www.w3.org/1999/XMLSchema-datatypes";
  // SOAP encoding namespace constants
  public static final String SOAP_ENC_NS_URI = "http://schemas.xmlsoap.org/soap/encoding/";
  /**
   * Unprefixed SOAP encoding namespace used for arrayType and root attribute lookups and for
   * accepting SOAP-ENC type prefixes.
   */
  public static final Namespace SOAP_ENC_NS = Namespace
      .getNamespace(SOAP_ENC_NS_URI);
  public static final String SOAP_ENC_PREFIX = "SOAP-ENC";
  public static final String ARRAY = "Array";
  public static final String ARRAY_TYPE = "arrayType";
  public static final String TYPE = "type";
  /**
   * Local names of the attributes that mark a value as absent. Only the 2001 instance namespace is
   * checked for them.
   */
  private static final String XSI_NIL = "nil";
  private static final String XSI_NULL = "null";
  /**
   * XSD local type names without prefix. Every lookup compares against these after any prefix has
   * been removed.
   */
  private static final String XSD_STRING = "string";
  private static final String XSD_INTEGER = "integer";
  private static final String XSD_INT = "int";
  private static final String XSD_DOUBLE = "double";
  private static final String XSD_FLOAT = "float";
  private static final String XSD_LONG = "long";
  private static final String XSD_BOOLEAN = "boolean";
  private static final String XSD_SHORT = "short";
  private static final String XSD_BYTE = "byte";
  private static final String XSD_DECIMAL = "decimal";
  private static final String XSD_DATE = "dateTime";
  private static final String XSD_BASE64BINARY = "base64Binary";
  private static final String XSD_BASE64 = "base64";
  private static final String XSD_HEXBINARY = "hexBinary";

  // Lazily resolved class references used by the mapping tables below
  static Class stringClass;
  /**
   * Class caches filled while the mapping tables below are initialised. Each table cell assigns
   * the field on first use and reuses it afterwards, so all tables share one Class object per
   * type.
   */
  static Class integerClass;
  static Class doubleClass;
  static Class floatClass;
  static Class longClass;
  static Class booleanClass;
  static Class shortClass;
  static Class byteClass;
  static Class bigDecimalClass;
  static Class hexBinaryClass;
  static Class elementClass;
  /**
   * Never assigned by the tables. Only getArrayForType and getArrayForJavaType fill it, when they
   * need an IXml component type for names they do not recognise.
   */
  static Class ixmlClass;

  // This mapping is used to map from an XSD Type to a Java Type
  private final static Object[][] XSD_JAVA_TYPE_MAPPING = {
          {
              XSD_STRING,
              (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass
              },
          {
              XSD_INT,
              (integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass
              },
          {
              XSD_INT,
              Integer.TYPE},
          {
              XSD_INTEGER,
              (integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass
              },
          {
              XSD_DOUBLE,
              (doubleClass == null) ? (doubleClass = classForName("java.lang.Double")) : doubleClass 
              },
          {
              XSD_DOUBLE,
              Double.TYPE},
          {
              XSD_FLOAT,
              (floatClass == null) ? (floatClass = classForName("java.lang.Float")) : floatClass
              },
          {
              XSD_FLOAT,
              Float.TYPE},
          {
           XSD_LONG,
           (longClass == null) ? (longClass = classForName("java.lang.Long")) : longClass
           },
          {
           XSD_LONG,
           Long.TYPE},
          {
           XSD_BOOLEAN,
           (booleanClass == null) ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass
           },
          {
           XSD_BOOLEAN,
           Boolean.TYPE},
          {
              XSD_SHORT,
              (shortClass == null) ? (shortClass = classForName("java.lang.Short")) : shortClass
              },
          {
              XSD_SHORT,
              Short.TYPE},
          {
              XSD_BYTE,
              (byteClass == null) ? (byteClass = classForName("java.lang.Byte")) : byteClass
              },
          {
              XSD_DECIMAL,
              (bigDecimalClass == null) ? (bigDecimalClass = classForName("java.math.BigDecimal")) : bigDecimalClass
              },
          {
              XSD_HEXBINARY,
              (hexBinaryClass == null) ? (hexBinaryClass = classForName("org.apache.axis.types.HexBinary")) : hexBinaryClass 
          }
  };
  

  /**
   * Readable Java names mapped to classes, searched case-insensitively by getClassForJavaType.
   * Lowercase "int" maps to the Integer wrapper, and "double" matches the "Double" row, so this
   * table yields wrapper classes for the listed names.
   */
  private final static Object[][] JAVA_TYPE_MAPPING = {
      {
          "String",
          (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass
          },
      {
          "Integer",
          (integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass
          },
      {
          "int",
          (integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass
          },
      {
          "Double",
          (doubleClass == null) ? (doubleClass = classForName("java.lang.Double")) : doubleClass
          },
      {
          "Float",
          (floatClass == null) ? (floatClass = classForName("java.lang.Float")) : floatClass
          },
      {
       "Long",
       (longClass == null) ? (longClass = classForName("java.lang.Long")) : longClass
       },
      {
       "Boolean",
       (booleanClass == null) ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass
       },
      {
          "Short",
          (shortClass == null) ? (shortClass = classForName("java.lang.Short")) : shortClass
          },
          {
              "Byte",
              (byteClass == null) ? (byteClass = classForName("java.lang.Byte")) : byteClass
              },
      {
          "BigDecimal",
          (bigDecimalClass == null) ? (bigDecimalClass = classForName("java.math.BigDecimal")) : bigDecimalClass
          },
      {
          "Hex",
          (hexBinaryClass == null) ? (hexBinaryClass = classForName("org.apache.axis.types.HexBinary")) : hexBinaryClass
          },
      {
          "Element",
          elementClass == null ? (elementClass = classForName("org.jdom.Element")) : elementClass 
          }
          
  };
  
  /**
   * Array component lookup, searched case-sensitively. Lowercase names give primitive components,
   * so "int" gives int[] while "Integer" gives Integer[]. "byte" has no row, because byte arrays
   * are handled as base64 binary.
   */
  private final static Object[][] JAVA_ARRAY_TYPE_MAPPING = {
      {
          "String",
          (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass
          },
      {
          "Integer",
          (integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass
          },
      {
          "int",
          Integer.TYPE },
      {
          "Double",
          (doubleClass == null) ? (doubleClass = classForName("java.lang.Double")) : doubleClass
          },
      {"double", Double.TYPE},
      {
          "Float",
          (floatClass == null) ? (floatClass = classForName("java.lang.Float")) : floatClass
          }
      ,
      {
          "float",
          Float.TYPE
      },
      {
       "Long",
       (longClass == null) ? (longClass = classForName("java.lang.Long")) : longClass
       },
      {
       "long",
       Long.TYPE
       },
      {
       "Boolean",
       (booleanClass == null) ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass
       },
      {
       "boolean",
       Boolean.TYPE
       },
      {
          "Short",
          (shortClass == null) ? (shortClass = classForName("java.lang.Short")) : shortClass
          },
          {
              "short",
              Short.TYPE
              },
      {
          "Byte",
          (byteClass == null) ? (byteClass = classForName("java.lang.Byte")) : byteClass
          },
          {
              "BigDecimal",
              (bigDecimalClass == null) ? (bigDecimalClass = classForName("java.math.BigDecimal")) : bigDecimalClass
              },
          {
              "Hex",
              (hexBinaryClass == null) ? (hexBinaryClass = classForName("org.apache.axis.types.HexBinary")) : hexBinaryClass
              },
          {
              "Element",
              elementClass == null ? (elementClass = classForName("org.jdom.Element")) : elementClass 
              }
          
  };
  
  /**
   * Order matters: isArrayType and getXSDType try the 2001 instance namespace first, then 2000/11,
   * then 1999.
   */
  private static String[] XSD_INSTANCES = {XSD_INSTANCE_2001, XSD_INSTANCE_2000_11, XSD_INSTANCE_1999};
  
  // Use a linked list so ordering is preserved in output.
  private LinkedList namespaces = null;
  
  
  /**
   * Read once at construction, so getNamespaces and getStandardTypes reflect the configuration as
   * it was when this instance was created.
   */
  private boolean _using2000 = false;
  private boolean _using1999 = false;
  public TypeMapping() {
    // Each flag, when true, adds a second or third schema version to every namespace list and type
    // attribute this instance produces.
    _using2000 = BSConfig.getPropertyBoolean("valvatia.soap.schemaRef.2000");
    _using1999 = BSConfig.getPropertyBoolean("valvatia.soap.schemaRef.1999");
  }


  /**
   * getNamespaces - return a list of namespaces that should be added to SOAP packet that include
   * abbreviations for the standard xsi, xsd namespaces (2001,2000,1999)
   * @return
   */
  public List getNamespaces() {
    // The list is cached per instance, so every later call returns the same list object that was
    // built on the first call.
    if (namespaces != null)
      return namespaces;
    // Fully qualified com.valvatia.xml.util.Namespace is used here because org.jdom.Namespace is
    // the imported Namespace type in this class.
    namespaces = new LinkedList();
    // Instance namespaces come first, then schema namespaces, each starting with 2001. The
    // LinkedList keeps that order when the declarations are written.
    namespaces.add(new com.valvatia.xml.util.Namespace(XSD_INSTANCE_PREFIX_2001, XSD_INSTANCE_2001));
    if (_using2000) {
      namespaces.add(new com.valvatia.xml.util.Namespace(XSD_INSTANCE_PREFIX_2000_11, XSD_INSTANCE_2000_11));
    }
    if (_using1999) {
      namespaces.add(new com.valvatia.xml.util.Namespace(XSD_INSTANCE_PREFIX_1999, XSD_INSTANCE_1999));
    }
    // With both flags off the list holds exactly two entries: xsi for the 2001 instance URI and
    // xsd for the 2001 schema URI.
    namespaces.add(new com.valvatia.xml.util.Namespace(XSD_PREFIX_2001, XSD_2001));
    if (_using2000) {
      namespaces.add(new com.valvatia.xml.util.Namespace(XSD_PREFIX_2000_11, XSD_2000_11));
    }
    if (_using1999) {
      namespaces.add(new com.valvatia.xml.util.Namespace(XSD_PREFIX_1999, XSD_1999));
    }
    // With both flags on, the list holds six entries, alternating through versions within each
    // group.
    return namespaces;
  }
  
  /**
   * Return a list of Attributes for the element that represents the following data types:
   * <li>string
   * <li>int
   * <li>long
   * <li>double
   * <li>float
   * <li>boolean
   * <li>short
   * <li>byte
   * <li>decimal
   * <li>hexBinary
   * <li>dateTime
   * <li>base64Binary
   * @param datatype
   * @return
   * @throws SOAPException  If the datatype is not in the list above
   */
  public List getStandardTypes(String datatype) throws SOAPException {
    // datatype must not be null, because every branch calls a method on it. One attribute is
    // produced per enabled schema version, each named type in that version's instance namespace.
    LinkedList attrs = new LinkedList();
    // Most names are matched case-sensitively; Short and Byte accept any case. Example: "String"
    // with only the 2000 flag on gives xsi:type="xsd:string" and
    // xsi_2000_11:type="xsd_2000_11:string".
    if (datatype.equals("String")) {
      attrs.add(new Attribute(TYPE, XSD_PREFIX_2001 + ":"
          + XSD_STRING, XSD_INSTANCE_NS_2001));
      if (_using2000)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_2000_11 + ":" + XSD_STRING, XSD_INSTANCE_NS_2000));
      if (_using1999)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_1999 + ":" + XSD_STRING, XSD_INSTANCE_NS_1999));
    }
    else if (datatype.equals("Integer")) {
      // "Integer" is emitted as the XSD int type, not integer.
      attrs.add(new Attribute(TYPE, XSD_PREFIX_2001 + ":"
          + XSD_INT, XSD_INSTANCE_NS_2001));
      if (_using2000)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_2000_11 + ":" + XSD_INT, XSD_INSTANCE_NS_2000));
      if (_using1999)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_1999 + ":" + XSD_INT, XSD_INSTANCE_NS_1999));
    }
    else if (datatype.equals("Double")) {
      attrs.add(new Attribute(TYPE, XSD_PREFIX_2001 + ":"
          + XSD_DOUBLE, XSD_INSTANCE_NS_2001));
      if (_using2000)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_2000_11 + ":" + XSD_DOUBLE, XSD_INSTANCE_NS_2000));
      if (_using1999)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_1999 + ":" + XSD_DOUBLE, XSD_INSTANCE_NS_1999));
    }
    else if (datatype.equals("Float")) {
     attrs.add(new Attribute(TYPE, XSD_PREFIX_2001 + ":"
         + XSD_FLOAT, XSD_INSTANCE_NS_2001));
     if (_using2000)
       attrs.add(new Attribute(TYPE, XSD_PREFIX_2000_11 + ":" + XSD_FLOAT, XSD_INSTANCE_NS_2000));
     if (_using1999)
       attrs.add(new Attribute(TYPE, XSD_PREFIX_1999 + ":" + XSD_FLOAT, XSD_INSTANCE_NS_1999));
   }
    else if (datatype.equals("Long")) {
     attrs.add(new Attribute(TYPE, XSD_PREFIX_2001 + ":"
         + XSD_LONG, XSD_INSTANCE_NS_2001));
     if (_using2000)
       attrs.add(new Attribute(TYPE, XSD_PREFIX_2000_11 + ":" + XSD_LONG, XSD_INSTANCE_NS_2000));
     if (_using1999)
       attrs.add(new Attribute(TYPE, XSD_PREFIX_1999 + ":" + XSD_LONG, XSD_INSTANCE_NS_1999));
     
    }
    else if (datatype.equals("Boolean")) {
     attrs.add(new Attribute(TYPE, XSD_PREFIX_2001 + ":"
         + XSD_BOOLEAN, XSD_INSTANCE_NS_2001));
     if (_using2000)
       attrs.add(new Attribute(TYPE, XSD_PREFIX_2000_11 + ":" + XSD_BOOLEAN, XSD_INSTANCE_NS_2000));
     if (_using1999)
       attrs.add(new Attribute(TYPE, XSD_PREFIX_1999 + ":" + XSD_BOOLEAN, XSD_INSTANCE_NS_1999));
   }
    else if (datatype.equalsIgnoreCase("Short")) {
     // Matched with equalsIgnoreCase, so "short" and "SHORT" also select this branch, unlike the
     // other wrapper names.
     attrs.add(new Attribute(TYPE, XSD_PREFIX_2001 + ":"
         + XSD_SHORT, XSD_INSTANCE_NS_2001));
     if (_using2000)
       attrs.add(new Attribute(TYPE, XSD_PREFIX_2000_11 + ":" + XSD_SHORT, XSD_INSTANCE_NS_2000));
     if (_using1999)
       attrs.add(new Attribute(TYPE, XSD_PREFIX_1999 + ":" + XSD_SHORT, XSD_INSTANCE_NS_1999));
   }
    else if (datatype.equalsIgnoreCase("Byte")) {
         attrs.add(new Attribute(TYPE, XSD_PREFIX_2001 + ":"
             + XSD_BYTE, XSD_INSTANCE_NS_2001));
         if (_using2000)
           attrs.add(new Attribute(TYPE, XSD_PREFIX_2000_11 + ":" + XSD_BYTE, XSD_INSTANCE_NS_2000));
         if (_using1999)
           attrs.add(new Attribute(TYPE, XSD_PREFIX_1999 + ":" + XSD_BYTE, XSD_INSTANCE_NS_1999));
    }
    else if (datatype.equals("BigDecimal")) {
      attrs.add(new Attribute(TYPE, XSD_PREFIX_2001 + ":"
          + XSD_DECIMAL, XSD_INSTANCE_NS_2001));
      if (_using2000)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_2000_11 + ":" + XSD_DECIMAL, XSD_INSTANCE_NS_2000));
      if (_using1999)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_1999 + ":" + XSD_DECIMAL, XSD_INSTANCE_NS_1999));
    }
    else if (datatype.equals("Hex")) {
      attrs.add(new Attribute(TYPE, XSD_PREFIX_2001 + ":"
          + XSD_HEXBINARY, XSD_INSTANCE_NS_2001));
      if (_using2000)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_2000_11 + ":" + XSD_HEXBINARY, XSD_INSTANCE_NS_2000));
      if (_using1999)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_1999 + ":" + XSD_HEXBINARY, XSD_INSTANCE_NS_1999));
    }
    else if (datatype.equals("Date")) {
      attrs.add(new Attribute(TYPE, XSD_PREFIX_2001 + ":"
          + XSD_DATE, XSD_INSTANCE_NS_2001));
      if (_using2000)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_2000_11 + ":" + XSD_DATE, XSD_INSTANCE_NS_2000));
      if (_using1999)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_1999 + ":" + XSD_DATE, XSD_INSTANCE_NS_1999));
    }
    else if (datatype.equals(XSD_BASE64BINARY)) {
      // Unlike the other branches, this key is the XSD name itself, "base64Binary", not a Java
      // type name.
      attrs.add(new Attribute(TYPE, XSD_PREFIX_2001 + ":"
          + XSD_BASE64BINARY, XSD_INSTANCE_NS_2001));
      if (_using2000)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_2000_11 + ":" + XSD_BASE64BINARY, XSD_INSTANCE_NS_2000));
      if (_using1999)
        attrs.add(new Attribute(TYPE, XSD_PREFIX_1999 + ":" + XSD_BASE64BINARY, XSD_INSTANCE_NS_1999));
    }
    else
      throw new SOAPException("UNKNOWN_FAULT_CODE", StringUtil
          .printf(Messages.getString("TypeMapping.113"), datatype)); //$NON-NLS-1$
    // Returns a new list on every call; unknown names never reach here because the final else
    // throws a SOAPException.
    return attrs;
  }
  
  /**
   * <p>
   * isArrayType - determine from a SOAP XML element if it is a SOAP array using one of
   * the following rules:
   * </p>
   * <ol>
   * <li>element contains an xsi:type=SOAP-ENC:Array attribute
   * <li>element contains a non-empty SOAP-ENC:arrayType attribute
   * </ol>
   * <p>
   * This method only applies to SOAP XML elements and not SOAP-over-HTTP (GET or POST) arguments
   *</p>
   * @param element
   * @return
   */
  public static boolean isArrayType(Element element) {
    String type = null;
    
    // Stops at the first instance namespace that carries a type attribute, so a 2001 xsi:type
    // hides any older-version type on the same element.
    for (int i = 0; i < XSD_INSTANCES.length && type == null; i++) {
      type = element.getAttributeValue(TYPE, Namespace.getNamespace(XSD_INSTANCES[i]));
    }
    if (type != null) {
      // An unprefixed type value can never mark an array here; the prefix must resolve to the SOAP
      // encoding URI.
      int index = type.indexOf(':');
      if (index != -1) {
        String prefix = type.substring(0, index);
        String val = type.substring(index + 1);
        // The prefix is resolved through JDOM's namespace lookup for this element. An unknown
        // prefix gives null and skips the xsi:type rule.
        Namespace ns = element.getNamespace(prefix);
        if (ns != null) {
          String nsURI = ns.getURI();
          // Both parts must match: the prefix must resolve to SOAP-ENC and the local name must be
          // exactly "Array".
          if (nsURI.equals(SOAP_ENC_NS_URI)) {
            if (ARRAY.equals(val)) {
              return true;
            }
          }
        }
      }
    }
    // Second rule: a non-empty SOAP-ENC:arrayType makes the element an array even with no
    // xsi:type. An empty attribute value does not count.
    String arrayType = element.getAttributeValue(ARRAY_TYPE, SOAP_ENC_NS);
    if (arrayType != null && arrayType.length() > 0)
      return true;
    return false;
  }
  
  /**
   * deserializeArray 
   * 
   * @param root - root SOAP element
   * @param element - the element represents the array
   * @return the deserialized array
   */
  public static Object deserializeArray(Element root, Element element, String defaultType) {
    Object retval = null;
    String typeName = null;
    String defaultElemType;
    // Strips one trailing "[]" so the caller's hint names the component type. For example
    // "Double[]" becomes "Double", and "int[][]" becomes "int[]".
    if (defaultType != null && defaultType.endsWith("[]")) //$NON-NLS-1$
      defaultElemType = defaultType.substring(0, defaultType.length() - 2);
    else  
      defaultElemType = defaultType; 

    String arrayType = element.getAttributeValue(ARRAY_TYPE, SOAP_ENC_NS);

    // Without either the arrayType attribute or a caller hint, neither the array class nor the
    // item type can be determined.
    if (arrayType == null && defaultElemType == null) {
      throw new RuntimeException(StringUtil.printf(Messages.getString("TypeMapping.114"), //$NON-NLS-1$
          SOAP_ENC_NS_URI));
    }

    // Only child elements are counted; text between items does not affect the length.
    List children = element.getChildren();
    // Every child element counts as an array item
    int actualLen = children.size();

    if (arrayType != null) {
      // arrayType must be prefixed, for example "xsd:int[3]". A bare "int[3]" is rejected even
      // though the prefix is never resolved.
      int idx = arrayType.indexOf(':');
      if (idx == -1) {
        throw new RuntimeException(StringUtil.printf(Messages.getString("TypeMapping.115"), //$NON-NLS-1$
            ARRAY_TYPE, arrayType));
      }
      // The last bracket pair holds the length. For "xsd:int[3]", lb is 7 and rb is 9.
      int lb = arrayType.lastIndexOf('[');
      int rb = arrayType.lastIndexOf(']');
      if (lb == -1 || rb == -1 || rb < lb) {
        throw new RuntimeException(StringUtil.printf(Messages.getString("TypeMapping.116"), arrayType)); //$NON-NLS-1$
      }

      // typeName keeps its prefix, for example "xsd:int". The later lookups strip only a literal
      // "xsd:" prefix, so any other prefix finds no XSD class.
      typeName = arrayType.substring(0, lb);
      // A type such as "xsd:int[][2]" leaves "xsd:int[]" before the last bracket, which marks an
      // array of arrays and is rejected.
      if (typeName.endsWith("]")) { //$NON-NLS-1$
        // Does not support multidimensional arrays, at least not with arrayType
        throw new RuntimeException(StringUtil.printf(Messages.getString("TypeMapping.118"), arrayType)); //$NON-NLS-1$
        
      }
      
      // "[]" yields an empty string and skips the length check entirely, so any number of children
      // is accepted.
      String explicitLenStr = arrayType.substring(lb + 1, rb);
      if (explicitLenStr != null && explicitLenStr.length() > 0) {
        // A comma such as "[2,3]" marks a multidimensional shape, which is rejected with
        // IllegalArgumentException rather than RuntimeException.
        if (explicitLenStr.indexOf(',') != -1) {
          // Does not support multidimensional arrays
          throw new IllegalArgumentException(StringUtil.printf(Messages.getString("TypeMapping.119"), arrayType)); //$NON-NLS-1$
        }
        // A non-numeric length makes parseInt throw NumberFormatException out of this method.
        int explicitLen = Integer.parseInt(explicitLenStr);
        // The declared length must equal the child count exactly. "[3]" with two children fails
        // with both numbers in the message.
        if (actualLen != explicitLen) {
          throw new RuntimeException(StringUtil.printf(Messages.getString("TypeMapping.120"), String.valueOf(explicitLen), //$NON-NLS-1$
              String.valueOf(actualLen)));
        }
      }
    }

    if (defaultElemType != null) {
      // The caller's hint wins over arrayType. For example, a hint of "int[]" creates int[n] even
      // if arrayType says xsd:string. getArrayForJavaType returns null only for "byte", so only
      // that case falls through.
      retval = TypeMapping.getArrayForJavaType(defaultElemType, actualLen);
    }
    // Fall back to the component type declared in SOAP-ENC:arrayType
    if (retval == null && typeName != null)
      retval = TypeMapping.getArrayForType(typeName, actualLen);
    // Reached only when the hint is "byte" and arrayType is absent, or when both lookups return
    // null.
    if (retval == null)
      throw new RuntimeException(StringUtil.printf(Messages.getString("TypeMapping.121"), element.getName())); //$NON-NLS-1$
    // Turns the XSD component name into a readable Java name for the item conversions. For example
    // "xsd:int" becomes "Integer". An unknown type leaves it null, so items are converted by their
    // own xsi:type or returned as text or XML.
    if (defaultElemType == null && typeName != null)
      defaultElemType = TypeMapping.getJavaTypeForXSDType(typeName);

    Iterator i = children.iterator();
    
    // Both bounds agree because actualLen is the child count. Each child goes back through
    // deserializeElement, so items can themselves be href references or nested arrays.
    for (int j = 0; j < actualLen && i.hasNext(); j++) {
      Element elem = (Element)i.next();
      Object tmp = deserializeElement(root, elem, defaultElemType);
      try {
        // Array.set unboxes into primitive arrays. A wrong value class, or a null for a primitive
        // component, throws, for example a String into an int[].
        Array.set(retval, j, tmp);
      }
      catch (Exception ase) {
        // The message names the array component type, the failing index and the class of the
        // value, or "null" when the value is null.
        throw new WebAppRuntimeException(
            ase,
            StringUtil.printf(
                Messages.getString("TypeMapping.122"),
                retval.getClass().getComponentType().getName(),
                String.valueOf(j),
                tmp == null ? "null" : tmp.getClass().getName()));
      }
    }
    return retval;
    
  }
  
  /**
   * deserializeElement 
   * returns a deserialized value given a SOAP XML element.  If an xsi:type is present
   * the value is converted according to it (see deserializeString); otherwise a non-null
   * defaultType decides the conversion.  Without either, the element text is returned.
   * Elements with children are returned as IXml, or as Element when defaultType asks for it.
   * 
   * The root element is used for imbedded href dereferencing.
   * 
   * @param root - root SOAP element
   * @param elem - element to deserialize
   * @param defaultType - if not null, defaultType is the java type representation to use
   * when converting.  This is a human-readable name like "Double" and "String".
   *   
   * @return the deserialized object
   */
  public static Object deserializeElement(Element root, Element elem, String defaultType) {
    try {
      // A null element yields null rather than an exception, so callers can pass optional children
      // directly.
      if (elem == null)
        return null;
      Element derefElement = null;
      // The unqualified href attribute marks a SOAP multi-reference. The referenced element then
      // replaces elem for all the steps below.
      String href = elem.getAttributeValue("href"); //$NON-NLS-1$
      if (href != null) {
        // dereference returns a detached clone renamed to elem's name, or null when no element
        // carries the id. It throws for hrefs that do not start with '#'.
        derefElement = dereference(root, elem, href);
        if (derefElement == null)
          throw new RuntimeException(StringUtil.printf(Messages.getString("TypeMapping.124"), elem.getName(), href)); //$NON-NLS-1$
          
        elem = derefElement;
      }

      // Get the xsi:type on the element (This does not have to be 
      // on just the Array element.
      String xsdType = getXSDType(elem);
      // Array detection runs before any scalar conversion, so a SOAP-ENC:Array xsi:type never
      // reaches deserializeString, which has no Array case.
      boolean isArray = isArrayType(elem);
      // The defaultType can be an array type indicated by "[]" characters
      // at the end of the name.  byte[] and base64 typed values are binary, not arrays.
      if (!isArray 
          && defaultType != null
          && defaultType.endsWith("[]") 
          && !defaultType.equalsIgnoreCase("byte[]")
          && (xsdType == null || !xsdType.startsWith(XSD_BASE64))
          ) {
        // A hint ending in "[]" forces array handling unless the hint is byte[] or the xsi:type
        // starts with base64. Those cases are decoded as binary text further down.
        isArray = true;
      }
      
      // The original defaultType, still with its "[]", is passed on; deserializeArray strips the
      // suffix itself.
      if (isArray) {
        return deserializeArray(root, elem, defaultType);
      }

      // if element has children, then return as XML
      // otherwise, value is in the Text

      if (elem.hasChildren()) {
        // Structured content is returned as XML rather than converted. Note that xsi:type and
        // defaultType are not used for scalar conversion on this branch.
        Element e2 = elem;
        // A dereferenced element is already a detached clone, so only a non-referenced element
        // needs propagateNamespaces followed by clone and detach before it is handed out.
        if (derefElement == null) {
          JDOMNamespaceUtil.propagateNamespaces(elem);
          e2 = (Element)elem.clone();
          e2.detach();
        }
        // Both the short and the fully qualified JDOM name return the raw Element; any other hint
        // wraps the element through XmlUtil.createXml.
        if ( defaultType != null && (defaultType.equals("Element") || defaultType.equals("org.jdom.Element")) ) //$NON-NLS-1$ //$NON-NLS-2$
          return e2;
        return XmlUtil.createXml(e2);
      }
      else {
        // Check for xsi:nil and xsi:null attributes
        try {
          // xsi:nil takes priority. When present, xsi:null is not consulted even if nil is false.
          Attribute attr = elem.getAttribute(XSI_NIL, XSI_NAMESPACE_2001);
          if (attr != null) {
            if (attr.getBooleanValue()) {
              return null;
            }
          }
          else {
            // Reached only when xsi:nil is absent. A true xsi:null also yields null.
            attr = elem.getAttribute(XSI_NULL, XSI_NAMESPACE_2001);
            if (attr != null && attr.getBooleanValue()) {
              return null;
            }
          }
        } catch (DataConversionException e) {
          // A non-boolean nil/null value is ignored
        }
        // The text is not trimmed, so whitespace around a number makes the Integer, Long, Short,
        // Byte and BigDecimal conversions throw NumberFormatException.
        String tmp = elem.getText();
        // An explicit xsi:type always wins over the caller's hint. For example xsi:type="xsd:long"
        // yields a Long even when defaultType is "String".
        if (xsdType != null) 
          return deserializeString(tmp, xsdType);
        if (defaultType != null) {
          // "String", "Integer", "int", "BigDecimal" and "Hex" match exactly; the other names
          // ignore case. "Date" matches any hint ending in Date, such as "java.util.Date". new
          // Boolean never throws; any text other than "true", in any case, gives false.
          if (defaultType.equals("String")) //$NON-NLS-1$
            return tmp;
          else if (defaultType.equals("Integer") || defaultType.equals("int")) //$NON-NLS-1$ //$NON-NLS-2$
            return new Integer(tmp);
          else if (defaultType.equalsIgnoreCase("long")) //$NON-NLS-1$
            return new Long(tmp);
          else if (defaultType.equalsIgnoreCase("double")) //$NON-NLS-1$
            return new Double(tmp);
          else if (defaultType.equalsIgnoreCase("float")) //$NON-NLS-1$
            return new Float(tmp);
          else if (defaultType.equalsIgnoreCase("boolean")) //$NON-NLS-1$
            return new Boolean(tmp);
          else if (defaultType.equalsIgnoreCase("short")) //$NON-NLS-1$
            return new Short(tmp);
          else if (defaultType.equalsIgnoreCase("byte")) //$NON-NLS-1$
            return new Byte(tmp);
          else if (defaultType.equalsIgnoreCase("byte[]")) { //$NON-NLS-1$
            // byte[] hints decode the text as base64 rather than building a Byte array.
            return parseBase64Binary(tmp);
          } else if (defaultType.equals("BigDecimal")) //$NON-NLS-1$
            return new BigDecimal(tmp);
          else if (defaultType.endsWith("Date")) //$NON-NLS-1$
            return getDate(tmp);
          else if (defaultType.equals("Hex")) //$NON-NLS-1$
            return new HexBinary(tmp);
        }
        // Fallback for no type information or an unrecognised hint: the raw element text as a
        // String.
        return elem.getText();
      }
    } catch (RuntimeException thr) {
      throw thr;
    }
  }
  
  /**
   * Converts text by its XSD local name. Unknown names, including "Array" and "anyType", throw
   * RuntimeException.
   */
  public static Object deserializeString(String value, String xsdType) {
    // Only a literal "xsd:" prefix is removed. Values from getXSDType arrive already unprefixed,
    // so this serves direct callers.
    if (xsdType.startsWith("xsd:"))
      xsdType = xsdType.substring(4);
    // Both "integer" and "int" become Integer, so values beyond the int range throw
    // NumberFormatException instead of widening.
    if (xsdType.equals(XSD_INTEGER) || xsdType.equals(XSD_INT)) //$NON-NLS-1$
      return new Integer(value);
    else if (xsdType.equals(XSD_STRING)) 
      return new String(value);
    else if (xsdType.equals(XSD_LONG)) //$NON-NLS-1$
      return new Long(value);
    else if (xsdType.equals(XSD_FLOAT)) //$NON-NLS-1$
      return new Float(value);
    else if (xsdType.equals(XSD_DOUBLE)) //$NON-NLS-1$
      return new Double(value);
    else if (xsdType.equals(XSD_BOOLEAN)) //$NON-NLS-1$
      return new Boolean(value);
    else if (xsdType.equals(XSD_SHORT)) //$NON-NLS-1$
      return new Short(value);
    else if (xsdType.equals(XSD_BYTE)) //$NON-NLS-1$
      return new Byte(value);
    else if (xsdType.equals(XSD_DECIMAL)) //$NON-NLS-1$
      return new BigDecimal(value);
    else if (xsdType.equals(XSD_HEXBINARY)) //$NON-NLS-1$
      return new HexBinary(value);
    else if (xsdType.equals(XSD_DATE)) //$NON-NLS-1$
      return getDate(value);
    else if (xsdType.equals(XSD_BASE64BINARY) || xsdType.equals(XSD_BASE64)) //$NON-NLS-1$
      return parseBase64Binary(value);
    else
      throw new RuntimeException(StringUtil.printf(Messages.getString("TypeMapping.144"), xsdType)); //$NON-NLS-1$
  }
  
  private static Object parseBase64Binary(String val) {
    // Decoding is delegated to Axis Base64; the result is returned as the decoded byte array.
    return Base64.decode(val);
  }
  
  /**
   * dereference a href="#idstring" to return a new (clone) element 
   *   
   * @param root
   * @param elem
   * @param href
   * @return
   */
  private static Element dereference(Element root, Element elem, String href) {
   
    // Only same-document references of the form "#id" are resolved. An empty href also goes to the
    // exception branch.
    if (href.length() > 0 && href.charAt(0) == '#') {
      href = href.substring(1);
      // Get the target element
      Element retval = getElementByID(root, href);
      // The search starts at root, which may itself match, and returns the first element in
      // document order with a matching id.
      if (retval != null) {
        String tmpName = elem.getName();
        // propagateNamespaces runs on the target before cloning, so whatever it sets is carried by
        // the detached copy.
        JDOMNamespaceUtil.propagateNamespaces(retval);
        retval = (Element)retval.clone();
        retval.detach();
        // Target tag may include name that is not correct, so put tag name of href element
        retval.setName(tmpName);
        // The copy is renamed to the referencing element's name and loses its id. This keeps the
        // result looking like the element that pointed to it, and avoids a second element with the
        // same id.
        retval.removeAttribute("id");
        // SOAP-ENC:root describes the element's position in the message, not the value, so it is
        // removed from the copy.
        Attribute rootAttr = retval.getAttribute("root", TypeMapping.SOAP_ENC_NS); //$NON-NLS-1$
        
        if (rootAttr != null) {
          retval.removeAttribute(rootAttr);
        }
      }
      // May be null when no id matches; deserializeElement turns that into an exception naming the
      // element and href.
      return retval;
    }
    else {
      // Only local references of the form href="#id" are supported
      throw new RuntimeException(StringUtil.printf(Messages.getString("TypeMapping.145"), href)); //$NON-NLS-1$
    }
    
  }
  /**
   * getElementById - return the element (child) in an element tree that has
   * an id="href" attribute
   *
   * @param elem - element to search through
   * @param href - id to search for, without the leading '#'
   * @return       the first element found (preorder) with the id
   */
  private static Element getElementByID(Element elem, String href) {
    // Depth-first preorder search. Recursion depth equals the tree depth below the starting
    // element.
    if (elem == null)
      return null;
    String thisId = elem.getAttributeValue("id"); //$NON-NLS-1$

    // The comparison is on href, so an element without an id (thisId null) never matches.
    if (href.equals(thisId)) {
      return elem;
    }

    // JDOM returns a live child list, possibly empty. An empty list simply ends this branch of the
    // search.
    List elems = elem.getChildren();
    if (elems == null)
      return null;
    
    Iterator i = elems.iterator();
    while (i.hasNext()){
      Element e = (Element)i.next();
      Element retval = getElementByID(e, href);
      if (retval != null)
        return retval;
    }
    return null;
  }
  
  /**
   * getClassForJavaType returns a class for a String name of the human readable type
   * @param javaType
   * @return
   */
  public static Class getClassForJavaType(String javaType) {
    // Case-insensitive search over readable names; the first row wins. "int" and "Integer" both
    // give Integer.class, and unknown names return null.
    for (int i = 0; i < JAVA_TYPE_MAPPING.length; i++) {
      if (javaType.equalsIgnoreCase((String)JAVA_TYPE_MAPPING[i][0]))
        return (Class)JAVA_TYPE_MAPPING[i][1];
    }
    return null;
  }


  /**
   * Case-sensitive counterpart used for array components, where case selects a primitive or a
   * wrapper. Unknown names return null.
   */
  public static Class getClassForJavaArrayType(String javaType) {
    for (int i = 0; i < JAVA_ARRAY_TYPE_MAPPING.length; i++) {
      if (javaType.equals(JAVA_ARRAY_TYPE_MAPPING[i][0]))
        return (Class)JAVA_ARRAY_TYPE_MAPPING[i][1];
    }
    return null;
  }
  
  public static Class getClassForXSDType(String xsdType) {
    // Strips only a literal "xsd:" prefix. For example "xsd:int" becomes "int", while
    // "xsd_1999:int" is left as is and finds no row.
    if (xsdType.startsWith("xsd:"))
      xsdType = xsdType.substring(4);
    // The first matching row wins, and wrapper rows precede primitive rows. So "int" always yields
    // Integer.class here, never int.class.
    for (int i = 0; i < XSD_JAVA_TYPE_MAPPING.length; i++) {
      if (xsdType.equalsIgnoreCase((String)XSD_JAVA_TYPE_MAPPING[i][0]))
        return (Class)XSD_JAVA_TYPE_MAPPING[i][1];
    }
    return null;
  }
  
  /**
   * Two-step lookup: XSD name to class, then the class to the first readable name in
   * JAVA_TYPE_MAPPING. For example "integer" becomes Integer.class and then "Integer". "hexBinary"
   * becomes "Hex".
   */
  public static String getJavaTypeForXSDType(String xsdType) {
    Class cls = getClassForXSDType(xsdType);
    if (cls != null) {
      // Unmatched classes return null. That covers XSD names with no row, such as dateTime and
      // base64Binary.
      for (int i = 0; i < JAVA_TYPE_MAPPING.length; i++) {
        if (cls.equals(JAVA_TYPE_MAPPING[i][1]))
          return (String)JAVA_TYPE_MAPPING[i][0];
      }
    }
    return null;
    
  }
  
  /**
   * Returns the first XSD name whose mapped class can be assigned to cls. For example
   * Integer.class gives "int", not "integer", because that row comes first. Object.class gives
   * "string" from the first row.
   */
  public static String getXSDTypeForClass(Class cls) {
    for (int i = 0; i < XSD_JAVA_TYPE_MAPPING.length; i++) {
      // For a primitive such as int.class, wrapper rows never match, so the search reaches the
      // primitive row and returns "int". Date and byte[] have no row and give null.
      if (cls.isAssignableFrom((Class)XSD_JAVA_TYPE_MAPPING[i][1]))
        return (String)XSD_JAVA_TYPE_MAPPING[i][0];
    }
    return null;
    
  }
  
  
  /**
   * getArrayForType returns an array whose component type reflects the
   * XSD type.
   * @param typeName -  xsd namespace type (example: "xsd:string", "xsd:integer"
   * @return          - object for calling Array.set
   */
  public static Object getArrayForType(String typeName, int length) {
    // A null typeName yields null. Any other name always yields an array, with IXml as the
    // component when the XSD type is unknown.
    Class c = null;
    if (typeName != null)  
      c = getClassForXSDType(typeName);
    // Unknown XSD names such as "xsd:anyType" or "tns:Person" produce an IXml[] array, which fits
    // the XML values deserializeElement returns for structured items.
    if (c == null && typeName != null) 
      c = (ixmlClass == null) ? (ixmlClass = classForName("com.valvatia.util.IXml")) : ixmlClass;
    if (c != null) {
      return Array.newInstance(c, length);
    }
    else {
      return null;
    }
  }
  
  /**
   * getArrayForJavaType returns an array component by inspecting
   * the java type
   * 
   * @param typeName
   * @return
   */
  public static Object getArrayForJavaType(String typeName, int length) {
    // Resolves the component by readable name: "int" gives int[], "Integer" gives Integer[]. An
    // unrecognised name gives IXml[].
    Class c = null;
    if (typeName != null)  
      c = getClassForJavaArrayType(typeName);
    // "byte" is the single non-null name that yields null, which makes deserializeArray fall back
    // to the arrayType component. Any other unknown name, such as "Date", gets IXml components.
    if (c == null && typeName != null && typeName.equals("byte") == false) {
      c = (ixmlClass == null) ? (ixmlClass = classForName("com.valvatia.util.IXml")) : ixmlClass;
    }
    if (c != null) {
      return Array.newInstance(c, length);
    }
    else {
      return null;
    }
  }
  
  /**
   * getXSDType gets the XSDType for an element from looking at the "type"
   * attribute.
   * @param element
   * @return
   */
  public static String getXSDType(Element element) {
    // Tries the instance namespaces in XSD_INSTANCES order; a type attribute whose prefix fails
    // the check lets the loop try the next version.
    for (int i = 0; i < XSD_INSTANCES.length; i++) {
      String tmp = element.getAttributeValue(TYPE, Namespace.getNamespace(XSD_INSTANCES[i]));
      if (tmp != null ) {
        int idx = tmp.indexOf(':');
        // An unprefixed value is returned unchanged without any namespace check. For example
        // type="int" gives "int".
        if (idx == -1) 
          return tmp;
        String type = tmp.substring(idx + 1);
        String prefix = tmp.substring(0, idx);
        // The prefix must resolve to one of the three XSD namespaces or to SOAP-ENC. For example
        // "xsd:long" gives "long" and "SOAP-ENC:Array" gives "Array". Other namespaces are
        // ignored.
        Namespace ns = element.getNamespace(prefix);
        if (ns != null 
            && (ns.equals(XSD_NS_2001) || ns.equals(XSD_NS_2000) || ns.equals(XSD_NS_1999) || ns.equals(SOAP_ENC_NS))) {
           return type;
        }
      }
    }
    return null;
  }
  
  /**
   * getDateTimeText
   * @param value
   * @return
   */
  public static String getDateTimeText(java.util.Date value) {
    // Formats as UTC with milliseconds and a literal Z. For example epoch 0 becomes
    // "1970-01-01T00:00:00.000Z", and null becomes "".
    String retval = ""; //$NON-NLS-1$
    // A new SimpleDateFormat per call means no formatter instance is shared between threads;
    // SimpleDateFormat is not thread-safe.
    SimpleDateFormat sdf_ms = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'"); //$NON-NLS-1$
    sdf_ms.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
    if (value != null)
      retval = sdf_ms.format(value);
    return retval;
  }
  
  /**
   * getDate - parse an ISO 8601 date into a java date.
   * @param value  - date text such as "2003-01-01T12:00:00.000Z" or "2003-01-01T12:00:00+01:00"
   * @return a java date
   */
  public static Date getDate(String value) {
    
    // Returns null for null, empty or all-whitespace input; otherwise either a Date or an
    // IllegalArgumentException.
    Date date = null;
    // Fast-path pattern matching the 24-character form getDateTimeText writes, interpreted as UTC.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$

    // Leading and trailing whitespace is trimmed before any length or position checks.
    if (value != null) {
      value = value.trim();
      if (!value.equals("")) {

        try {
          // Try to parse the complete date first
          if (value.length() != 24)
            throw new ParseException("", 0);
          // Only strings of exactly 24 characters try the fast path; any ParseException drops into
          // the field-by-field parse below.
          date = sdf.parse(value);
        }
        catch (ParseException pe) {
          try {
            // The shortest accepted form is the 19-character "yyyy-MM-ddTHH:mm:ss". The separator
            // checks below rely on that length.
            if (value.length() < 19)
              throw new ParseException("", 0);
            // Fixed positions: '-' at 4 and 7, 'T' at 10, ':' at 13 and 16. For example
            // "2003-01-01T12:00:00" passes.
            if (value.charAt(4) != '-'
                || value.charAt(7) != '-'
                || value.charAt(10) != 'T')
              throw new ParseException("", 0);
            if (value.charAt(13) != ':'
                || value.charAt(16) != ':')
              throw new ParseException("", 0);
            try {
              // The first 19 characters are parsed as UTC by padding them to the fast-path shape.
              // The fraction and offset are then applied to this base time.
              date = sdf.parse(value.substring(0, 19) + ".000" + "Z");
            } catch (Exception e) {
              throw new ParseException("", 0);
            }
            // pos walks past each optional suffix in turn: fraction, then numeric offset, then Z.
            // Whatever remains after that is rejected.
            int pos = 19;
            // Fractional seconds: Date only holds milliseconds, so round to the nearest one
            if (pos < value.length() && value.charAt(pos) == '.') {
              // Any number of fraction digits, including none, is reduced to milliseconds.
              int milliseconds = 0;
              pos++;
              int start = pos;
              while (pos < value.length() && Character.isDigit(value.charAt(pos))) {
                pos++;
              }
              
              // Convert any number to a millisecond value  
              String decimal = value.substring(start,pos);
              // Short fractions are right-padded. For example ".5" becomes "500" and ".05" becomes
              // "050"; an empty fraction gives 0.
              if (decimal.length() == 3) 
                milliseconds = Integer.parseInt(decimal);
              else if (decimal.length() < 3) 
                milliseconds = Integer.parseInt((decimal + "000").substring(0, 3));
              else {
                // Longer fractions keep three digits and round on the fourth. For example ".12345"
                // gives 123, ".1235" gives 124, and ".9995" gives 1000, which carries into the
                // next second.
                milliseconds = Integer.parseInt(decimal.substring(0, 3));
                // Round if 4th digit is >= 5
                if (decimal.charAt(3) >= '5')
                  milliseconds++;
              }
              // Adds the fractional milliseconds to the whole-second UTC base.
              date.setTime(date.getTime() + milliseconds);
            }

            // Apply a numeric "+hh:mm" / "-hh:mm" offset
            if (pos + 5 < value.length()) {
              if (value.charAt(pos) == '+' || value.charAt(pos) == '-') {
                if (!Character.isDigit(value.charAt(pos+1)) ||
                    !Character.isDigit(value.charAt(pos+2)) ||
                    !(value.charAt(pos+3) == ':') ||
                    !Character.isDigit(value.charAt(pos+4)) ||
                    !Character.isDigit(value.charAt(pos+5))
                    ) 
                  throw new ParseException("", 0);
                else {
		// Reads the two-digit hours and minutes of the offset. The earlier checks guarantee these
		// are digits and that ':' separates them.
		int hours = (value.charAt(pos + 1) - '0') * 10 + value.charAt(pos + 2) - '0';
		int mins = (value.charAt(pos + 4) - '0') * 10 + value.charAt(pos + 5) - '0';
		// Converts the offset to milliseconds. For example "+01:30" gives (60 + 30) × 60000 =
		// 5400000.
		int milliseconds = (hours * 60 + mins) * 60 * 1000;
		 
		// A positive offset means local time is ahead of UTC, so it is subtracted. For example
		// "2003-01-01T12:00:00+01:00" becomes 11:00 UTC.
		if(value.charAt(pos) == '+') milliseconds = -milliseconds;
		date.setTime(date.getTime() + milliseconds);
                  // Skips the six offset characters, so a following Z or any other leftover text
                  // is checked next.
                  pos += 6;
                }
              }
            }
            // Skip a trailing Zulu time zone marker
            if (pos < value.length() && value.charAt(pos) == 'Z') 
              pos++;
            // Anything left over is invalid
            if (pos < value.length())
              throw new ParseException("", 0);
  
          }
          catch (ParseException pe2) {
            // Every parse failure becomes IllegalArgumentException with the trimmed value and the
            // fast-path pattern in the message.
            synchronized (sdf) {
              throw new IllegalArgumentException(StringUtil.printf(
                  Messages.getString("TypeMapping.155"), value, sdf.toPattern()));
            }
          }
        }
      }
    }
    // Null only when the input was null or blank; every other outcome is a Date or an exception
    // above.
    return date;
  }

  /**
   * Used inside the static table initialisers, which cannot throw checked exceptions, so a missing
   * class is rethrown as NoClassDefFoundError.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // A missing class fails class initialisation of TypeMapping itself, because every table row
      // resolves its class eagerly.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
