package com.valvatia.common.html;

import com.valvatia.services.base.TaggedData;
import com.valvatia.services.base.TreeWalker;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * HTMLObject encapsulates knowledge of HTML via the TaggedData
 * struture in the com.valvatia.services.base package.  This class has
 * common functionality available to all HTML elements.
 */
public class HTMLObject {
	private TaggedData td; /* Wrapped element */

	/**
	 * Gets the teagged data governed by this class.
	 */
	public TaggedData getData() {
		return td;
	}
	private HTMLObject() {
		super();
	}
	/**
	 * Constructs an HTMLObject from the indicated element.
	 * @param data Underlying element governed by this class.
	 */
	public HTMLObject(TaggedData data) {
		td = data;
		// Every public constructor turns on case-insensitive attribute lookup for the wrapped
		// element.
		td.setAttributeIgnoreCase(true);
	}
	/**
	 * Constructs an HTMLObject and adds it as a child of the indicated parent.
	 * @param parent Parent object.
	 * @param tag Tag of this new HTML element.
	 */
	public HTMLObject(HTMLObject parent, String tag) {
		TaggedData newElement = parent.getData().addElement(tag);
		td = newElement;
		td.setAttributeIgnoreCase(true);
	}
	/**
	 * Adds the indicated text as a child of this HTML object.
	 * @param text Text to add to object.
	 */
	public void addText(String text) {
		td.addText(text);
	}
	/**
	 * Add an element with the given a tag name as a child to this HTML object.
	 * @param tagName Tag name of element added.
	 */
	public TaggedData addElementWithText(String tagName, String text) {
		return td.addElementWithText(tagName, text);
	}
	/**
	 * Add an element with the given a tag name as a child to this HTML object.
	 * @param tagName Tag name of element added.
	 */
	public TaggedData addElement(String tagName) {
		return td.addElement(tagName);
	}
	/**
	 * Adds the given tagged data object as a child to this HTML object.
	 */
	public TaggedData addTaggedData(TaggedData data) {
		return td.addTaggedData(data);
	}
	/**
	 * Adds copies of the tagged data object children as children of this
	 * HTML object.
	 */
	public void addTaggedDataChildren(TaggedData data) {
		td.copyTaggedDataChildren(data);
	}
	/**
	 * Moves the tagged data object children to this HTML object.
	 */
	public void moveTaggedDataChildren(TaggedData data) {
		td.moveTaggedDataChildren(data);
	}
	/**
	 * Returns the name of the underlying element.
	 */
	public String getElementName() {
		return td.getElementName();
	}
	/**
	 * Returns the parent of this HTMLObject
	 */
	public TaggedData getParent() {
		return td.getParent();
	}
	/**
	 * Returns element matching the given name
	 * of this HTMLObject
	 */
	public TaggedData getExactElement(String name) {
		return td.getExactElement(name);
	}
	/**
	 * Replace's the text value of an underlying text node
	 */
	public void replaceTextValue(String strTextValue)
	{
		td.replaceTextValue(strTextValue);
	} 

	/**
	 * Copies all of the attributes from the source TaggedData to 
	 * the target TaggedData.
	 */
	 
	public void copyAttributes(TaggedData source) {
		td.copyAttributes(source);
	}

	/**
	 * Attribute names that setAttributes never copies onto the element.
	 */
	private static HashSet attributesToSkip = new HashSet(5);

	static
	{
		attributesToSkip.add( "originaltype" );
		attributesToSkip.add( "featureid" );
	}

	/**
	 * Sets (key,value) pairs of attribute name/values from a Map.
	 * 
	 * @param attributes (key,value) pairs of attribute name/values.
	 */
	public void setAttributes( Map attributes ) {
		if (attributes != null) {
			for (
				Iterator i = attributes.entrySet().iterator();
				i.hasNext();
				) {
				Map.Entry e = ( Map.Entry ) i.next();

				String name = (String) e.getKey();
				// The skip check is case-sensitive, so only these exact lower-case names are
				// dropped; keys and values must be Strings or the casts fail.
				if ( !attributesToSkip.contains( name ) ) { // We skip this.
					td.setAttribute( name, (String) e.getValue());
				}
			}
		}
	}

	/**
	 * Constructs a new empty HTML object with the given tag.
	 */
	public HTMLObject(String tag) {
		super();
		td = new TaggedData(tag);
		td.setAttributeIgnoreCase(true);
	}
	/**
	 * Constructs an object with text data.
	 */
	public HTMLObject(String tag, String text) {
		super();
		td = new TaggedData(tag);
		td.setAttributeIgnoreCase(true);
		addText(text);
	}
	/**
	 * Sets the value of the given attribute.
	 * @param name Name atttribute
	 * @param value Value of the attribute.
	 */
	public void setAttribute(String name, String value) {
		// A null name is ignored silently; a null value is passed through to the element.
		if(name!=null){
			td.setAttribute(name, value);
		}
	}
	/**
	* Appends the value of the given attribute.
	* @param name Name atttribute
	* @param value Value of the attribute.
	*/
	public void appendAttribute(String name, String value) {
		if(name!=null && value!=null){
			String old_value=getAttribute(name);
			// Joins with a semicolon: old "a" plus "b" gives "a;b". A missing or empty old value
			// is replaced by the new value alone.
			if(old_value!=null &&!old_value.equals("")){
				StringBuffer sb=new StringBuffer(old_value.length()+1+value.length());
				sb.append(old_value);
				sb.append(";");
				sb.append(value);
				value=sb.toString();
			}
			setAttribute(name,value);
		}
	}
	/**
	 * Prepends the value of the given attribute.
	 * @param name Name atttribute
	 * @param value Value of the attribute.
	 */
	public void prependAttribute(String name, String value) {
		if(name!=null && value!=null){
			String old_value=getAttribute(name);
			// Same as appendAttribute with the new value first: old "a" plus "b" gives "b;a".
			if(old_value!=null &&!old_value.equals("")){
				StringBuffer sb=new StringBuffer(value.length()+1+old_value.length());
				sb.append(value);
				sb.append(";");
				sb.append(old_value);
				value=sb.toString();
			}
			setAttribute(name,value);
		}
	}

	/**
	 * Returns the value of the given attribute,
	 * @param name Name atttribute
	 */
	public String getAttribute(String name) {
		// A null name yields the empty string instead of reaching the element.
		String return_str="";
		if(name!=null){
			return_str=td.getAttribute(name);
		}
		return return_str;
	}
	/**
	 * Removes the indicated child.
	 */
	public void removeObject(HTMLObject child) {
		if (child != null)
			td.removeChild(child.getData());
	}
	/**
	 * Inserts the given object as a child of this HTMLObject
	 * and returns a valid HTMLObject that will represent the new
	 * child.
	 *
	 * @param child_data Data to add as a child.
	 */
	public HTMLObject insertObject(TaggedData child_data) {
		TaggedData new_child_data = addTaggedData(child_data);
		return new HTMLObject(new_child_data);
	}
	/**
	 * Inserts an HTMLObject as a child of this HTMLObject and
	 * returns the child.
	 * @param tag Tag of this new HTML element.
	 */
	public HTMLObject insertObject(String tag) {
		TaggedData new_data = addElement(tag);
		return new HTMLObject(new_data);
	}
	/**
	 * Inserts an HTMLObject as a child of this one and does the
	 * equivalent of setText on the new HTMLObject
	 */
	public HTMLObject insertObject(String tag, String text) {
		TaggedData new_data = addElement(tag);
		new_data.addText(text);
		return new HTMLObject(new_data);
	}
	/**
	 * Returns the nearest ancestor with the given tag, or null.
	 * @param tag java.lang.String
	 */
	public HTMLObject getAncestor(String tag) {
		HTMLObject parent = null;
		// The ancestor tag is matched ignoring case.
		TaggedData form_element = td.getTDAncestorIgnoreCase(tag);
		if (form_element != null) {
			TaggedData form_data = form_element;
			parent = new HTMLObject(form_data);
		}
		return parent;
	}
	/**
	 * Returns the name of the enclosing form, or null.
	 * @return java.lang.String
	 */
	public String getFormName() {
		String form_name = null;
		// Returns null when there is no enclosing form, whatever case its tag uses.
		TaggedData form_element = td.getTDAncestorIgnoreCase("FORM");
		if (form_element != null) {
			form_name = form_element.getAttribute("name");
		}
		return form_name;
	}
	/**
	 * Returns an HTMLObject corresponding to the parent of this object.
	 */
	public HTMLObject getParentObject() {
		HTMLObject parent = null;
		TaggedData parent_data = getParent();
		if (parent_data != null) {
			parent = new HTMLObject(parent_data);
		}
		return parent;
	}
	/**
	 * Returns the offsprings of this object corresponding to the given tag.
	 */
	public List getOffsprings(String tag) {
		List list = new ArrayList();
		List data_list = td.findChildrenByName(tag);
		for (int i = 0; i < data_list.size(); i++) {
			TaggedData new_data = (TaggedData) data_list.get(i);
			list.add(new HTMLObject(new_data));
		}
		return list;
	}
	/**
	 * Text and value pair; equality compares both fields and treats two nulls as equal.
	 */
	public static class TextValueEntry {
		String text = "";
		String value = "";
		public TextValueEntry(String text, String value) {
			this.text = text;
			this.value = value;
		}
		public boolean equals(Object other) {
			boolean isEqual = false;
			if (other != null) {
				TextValueEntry theOther = (TextValueEntry) other;
				String theValue = theOther.getValue();
				boolean isValueEqual =
					(theValue == null && value == null)
						|| (theValue != null
							&& value != null
							&& theValue.equals(value));
				String theText = theOther.getText();
				boolean isTextEqual =
					(theText == null && this.text == null)
						|| (theText != null
							&& this.text != null
							&& theText.equals(this.text));
				isEqual = isValueEqual && isTextEqual;
			}
			return isEqual;
		}
		public String getText() {
			return text;
		}
		public String getValue() {
			return value;
		}
	}

	/**
	 * Method findObjectByName.
	 * @param target_name
	 * @return HTMLObject
	 */
	public HTMLObject findObjectByName(String target_name) {
		HTMLObject object = null;
		// Returns the first node in walk order whose name attribute equals target_name exactly, or
		// null.
		TreeWalker w = new TreeWalker(td);
		for (TaggedData node = w.getNext();
			node != null;
			node = w.getNext()) {
			String name = node.getAttribute("name");
			if (name != null && name.equals(target_name)) {
				object = new HTMLObject(node);
				break;
			}
		}
		return object;
	}

	/**
	 * Method findObjectsByName.
	 * @param target_name
	 * @return List
	 */
	public List findObjectsByName(String target_name) {
		ArrayList controls = new java.util.ArrayList();
		TreeWalker w = new TreeWalker(td);
		for (TaggedData node = w.getNext();
			node != null;
			node = w.getNext()) {
			String name = node.getAttribute("name");
			if (name != null && name.equals(target_name)) {
				HTMLObject object = new HTMLObject(node);
				controls.add(object);
			}
		}
		return controls;
	}

	/**
	 * 
	 * Method findObjectsByType.
	 * @param obj_type
	 * @return List
	 */
	public List findObjectsByType(String obj_type) {
		ArrayList controls = new java.util.ArrayList();
		// A null type gives an empty list. Wrapping each visited node turns on case-insensitive
		// attributes for every node walked, not only for matches.
		if (obj_type != null) {
			TreeWalker w = new TreeWalker(td);
			for (TaggedData node = w.getNext();
				node != null;
				node = w.getNext()) {
				HTMLObject obj = new HTMLObject(node);
				if (obj.isType(obj_type)) {
					controls.add(obj);
				}
			}
		}
		return controls;
	}

	/**
	 * Returns whether this object matches the given control type.
	 * @return boolean
	 * @param obj_type java.lang.String
	 */
	public boolean isType(String obj_type) {
		boolean is_type = false;
		if (obj_type == null) {
			return false;
		}
		String tag = getElementName();
		// "All" matches any element.
		if (obj_type.equalsIgnoreCase("All")) {
			return true;
		}
		// If we are searching for input, and we find a tags that we 
		// naturally define in a html page
		if (obj_type.equalsIgnoreCase("input")) {
			// "input" also matches anything classed as a button, text input, select or checkbox
			// below; those types take the other branch, so the recursion ends after one level.
			is_type =
				tag.equalsIgnoreCase("Input")
					|| this.isType("Button")
					|| this.isType("TextInput")
					|| this.isType("Select")
					|| this.isType("CheckBox");
			return is_type;
		} else {
			String type = getAttribute("type");
			// A missing or empty type attribute counts as "text", as for a plain HTML input.
			if (type == null || type.equalsIgnoreCase("")) {
				type = "text";
			}
			// A tag equal to the type, ignoring case, always matches, e.g. "select" matches a
			// SELECT tag.
			if (tag.equalsIgnoreCase(obj_type)) {
				is_type = true;
			} else if (
				obj_type.equalsIgnoreCase("TextInput")
					&& tag.equalsIgnoreCase("input")
					&& type.equalsIgnoreCase("text")) {
				is_type = true;
			} else if (
				obj_type.equalsIgnoreCase("TextInput")
					&& tag.equals("LDT:TextInput")) {
				// LDT tag names are compared case-sensitively, unlike the plain HTML tag checks.
				is_type = true;
			} else if (
				obj_type.equalsIgnoreCase("CheckBox")
					&& tag.equals("LDT:CheckBox")) {
				is_type = true;
			} else if (
				obj_type.equalsIgnoreCase("CheckBox")
					&& tag.equalsIgnoreCase("Input")
					&& type.equalsIgnoreCase("checkbox")) {
				is_type = true;
			} else if (
				obj_type.equalsIgnoreCase("TextInput")
					&& tag.equalsIgnoreCase("TextArea")) {
				is_type = true;
			} else if (
				obj_type.equalsIgnoreCase("TextInput")
					&& tag.equalsIgnoreCase("LDT:TextArea")) {
				is_type = true;
			} else if (
				obj_type.equalsIgnoreCase("button")
					&& tag.equalsIgnoreCase("input")
					&& (
						type.equalsIgnoreCase("button")
							|| type.equalsIgnoreCase("submit"))) {
				// Inputs of type button or submit count as buttons.
				is_type = true;
			} else if (
				obj_type.equalsIgnoreCase("button")
					&& (tag.equals("LDT:Button") || tag.equals("LDT:ButtonInput"))) {
				is_type = true;
			} else if (
				obj_type.equalsIgnoreCase("select") && tag.equals("LDT:Select")) {
				is_type = true;
			} else if (
				obj_type.equalsIgnoreCase("table") && tag.equals("LDT:Table")) {
				is_type = true;
			} else if (
				obj_type.equalsIgnoreCase("link")
					&& (
						tag.equals("LDT:Link")
							|| tag.equals("LDT:TemplateLink")
							|| tag.equalsIgnoreCase("A"))) {
				is_type = true;
			}
		}
		return is_type;
	}

	/**
	 * Reparses the element's content: its element children are turned into HTML, removed, and
	 * parsed back in under the same element.
	 */
	public static void buildHTMLTree(TaggedData data) {
		TaggedData backup = new TaggedData(data.getElementName());
		backup.copyTaggedDataChildren(data);
		try {
			String html_str = "";
			for (TaggedData child = data.getFirstElementChild();
				child != null;
				child = child.getNextElementSibling()) {
				// Only element children are serialized, so text sitting directly under data is not
				// part of the reparsed string.
				html_str += child.toHTML();
			}
			data.removeChildren();
			FastHTMLParser parser = new FastHTMLParser();
			StringReader reader = new StringReader(html_str);
			// On a ParserException the old children are put back.
			parser.parseHTML(reader, data, true);
		} catch (ParserException e) {
			data.removeChildren();
			data.copyTaggedDataChildren(backup);
		}
	}

}
