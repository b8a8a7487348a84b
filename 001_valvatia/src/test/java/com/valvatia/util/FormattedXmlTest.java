/*
 * Runs FormattedXml.main as a command-line filter by swapping System.in and System.out for byte
 * streams. It then checks that the document is printed with three spaces per nesting level, that
 * text-only elements stay on one line, and that an empty element is written as <note />.
 */
package com.valvatia.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FormattedXmlTest {

	@Test
	public void mainIndentsTheDocumentOfStandardInput() throws Exception {
		// the parser reads its settings below the web app's WEB-INF
		if (System.getProperty("valvatia.rootDirectory") == null)
			System.setProperty("valvatia.rootDirectory", System.getProperty("valvatia.webapp.dir", "target/webapp") + "/WEB-INF");
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream("<order id=\"7\"><item qty=\"2\">pen</item><item><name>ink</name></item><note/></order>".getBytes("UTF-8")));
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			FormattedXml.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		assertEquals("<order id=\"7\">\n   <item qty=\"2\">pen</item>\n   <item>\n      <name>ink</name>\n   </item>\n   <note />\n</order>",
			printed.toString("UTF-8").trim());
	}
}
