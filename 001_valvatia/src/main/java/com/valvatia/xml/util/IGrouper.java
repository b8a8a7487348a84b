package com.valvatia.xml.util;

import com.valvatia.util.IXml;

/**
 * Called once per matched node. Nodes that get equal text from it end up under the same grouping
 * element.
 */
public interface IGrouper {
	/**
	 * Returns the value of the new node that will group all content under sourceNode
	 */
	public String getNodeText(IXml sourceNode);
}
