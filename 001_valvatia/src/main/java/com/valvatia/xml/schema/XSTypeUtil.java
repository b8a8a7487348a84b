package com.valvatia.xml.schema;

/**
 * A class to map schema simple type codes to value type names.
 */

public class XSTypeUtil {
	
	
	
	/**
	 * Maps a numeric simple-type code to a coarse value-type name. Many codes share a name: 20
	 * through 29 all give "string" and 30 through 42 "integer". Code 45 gives "unavailable", while
	 * any code outside 1 to 45, including 0 and negatives, gives "unknown".
	 */
	public static String getValueTypeString(short dataType) {
		String str = "unknown";
		switch(dataType) {
			case 1:
				str = "string";
				break;
			case 2:
				str = "string";
				break;
			case 3:
				str = "boolean";
				break;
			case 4:
				str = "decimal";
				break;
			case 5:
				str = "float";
				break;
			case 6:
				str = "double";
				break;
			case 7:
				str = "duration";
				break;
			case 8:
				str = "datetime";
				break;
			case 9:
				str = "time";
				break;
			case 10:
				str = "date";
				break;
			case 11:
				str = "date";
				break;
			case 12:
				str = "year";
				break;
			case 13:
				str = "date";
				break;
			case 14:
				str = "date";
				break;
			case 15:
				str = "date";
				break;
			case 16:
				str = "binary";
				break;
			case 17:
				str = "binary";
				break;
			case 18:
				str = "uri";
				break;
			case 19:
				str = "QName";
				break;
			case 20:
				str = "string";
				break;
			case 21:
				str = "string";
				break;
			case 22:
				str = "string";
				break;
			case 23:
				str = "string";
				break;
			case 24:
				str = "string";
				break;
			case 25:
				str = "string";
				break;
			case 26:
				str = "string";
				break;
			case 27:
				str = "string";
				break;
			case 28:
				str = "string";
				break;
			case 29:
				str = "string";
				break;
			case 30:
				str = "integer";
				break;
			case 31:
				str = "integer";
				break;
			case 32:
				str = "integer";
				break;
			case 33:
				str = "integer";
				break;
			case 34:
				str = "integer";
				break;
			case 35:
				str = "integer";
				break;
			case 36:
				str = "integer";
				break;
			case 37:
				str = "integer";
				break;
			case 38:
				str = "integer";
				break;
			case 39:
				str = "integer";
				break;
			case 40:
				str = "integer";
				break;
			case 41:
				str = "integer";
				break;
			case 42:
				str = "integer";
				break;
			case 43:
				str = "list";
				break;
			case 44:
				str = "list";
				break;
			case 45:
				str = "unavailable";
				break;		
			default:
				break;
		}	
		return str;
	}
}
