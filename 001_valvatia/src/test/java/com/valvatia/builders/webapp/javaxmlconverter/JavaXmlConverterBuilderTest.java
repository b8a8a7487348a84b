package com.valvatia.builders.webapp.javaxmlconverter;

import static org.junit.Assert.assertTrue;

import com.valvatia.webapp.engine.WebAppTestServer;


import org.junit.ClassRule;
import org.junit.Test;

/**
 * A Java bean turned into XML and back through the generated methods (model in
 * src/test/resources/data, the bean Contact among the tests).
 */
public class JavaXmlConverterBuilderTest {

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("data");

	@Test
	public void beansBecomeXmlAndXmlGoesBackIntoBeans() throws Exception {
		String page = server.get("/webengine/test/data/Converter");
		assertTrue(page, page.contains("<SPAN name=\"xml\">[contact][Age]30[/Age]"));
		assertTrue(page, page.contains("[Name]Ann[/Name]"));
		page = server.post("/webengine/test/data/Converter/Action!save", "age=41");
		assertTrue(page, page.contains("<SPAN name=\"bean\">Ann is 41</SPAN>"));
		assertTrue(page, page.contains("[Age]41[/Age]"));
	}
}
