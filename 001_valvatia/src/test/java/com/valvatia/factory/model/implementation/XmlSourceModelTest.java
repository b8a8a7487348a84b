/*
 * Runs XmlSourceModel.main as a command-line tool against a web app copy that WebAppTestServer
 * lays out but never starts, and checks what it prints. layOut copies the test resources and
 * points valvatia.rootDirectory at the copy's WEB-INF before any run. run swaps System.out for a
 * UTF-8 buffer and returns the captured text. The tests look for page markup and the closing
 * completion line.
 */
package com.valvatia.factory.model.implementation;

import static org.junit.Assert.*;

import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
		// Model ids resolve below this root, as the second test shows: it writes
		// WEB-INF/models/tools/Latin.model and runs it as tools/Latin.
		System.setProperty("valvatia.rootDirectory", new File(webApp.getRoot(), "WEB-INF").getPath());
	}

	@AfterClass
	public static void remove() throws Exception {
		webApp.stop();
	}

	private static String run(String[] args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on, and the charset matches the one used to decode the buffer below, so
		// non-ASCII text survives the round trip.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			XmlSourceModel.main(args);
		} finally {
			// Restoring in finally keeps a throwing main from leaving System.out captured for
			// later tests.
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void aModelIsRegeneratedWithItsProfilesAndAPageIsPrinted() throws Exception {
		String printed = run(new String[] {"-D", "-omain", "tools/Region"});
		// The expected markup is the printed form of the page, with tags in upper case.
		assertTrue(printed, printed.contains("<P>Sales <SPAN name=\"region\">everywhere</SPAN></P>"));
		assertTrue(printed, printed.endsWith("completed without exception\n"));
		// Extra arguments after the model id in the set!profile form; only normal completion is
		// checked here.
		printed = run(new String[] {"tools/Region", "toolsregion!East", "toolsregion!West"});
		assertTrue(printed, printed.endsWith("completed without exception\n"));
		// a model that is not there: the error, and no completion
		printed = run(new String[] {"-omain", "tools/Nothing"});
		assertFalse(printed, printed.contains("completed without exception"));
	}

	@Test
	public void aModelSavedInTheBackupEncodingKeepsItsText() throws Exception {
		String model = "<Model><BuilderCallList><BuilderCall id=\"bc1\">"
			+ "<BuilderDefID>com.valvatia.builders.webapp.PageBuilder</BuilderDefID><Inputs><Input name=\"Name\">main</Input>"
			+ "<Input name=\"PageData\">&lt;html&gt;&lt;body&gt;&lt;p&gt;Gr\u00fc\u00dfe&lt;/p&gt;&lt;/body&gt;&lt;/html&gt;</Input>"
			+ "</Inputs></BuilderCall></BuilderCallList></Model>";
		// ISO-8859-1 stores the umlaut and the sharp s as single bytes that are not valid UTF-8,
		// so the page can only show them if the file's encoding is handled.
		Files.write(new File(webApp.getRoot(), "WEB-INF/models/tools/Latin.model").toPath(), model.getBytes(StandardCharsets.ISO_8859_1));
		String printed = run(new String[] {"-omain", "tools/Latin"});
		assertTrue(printed, printed.contains("<P>Gr\u00fc\u00dfe</P>"));
	}
}
