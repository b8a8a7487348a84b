package com.valvatia.builders.webapp;

import static org.junit.Assert.*;

import com.valvatia.webapp.engine.WebAppTestServer;


import org.junit.ClassRule;
import org.junit.Test;

/**
 * The Runtime Profile Selection builder in profiles/Pick (src/test/resources/profiles): its page
 * takes the profile the user types, and the model's page follows in that profile.
 */
public class RuntimeProfileSelectionBuilderTest {

	private static final String MODEL = "/webengine/profiles/Pick";

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("profiles");

	@Test
	public void theUserPicksTheProfileOnThePage() throws Exception {
		String page = server.get(MODEL);
		assertTrue(page, page.contains("<FORM name=\"runtimeProfileSelection\" method=\"post\">") && page.contains("name=\"profile\""));
		assertTrue(page, page.contains("<H1 name=\"greeting\">Hello</H1>"));

		page = server.post(MODEL, "profile=greetings%21French");
		assertTrue(page, page.contains("<H1 name=\"greeting\">Bonjour</H1>"));
		assertTrue(page, page.contains("Warning, you are not licensed for this use of profiling."));

		// a profile that does not exist gives the default profile
		page = server.post(MODEL, "profile=greetings%21Klingon");
		assertTrue(page, page.contains("<H1 name=\"greeting\">Hello</H1>"));
		page = server.post(MODEL, "profile=greetings%21French");
		assertTrue(page, page.contains("<H1 name=\"greeting\">Bonjour</H1>"));
	}
}
