package com.valvatia.services.base;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.appserver.utils.FreeBase64Decoder;
import com.valvatia.appserver.utils.FreeBase64Encoder;
import com.valvatia.util.HashtableIgnoreCase;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.xml.XmlElement;
import com.valvatia.util.xml.XmlNode;

import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * This class implements the ITaggedData interface. It stores data in the form
 * of XML.
 */
public class TaggedData extends XmlElement implements ITaggedData, IXml
{
  /*
   * Constants for supported data types
   */
  final static public int TD_BYTE   = 1;
  final static public int TD_BYTE_ARRAY    = 2;
  final static public int TD_INTEGER       = 3;
  final static public int TD_LONG          = 4;
  final static public int TD_DOUBLE        = 5;
  final static public int TD_FLOAT         = 6;
  final static public int TD_SHORT         = 7;
  final static public int TD_DATE          = 8;
  final static public int TD_TIME          = 9;
  final static public int TD_TIMESTAMP     = 10;
  final static public int TD_RESULTSET     = 11;
  final static public int TD_MAP           = 12;
  final static public int TD_LIST          = 13;
  final static public int TD_STRING        = 14;
  final static public int TD_BOOLEAN       = 15;
  final static public int TD_XML           = 16;
  final static public int TD_OBJECT        = 17;

  /**
   * These strings identify the specific tagged data type 
   */
  final static public String strTagByte	       = "Byte";
  final static public String strTagByteArray   = "ByteArray";
  final static public String strTagInteger     = "Integer";
  final static public String strTagLong        = "Long";
  final static public String strTagDouble      = "Double";
  final static public String strTagFloat       = "Float";
  final static public String strTagShort       = "Short";
  final static public String strTagDate        = "Date";
  final static public String strTagTime        = "Time";
  final static public String strTagTimestamp   = "Timestamp";
  final static public String strTagResultSet   = "ResultSet";
  final static public String strTagMap		   = "Map";
  final static public String strTagList	       = "List";
  final static public String strTagString      = "String";
  final static public String strTagBoolean     = "Boolean";
  final static public String strTagXMLData     = "XMLData";
  final static public String strTagObject      = "Object";
  
  private static HashMap typesFromClass = new HashMap();
  private static HashMap classFromTypes = new HashMap();
  private static HashtableIgnoreCase typeIntFromLowerCaseTypes = new HashtableIgnoreCase(100);
  static boolean initialized = false;

  // cached classes of the supported types
  static Class byteClass = null;
  static Class byteArrayClass = null;
  static Class integerClass = null;
  static Class longClass = null;
  static Class doubleClass = null;
  static Class floatClass = null;
  static Class shortClass = null;
  static Class sqlDateClass = null;
  static Class sqlTimeClass = null;
  static Class sqlTimestampClass = null;
  static Class mapClass = null;
  static Class listClass = null;
  static Class stringClass = null;
  static Class booleanClass = null;
  static Class taggedDataClass = null;
  static Class ixmlClass = null;
  static Class objectClass = null;

  /**
   * Constructor
   */
  public TaggedData()
  {
  }

  /**
   * Constructor with a parent and element name
   */
  public TaggedData(TaggedData parent, String strElementName)
  {
	  super(parent,strElementName);
  }


  /**
   * Constructor with a parent, element name and namespace
   */
  public TaggedData(TaggedData parent, String strElementName,String namespaceURI)
  {
		super(parent,strElementName,namespaceURI);
  }


  /**
 * This is new constructor for taggedData. 
 * @param strRootElement Name of the root element for this taggedData object. 
 * @param bPreserveWhitespace
 */
	public TaggedData(String strRootElement, boolean bPreserveWhitespace) {
		super(strRootElement);
	}


  /**
   * This is method creates a xml document with the elements passed in. 
   *
   * @param strRootElement Name of the root element for this taggedData object. 
   */
  public TaggedData(String strRootElement)
  {
	super(strRootElement);
  }
  
  /**
   * This is method creates a xml document with the elements passed in. 
   *
   * @param strRootElement Name of the root element for this taggedData object. 
   */
  public TaggedData(String strRootElement,String uri) {
	super(strRootElement,uri);
  }

  /**
   * Creates a new empty TaggedData instance.
   */
  protected XmlElement newInstance()
  {
  	try
  	{
  		return new TaggedData();
    }
  	catch(Exception e)
  	{
  	   throw new OutOfMemoryError();
  	}
  }
  
  /**
   * Write this element as XML.
   */
	public void write(Writer out) throws IOException {	  	      		  
		writeXml(out);  		
	}
	
	
  /**
   * Factory method that uses the given name and returns TaggedData
   */
	public static TaggedData createElement(String strElementName) {
		return new TaggedData(strElementName,false);
	}
  
  /**
   * Factory method that returns TaggedData
   */
  public static TaggedData createElement(String strElementName, String namespaceURI)
  {
    return new TaggedData(strElementName,namespaceURI);
  }

  public IXml create(String name) {
	  return new TaggedData(name);
  }
  
  
 
  public IXml createPath(String path) {
	  // Unlike addElement, an existing element at the path is returned rather than duplicated.
	  IXml result = findElement(path);
	  if (result == null) result = addElementNode(path,this,false);
	  return result;
  }
  
  /**
   * Rename the child element that is passed in to the new name.
   *
   * @param tdChild The child to rename.
   * @param strNewName The new name of the child.
   */
  public TaggedData renameChildElement(TaggedData tdChild, String strNewName)
  {
  	tdChild.renameElement(strNewName);
  	return tdChild;
  }

  public void insertBefore(IXml newChild, IXml refChild) {
	  insertBefore((TaggedData)newChild, (TaggedData)refChild);
  }
  
  
  /**
   	Insert the given node as a child immediately before the given refChild (sibling).
   	if refChild is null, add new node as the last child (same as add 'newChild')
   @param newChild The new child to use for the insert, this node is moved in the node tree.
   @param refChild existing sibling node to insert before
   @return TaggedData Return the new child node.
   */
  public TaggedData insertBefore(TaggedData newChild,TaggedData refChild)
  {
		insertBefore(newChild,refChild,false);
		return newChild;
 }
  
  /**
   	just a shortened form of insertBefore, but this does checking for refChild being null.
   	this node will move to be immediately before refChild
   @param refChild existing sibling node to insert before
   */
  public void insertBefore(TaggedData refChild)
  {
	if (refChild != null) insertBefore(this,refChild,false);
 }


  /**
   * Move this node After the given element/sibelement.
   * @param refChild existing sibling node to move this node after
   */
  public void moveAfter(TaggedData refChild) {
	  // Nothing happens unless refChild is a sibling of this node. When refChild is last, next is
	  // null and, as with insertBefore, this node goes to the end.
	  if (refChild == null) return;
	  if (refChild.getParent() != getParent()) return;
	  //it is a sibling...
	  TaggedData next = refChild.getNextElementSibling();
	  if (next == this) return;	//no changes (this is a sibling already immeiately after)
	  getParent().insertBefore(this,next,false);
  }

  
  /**
   * Add a new child to the current node
   *
   * @param strElementName Adds a new child with this name.
   */
  public TaggedData addElement(String strElementName)
  {
  	// A null name returns this node, so the typed adders called with a null name write onto this
  	// node itself.
  	if(strElementName == null)
  		return this;
  		
    return addElementNode(strElementName,this,false);
  }

  /**
   * Add the children from the input list to this XmlNode
   * element by element.
   * 
   * @param elements
   */
  public void addElements(List elements) {
	  for (int i = 0; i < elements.size(); i++) {
		  TaggedData element = (TaggedData)elements.get(i);
		  addTaggedData(element);
	  }
  }
  
  /**
   * Add a new child to the current node in the sorted position.
   * A sorted position is calculated based on tagName collation.
   *
   * @param strElementName Adds a new child with this name in sorted position.
   */
  public TaggedData addElementInSortedPosition(String strElementName)
  {
    return addElementNode(strElementName,this,true);
  }


  /**
   * Replace the current value of the given path with new child
   *
   * @param strElementName Name of the child to update.
   * @param tdNewValue The new child value.
   */
  public TaggedData replaceElement(String strElementName, TaggedData tdNewValue)
  {
  	TaggedData tdObject = getExactElement(strElementName);
  	if(tdObject != null)
  	{
  		// Only the first exact match is removed. The new element is then appended at the end, not
  		// in the old position. Its intermediate elements are reused by addElement and may belong
  		// to a different parent than the removed node.
  		tdObject.getParent().removeChild(tdObject);
  	}

    //addElement analyzes the path and creates intermediate nodes.
    tdObject = addElement(strElementName);
  	// The content of tdNewValue (data, object, children, attributes) is copied in. tdNewValue
  	// itself and its name stay where they were.
  	tdObject.copyAllTaggedDataChildren(tdNewValue);
    return tdObject;
  }

  /**
   * Insert the new child and delete the old child
   *
   * @param newChild The new child to use for the insert,
   * this will be moved in the node tree.
   * @param oldChild The old child to delete, the node will be deleted.
   */
  public void replaceChild(IXml newChild, IXml oldChild) {
	  // The new child is inserted first so that oldChild is still in place to mark the position,
	  // and then oldChild is removed.
	  insertBefore((TaggedData)newChild,(TaggedData)oldChild);
	  removeChild((TaggedData)oldChild);
  }
  
  /**
   * Replace the current child with the new child and delete the old child.
   *
   * @param strChild Name of the child to update.
   * @param tdNewValue The new child value.
   */
  public TaggedData replaceChildElement(String strChild, TaggedData tdNewValue)
  {
  	TaggedData tdNewObj;

  	TaggedData tdObject = getExactElement(strChild);
    if(tdObject == null)
        return null;
    TaggedData tdParent = tdObject.getParent();
    // tdNewValue itself is moved into the tree, not copied. When the path is missing, the tree is
    // unchanged and null is returned.
    tdNewObj = tdParent.insertBefore(tdNewValue,tdObject);
    tdParent.removeChild(tdObject);
    return tdNewObj;
  }


  /**
   * Replace the child value with new text value
   *
   * @param strElementName Name of the child to update.
   * @param strNewValue The new text for the child.
   */
  public void replaceTextValue(String strElementName, String strNewValue)
  {
  	// When the element is missing, addElementWithText creates the path and the text is added to
  	// the new element.
  	TaggedData tdObject = getExactElement(strElementName);
    if (tdObject != null)
    {
    	tdObject.replaceTextValue(strNewValue);
    }
    else
    {
    	addElementWithText(strElementName,strNewValue);
    }
  }

  /**
   * Get the text of the first exact path, or of the second one if the first is not found.
   *
   * @param strElementName1 Name of the child to look for.
   * @param strElementName2 Name of the second child to look for.
   */
  public String getEitherExactElementText(String strElementName1,String strElementName2)
  {
    // getExactElementText returns "" for an element that exists but has no text, so the second
    // path is tried only when the first element is missing.
    String ret = getExactElementText(strElementName1);
    if(ret == null)
      ret = getExactElementText(strElementName2);
  	return ret;
  }

  /**
   * Get the first child element of this element
   */
  public IXml getFirstChildElement() {
	  return (IXml)getFirstChild();
  }
  
  /**
   * Get the next sibling element of this element
   */
  public IXml getNextSiblingElement() {
	  return (IXml)getNextSibling();
  }
  
  /**
   * Get the previous sibling element of this one or null.
   */
  public IXml getPreviousSiblingElement() {
	  return getPreviousElementSibling();
  }
  
  
  /**
   * Get the first child element of this element
   */
  public TaggedData getFirstElementChild() {
	  return (TaggedData)getFirstChild();
  }

  /**
   * Get the next sibling element of this element
   *
   */
  public TaggedData getNextElementSibling() {
	  return (TaggedData)getNextSibling();
  }
  
  /**
   * Get the previous Element sibling element of this one or null.
   */
  public TaggedData getPreviousElementSibling() {
	  XmlNode prev = getPreviousSibling();
	  while (prev != null && !(prev instanceof TaggedData)) prev = prev.getPreviousSibling();
	  return (TaggedData)prev;
  }

  /**
   * Return the parent of this element
   *
   */
  public TaggedData getParent()
  {
    return (TaggedData)getParentNode();
  }

  /**
   * Return the parent of this element
   *
   */
  public IXml getParentElement()
  {
    return (IXml)parent;
  }


  /**
   * Add a new Element with text value
   *
   * @param strElementName Name of the child to update.
   * @param strTextValue The new text for the child.
   */
  public TaggedData addElementWithText(String strElementName, String strTextValue)
  {
  	 TaggedData td = null;

  	 // A null name puts the text on this node. addObjectAsXML relies on this.
  	 if(strElementName == null)
  	 	td = this;
  	 else
  	 	td = addElement(strElementName);
  	 td.addText(strTextValue);
  	 return td;
  }


  /**
   * Get the child text of the current path
   *
   * @param strElementName Name of the child to look for.
   */
  public String getExactElementText(String strElementName)
  {
    XmlElement node = getExactElement(strElementName);
    if (node == null)
       return null;
    return node.getElementTextValue();
  }

    
  /**
   * Get the child text of the current path
   *
   * @param strElementName Name of the child to look for.
   */
  public String getText(String strElementName)
  {
    return getExactElementText(strElementName);
  }

    
  /**
   * Get the child text of the current node.
   */
  public String getText()
  {
    return getElementTextValue();
  }

  
  /**
   * Set the child text of the current path
   *
   * @param strElementName Name of the child to look for.
   */
  public void setText(String strElementName,String strValue)
  {
    TaggedData node = getOrCreateElement(strElementName);
    node.replaceTextValue(strValue);
  }
    
  /**
   * Set the child text of the current node.
   */
  public void setText(String strValue)
  {
    replaceTextValue(strValue);
  }

  /**
   * Get the text and all of it's values.
   *
   * @param strElementName The new element name.
   */
  public String getElementTextValue(String strElementName)
  {
    XmlElement node = getElement(strElementName);
    if(node == null)
      return null;
    return node.getElementTextValue();
  }

  /**
   * Override the default method of XmlElement
   * and make sure not to return null.
   * Get the text value of the current node.
   *
   * @return String The text of this node.
   */
  public String getElementTextValue()
  {
    // The result is never null. Callers tell a missing element (null) from an empty one ("") by
    // the lookup, not by this value.
    String strValue = super.getElementTextValue();
    if(strValue == null)
      return "";
    return strValue;
  }

  /**
   * Copies the given taggedData object with its children.
   *
   * @param taggedDataInput The object to copy.
   */
  public TaggedData copyElement(TaggedData taggedDataInput)
  {
  	if (taggedDataInput == null)
  	{
  		return null;
  	}
    return (TaggedData)copyElementWithChildren(taggedDataInput);
  }

  /**
   * Move the taggedData object to be a child of the current node.
   *
   * @param taggedDataInput The element to add.
   */
  public TaggedData addElement(TaggedData taggedDataInput)
  {
  	// The input must not be null. It is detached from its old parent first so that it is never in
  	// two trees. No check is made for an existing child with the same name.
  	TaggedData parent = taggedDataInput.getParent();
  	if (parent != null) parent.removeChild(taggedDataInput);
  	//This version just appends, doesn't check for an existing node.
  	appendChild(taggedDataInput);
  	return taggedDataInput;
  }

  /**
   * Make a copy the taggedData object, add the new child onto the current xml document
   *
   * @param taggedDataInput The element to add.
   */
  public TaggedData addElementChild(TaggedData taggedDataInput)
  {
  	if(taggedDataInput == null)
  		return null;

  	// A deep clone is appended, so the input and its tree are left unchanged.
  	TaggedData tdNew = taggedDataInput.clone(true);
  	appendChild(tdNew);
  	return tdNew;
  }


  /**
   * Make a copy the taggedData object, add the new child onto the current xml document
   *
   * @param strElementName To attach to the current node.
   * @param taggedDataInput The element to add.
   */
  public TaggedData addElementChild(String strElementName, TaggedData taggedDataInput)
  {
  	TaggedData node;

  	if(strElementName == null || taggedDataInput == null)
  		return null;

  	node = getOrCreateElement(strElementName);

  	TaggedData tdNew = taggedDataInput.clone(true);
  	node.appendChild(tdNew);
  	return tdNew;
  }


  /**
   * Make a copy the taggedData object, update the current node
   * by removing old children and adding the new object in place
   *
   * @param taggedDataInput The element to add.
   */
  public TaggedData setElementChild(TaggedData taggedDataInput)
  {
    // Children are removed before the null check, so a null input simply clears this node.
    removeChildren();
  	if(taggedDataInput == null)
  		return null;
    return addElementChild(taggedDataInput);
  }


  /**
   * Make a copy the taggedData object, update current node
   * by removing old children and adding the new object in place
   *
   * @param strElementName To attach to the current node.
   * @param taggedDataInput The element to add.
   */
  public TaggedData setElementChild(String strElementName, TaggedData taggedDataInput)
  {
  	TaggedData node;

  	if(strElementName == null)
  		return null;
  	node = getOrCreateElement(strElementName);
    return node.setElementChild(taggedDataInput);
  }



  /**
   * Move the child nodes and attributes from the specified xml document onto the current node.
   *
   * @param xml The xml document to move from.
   */
  public void moveContent(IXml xml)
  {
    moveChildren((XmlElement)xml);
    Map map = ((TaggedData)xml).getAttributes();
    setAttributes(map);
  }

  /**
   * Move child nodes from specified taggedData object onto current same level.
   * The children will NOT be copied, it will simply be transferred, and therefore
   * will be removed from the source object.
   *
   * @param taggedDataInput The taggedData object to move.
   */
  public void moveTaggedDataChildren(TaggedData taggedDataInput)
  {
    if(taggedDataInput == null)
      return;
    // The array is a snapshot. Each addElement detaches the child from the input, so the children
    // are appended here in their original order while the input is emptied.
    TaggedData[] children = taggedDataInput.getChildrenElementNodes();
    if(children == null)
        return;
    for(int i = 0;i < children.length;i++)
    {
      addElement(children[i]);
    }
  }

  public void updateChildren(TaggedData taggedDataInput){
      if(taggedDataInput == null)
          return;
        // A child whose name is already found in this subtree gets its content copied into a fresh
        // element by replaceElement and stays in the input. Other children are moved out of the
        // input by addElement.
        TaggedData[] children = taggedDataInput.getChildrenElementNodes(); 
        if(children == null)
            return;
	   for(int i = 0;i < children.length;i++)
	   {
           TaggedData child = children[i];
           String  child_name = child.getElementName();
           TaggedData old_child =  getElement(child_name);
           if(old_child != null)
           {
        	   replaceElement(child_name,child);
           }
           else
           {
        	   addElement(child);
           }
	  }
        
      
  }
  /**
   * Move child nodes from specified taggedData object
   * onto the current one for only the nodes that match the specified name.
   * The children will NOT be copied, it will simply be transferred, and therefore
   * will be removed from the source object.
   *
   * @param taggedDataInput The taggedData object to move.
   * @param tag_name - name of the nodes to move
   */
  public void moveTaggedDataChildren(TaggedData taggedDataInput, String tag_name)
  {
    if(taggedDataInput == null)
      return;
    TaggedData[] children = taggedDataInput.getChildrenElementNodes();
       for(int i = 0;i < children.length;i++)
       {
  	   // Names are compared exactly, including any prefix, and only direct children of the input
  	   // are moved.
  	   if (children[i].getElementName().equals(tag_name)) addElement(children[i]);
       }
  }

  /**
   * Get a simple list of the children of the element found with the specified name.
   *
   * @param strElementName The name of the element whose children are returned.
   */
  public List getElementList(String strElementName)
  {
    Vector retValue = new Vector();
    TaggedData[] tda = getChildrenElementNodes(strElementName);
    for(int i = 0;i < tda.length;i++)
    {
      retValue.addElement(tda[i]);
    }
  	return retValue;
  }

  /**
   * Add a list of children from the listValue with
   * DataType is set to List.
   *
   * @param strElementName The name of the list object.
   * @param listValue The list of objects.
   */
  public TaggedData addElementWithList(String strElementName, List listValue)
  {
    TaggedData tdObject = null;
  	String valueObj;

  	tdObject = addElement(strElementName);
  	if (listValue != null && tdObject != null)
  	{
  		tdObject.setAttribute("DataType",strTagList);
	    Iterator i = listValue.iterator();
	    while(i.hasNext())
  	  	{
    	    // Every item must be a String, or the cast throws ClassCastException. Items become
    	    // "Item" children. They carry no DataType and have no children, so getElementVector
    	    // reads them back as strings.
    	    valueObj = (String)i.next();
      		tdObject.addElementWithText("Item",valueObj);
		}
  	}
  	return tdObject;
  }


  /**
   * Add a list of children from the listValue with
   * DataType is set to Map.
   *
   * @param strElementName The name of the map object.
   * @param map The Map to add.
   */
  public TaggedData addElementWithMap(String strElementName, Map map)
  {
    TaggedData tdObject = null;
  	String elementName;
  	Object valueObj, keyObj;
  	Set s;

  	tdObject = addElement(strElementName);
  	if (map != null && tdObject != null)
  	{
  		tdObject.setAttribute("DataType",strTagMap);
	    s = map.keySet();
	    Iterator i = s.iterator();
	    while(i.hasNext())
  	  	{
    	    keyObj = i.next();
    	    // The key's toString becomes the element name, so keys must form valid element names.
    	    // A null value adds no child, so that key is absent when the map is read back with
    	    // getElementHashtable.
    	    elementName = keyObj.toString();
    	    valueObj = map.get(keyObj);
      		tdObject.addElementWithObject(elementName,valueObj);
		}
  	}
  	return tdObject;
  }



  /**
   * Get an array of children with the unknown exact path.  You do not have to
   * know the exact path, all that is required is a name for the child you are looking for.
   * This call can do nested calls, thus would find in any place in the tree it can
   * match the specified name.
   *
   * @param strElementName Find this child, name matching only.
   */
  public TaggedData[] getChildrenElementNodes(String strElementName)
  {
    TaggedData elementNode = getElement(strElementName);
    if(elementNode == null)
      return new TaggedData[0];
    return elementNode.getChildrenElementNodes();
  }

  /**
   * Get an array of elementNodes that represent all children of the current node
   */
  public TaggedData[] getChildrenElementNodes()
  {
    TaggedData[] tdArray;
    // Each element child is cast to TaggedData, which throws ClassCastException for any other
    // element type. The result is a fresh array, safe to iterate while the children are moved.
    XmlElement[] elementArray = getChildrenElements();
    tdArray = new TaggedData[elementArray.length];
    for(int i = 0;i < tdArray.length;i++)
    	tdArray[i] = (TaggedData)elementArray[i];
    return tdArray;
   }


  /**
   * Get a String[] of text values for all children
   *
   * @param strElementName Get all children that match this element name.
   */
  public String[] getChildrenElementTextValues(String strElementName)
  {
    XmlElement elementNode = getElement(strElementName);
    if(elementNode != null)
      return elementNode.getChildrenElementTextValues();
    return new String[0];
  }

  /**
   * Get a simple list of taggedData nodes with the current
   * This list is just a top level list of children.
   */
  public List getChildren()
  {
    return getChildrenElementList();
  }

  /**
   * Get a simple list of taggedData nodes with the name matching the strElementName parameter.
   * This list is just a top level list of children matching the specified name.
   * If strElementName is "*", will return all the children of the current node.
   * Does not do recursive calls.
   *
   * @param strElementName The name of the children to return.
   */
  public List getChildrenByName(String strElementName)
  {
  	// The name must not be null. "*" returns all direct children. Any other name is matched on
  	// direct children only.
  	if(strElementName.equals("*"))
  		return getChildrenElementList();

    return getChildrenByName(strElementName,false);
  }


  /**
   * Find first TD ancestor of this node (including this node) with the specified name. 
   * Traverses up the tree as many levels as needed.
   * Note there is no way to specify namespace, if you need this, cast this as an XmlElement 
   * and do it that way. 
   * Returns null if none found.
   * 
   */
  
	public TaggedData getTDAncestorIgnoreCase(String tagName) {
		// The check includes this node, and names are compared ignoring case. Nodes without a name
		// are skipped.
		for (TaggedData n = this; n != null; n = n.getParent()) {
			String name = n.getElementName();
			if (name != null && name.equalsIgnoreCase(tagName)) return n;
		}
		return null;
	}
 
  /**
   * Get a list of taggedData nodes with the name matching the strElementName parameter,
   * searching recursively through all descendants.
   *
   * @param strElementName The name of the children to return.
   */
	public List findChildrenByName(String strElementName) {
    return getChildrenByName(strElementName,true);
  }

  /**
  * Get the value of the current element to extract partial data from this tagged data object.
  * This method operates on the current tagged data object so that child elements can be retrieved.
  * The following syntax is supported
  * "ReceiptElementName" will return the inner text value of this element
  * "@AttributeName"  will return the attribute value from the dataexchange element
  * "ChildPath/GrandChildName"  will return the inner text value of the grandchild element
  * "ChildPath/@AttributeName"  will return the attribute value from the child or grand child
  *
  * @return String The value of the element.
  * @param strExpression Expression used to identify element or attribute.
  */
  public String getValueOf(String strExpression)
  {
      // The expression must not be empty, because charAt(0) throws StringIndexOutOfBoundsException
      // on "". A leading '@' reads an attribute of this node.
      char c = strExpression.charAt(0);
      if(c == '@')
      {
        String strAttributeName = strExpression.substring(1);
        return getAttribute(strAttributeName);
      }
      return getValueOf(strExpression,0);
  }

  /**
  * Get the value of the current element to extract partial data from this tagged data object.
  * This method operates on the current tagged data object so that child elements can be retrieved.
  * The following syntax is supported
  * "ReceiptElementName" will return the inner text value of this element
  * "ChildPath/GrandChildName"  will return the inner text value of the grandchild element
  * "ChildPath/@AttributeName"  will return the attribute value from the child or grand child
  *
  * @return String The value of the element.
  * @param strExpression Expression used to identify element or attribute.
  * @param offset Offset in the expression where the element path starts.
  */
  public String getValueOf(String strExpression, int offset)
  {
  	String strAttributeName = null;
  	String strReturnValue = null;
  	TaggedData node;

    int begin = strExpression.lastIndexOf('/');
    // A character must follow the last slash; a path ending in '/' makes charAt throw. The offset
    // only applies to the element-text branch. The attribute form always resolves from the start
    // of the expression.
    if(begin != -1 && strExpression.charAt(begin+1) == '@')
    {
  	  	strAttributeName = strExpression.substring(begin+2);
  	  	strExpression = strExpression.substring(0,begin);
    	node = getExactElement(strExpression);
    	if (node != null)
    		strReturnValue = node.getAttribute(strAttributeName);
        return strReturnValue;
    }
    node = getExactElement(strExpression,offset);
    if (node != null)
    	strReturnValue = node.getElementTextValue();
    return strReturnValue;
  }

  /**
   * Set the value of the element in the node tree.
  * This method operates on the current taggedData object so that child elements can be set.
  * The following syntax is supported
  * "ReceiptElementName" will set the text value of this element
  * "ChildPath/GrandChildName"  will set the inner text value of the grandchild element
  * "ChildPath/@AttributeName"  will set the attribute value from the child or grand child
   *
   * @param strExpression Expression used to identify element or attribute.
   * @param strValue the new value that replaces the current value
   */
  public void setValueOf(String strExpression, String strValue)
  {
  	String         strAttributeName = null;
  	TaggedData node;

    int begin = strExpression.lastIndexOf('/');
    // Example: "Name/@id" sets the id attribute on Name. The element must already exist. When it
    // is missing, nothing is created and nothing is set.
    if(begin != -1 && strExpression.charAt(begin+1) == '@')
    {
  	  	strAttributeName = strExpression.substring(begin+2);
  	  	strExpression = strExpression.substring(0,begin);
    }

  	node = getExactElement(strExpression);
  	if (node  == null)
    {
    	return;
    }
    else if (strAttributeName != null)
    {
    	node.setAttribute(strAttributeName,strValue);
    }
    else
    {
    	node.replaceTextValue(strValue);
    }

  }

  /**
   * Remove the node at the given path from the current element.
   *
   * @param strXPath - the path of the node being removed.
   */
  public void removeElementNode(String strXPath)
  {
      removeNode(strXPath);
  }
  /**
   * Remove the node  from the current element.
   */
  public void removeElementNode()
  {
      removeNode(".");
  }
/**
   * Get the value  from the current element.
  * This method operates on the current taggedData object so that child elements can be read.
  * The following syntax is supported
  * "ReceiptElementName" will return this element
  * "@AttributeName"  will return the attribute value from the current element
  * "ChildPath/text()"  will return the inner text value of the child element
  * "ChildPath/object()"  will return the object value of the child element
  * "ChildPath/@AttributeName"  will return the attribute value from the child or grand child
   *
   * @param strXPath - the path of the value to return.
   */
  public Object getNode(String strXPath)
  {
	Object ReturnValue = null;
	String strExpression = null;
    // Everything before the last slash is the element path, and the last step decides the action.
    // Example: "Name/First/text()" gives First's text, "Name/@id" gives Name's id attribute, and
    // "Name/First" gives the element itself.
    int begin = strXPath.lastIndexOf('/');
    if(begin != -1)
    {
    	strExpression = strXPath.substring(0,begin);
    }
    else
    	begin = 0;

  	// Without a slash, begin is 0, so this test looks at the second character. A leading "@name"
  	// is handled by the next branch.
  	if(strXPath.length() > begin + 1 && strXPath.charAt(begin+1) == '@')
	{
		String strAttributeName = strXPath.substring(begin+2);
	  	TaggedData node = null;
	    if(strExpression != null)
	    {
			node = getExactElement(strExpression);
	    }
		else
	    {
			node = this;
	    }
		if(node != null && strAttributeName != null)
			ReturnValue = node.getAttribute(strAttributeName);
	}
	else if(begin == 0 && strXPath.startsWith("@"))
	{
		String strAttributeName = strXPath.substring(1);
	    if(strAttributeName != null)
			ReturnValue = getAttribute(strAttributeName);
	}
	else if(strXPath.endsWith("text()"))
	{
	    if(strExpression != null)
	    {
    		ReturnValue = getExactElementText(strExpression);
	    }
	    else
	    {
    		ReturnValue = getElementTextValue();
    	}

	}
	else if(strXPath.endsWith("object()"))
	{
	    if(strExpression != null)
	    {
    		ReturnValue = getElementObject(strExpression);
	    }
	    else
	    {
    		ReturnValue = getElementObject();
    	}
	}
	else
	{
		ReturnValue = getExactElement(strXPath);
	}
    return ReturnValue;
  }

  /**
   * Set the value of the element in the node tree.
  * This method operates on the current taggedData object so that child elements can be set.
  * The following syntax is supported
  * "ReceiptElementName" will set the value of this element
  * "@AttributeName"  will set the attribute value from the current element
  * "ChildPath/text()"  will replace the inner text value of the child element
  * "ChildPath/@AttributeName"  will set the attribute value from the child or grand child
  *
  * @param strXPath the xpath to the att. name or value
  * @param value for the path.
  * If value is null, then return null (and don't remove paths).
  * If the path ends with text() the text value is replaced.
  * If value is a TaggedData object, and the exact expression is found - replace child with a clone
  * If value is any other object, and the exact expression is found - replace the content
  * with the object as XML (this updates the DataType value)
  * If the exact expression is not found - return null
  * Remove the sub-dom before adding the new object.
  */
  public Object setNode(String strXPath, Object value)
  {
	Object ReturnValue = null;

    // A null value returns null and leaves the tree untouched. A missing element path also returns
    // null. Nothing is created here, unlike setValue.
    if (value == null)
		return ReturnValue;

	String strExpression = null;
	TaggedData node;
    int begin = strXPath.lastIndexOf('/');
    if(begin != -1)
    {
    	strExpression = strXPath.substring(0,begin);
    }
    else
    	begin = 0;

	if(strXPath.length() > begin + 1 && strXPath.charAt(begin+1) == '@')
	{
		String strAttributeName = strXPath.substring(begin+2);
	  	node = null;
	    if(strExpression != null && !strExpression.equals(""))
	    {
			node = getExactElement(strExpression);
	    }
		else
	    {
			node = this;
	    }
		if(node != null && strAttributeName != null)
		{
			node.setAttribute(strAttributeName, value.toString());
			return value;
		}
	}
	else 
	{
		if(strXPath.endsWith("text()"))
		{
			node = null;
		    if(strExpression != null)
	    	{
				node = getExactElement(strExpression);
				if(node == null)
					return null;
	    		// The path was checked above, so replaceTextValue finds the element again rather
	    		// than creating it.
	    		replaceTextValue(strExpression,value.toString());
	    	}
	    	else
	    	{
	    		replaceTextValue(value.toString());
	    	}
			return value;
			
		}
		else 
		{
			if (value instanceof TaggedData) {
		  	    // The element found at the path is replaced by a deep clone of value, placed where
		  	    // the old one was. The caller's node stays where it is. The result is null when
		  	    // the path is missing.
		  	    ReturnValue = replaceChildElement(strXPath,((TaggedData)value).clone(true));
			}
			else
			{
				TaggedData tdObject = getExactElement(strXPath);
				if(tdObject == null)
					return null;
				tdObject.removeChildren();
				// schemaPath and type are removed before the new content is written. The typed
				// adders called through addObjectAsXML get a null name and therefore write onto
				// tdObject itself. Example: setNode("Count", new Integer(3)) leaves Count with
				// text "3" and DataType "Integer".
				tdObject.removeAttribute("schemaPath");
				tdObject.removeAttribute("type");
				ReturnValue = tdObject.addObjectAsXML(value);
			}
		}
	}    
    return ReturnValue;
  }

  /**
   * Remove the child from the node tree
   *
   * @param strXPath the xpath to the att. name or value to remove
   */
  public void removeNode(String strXPath)
  {
    // Each path form removes something different: "X/@a" removes an attribute, "X/text()" removes
    // the text, "X/object()" removes the text and DataType, and any other path removes the element
    // with its children.
    if(strXPath == null){
        return;
    }
    String         strExpression = null;

    int begin = strXPath.lastIndexOf('/');
    if(begin != -1)
    {
    	strExpression = strXPath.substring(0,begin);
    }
    else
    	begin = 0;

	if(strXPath.length() > begin + 1 && strXPath.charAt(begin+1) == '@')
	{
		String attributeName = null;
	  	TaggedData node = null;
	    if(strExpression != null)
	    {
			node = getExactElement(strExpression);
	    }
		else
	    {
			node = this;
	    }
		if(node == null)
			return;
		attributeName = strXPath.substring(begin+2);
        node.removeAttribute(attributeName);
	}
	else 
	{
		if(strXPath.endsWith("text()"))
		{
			TaggedData node = null;
		    if(strExpression != null)
	    	{
				node = getExactElement(strExpression);
				if(node != null)
				{
					node.removeTextNode();
					return;
				}
				return;
			}
	        removeTextNode();
			return;
			
		}
		else if(strXPath.endsWith("object()"))
		{
			TaggedData node = null;
		    if(strExpression != null)
	    	{
				node = getExactElement(strExpression);
				if(node != null)
				{
					node.removeTextNode();
					node.removeAttribute("DataType");
					return;
				}
				return;
			}
	        removeTextNode();
	        removeAttribute("DataType");
			return;
			
		}
		else 
		{
            TaggedData node = null;
            TaggedData TDParent = null;
			
			
			// "." resolves to this node, which is how removeElementNode() detaches this node from
			// its parent. Only this node itself can lack a parent here, so the else branch is
			// reached only when the root removes itself.
			node =  getExactElement(strXPath);
            if(node==null){
                return;
            }
           
            node.removeChildren();
            TDParent = node.getParent();
            if(TDParent!=null){
               TDParent.removeChild(node);
            }
            else{
                removeChild(node);
            }
		}
	}    
  }

  /**
   * This method removes the value at the path specified, i.e /ServiceReceipt/Name,
   * if an element exists at that path.
  *
  * @param strPath the path to the value to remove
  *
  */
	public void removeValue(String strPath) {
		// The existence check keeps removeValue from creating nodes, because setValue creates
		// missing path elements. An existing element keeps its place and only its children are
		// removed.
		TaggedData node = getExactElement(strPath);
		if (node == null) return;
		setValue(strPath,null);
	}
	
	
	 /**
	   * This method removes all child values to remove the document.
	  */
		public void removeValue() {
			removeChildren();
		}
  
	
  /**
   * Add a node with a value to the node tree
  * This method operates on the current taggedData object so that child elements can be set.
  * The following syntax is supported
  * "ReceiptElementName" will set the value of this element
  * "./ReceiptElementName" will set the value of this element
  * "@AttributeName"  will set the attribute value from the current element
  * "ChildPath/text()"  will add text to the child element
  * "ChildPath/@AttributeName"  will set the attribute value from the child or grand child
   *
   * @param strXPath the xpath to the att. name or value to add
   * @param value for a String or TaggedData type node.
  * If value is null, then return null (and don't remove paths).
  * If the path ends with text() it adds text not replaces.
  * If value is a TaggedData object, and the exact expression is found - add a clone as a child
  * If value is any other object, and the exact expression is found - replace the content
  * with the object as XML
  * If the exact expression is not found - return null
   */
  public Object addNode(String strXPath, Object value)
  {
	Object ReturnValue = null;

    if (value == null){
		return ReturnValue;
    }

    if (strXPath == null){
        return null;
    }

    // "./Item" on a node named Order becomes "Order/Item". This works because getExactElement
    // accepts a path whose first component is this node's own name. "." alone becomes the node's
    // own name.
    if (strXPath.startsWith("./")){
        return addNode(this.getElementName()+strXPath.substring(1, strXPath.length()), value);
    }
    else if (strXPath.equals(".")){
        return addNode(this.getElementName(), value);
    }
    

	String strExpression = null;
	TaggedData node;
    int begin = strXPath.lastIndexOf('/');
    if(begin != -1)
    {
    	strExpression = strXPath.substring(0,begin);
    }
    else
    	begin = 0;

	if(strXPath.length() > begin + 1 && strXPath.charAt(begin+1) == '@')
	{
		String strAttributeName = strXPath.substring(begin+2);
	  	node = null;
	    System.out.println(strExpression != null);
	    System.out.println(strExpression !="");
	    if(strExpression != null && !strExpression.equals(""))
	    {
			node = getExactElement(strExpression);
	    }
		else
	    {
			node = this;
	    }
		if(node != null && strAttributeName != null)
		{
			node.setAttribute(strAttributeName, value.toString());
			return value;
		}
	}
    else if(strXPath.startsWith("@"))
	{
    	// A TaggedData value is stored as its text, because an attribute can only hold a string.
    	if(value instanceof TaggedData)
    		value=((TaggedData)value).getText();
    	String strAttributeName = strXPath.substring(1);
        setAttribute(strAttributeName, value.toString());
        return value;
    }
	else 
	{
		if(strXPath.endsWith("text()"))
		{
			node = null;
		    if(strExpression != null)
	    	{
				node = getExactElement(strExpression);
				if(node == null)
					return null;
	    		node.addText(value.toString());
	    	}
	    	else
	    	{
	    		addText(value.toString());
	    	}
			return value;
			
		}
		else 
		{
			// Unlike setNode, a TaggedData value is appended as a deep clone under the element
			// found, and the parent element is returned rather than the clone.
			if (value instanceof TaggedData) {
			    node = getExactElement(strXPath);
                if(node!=null){
                    node.addElement(((TaggedData)value).clone(true));
                    ReturnValue = node;
                }
			}
			else
			{
				TaggedData tdObject = getExactElement(strXPath); 
				if(tdObject == null)
					return null;
		        tdObject.removeChildren();
                tdObject.removeAttribute("schemaPath");
                tdObject.removeAttribute("type");
                ReturnValue = tdObject.addObjectAsXML(value);
			}
		}
	}    
    return ReturnValue;
  }
  /**
   * This method returns the name path specified.
   * Path must be the complete location to the document.
   * i.e. /ServiceReceipt/Name/First
   * Tagged Data values are returned using getElementTextValue(): getValue returns an object.  If the object is a TaggedData
   * then the document itself is returned.
   *
   * @return Returns null if the expression was not found
   * @param strPath - Which xml document location to return
   */

  public Object getValue(String strPath)
  {
	  String strPrefix = null;
	  String strRemainder = null;

	  // Only the first component is resolved directly: it is either this node by name or one of
	  // its direct children. The remainder is handed to getNode. Example on a root named
	  // ServiceReceipt: "ServiceReceipt/Name/First" returns the First element, and
	  // "ServiceReceipt/text()" returns the root's text.
	  int begin = getNextComponent(strPath,0);
	  if(begin != -1)
	  {
		  strPrefix = strPath.substring(0,begin);
	      strRemainder = strPath.substring(begin+1);
	  }
	  else
	  {
	      strPrefix = strPath;
	  }

	  TaggedData node = getExactElement(strPrefix);
	  if (node == null)
		return null;
	  if (strRemainder == null)
		return node;
	  // startsWith here catches only text() right after the first component. Deeper "A/B/text()"
	  // paths are handled by the endsWith test in getNode.
	  if (strRemainder.startsWith("text()"))
	  {
		  return node.getElementTextValue();
	  }
	  else if (strRemainder.startsWith("object()"))
	  {
		  return node.getElementObject();
	  }
	  else
	  {
		  return node.getNode(strRemainder);
	  }
  }

  /**
   * Return the TaggedData node as an object.  If it is a simple
   * type then return it as an object the same as the getElementObject
   */
  public Object getValue()
  {
	  return getElementObject();
  }

  /**
   * Adds the object to the node tree with the given path,
   * creating the first path element if it does not exist.
   *
   * If the path ends with text() it adds text not replaces.
   * If value is null, then return null (and don't remove paths).
   *
   * @param strPath   path to value to be set (i.e /ServiceReceipt/Name/First)
   * @param value     Object to add to the specified location
   * @return          Object added, if it was null, return null
   *
   */
  public Object addValue(String strPath, Object value)
  {
	  String strPrefix = null;
	  String strRemainder = null;

	  if (strPath == null || value == null)
		  return null;

	  int begin = getNextComponent(strPath,0);
	  if(begin != -1)
	  {
		  strPrefix = strPath.substring(0,begin);
	      strRemainder = strPath.substring(begin+1);
	  }
	  else
	  {
	      strPrefix = strPath;
	  }

	  // The first component is created when missing, and deeper components are created by
	  // addNodeValue. Example: addValue("Name/First", "Ann") creates Name and First if absent and
	  // appends the text "Ann" to First.
	  TaggedData node = getOrCreateElement(strPrefix);
	  if (strRemainder == null)
	  {
		  return node.addValue(value);
	  }
	  else if (strRemainder.startsWith("text()"))
	  {
  		  // text() appends to existing text. setValue with the same path replaces it instead.
  		  node.addText(value.toString());
  		  return value;
	  }
	  else if (strRemainder.startsWith("@"))
	  {
	    	if(value instanceof TaggedData)
	    		value=((TaggedData)value).getText();
	    	String strAttributeName = strRemainder.substring(1);
	        node.setAttribute(strAttributeName, value.toString());
	        return value;
	  }
	  else
	  {
		  return node.addNodeValue(strRemainder,value);
	  }
  }


  /**
   * A String is appended as text. A TaggedData value replaces this node's data and object and
   * copies its children and attributes onto this node. Any other object is encoded onto this node
   * with a DataType attribute. The result is this node for everything except strings.
   */
  public Object addValue(Object value)
  {
	  if (value == null)
		  return null;
	  if (value instanceof String)
	  {
  		addText((String)value);
  		return value;
	  }
	  else if (value instanceof TaggedData)
	  {
		  this.copyAllTaggedDataChildren((TaggedData)value);
		  return this;
	  }
	  else
	  {
		  addObjectAsXML(value);
		  return this;	  
	  }
  }	
	  
  
  /**
   * Adds the object to the node tree with the given path.
   * The calling routines should validate
   * any tests on the current TaggedData value or values as the path is navigated.
   *
   * If the path ends with text() it adds text not replaces.
   *
   * @param strXPath  path to value to be set (i.e /ServiceReceipt/Name/First)
   * @param value     Object to add to the specified location
   * @return          Object added
   *
   */
  private Object addNodeValue(String strXPath, Object value)
  {
	String strExpression = null;
	TaggedData node;

    int begin = strXPath.lastIndexOf('/');
    if(begin != -1)
    {
    	strExpression = strXPath.substring(0,begin);
    }
    else
    begin = 0;

  	if(strXPath.length() > begin + 1 && strXPath.charAt(begin+1) == '@')
	{
		String strAttributeName = strXPath.substring(begin+2);
	    if(strExpression != null && strAttributeName != null)
	    {
			node = getOrCreateElement(strExpression);
			node.setAttribute(strAttributeName, value.toString());
			return value;
	    }
	    return null;
	}
	else if(strXPath.endsWith("text()"))
	{
	 	node = null;
	    if(strExpression != null)
	    {
			node = getOrCreateElement(strExpression);
			node.addText(value.toString());
	    }
		return value;
	}
	else
	{
		TaggedData tdObject = getOrCreateElement(strXPath);
		return tdObject.addValue(value);
	}
  }

  /**
   * Sets the object to the node tree with the given path,
   * creating the first path element if it does not exist.
   * The calling routines should validate
   * any tests on the current TaggedData value or values as the path is navigated.
   *
   *
   * @param strPath   path to value to be set (i.e /ServiceReceipt/Name/First)
   * @param value     Object to set at the specified location
   * @return          Object set, if it was null, return null
   *
   */
  public Object setValue(String strPath, Object value)
  {
	String strPrefix = null;
	String strRemainder = null;


	if (strPath == null)
		return null;

    int begin = getNextComponent(strPath,0);
    if(begin != -1)
    {
    	strPrefix = strPath.substring(0,begin);
    	strRemainder = strPath.substring(begin+1);
    }
    else
    	strPrefix = strPath;


	// Missing elements along the path are created. Example: setValue("Name/First", "Ann") creates
	// Name and First as needed and leaves First with only the text "Ann". A null value on an
	// element path clears its children but keeps the element. On text() or an attribute, null
	// becomes "".
	TaggedData node = getOrCreateElement(strPrefix);

	if (strRemainder == null)		//last item, set to the object...
	{
		return node.setValue(value);
	}
	else if (strRemainder.startsWith("text()"))
	{
		//since we know that it wants a text node, go ahead and set to ""
		if (value == null) value = "";
		node.replaceTextValue(value.toString());
		return value;
	}
	else if (strRemainder.startsWith("@"))
	{
		//since we know that it wants an attribute node, go ahead and set to ""
		if (value == null) value = "";
		if ( value instanceof TaggedData) value= ((TaggedData)value).getText();
		String strAttributeName = strRemainder.substring(1);
		node.setAttribute(strAttributeName, value.toString());
		return value;
	}
	else
	{
		return node.setNodeValue(strRemainder,value);
	}
  }


  public Object setValue(Object value)
  {
	  // This check must come before removeChildren. Otherwise copying a node onto itself would
	  // read children that have already been removed.
	  if (value == this) return this;
	  removeChildren();
	  // A null value leaves the node emptied of children and returns null. removeValue(String)
	  // relies on this.
	  if (value == null) return null;
	  if (value instanceof String)
	  {
  		replaceTextValue((String)value);
  		return value;
	  }
	  else if (value instanceof TaggedData)
	  {
		  this.copyAllTaggedDataChildren((TaggedData)value);
		  return this;
	  }
	  else
	  {
		  addObjectAsXML(value);
		  return this;	  
	  }
  }	
  
  /**
   * Sets the object to the node tree with the given path.
   * The calling routines should validate
   * any tests on the current TaggedData value or values as the path is navigated.
   *
   * @param strXPath  path to value to be set (i.e /ServiceReceipt/Name/First)
   * @param value     Object to set at the specified location
   * @return          Object set
   *
   */
  private Object setNodeValue(String strXPath, Object value)
  {
	String strExpression = null;
	TaggedData node;

    int begin = strXPath.lastIndexOf('/');
    if(begin != -1)
    {
    	strExpression = strXPath.substring(0,begin);
    }
    else
    	begin = 0;

  	if(strXPath.length() > begin + 1 && strXPath.charAt(begin+1) == '@')
	{
		String strAttributeName = strXPath.substring(begin+2);
	    if(strExpression != null && strAttributeName != null)
	    {
			node = getOrCreateElement(strExpression);
			if (value == null) value = "";
			node.setAttribute(strAttributeName, value.toString());
			return value;
	    }
	    return null;
	}
	else if(strXPath.endsWith("text()"))
	{
	 	node = null;
	    if(strExpression != null)
	    {
			node = getOrCreateElement(strExpression);
			if (value == null) value = "";
			node.replaceTextValue(value.toString());
	    }
		return value;
	}
	else
	{
		TaggedData tdObject = getOrCreateElement(strXPath);
		return tdObject.setValue(value);
	}
  }

  /**
   * An existing element is returned as is. Otherwise addElement reuses any existing intermediate
   * elements and creates the rest. Example: with A present and no B, "A/B" creates B under the
   * existing A.
   */
  private TaggedData getOrCreateElement(String strPath) {
	  TaggedData node = getExactElement(strPath);
	  if (node == null) node = addElement(strPath);
	  return node;
  }

  /**
   * Get a simple list of taggedData nodes with the name matching the strElementName parameter.
   * If the name contains a path, the children of the parent of the element found
   * at that path are searched.
   *
   * @param strElementName The name of the children to return.
   * @param bRecursivly Should the search be done recursive
   *
   */
  public List getChildrenByName(String strElementName,boolean bRecursivly)
  {
    String strParentName = null;
    String strChildName = null;
    List NodeList = new Vector();
    TaggedData parentNode;
    TaggedDataFilter fc;


    // When the name contains a path, the element at that full path is found first. The search then
    // runs over that element's parent, keeping children that match the last component. Example:
    // "Order/Item" returns every Item under the Order that holds the first Item found.
    int begin = strElementName.lastIndexOf('/');
    if(begin != -1)
    {
    	strParentName = strElementName.substring(0,begin);
    	strChildName = strElementName.substring(begin+1);
    }
    if(strParentName == null)
    {
        fc = new TaggedDataFilter(strElementName);
        getChildrenByName(strElementName,this,fc,NodeList,bRecursivly);
    }
    else
    {

        TaggedData Node = getExactElement(strElementName);
        if(Node == null)
            return NodeList;
        parentNode = Node.getParent();
        fc = new TaggedDataFilter(strChildName);
        getChildrenByName(strChildName,parentNode,fc,NodeList,bRecursivly);
    }
    return NodeList;
  }

  /**
   * Collect the children of parentNode matching the filter.
   *
   * @param strElementName The name of the children to return.
   * @param parentNode Parent to use in the search for children.
   * @param fc The filter object to do actual matches on.
   * @param NodeList List to save the matches in.
   * @param bRecursivly Should the search be done recursive
   *
   */
  private void getChildrenByName(String strElementName,TaggedData parentNode,TaggedDataFilter fc,List NodeList,boolean bRecursivly)
  {
  	if (parentNode == null)
  		return;

    // The walk is pre-order, so matches come in document order and a parent is listed before its
    // matching descendants.
    TaggedData childNode = parentNode.getFirstElementChild();
    while(childNode != null)
    {
      boolean bMatches = fc.doesElementMatch(childNode);
      if(bMatches)
      {
        NodeList.add(childNode);
      }
      if(bRecursivly)
        getChildrenByName(strElementName,childNode,fc,NodeList,bRecursivly);
      childNode = childNode.getNextElementSibling();
    }
  }

  /**
   * Clone this node, deep or shallow.
   *
   * @return Return the clone.
   */
  public TaggedData clone(boolean deep)
  {
    return (TaggedData)cloneNode(deep);
  }


  /**
   * Do a deep clone of the children
   *
   * @return Return the clone.
   */
  public IXml cloneElement()
  {
    return (IXml)cloneNode(true);
  }

  /**
   * Copy the given object with its children onto the current object.
   *
   * @param taggedDataInput The object to copy to the current object.
   * @return The created child object.
   */
  public TaggedData addTaggedData(TaggedData taggedDataInput)
  {
  	if(taggedDataInput == null)
  		return null;
    return (TaggedData)copyElementWithChildren(taggedDataInput);
  }

  /**
   * Copy ALL text and child nodes from specified xml document object onto current same level.
   * The children will NOT be moved, it will simply be copied.
   *
   * @param xml The xml document to copy from.  This xml document will still contain the text and children.
   */
  public void copyContent(IXml xml)
  {
    copyTextData((XmlElement)xml);
    copyChildren((XmlElement)xml);
    Map map = ((TaggedData)xml).getAttributes();
    setAttributes(map);
  }

  /**
   * Copy the child nodes from specified xml document nodes
   * onto the current one.  Get a copy of the text and all kids.
   *
   * @param taggedDataInput The taggedData object to copy the children and text from.
   */
  public void copyTaggedDataChildren(TaggedData taggedDataInput)
  {
    if(taggedDataInput == null)
      return;

    copyTextData(taggedDataInput);
    copyChildren(taggedDataInput);
  }
  
  /**
   * replaces current content (nodeobject, value, children) with the 
   * content from the input tdobject
   *
   * @param taggedDataInput The taggedData object to copy the children and text from.
   */
  public void copyAllTaggedDataChildren(TaggedData taggedDataInput)
  {
    if(taggedDataInput == null)
      return;

    // Data and the node object are taken from the input before its children are copied. Attributes
    // are copied only when the input has a map.
    data = taggedDataInput.data;
    setObjectOnNode(taggedDataInput.getObjectOnNode());

    copyChildren(taggedDataInput);

	Map map = taggedDataInput.getAttributes();
	if (map != null) setAttributes(map);
	
  }

  /**
   * Remove the child called strChild from the node tree
   *
   * @param strChild The name of the child to remove from the tree.
   */
  public void removeChild(String strChild)
  {
    // getElement searches the whole subtree and can return this node itself when the name matches
    // it. In that case this node is detached from its own parent.
    TaggedData childRoot = getElement(strChild);
    if(childRoot!= null)
    {
      childRoot.parent.removeChild(childRoot);
    }
  }

  /**
   * Remove the child in the exact path called strChild from the node tree
   *
   * @param strChild The name of the child to remove from the tree.
   */
  public void removeExactChild(String strChild)
  {
    TaggedData childRoot = getExactElement(strChild);
    if(childRoot!= null)
    {
      childRoot.parent.removeChild(childRoot);
    }
  }

  /**
   * Remove all of the children in the exact path called strChild from the node tree
   *
   * @param strChild The name of the child to remove from the tree.
   */
  public void removeExactChildren(String strChild)
  {
    TaggedData childRoot = getExactElement(strChild);
    // The path is looked up again after each removal, because the next match may sit under another
    // parent. The loop ends when no element matches.
    while(childRoot!= null)
    {
      childRoot.parent.removeChild(childRoot);
      childRoot = getExactElement(strChild);
    }
  }


  /**
   * Retrieve an element based on an the exact path specified.
   * The path will start at the beginning of the string and use slashes
   * to separate nodes.  i.e. /ServiceReceipt/Name/First, this will succeed
   * and return First, even if the Name and /ServiceReceipt items match incorrectly.
   *
   * @param strElementName - The path to the element. i.e /ServiceReceipt/Name/First
   */
  
  public TaggedData getExactElement(String strElementName,int toffset)
  {
    TaggedData tdObj = null;
    int len;
    
    int begin = getNextComponent(strElementName,toffset);
    if(begin != -1)
    {
    	len = begin-toffset;
    }
    else
    	len = strElementName.length()-toffset;
    if (tagName != null) {
    	// The first component may name this node itself, so "Root/Name" and "Name" both find Name
    	// below a node called Root. When the first component matches, the rest is searched only
    	// below this node and there is no fallback. A child that has the same name as this node
    	// can therefore only be reached as "Root/Root".
    	if(nameMatches(strElementName,toffset,tagName,localNameStartPos,len) ||
    	  (len == 1 && strElementName.charAt(toffset) == '.'))
    	{
    		//check if strElementName contains more names 
    		int nextOffset = toffset+len+1;
    		// nextOffset steps over the slash after this component. A trailing slash, as in
    		// "Root/", leaves nothing after it, so this node is returned.
    		if (strElementName.length() > nextOffset) {
    			//check children for element
    			tdObj = getExactElementNode(strElementName,nextOffset,this);
    			return tdObj;
    		} else {
    			//return this node
    			return this;
    		}
    	}
    }
   
    // The first component did not name this node, so the whole path is resolved among its
    // children.
    tdObj = getExactElementNode(strElementName,toffset,this);
    return tdObj;
  }
  
  /**
   * A selector component matches when it equals the whole element name. Failing that, it is
   * compared with the element's local name, the part after the prefix. Example: element "ns:Item"
   * with localNameStartPos 3 matches the selector "Item", because 4 equals 7 - 3 and the regions
   * agree. An element without a prefix can only match its full name.
   */
  protected static boolean nameMatches(String selector,int toffset,String elemName,int elemLocalNameOffset,int len) {
	    if (elemName.length() == len && selector.regionMatches(toffset,elemName,0,len)) return true;
	    	
	    int idx = selector.indexOf(':',toffset);
	    //shortcut if it's clear no namespace name will match
	    //if there is a : within our tag name region or
	    //if tag name in element has no namespace
	    if ((idx == -1 || idx >= (toffset+len)-1) &&
	    	elemLocalNameOffset == 0)
	    		return false;	//no match possible

	    // The selector region must be exactly as long as the element's local name, so "Item" never
	    // matches the local part of "ns:Items".
	    if (len != elemName.length()-elemLocalNameOffset) return false;
	    if (selector.regionMatches(toffset,elemName,elemLocalNameOffset,len)) return true;
	    return false;
	  }
  
  
	
  
  public IXml findElement(String path) {
	  return getExactElement(path,0);
  }
  
  
 
  
  /**
   * Retrieve an element based on an the exact path specified.
   * The path will start at the beginning of the string and use slashes
   * to separate nodes.  i.e. /ServiceReceipt/Name/First, this will succeed
   * and return First, even if the Name and /ServiceReceipt items match incorrectly.
   *
   * @param strElementName - The path to the element. i.e /ServiceReceipt/Name/First
   */
  public TaggedData getExactElement(String strElementName)
  {
  	return getExactElement(strElementName,0);
  }
  
  public IXml addChildElement(String name) {
	  return addChild(name);
  }
  
  public IXml addChildElement(String name, String namespaceURI) {
	  return addChild(name,namespaceURI);
  }
  
  public  IXml addChildElement(String localname, String prefix, String namespaceURI) {
	  // Example: prefix "soap" and local name "Body" give the element "soap:Body".
	  if (prefix != null && prefix.length() > 0) localname = StringUtil.strcat(prefix,":",localname);
	  return addChild(localname,namespaceURI);
  }
  
  public void addChildElement(IXml child) {
	  addElement((TaggedData)child);
  }
    
  /**
   * Add an element child with the given name which has a single Text() node
   * child with the given value.  The value is NOT back-quoted for escaped
   * chars.
   */
  public IXml addChildWithText(String name, String text) {
	  TaggedData tdObj = addChild(name);
	  tdObj.setText(text);
	  return tdObj;
  }
  
  
  /**
   * Returns the given node unchanged.
   */
   public	TaggedData changeOwner(TaggedData tdnew) {
	   return tdnew;
   }
   
  
  public TaggedData addChild(String name)
  {
	  TaggedData tdChild = TaggedData.createElement(name);
	  appendChild(tdChild);
	  return tdChild;
  }

  public TaggedData addChild(String name,String namespaceURI)
  {
	  TaggedData tdChild = TaggedData.createElement(name, namespaceURI);
	  appendChild(tdChild);
	  return tdChild;
  }

  public void removeChildElement(String child) {
    TaggedData tdChild = getChild(child);
    if (tdChild != null) removeChild(tdChild);
  }

   public void removeChildElement(IXml child) {
     removeChild((TaggedData)child);
   }

  public TaggedData getChild(String name) {
	  TaggedData child = getFirstElementChild();
	  while (child != null) {
		  // Only direct children are checked, by exact full name. The name must not be null.
		  if (name.equals(child.getElementName()))
		  {
			  return child;
		  }
		  child = child.getNextElementSibling();
	  }
	  return null;
  }
  
  public String getChildText(String name)
  {
	XmlElement node = getChild(name);
	if(node == null)
	  return null;
	return node.getElementTextValue();
  }

  
  /**
   * Retrieve an element based on the exact path specified.
   *
   * @param strElementName The path to the element. i.e /ServiceReceipt/Name/First
   */
  public TaggedData getElementNode(String strElementName)
  {
  	return getExactElement(strElementName);
  }

  /**
   * Add a node matching the specified path expression.
   */
  private TaggedData addElementNode(String strElementName,TaggedData node, boolean bsort)
  {
    // Walks the slash-separated path and creates what is missing. Intermediate components reuse
    // the first match among the current node and its direct children. The last component is always
    // created new, so calling addElement("Name/First") twice leaves one Name holding two First
    // children. An empty path returns node itself, and a null path returns null.
    TaggedData child = null;
    String itemName = null;
    String remainder = null;
    int begin;

    if(strElementName == null)
    	return null;

    if(strElementName.length() == 0)
    	return node;

    boolean moreNames = true;
    child = node;
    remainder = strElementName;
    while(moreNames)
    {

    	begin = remainder.indexOf('/');
    	if(begin != -1)
    	{
    	  itemName = remainder.substring(0,begin);
    	  remainder = remainder.substring(begin+1);
    	  if(remainder.length() > 0)
    	  	moreNames = true;
    	  else
    	  	moreNames = false;
    	}
    	else
    	{
    	  itemName = remainder;
    	  remainder = null;
		  moreNames = false;
    	}

	    TaggedData previousChild = child;
		// Because the current node's own name is checked first, a repeated component collapses
		// onto that node. "A/A/B" adds B under the same A instead of nesting a second A.
		if(moreNames)
			child = findElementNode(itemName,child,false,true);	//find may have had a namespace in it...
		else
			child = null;
		if(child == null)
		{
			child = TaggedData.createElement(itemName);
			// Sorted insertion uses String.compareTo on tag names, which compares character codes
			// and is case-sensitive. The new node goes before the first sibling that is not less
			// than it. Example: adding B among A, C gives A, B, C, and adding A among A, C puts
			// the new A first.
			if(bsort && moreNames  == false)   /*find the proper location to insert the new node*/
			{
				TaggedData sibling = previousChild.getFirstElementChild();

				while(sibling != null &&
					  (itemName.compareTo(sibling.getElementName()) > 0))
				{
	            	sibling =  sibling.getNextElementSibling();
				}
				if(sibling == null)
				{
                    previousChild.appendChild(child);
    				continue;
				}
				previousChild.insertBefore(child,sibling);
				continue;
			}

			// When the starting node has no tag name, the new element is appended and the walk
			// restarts from this node. This node, not the new element, is then returned.
			if (node.tagName == null) {
				// the starting node has no name: continue from this node
				previousChild.appendChild(child);
				child = this;
				continue;
			}
            previousChild.appendChild(child);
		}
    }
    return child;
  }

  /**
   * Get the node associated with the exact path specified.
   */
  private TaggedData getExactElementNode(String strElementName,TaggedData node)
  {
    // Path-based variant that splits with getNextComponent from 0 and compares names exactly, with
    // "*" and filters, but without local-name matching. Like the offset variant, it tries later
    // siblings when a match fails deeper down.
    String rootName = null;
    String itemName = null;

    if(strElementName == null)
      return null;
    if(node == null)
      return null;

    TaggedData returnNode = null;
    int begin = getNextComponent(strElementName,0);
    if(begin != -1)
    {
      rootName = strElementName.substring(0,begin);
      itemName = strElementName.substring(begin+1);
    }
    else
    {
  	rootName = strElementName;
    }

    TaggedDataFilter fc = checkNeedFilter(rootName);
	if(rootName.equals(".."))
	{
	  TaggedData parentNode = node.getParent();
	  if(itemName != null && itemName.length() > 0)
	  {
	    return getExactElementNode(itemName,parentNode);
	  }
	  else if(parentNode != null)
	  {
	    return parentNode;
	  }
	  return null;
	}

    TaggedData child = node.getFirstElementChild();
    while(child != null)
    {
      boolean bMatches = doesElementMatch(child,rootName,fc);
      if(bMatches)
      {
	if(itemName == null || itemName.length() <= 0)
	  return child;
	returnNode = getExactElementNode(itemName,child);
      }

      if(returnNode != null)
      	return returnNode;

      child = child.getNextElementSibling();
    }
    return null;
  }

  /**
   * Get the node associated with the exact path specified.
   */
  private TaggedData getExactElementNode(String strElementName,int toffset,TaggedData node)
  {
    // Resolves the path from offset among node's children. The first matching child whose subtree
    // also resolves the rest of the path wins. If a match fails deeper down, the search moves on
    // to the next sibling.
    int len = 0;

    if(strElementName == null)
      return null;
    if(node == null)
      return null;

    TaggedData returnNode = null;
    int begin = getNextComponent(strElementName,toffset);
    if(begin != -1)
    {
      // A component that starts with '/' (written as "//" in the path) switches to a
      // case-sensitive search of node and all its descendants for the rest of the path. At offset
      // 0 two characters are skipped, so "//First" looks for First. After "Name//" only one is
      // skipped, because the caller has already stepped over the first slash.
      if(toffset == begin)		//first item is '/' remove leading '/' and search from the node
      {
      	if (toffset == 0) begin++;
        begin++;		//move from '/' jump ahead one character...
        String strFindName = strElementName.substring(begin);
    	return getElementNode(strFindName,node,false);
      }
      else
      	len = begin-toffset;
    }
    else
    	len = strElementName.length()-toffset;


    // A filter is built only when a '[' falls inside this component. In "Item[@id='2']/Name", only
    // "Item[@id='2']" gets a filter.
    TaggedDataFilter fc = checkNeedFilter(strElementName,toffset,len);
	// ".." moves to the parent. If there is no parent, the next step receives a null node and
	// yields null, or null is returned directly when ".." was the last component.
	if(len == 2 && strElementName.regionMatches(toffset,"..",0,len))
	{
	  TaggedData parentNode = node.getParent();
	  //check if strElementName contains more names 
	  int nextOffset = toffset+len+1;
	  if (strElementName.length() > nextOffset) {
			//check parent for next element
			return getExactElementNode(strElementName,nextOffset,parentNode);
	  } else {
	  		return parentNode;
	  }
	}

    // Example of backtracking: with two Name children where only the second has a First child,
    // "Name/First" returns the First under the second Name.
    TaggedData child = node.getFirstElementChild();
    while(child != null)
    {
      boolean bMatches = doesElementMatch(child,strElementName,toffset,len,fc);
      if(bMatches)
      {
		//check if strElementName contains more names 
		int nextOffset = toffset+len+1;
		if (strElementName.length() <= nextOffset) {
			return child;
		} else {
			//check child for next element
			returnNode = getExactElementNode(strElementName,nextOffset,child);
		}
      }
      if(returnNode != null)
      	return returnNode;
      child = child.getNextElementSibling();
    }
    return null;
  }
  
  

  /**
   * Get an element node with the given name.
   * If the first path component matches this node, the rest of the path is searched
   * from this node; otherwise the whole path is searched, ignoring case for the first name.
   *
   * @param strElementName Name to search for.
   * return TaggedData The element found for the name.
   */
  public TaggedData getElement(String strElementName)
  {
    // If the first component matches this node, only the rest of the path is searched. Otherwise
    // the whole path is searched. The first component is found by a search of this node, its
    // children and then deeper descendants; the remaining components must then follow exactly
    // below that element. Returns this node when the path is just this node's name.
    TaggedData tdObj = null;
    String rootName = null;
    String itemName = null;

    int begin = getNextComponent(strElementName,0);
    if(begin != -1)
    {
      rootName = strElementName.substring(0,begin);
      itemName = strElementName.substring(begin+1);
    }
    else
    {
      rootName = strElementName;
    }
    TaggedDataFilter fc = checkNeedFilter(rootName);
    boolean bMatches = doesElementMatch(this,rootName,fc);
    if(bMatches)
    {
      if(itemName == null)
        return this;
      strElementName = itemName;
    }
    tdObj = getElementNode(strElementName,this,true);
    return tdObj;
  }


  /**
   * Get the child of the current TaggedData object with the specified index.
   */

  public TaggedData getElement(int index)
  {
    // The index counts element children from zero. A negative index gives the first child, and an
    // index past the end gives null.
    TaggedData childNode = this.getFirstElementChild();
    int x =0;
    while(x < index && childNode != null)
    {
      childNode = childNode.getNextElementSibling();
      x++;
    }
    return childNode;
  }

  /**
   * Get the node from the node tree which matches the specified path.
   *
   * @param strElementName Compare a path starting with this node and continuing through
   * the nodes until the rest of the path is found.
   * @param bIgnoreCase Should the compare ignore case.
   */
  private TaggedData getElementNode(String strElementName,TaggedData node,boolean bIgnoreCase)
  {
    // Only the first element found for the first component is used. If the rest of the path does
    // not resolve under it, null is returned and no later match is tried.
    String rootName = null;
    String itemName = null;

    if(strElementName == null)
      return null;
    if(node == null)
      return null;

    int begin = getNextComponent(strElementName,0);
    if(begin != -1)
    {
      rootName = strElementName.substring(0,begin);
      itemName = strElementName.substring(begin+1);
    }
    else
    {
      rootName = strElementName;
    }

    /*
    ** Now check this new root name
    */
    TaggedData rootTDObj = findElementNode(rootName,node,true,bIgnoreCase);
    if(itemName != null)
      rootTDObj = getExactElementNode(itemName,rootTDObj);
    return rootTDObj;

  }

  /**
   * Find an element node based on the specified name.
   * Assume no / or quoted characters, just a simple name.
   * Return null when not found.
   *
   */
  private TaggedData findElementNode(String strElementName,TaggedData node,boolean bRecursivly,boolean bIgnoreCase)
  {
    // Search order: node itself first (its own name compared ignoring case when bIgnoreCase is
    // set), then its direct children (exact names, "*" and filters), then each child's subtree
    // depth-first. A direct child named Name is therefore preferred over a Name grandchild under
    // an earlier sibling.
    TaggedData child;
    TaggedData returnNode = null;

    if(strElementName == null)
      return null;
    if(node == null)
      return null;

  	String tagName = node.getElementName();
    if(bIgnoreCase)
    {
		if(tagName != null && strElementName.equalsIgnoreCase(tagName))
		{
	  	    return node;
		}
    }
    else
    {
		if(tagName != null && strElementName.equals(tagName))
		{
	  	    return node;
		}
    }

    TaggedDataFilter fc = checkNeedFilter(strElementName);	//if filter not needed, returns null
    child = node.getFirstElementChild();
    while(child != null)
    {
      boolean bMatches = doesElementMatch(child,strElementName,fc);
      if(bMatches)
	  return child;
      child = child.getNextElementSibling();
    }


    if(bRecursivly == false)
      return null;

    child = node.getFirstElementChild();
    while(child != null)
    {
      returnNode = findElementNode(strElementName,child,true,bIgnoreCase);
      if(returnNode != null)
      	return returnNode;
      child = child.getNextElementSibling();
    }
    return null;
  }

  /**
   * Check if the string contains a filter, if so, return a node filter, otherwise
   * set it to null.
   *
   * @param itemName The name of the TaggedData element object.
   */
  private TaggedDataFilter checkNeedFilter(String itemName)
  {
      // Any '[' makes the name a filter. A TaggedDataFilter then does the whole match in place of
      // the name test.
      if(itemName.indexOf('[') != -1)
      {
        return new TaggedDataFilter(itemName);
      }
      return null;
  }

  /**
   * @param strElementName The filter string
   */
  private TaggedDataFilter checkNeedFilter(String strElementName,int toffset, int len)
  {
	  int index = strElementName.indexOf('[',toffset);
      if(index != -1 && index < toffset+len)
      {
      	return new TaggedDataFilter(strElementName.substring(toffset,toffset+len));
      }
      return null;
  }

  /**
   * Check if the element of TD matches based on
   * a filter test.
   *
   * @param node The node to test for a match.
   * @param itemName the string to match the node with.
   * @param fc The filter function object used to do some of the
   * filter test.
   */
  private boolean doesElementMatch(TaggedData node,String itemName,TaggedDataFilter fc)
  {
      if(fc != null)
      {
        return fc.doesElementMatch(node);
      }

      String strNodeName = node.getElementName();
	  // Without a filter, the match is on the exact full name, or on "*" for any element.
	  return (itemName.equals(strNodeName) || itemName.equals("*"));
  }

  /**
   * Check if the element of TD matches based on
   * a filter test.
   *
   * @param node The node to test for a match.
   * @param strElementName the string to match the node with.
   * @param toffset, len start and length of the term that might not match
   * @param fc The filter function object used to do some of the
   * filter test.
   */
  private boolean doesElementMatch(TaggedData node,String strElementName,int toffset,int len,TaggedDataFilter fc)
  {
      if(fc != null)
      {
        return fc.doesElementMatch(node);
      }

      String strNodeName = node.getElementName();
      int localNameOffset = node.localNameStartPos;
      // "*" as a whole component matches any element. Otherwise the name may match in full or by
      // its local part.
      return (nameMatches(strElementName,toffset,strNodeName,localNameOffset,len) || 
    		  (len == 1 && strElementName.charAt(toffset) == '*'));
  }
  
  /**
   * Delegates to findAttrWithValue.
   */

  boolean 		findAttrWithVal(String name, String value) {
		return findAttrWithValue(name, value);
	  }
  
  
  
  /**
   * Same as addElementWithText except with a data type for the new node.
   *
   * @param strElementName Name of the new object
   * @param strDataType Data type to be assigned to the data type property
   * @param strTextValue Value for the element.
   * @return The com.valvatia.util.xml.XmlElement that was generated.
   */
  public TaggedData addElementWithText(String strElementName, String strDataType,
  				String strTextValue)
  {
    TaggedData tdObject = null;

    tdObject = addElementWithText(strElementName,strTextValue);
    if(tdObject != null)
    {
	  tdObject.setAttribute("DataType",strDataType);
	}
	return tdObject;
  }


  /**
  * @return The ResultSet of the string passed in.
  * @param strElementName The string to find in the current xml.
  */
  public ResultSet getElementResultSet(String strElementName)
  {
	TaggedData td = getElement(strElementName );
	if(td == null)
	  return null;
    return td.getElementResultSet();
  }

  /**
   * Get the object of the strElementName node
   *
   * @param strElementName The name of the element node
   * @return The object found at the node
   */
  public Object getElementObject(String strElementName) {
    Object Obj = null;
	// This uses the exact path, while the typed getters such as getElementInteger(String) search
	// the subtree with getElement.
	TaggedData elementNode = getExactElement(strElementName);
	if(elementNode!= null)
	{
	  Obj = elementNode.getElementObject();
	}
	return Obj;
  }
  
  /**
   * Get the object of the strElementName node with specified data type.
   *
   * @param strElementName The name of the element node
   * @param strType The data type string, should match the node's data type.
   * @return The object found at the node
   */
  public Object getElementObject(String strElementName, String strType) {
    Object Obj = null;
	TaggedData elementNode = getExactElement(strElementName);
	if(elementNode!= null)
	  Obj = elementNode.getObject(strType);
	return Obj;
  }

  

  
  
  /**
   * Get the object of the nth node where n is the index param.
   *
   * @param index The index of the child node
   * @return The object found at the node
   */
  public Object getElementObject(int index)
  {
    Object Obj = null;
    TaggedData elementNode = getElement(index);
    if(elementNode!= null)
    {
      Obj = elementNode.getElementObject();
    }
    return Obj;
  }

  /**
   * Add an element of the name strElementName holding the sourceObject,
   * with the DataType set from the type of the object.
   *
   * @param strElementName Name of the new element to add.
   * @param sourceObject The object to add, the object itself will be converted to xml.
   * @return The com.valvatia.util.xml.XmlElement that was generated.
   */
  public TaggedData addElementWithObject(String strElementName,Object sourceObject)
  {
    TaggedData tdObject = null;
	Byte[]     byteArray;
/*
** Sequence:
**		1. Boolean
**		2. Integer
**		3. String
*/

	if(sourceObject != null)
	{
	  // Each value is tested against one type after another. An object that is both a Map and a
	  // List is stored as a Map. java.sql.Date, Time and Timestamp do not extend one another, so
	  // their order does not matter. A null value adds nothing and returns null.
	  if(sourceObject instanceof Boolean)
	  {
       tdObject = addElementWithBoolean(strElementName,((Boolean)sourceObject).booleanValue());
	  }
	  else if(sourceObject instanceof Integer)
	  {
	    tdObject = addElementWithInteger(strElementName,((Integer)sourceObject).intValue());
	  }
	  else if(sourceObject instanceof String)
	  {
	    tdObject = addElementWithText(strElementName,"String",(String)sourceObject);
	  }
	  else if(sourceObject instanceof Byte)
	  {
	    tdObject = addElementWithByte(strElementName,((Byte)sourceObject).byteValue());
	  }
	  else if(sourceObject instanceof Byte[])
	  {
	  	// Only the boxed Byte[] is recognised. A primitive byte[] is not an instance of Byte[] and
	  	// is stored by the object case below. A null entry in the array throws
	  	// NullPointerException at byteValue.
	  	byteArray = (Byte[])sourceObject;
	  	byte byteValue[] = new byte[byteArray.length];
	  	for(int x=0; x < byteArray.length; x++)
	  	{
	  		byteValue[x] = byteArray[x].byteValue();
	  	}
	    tdObject = addElementWithByteArray(strElementName,byteValue);
	  }
	  else if(sourceObject instanceof Long)
	  {
	    tdObject = addElementWithLong(strElementName,((Long)sourceObject).longValue());
	  }
	  else if(sourceObject instanceof Double)
	  {
	    tdObject = addElementWithDouble(strElementName,((Double)sourceObject).doubleValue());
	  }
	  else if(sourceObject instanceof Float)
	  {
	    tdObject = addElementWithFloat(strElementName,((Float)sourceObject).floatValue());
	  }
	  else if(sourceObject instanceof Short)
	  {
	    tdObject = addElementWithShort(strElementName,((Short)sourceObject).shortValue());
	  }
	  else if(sourceObject instanceof java.sql.Date)
	  {
	    tdObject = addElementWithDate(strElementName,(java.sql.Date)sourceObject);
	  }
	  else if(sourceObject instanceof java.sql.Time)
	  {
	    tdObject = addElementWithTime(strElementName,(java.sql.Time)sourceObject);
	  }
	  else if(sourceObject instanceof java.sql.Timestamp)
	  {
	    tdObject = addElementWithTimestamp(strElementName,(java.sql.Timestamp)sourceObject);
	  }
	  else if(sourceObject instanceof Map)
	  {
	    tdObject = addElementWithMap(strElementName,(Map)sourceObject);
	  }
	  else if(sourceObject instanceof List)
	  {
	    tdObject = addElementWithList(strElementName,(List)sourceObject);
	  }
	  // anything else is stored as an object on the node
	  else
	  {
		// Values of any other type, java.util.Date included, are kept through setObjectOnNode with
		// DataType "Object". getObject returns them through getObjectOnNode.
		tdObject = addElement(strElementName);
		tdObject.setAttribute("DataType",strTagObject);
		tdObject.setObjectOnNode(sourceObject);
	  }
	}
	return tdObject;
  }

  /**
   * Add this object as an xml doc.
   *
   * @param sourceObject The object to add, the object itself will be converted to xml.
   * @return The com.valvatia.util.xml.XmlElement that was generated.
   */
  public TaggedData addObjectAsXML(Object sourceObject)
  {
    return addElementWithObject(null,sourceObject);
  }



  /**
 * Get the object of the strElementName node, and then call getElementHashtable
 * if the function finds the node.
   *
   * @param strElementName The name of the element node
   * @return The object found at the node
   */
  public Map getElementMap(String strElementName)
  {
    Map retValue = null;
	TaggedData parentNode = getElement(strElementName);
	if(parentNode != null)
	{
      retValue = parentNode.getElementHashtable();
	}
	return retValue;
  }

  /**
  * Add a new Element with a byte value
  *
  * @param strElementName Name of the child to update.
  * @param bt The byte value to add.
  * @return The com.valvatia.util.xml.XmlElement that was generated.
  */
  public TaggedData addElementWithByte(String strElementName, byte bt)
  {

    TaggedData tdObject = null;
	byte[]     binaryData   = new byte[1];
	String     StrTextValue = "";

	binaryData[0] = bt;
	FreeBase64Encoder enc = new FreeBase64Encoder();
	try
	{
		// Example: the byte 65 is written as "QQ==". If encoding fails, the failure is logged and
		// the element is still added with empty text.
		StrTextValue = enc.base64EncodeToString(binaryData);
	}
	catch (IOException e)
	{
		String strMessage = com.valvatia.services.base.Messages.getString("TaggedData.59");
		LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,Component.SERVER,strMessage,e);
	}
    tdObject = addElementWithText(strElementName,"Byte",StrTextValue);
	return tdObject;
  }
  
  /**
   * Get the byte value at the given node
   *
   * @param strElementName The name of the element node
   * @return The byte at this node.
   */
  public byte getElementByte(String strElementName)
  {
    byte retValue = 0;
	// The node is found with getElement, a subtree search. A missing node returns 0, which cannot
	// be told apart from a stored 0.
	TaggedData elementNode = getElement(strElementName);
	if(elementNode!= null)
	{
	  retValue = elementNode.getElementByte();
	}
	return retValue;
  }
  
  
  /**
   * Get the byte value at the nth node where n is the index param.
   *
   * @param index The index of the child node
   * @return The byte at this node.
   */
  public byte getElementByte(int index)
  {
    byte retValue = 0;
    TaggedData elementNode = getElement(index);
    if(elementNode!= null)
    {
      retValue = elementNode.getElementByte();
    }
    return retValue;
  }

  /**
   * Add an element with the byte array added into a xml document.
   *
   * @param strElementName Name of the new node.
   * @param byteValue The object to add, the object itself will be converted to xml.
   * @return The com.valvatia.util.xml.XmlElement that was generated.
   */
  public TaggedData addElementWithByteArray(String strElementName,byte[] byteValue)
  {
    TaggedData tdObject = null;
	String     StrTextValue = "";

	  FreeBase64Encoder enc = new FreeBase64Encoder();

	  // Base64 turns every 3 bytes into 4 characters: 3 bytes give 4 characters, and 4 bytes give
	  // 8 with "==" padding. The output is one line.
	  StrTextValue = new String(enc.base64Encode(byteValue));
      tdObject = addElementWithText(strElementName,"ByteArray",StrTextValue);
    return tdObject;
  }

  /**
   * Get the values of the byte array node
   *
   * @param strElementName The name of the element node
   * @return The byte array found at this node.
   */
  public byte[] getElementByteArray(String strElementName)
  {
    byte[] retValue = null;
	TaggedData elementNode = getElement(strElementName);
	if(elementNode!= null)
	{
	  retValue = elementNode.getElementByteArray();
	}
	return retValue;
  }

  public byte[] getElementByteArray(int index)
  {
    byte[] retValue = null;
    TaggedData elementNode = getElement(index);
    if(elementNode != null)
    {
      retValue = elementNode.getElementByteArray();
    }
    return retValue;
  }
  
  /**
   * Add a new child with the integer value as the text.
   *
   * @param strElementName Name of the child to update.
   * @param intValue The integer value to add.
   * @return The com.valvatia.util.xml.XmlElement that was generated.
   */
  public TaggedData addElementWithInteger(String strElementName, int intValue)
  {

    TaggedData tdObject = null;
    tdObject = addElementWithText(strElementName,"Integer",String.valueOf(intValue));
	return tdObject;
  }

  /**
   * Return the element node at the specified node
   *
   * @param strElementName Name of the node.
   * @return The integer value at the node.
   */
  public int getElementInteger(String strElementName)
  {
    int retValue = 0;
	TaggedData elementNode = getElement(strElementName);
	if(elementNode!= null)
	{
	  retValue = elementNode.getElementInteger();
	}
	return retValue;
  }

  /**
   * Return the element node at the nth node where n is the index param.
   *
   * @param index The index of the child node.
   * @return The integer value at the node.
   */
  public int getElementInteger(int index)
  {
    int retValue = 0;
    TaggedData elementNode = getElement(index);
    if(elementNode!= null)
    {
      retValue = elementNode.getElementInteger();
    }
    return retValue;
  }


  /**
   * Add a Boolean type with the text set to
   * boolValue.
   *
   * @param strElementName Name of the child to update.
   * @param boolValue The boolean value to add.
   * @return The com.valvatia.util.xml.XmlElement that was generated.
   */
  public TaggedData addElementWithBoolean(String strElementName, boolean boolValue)
  {

    TaggedData tdObject = null;

    tdObject = addElementWithText(strElementName,"Boolean",String.valueOf(boolValue));
	return tdObject;
  }



  /**
 * Return the boolean value at the strElementName node.
   *
   * @return The boolean found in the node
   * @param strElementName The name of the node to find.
   */
  public boolean getElementBoolean(String strElementName)
  {
    boolean retValue = false;
	TaggedData elementNode = getElement(strElementName);
	if(elementNode!= null)
	{
      retValue = elementNode.getElementBoolean();
	}
	return retValue;
  }

  /**
   * Return the boolean value at the nth node where n is the index param.
   *
   * @return The boolean found in the node
   * @param index The index of the child node.
   */
  public boolean getElementBoolean(int index)
  {
    boolean retValue = false;
    TaggedData elementNode = getElement(index);
    if(elementNode!= null)
    {
      retValue = elementNode.getElementBoolean();
    }
    return retValue;
  }
  
  
  /**
   * Add a new child with the long value, as the text.
   *
   * @param strElementName Name of the child to add with the long textvalue in it.
   * @param longValue The long value to add.
   * @return The com.valvatia.util.xml.XmlElement that was generated.
   */
  public TaggedData addElementWithLong(String strElementName, long longValue)
  {
    TaggedData tdObject = null;
    tdObject = addElementWithText(strElementName,"Long",String.valueOf(longValue));
	return tdObject;
  }

/**
   * Get aElementLong.
   *
   * @param strElementName The node name to find.
   * @return The long from the node.
   */
  public long getElementLong(String strElementName)
  {
    long retValue = 0;
	TaggedData elementNode = getElement(strElementName);
	if(elementNode!= null)
	{
	  retValue = elementNode.getElementLong();
	}
	return retValue;
  }


  /**
   * Get the long at the nth index, where n is the index param.
   *
   * @param index The index of the child node.
   * @return The long from the node.
   */
  public long getElementLong(int index)
  {
    long retValue = 0;
    TaggedData elementNode = getElement(index);
    if(elementNode!= null)
    {
      retValue = elementNode.getElementLong();
    }
    return retValue;
  }
  
  /**
   * Add a new double value, as the text of the node.
   *
   * @param strElementName The new child node with the text set.
   * @param doubleValue the double to add as the text.
   * @return The com.valvatia.util.xml.XmlElement that was generated.
   */
  public TaggedData addElementWithDouble(String strElementName, double doubleValue)
  {
    TaggedData tdObject = null;

    tdObject = addElementWithText(strElementName,"Double",String.valueOf(doubleValue));
	return tdObject;
  }

  /**
   * Get the double value at the node.
   *
   * @param strElementName The xpath to search for.
   * @return The double from contained in the node.
   */
  public double getElementDouble(String strElementName)
  {
    double retValue = 0.0;
	TaggedData elementNode = getElement(strElementName);
	if(elementNode!= null)
	{
      retValue = elementNode.getElementDouble();
	}
	return retValue;
  }
  
  
  /**
   * Get the double value at the nth node where index is equal to the index param.
   *
   * @param index The index of the child node.
   * @return The double from contained in the node.
   */
  public double getElementDouble(int index)
  {
    double retValue = 0.0;
    TaggedData elementNode = getElement(index);
    if(elementNode!= null)
    {
      retValue = elementNode.getElementDouble();
    }
    return retValue;
  }

  /**
   * Add new child with text type of Float
   *
   * @param strElementName Name of the child to add
   * @param floatValue The float value to add
   * @return The com.valvatia.util.xml.XmlElement that was generated.
   */
  public TaggedData addElementWithFloat(String strElementName, float floatValue)
  {
    TaggedData tdObject = null;

    tdObject = addElementWithText(strElementName,"Float",String.valueOf(floatValue));
	return tdObject;
  }

  /**
     * Get the floating point value at the specified xpath.
   *
   * @return The float point value from the node.
   * @param strElementName The xpath of the child.
   */
  public float getElementFloat(String strElementName)
  {
    float retValue = 0;
	TaggedData elementNode = getElement(strElementName);
	if(elementNode!= null)
	{
      retValue = elementNode.getElementFloat();
	}
	return retValue;
  }

  /**
   * Get the float value at the nth node, where n is represented by index parameter.
   * @param index The index of the child node.
   * @return The float found a that node.
   */
  public float getElementFloat(int index)
  {
    float retValue = 0;
    TaggedData elementNode = getElement(index);
    if(elementNode!= null)
    {
      retValue = elementNode.getElementFloat();
    }
    return retValue;
  }

   /**
   * Add a new short value child to the node
   *
   * @param strElementName Name of the child to add
   * @param shortValue The short value to add
   * @return The com.valvatia.util.xml.XmlElement that was generated.
   */
  public TaggedData addElementWithShort(String strElementName, short shortValue)
  {
    TaggedData tdObject = null;
    tdObject = addElementWithText(strElementName,"Short",String.valueOf(shortValue));
	return tdObject;
  }
    /**
   * Return the short from at the strElementName node
   *
   * @return The short found in the node
   * @param strElementName The node name to find in the node.
   */
  public short getElementShort(String strElementName)
  {
    short retValue = 0;
	TaggedData elementNode = getElement(strElementName);
	if(elementNode!= null)
	{
	   retValue = elementNode.getElementShort();
	}
	return retValue;
  }

    /**
   * Return the short from at the nth node where n is the index,
   *
   * @return The short found in the node
   */
  public short getElementShort(int index)
  {
    short retValue = 0;
    TaggedData elementNode = getElement(index);
    if(elementNode!= null)
    {
       retValue = elementNode.getElementShort();
    }
    return retValue;
  }

   /**
   * Add a new Date object to the node
   *  @param strElementName Name of the child to add
   * @param dateValue The date value to add.
   * @return The com.valvatia.util.xml.XmlElement that was generated.
   */
  public TaggedData addElementWithDate(String strElementName, java.sql.Date dateValue)
  {
    TaggedData tdObject = null;
    String sDt = dateValue.toString();
    tdObject = addElementWithText(strElementName,"Date",sDt);
	return tdObject;
  }

    /**
   * Return the Date object found at the strElementName node.
   *
   * @return The date found in the node.
   * @param strElementName The xpath to find.
   */
  public java.sql.Date getElementDate(String strElementName)
  {
    java.sql.Date retValue = null;
	TaggedData elementNode = getElement(strElementName);
	if(elementNode!= null)
	{
       retValue = elementNode.getElementDate();
	}
	return retValue;
  }
  
    /**
   * Return the Date object at the nth node where n is the index param.
   *
   * @return The date found in the node.
   * @param index The index of the child node.
   */
  public java.sql.Date getElementDate(int index)
  {
    java.sql.Date retValue = null;
    TaggedData elementNode = getElement(index);
    if(elementNode!= null)
    {
       retValue = elementNode.getElementDate();
    }
    return retValue;
  }
    /**
   * Add a new child node with a Time object for the call.
   *
   * @param strElementName Name of the child to add
   * @param timeValue The time object to add to the node.
   * @return The com.valvatia.util.xml.XmlElement that was generated.
   */
  public TaggedData addElementWithTime(String strElementName, java.sql.Time timeValue)
  {
    TaggedData tdObject = null;
    String sTm = timeValue.toString();
    tdObject = addElementWithText(strElementName,"Time",sTm);
	return tdObject;
  }

   /**
   * Find the Time object at strElementName node.
   *
   * @return The time object found in the node.
   */
  public java.sql.Time getElementTime(String strElementName)
  {
    java.sql.Time retValue = null;
	TaggedData elementNode = getElement(strElementName);
	if(elementNode!= null)
	{
       retValue = elementNode.getElementTime();
	}
	return retValue;
  }

  /**
   * Find the Time object at the nth node where n is the index param.
   *
   * @return The time object found in the node.
   */
  public java.sql.Time getElementTime(int index)
  {
    java.sql.Time retValue = null;
    TaggedData elementNode = getElement(index);
    if(elementNode!= null)
    {
       retValue = elementNode.getElementTime();
    }
    return retValue;
  }
    /**
   * Add a TimeStamp node to the currently positioned element.
   *
   * @param timestampValue The timestamp object to add.
   * @return The com.valvatia.util.xml.XmlElement that was generated.
   */
  public TaggedData addElementWithTimestamp(String strElementName, java.sql.Timestamp timestampValue)
  {
    TaggedData tdObject = null;
    String sTms = timestampValue.toString();
    tdObject = addElementWithText(strElementName,"Timestamp",sTms);
	return tdObject;
  }

    /**
   * Returns the timestamp object from the strElementName node
   *
   * @return Timestamp The timestamp object found in the child node.
   */
  public java.sql.Timestamp getElementTimestamp(String strElementName)
  {
    java.sql.Timestamp retValue = null;
	TaggedData elementNode = getElement(strElementName);
	if(elementNode!= null)
	{
       retValue = elementNode.getElementTimestamp();
	}
	return retValue;
  }
  /**
   * Returns the timestamp object from the nth node where n is the index param.
   *
   * @return Timestamp The timestamp object found in the child node.
   */
  public java.sql.Timestamp getElementTimestamp(int index)
  {
    java.sql.Timestamp retValue = null;
    TaggedData elementNode = getElement(index);
    if(elementNode!= null)
    {
       retValue = elementNode.getElementTimestamp();
    }
    return retValue;
  }


  /**
* Find the string value in the nth child node where n is the index param.
   *
   * @return The string in the child node.
   * @param index The index of the child node.
   */
  public String getElementString(int index)
  {
    String retValue = null;
    TaggedData elementNode = getElement(index);
	if(elementNode!= null)
	{
      retValue = elementNode.getElementTextValue();
	}
	return retValue;
  }


  /**
   * Builds the mappings between the taggedData type tags and
   * equivalent classes supported.
   */
  private static void initTables()
  {
		Object[][]     classTypes;

  		// Two threads can both pass this unsynchronized test. The lock makes them fill the tables
  		// one after the other, and a second fill puts the same entries again.
  		if (initialized == false)
  		{
			try 
			{
				synchronized(typesFromClass)
				{
					// Each row holds a tag, the class and the type code. Wrapper and primitive
					// classes share a code (Long and long both give TD_LONG). XMLData and IXml
					// both give TD_XML. "[Ljava.lang.Byte;" is the runtime name of Byte[], the
					// boxed array that addElementWithObject accepts.
					classTypes =  new Object[][] {
						
						{strTagByte,	byteClass==null ? (byteClass=classForName("java.lang.Byte")) :byteClass,		new Integer(TD_BYTE)},
						{strTagByteArray,	byteArrayClass==null ? (byteArrayClass=classForName("[Ljava.lang.Byte;")) :byteArrayClass,		
								new Integer(TD_BYTE_ARRAY)},
						{strTagInteger,	integerClass==null ? (integerClass=classForName("java.lang.Integer")) :integerClass,new Integer(TD_INTEGER)},
						{strTagLong,	longClass==null ? (longClass=classForName("java.lang.Long")) :longClass,	new Integer(TD_LONG)},
						{strTagDouble,	doubleClass==null ? (doubleClass=classForName("java.lang.Double")) :doubleClass,	new Integer(TD_DOUBLE)},
						{strTagFloat,	floatClass==null ? (floatClass=classForName("java.lang.Float")) :floatClass,new Integer(TD_FLOAT)},
						{strTagShort,	shortClass==null ? (shortClass=classForName("java.lang.Short")) :shortClass,new Integer(TD_SHORT)},
						{strTagDate,	sqlDateClass==null ? (sqlDateClass=classForName("java.sql.Date")) :sqlDateClass,new Integer(TD_DATE)},
						{strTagTime,	sqlTimeClass==null ? (sqlTimeClass=classForName("java.sql.Time")) :sqlTimeClass,	new Integer(TD_TIME)},
						{strTagTimestamp,	sqlTimestampClass==null ? (sqlTimestampClass=classForName("java.sql.Timestamp")) :sqlTimestampClass,	new Integer(TD_TIMESTAMP)},
						{strTagResultSet,	TDResultSetFactory.getTDResultSetClass(),	new Integer(TD_RESULTSET)},
						{strTagMap,	mapClass==null ? (mapClass=classForName("java.util.Map")) :mapClass,		new Integer(TD_MAP)},
						{strTagList,	listClass==null ? (listClass=classForName("java.util.List")) :listClass,		new Integer(TD_LIST)},
						{strTagString,	stringClass==null ? (stringClass=classForName("java.lang.String")) :stringClass,	new Integer(TD_STRING)},
						{strTagBoolean,	booleanClass==null ? (booleanClass=classForName("java.lang.Boolean")) :booleanClass,			new Integer(TD_BOOLEAN)},
						{strTagXMLData,	taggedDataClass==null ? (taggedDataClass=classForName("com.valvatia.services.base.TaggedData")) :taggedDataClass,
								new Integer(TD_XML)},
						{"IXml",	ixmlClass==null ? (ixmlClass=classForName("com.valvatia.util.IXml")) :ixmlClass,
									new Integer(TD_XML)},
						{strTagObject,	objectClass==null ? (objectClass=classForName("java.lang.Object")) :objectClass,new Integer(TD_OBJECT)},
						{"long",	long.class,			new Integer(TD_LONG)},
						{"int",		int.class,			new Integer(TD_INTEGER)},
						{"boolean",	boolean.class,		new Integer(TD_BOOLEAN)},
						{"byte",	byte.class,			new Integer(TD_BYTE)},
						{"short",	short.class,		new Integer(TD_SHORT)},
						{"double",	double.class,		new Integer(TD_DOUBLE)},
						{"float",	float.class,		new Integer(TD_FLOAT)}
					};
					for (int i = 0; i < classTypes.length; i++)
					{
						typesFromClass.put(classTypes[i][1],classTypes[i][0]);
						String type = (String)classTypes[i][0];
						classFromTypes.put(type, classTypes[i][1]);
						typeIntFromLowerCaseTypes.put(type,classTypes[i][2]);
					}
					// This is set only after every row is stored. If an exception stops the loop,
					// the next call builds the tables again. classForName reports a missing class
					// as NoClassDefFoundError, which is an Error and is not taken by the catch
					// below.
					initialized = true;
				}
  			} 
			catch (java.lang.Exception e)
  			{
  			}
  		}
  }

  public static String getTypeFromClass(Class cl) {
	  initTables();
	  // The lookup uses the exact class with no superclass walk. Integer.class gives "Integer",
	  // int.class gives "int", and ArrayList.class gives null even though List is mapped.
	  return (String)typesFromClass.get(cl);
  }
  
  public static Class getClassType(String strType) {
	  initTables();
	  // This is a plain HashMap keyed by the exact tag, so "Integer" finds a class and "integer"
	  // does not.
	  return (Class)classFromTypes.get(strType);
  }
  
  
  /**
   * The Parameters of data type and Value of Element and return the object associated with the data type.
   */
  
  Object getObject(String strType) {
	  Object Obj = null;
	  
	  int nDataType = getDataType(strType);
	  switch (nDataType)
	  {
	  		case TD_BYTE:
	  		{
	  			Obj = new Byte(getElementByte());
	  			break;
	  		}
	  		case TD_BYTE_ARRAY:
	  		{
	  		  	Obj = getElementByteArray();
	  		  	break;
	  		 }
	  		case TD_INTEGER:
	  	     {
	  		    Obj = new Integer(getElementInteger());
	  		  	break;
	  		  }
	  		case TD_LONG:
	  		{
		  		Obj = new Long(getElementLong());
		  		break;
		  			
	  		}
	  		case TD_DOUBLE:
	  	    {
	  			Obj = new Double(getElementDouble());
	  			break;
	  		}
	  		case TD_FLOAT:
	  	    {
	  			Obj = new Float(getElementFloat());
	  			break;
	  		}
	  		case TD_SHORT:
	  		{
		  		Obj = new Short(getElementShort());
		  		break;
		  		
	  		}
	  		case TD_DATE:
	  		{
		  		Obj = getElementDate();
		  		break;
		  		
			}
	  		case TD_TIME:
	  	     {
	  				Obj = getElementTime();
	  				break;
	  		  			
	  		}
	  		case TD_TIMESTAMP:
	  		{
			  		Obj = getElementTimestamp();
			  		break;
	  			
	  		}
	  		case TD_RESULTSET:
	  	     {
	  				Obj = getElementResultSet();
	  				break;
	  		 }
	  		case TD_MAP:
	  		{
		  		Obj = getElementHashtable();
		  		break;
		  		
	  		}
	  		case TD_LIST:
	  		{
		  		Obj = getElementVector();
		  		break;
		  		
	  		}
	  		case TD_STRING:
	  	     {
	  			Obj = getElementTextValue();
	  			break;
	  		 }
	  		case TD_BOOLEAN:
   		     {
	  			Obj = new Boolean(getElementBoolean());
	  			break;
   		     }
	  		case TD_XML:
   		     {
	  			// The node itself is returned, not a copy, so changes to the result change the
	  			// tree.
	  			Obj = this;
	  			break;
   			 }
	  		case TD_OBJECT:
   		     {
	  			Obj = getObjectOnNode();
	  			break;
   			 }
	  		default:
   		     {
	  			break;
   			 }
        
  
	  } 
	  return Obj;
	  
  }

  private static	int getDataType(String DataType) {
	  int nDataType = 0;
	  
	  // A missing or empty DataType, and any name not in the table, is treated as TD_STRING, so
	  // the node's text is returned.
	  if (DataType == null || DataType.length() == 0)
	  {
		nDataType = TD_STRING;  
	  }
	  else
	  {
		initTables();
		Integer t = (Integer)typeIntFromLowerCaseTypes.get(DataType);
		if (t == null) nDataType = TD_STRING;
		else nDataType = t.intValue();
	  }	  
	  return nDataType;
  }
  
  /**
   * Get the data type code from the DataType attribute of this node.
   */
  public int getDataType()
  {
	  int nDataType = 0;	  
	  String DataType = getAttribute("DataType");
	  nDataType = getDataType(DataType);
	  
	  return nDataType;
  }
  
  /**
   * This function returns the object representation of the element,
   * based on the node's data type attribute.  If not found, it returns an object representation
   * based on it's node names (if it's a tagged data type - XMLData), or it's it's
   * a string, and it has a text node, then it does a getElementTextValue (a string).
   */
  public Object getElementObject()
  {
    Object Obj = null;
	  
    // Without a DataType, a node that has an element child is returned as itself (XMLData).
    // Otherwise its text is returned. Example: <A><B/></A> gives A, and <A>5</A> gives "5".
    String strDataType = getAttribute("DataType");
    if(strDataType == null || strDataType.length() == 0)
    {
		TaggedData tdObj = getFirstElementChild();
		if(tdObj != null)
			strDataType = strTagXMLData;
		else
    		strDataType = strTagString;
    }
    Obj = getObject(strDataType);
    return Obj;
  }

  /**
  * Get the byte value of the current node.
  *
  * @return byte:  the byte value in the given node
  */
  
  public byte getElementByte()
  {
    byte retValue = 0;
    byte[] byteSource = null;
	String strTextValue = getElementTextValue();
	if(strTextValue != null)
	{
		FreeBase64Decoder dec = new FreeBase64Decoder();
		try
		{
			byteSource = dec.base64Decode(strTextValue);
		}
		catch(IOException e)
		{
			String strMessage = com.valvatia.services.base.Messages.getString("TaggedData.70");
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,Component.SERVER,strMessage,e);
		}
      	// Only the first decoded byte is returned. Text written by addElementWithByte decodes to
      	// exactly one byte.
      	if(byteSource != null && byteSource.length > 0)
      		retValue = byteSource[0];
	}
	return retValue;
  }

  /**
  * Get the bytearray value of the current node.
  *
  * @return byte[]:  the byte array value of the node
  */
  public byte[] getElementByteArray()
  {
    byte[] byteArray = null;
	String strTextValue = getElementTextValue();
	if(strTextValue != null)
	{
		FreeBase64Decoder dec = new FreeBase64Decoder();
		try
		{
			// base64Decode also reads line-broken Base64 text. On an IOException the failure is
			// logged and null is returned.
			byteArray = dec.base64Decode(strTextValue);
		}
		catch(IOException e)
		{
			String strMessage = com.valvatia.services.base.Messages.getString("TaggedData.71") + e;
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR,Component.SERVER,strMessage,e);
		}
	}
	return byteArray;
  }

  /**
   * Get the TextValue and if found convert it to a integer.
   *
   * @return The integer object found at the current node.
   */
  public int getElementInteger()
  {
    int retValue = 0;
	String strTextValue = getElementTextValue();
	if(strTextValue != null)
	{
      // Text is cut at the first '.', so the value is truncated, not rounded. "12.9" gives 12,
      // "-3.7" gives -3, and the Double text "1.0E10" gives 1. Empty text reaches the parser,
      // which throws NumberFormatException.
      int index = strTextValue.indexOf('.');
      if(index >= 0)
      {
      	strTextValue = strTextValue.substring(0,index);
      }
      retValue = new Integer(strTextValue);
	}
	return retValue;
  }


   /**
   * Get the TextValue and if found convert it to a boolean.
   *
   * @return The boolean object found at the current node.
   */
  public boolean getElementBoolean()
  {
    boolean retValue = false;
	String strTextValue = getElementTextValue();
	if(strTextValue != null)
	{
        // Only "true", in any case, gives true. "1", "yes" and "" all give false.
        retValue = new Boolean(strTextValue).booleanValue();
	}
	return retValue;
  }


  /**
   * Get the TextValue and if found convert it to a long.
   *
   * @return The long object found at the current node.
   */
  public long getElementLong()
  {
    long retValue = 0;
	String strTextValue = getElementTextValue();
	if(strTextValue != null)
	{
		// Unlike getElementInteger, there is no truncation: "12.0" throws NumberFormatException.
		retValue = new Long(strTextValue).longValue();
	}
	return retValue;
  }

  /**
   * Get the TextValue and if found convert it to a double.
   *
   * @return The double object found at the current node.
   */
  public double getElementDouble()
  {
    double retValue = 0;
	String strTextValue = getElementTextValue();
	if(strTextValue != null)
	{
		retValue = new Double(strTextValue).doubleValue();
	}
	return retValue;
  }

  /**
   * Get the TextValue and if found convert it to a float
   *
   * @return The float object found at the current node.
   */
  public float getElementFloat()
  {
    float retValue = 0;
	String strTextValue = getElementTextValue();
	if(strTextValue != null)
	{
		retValue = new Float(strTextValue).floatValue();
	}
	return retValue;
  }


  /**
   * Get the TextValue and if found convert it to a Short
   *
   * @return The Short object found at the current node.
   */
  public short getElementShort()
  {
    short retValue = 0;
	String strTextValue = getElementTextValue();
	if(strTextValue != null)
	{
		// Text outside -32768..32767, such as "40000", throws NumberFormatException.
		retValue = new Short(strTextValue).shortValue();
	}
	return retValue;
  }
  /**
   * Get the TextValue and if found convert it to a java.sql.Date
   *
   * @return The java.sql.Date object found at the current node.
   */
  public java.sql.Date getElementDate()
  {
    java.sql.Date retValue = null;
	String strTextValue = getElementTextValue();
	if(strTextValue != null)
	{
		// Date.valueOf expects yyyy-[m]m-[d]d, the form written by addElementWithDate through
		// Date.toString. Other text, including "", throws IllegalArgumentException.
		retValue = java.sql.Date.valueOf(strTextValue);
	}
	return retValue;
  }
  /**
   * Get the TextValue and if found convert it to a java.sql.Time
   *
   * @return The java.sql.Time object found at the current node.
   */
  public java.sql.Time getElementTime()
  {
    java.sql.Time retValue = null;
	String strTextValue = getElementTextValue();
	if(strTextValue != null)
	{
		// Time.valueOf expects hh:mm:ss, the form written by addElementWithTime. Other text throws
		// IllegalArgumentException.
		retValue = java.sql.Time.valueOf(strTextValue);
	}
	return retValue;
  }
  /**
   * Get the TextValue and if found convert it to a java.sql.TimeStamp
   *
   * @return The java.sql.TimeStamp object found at the current node.
   */
  public java.sql.Timestamp getElementTimestamp()
  {
    java.sql.Timestamp retValue = null;
	String strTextValue = getElementTextValue();
	if(strTextValue != null)
	{
		// Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss[.f...], the form Timestamp.toString writes
		// in addElementWithTimestamp.
		retValue = java.sql.Timestamp.valueOf(strTextValue);
	}
	return retValue;

  }

  /**
   * Convert the current node to a ResultSet
   *
   * @return The ResultSet object found at the current node.
   */
  public ResultSet getElementResultSet()
  {
    ResultSet retValue = null;
    retValue = ResultsConverter.getResultSet(this);
	return retValue;

  }

  /**
   * Get the current node and take all of it's children and add them to
   * a hashtable.
   *
   * @return The hashtable to return.
   */
  public Hashtable getElementHashtable()
  {
  	TaggedData childNode;
  	Hashtable retValue = null;

    retValue = new Hashtable();
    childNode = getFirstElementChild();
    while(childNode != null)
    {
      Object obj = childNode.getElementObject();
      // Hashtable rejects null keys and values, so a child whose getElementObject returns null
      // throws NullPointerException. Children with the same name overwrite one another, and the
      // last one is kept.
      retValue.put(childNode.getElementName(),obj);
      childNode = childNode.getNextElementSibling();
    }
	return retValue;

  }

  /**
   * Get the current node and take all of it's children and add them to
   * a vector.
   *
   * @return The vector to return.
   */
  public Vector getElementVector()
  {
  	TaggedData childNode;
  	Vector retValue = null;

    retValue = new Vector();
    childNode = getFirstElementChild();
    while(childNode != null)
    {
      Object obj = childNode.getElementObject();
      // Unlike getElementHashtable, every child is kept in document order, including duplicate
      // names and null objects.
      retValue.addElement(obj);
      childNode = childNode.getNextElementSibling();
    }
	return retValue;

  }


  /**
   * Get the TextValue and if found pull the text from it..
   *
   * @return The string object found at the specified node.
   */
  public String getElementString(String strElementName)
  {
    String retValue = null;
    retValue = getElementTextValue(strElementName);
	return retValue;

  }

  /**
   * Copy the text and all child nodes of the taggedDataInput object onto the current node.
   *
   * @param taggedDataInput The element whose text and children are copied.
   */
  public void addTaggedDataChildren(TaggedData taggedDataInput)
  {
	  copyTaggedDataChildren(taggedDataInput);
  }
  
  public void normalize() {
	  // do nothing:  TDs are already in normalized form
  }

  public boolean hasChildren() {
	  // Only element children count. A node holding nothing but text has no children here.
	  return getFirstElementChild() != null;
  }

	public ITaggedData getITaggedData(String strElementName) {
		return getExactElement(strElementName);
		}

	protected int getNextComponent(String path, int offset)
	{
		int begin = path.indexOf('/',offset);
		if(begin != -1)
		{
			// Only the first '[' and the first ']' after offset are found, so a later filter in
			// the same path is not considered.
			int beginFilter = path.indexOf('[',offset);
			int endFilter = path.indexOf(']',offset);
			//only include the slash if it wasn't found in a filter attribute name

			if(begin < endFilter && begin > beginFilter) begin = path.indexOf('/',endFilter);
			}
		return begin;
	}
	
	static Class classForName(String className) {
		Class c = null;
		try {
			// The checked ClassNotFoundException is turned into NoClassDefFoundError, which
			// callers need not declare.
			c = Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return c;
	}	


}
