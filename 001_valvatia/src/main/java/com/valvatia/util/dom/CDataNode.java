/*
 * Text node wrapper that reports itself as a CDATA section. buildNode chooses it for XmlText nodes
 * flagged as CDATA, and the String constructor sets that flag.
 */
package com.valvatia.util.dom;

import com.valvatia.util.xml.XmlText;

public class CDataNode extends TextNode implements org.w3c.dom.CDATASection {

	public CDataNode(XmlText textNode)
	{
		super(textNode);
	}

	public CDataNode()
	{
		super();
	}
  
	public CDataNode(String s)
	{
		super(s, true);
	}
   
	public short getNodeType()
	{
		return CDATA_SECTION_NODE;
	}
  
	public String getNodeName()
	{
		return "#cdata-section";  //$NON-NLS-1$
	}

}
