/*
 * Wraps an XmlText as a DOM Text and CharacterData node. Data reads and writes go straight to the
 * XmlText, and the append, insert and substring operations are built on getData and setData.
 * CDataNode and CommentNode reuse it and change only the reported type and name. The parent is
 * found through the XmlText's parent element. Splitting, deleting and replacing data throw
 * RuntimeException, and the Level 3 queries return null, false or 0.
 */
package com.valvatia.util.dom;

import com.valvatia.util.xml.XmlElement;
import com.valvatia.util.xml.XmlText;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

public class TextNode extends BaseNode implements org.w3c.dom.Text, org.w3c.dom.CharacterData {

	/**
	 * Each constructor sets this and the inherited xmlNode to the same object.
	 */
	protected XmlText textNode=null;

	public TextNode(String strValue) 
	{
		super();
		textNode = new XmlText(strValue);
		xmlNode = textNode;
	}
  
	public TextNode(String strValue, boolean bCData)
	{
		super();
		textNode = new XmlText(strValue, bCData);
		xmlNode = textNode;
	}
  
  	public TextNode()
  	{
	  	super();
	  	// Starts with null text, so getData returns null and getLength returns 0 until data is
	  	// set.
	  	textNode = new XmlText(null);
	  	xmlNode = textNode;
  	}
  
	public TextNode(XmlText textNode)
	{
		super();
		this.textNode = textNode;
		xmlNode = textNode;
	}
  
	/**
	 * True when the other text node wraps the same XmlText or one equal by XmlText.equals.
	 */
	public boolean equals(Object obj)
	{
		if (textNode != null)
		{
			if ((obj instanceof TextNode))
			{
				if (((TextNode) obj).textNode == textNode)
					return true;
				else
					return textNode.equals(((TextNode) obj).textNode);
			}
		}
		return false;
	}
  
	public org.w3c.dom.Text splitText(int offset) throws org.w3c.dom.DOMException {
		throw new RuntimeException(Messages.getString("TextNode.0")); //$NON-NLS-1$
	}
  
	public String getNodeName() {
		return "#text"; //$NON-NLS-1$
	}
  
	public short getNodeType() {
		return Node.TEXT_NODE;
	}
  
	public void setData(String data) throws org.w3c.dom.DOMException 
	{
		textNode.setText(data);
	}
  
	public String getData() throws org.w3c.dom.DOMException	{
		return textNode.getText();
	}
  
  
  
	public String getNodeValue() throws org.w3c.dom.DOMException {
		return getData();
	}

	public void setNodeValue(String value) {
		setData(value);
	}
  
	/**
	 * Gives the character count and treats null data as length 0.
	 */
	public int getLength() {
		String strText = getData();
		if (strText != null)
			return strText.length();
		else
			return 0;
	}

	/**
	 * The end is clamped to the text length, so "hello" with offset 3 and count 10 gives
	 * substring(3, 5), "lo". An offset past the end throws StringIndexOutOfBoundsException, and
	 * null data returns null.
	 */
	public String substringData(int offset, int count) throws org.w3c.dom.DOMException {
		String strText = getData();
		if (strText != null)
			return strText.substring(offset, Math.min(offset + count, strText.length()));
		else
			return null;
	}
  
  
	/**
	 * Null data counts as empty, so the result is just newData.
	 */
	public void appendData(String newData) throws org.w3c.dom.DOMException {
		String strText = getData();
		if (strText != null)
			setData (strText + newData);
		else
			setData(newData);

	}
  
	/**
	 * Offset must lie from 0 to the data length, or getChars throws
	 * StringIndexOutOfBoundsException. For example, "abcd" with offset 2 and "XY" fills a six-char
	 * buffer as "ab", "XY", "cd", giving "abXYcd".
	 */
	public void insertData(int offset, String newData) throws org.w3c.dom.DOMException {
		String data = getData();
	
		if (data == null) data = ""; // Init to empty string
	
		// Insert new data at offset
		// Takes advantage of String(char[]) and String.getChars()
		int length = newData.length();
		char[] tmp = new char[length + data.length()];
		data.getChars(0, offset, tmp, 0); // Copy 0-offset into tmp at 0
		newData.getChars(0, length, tmp, offset); // Copy newdata to tmp at offset
		data.getChars(offset, data.length(), tmp, offset+length); // Another copy
	
		// Finally, create a new string out of our temporary array
		data = new String(tmp);
		setData(data);
	}
  
	public void deleteData(int offset, int count) throws org.w3c.dom.DOMException {
		throw new RuntimeException(Messages.getString("TextNode.2")); //$NON-NLS-1$
	}
  
	public void replaceData(int offset, int count, String arg) throws org.w3c.dom.DOMException {
		throw new RuntimeException(Messages.getString("TextNode.3")); //$NON-NLS-1$
	}
	
	/**
	 * Reuses the parent element's cached wrapper if there is one; otherwise it builds a new,
	 * uncached ElementNode each call.
	 */
	public org.w3c.dom.Node getParentNode()
	{
		if (textNode == null)
			return null;

		XmlElement temp = textNode.getParentNode();
		if (temp == null)
			return null;

		BaseNode baseNode = temp.getBaseNode();
		if (baseNode != null)
			return baseNode;

		ElementNode elementNode = new ElementNode(temp);
		elementNode.setOwnerDocument(getOwnerDocument());
		return elementNode;
	}
  
	// A Text node doesn't have any children
	public org.w3c.dom.Node getFirstChild()  {
		// Returning null here makes the inherited hasChildNodes give false and getNumChildren give
		// 0, rather than throwing.
		return null;
	}

	public void normalize() {
			
	}
	
	public String getWholeText() {
		return null;
	}
	
	public boolean isElementContentWhitespace() {
		return false;
	}
	
	public Text replaceWholeText(String content) throws DOMException {
		return null;
	}

	public short compareDocumentPosition(Node other) throws DOMException {
	    return 0;
	}
	
	public String getBaseURI() {
        return null;
	}
	
    public Object getFeature(String feature, String version) {
    	return null;
    }
    
    public String getTextContent() throws DOMException {
        return null;
    }
    
    public Object getUserData(String key) {
        return null;
    }
	
	public boolean isDefaultNamespace(String namespaceURI) {
		return false;
	}
    
	public boolean isEqualNode(Node arg) {
		return false;
	}
    
    public boolean isSameNode(Node other) {
        return false;
    }
	
	public String lookupNamespaceURI(String prefix) {
		return null;
	}
 
	public String lookupPrefix(String namespaceURI) {
		return null;
	}
	
	public void setTextContent(String textContent) throws DOMException {
	}
	
    public Object setUserData(String key, Object data, UserDataHandler handler) {
        return null;
    }

}
