/*
 * Runs the JSP precompiler against a live embedded copy of the web app, started with the tools
 * test files. The precompiler is given model, exclude and profile list files that are written once
 * to a temporary folder. compile swaps System.out for a buffer so the tool's verbose output can be
 * asserted, and always restores the real stream. The first test checks the generated page files
 * and the compiled classes in the server's JSP work folder. The second test points the tool at a
 * port where nothing listens.
 */
package com.valvatia.util.compile;

import static org.junit.Assert.*;

import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Precompiling the pages of models on the running web app. */
public class JSPCompileTest {

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("tools");
	private static File lists;

	@BeforeClass
	public static void writeLists() throws Exception {
		// One temporary folder per class run holds all three lists, and compile passes their paths
		// to the tool.
		lists = Files.createTempDirectory("jspcompile").toFile();
		write("models.txt", "tools/Region\ntools/Plain\ntools/skip/Other\n");
		write("excludes.txt", "tools/skip/*\n");
		write("profiles.txt", "toolsregion!East\n");
	}

	private static void write(String name, String text) throws Exception {
		FileWriter writer = new FileWriter(new File(lists, name));
		writer.write(text);
		writer.close();
	}

	private static String compile(int port) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on so that everything the tool prints reaches the buffer before it is read
		// back as UTF-8.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			JSPCompile.main(new String[] {"-url", "http://localhost:" + port + WebAppTestServer.CONTEXT, "-verbose",
				"-modellist", new File(lists, "models.txt").getPath(), "-excludelist", new File(lists, "excludes.txt").getPath(),
				"-profilelist", new File(lists, "profiles.txt").getPath()});
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void thePagesOfTheListedModelsAndProfilesArePrecompiled() throws Exception {
		String printed = compile(server.getPort());
		assertTrue(printed, printed.contains("excluding jsp for model: tools/skip/Other"));
		assertTrue(printed, printed.contains("Done JSP compilation."));
		// the default profile and the listed one of the profiled model; the page of the other model
		String[] pages = new File(server.getRoot(), "genjsp/tools").list();
		// Sorted because File.list returns names in no guaranteed order.
		Arrays.sort(pages);
		assertEquals("[Plain_main.jsp, Region_East_main.jsp, Region_main.jsp]", Arrays.asList(pages).toString());
		String east = new String(Files.readAllBytes(new File(server.getRoot(), "genjsp/tools/Region_East_main.jsp").toPath()), "UTF-8");
		assertTrue(east, east.contains("Sales <SPAN name=\"region\">east</SPAN>"));
		// compiled by the server's JSP engine, before anyone asked for them
		File compiled = new File(server.getRoot().getParentFile(), "tomcat/work/Tomcat/localhost/valvatia/org/apache/jsp/genjsp/tools");
		// Each underscore of a page name appears as _005f in the class name that the JSP engine
		// writes.
		assertTrue(new File(compiled, "Region_005fEast_005fmain_jsp.class").exists());
		assertTrue(new File(compiled, "Plain_005fmain_jsp.class").exists());
	}

	@Test
	public void aServerThatDoesNotAnswerIsReported() throws Exception {
		// Binding port 0 and closing the socket at once gives a port that is very likely free, so
		// the tool's connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		assertTrue(compile(port).contains("The server must be running for the JSP compile."));
	}
}
