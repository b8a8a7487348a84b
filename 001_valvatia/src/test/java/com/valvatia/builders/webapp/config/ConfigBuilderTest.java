package com.valvatia.builders.webapp.config;

import static org.junit.Assert.assertTrue;

import com.valvatia.webapp.engine.WebAppTestServer;


import org.junit.ClassRule;
import org.junit.Test;

/**
 * Configuration files read into variables at regeneration and at run time (model and files in
 * src/test/resources/data).
 */
public class ConfigBuilderTest {

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("data");

	@Test
	public void configurationFilesFillVariablesAndReloadAtRunTime() throws Exception {
		String page = server.get("/webengine/test/data/Config");
		assertTrue(page, page.contains("<SPAN name=\"greeting\">Hello</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"owner\">Ann</SPAN>"));
		// the name-value file is loaded again for each new instance of the model
		server.addFile("test/data/settings.properties", "greeting=Bonjour\n");
		server.newSession();
		page = server.get("/webengine/test/data/Config");
		assertTrue(page, page.contains("<SPAN name=\"greeting\">Bonjour</SPAN>"));
	}
}
