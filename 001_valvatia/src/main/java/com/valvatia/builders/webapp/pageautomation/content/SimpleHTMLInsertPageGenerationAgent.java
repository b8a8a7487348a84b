/*
 * A PageGenerationAgent that appends a clone of one fixed HTML fragment to whatever node it is
 * given. It returns false and adds nothing when no fragment was supplied. For containers it then
 * matches elements to the page and generates the children into the same node; for leaves it only
 * inserts.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.util.IXml;

public class SimpleHTMLInsertPageGenerationAgent implements PageGenerationAgent {

	private IXml contents = null;

	public SimpleHTMLInsertPageGenerationAgent(IXml contents) {
		this.contents = contents;
	}
	public boolean buildPageWrapper(DataPageReference dataPageReference, IXml node) {
		return insert(node, dataPageReference);
	}

	public boolean buildContainerInWrapper(Container container, IXml wrapper) {
		boolean result = insert(wrapper, container);
		if (result)
			container.childrenGenerateNode(wrapper);
		return result;
	}

	public boolean buildContainerContents(Container container, IXml node) {
		boolean result = insert(node, container);
		if (result)
			container.childrenGenerateNode(node);
		return result;
	}
	public boolean buildLeafInWrapper(Leaf leaf, IXml wrapper) {
		return insert(wrapper, null);
	}
	/**
	 * Matching runs only after the fragment is attached, and only for a non-null container.
	 */
	private boolean insert(IXml wrapper, Container container) {
		boolean result = false;
		if ( contents != null ) {
			IXml tContents = contents.cloneElement();
			wrapper.addChildElement(tContents);
			result = true;
			if (container!=null)
				AutomationHelper.matchElementsToPage(container);
		}
		return result;
	}
}
