/*
 * Strategy for filling generated nodes, with one boolean-returning method each for the page
 * wrapper, a container in its wrapper, a container's contents and a leaf in its wrapper.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;

public interface PageGenerationAgent {


	public boolean buildPageWrapper(DataPageReference dataPageReference, IXml node);
	public boolean buildContainerInWrapper(Container container, IXml wrapper);
	public boolean buildContainerContents(Container container, IXml node);
	public boolean buildLeafInWrapper(Leaf leaf, IXml wrapper);
}
