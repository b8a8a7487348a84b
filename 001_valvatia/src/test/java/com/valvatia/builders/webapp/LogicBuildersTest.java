/*
 * Loads logic-builder models from the test server, posts form values to their actions and checks
 * the rendered spans, so each assertion covers both regeneration and the run. Several tests copy
 * Logic.model under a new name with one string replaced and add the copy to the server, which
 * leaves the shared model as it is for the other tests. The test of bad inputs reads the builder
 * calls' messages back from the loaded model's XML rather than from the page.
 */
package com.valvatia.builders.webapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Methods, action lists, events, error handlers and Java code builders, regenerated and run in the
 * web app (models in src/test/resources/data).
 */
public class LogicBuildersTest {

	/**
	 * Prefix of every model request: a model stored at WEB-INF/models/test/data/X.model is
	 * requested as MODELS + "X", as the copied models below show.
	 */
	private static final String MODELS = "/webengine/test/data/";

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("data");

	@Test
	public void methodsAndActionListsReadAndWriteVariables() throws Exception {
		String page = server.get(MODELS + "Logic");
		assertTrue(page, page.contains("<SPAN name=\"total\">10</SPAN>"));
		// the method adds the posted number; the action list's IF takes either branch
		page = server.post(MODELS + "Logic/Action!go", "n=5");
		assertTrue(page, page.contains("<SPAN name=\"total\">15</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"size\">small</SPAN>"));
		page = server.post(MODELS + "Logic/Action!go", "n=100");
		assertTrue(page, page.contains("<SPAN name=\"total\">115</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"size\">big</SPAN>"));
	}

	@Test
	public void aMethodActionMissingItsClosingParenthesisKeepsItsLastArgument() throws Exception {
		String model = new String(Files.readAllBytes(new File(server.getRoot(), "WEB-INF/models/test/data/Logic.model").toPath()), StandardCharsets.UTF_8);
		// Only the call's last argument changes from 1 to 2 and its closing parenthesis is
		// dropped; if the search text were not in the model, replace would return it unchanged and
		// the copy would behave like the original.
		server.addFile("WEB-INF/models/test/data/OpenLogic.model", model.replace("Method!addInput(${Inputs/n}, 1)", "Method!addInput(${Inputs/n}, 2"));
		String page = server.post(MODELS + "OpenLogic/Action!go", "n=5");
		// Posting 5 gives 20 where the unchanged model gave 15, which shows that the 2 still
		// reached the method.
		assertTrue(page, page.contains("<SPAN name=\"total\">20</SPAN>"));
	}

	@Test
	public void aLiteralWithQuotesAndABackslashIsAssignedAsWritten() throws Exception {
		String model = new String(Files.readAllBytes(new File(server.getRoot(), "WEB-INF/models/test/data/Logic.model").toPath()), StandardCharsets.UTF_8);
		// The Java literal stands for the text big "box" in C:\temp with a single backslash, and
		// the page must show it with the quotes and the backslash kept.
		server.addFile("WEB-INF/models/test/data/QuotedLogic.model", model.replace("Variables/size=big", "Variables/size=big \"box\" in C:\\temp"));
		String page = server.post(MODELS + "QuotedLogic/Action!go", "n=100");
		assertTrue(page, page.contains("<SPAN name=\"size\">big \"box\" in C:\\temp</SPAN>"));
	}

	@Test
	public void declaredEventsReachTheirHandlersAndErrorHandlersShowTheirPage() throws Exception {
		// The page must show its starting values, nobody and 0, so the test starts a new session
		// before loading it.
		server.newSession();
		String page = server.get(MODELS + "Events");
		assertTrue(page, page.contains("<SPAN name=\"heard\">nobody</SPAN> (<SPAN name=\"count\">0</SPAN>)"));
		// a method call fires the event: the handler method and the inline handler both run
		page = server.post(MODELS + "Events/Action!sayHello", "who=Ann");
		assertTrue(page, page.contains("<SPAN name=\"heard\">hello Ann</SPAN> (<SPAN name=\"count\">1</SPAN>)"));

		page = server.post(MODELS + "Events/Action!explode", "");
		assertTrue(page, page.contains("<H1>Something went wrong</H1>"));
		// the handler is for IllegalStateException only: another exception is not caught
		page = server.post(MODELS + "Events/Action!explodeOther", "");
		assertFalse(page, page.contains("Something went wrong"));
		// An exception the handler does not take gives the engine's error text for the method
		// instead of the handler's page.
		assertTrue(page, page.contains("Error in the method explodeOther."));
	}

	@Test
	public void javaCodeRunsAtRegenerationAndInLinkedObjects() throws Exception {
		server.newSession();
		String page = server.get(MODELS + "Code");
		// Inline ran at regeneration; InlineControl once for each element at its location
		assertTrue(page, page.contains("<SPAN name=\"built\">made at regeneration by addBuilt</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"stamp\">stamp 1</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"stamp\">stamp 2</SPAN>"));
		// the linked object's methods are model actions
		server.post(MODELS + "Code/Action!add", "item=apple");
		page = server.post(MODELS + "Code/Action!add", "item=pear");
		assertTrue(page, page.contains("<SPAN name=\"items\">[apple, pear]</SPAN> (<SPAN name=\"count\">2</SPAN>)"));
		// the redirect action sends the browser to the other page
		page = server.post(MODELS + "Code/Action!goAway", "");
		assertTrue(page, page.contains("<H1>Redirected</H1>"));
	}

	@Test
	public void missingOrBadInputsGiveTheBuildersOwnErrors() throws Exception {
		String page = server.get(MODELS + "BadLogic");
		assertTrue(page, page.contains("still served"));
		// The page request above regenerated the model; the messages the builders gave their calls
		// are looked for in the model's XML.
		String calls = SourceModelManager.getManager().load("test/data/BadLogic").getXml().toString();
		assertTrue(calls, calls.contains(Messages.getString("MethodBuilder.No_method_body_specified_6")));
		assertTrue(calls, calls.contains(Messages.getString("ActionListBuilder.Name_required_3")));
		assertTrue(calls, calls.contains(Messages.getString("EventDeclarationBuilder.cannot_declare_a_system_or_page_event_14")));
		assertTrue(calls, calls.contains(Messages.getString("EventHandlerBuilder.Missing_required_input_8")));
		// This message is matched as a literal, not through a Messages key.
		assertTrue(calls, calls.contains("Can't find class NoSuchException"));
	}
}
