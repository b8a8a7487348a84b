/*
 * Checks run-time behaviour that builders set up in the compose models: page caching by key, debug
 * tracing and a log category writing to the log file, state restored through links, and methods
 * renamed on the web app. It also checks the messages builders record when given bad inputs. Each
 * test sends get or post requests to the shared server and inspects the returned HTML, the log
 * text, or the model XML loaded through SourceModelManager. find pulls out the values that are
 * compared.
 */
package com.valvatia.builders.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Run-time behaviour set by builders: cached pages, debug traces and a log category in the log,
 * state kept by the state manager, objects modified (models in src/test/resources/compose).
 */
public class RuntimeBehaviourBuildersTest {

	/**
	 * Path prefix of the compose models; each request appends a model name and optionally /Action!
	 * with an action name.
	 */
	private static final String MODELS = "/webengine/test/compose/";

	/**
	 * As a class rule, one server instance serves every test of this class.
	 */
	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("compose");

	/** The first match of the pattern's group 1. */
	private static String find(String page, String regex) {
		Matcher m = Pattern.compile(regex).matcher(page);
		// Fails with the pattern and the whole page as the message when nothing matches, so
		// callers can use the group without a null check.
		assertTrue(regex + " in " + page, m.find());
		return m.group(1);
	}

	@Test
	public void aCachedPageComesBackUntilItsKeyChanges() throws Exception {
		// The number in the captured text tells one rendering from another, so an equal string
		// later means the page was served from the cache, not made again.
		String a = find(server.get(MODELS + "Cache?item=a"), "(page a made at \\d+)");
		String b = find(server.get(MODELS + "Cache?item=b"), "(page b made at \\d+)");
		// The test expects the pages cached under items a and b to survive a new session.
		server.newSession();
		assertEquals(a, find(server.get(MODELS + "Cache?item=a"), "(page a made at \\d+)"));
		assertEquals(b, find(server.get(MODELS + "Cache?item=b"), "(page b made at \\d+)"));
	}

	@Test
	public void theTracedActionAndTheLogCategoryWriteToTheLog() throws Exception {
		server.get(MODELS + "Trace");
		assertTrue(server.post(MODELS + "Trace/Action!addOne", "note=apples").contains("Count: <SPAN name=\"count\">1</SPAN>"));

		// Waits until the method line appears in valvatia.log, then works on the log text
		// returned.
		String log = server.waitForLog("valvatia.log", "Method: addOne");
		assertTrue(log, log.contains("INFO  [compose.orders] count is now 1\n"));
		// If the trace heading is absent, indexOf gives -1 and substring throws, which fails the
		// test.
		String trace = log.substring(log.indexOf("[valvatia.system.debugTracing] Debug Tracing"));
		assertTrue(trace, trace.contains("Model: \ttest/compose/Trace\n"));
		assertTrue(trace, trace.contains("note = apples\n"));
		assertTrue(trace, trace.contains("Method: addOne\n"));
		// The trace lists count as 0, although the response to the same action already showed 1.
		assertTrue(trace, trace.contains("${Variables/count} = 0\n"));
	}

	@Test
	public void theStateManagerBringsBackTheLinkedModelOfAnEarlierPage() throws Exception {
		server.newSession();
		String first = server.get(MODELS + "States");
		assertTrue(first, first.contains("Shown: <SPAN name=\"shown\">view A</SPAN>"));
		// Captures the path after /valvatia from the toB link, up to the closing quote, and
		// requires it to contain /State!; that path is then requested.
		String page = server.get(find(first, "name=\"toB\" href='/valvatia([^']*/State![^']*)'"));
		assertTrue(page, page.contains("Shown: <SPAN name=\"shown\">view B</SPAN>"));
		// the earlier page's link names its state, in which the view was A
		page = server.get(find(first, "name=\"again\" href='/valvatia([^']*)'"));
		assertTrue(page, page.contains("Shown: <SPAN name=\"shown\">view A</SPAN>"));
	}

	@Test
	public void theObjectModifierSetsPropertiesAndRenames() throws Exception {
		assertTrue(server.get(MODELS + "Modifier/Action!legacy").contains("<H1>Main page</H1>"));
		// greet answers with the renamed method's text, while the name hello is no longer found as
		// an action.
		assertEquals("Hi from the renamed method", server.get(MODELS + "Modifier/Action!greet"));
		assertTrue(server.get(MODELS + "Modifier/Action!hello").contains("The action hello was not found."));
	}

	@Test
	public void badTimeoutsAppendersAndObjectsGiveTheBuildersMessages() throws Exception {
		// the bad timeout leaves the default one, so the page is still cached
		String stamp = find(server.get(MODELS + "BadRuntime"), "Made: <SPAN name=\"stamp\">(\\d+)<");
		// Two requests giving the same stamp show the page was cached despite the bad timeout.
		assertEquals(stamp, find(server.get(MODELS + "BadRuntime"), "Made: <SPAN name=\"stamp\">(\\d+)<"));

		// The builders' messages are read from the model's XML, not from the page.
		String calls = SourceModelManager.getManager().load("test/compose/BadRuntime").getXml().toString();
		assertTrue(calls, calls.contains(Messages.getString("CacheControlBuilder.Invalid_number_format_for_timeout_-_using_default_of_300_8")));
		assertTrue(calls, calls.contains(Messages.getString("CacheControlBuilder.Missing_required_input_6")));
		// printf fills the message's placeholder with the appender name nowhere, as the builder
		// would report it.
		assertTrue(calls, calls.contains(StringUtil.printf(Messages.getString("LoggingCategoryBuilder.The_specified_appender_could_not_be_found___15"), "nowhere")));
		assertTrue(calls, calls.contains(StringUtil.printf(Messages.getString("WebAppObjectModifierBuilder.0"), "nothing")));
	}
}
