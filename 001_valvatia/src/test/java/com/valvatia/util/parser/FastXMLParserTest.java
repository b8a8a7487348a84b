/*
 * Parses a short XML document into a TaggedData. It then reads back a plain attribute, a
 * namespace-prefixed attribute under its qualified name, plain element text, and CDATA text, which
 * arrives unescaped.
 */
package com.valvatia.util.parser;

import static org.junit.Assert.*;

import com.valvatia.services.base.TaggedData;

import java.io.StringReader;

import org.junit.Test;

public class FastXMLParserTest {

	@Test
	public void elementsAttributesAndTextGoBelowTheGivenParent() throws Exception {
		// The property is set only when absent, so a root directory given to the JVM is kept.
		if (System.getProperty("valvatia.rootDirectory") == null)
			System.setProperty("valvatia.rootDirectory", System.getProperty("valvatia.webapp.dir", "target/webapp") + "/WEB-INF");
		TaggedData td = new TaggedData("MyData", true);
		new FastXMLParser().parseXML(new StringReader("<?xml version=\"1.0\"?>\n<employees xmlns:hr=\"urn:hr\">"
			+ "<employee id=\"1\" hr:grade=\"B\"><name>Ann</name><note><![CDATA[a < b]]></note></employee></employees>"), td);
		assertEquals("1", td.findElement("employees/employee").getAttribute("id"));
		assertEquals("B", td.findElement("employees/employee").getAttribute("hr:grade"));
		assertEquals("Ann", td.getText("employees/employee/name"));
		assertEquals("a < b", td.getText("employees/employee/note"));
	}
}
