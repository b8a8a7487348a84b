/*
 * Maps Xerces built-in simple type codes from XSConstants to a small set of coarse value type
 * names.
 */
package com.valvatia.xml.schema;

import org.apache.xerces.xs.XSConstants;

/**
 * A class to map schema simple type codes to value type names.
 */

public class XSTypeUtil {
	
	
	
	/**
	 * Many codes share one name; for example, UNSIGNEDSHORT_DT gives "integer".
	 */
	public static String getValueTypeString(short dataType) {
		String str = "unknown";
		switch(dataType) {
			// anySimpleType, like NOTATION and every string-derived type below, is reported as
			// plain "string".
			case XSConstants.ANYSIMPLETYPE_DT:
				str = "string";
				break;
			case XSConstants.STRING_DT:
				str = "string";
				break;
			case XSConstants.BOOLEAN_DT:
				str = "boolean";
				break;
			case XSConstants.DECIMAL_DT:
				str = "decimal";
				break;
			case XSConstants.FLOAT_DT:
				str = "float";
				break;
			case XSConstants.DOUBLE_DT:
				str = "double";
				break;
			case XSConstants.DURATION_DT:
				str = "duration";
				break;
			case XSConstants.DATETIME_DT:
				str = "datetime";
				break;
			case XSConstants.TIME_DT:
				str = "time";
				break;
			// DATE and the partial-date types gYearMonth, gMonthDay, gDay and gMonth all give
			// "date"; gYear alone gives "year".
			case XSConstants.DATE_DT:
				str = "date";
				break;
			case XSConstants.GYEARMONTH_DT:
				str = "date";
				break;
			case XSConstants.GYEAR_DT:
				str = "year";
				break;
			case XSConstants.GMONTHDAY_DT:
				str = "date";
				break;
			case XSConstants.GDAY_DT:
				str = "date";
				break;
			case XSConstants.GMONTH_DT:
				str = "date";
				break;
			// Both binary encodings give the same name, so which encoding was used is not kept.
			case XSConstants.HEXBINARY_DT:
				str = "binary";
				break;
			case XSConstants.BASE64BINARY_DT:
				str = "binary";
				break;
			case XSConstants.ANYURI_DT:
				str = "uri";
				break;
			case XSConstants.QNAME_DT:
				str = "QName";
				break;
			case XSConstants.NOTATION_DT:
				str = "string";
				break;
			case XSConstants.NORMALIZEDSTRING_DT:
				str = "string";
				break;
			case XSConstants.TOKEN_DT:
				str = "string";
				break;
			case XSConstants.LANGUAGE_DT:
				str = "string";
				break;
			case XSConstants.NMTOKEN_DT:
				str = "string";
				break;
			case XSConstants.NAME_DT:
				str = "string";
				break;
			case XSConstants.NCNAME_DT:
				str = "string";
				break;
			case XSConstants.ID_DT:
				str = "string";
				break;
			case XSConstants.IDREF_DT:
				str = "string";
				break;
			case XSConstants.ENTITY_DT:
				str = "string";
				break;
			// Every integer-derived type, signed or unsigned, sized or not, gives "integer", so
			// range limits are not kept.
			case XSConstants.INTEGER_DT:
				str = "integer";
				break;
			case XSConstants.NONPOSITIVEINTEGER_DT:
				str = "integer";
				break;
			case XSConstants.NEGATIVEINTEGER_DT:
				str = "integer";
				break;
			case XSConstants.LONG_DT:
				str = "integer";
				break;
			case XSConstants.INT_DT:
				str = "integer";
				break;
			case XSConstants.SHORT_DT:
				str = "integer";
				break;
			case XSConstants.BYTE_DT:
				str = "integer";
				break;
			case XSConstants.NONNEGATIVEINTEGER_DT:
				str = "integer";
				break;
			case XSConstants.UNSIGNEDLONG_DT:
				str = "integer";
				break;
			case XSConstants.UNSIGNEDINT_DT:
				str = "integer";
				break;
			case XSConstants.UNSIGNEDSHORT_DT:
				str = "integer";
				break;
			case XSConstants.UNSIGNEDBYTE_DT:
				str = "integer";
				break;
			case XSConstants.POSITIVEINTEGER_DT:
				str = "integer";
				break;
			// List types, lists of unions included, give "list" without their item type.
			case XSConstants.LISTOFUNION_DT:
				str = "list";
				break;
			case XSConstants.LIST_DT:
				str = "list";
				break;
			// UNAVAILABLE_DT gets its own name instead of falling through to "unknown".
			case XSConstants.UNAVAILABLE_DT:
				str = "unavailable";
				break;		
			// There is no assignment here, so any code no case matches returns the initial
			// "unknown".
			default:
				break;
		}	
		return str;
	}
}
