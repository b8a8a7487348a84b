package com.valvatia.builders.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Input controls and actions on forms, regenerated and run in the web app (models in
 * src/test/resources/inputs). The client scripts (calendar, incremental search, list picker) are
 * checked here for what the page asks of them: their files and the calls the page makes.
 */
public class InputControlsTest {

	private static final String MODELS = "/webengine/inputs/";

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("inputs");

	/** The start tag of the element named name. */
	private static String tag(String page, String name) {
		Matcher m = Pattern.compile("<[a-zA-Z]+ [^<>]*name=[\"']" + name + "[\"'][^<>]*>").matcher(page);
		assertTrue(name + " in " + page, m.find());
		return m.group();
	}

	@Test
	public void controlsShowTheirDataAndTheFormKeepsWhatWasEntered() throws Exception {
		String page = server.get(MODELS + "Order");
		assertTrue(page, page.contains("<option value=\"Lisbon\">Lisbon</option><option selected value=\"Porto\">Porto</option><option value=\"Faro\">Faro</option></select>"));
		assertTrue(page, page.contains("<input name=\"orderId\" type=\"hidden\" value=\"42\">"));
		assertTrue(page, page.contains("<TEXTAREA name=\"notes\" cols=\"30\" rows=\"3\">none</TEXTAREA>"));
		assertTrue(page, page.contains("<INPUT type=\"hidden\" value=\"no\" name=\"gift\">"));
		assertTrue(page, page.contains("_el.value='yes';else _el.value='no'"));
		assertTrue(page, page.contains("value='card' cellpadding=\"3\" cellspacing=\"0\" border=\"0\" checked='true' name=\"extras\""));
		assertTrue(page, page.contains("<input type=\"radio\" name=\"color\" value=\"blue\" checked=\"true\">"));
		assertTrue(page, page.contains("<INPUT type=\"radio\" name=\"size\" value='L' checked='true'><span name=\"size_Label\">Large</span>"));
		assertTrue(page, page.contains("<option selected value=\"sale\">sale</option>"));
		// the list picker: the source and target lists, the buttons that move between them
		assertTrue(page, page.contains("<select name=\"_BS_FromList_toppings\" multiple=\"multiple\" size=\"6\">\n<option value=\"cheese\">cheese</option><option value=\"ham\">ham</option>"));
		assertTrue(page, page.contains("<select name=\"toppings\" multiple=\"multiple\" size=\"6\">\n<option value=\"tomato\">tomato</option></select>"));
		assertTrue(page, page.contains("name=\"listAddButton\" value='Add >' onclick=\"list_doSelect('_BS_FromList_toppings','toppings', this && this.form)\""));
		assertTrue(page, page.contains("list_initList('toppings');"));
		// the layout of a list that a variable chooses when the page runs
		assertTrue(page, page.contains("Wrappings <SPAN name=\"wrappingsWrapper\"><span name=\"listVertical\">"));
		assertTrue(page, page.contains("<select name=\"_BS_FromList_wrappings\" multiple=\"multiple\" size=\"6\">\n<option value=\"paper\">paper</option>"));
		// the calendar is made for the input's id, with the model's month names and the format
		String input = tag(page, "delivery");
		Matcher id = Pattern.compile("id='([^']+)'").matcher(input);
		assertTrue(input, id.find());
		assertTrue(input, input.contains("value=\"12/24/2026\""));
		assertTrue(page, page.contains("var " + id.group(1) + "_dc = CalendarPicker('" + id.group(1) + "', 'Janeiro,Fevereiro,"));
		assertTrue(page, page.contains("'Sun,Mon,Tue,Wed,Thu,Fri,Sat', 'M/dd/yyyy', '/valvatia/factory/clientjavascript/wclCalendar/images', 'Fechar', 'Previous month'"));
		String button = tag(page, "cjsButton_delivery");
		assertTrue(button, button.contains("href=\"javascript:" + id.group(1) + "_dc.setVisible(true);\""));
		// a second calendar gets its own id, the short date format of the locale, and no second
		// copy of the scripts
		input = tag(page, "pickup");
		Matcher id2 = Pattern.compile("id='([^']+)'").matcher(input);
		assertTrue(input, id2.find());
		assertFalse(input, id2.group(1).equals(id.group(1)));
		String pattern = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())).toPattern();
		assertTrue(page, page.contains("CalendarPicker('" + id2.group(1) + "', 'January,February,"));
		assertTrue(page, page.contains("'Sun,Mon,Tue,Wed,Thu,Fri,Sat', '" + pattern + "', "));
		assertTrue(tag(page, "cjsButton_pickup"), tag(page, "cjsButton_pickup").contains("value=\"Pick\" onclick='" + id2.group(1) + "_dc.setVisible(true);'"));
		assertEquals(page, 1, page.split("wclCalendar/js/wclCalendar.js").length - 1);
		assertTrue(page, page.contains("BowStIncrementalSearch.instance = new BowStIncrementalSearch();"));
		assertTrue(page, tag(page, "fruit").contains("onkeyup='BowStIncrementalSearch.instance.getChoices(this, \"/valvatia/webengine/inputs/Order/Action!fruitSearch.getData\")'"));
		// every script, style and image that the page links is served
		Matcher link = Pattern.compile("(?:src|href)=['\"](?:http://localhost:\\d+)?(/valvatia/factory/[^'\"]+)['\"]").matcher(page);
		int links = 0;
		for (; link.find(); links++) {
			server.get(link.group(1));
			assertEquals(link.group(1), 200, server.getStatus());
		}
		assertEquals(15, links);

		// the form as the browser posts it after the user's choices
		String form = "customer=Ann&notes=ring+twice&pin=1234&orderId=42&gift=yes&extras=card&extras=bow&color=red&size=S"
			+ "&city=Faro&toppings=tomato&toppings=ham&delivery=1%2F05%2F2027&fruit=banana&kind=rent&save=Save";
		String result = server.post(MODELS + "Order/Action!save", form);
		assertTrue(result, result.contains("customer=[Ann] notes=[ring twice] pin=[1234] orderId=[42] gift=[yes] extras=[card,bow] color=[red]"
			+ " size=[S] city=[Faro] toppings=[tomato,ham] delivery=[1/05/2027] fruit=[banana] kind=[rent]"));

		// the customer is required: the form comes back with the model's message
		page = server.post(MODELS + "Order/Action!save", "customer=&city=Lisbon&save=Save");
		assertTrue(page, page.contains("<SPAN name=\"message\">Enter the customer.</SPAN>"));
		assertTrue(page, page.contains("<input name=\"customer\" type=\"text\" value='Ann'>"));
	}

	@Test
	public void calendarWithATimeInItsFormatKeepsTheDate() throws Exception {
		// "%d/%m/%Y %H:%M": the day, month and year stay, the hours and minutes are dropped
		String page = server.get(MODELS + "Appointment");
		assertTrue(page, page.contains("'Sun,Mon,Tue,Wed,Thu,Fri,Sat', 'dd/M/yyyy', '/valvatia/factory/clientjavascript/wclCalendar/images'"));
	}

	@Test
	public void selectKeepsAPageOptionWithABackslash() throws Exception {
		String page = server.get(MODELS + "Folders");
		assertEquals(200, server.getStatus());
		assertTrue(page, page.contains("<option value=\"C:\\docs\">C:\\docs</option><option value=\"D:/music\">D:/music</option>"));
	}

	@Test
	public void incrementalSearchNarrowsTheValuesAsTheUserTypes() throws Exception {
		server.get(MODELS + "Order");
		String url = MODELS + "Order/Action!fruitSearch.getData?id=fruit&pat=";
		assertEquals("'fruit', ['apple', 'apricot', 'avocado']", server.get(url + "a").trim());
		assertEquals("'fruit', ['apple', 'apricot']", server.get(url + "ap").trim());
		assertEquals("'fruit', ['apricot']", server.get(url + "apr").trim());
		assertEquals("'fruit', []", server.get(url + "x").trim());
	}

	@Test
	public void eachKindOfActionSubmitsTheForm() throws Exception {
		String page = server.get(MODELS + "Order");
		String save = "/valvatia/webengine/inputs/Order/Action!save";
		assertTrue(page, tag(page, "save").contains("onclick=\"this.form.action = &quot;" + save + "&quot;"));
		assertTrue(page, tag(page, "save").contains("type=\"submit\""));
		assertTrue(page, tag(page, "saveLink").contains("_f.action = &quot;" + save + "&quot;;_f.target = &quot;_self&quot;;if (!_f.onsubmit || _f.onsubmit()) _f.submit();return false\""));
		String image = tag(page, "saveImage");
		assertTrue(image, image.contains("_f.action = &quot;" + save + "&quot;"));
		// the rollover script changes the image of the button
		Matcher rollover = Pattern.compile("onmouseover=\"document.images\\['(BstImg[0-9a-f]+)'\\]").matcher(image);
		assertTrue(image, rollover.find());
		assertTrue(page, page.contains("<img name='" + rollover.group(1) + "' border=\"0\" src='/valvatia/factory/clientjavascript/wclCalendar/images/calendar.gif'></a>"));
		assertTrue(page, tag(page, "quickSave").startsWith("<SPAN name=\"quickSave\" onclick=\"var _f="));
		assertTrue(page, tag(page, "quickSave").contains("_f.action = &quot;" + save + "&quot;"));
		assertTrue(page, tag(page, "order").contains("action='" + save + "'"));
		assertTrue(page, page.contains("<input type=\"hidden\" name=\"_bowStEvent\" value='inputs/Order!fireEvent:Form:Submitted'>"));
		String event = "inputs/Order%21fireEvent:Form:Submitted";

		// the form event alone (the page shown is result): its handler keeps the customer
		String result = server.post(MODELS + "Order/Action!result", "_bowStEvent=" + event + "&customer=Bob");
		assertTrue(result, result.contains("submitted=[Bob]"));
		assertFalse(result, result.contains("customer=[Bob]"));

		// a submit runs the event and the action list
		result = server.post(save, "_bowStEvent=" + event + "&customer=Cid&city=Porto");
		assertTrue(result, result.contains("customer=[Cid] "));
		assertTrue(result, result.contains("city=[Porto]"));
		assertTrue(result, result.contains("submitted=[Cid]"));

		// a link with input mappings calls the action list with them as arguments
		Matcher href = Pattern.compile("<a name=\"orderAgain\" href='([^']+)'>Order as Zoe</a>").matcher(page);
		assertTrue(page, href.find());
		result = server.get(href.group(1));
		assertTrue(result, result.contains("customer=[Zoe] "));
		assertTrue(result, result.contains("city=[Lisbon]"));
	}

	@Test
	public void textAreasBuiltAtRunTimeKeepTheirTextAndAttributes() throws Exception {
		String page = server.get(MODELS + "Notes");
		assertEquals(page, 200, server.getStatus());
		// the default text keeps its quotes and backslash; without rows, cols and wrap keep their places
		assertTrue(page, page.contains("Remark <textarea name=\"remark\" cols=\"40\" wrap=\"off\">Say \"hi\" to C:\\temp</textarea>"));
		// an empty rows value leaves the pairs after it as they were
		assertTrue(page, page.contains("Memo <textarea name=\"memo\" cols=\"20\" wrap=\"soft\">plain</textarea>"));
	}

	@Test
	public void textAreasBuiltAtRunTimeEscapeTheNameAndTextOfTheRequest() throws Exception {
		String page = server.get(MODELS + "Notes?n=a%22b&t=it%27s+%3Cb%3Ebold%3C%2Fb%3E");
		assertTrue(page, page.contains("Note <textarea name=\"a&quot;b\" rows=\"2\">it&#39;s &lt;b&gt;bold&lt;/b&gt;</textarea>"));
	}

	@Test
	public void fileChooserListsTheFolderAndPostsTheChoice() throws Exception {
		String page = server.get(MODELS + "Chooser");
		assertTrue(page, page.contains("<input type=\"hidden\" name=\"file\" id='bstTree0' value=\"Upload.model\">"));
		assertTrue(page, page.contains("<option value=\"Chooser.model\">inputs/Chooser.model</option>"));
		assertTrue(page, page.contains("<option value=\"Upload.model\" selected>inputs/Upload.model</option>"));
		assertTrue(page, page.contains("src='/valvatia/factory/clientjavascript/tree/tree.js'"));
		String result = server.post(MODELS + "Chooser/Action!chosen", "file=Order.model");
		assertTrue(result, result.contains("Chosen <SPAN name=\"file\">Order.model</SPAN>"));
	}

	@Test
	public void faultyControlsAreReportedAndLeaveTheirElements() throws Exception {
		File logFile = new File(server.getRoot(), "WEB-INF/logs/valvatia.log");
		long before = logFile.length();
		String page = server.get(MODELS + "Faults");
		// a form submit action without an action, an image button without its image and an
		// onsubmit handler that would submit the form leave their elements as they were
		assertTrue(page, page.contains("<FORM name=\"noAction\" method=\"post\">"));
		assertTrue(page, page.contains("<SPAN name=\"picture\">picture</SPAN><SPAN name=\"submitCheck\">check</SPAN>"));
		// a list without its layout page leaves its element; an empty data source gives no options
		assertTrue(page, page.contains("<select name=\"empty\">\n</select><SPAN name=\"toppings\"></SPAN>"));
		// a system event name can't be declared as a form event
		assertFalse(page, page.contains("fireEvent:System"));
		String[] messages = {"Action name required.", "Image /factory/images/no_such_image.gif was not found.",
			"The \"onsubmit\" event is not allowed to invoke an action that causes a form submit.",
			"Cannot re-declare a system or page event.", "File not found: /factory/pages/no_such_layout.html"};
		// the log is written by the log manager's own thread: wait a little for the last entries
		String log = "";
		for (int wait = 0; wait < 50; wait++) {
			byte[] bytes = Files.readAllBytes(logFile.toPath());
			log = new String(bytes, (int) before, bytes.length - (int) before, StandardCharsets.UTF_8);
			int found = 0;
			for (int m = 0; m < messages.length; m++)
				if (log.contains(messages[m]))
					found++;
			if (found == messages.length)
				break;
			Thread.sleep(100);
		}
		for (int m = 0; m < messages.length; m++)
			assertTrue(log, log.contains(messages[m]));
	}
}
