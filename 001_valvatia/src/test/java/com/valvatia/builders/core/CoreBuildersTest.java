/*
 * Uses one server over the pages resources. An HTTP request shows that the served page is
 * unaffected, and GenerationManager.generate regenerates the loaded source model as the designer
 * does, so the builders write their design-time data into the model XML and the returned
 * container. findSingleElement takes a slash-separated path of Type:name steps starting at
 * WebApp:WebApp.
 */
package com.valvatia.builders.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenerationManager;
import com.valvatia.generation.GenerationSource;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Comment, External Model Property, File Dependency and Artifact Hider: served by the web app
 * they leave the pages alone; regenerated as the designer does (design time) they record their
 * data and hide items (models in src/test/resources/pages/WEB-INF/models/test/core).
 */
public class CoreBuildersTest {

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("pages");

	@Test
	public void commentPropertyAndDependencyAreRecordedAtDesignTime() throws Exception {
		String page = server.get("/webengine/test/core/Core");
		assertEquals(200, server.getStatus());
		assertTrue(page, page.contains("<P>Core page</P>"));

		SourceModel model = SourceModelManager.getManager().load("test/core/Core");
		GenContainer container = GenerationManager.generate((GenerationSource) model, null, true);
		String xml = model.getXml().toString();
		// The File Dependency builder records the path of the imported page in the model XML.
		assertTrue(xml, xml.contains("<Dependency type=\"File\">/test/pages/imported.html</Dependency>"));
		assertTrue(xml, xml.contains("<ExternalProperty id=\"Owner\">pages</ExternalProperty>"));
		// The Comment builder's text becomes the domain object of its element in the generated
		// container.
		assertEquals("A page and the core builders",
			container.findSingleElement("WebApp:WebApp/Comment:note").getDomainObject());
	}

	@Test
	public void aPathThroughAMissingElementFindsNothing() throws Exception {
		SourceModel model = SourceModelManager.getManager().load("test/core/Core");
		GenContainer container = GenerationManager.generate((GenerationSource) model, null, true);
		// A step naming an element that does not exist makes the whole path give null instead of
		// throwing.
		assertNull(container.findSingleElement("WebApp:WebApp/Page:nothing/Text:x"));
	}

	@Test
	public void artifactHiderHidesTheImportedItemsInTheDesignerOnly() throws Exception {
		String page = server.get("/webengine/test/core/Outer");
		assertTrue(page, page.contains("<SPAN name=\"v\">hidden in the designer</SPAN>"));

		SourceModel model = SourceModelManager.getManager().load("test/core/Outer");
		GenContainer container = GenerationManager.generate((GenerationSource) model, null, true);
		// Both variables are present in the container; only the one imported through the Artifact
		// Hider is flagged hidden.
		assertTrue(container.findSingleElement("WebApp:WebApp/Variable:helper").getIsHidden());
		assertFalse(container.findSingleElement("WebApp:WebApp/Variable:shown").getIsHidden());
	}
}
