/*
 * Starts one fresh copy of the web app for the whole class and stops it after all tests, which
 * deletes the copy. The first test reads the form action out of the page's button script and posts
 * to it within the same session. The second test asks for a model that is not in the web app.
 */
package com.valvatia.webapp.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web app in the container: the example model over HTTP, and a model that does not exist. */
public class WebAppServletTest {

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

	@Test
	public void exampleModelShowsItsPageAndTheButtonShowsTheSecond() throws Exception {
		String page = server.get("/webengine/examples/HelloWorld");
		assertTrue(page, page.contains("<SPAN name=\"greeting\">Hello from a Valvatia model</SPAN>"));
		assertTrue(page, page.contains("value=\"Show the second page\""));

		// the button submits the form to the action that its onclick sets
		Matcher action = Pattern.compile("this\\.form\\.action = &quot;([^&]+)&quot;").matcher(page);
		assertTrue(page, action.find());
		String second = server.post(action.group(1), "next=Show+the+second+page");
		assertTrue(second, second.contains("This is the second page"));
		// The second page replaces the first rather than being added to it.
		assertFalse(second, second.contains("Hello from a Valvatia model"));
	}

	@Test
	public void unknownModelGivesTheRuntimeErrorPage() throws Exception {
		String page = server.get("/webengine/examples/NoSuchModel");
		assertTrue(page, page.contains("An error occurred while processing the request"));
		// The error page names the model path that was asked for.
		assertTrue(page, page.contains("examples/NoSuchModel"));
	}
}
