package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

// Inserts a span block in the desired entry and makes the entry a child of the
// span block.  The purpose is this: if you need to put two or more blocks
// on the screen near the same place, they need to be laid out within a single
// container.
public class WrapperModifier extends AbstractInsertionModifier
{
	public WrapperModifier(String name)
	{
		super(name);
	}


	protected IXml insertElement(IXml node)
	{
		IXml result = null;
		IXml parent = node.getParentElement();
		// A root node has no parent to insert into, so null is returned and the tree is unchanged.
		if (parent != null)
		{
			result = XmlUtil.create("SPAN");
			// The span takes the node's position before the node is moved into it.
			parent.insertBefore(result, node);
			result.addChildElement(node);
		}
		return result;
	}


	public String toString()
	{
		return StringUtil.strcat("Wrapper ", name);
	}
}
