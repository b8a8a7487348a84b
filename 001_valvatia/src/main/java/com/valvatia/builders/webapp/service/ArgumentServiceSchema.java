/*
 * Presents a list of name/type argument pairs through the ServiceSchema interface, so plain method
 * arguments can be treated like a flat schema. The constructor runs init once. init normalizes
 * each declared type with normalizeArgType, records each argument whose normalized type is
 * accepted as both a leaf and a child element, and clears the validity flag for any other
 * argument. The query methods then read this state. There are no containers or repeating data,
 * field types are looked up again from the original pairs, and the element name is fixed.
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A wrapper for an argument list as a replacement for a Schema.
 * It implements the ServiceSchema interface.
 */
public class ArgumentServiceSchema implements ServiceSchema {

	/**
	 * Held by reference, not copied, so getFieldType and isValidData see the caller's list as it
	 * is when they run, not as it was at construction.
	 */
	private List argumentList;
	/**
	 * Both lists receive the same names in the same order during init; an argument with an
	 * unaccepted type appears in neither.
	 */
	private List leafElements = new ArrayList();
	private List childElements = new ArrayList();

	/**
	 * Accepted normalized types. "IXml" and "hexBinary" results from normalizeArgType are absent,
	 * so arguments of those types clear argumentTypesValid.
	 */
	private static String[] validTypes = new String[]{
		"int",
		"double",
		"float",
		"long",
		"boolean",
		"short",
		"byte",
		"string",
		"decimal",
		"dateTime",
	};
	private static String XML_TYPE = "IXml";

	private static List validTypeList = new ArrayList(Arrays.asList(validTypes));
	/**
	 * Set only when the sole argument normalizes to IXml, which lets isValidData accept that case
	 * even though the same type marks the arguments invalid.
	 */
	private boolean isSingleArgXml = false;
	private boolean argumentTypesValid = true;
	
	public ArgumentServiceSchema(List argumentList){
		init(argumentList);
	}
	
	
	/**
	 * Each value must be a non-null String type name, since normalizeArgType calls endsWith on it.
	 * Example: [("count","java.lang.Integer"), ("doc","IXml")] gives leaf and child lists
	 * ["count"] and argumentTypesValid false; isSingleArgXml stays false because there are two
	 * arguments.
	 */
	private void init(List argumentList){
		this.argumentList = argumentList;
		for(Iterator iter = argumentList.iterator(); iter.hasNext();){
			NameValuePair arg = (NameValuePair)iter.next();
			String argType = normalizeArgType((String)arg.getValue());
			if(XML_TYPE.equals(argType) && argumentList.size() == 1){
				isSingleArgXml = true;
			}
			if(validTypeList.contains(argType)){
				leafElements.add(arg.getName());
				childElements.add(arg.getName());
			}
			else {
				argumentTypesValid = false;
			}
		}
	}
	
	/**
	 * Wraps a single return type as one argument named "returnValue", so a method result is
	 * described the same way as parameters. A "void" type normalizes to null, which is not
	 * accepted and leaves the schema invalid.
	 */
	public ArgumentServiceSchema(String dataType){
		List args = new ArrayList();
		args.add(new SimpleNameValuePair("returnValue", dataType));
		init(args);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.service.ServiceSchema#getSchemaPath()
	 */
	public String getSchemaPath() {
		return null;
	}
	
	public boolean isSingleArgXml(){
		return isSingleArgXml;
	}
	
	/**
	 * An empty argument list leaves this true, unlike isValidData.
	 */
	public boolean isValid(){
		// Can be true or false
		return argumentTypesValid;
	}


	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.service.ServiceSchema#isValidData()
	 */
	public boolean isValidData() {
		// Example: a single IXml argument gives true although argumentTypesValid is false; an
		// empty list gives false; two accepted arguments give true.
		return isSingleArgXml || (argumentTypesValid && argumentList.size() > 0);
	}


	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.service.ServiceSchema#getFieldType(java.lang.String)
	 */
	public String getFieldType(String elementName) {
		// Returns the normalized type of the first pair whose name equals elementName, so
		// duplicate names resolve to the earliest entry.
		for(Iterator iter = argumentList.iterator(); iter.hasNext();){
			NameValuePair nvp = (NameValuePair)iter.next();
			if(nvp.getName().equals(elementName)){
				return normalizeArgType((String)nvp.getValue()) ;
			}
		}
		// Assume string data type
		return "string";
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.service.ServiceSchema#isRepeatingData(java.lang.String)
	 */
	public boolean isRepeatingData(String elementName) {
		return false;
	}


	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.service.ServiceSchema#isContainer(java.lang.String)
	 */
	public boolean isContainer(String elementName) {
		return false;
	}


	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.service.ServiceSchema#getContainerElements()
	 */
	public List getContainerElements() {
		return new ArrayList();
	}


	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.service.ServiceSchema#getChildElements(boolean)
	 */
	public List getChildElements(boolean topLevelOnly) {
		// Names containing "/" are treated as nested and dropped; for names without "/" both
		// branches return the same names.
		if(topLevelOnly){
			List results = new ArrayList();
			for(Iterator iter = childElements.iterator(); iter.hasNext();){
				String elementName = (String)iter.next();
				if(elementName.indexOf("/") == -1){
					results.add(elementName);
				}
			}
			return results;
		}
		else {
			// Returns the internal list itself, so changes made by the caller alter this schema's
			// child elements.
			return childElements;
		}
		
	}


	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.service.ServiceSchema#getLeafElements()
	 */
	public List getLeafElements() {
		return leafElements;
	}


	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.service.ServiceSchema#isRepeatingData()
	 */
	public boolean isRepeatingData() {
		return false;
	}


	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.service.ServiceSchema#getElementName()
	 */
	public String getElementName() {
		return "arguments";
	}


	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.service.ServiceSchema#getRepeatingElementName()
	 */
	public String getRepeatingElementName() {
		return null;
	}

	
	/**
	 * Strips a trailing "[]", then a "java.lang." or "java.util." prefix (both ten characters),
	 * maps wrapper and known class names to schema type names, keeps primitive names, and re-adds
	 * "[]". Example: "java.lang.Integer[]" becomes "Integer", maps to "int" and returns "int[]";
	 * "java.math.BigDecimal" keeps its prefix but matches by suffix and gives "decimal".
	 */
	private String normalizeArgType(String type){
		
		String originalType = type;
		boolean isArray = type.endsWith("[]");
		if(isArray){
			type = type.substring(0,type.length()-2);
		}
		
		// Starts as the array-stripped but still prefixed name; primitive names such as "int"
		// reach the end with this value unchanged.
		String argType = type;
		if(type.startsWith("java.lang.") || type.startsWith("java.util.")){
			type = type.substring(10);
		}
		
		if(type.equals("Integer")){
			argType = "int";
		}
		else if(type.equals("Double")){
			argType = "double";
		}
		else if(type.equals("Float")){
			argType = "float";
		}
		else if(type.equals("Long")){
			argType = "long";
		}
		else if(type.equals("Boolean")){
			argType = "boolean";
		}
		else if(type.equals("Short")){
			argType = "short";
		}
		else if(type.equals("Byte")){
			argType = "byte";
		}
		else if(type.equals("String")){
			argType = "string";
		}
		else if(type.equals("Object")){
			argType = "string";
		}
		else if(type.equals("void")){
			argType = null;
		}
		else if(type.endsWith("BigDecimal")){
			argType = "decimal";
		}
		else if(type.endsWith("Hex")){
			argType = "hexBinary";
		}
		else if (type.equals("Date")){
			argType = "dateTime";
		}
		else if(type.endsWith("IXml")){
			argType = "IXml";
		}
		else if(!(type.equals("string") 
		|| type.equals("byte") 
		|| type.equals("short") 
		|| type.equals("int") 
		|| type.equals("long") 
		|| type.equals("float")
		|| type.equals("double")
		|| type.equals("boolean")
		|| type.equals("short")
		|| type.equals("byte")
		)){
			// Unknown names are returned as given, prefix included, so "my.pkg.Foo[]" comes back
			// as "my.pkg.Foo[]"; the suffix is removed here only to be added back below.
			argType = isArray ? originalType.substring(0, originalType.length() - 2) : originalType;
		}
		
		// Arrays keep their suffix, so "int[]" is not in the accepted list and marks the arguments
		// invalid.
		if(isArray){
			argType = argType + "[]";
		}
		
		
		return argType;
	}
	
	
	
}
