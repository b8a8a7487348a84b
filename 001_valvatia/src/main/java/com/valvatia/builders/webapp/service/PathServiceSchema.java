package com.valvatia.builders.webapp.service;

import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.schema.ElementPathData;
import com.valvatia.xml.schema.Schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A wrapper for a schema path as a replacement for a Schema. 
 */
public class PathServiceSchema implements ServiceSchema {
	/**
	 * Stays null when the path has no "/" or names an unknown schema. isValid reports this, and
	 * getFieldType dereferences it without checking.
	 */
	private Schema schema;
	private String schemaName;
	private String elementName;
	private String elementPath;
	private String schemaPath;
	private boolean isRepeatingData;
	private String repeatingElementName;
	private List leafElements = new ArrayList();
	private List childElements = new ArrayList();
	private List attribs = new ArrayList();
	private WebApp webApp;

	/**
	 * Use for when the returnValue in a builder call is simply an element name as a Schema path.
	 * For ex. returnValue = "myResultSchema/myParent/myChild"
	 * 
	 * @param webApp
	 * @param schemaPath
	 */
	public PathServiceSchema (WebApp webApp, String schemaPath) {
		this.webApp = webApp;
		this.schemaPath = schemaPath;
		initialize (schemaPath);
	}
	
	public boolean isValid(){
		return schema != null;
	}
	
	
	public String getSchemaPath(){
		return schemaPath;
	}

	// Split the schema path into schema name, element path and element name, then collect the child, leaf and attribute paths
	private void initialize (String schemaPath) {
		// A null path leaves every name null and every list empty.
		if (schemaPath == null) return;
		// Everything from the first "(" onward is dropped. For example, "Res/Root/Item (x)"
		// becomes "Res/Root/Item".
		int idx = schemaPath.indexOf("(");
		if (idx != -1) {
			schemaPath = schemaPath.substring (0, idx).trim();
		}
		// The text before the first "/" is the schema name and the rest is the element path. For
		// example, "myResultSchema/myParent/myChild" gives elementPath "myParent/myChild" and
		// elementName "myChild".
		idx = schemaPath.indexOf("/");
		if (idx < 0) return;
		schemaName = schemaPath.substring(0, idx);
		elementPath = schemaPath.substring(idx+1);

		elementName = schemaPath.substring(idx+1);
		if(webApp.getSchema(schemaName)!= null){
			schema = webApp.getSchema(schemaName).getSchema();
		}
		idx = elementName.lastIndexOf("/");
		if (idx > 0) {
			elementName = elementName.substring (idx + 1);
		}
		
		isRepeatingData = false;

		if (schema == null) return;
		ElementPathData epd = schema.getElementPathData (elementPath);
		if (epd != null) {
			List children = epd.getChildElementPathDataList ();
			// Only the first child is examined. If its maxOccurs is above 1, its name becomes a
			// prefix stripped from the descendant paths below.
			if (children.size() > 0) {
				epd = (ElementPathData) children.get (0);
				isRepeatingData = epd.getMaxOccurs () > 1;
				if (isRepeatingData)
					repeatingElementName = epd.getName ();
			}
		}
		try {
			List elementList = schema.getElements ();
			List attribList = schema.getAttributes ();
			List nonLeafElements = schema.getNonLeafElements();
			// The trailing "/" keeps a sibling such as "RootX/a" from matching element path
			// "Root".
			String elementPlusSlash = elementPath + "/";
			String repeatingElementNamePlusSlash = repeatingElementName == null ? null : StringUtil.strcat(repeatingElementName,"/");
			for (int i = 0; i < elementList.size (); i++) {
				String el = (String) elementList.get(i);
				if (el.startsWith(elementPlusSlash)) {
					String xpath = el.substring(elementPlusSlash.length());
					// The repeating element itself is left out. Its descendants are stored
					// relative to it, so "Item/Price" becomes "Price".
					if (!xpath.equals (repeatingElementName)) {
						if (isRepeatingData && xpath.startsWith(repeatingElementNamePlusSlash)) {
							xpath = xpath.substring(repeatingElementNamePlusSlash.length());
						}
						childElements.add(xpath);
					}
				}
			}
			// Once the non-leaf paths are removed, only leaves remain for the second pass.
			elementList.removeAll(nonLeafElements);
			// These lists are replaced, not appended to, so they hold only this pass's results.
			leafElements = new ArrayList ();
			attribs = new ArrayList ();
			for (int i = 0; i < elementList.size (); i++) {
				String el = (String) elementList.get(i);
				if (el.startsWith(elementPlusSlash)) {
					String xpath = el.substring(elementPlusSlash.length());
					if (isRepeatingData && xpath.startsWith(repeatingElementNamePlusSlash)) {
						xpath = xpath.substring(repeatingElementNamePlusSlash.length());
					}
					leafElements.add(xpath);
				}
			}
			for (Iterator iter = attribList.iterator (); iter.hasNext ();) {
				String path = (String) iter.next ();
				idx = path.indexOf("@");
				// Only paths with "@" after the first character are kept. Attributes stay full
				// schema paths, not relative ones.
				if (idx < 1) continue;
				attribs .add (path);
			}
		} catch (Exception e) {
			// Schema lookup failures leave this method as WrappedException, so the constructor
			// declares no checked exceptions.
			throw new WrappedException (e);
		}
	}
	
	/**
	 * Return the Schema field type (i.e. string, int) of the leafElement denoted by elementName
	 * @param elementName
	 * @return the field type, or "string" if the element is not found in the schema
	 */
	public String getFieldType (String elementName) {
		// Names are relative to the repeating element, so its name is prefixed before joining with
		// elementPath.
		if (repeatingElementName != null) {
			elementName = StringUtil.strcat(repeatingElementName, "/", elementName);
		}
		String fullPath = StringUtil.strcat(elementPath,"/",elementName);
		ElementPathData epd = schema.getElementPathData(fullPath);
		if( epd == null){  // Element not found in the schema
			return "string";
		}
		return epd.getTypeName();
	}
	
	/**
	 * Return whether or not the given element in the schema is part of a repeating element sequence
	 * @param elementName - may be a fully qualified XPath, or a relative XPath from this repeating sequence.
	 * @return whether or not the given element in the schema is part of a repeating element sequence
	 */
	public boolean isRepeatingData(String elementName) {
		if (repeatingElementName != null) {
			elementName = StringUtil.strcat(repeatingElementName, "/", elementName);
		}
		String fullPath = StringUtil.strcat(elementPath,"/",elementName);
		ElementPathData epd = schema == null ? null : schema.getElementPathData(fullPath);
		return epd != null && epd.getMaxOccurs() > 1;
	}

	/**
	 * Return whether or not the given element in the schema represents a complex element that contains children 
	 * @param elementName - may be a fully qualified XPath, or a relative XPath from this repeating sequence.
	 * @return whether or not the given element in the schema represents a complex element that contains children
	 */
	public boolean isContainer(String elementName) {
		// An invalid schema answers false instead of attempting a path lookup.
		if(!this.isValid()){
			return false;
		}
		else {
			if (repeatingElementName != null) {
				elementName = StringUtil.strcat(repeatingElementName, "/", elementName);
			}	
			String fullPath = StringUtil.strcat(elementPath,"/",elementName);
			ElementPathData epd = schema.getElementPathData(fullPath);
			if(epd == null){
				return false;
			}
			else {
				return epd.hasChildElements();
			}
		}
	}
	
	/**
	 * Return a list of elements in the schema whose children will be returned. List will contain elements of type String.
	 * @return a list of elements whose children will be returned
	 */
	public List getContainerElements() {
		List containers = new ArrayList();
		if(!this.isValid()){
			return containers;
		}
		else {
			// Runs one schema path lookup per child element.
			for(Iterator iter = this.getChildElements(false).iterator(); iter.hasNext();){
				String elementName = (String)iter.next();
				if(this.isContainer(elementName)){
					containers.add(elementName);
				}
			}
			return containers;
		}
	}
	
	/**
	 * Return a list of the child elements of the this schema. List will contain elements of type String.
	 * @param topLevelOnly true for only immediate children, false for all nested children
	 * @return a list of the child elements of this schema
	 */
	public List getChildElements(boolean topLevelOnly) {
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
			return childElements;
		}
	}
	
	/**
	 * Return a list of the leaf elements of this schema. List will contain elements of type String.
	 * @return a list of the leaf elements of this schema
	 */
	public List getLeafElements () {
		return leafElements;
	}
	public List getAttributes () {
		return attribs;
	}
	
	/**
	 * Return whether this schema begins with a repeating element
	 * @return whether this schema starts with a repeating element
	 */
	public boolean isRepeatingData() {
		return isRepeatingData;
	}

	/**
	 * Return the name of the last element in the schema path
	 * @return the name of the last element in the schema path
	 */
	public String getElementName() {
		return elementName;
	}
	
	/**
	 * If repeating, return the name of the repeating element
	 * @return the name of the repeating element
	 */
	public String getRepeatingElementName() {
		return repeatingElementName;
	}
}
