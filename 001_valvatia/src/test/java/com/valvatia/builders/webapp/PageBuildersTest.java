/*
 * Requests page models from the shared test server and checks the returned HTML for the text,
 * attributes and element order that the page, content, setting and modifier builders produce. Some
 * models are written on the fly with addFile, either as a copy of an existing model with one
 * string replaced or as a one-call model of literal XML whose inputs hold escaped HTML. One test
 * opens its own HTTP connection to read the Content-Type header, and the tests of broken models
 * read the builders' messages back from the loaded model's XML.
 */
package com.valvatia.builders.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Pages, page content, page settings and element modifiers, regenerated and run in the web app
 * (models and web-root files in src/test/resources/pages).
 */
public class PageBuildersTest {

	private static final String MODELS = "/webengine/test/pages/";

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("pages");

	@Test
	public void contentIsPlacedAtItsLocations() throws Exception {
		String page = server.get(MODELS + "Content");
		assertTrue(page, page.contains("<SPAN name=\"txt\">Placed text</SPAN>"));
		assertTrue(page, page.contains("<DIV name=\"html\"><B>bold</B> and <I>italic</I></DIV>"));
		assertTrue(page, page.contains("<img name=\"img\" src='/valvatia/factory/images/tools/print.gif'>"));
		// Formatted here with a comma between thousands and a point before the two decimals.
		assertTrue(page, page.contains("<SPAN name=\"ft\">1,234.50</SPAN>"));
		assertTrue(page, page.contains("<APPLET name=\"applet\" code=\"Clock.class\" codebase='/valvatia/applets' width=\"120\" height=\"40\""));
		assertTrue(page, page.contains("<param name=\"color\" value=\"blue\">"));
		// The error span starts empty, and only the check action fills it.
		assertTrue(page, page.contains("<SPAN name=\"err\"></SPAN>"));
		// the button runs the check, which shows the page error message
		assertTrue(page, page.contains("Action!check"));
		page = server.post(MODELS + "Content/Action!check", "x=1");
		assertTrue(page, page.contains("<SPAN name=\"err\">Please correct the fields</SPAN>"));

		page = server.get(MODELS + "Content/Action!framed");
		// The frame's src is the main action of the same model, given as a context-relative URL.
		assertTrue(page, page.contains("<frame name=\"inner\" src='/valvatia/webengine/test/pages/Content/Action!main'>"));
		// The image that the img element names is requested directly, and a 200 status shows that
		// it is served; the path is given without the /valvatia prefix that the page's links
		// carry.
		server.get("/factory/images/tools/print.gif");
		assertEquals(200, server.getStatus());
	}

	@Test
	public void formattedTextTakesTheLanguageOfLocaleInfo() throws Exception {
		String page = server.get(MODELS + "Localized");
		// With the locale the marks swap, so one thousand two hundred thirty-four shows as
		// 1.234,00 with a point between thousands and a comma before the decimals.
		assertTrue(page, page.contains("<SPAN name=\"ft\">1.234,00</SPAN>"));
	}

	@Test
	public void pageSettingsGoIntoTheHeadAndTheResponse() throws Exception {
		// A connection of its own is opened because the check needs the response's Content-Type
		// header; the URL carries the /valvatia context, as the page's links do.
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/valvatia" + MODELS + "Settings").openConnection();
		assertEquals("text/html;charset=ISO-8859-1", con.getContentType());
		con.disconnect();

		String page = server.get(MODELS + "Settings");
		// Only the text between <HEAD> and </HEAD> is searched for the style, the script and the
		// popup function, so they must be in the head and not in the body.
		String head = page.substring(page.indexOf("<HEAD>"), page.indexOf("</HEAD>"));
		// the imported style sheet, its relative url() made context-relative
		assertTrue(head, head.contains("<style name=\"styles\" type=\"text/css\">.boxed { background: url(/valvatia/test/pages/css/img/bg.gif); }"));
		assertTrue(head, head.contains("<script name=\"script\" language=\"JavaScript\">function sayHello() { return 'hello'; }</script>"));
		// the page directive's import lets the page's code compile
		assertTrue(page, page.contains("<SPAN name=\"year\">1970</SPAN>"));
		// the printable view: a popup script for the element and a button that runs it
		assertTrue(head, head.contains("function test_pages_Settings_printer_printContentsPopup() {"));
		assertTrue(head, head.contains("document.getElementById('test_pages_Settings_printer_printArea_printContentsElement')"));
		assertTrue(page, page.contains("<DIV name=\"printArea\" id=\"test_pages_Settings_printer_printArea_printContentsElement\">"));
		assertTrue(page, page.contains("<input name=\"printButton\" value=\"Print\" onclick=\"test_pages_Settings_printer_printContentsPopup();\" type=\"button\">"));
		// the JSP tag wraps the element's content and keeps a copy of it in a variable
		assertTrue(page, page.contains("<DIV name=\"cacheMe\">Cached <B>text</B></DIV>"));
		// The copy kept by the tag is shown by another page of the same model with its markup
		// intact.
		page = server.get(MODELS + "Settings/Action!shown");
		assertTrue(page, page.contains("Cached: <SPAN name=\"copy\">Cached <B>text</B></SPAN>"));
	}

	@Test
	public void aStyleSheetAtTheWebRootResolvesItsUrlsFromTheRoot() throws Exception {
		String page = server.get(MODELS + "RootStyles");
		// named by its bare file name or with a leading slash, the file is no folder of the url
		assertTrue(page, page.contains("<style name=\"bare\" type=\"text/css\">.note { background: url(/valvatia/img/note.gif); }"));
		assertTrue(page, page.contains("<style name=\"rooted\" type=\"text/css\">.note { background: url(/valvatia/img/note.gif); }"));
	}

	@Test
	public void regionIsRepeatedOverTheListAndHiddenWhenItIsEmpty() throws Exception {
		String page = server.get(MODELS + "List");
		// The modifier added the class and title attributes to the span.
		assertTrue(page, page.contains("<SPAN name=\"marked\" class=\"highlight\" title=\"Set by a builder\">marked</SPAN>"));
		// Rows take the odd and even classes in turn, and the count column runs from 0, one number
		// for each of Apple, Pear and Plum.
		assertTrue(page, page.contains("<TR name=\"row\" class='odd'><TD><SPAN name=\"itemText\">Apple</SPAN></TD><TD><SPAN name=\"count\">0</SPAN></TD></TR>"
			+ "<TR name=\"row\" class='even'><TD><SPAN name=\"itemText\">Pear</SPAN></TD><TD><SPAN name=\"count\">1</SPAN></TD></TR>"
			+ "<TR name=\"row\" class='odd'><TD><SPAN name=\"itemText\">Plum</SPAN></TD><TD><SPAN name=\"count\">2</SPAN></TD></TR></TABLE>"));
		assertFalse(page, page.contains("No items"));

		String model = new String(Files.readAllBytes(new File(server.getRoot(), "WEB-INF/models/test/pages/List.model").toPath()), StandardCharsets.UTF_8);
		// The copy's list data is the escaped XML of an empty Items element, so the region has
		// nothing to repeat: the table is left out entirely and the No items paragraph is shown
		// instead.
		server.addFile("WEB-INF/models/test/pages/EmptyList.model", model.replace(
			"&lt;Items&gt;&lt;Item&gt;Apple&lt;/Item&gt;&lt;Item&gt;Pear&lt;/Item&gt;&lt;Item&gt;Plum&lt;/Item&gt;&lt;/Items&gt;", "&lt;Items/&gt;"));
		page = server.get(MODELS + "EmptyList");
		assertFalse(page, page.contains("TABLE"));
		assertTrue(page, page.contains("<P name=\"none\">No items</P>"));
	}

	@Test
	public void attributeSequencersFromVariablesAndWithQuotesShareTheRows() throws Exception {
		String page = server.get(MODELS + "Sequences");
		// Each row takes the next value of every sequencer, red and odd for Apple, blue and even
		// for Pear; the Java literals stand for say "hi" and C:\temp, kept as written inside
		// single-quoted attributes.
		assertTrue(page, page.contains("<TR name=\"row\" bgcolor='red' class='odd' title='say \"hi\"'><TD><SPAN name=\"itemText\">Apple</SPAN></TD></TR>"
			+ "<TR name=\"row\" bgcolor='blue' class='even' title='C:\\temp'><TD><SPAN name=\"itemText\">Pear</SPAN></TD></TR></TABLE>"));
	}

	@Test
	public void importedInsertedAndProxiedPages() throws Exception {
		String page = server.get(MODELS + "Imported");
		assertTrue(page, page.contains("<TITLE>Imported page</TITLE>"));
		// the form of the imported page posts, and the Text builder found its slot in HTML that
		// is not well-formed
		assertTrue(page, page.contains("<FORM name=\"search\" method=\"post\" action=\"x\">"));
		assertTrue(page, page.contains("<SPAN name=\"slot\">text from a Text builder</SPAN>"));
		assertTrue(page, page.contains("<span><i>Included fragment</i>"));
		// The inserted part must come after the opening of the span it was inserted into.
		assertTrue(page, page.indexOf("<DIV name=\"partBody\">Inserted part</DIV>") > page.indexOf("<span name=\"inserted\">"));

		// a directory of pages; their links became model actions
		page = server.get(MODELS + "Imported/Action!start");
		assertTrue(page, page.contains("<A name=\"toSecond\" href='/valvatia/webengine/test/pages/Imported/Action!site_second_html'>Second page</A>"));
		page = server.get(MODELS + "Imported/Action!site_second_html");
		// The second page's Back link leads to the start action of the same model.
		assertTrue(page, page.contains("<H1>Second</H1><A href='/valvatia/webengine/test/pages/Imported/Action!start'>Back</A>"));

		// the JSP file now runs inside the model, which shows its imported contents
		page = server.get("/test/pages/proxy.jsp");
		assertTrue(page, page.contains("<P>Proxied JSP page: 42</P>"));

		// a page imported from a URL: the web app's own static file over loopback
		server.addFile("WEB-INF/models/test/pages/Remote.model", "<Model><BuilderCallList><BuilderCall id=\"bc1\">"
			+ "<BuilderDefID>com.valvatia.builders.webapp.ImportedPageBuilder</BuilderDefID><Inputs>"
			+ "<Input name=\"Name\">main</Input><Input name=\"URL\">http://localhost:" + server.getPort() + "/valvatia/test/pages/part.html</Input>"
			+ "</Inputs></BuilderCall></BuilderCallList></Model>");
		// The URL input points at the server's own port, read at run time.
		page = server.get(MODELS + "Remote");
		assertTrue(page, page.contains("<DIV name=\"partBody\">Inserted part</DIV>"));
	}

	@Test
	public void absoluteUrlsReachTheEndOfThePageText() throws Exception {
		server.addFile("WEB-INF/models/test/pages/Absolute.model", "<Model><BuilderCallList><BuilderCall id=\"bc1\">"
			+ "<BuilderDefID>com.valvatia.builders.webapp.PageBuilder</BuilderDefID><Inputs>"
			+ "<Input name=\"Name\">main</Input><Input name=\"AbsoluteURLs\">true</Input>"
			+ "<Input name=\"PageData\">&lt;html&gt;&lt;body&gt;&lt;a href=\"b.html\"&gt;b&lt;/a&gt; Back: href=index.html&lt;/body&gt;&lt;/html&gt;</Input>"
			+ "</Inputs></BuilderCall></BuilderCallList></Model>");
		String page = server.get(MODELS + "Absolute");
		// The bare href=index.html just before </body> is made absolute against the server's port
		// and context; tag names come back in upper case.
		assertTrue(page, page.contains("b</A> Back: href=http://localhost:" + server.getPort() + "/valvatia/index.html"));
	}

	@Test
	public void absoluteUrlsLeaveTheWordsBeforeAFileNameInTheText() throws Exception {
		server.addFile("WEB-INF/models/test/pages/AbsoluteProse.model", "<Model><BuilderCallList><BuilderCall id=\"bc1\">"
			+ "<BuilderDefID>com.valvatia.builders.webapp.PageBuilder</BuilderDefID><Inputs>"
			+ "<Input name=\"Name\">main</Input><Input name=\"AbsoluteURLs\">true</Input>"
			+ "<Input name=\"PageData\">&lt;html&gt;&lt;body&gt;&lt;p&gt;Please read the guide.pdf first&lt;/p&gt;&lt;a href=\"my guide.htm\"&gt;g&lt;/a&gt;&lt;/body&gt;&lt;/html&gt;</Input>"
			+ "</Inputs></BuilderCall></BuilderCallList></Model>");
		String page = server.get(MODELS + "AbsoluteProse");
		// Only the file name guide.pdf is made absolute and the words before it stay, while the
		// href with a space, my guide.htm, is kept whole.
		assertTrue(page, page.contains("<P>Please read the http://localhost:" + server.getPort() + "/valvatia/guide.pdf first</P>"));
		assertTrue(page, page.contains("<A href=\"http://localhost:" + server.getPort() + "/valvatia/my guide.htm\">g</A>"));
	}

	@Test
	public void pageLocationLanguage() throws Exception {
		String page = server.get(MODELS + "Locations");
		// One string pins down the whole order: the replaced title, the spans before, at the top
		// of and after the box, and the footer wrapped in a span of class wrap.
		assertTrue(page, page.contains("<H1 name=\"title\">New title</H1>"
			+ "<span name=\"before\">Before the box</span>"
			+ "<DIV name=\"box\"><span name=\"top\">Top of the box</span><SPAN name=\"a\">Fallback</SPAN></DIV>"
			+ "<span name=\"after\">After the box</span>"
			+ "<P><SPAN name=\"wrapped\" class=\"wrap\"><SPAN name=\"footer\">Footer on every page</SPAN></SPAN></P>"));
		// The other page gets the same wrapped footer, so the footer's location applies to every
		// page of the model.
		page = server.get(MODELS + "Locations/Action!other");
		assertTrue(page, page.contains("<P><SPAN name=\"wrapped\" class=\"wrap\"><SPAN name=\"footer\">Footer on every page</SPAN></SPAN></P>"));
	}

	@Test
	public void badLocationsAndMissingInputsGiveTheBuildersOwnErrors() throws Exception {
		String page = server.get(MODELS + "Bad");
		assertEquals(200, server.getStatus());
		// The a span keeps its text, so the broken calls changed nothing on the page.
		assertTrue(page, page.contains("<SPAN name=\"a\">untouched</SPAN>"));

		// the messages that regeneration gave the builder calls (errors also go to the log)
		String calls = SourceModelManager.getManager().load("test/pages/Bad").getXml().toString();
		// The location error is matched as a literal message naming the bad modifier Bogus.
		assertTrue(calls, calls.contains("The page location is not valid: Unknown page location modifier at Bogus."));
		assertTrue(calls, calls.contains(Messages.getString("JSPTagBuilder.Library,_tag,_and_prefix_are_all_required_7")));
		assertTrue(calls, calls.contains(Messages.getString("FrameBuilder.Action_Name_required_3")));
		assertTrue(calls, calls.contains(Messages.getString("ImportedPageBuilder.No_filename_or_URL_specified_10")));
	}

	@Test
	public void locationXmlThatDoesNotParseIsReportedWithItsParseError() throws Exception {
		String page = server.get(MODELS + "BadXml");
		assertEquals(200, server.getStatus());
		assertTrue(page, page.contains("<SPAN name=\"a\">untouched</SPAN>"));
		// The b span still gets its text, so the calls after the one with bad XML still ran.
		assertTrue(page, page.contains("<SPAN name=\"b\">still placed</SPAN>"));
		String calls = SourceModelManager.getManager().load("test/pages/BadXml").getXml().toString();
		// The builder call's message keeps the XML parser's own error text.
		assertTrue(calls, calls.contains("The page location is not valid: Error parsing XML: The closing tag NameSearch does not match the open tag."));
	}
}
