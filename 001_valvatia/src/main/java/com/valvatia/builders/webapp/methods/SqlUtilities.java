package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.sql.SQLWarning;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Utilities used by SQL Database Building Blocks. 
 * 
 * Includes a map from JDBC type names to corresponding Java classes and a map from JDBC type names to java.sql.Types constants.
 * 
 * Methods for validation SQL parameters
 */
public class SqlUtilities
{

	/**
	 * Lookup tables filled once in the static block and only read afterwards. Keys are the
	 * upper-case java.sql.Types constant names, and lookups are case-sensitive.
	 */
	private final static HashMap jdbcTypeNameToJavaMap;
	private final static HashMap jdbcTypeNameToIdMap;
	private final static HashMap jdbcTypeIdToNameMap;
	private final static HashMap xsdTypeMap;
	private final static HashMap comparisonOpMap;

	static
	{
		jdbcTypeNameToJavaMap = new HashMap();
		jdbcTypeNameToJavaMap.put("ARRAY", "java.sql.Array");
		jdbcTypeNameToJavaMap.put("BIGINT", "Long");
		jdbcTypeNameToJavaMap.put("BINARY", "Byte[]");
		jdbcTypeNameToJavaMap.put("BIT", "Boolean");
		jdbcTypeNameToJavaMap.put("BLOB", "java.sql.Blob");
		jdbcTypeNameToJavaMap.put("CHAR", "String");
		jdbcTypeNameToJavaMap.put("CLOB", "java.sql.Clob");
		jdbcTypeNameToJavaMap.put("DATE", "java.sql.Date");
		jdbcTypeNameToJavaMap.put("DECIMAL", "java.math.BigDecimal");
		jdbcTypeNameToJavaMap.put("DISTINCT", "Object");
		jdbcTypeNameToJavaMap.put("DOUBLE", "Double");
		jdbcTypeNameToJavaMap.put("FLOAT", "Double");
		jdbcTypeNameToJavaMap.put("INTEGER", "Integer");
		jdbcTypeNameToJavaMap.put("JAVA_OBJECT", "Object");
		jdbcTypeNameToJavaMap.put("LONGVARBINARY", "Byte[]");
		jdbcTypeNameToJavaMap.put("LONGVARCHAR", "String");
		jdbcTypeNameToJavaMap.put("NULL", "Object");
		jdbcTypeNameToJavaMap.put("NUMERIC", "java.math.BigDecimal");
		jdbcTypeNameToJavaMap.put("OTHER", "Object");
		jdbcTypeNameToJavaMap.put("REAL", "Float");
		jdbcTypeNameToJavaMap.put("REF", "java.sql.Ref");
		jdbcTypeNameToJavaMap.put("SMALLINT", "Short");
		jdbcTypeNameToJavaMap.put("STRUCT", "java.sql.Struct");
		jdbcTypeNameToJavaMap.put("TIME", "java.sql.Time");
		jdbcTypeNameToJavaMap.put("TIMESTAMP", "java.sql.Timestamp");
		jdbcTypeNameToJavaMap.put("TINYINT", "Byte");
		jdbcTypeNameToJavaMap.put("VARBINARY", "Byte[]");
		jdbcTypeNameToJavaMap.put("VARCHAR", "String");

		jdbcTypeNameToIdMap = new HashMap();
		jdbcTypeNameToIdMap.put("ARRAY", new Integer(Types.ARRAY));
		jdbcTypeNameToIdMap.put("BIGINT", new Integer(Types.BIGINT));
		jdbcTypeNameToIdMap.put("BINARY", new Integer(Types.BINARY));
		jdbcTypeNameToIdMap.put("BIT", new Integer(Types.BIT));
		jdbcTypeNameToIdMap.put("BLOB", new Integer(Types.BLOB));
		jdbcTypeNameToIdMap.put("CHAR", new Integer(Types.CHAR));
		jdbcTypeNameToIdMap.put("CLOB", new Integer(Types.CLOB));
		jdbcTypeNameToIdMap.put("DATE", new Integer(Types.DATE));
		jdbcTypeNameToIdMap.put("DECIMAL", new Integer(Types.DECIMAL));
		jdbcTypeNameToIdMap.put("DISTINCT", new Integer(Types.DISTINCT));
		jdbcTypeNameToIdMap.put("DOUBLE", new Integer(Types.DOUBLE));
		jdbcTypeNameToIdMap.put("FLOAT", new Integer(Types.FLOAT));
		jdbcTypeNameToIdMap.put("INTEGER", new Integer(Types.INTEGER));
		jdbcTypeNameToIdMap.put("JAVA_OBJECT", new Integer(Types.JAVA_OBJECT));
		jdbcTypeNameToIdMap.put("LONGVARBINARY", new Integer(Types.LONGVARBINARY));
		jdbcTypeNameToIdMap.put("LONGVARCHAR", new Integer(Types.LONGVARCHAR));
		jdbcTypeNameToIdMap.put("NULL", new Integer(Types.NULL));
		jdbcTypeNameToIdMap.put("NUMERIC", new Integer(Types.NUMERIC));
		jdbcTypeNameToIdMap.put("OTHER", new Integer(Types.OTHER));
		jdbcTypeNameToIdMap.put("REAL", new Integer(Types.REAL));
		jdbcTypeNameToIdMap.put("REF", new Integer(Types.REF));
		jdbcTypeNameToIdMap.put("SMALLINT", new Integer(Types.SMALLINT));
		jdbcTypeNameToIdMap.put("STRUCT", new Integer(Types.STRUCT));
		jdbcTypeNameToIdMap.put("TIME", new Integer(Types.TIME));
		jdbcTypeNameToIdMap.put("TIMESTAMP", new Integer(Types.TIMESTAMP));
		jdbcTypeNameToIdMap.put("TINYINT", new Integer(Types.TINYINT));
		jdbcTypeNameToIdMap.put("VARBINARY", new Integer(Types.VARBINARY));
		jdbcTypeNameToIdMap.put("VARCHAR", new Integer(Types.VARCHAR));
		
		// Built by inverting jdbcTypeNameToIdMap, so each name added there can also be looked up
		// by id. This relies on every id being distinct; two names sharing an id would leave only
		// one of them here, chosen by hash iteration order.
		jdbcTypeIdToNameMap = new HashMap();
		Iterator i = jdbcTypeNameToIdMap.keySet().iterator();
		while (i.hasNext()) {
			String typeName = (String)i.next();
			Integer typeId = (Integer)jdbcTypeNameToIdMap.get(typeName);
			jdbcTypeIdToNameMap.put(typeId, typeName);
		}

		// Keyed by Integer ids, not names. Binary, large-object and structured types have no
		// specific XSD counterpart and map to xsd:anyType.
		xsdTypeMap = new HashMap();
		xsdTypeMap.put(new Integer(Types.ARRAY), "xsd:anyType");
		xsdTypeMap.put(new Integer(Types.BIGINT), "xsd:long");
		xsdTypeMap.put(new Integer(Types.BINARY), "xsd:anyType");
		xsdTypeMap.put(new Integer(Types.BIT), "xsd:boolean");
		xsdTypeMap.put(new Integer(Types.BLOB), "xsd:anyType");
		xsdTypeMap.put(new Integer(Types.CHAR), "xsd:string");
		xsdTypeMap.put(new Integer(Types.CLOB), "xsd:anyType");
		xsdTypeMap.put(new Integer(Types.DATE), "xsd:date");
		xsdTypeMap.put(new Integer(Types.DECIMAL), "xsd:decimal");
		xsdTypeMap.put(new Integer(Types.DISTINCT), "xsd:anyType");
		xsdTypeMap.put(new Integer(Types.DOUBLE), "xsd:double");
		xsdTypeMap.put(new Integer(Types.FLOAT), "xsd:double");
		xsdTypeMap.put(new Integer(Types.INTEGER), "xsd:integer");
		xsdTypeMap.put(new Integer(Types.JAVA_OBJECT), "xsd:anyType");
		xsdTypeMap.put(new Integer(Types.LONGVARBINARY), "xsd:anyType");
		xsdTypeMap.put(new Integer(Types.LONGVARCHAR), "xsd:string");
		xsdTypeMap.put(new Integer(Types.NULL), "xsd:anyType");
		xsdTypeMap.put(new Integer(Types.NUMERIC), "xsd:decimal");
		xsdTypeMap.put(new Integer(Types.OTHER), "xsd:anyType");
		xsdTypeMap.put(new Integer(Types.REAL), "xsd:float");
		xsdTypeMap.put(new Integer(Types.REF), "xsd:anyType");
		xsdTypeMap.put(new Integer(Types.SMALLINT), "xsd:short");
		xsdTypeMap.put(new Integer(Types.STRUCT), "xsd:anyType");
		xsdTypeMap.put(new Integer(Types.TIME), "xsd:time");
		xsdTypeMap.put(new Integer(Types.TIMESTAMP), "xsd:dateTime");
		xsdTypeMap.put(new Integer(Types.TINYINT), "xsd:byte");
		xsdTypeMap.put(new Integer(Types.VARBINARY), "xsd:anyType");
		xsdTypeMap.put(new Integer(Types.VARCHAR), "xsd:string");
		
		// Keys are case-sensitive, and the two-word keys use a single space, e.g. "NOT LIKE". The
		// values are emitted as SQL text.
		comparisonOpMap = new HashMap();
		comparisonOpMap.put("LT", "<");
		comparisonOpMap.put("LTE", "<=");
		comparisonOpMap.put("EQ", "=");
		comparisonOpMap.put("NEQ", "<>");
		comparisonOpMap.put("GTE", ">=");
		comparisonOpMap.put("GT", ">");
		comparisonOpMap.put("LIKE", "LIKE");
		comparisonOpMap.put("NOT LIKE", "NOT LIKE");
		comparisonOpMap.put("BETWEEN", "BETWEEN");
		comparisonOpMap.put("NOT BETWEEN", "NOT BETWEEN");
		comparisonOpMap.put("IN", "IN");
		comparisonOpMap.put("NOT IN", "NOT IN");
		comparisonOpMap.put("IS NULL", "IS NULL");
		comparisonOpMap.put("IS NOT NULL", "IS NOT NULL");
	}

	/**
	 * Convert a JDBC type name to a Java class name that can be placed into generated code. 
	 * The Boolean class is returned for the java.sql.Type BIT instead of the Java primitive type boolean. 
	 * 
	 * @param jdbcTypeName string name of a java.sql.Type constant eg "CHAR" for java.sql.Types.CHAR
	 * @return the name of a Java class that will accurately hold a value 
	 * corresponding to the java.sql.Type that was passed in.
	 */
	public static String toJavaType(String jdbcTypeName)
	{
		// An unknown or differently cased name, e.g. "varchar", throws instead of returning null.
		String javaTypeName = (String)jdbcTypeNameToJavaMap.get(jdbcTypeName);
		if (javaTypeName == null) {
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlUtilities.0"), jdbcTypeName)); 
		}
		return javaTypeName;
	}

	/**
	 * Convert a JDBC type name to a constant that can be compared to the SQL type 
	 * returned by a ResultSetMetaData.getColumnType() call. 
	 * 
	 * @param jdbcTypeName string name of a java.sql.Type constant eg "CHAR" for java.sql.Types.CHAR
	 * @return an Integer whose value is the id of the corresponding java.sql.Type constants
	 */
	public static Integer toJdbcType(String jdbcTypeName)
	{
		// Same rule as toJavaType: unmapped names throw.
		Integer typeId = (Integer)jdbcTypeNameToIdMap.get(jdbcTypeName);
		if (typeId == null) {
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlUtilities.1"), jdbcTypeName)); 
		}
		return typeId;
	}

	/**
	 * Convert a JDBC type id to name constant (eg java.sql.Types.CHAR) 
	 * 
	 * @param typeId int value of a java.sql.Type constant eg Types.CHAR
	 * @return name of the corresponding java.sql.Type constant
	 */
	public static String toJdbcType(Integer typeId)
	{
		// Ids outside the mapped set throw, including java.sql.Types constants not listed above.
		String typeName = (String)jdbcTypeIdToNameMap.get(typeId);
		if (typeName == null) {
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlUtilities.2"), typeId)); 
		}
		return typeName;
	}

	/**
	 * Return the name of the XSD type that corresponds to the specified JDBC type. 
	 * 
	 * @param typeId int value of a java.sql.Type constant, eg Types.CHAR
	 * @return name of the corresponding external xsd type
	 */
	public static String toXsdType(int typeId)
	{
		// Unlike the toJdbcType lookups, this returns null for an unmapped id rather than
		// throwing.
		return (String)xsdTypeMap.get(new Integer(typeId));
	}

	/**
	 * Return the SQL operator that corresponds to the specified comparison operation.
	 * 
	 * @param comparison string name of an operation eg "GTE"
	 * @return SQL operator, eg ">="
	 */
	public static String toSqlComparison(String comparison)
	{
		// Returns null for an unknown operation name, so callers must handle null.
		return (String)comparisonOpMap.get(comparison);
	}

	/**
	 * Write the warnings in a SQLWarning to the log. 
	 * Makes calls to SQLWarning.getNextWarning() to retrieve all warnings. 
	 *  
	 * @param builderName name of the BB calling this method
	 * @param warning SQLWarning object to be logged
	 */
	public static void logWarnings(String builderName, SQLWarning warning)
	{
		// The level check is made once for the whole chain; if it fails, no warning in the chain
		// is read. The same two level arguments go to writeLogEntry, so both calls must change
		// together.
		if (LogEvent.okToWrite(Severity.WARNING, Component.DB)) {
			// Walks the chained warnings; a null first warning logs nothing.
			while (warning != null) {
				String fmt = Messages.getString("SqlUtilities.3"); 
				String message = StringUtil.printf(
					fmt, builderName, warning.getSQLState(), warning.getMessage());
				LogEvent.writeLogEntry(Severity.WARNING, Component.DB, message);
				warning = warning.getNextWarning();
			}
		}
	}

	/**
	 * If the specified value is not an integer greater than zero this function will 
	 * add an error message to the BuilderCall and return an alternate replacement value. Otherwise it 
	 * will return the val passed in.
	 * @param builderCall current BuilderCall object.
	 * @param value starting value 
	 * @param errorMessage the string to be logged
	 * @param alternateValue alternate value to return if the error condition is encountered
	 * @return either value or alternateValue depending on whether value is an integer <= 0
	 */
	public static String validateGreaterThanZero(BuilderCall builderCall, String value, String errorMessage, String alternateValue)
	{
		String validatedValue = value;
		// Null values and values starting with "${" are returned unchanged and are never parsed or
		// reported. Otherwise "0", "-3", "abc", " 5" and "3000000000" (beyond int range) all add
		// the message and return alternateValue, while "5" is returned as is.
		if (value != null && !value.startsWith("${")) {
			try {
				if (Integer.parseInt(value) <= 0) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errorMessage);
					validatedValue = alternateValue;
				}					
			} catch (NumberFormatException nfe) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errorMessage);
				validatedValue = alternateValue;
			}
		}
		return validatedValue;
	}

	/**
	 * If the specified value is not an integer of zero or more this function will 
	 * add an error message to the BuilderCall and return an alternate replacement value. Otherwise it 
	 * will return the val passed in.
	 * @param builderCall BuilderCall whose error list will receive the message
	 * @param value starting value 
	 * @param errorMessage the string to be logged
	 * @param alternateValue alternate value to return if the error condition is encountered
	 * @return either value or alternateValue depending on whether value is an integer < 0
	 */
	public static String validateZeroOrGreater(BuilderCall builderCall, String value, String errorMessage, String alternateValue)
	{
		String validatedValue = value;
		// Same rules as validateGreaterThanZero, except that "0" is accepted.
		if (value != null && !value.startsWith("${")) {
			try {
				if (Integer.parseInt(value) < 0) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errorMessage);
					validatedValue = alternateValue;
				}					
			} catch (NumberFormatException nfe) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errorMessage);
				validatedValue = alternateValue;
			}
		}
		return validatedValue;
	}

	/**
	 * Divide the sqlSource into tokens by splitting the input at the bounds of each variable
	 * substitution (${...}) 
	 * 
	 * @param sqlSource original string to be tokenized
	 * @return a List whose elements are Strings each of which contain either a variable substitution 
	 * expression or static text of the sqlSource.
	 */
	public static List tokenizeSql(String sqlSource)
	{
		// State 0 is plain SQL text. A "$" enters IN_DOLLAR, and only a following "{" starts a
		// variable, so "$x" and "$$" stay static text.
		final int IN_DOLLAR = 1;
		final int IN_VARIABLE = 2;
		final int POSSIBLE_VARIABLE_END = 3;
		final int IN_QUOTED_TEXT = 4;
		final int IN_ESCAPE_SEQUENCE = 5;

		ArrayList tokens = new ArrayList();
		// null yields an empty list. An empty string does too, since the loop never runs.
		if (sqlSource == null)
			return tokens;

		int i = 0;
		int start = 0;
		char c = 0;
		int state = 0;
		int nestLevel = 0;
		while (i < sqlSource.length()) {
			c = sqlSource.charAt(i++);
			switch (state) {
				// A quote in plain text enters IN_QUOTED_TEXT, so "${" inside a quoted literal is
				// not split out: "'${a}'" stays one static token.
				case (0):
					if (c == '$')
						state = IN_DOLLAR;
					else if (c == '\'')
						state = IN_QUOTED_TEXT;
					else
						state = 0;
					break;
				case (IN_DOLLAR) :
					if (c == '{') {
						nestLevel++;
						// i is one past the "{", so i - 2 is the index of the "$". Text before the
						// variable becomes its own token. At the very start i is 2, and no token
						// is emitted.
						if (i - 2 > start)
							tokens.add(sqlSource.substring(start, i - 2));
						start = i - 2;
						state = IN_VARIABLE;
					} else
						state = 0;
					break;
				case (IN_VARIABLE) :
					// nestLevel counts open "${", so "${a${b}}" stays one token; only the brace
					// that closes the outermost level ends it. Quotes are not tracked inside a
					// variable.
					if (c == '}' && nestLevel == 1) {
						nestLevel--;
						tokens.add(sqlSource.substring(start, i));
						start = i;
						state = 0;
					}
					else if (c == '}' && nestLevel > 1) {
						nestLevel--;
						state = IN_VARIABLE;
					}
					else if (c == '$') {
						state = POSSIBLE_VARIABLE_END;
					} 
					else
						state = IN_VARIABLE;
					break;
				// Reached after a "$" inside a variable. A "{" opens a nested level; anything else
				// just continues the variable.
				case (POSSIBLE_VARIABLE_END) :
					if (c=='{') {
						nestLevel++;
						state = IN_VARIABLE;
					}
					else 
						state = IN_VARIABLE;
					break;
				case (IN_QUOTED_TEXT) :
					if (c == '\'')
						state = 0;
					else if (c == '\\')
						state = IN_ESCAPE_SEQUENCE;
					else
						state = IN_QUOTED_TEXT;
					break;
				// A backslash in quoted text consumes the next character, so an escaped quote does
				// not end the literal.
				case (IN_ESCAPE_SEQUENCE) :
					state = IN_QUOTED_TEXT;
					break;
			}
		}
		// Trailing static text, or an unterminated "${...", becomes the final token. Example:
		// "SELECT * FROM t WHERE a = ${x} AND b = 1" gives "SELECT * FROM t WHERE a = ", "${x}"
		// and " AND b = 1".
		if (start < sqlSource.length())
			tokens.add(sqlSource.substring(start));
		return tokens;
	}

	/**
	 * Check the specified string to determine whether it is a valid Java identifier.
	 *  
	 */
	public static boolean isValidJavaIdentifier(String name)
	{
		// Only character classes are checked, so keywords such as "class" are accepted. null and
		// "" return false.
		boolean isValid = name != null  &&  name.length() > 0  &&  Character.isJavaIdentifierStart(name.charAt(0));
		int i = 1;
		while (isValid  &&  i < name.length())
			isValid = Character.isJavaIdentifierPart(name.charAt(i++));
		return isValid;
	}
}
