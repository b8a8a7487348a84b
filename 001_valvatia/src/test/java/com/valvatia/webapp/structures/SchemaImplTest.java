package com.valvatia.webapp.structures;

import static org.junit.Assert.*;

import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The driver that regenerates a model, builds a schema from data definitions and looks up the
 * definition "questions" of the model's schema "schema" (in a web app laid out, not started).
 */
public class SchemaImplTest {

	private static WebAppTestServer webApp;

	@BeforeClass
	public static void layOut() throws Exception {
		webApp = new WebAppTestServer();
		webApp.addFiles(new File("src/test/resources/tools"));
		System.setProperty("valvatia.rootDirectory", new File(webApp.getRoot(), "WEB-INF").getPath());
	}

	@AfterClass
	public static void remove() throws Exception {
		webApp.stop();
	}

	@Test
	public void theSchemaOfTheDefinitionsAndTheModelsDefinitionArePrinted() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			SchemaImpl.main(new String[] {"tools/Survey"});
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString("UTF-8");
		assertTrue(printed, printed.contains("<xsd:element name=\"one\" type=\"xsd:string\" />"));
		assertTrue(printed, printed.contains("Container questions"));
		assertTrue(printed, printed.contains("Leaf question:"));
		assertTrue(printed, printed.endsWith("completed without exception\n"));
	}
}
