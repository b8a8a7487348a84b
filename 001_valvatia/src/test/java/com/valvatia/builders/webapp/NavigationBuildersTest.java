/*
 * Drives navigation models through the shared test server the way a visitor would: each test loads
 * a model page, pulls a link or a form action out of the HTML with url and a regular expression,
 * and requests it. Along the way it checks row counts, paging text, sort order, tabs, menus,
 * breadcrumbs, trees and contained models. count tallies how often a piece of markup occurs, which
 * is how the tests measure the rows on a page. One test copies Tree.model with extra builder calls
 * spliced in, and the tests of broken models read the builders' messages back from each model's
 * XML.
 */
package com.valvatia.builders.webapp;

import static com.valvatia.webapp.engine.WebAppTestServer.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Navigation, embedded models, tables and paging, regenerated and run in the web app (models in
 * src/test/resources/navigation). The pages are used as a visitor would: the links and form
 * actions they show are followed.
 */
public class NavigationBuildersTest {

	private static final String MODELS = "/webengine/test/navigation/";

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("navigation");

	/**
	 * Counts literal occurrences of text: Pattern.quote keeps regex characters literal, and the -1
	 * limit keeps trailing empty pieces so that a match at the very end still counts; for "a<b>a"
	 * and "a" the split gives three pieces, so the count is 2.
	 */
	private static int count(String page, String text) {
		return page.split(Pattern.quote(text), -1).length - 1;
	}

	@Test
	public void tableSortsByAColumnAndPagesWithButtonsAndLinks() throws Exception {
		String page = server.get(MODELS + "Table");
		// The table holds 36 rows shown 10 at a time, so there are four pages and the last one has
		// 6 rows (31 - 36); on the first page the previous button shows its disabled image.
		assertEquals(10, count(page, "<TR name=\"rowColor\">"));
		assertTrue(page, page.contains("<TD name=\"col2Vis\"><SPAN name=\"col2Data\">Ada</SPAN></TD>"));
		assertTrue(page, page.contains("<TH name=\"col4Vis\" align=\"right\"><SPAN name=\"col4Header\">Pay</SPAN></TH>"));
		assertTrue(page, page.contains("1 - 10 of 36"));
		assertTrue(page, page.contains("src='/valvatia/factory/images/paging/prevpg_disabled.jpg'"));

		// The href captured by the pattern's group is requested, as a click on the next button
		// would request it.
		page = server.get(url(page, "name=\"nextbtn\"[^>]* href='([^']*)'"));
		assertTrue(page, page.contains("11 - 20 of 36"));
		assertTrue(page, page.contains("col2Data\">Kai<"));
		page = server.get(url(page, "name=\"prevbtn\"[^>]* href='([^']*)'"));
		assertTrue(page, page.contains("1 - 10 of 36"));

		// the link to page 4, the last one: its 6 rows, no next link or button
		page = server.get(url(page, "name=\"postpagelink\" href='([^']*_pg=4)'"));
		assertEquals(6, count(page, "<TR name=\"rowColor\">"));
		assertTrue(page, page.contains("31 - 36 of 36"));
		assertTrue(page, page.contains("col2Data\">Jon<"));
		assertTrue(page, page.contains("src='/valvatia/factory/images/paging/nextpg_disabled.jpg'"));
		// On the last page the next link is left out, while the next button stays as its disabled
		// image.
		assertFalse(page, page.contains("name=\"nextlink\""));
		page = server.get(url(page, "name=\"prevlink\" href='([^']*)'"));
		assertTrue(page, page.contains("21 - 30 of 36"));

		// the name header sorts all the rows, ascending then descending, from the first page
		String sort = url(page, "name=\"col2Header\" onclick=\"[^\"]*_f.action = &quot;([^&]*)&quot;");
		// The same sort action is posted twice: the first post sorts ascending and goes back to
		// the first page, and the second reverses the order.
		page = server.post(sort, "x=1");
		assertTrue(page, page.contains("1 - 10 of 36"));
		// The order is checked by comparing where the two names first appear in the page text.
		assertTrue(page, page.indexOf("col2Data\">Abel<") < page.indexOf("col2Data\">Ada<"));
		page = server.post(sort, "x=1");
		assertTrue(page, page.indexOf("col2Data\">Zoe<") < page.indexOf("col2Data\">Yann<"));
	}

	@Test
	public void aPagedResultSetSortsItsRowsAndKeepsTheirCount() throws Exception {
		String page = server.get(MODELS + "SortedResult");
		// The paragraph lists the first two rows and the total; sorting changes the two names, but
		// the total stays at 5.
		assertTrue(page, page.contains("<P name=\"rows\">Dan Ada of 5</P>"));
		String sort = url(page, "name=\"byName\" onclick=\"[^\"]*_f.action = &quot;([^&]*)&quot;");
		page = server.post(sort, "x=1");
		assertTrue(page, page.contains("<P name=\"rows\">Ada Bob of 5</P>"));
		page = server.post(sort, "x=1");
		assertTrue(page, page.contains("<P name=\"rows\">Eve Dan of 5</P>"));
	}

	@Test
	public void emptyDataShowsAnEmptyTableAndTheDataPagingAssistantPages() throws Exception {
		String page = server.get(MODELS + "EmptyTable");
		// Cuts out the text between the empty table's DIV and the next DIV, so the checks see only
		// the table built from empty data, which has its header but no rows.
		String empty = page.substring(page.indexOf("<DIV name=\"empty\">"), page.indexOf("<DIV name=\"old\">"));
		assertTrue(empty, empty.contains("<SPAN name=\"col1Header\">Code</SPAN>"));
		assertFalse(empty, empty.contains("rowColor"));

		// the deprecated builder's assistant is the paging assistant
		assertEquals(5, count(page, "<TR name=\"rowColor\">"));
		assertTrue(page, page.contains("col2Data\">Item 5<"));
		page = server.get(url(page, "name=\"nextbtn\"[^>]* href='([^']*)'"));
		assertTrue(page, page.contains("col2Data\">Item 6<"));
		// After next, Item 6 is shown and Item 5 is not, so each page holds 5 rows.
		assertFalse(page, page.contains("col2Data\">Item 5<"));
	}

	@Test
	public void tabsShowTheirPages() throws Exception {
		String page = server.get(MODELS + "Tabs");
		assertTrue(page, page.contains("<H1>Home page</H1>"));
		// The expected onclick holds the tab action in HTML-escaped quotes; the Home tab, whose
		// argument is main, carries the tabOn class.
		assertTrue(page, page.contains("class='tabOn' onclick=\"location.href=&quot;/valvatia/webengine/test/navigation/Tabs/Action!_gen_call_showTab?showTab_Arg1=main&quot;\"><SPAN name=\"TabItemText\">Home</SPAN>"));
		// The capture stops at the & of &quot;, which yields the action URL of the orders tab.
		page = server.get(url(page, "location.href=&quot;([^&]*showTab_Arg1=orders)&quot;"));
		assertTrue(page, page.contains("<H1>Orders page</H1>"));
		assertTrue(page, page.contains("class='tabOn' onclick=\"location.href=&quot;/valvatia/webengine/test/navigation/Tabs/Action!_gen_call_showTab?showTab_Arg1=orders"));

		// page tabs: each page is wrapped in the layout, with its styles, under one row of tabs
		page = server.get(MODELS + "PageTabs");
		assertTrue(page, page.contains("<TD name=\"nav_PageTabsContentArea\" width=\"100%\" height=\"100%\" class=\"tabbedPagesContentArea\"><H1>Home page</H1>"));
		assertTrue(page, page.contains("class='tabbedPagesTabCellSelected'><a name=\"TabItemText\""));
		assertTrue(page, page.contains(".tabbedPagesTabCellSelected {"));
		// Argument 1 is the Orders tab, as the page it returns shows; the selected classes move to
		// that tab, and the style rule is still in the page.
		page = server.get(url(page, "href='([^']*performTabClick_Arg1=1)'"));
		assertTrue(page, page.contains("<H1>Orders page</H1>"));
		assertTrue(page, page.contains("class='tabbedPagesTabCellSelected'><a name=\"TabItemText\" href='/valvatia/webengine/test/navigation/PageTabs/Action!_gen_call_performTabClick?nav.performTabClick_Arg1=1' class='tabbedPagesTabTextSelected'>Orders</a>"));
		assertTrue(page, page.contains(".tabbedPagesTabCellSelected {"));
	}

	@Test
	public void aTabWithoutItsTextIsStillMadeWithAWarning() throws Exception {
		String page = server.get(MODELS + "UntitledTab");
		assertTrue(page, page.contains("<TD name=\"nav_PageTabsContentArea\" width=\"100%\" height=\"100%\" class=\"tabbedPagesContentArea\"><H1>Home page</H1>"));
		// The third tab, argument 2, is made with an empty link text, and its builder call records
		// the PageTabs.0 message as the warning.
		assertTrue(page, page.contains("performTabClick_Arg1=2' class='tabbedPagesTabText'></a>"));
		String calls = SourceModelManager.getManager().load("test/navigation/UntitledTab").getXml().toString();
		assertTrue(calls, calls.contains(Messages.getString("PageTabs.0")));
	}

	@Test
	public void tabsWithoutTypeOrOrientationAreLinksInARow() throws Exception {
		String page = server.get(MODELS + "LinkTabs");
		assertTrue(page, page.contains("<H1>Home page</H1>"));
		// Without a type or an orientation, each tab is a plain link in its own cell, with the
		// cells side by side in one row.
		assertTrue(page, page.contains("class='tabOn'><a name=\"TabItemText\" href='/valvatia/webengine/test/navigation/LinkTabs/Action!_gen_call_showTab?showTab_Arg1=main'>Home</a></DIV></TD><TD name=\"TabItemRepeat\""));
		page = server.get(url(page, "href='([^']*showTab_Arg1=orders)'"));
		assertTrue(page, page.contains("<H1>Orders page</H1>"));
		assertTrue(page, page.contains("class='tabOn'><a name=\"TabItemText\" href='/valvatia/webengine/test/navigation/LinkTabs/Action!_gen_call_showTab?showTab_Arg1=orders'>Orders</a>"));
	}

	@Test
	public void menuIsBuiltFromItsDataAndLeadsToThePages() throws Exception {
		String page = server.get(MODELS + "Menu/Action!page2");
		// The menu's data is written as script arrays; the entry for the third page carries that
		// page's action URL, and the More pages entry has an empty one.
		assertTrue(page, page.contains("<H1 style=\"margin-left: 200px\">Second page</H1>"));
		assertTrue(page, page.contains("HM_Array1 = [[150,\"MenuOffset1(0) + 0\",\"MenuOffset1(1) + 0\","));
		assertTrue(page, page.contains("[\"More pages\",\"\",true,false,1]"));
		assertTrue(page, page.contains("HM_Array1_2 = [[],"));
		assertTrue(page, page.contains("[\"Third page\",\"/valvatia/webengine/test/navigation/Menu/Action!page3\",true,false,0]"));
		assertTrue(page, page.contains("<img name='MenuAnchorImage1' src='/valvatia/factory/images/menu/transparentpixel.gif'>"));
		// Both menu scripts are fetched from the URLs the page names; the second is only checked
		// for a 200 status.
		String script = server.get(url(page, "src='(/valvatia/factory/clientjavascript/menu/HM_ScriptDOM.js)'"));
		assertTrue(script, script.contains("function HM_f_Init()"));
		server.get(url(page, "src='(/valvatia/factory/clientjavascript/menu/HM_Loader.js)'"));
		assertEquals(200, server.getStatus());
		page = server.get(MODELS + "Menu/Action!page3");
		assertTrue(page, page.contains("Third page</H1>"));
	}

	@Test
	public void breadcrumbsLinkBackToEarlierLevels() throws Exception {
		String page = server.get(MODELS + "Breadcrumbs/Action!basket");
		assertTrue(page, page.contains("<SPAN name=\"BreadcrumbsTitleText\">You are here:</SPAN>"));
		assertTrue(page, page.contains(">Home</a> <SPAN name=\"BreadcrumbsSeparatorText\">&gt;</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"BreadcrumbsItemText\">Basket</SPAN>"));
		// The captured link ends in =shop; after following it the trail ends at Shop, and Basket,
		// the later level, is no longer shown.
		page = server.get(url(page, "href='([^']*=shop)'>Shop</a>"));
		assertTrue(page, page.contains("<H1>Shop page</H1>"));
		assertTrue(page, page.contains(">Home</a>"));
		assertTrue(page, page.contains("<SPAN name=\"BreadcrumbsItemText\">Shop</SPAN>"));
		assertFalse(page, page.contains("Basket"));
	}

	@Test
	public void treesListTheirNodesForTheTreeScript() throws Exception {
		String page = server.get(MODELS + "Tree");
		// no applet: the script, the value's hidden input and the nodes as paths of names
		assertFalse(page, page.contains("APPLET") || page.contains("Applet"));
		// The tree's value goes into the hidden input with id bstTree0, and the select's onchange
		// calls updateTreeInputValue, which the linked script is checked to define.
		assertTrue(page, page.contains("<input type=\"hidden\" name=\"tree\" id='bstTree0' value=''>"));
		assertTrue(page, page.contains("<select name=\"_bstTree0\" onchange=\"updateTreeInputValue(this)\""));
		// The option text is the node's path, each level in escaped angle brackets and separated
		// by slashes, while the value is the node's own name.
		assertTrue(page, page.contains("<option value=\"Kind of Blue\">&lt;Music&gt;  /&lt;Jazz&gt;  /&lt;Album&gt;  Kind of Blue</option>"));
		// the Tree View builder's tree, from its template model: the root is shown
		assertTrue(page, page.contains("<select name=\"_bstTree1\" onchange=\"updateTreeInputValue(this)\""));
		// The second tree's select has index 1, and its option text runs from the root, Catalog,
		// down to the node.
		assertTrue(page, page.contains("<option value=\"Book\">Catalog/Books/Book</option>"));
		String script = server.get(url(page, "<SCRIPT src='([^']*)'"));
		assertTrue(script, script.contains("function updateTreeInputValue(list)"));
		assertTrue(script, script.contains("function bstTreeToggle(node, open)"));
	}

	@Test
	public void aTreeStyleWithOnlyAClientTriggerBuildsTheTree() throws Exception {
		String model = new String(Files.readAllBytes(new File(server.getRoot(), "WEB-INF/models/test/navigation/Tree.model").toPath()), StandardCharsets.UTF_8);
		// Makes two edits to a copy of Tree.model: the tree call gets an XMLTreeStyle input naming
		// the Style variable, and a Variable builder call holding the style as escaped XML is put
		// in before call bc3; the style's only behavior has a ClientTrigger and no server trigger.
		server.addFile("WEB-INF/models/test/navigation/StyledTree.model", model.replace("<Input name=\"XMLData\">${Variables/Catalog}</Input>",
			"<Input name=\"XMLData\">${Variables/Catalog}</Input><Input name=\"XMLTreeStyle\">${Variables/Style}</Input>").replace("<BuilderCall id=\"bc3\">",
			"<BuilderCall id=\"style\"><BuilderDefID>com.valvatia.builders.webapp.VariableBuilder</BuilderDefID><Inputs><Input name=\"Name\">Style</Input>"
			+ "<Input name=\"Type\">XML</Input><Input name=\"Value\">&lt;TreeStyle&gt;&lt;DefaultNodeStyle&gt;&lt;Caption&gt;default^text&lt;/Caption&gt;"
			+ "&lt;Data&gt;default^nodeText&lt;/Data&gt;&lt;Behaviors&gt;&lt;Behavior&gt;&lt;ClientTrigger&gt;pick()&lt;/ClientTrigger&gt;&lt;/Behavior&gt;"
			+ "&lt;/Behaviors&gt;&lt;/DefaultNodeStyle&gt;&lt;/TreeStyle&gt;</Input></Inputs></BuilderCall><BuilderCall id=\"bc3\">"));
		// The copy is requested under its new name; Tree.model itself stays as it was for the
		// other test.
		String page = server.get(MODELS + "StyledTree");
		// the behavior has no server Trigger; the nodes are listed all the same
		assertTrue(page, page.contains("<option value=\"Kind of Blue\">Kind of Blue</option>"));
	}

	@Test
	public void containedModelRunsInsideThePage() throws Exception {
		String page = server.get(MODELS + "Container");
		// Two places on the page show the inner count at the start; after the portlet is minimized
		// only one is left, which is how the hidden model is detected below.
		assertEquals(2, count(page, "Inner count: <SPAN name=\"count\">0</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"TitleText\">Counter</SPAN>"));

		// the inner form posts into the container, which shows the whole outer page again
		page = server.post(url(page, "this.form.action = &quot;([^&]*)&quot;"), "more=Add+one");
		assertTrue(page, page.contains("<H1>Outer page</H1>"));
		assertTrue(page, page.contains("Inner count: <SPAN name=\"count\">1</SPAN>"));
		assertTrue(page, page.contains("<P>Outer footer</P>"));
		// A link to the inner model's page2 action also comes back inside the outer page with its
		// footer.
		page = server.get(url(page, "href='([^']*InnerAction!page2[^']*)'"));
		assertTrue(page, page.contains("Inner second page"));
		assertTrue(page, page.contains("<P>Outer footer</P>"));

		// the portlet's buttons minimize it (its model is hidden) and close it
		server.newSession();
		page = server.get(MODELS + "Container");
		// The MaxMin link minimizes the portlet: its button then offers Restore, and the inner
		// count appears once instead of twice.
		page = server.get(url(page, "href=\"([^\"]*button=MaxMin[^\"]*)\""));
		assertTrue(page, page.contains("alt=\"Restore\""));
		assertEquals(1, count(page, "Inner count:"));
		page = server.get(url(page, "href=\"([^\"]*button=Close[^\"]*)\""));
		// After Close the portlet's title, Counter, is gone while the outer footer stays.
		assertFalse(page, page.contains("Counter"));
		assertTrue(page, page.contains("<P>Outer footer</P>"));
	}

	@Test
	public void brokenCallsGiveTheirBuildersMessages() throws Exception {
		String page = server.get(MODELS + "Bad");
		// A status of 200 and the untouched text show that the page is still served although calls
		// of the model failed.
		assertEquals(200, server.getStatus());
		assertTrue(page, page.contains("untouched"));
		String calls = SourceModelManager.getManager().load("test/navigation/Bad").getXml().toString();
		assertTrue(calls, calls.contains(Messages.getString("TableBuilder.Missing_source_data._47")));
		assertTrue(calls, calls.contains(Messages.getString("TabBuilder.Name_must_be_a_valid_Java_identifier._1")));
		assertTrue(calls, calls.contains(Messages.getString("ModelContainerBuilder.Model_Container_cannot_reference_itself_(infinite_loop)._65")));
		assertTrue(calls, calls.contains(Messages.getString("PageTabs.6")));

		// paging buttons need their paging assistant
		server.get(MODELS + "LostPager");
		calls = SourceModelManager.getManager().load("test/navigation/LostPager").getXml().toString();
		// StringUtil.printf fills the missing pager's name into the message, so the expected text
		// names NoSuchPager.
		assertTrue(calls, calls.contains(StringUtil.printf(Messages.getString("PagingBuilderBase._does_not_exist_5"), "NoSuchPager")));
	}
}
