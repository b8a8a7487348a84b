package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

// Adds a table to the desired entry.  The contents of the original entry
// go in one of the cells, and another cell is added above, below, left or right of it.
public class TableWrapModifier extends AbstractInsertionModifier
{
	int type;

	public TableWrapModifier(int type, String name)
	{
		super(name);
		this.type = type;
	}


	// Types: 15 = above, 16 = below, 17 = left, 18 = right.
	protected IXml insertElement(IXml node)
	{
		IXml result = null;
		IXml tdNode = node;
		// Accepts either the cell itself or a direct child of a cell.
		if (!node.getName().equalsIgnoreCase("td"))
		{
			tdNode = node.getParentElement();
			if ((tdNode == null) || !tdNode.getName().equalsIgnoreCase("td"))
				tdNode = null;
		}
		if (tdNode != null)
		{
			IXml trNode = tdNode.getParentElement();
			if ((trNode != null) && trNode.getName().equalsIgnoreCase("tr"))
			{
				IXml tableNode = trNode.getParentElement();
				if ((type == 15) || (type == 16))
				{
					// A row is added only when the cell is alone in its row. Otherwise result
					// stays null and the fallback below wraps the node.
					if ((tableNode != null) && (tdNode.getNextSiblingElement() == null) && (tdNode.getPreviousSiblingElement() == null))
					{
						// Only one cell in the row.  Add another row with a cell in it.
						IXml newRow = XmlUtil.create("TR");
						result = newRow.addChildElement("TD").addChildElement("SPAN");
						if (type == 15)
							tableNode.insertBefore(newRow, trNode);
						else
							tableNode.insertBefore(newRow, null);
					}
				} else
				{
					// A cell is added only when the row is alone in its table. Otherwise the
					// fallback below applies.
					if ((tableNode != null) && (trNode.getNextSiblingElement() == null) && (trNode.getPreviousSiblingElement() == null))
					{
						// Only one row in the table.  Add another cell in the row.
						IXml newCol = XmlUtil.create("TD");
						result = newCol.addChildElement("SPAN");
						if (type == 17)
							trNode.insertBefore(newCol, tdNode);
						else
							trNode.insertBefore(newCol, tdNode.getNextSiblingElement());
					}
				}
			}
		}
		if (result == null)
		{
			// Desired entry not in a suitable table.  Wrap it in a new table instead.
			IXml parent = node.getParentElement();
			// A parentless node cannot be wrapped, so null is returned and nothing changes.
			if (parent != null)
			{
				IXml tableNode = XmlUtil.create("TABLE");
				IXml trNode = tableNode.addChildElement("TR");
				tdNode = trNode.addChildElement("TD");
				// The table is inserted at the node's position while the node is still attached.
				// The node is then moved into the cell, so the table takes its place.
				parent.insertBefore(tableNode, node);
				tdNode.addChildElement(node);
				IXml newTdNode = XmlUtil.create("TD");
				result = newTdNode.addChildElement("SPAN");
				// A type outside 15-18 leaves the new cell unattached, but its SPAN is still
				// returned.
				switch (type)
				{
					case 15:
					{
						IXml newTRNode = XmlUtil.create("TR");
						newTRNode.addChildElement(newTdNode);
						tableNode.insertBefore(newTRNode, trNode);
						break;
					}
					case 16:
					{
						IXml newTRNode = XmlUtil.create("TR");
						newTRNode.addChildElement(newTdNode);
						tableNode.insertBefore(newTRNode, null);
						break;
					}
					case 17:
					{
						trNode.insertBefore(newTdNode, tdNode);
						break;
					}
					case 18:
					{
						trNode.insertBefore(newTdNode, null);
						break;
					}
				}
			}
		}
		// Returns the new SPAN, or null when nothing was inserted.
		return result;
	}


	public String toString()
	{
		String typeStr = null;
		switch (type)
		{
			case 15:
			{
				typeStr = "Above";
				break;
			}
			case 16:
			{
				typeStr = "Below";
				break;
			}
			case 17:
			{
				typeStr = "Left";
				break;
			}
			case 18:
			{
				typeStr = "Right";
				break;
			}
		}
		return StringUtil.strcat("TableWrap", typeStr, " ", name);
	}
}
