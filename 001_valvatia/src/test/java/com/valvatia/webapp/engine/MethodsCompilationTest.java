package com.valvatia.webapp.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A model's methods class: written, compiled with the JDK compiler and loaded at the first
 * request, and again when the model changes.
 */
public class MethodsCompilationTest {

	private static WebAppTestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppTestServer();
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Writes the model test/Greeter with one method, dated a few seconds after the last one, and
	 * starts a new session (a session keeps the model instance it began with).
	 */
	private static void writeModel(String body, int version) throws Exception {
		server.newSession();
		server.addFile("WEB-INF/models/test/Greeter.model", "<Model><BuilderCallList><BuilderCall id=\"bc1\">"
			+ "<BuilderDefID>com.valvatia.builders.webapp.MethodBuilder</BuilderDefID><Inputs>"
			+ "<Input name=\"Name\">main</Input><Input name=\"ReturnType\">String</Input>"
			+ "<Input name=\"Body\">" + body + "</Input></Inputs></BuilderCall></BuilderCallList></Model>");
		new File(server.getRoot(), "WEB-INF/models/test/Greeter.model").setLastModified(System.currentTimeMillis() + version * 5000L);
	}

	@Test
	public void theMethodsClassFollowsTheModel() throws Exception {
		writeModel("{ return \"hello \" + (6 * 7); }", 1);
		assertEquals("hello 42", server.get("/webengine/test/Greeter"));
		File work = new File(server.getRoot(), "WEB-INF/work/methods");
		assertTrue(new File(work, "src/genjava/test/_Greeter.java").isFile());
		assertTrue(new File(work, "classes/genjava/test/_Greeter.class").isFile());

		// a method that does not compile gives the compiler's message, its repair runs again
		writeModel("{ return 42; }", 2);
		String page = server.get("/webengine/test/Greeter");
		assertTrue(page, page.contains("_Greeter.java"));
		assertTrue(page, page.contains("incompatible types"));
		writeModel("{ return \"goodbye\"; }", 3);
		assertEquals("goodbye", server.get("/webengine/test/Greeter"));
	}

	/** Its local and anonymous classes are loaded again with it. */
	@Test
	public void nestedClassesFollowTheModel() throws Exception {
		String sort = "{ class Fruit { String of(List l) { return l.toString(); } } List l = Arrays.asList(new String[] { \"pear\", \"apple\", \"fig\" });"
			+ " Collections.sort(l, new Comparator() { public int compare(Object a, Object b) { return ((String) %s).compareTo((String) %s); } }); return new Fruit().of(l); }";
		writeModel(String.format(sort, "a", "b"), 4);
		assertEquals("[apple, fig, pear]", server.get("/webengine/test/Greeter"));
		writeModel(String.format(sort, "b", "a"), 5);
		assertEquals("[pear, fig, apple]", server.get("/webengine/test/Greeter"));
	}
}
