package com.valvatia.xml.schema;

import java.util.HashMap;
import java.util.Map;

/**
 * a utility class for working with XML schemas
 */


public class SchemaUtils {

    /**
     * Built once on first use and not changed afterwards. Null means not yet built.
     */
    private static volatile Map xsdNames;
    
    static {
        xsdNames = null;
    }

   /**
    *  This method assumes that we will default to string
    * 
    * @param javaType The Java data type class 
    * @return The XML schema type as String 
    * 
*/

    public static String getXSDType(String javaType) {
        return getXSDType(javaType, true);
    }

  /**
    * convenience method that converts a string containing a Java type 
    * to its XML Schema equivilent. The defaultToString boolean lets you choose if 
    * an unknown type will be converted to string or null  
    * @param javaType
    * @return the XML Schema type (may be null if no equivilent can be found and 
    * defaultToString is false) 
    */

    public static String getXSDType(String javaType, boolean defaultToString) {
        // This check is unsynchronized. initXSDTypes rechecks under its lock and assigns the map
        // only once it is fully filled.
        if (xsdNames == null) initXSDTypes();
        // Only one trailing [] is stripped: "int[]" gives "int", but "int[][]" leaves "int[]",
        // which is not in the map. javaType must not be null.
        if (javaType.endsWith("[]")) {
            javaType = javaType.substring(0, javaType.length() - 2);
        }
        String name = (String)xsdNames.get(javaType);
        // With defaultToString false an unknown type returns null. Results are bare names without
        // an "xsd:" prefix.
        if (defaultToString && name == null) name = "string";
        return name;
    }

    public static synchronized void initXSDTypes() {
        if (xsdNames != null) return;
        Map names = new HashMap();
        names.put("java.lang.String", "string");
        names.put("java.lang.Boolean", "boolean");
        names.put("java.lang.Double", "double");
        names.put("java.lang.Float", "float");
        names.put("java.lang.Integer", "int");
        names.put("java.math.BigInteger", "integer");
        names.put("java.math.BigDecimal", "decimal");
        names.put("java.lang.Long", "long");
        names.put("java.lang.Short", "short");
        names.put("java.lang.Byte", "byte");
        // Character and char map to string.
        names.put("java.lang.Character", "string");
        names.put("java.util.Date", "date");
        names.put("java.sql.Date", "date");
        names.put("String", "string");
        names.put("Boolean", "boolean");
        names.put("Double", "double");
        names.put("Float", "float");
        names.put("Integer", "int");
        names.put("BigInteger", "integer");
        names.put("BigDecimal", "decimal");
        names.put("Long", "long");
        names.put("Short", "short");
        names.put("Byte", "byte");
        names.put("Date", "date");
        names.put("boolean", "boolean");
        names.put("double", "double");
        names.put("float", "float");
        names.put("int", "int");
        names.put("long", "long");
        names.put("short", "short");
        names.put("byte", "byte");
        names.put("char", "string");
        xsdNames = names;
    }
}
