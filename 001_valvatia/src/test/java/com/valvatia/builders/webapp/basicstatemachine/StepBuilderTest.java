package com.valvatia.builders.webapp.basicstatemachine;

import static org.junit.Assert.assertTrue;

import com.valvatia.webapp.engine.WebAppTestServer;


import org.junit.ClassRule;
import org.junit.Test;

/**
 * Steps and transitions of a page flow, regenerated and run in the web app (model in
 * src/test/resources/data).
 */
public class StepBuilderTest {

	private static final String MODEL = "/webengine/test/data/Steps";

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("data");

	@Test
	public void theStateMachineWalksItsSteps() throws Exception {
		String page = server.get(MODEL);
		assertTrue(page, page.contains("<H1>p1</H1><P>Step: <SPAN name=\"cur\">first</SPAN></P><P>Log: <SPAN name=\"log\">first</SPAN></P>"));
		// each transition is a button on its step's page
		assertTrue(page, page.contains("Action!GoTosecond"));
		page = server.post(MODEL + "/Action!GoTosecond", "");
		assertTrue(page, page.contains("<H1>p2</H1><P>Step: <SPAN name=\"cur\">second</SPAN></P><P>Log: <SPAN name=\"log\">firstsecond</SPAN></P>"));
		assertTrue(page, page.contains("Action!toThirdTransActionList"));
		// an action-list transition runs its actions, then goes to the step
		page = server.post(MODEL + "/Action!toThirdTransActionList", "");
		assertTrue(page, page.contains("<H1>p3</H1><P>Step: <SPAN name=\"cur\">third</SPAN></P><P>Log: <SPAN name=\"log\">firstsecond(leaving second)third</SPAN></P>"));
		page = server.post(MODEL + "/Action!GoTofirst", "");
		assertTrue(page, page.contains("<SPAN name=\"cur\">first</SPAN></P><P>Log: <SPAN name=\"log\">firstsecond(leaving second)thirdfirst</SPAN>"));
	}
}
