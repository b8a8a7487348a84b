package com.valvatia.builders.webapp;

import static org.junit.Assert.assertTrue;

import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Variables, shared variables, schemas, lookup tables and XML transforms, regenerated and run in
 * the web app (models and web-root files in src/test/resources/data, the resource bundle on the
 * class path).
 */
public class DataBuildersTest {

	private static final String MODELS = "/webengine/test/data/";

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("data");

	@BeforeClass
	public static void addSchemas() throws Exception {
		// one schema comes from this server by HTTP
		String model = new String(Files.readAllBytes(new File("src/test/resources/data/WEB-INF/models/test/data/Schemas.model").toPath()), StandardCharsets.UTF_8);
		server.addFile("WEB-INF/models/test/data/Schemas.model", model.replace("@PORT@", String.valueOf(server.getPort())));
	}

	@Test
	public void sharedVariablesAreSeenByOtherSessions() throws Exception {
		String page = server.get(MODELS + "Shared");
		assertTrue(page, page.contains("<SPAN name=\"board\">empty</SPAN>"));
		page = server.post(MODELS + "Shared/Action!post", "msg=hello+all");
		assertTrue(page, page.contains("<SPAN name=\"board\">hello all</SPAN>"));
		server.newSession();
		page = server.get(MODELS + "Shared");
		assertTrue(page, page.contains("<SPAN name=\"board\">hello all</SPAN>"));
	}

	@Test
	public void aSharedVariableSetToNothingIsClearedForOtherSessions() throws Exception {
		server.newSession();
		server.get(MODELS + "Shared");
		String page = server.post(MODELS + "Shared/Action!post", "msg=gone+soon");
		assertTrue(page, page.contains("<SPAN name=\"board\">gone soon</SPAN>"));
		// without the field the board is set to null
		page = server.post(MODELS + "Shared/Action!post", "");
		assertTrue(page, page.contains("<SPAN name=\"board\"></SPAN>"));
		server.newSession();
		page = server.get(MODELS + "Shared");
		assertTrue(page, page.contains("<SPAN name=\"board\">empty</SPAN>"));
	}

	@Test
	public void schemasValidateAndRejectDataAndTakeFieldDefinitions() throws Exception {
		server.get(MODELS + "Schemas");
		String[][] cases = {
			{ "fromFile", "<order><item>pen</item><qty>2</qty></order>", "<order><item>pen</item><qty>-2</qty></order>" },
			{ "fromUrl", "<order><item>pen</item><qty>2</qty></order>", "<order><qty>2</qty></order>" },
			{ "inline", "<color>red</color>", "<color>green</color>" },
			{ "generated", "<person><name>Bo</name><age>3</age></person>", "<person><nick>Bo</nick></person>" } };
		for (int i = 0; i < cases.length; i++) {
			String page = check(cases[i][0], cases[i][1]);
			assertTrue(page, page.contains("<SPAN name=\"result\">" + cases[i][0] + " valid</SPAN>"));
			page = check(cases[i][0], cases[i][2]);
			assertTrue(page, page.contains("<SPAN name=\"result\">" + cases[i][0] + " rejected</SPAN>"));
		}
		// labels and required flags from a data definition file and from the inputs
		String page = server.get(MODELS + "Fields");
		assertTrue(page, page.contains("<SPAN name=\"fields\">order/item=Article order/qty=Quantity*</SPAN>"));
	}

	@Test
	public void fieldOfAGroupWithoutGroupDefinitionGoesIntoTheGroup() throws Exception {
		String page = server.get(MODELS + "Groups");
		assertTrue(page, page.contains("<SPAN name=\"fields\">Quantity</SPAN>"));
	}

	private String check(String schema, String data) throws Exception {
		return server.post(MODELS + "Schemas/Action!check", "schema=" + schema + "&data=" + URLEncoder.encode(data, "UTF-8"));
	}

	@Test
	public void lookupTablesMapValuesAndLabels() throws Exception {
		String page = server.get(MODELS + "Lookup");
		// from the resource bundle, in French
		assertTrue(page, page.contains("<SPAN name=\"colour\">Bleu</SPAN>"));
		page = server.post(MODELS + "Lookup/Action!look", "code=DE&label=France");
		assertTrue(page, page.contains("<SPAN name=\"toLabel\">Germany</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"toValue\">FR</SPAN>"));
		// an additional entry of the builder's inputs; an unknown label maps to nothing
		page = server.post(MODELS + "Lookup/Action!look", "code=XX&label=Spain");
		assertTrue(page, page.contains("<SPAN name=\"toLabel\">Nowhere</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"toValue\"></SPAN>"));
	}

	@Test
	public void transformsGiveTheExpectedXml() throws Exception {
		server.get(MODELS + "Transforms");
		// a copy from an empty variable leaves the target as it was
		String out = run("copyNothingCallCopy");
		assertTrue(out, out.contains("list=<list />"));
		out = run("copyCallCopy");
		assertTrue(out, out.contains("list=<list><entry><number>3</number><name>pen</name></entry>"
			+ "<entry><number>1</number><name>ink</name></entry><entry><number>2</number><name>pad</name></entry></list>"));
		out = run("renameCallRename");
		assertTrue(out, out.contains("result=<orders><order><id>3</id><product>pen</product><price>12</price></order>"
			+ "<order><id>1</id><product>ink</product><price>5</price></order><order><id>2</id><product>pad</product><price>30</price></order></orders>"));
		out = run("cheapCallFilter");
		assertTrue(out, out.contains("result=<orders><order><id>3</id><item>pen</item><price>12</price></order>"
			+ "<order><id>1</id><item>ink</item><price>5</price></order></orders>"));
		// sorted as numbers, then the other way round
		out = run("byPriceCallSort");
		assertTrue(out, out.contains("result=<orders><order><id>1</id><item>ink</item><price>5</price></order>"
			+ "<order><id>3</id><item>pen</item><price>12</price></order><order><id>2</id><item>pad</item><price>30</price></order></orders>"));
		out = run("byPriceCallReverseSort");
		assertTrue(out, out.contains("result=<orders><order><id>2</id>"));
		assertTrue(out, out.contains("<order><id>1</id><item>ink</item><price>5</price></order></orders>"));
	}

	@Test
	public void aCopyMapsASharedParentOnceAndMatchesOnlyItemsThatHaveTheElement() throws Exception {
		server.get(MODELS + "Transforms");
		// both books of the box go into one crate, which gets the box's label once; the first
		// item, which has no isbn, does not match the second book
		String out = run("packCallCopy");
		assertTrue(out, out.contains("crates=<crates><crate><name>A</name><item></item><item></item></crate></crates>"));
	}

	@Test
	public void sortsCompareEachKeyAsItsCompareTypeSays() throws Exception {
		server.get(MODELS + "Transforms");
		// the beans' getter, with its parentheses, compared as numbers: 900 before 1965
		String out = run("byYearCallSort");
		assertTrue(out, out.contains("<SPAN name=\"books\">Beowulf Dune</SPAN>"));
		// schema date-times of one day, compared with their times
		out = run("byTimeCallSort");
		assertTrue(out, out.contains("<SPAN name=\"times\">2020-01-01T08:00:00 2020-01-01T12:00:00</SPAN>"));
	}

	private String run(String method) throws Exception {
		String page = server.post(MODELS + "Transforms/Action!run", "op=" + method + "&limit=20");
		return StringUtil.replace(page, "\n", "");
	}

	@Test
	public void sortsKeepTheOtherElementsAndEveryBean() throws Exception {
		server.get(MODELS + "Sorts");
		// the orders change places among themselves; the title and the total stay where they were
		String out = StringUtil.replace(server.post(MODELS + "Sorts/Action!run", "op=byPriceCallSort"), "\n", "");
		assertTrue(out, out.contains("result=<orders><title>May</title><order><id>1</id><price>5</price></order>"
			+ "<order><id>3</id><price>12</price></order><order><id>2</id><price>30</price></order><total>47</total></orders>"));
		out = StringUtil.replace(server.post(MODELS + "Sorts/Action!run", "op=byPriceCallReverseSort"), "\n", "");
		assertTrue(out, out.contains("result=<orders><title>May</title><order><id>2</id><price>30</price></order>"
			+ "<order><id>3</id><price>12</price></order><order><id>1</id><price>5</price></order><total>47</total></orders>"));
		// both contacts of 30 are kept, and the reverse sort turns the sorted target round
		out = server.post(MODELS + "Sorts/Action!run", "op=byAgeCallSort");
		assertTrue(out, out.contains("sorted=Bob Ann Cy "));
		out = server.post(MODELS + "Sorts/Action!run", "op=byAgeCallReverseSort");
		assertTrue(out, out.contains("sorted=Cy Ann Bob "));
	}

	@Test
	public void aFilterOfAListWithoutItemsGivesTheEmptyList() throws Exception {
		server.get(MODELS + "EmptyFilter");
		String page = server.post(MODELS + "EmptyFilter/Action!search", "x=1");
		assertTrue(page, page.contains("result=<orders />"));
	}

	@Test
	public void missingOrBadInputsGiveTheBuildersOwnErrors() throws Exception {
		String page = server.get(MODELS + "BadData");
		assertTrue(page, page.contains("still served"));
		String calls = SourceModelManager.getManager().load("test/data/BadData").getXml().toString();
		assertTrue(calls, calls.contains(Messages.getString("SchemaBuilder.URI_or_Variable_required_!_9")));
		assertTrue(calls, calls.contains("XML document structures must start and end within the same entity."));
		assertTrue(calls, calls.contains("missingSample must come before this call"));
		assertTrue(calls, calls.contains(StringUtil.printf(Messages.getString("SchemaFieldModifierBuilder.0"), "noSuchSchema")));
		assertTrue(calls, calls.contains(Messages.getString("LookupTableBuilder.The___XML_Data___input_cannot_be_blank_or_null._4")));
	}
}
