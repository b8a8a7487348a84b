package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;

import java.util.List;

/**
 * like a page reference, but isn't itself representing a page Designed for
 * copying pages wholesale using PA.
 */
public class DataPageReference extends Container
{
	/**
	 * construct a datapagereference...
	 */
	public DataPageReference(
		WebApp webApp,
		BuilderCall builderCall,
		Container parent,
		String name)
	{
		// No type and no schema path; this only groups child content.
		super(webApp, builderCall, parent, name, null, null);
	}

	/**
	 * Generate our node, if we put the stuff in.,
	 */
	public IXml generateNode(IXml wrapper)
	{
		// Display mode 0 generates nothing.
		if (displayMode == DISPLAY_NONE)
		{
			return null;
		}

		// Without a node of our own, the wrapper becomes the root the children are copied into.
		if (node == null)
		{ // if we're a template for a repeating
			// structure, we point to the element that will be our
			// repeating content in our original:
			node = wrapper;
		}
		boolean constructionComplete = false;
		boolean childrenMatched = childrenMatchedToPage();
		
		// we are going to need a root for copying the children into
		if (!childrenMatched && this.shouldBuildUI()) {
			// Children that must be built but have no root to go into produce no output.
			if (node == null) {
				return null;
			}
		}

		if (node != null && !childrenMatched && shouldBuildUI()) {
			// if we have our own wrapper element, let's generate that
			// and attach ourself to it.
			PageGenerationAgent pageGen = (PageGenerationAgent) getProperty("PageGenerator");
			if (pageGen != null) {
				// The page generator may build the whole wrapper. When it reports completion, the
				// children are not generated here.
				constructionComplete = pageGen.buildPageWrapper(this, node);
			}
			// Wraps the content in a TABLE unless the node already is one, or is a SPAN directly
			// inside a TABLE. Names are compared case-insensitively.
			if (
				!constructionComplete
					&& !node.getName().equalsIgnoreCase("table") // NOI18N
					&& !(	node.getName().equalsIgnoreCase("SPAN") // NOI18N
							&& node.getParentElement() != null 
							&& node.getParentElement().getName().equalsIgnoreCase("TABLE") // NOI18N 
					    )
					) 
			{
				// wrap the content in a TABLE element
				node = node.addChildElement("TABLE"); // NOI18N
						} 
		}

		// for each element in the page, create an element to go with it.
		if (!constructionComplete) {
			childrenGenerateNode(node);
		}


		return node;
	}

	/**
	 * return a id string for debugging
	 */
	public String toString()
	{
		return "DataPageReference " + super.toString(); // NOI18N
	}

	public boolean addDataSaveCode(
		CodeGenerationContext context,
		String dataRootName,
		String requestInputsSuffix)
	{
		// Returns true only when the children produce save code; null means they have none.
		String chCode = getChildrenDataSaveCode(context, dataRootName, requestInputsSuffix, false);
		if (chCode != null) {
			context.getBuffer().append(chCode);
			return true;
		}
		return false;
	}


	public void addElementNames(List list, String prefix, boolean containersOnly) {
		// A container with this exact name adds no names, neither its own nor its children's.
		if(this.getName().equals("NotARealDataPageReference")) {
			return;
		} else {
			super.addElementNames(list, prefix, containersOnly);
		}
		
	}

}
