package com.valvatia.factory.model.implementation;

import static org.junit.Assert.*;

import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The command-line regeneration of a model by its id (in a web app laid out, not started). */
public class XmlSourceModelTest {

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

	private static String run(String[] args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			XmlSourceModel.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void aModelIsRegeneratedWithItsProfilesAndAPageIsPrinted() throws Exception {
		String printed = run(new String[] {"-D", "-omain", "tools/Region"});
		assertTrue(printed, printed.contains("<P>Sales <SPAN name=\"region\">everywhere</SPAN></P>"));
		assertTrue(printed, printed.endsWith("completed without exception\n"));
		printed = run(new String[] {"tools/Region", "toolsregion!East", "toolsregion!West"});
		assertTrue(printed, printed.endsWith("completed without exception\n"));
		// a model that is not there: the error, and no completion
		printed = run(new String[] {"-omain", "tools/Nothing"});
		assertFalse(printed, printed.contains("completed without exception"));
	}
}
