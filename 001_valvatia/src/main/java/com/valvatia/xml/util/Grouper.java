/*
 * Regroups the elements that an XPath selects in a tree: an IGrouper instance computes a text for
 * each selected node, and the node is moved under a grouping child named nodeName that carries
 * that text. Nodes that get the same text end up under the same grouping child. Since createNew is
 * false, the returned result is source itself, changed in place.
 */
package com.valvatia.xml.util;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;
import java.util.List;

public class Grouper {
	public Grouper() {}

	private LogCategory logger = LogCategory.getInstance("com.valvatia.xml.util.transform.Grouper");
	private boolean debug = logger.isDebugEnabled();
	private boolean createNew = false;

	public IXml group(IXml source, Class iGrouper, String xpath, String nodeName) throws IllegalAccessException, InstantiationException {
		if (debug) {
			StringBuffer sb = new StringBuffer();
			sb.append("Grouper: on " + source);
			sb.append("\nPath: " + xpath);
			logger.debug(sb.toString());
		}

		// A fresh grouper is built on each call from its no-argument constructor, so a stateful
		// grouper starts from its initial state every time.
		IGrouper grouper = (IGrouper) iGrouper.newInstance();

		IXml result = createNew ? source.cloneElement() : source;

		List slst = XmlUtil.findElements(source, xpath);
		logger.debug("list of source nodes:" + slst);

		Iterator iter = slst.iterator();
		while (iter.hasNext()) {
			IXml current = (IXml) iter.next();
			String text = grouper.getNodeText(current);

			IXml parent = current.getParentElement(); // we can assume that the parent exists
			// The node is detached first, so the lookup below searches only the siblings that
			// remain.
			parent.removeChildElement(current);

			// now see if the parent has a "[nodeName= text]" child...
			IXml exists = parent.findElement("[" + nodeName + "=" + text + "]");
			// For example, if three items under one parent get texts "a", "b", "a", the first item
			// creates an "a" group, the second creates a "b" group, and the third joins the
			// existing "a" group.
			if (exists == null) {
				IXml newnode = parent.addChildWithText(nodeName, text);
				newnode.addChildElement(current);
			} else {
				exists.addChildElement(current);
			}
		}
		if (debug) {
			logger.debug("Grouper: RESULT:" + result);
		}
		return result;
	}
}
