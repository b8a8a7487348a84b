package com.valvatia.webapp.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Form events (the hidden _bowStEvent input fires an event before the requested action) and the
 * built-in actions fireEvent:, _valvatia_show_current_page and _wpf_redirect:, on the models
 * fac/Events and fac/Builtins.
 */
public class EventsAndBuiltInActionsTest {

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("facilities");

	private static String form(String event, String item) throws Exception {
		return "_bowStEvent=" + URLEncoder.encode(event, "UTF-8") + "&item=" + item + "&go=Save";
	}

	@Test
	public void theFormEventRunsItsHandlerBeforeTheAction() throws Exception {
		String page = server.get("/webengine/fac/Events");
		assertTrue(page, page.contains("name=\"_bowStEvent\" value='fac/Events!fireEvent:Form:Save'"));
		assertTrue(page, page.contains("<SPAN name=\"saved\">nothing</SPAN>"));

		// the handler stores the input, and the page that the button asks for shows it
		page = server.post("/webengine/fac/Events/Action!main", form("fac/Events!fireEvent:Form:Save", "apples"));
		assertTrue(page, page.contains("<SPAN name=\"saved\">apples</SPAN>"));
	}

	@Test
	public void anEventWithoutHandlersOrAnotherActionFiresNothing() throws Exception {
		server.post("/webengine/fac/Events/Action!main", form("fac/Events!fireEvent:Form:Save", "pears"));
		// an event that no form declares is no public action
		String page = server.post("/webengine/fac/Events/Action!main", form("fac/Events!fireEvent:Form:Nope", "plums"));
		assertTrue(page, page.contains("java.lang.SecurityException: The action fireEvent:Form:Nope is not public"));
		page = server.post("/webengine/fac/Events/Action!main", form("fac/Events!onSave", "plums"));
		assertTrue(page, page.contains("<SPAN name=\"saved\">pears</SPAN>"));
	}

	@Test
	public void anUndeclaredEventIsRefusedAndItsHandlerDoesNotRun() throws Exception {
		server.post("/webengine/fac/Events/Action!main", form("fac/Events!fireEvent:Form:Save", "figs"));
		String page = server.post("/webengine/fac/Events/Action!main", form("fac/Events!fireEvent:Form:Wipe", "plums"));
		assertTrue(page, page.contains("java.lang.SecurityException: The action fireEvent:Form:Wipe is not public"));
		page = server.get("/webengine/fac/Events/Action!main");
		assertTrue(page, page.contains("<SPAN name=\"saved\">figs</SPAN>"));
	}

	@Test
	public void builtInActionsFireShowAndRedirect() throws Exception {
		String page = server.get("/webengine/fac/Builtins");
		assertTrue(page, page.contains("<SPAN name=\"count\">0</SPAN>"));

		// the event's handler answers
		assertEquals("count=1", server.get("/webengine/fac/Builtins/Action!fireEvent:Form:Count"));
		page = server.get("/webengine/fac/Builtins/Action!_valvatia_show_current_page");
		assertTrue(page, page.contains("<SPAN name=\"count\">1</SPAN>"));

		// the inner action runs without output, then the browser goes to the current page, to a
		// relative URL, or (for another host) to the current page, now page2
		page = server.get("/webengine/fac/Builtins/Action!_wpf_redirect:countUp:");
		assertTrue(page, page.contains("<SPAN name=\"count\">2</SPAN>"));
		page = server.get("/webengine/fac/Builtins/Action!_wpf_redirect:countUp:Action!page2");
		assertTrue(page, page.contains("Second page, count <SPAN name=\"count2\">3</SPAN>"));
		page = server.get("/webengine/fac/Builtins/Action!_wpf_redirect:countUp:http:evil.example");
		assertTrue(page, page.contains("Second page, count <SPAN name=\"count2\">4</SPAN>"));
	}
}
