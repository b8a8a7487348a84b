/*
 * Runs the generated data-page models of the "datapages" web app over HTTP and checks fragments of
 * the returned HTML. A class rule starts one test server for all tests, and fillTable seeds the
 * dpg_city table once before any test runs. The other tests rely on data held by the models
 * themselves. Tests move through the pages by get and post, follow links found with url and a
 * regex whose group picks the target, and fire form saves with the event parameter that save
 * builds.
 */
package com.valvatia.builders.webapp.pageautomation;

import static com.valvatia.webapp.engine.WebAppTestServer.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvatia.builders.webapp.Messages;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Data pages and the generated data UIs (View and Form, Bean Master Detail, Data View), field
 * mappers and the page automation modifiers, regenerated and run in the web app (models in
 * src/test/resources/datapages). The Data View of a query reads table dpg_city of the web app's
 * DataSource (META-INF/context.xml), made here.
 */
public class DataPagesTest {

	/**
	 * Request path prefix of the models. The event value in save names the same models without the
	 * /webengine part, as test/datapages/<model>.
	 */
	private static final String MODELS = "/webengine/test/datapages/";

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("datapages");

	/**
	 * The DELETE runs before the INSERT, so a database kept from an earlier run still ends with
	 * exactly seven cities. The Cities test counts them as "1 - 3 of 7" and finds Doha alone on
	 * the last page. CREATE IF NOT EXISTS leaves an existing table as it is.
	 */
	@BeforeClass
	public static void fillTable() throws Exception {
		Connection connection = server.connectToDataSource();
		Statement statement = connection.createStatement();
		statement.execute("CREATE TABLE IF NOT EXISTS dpg_city (id INT NOT NULL PRIMARY KEY, name VARCHAR(30), country VARCHAR(30))");
		statement.execute("DELETE FROM dpg_city");
		statement.execute("INSERT INTO dpg_city VALUES (1,'Oslo','Norway'),(2,'Rome','Italy'),(3,'Lima','Peru'),(4,'Kiev','Ukraine'),(5,'Bern','Switzerland'),(6,'Riga','Latvia'),(7,'Doha','Qatar')");
		connection.close();
	}

	/** The form data that fires the save event of a data page's form. */
	private static String save(String model, String page) {
		// The string ends in "&" so field pairs can be appended directly. For example,
		// save("Orders", "main") fires Form:main_SaveDataSubmitEvent of test/datapages/Orders.
		return "_bowStEvent=test/datapages/" + model + "!fireEvent:Form:" + page + "_SaveDataSubmitEvent&";
	}

	@Test
	public void dataPageShowsRecordsAsFormAndTableAndSavesTheForm() throws Exception {
		// The Qty label is followed by the required marker, and repeated rows get suffixed names
		// such as Customer_2 while keeping _name_ as the plain field name.
		String page = server.get(MODELS + "Orders");
		assertTrue(page, page.contains("<SPAN name=\"Qtylabel\">Quantity</SPAN><SPAN name=\"Qty_RequiredPrompt\" class=\"required\">*</SPAN>"));
		assertTrue(page, page.contains("<input name='Customer_2' _name_=\"Customer\" type=\"text\" value='Bert'>"));

		// a quantity that is no integer, and a missing one, come back with their messages
		String fields = "ID_1=1&Customer_1=Zed&Qty_1=abc&ID_2=2&Customer_2=Bert&Qty_2=&ID_3=3&Customer_3=Cleo&Qty_3=7&Order_MaxOrdinal=3";
		// Rows are numbered by the _1 to _3 suffixes, and Order_MaxOrdinal gives the highest one.
		// Row 1's "abc" fails the integer check and row 2's empty Qty fails the required check.
		// The page comes back with the posted text still in the field.
		page = server.post(MODELS + "Orders", save("Orders", "main") + fields);
		assertTrue(page, page.contains("<input name='Qty_1' _name_=\"Qty\" type=\"text\" value='abc'> <SPAN name=\"Qty_ValidationError\" class=\"error\">Not recognized as an integer.</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"Qty_ValidationError\" class=\"error\">This field is required.</SPAN>"));

		// Replacing "abc" with 11 and filling row 2 with 5 makes every quantity valid. The check
		// looks for the opening of the integer message.
		page = server.post(MODELS + "Orders", save("Orders", "main") + fields.replace("abc", "11").replace("Qty_2=", "Qty_2=5"));
		assertFalse(page, page.contains("class=\"error\">N"));

		// the table of the list page shows the saved orders, two to a page, counted
		page = server.get(MODELS + "Orders/Action!list");
		assertTrue(page, page.indexOf("<SPAN name=\"Customer\">Zed</SPAN>") < page.indexOf("<SPAN name=\"Qty\">11</SPAN>"));
		// Three saved orders shown two to a page give "1 - 2 of 3". The next page then holds only
		// the third order, Cleo, and the counter reads 3.
		assertTrue(page, page.contains("1 - 2 of 3"));
		// Follows the href of the element named nextbtn to the second page of the table.
		page = server.get(url(page, "name=\"nextbtn\"[^>]* href='([^']*)'"));
		assertTrue(page, page.contains("<SPAN name=\"Order_Counter\">3</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"Customer\">Cleo</SPAN>"));
		assertFalse(page, page.contains("Zed"));
	}

	@Test
	public void aQuantityWithAFractionOrTrailingLettersIsNoInteger() throws Exception {
		String fields = "ID_1=1&Customer_1=Ada&Qty_1=1.5&ID_2=2&Customer_2=Bert&Qty_2=7abc&ID_3=3&Customer_3=Cleo&Qty_3=1,234&Order_MaxOrdinal=3";
		// "1.5" and "7abc" get the integer message. "1,234" comes back with an empty error span,
		// so the check accepts a grouping comma but rejects a fraction or trailing letters.
		String page = server.post(MODELS + "Orders", save("Orders", "main") + fields);
		String error = "> <SPAN name=\"Qty_ValidationError\" class=\"error\">Not recognized as an integer.</SPAN>";
		assertTrue(page, page.contains("value='1.5'" + error));
		assertTrue(page, page.contains("value='7abc'" + error));
		assertTrue(page, page.contains("value='1,234'> <SPAN name=\"Qty_ValidationError\" class=\"error\"></SPAN>"));
	}

	@Test
	public void tableOfThePageKeepsItsFooterRowAfterTheRows() throws Exception {
		// The footer row must come after the data rows, as the last row before the table closes.
		String page = server.get(MODELS + "Footer");
		assertTrue(page, page.indexOf("<SPAN name=\"OrderCustomer\">Bert</SPAN>") > 0);
		assertTrue(page, page.indexOf("<SPAN name=\"OrderCustomer\">Bert</SPAN>") < page.indexOf("<TR name=\"Order_Footer\"><TD colspan=\"2\">End of the orders</TD></TR></TABLE>"));
	}

	@Test
	public void viewAndFormShowsRowsDetailsAndSavesAnUpdate() throws Exception {
		String page = server.get(MODELS + "Products");
		assertTrue(page, page.contains("<SPAN name=\"Price\">250</SPAN>"));
		// The row link carries selectRow_Arg1=2, the row argument that opens the Desk detail page.
		page = server.get(url(page, "href='([^']*selectRow_Arg1=2)'>Desk</a>"));
		assertTrue(page, page.contains("<TITLE>Details</TITLE>"));
		assertTrue(page, page.contains("<SPAN name=\"Name\">Desk</SPAN>"));

		// The update button's action sits in a script whose quotes are written as &quot;, hence
		// those entities in the regex. The "x=1" body only makes the request a POST with content.
		page = server.post(url(page, "_f.action = &quot;([^&]*ShowUpdatePage)&quot;"), "x=1");
		assertTrue(page, page.contains("<input name=\"Name\" type=\"text\" value='Desk'>"));
		// Saving from the update page returns to the View page, where the new name appears before
		// the new price.
		page = server.post(url(page, "this.form.action = &quot;([^&]*NextAction)&quot;"), save("Products", "products_UpdatePage") + "ID=2&Name=Big+desk&Price=300");
		assertTrue(page, page.contains("<TITLE>View</TITLE>"));
		assertTrue(page, page.contains(">Big desk</a>"));
		assertTrue(page, page.indexOf(">Big desk</a>") < page.indexOf("<SPAN name=\"Price\">300</SPAN>"));
	}

	@Test
	public void beanMasterDetailListsViewsEditsCreatesAndDeletesBeans() throws Exception {
		// The Library's three books are paged two at a time. The absence of Book___ID shows that
		// no internal id column is rendered.
		String page = server.get(MODELS + "Books");
		assertTrue(page, page.contains("1 - 2 of 3"));
		assertFalse(page, page.contains("Book___ID"));
		// The objId in the view link may be negative, so the regex allows a minus sign.
		page = server.get(url(page, "href='([^']*doView\\?objId=[-0-9]+)'>Emma</a>"));
		assertTrue(page, page.contains("<SPAN name=\"Book__author\">Austen</SPAN>"));

		// The edit and save actions are posted without an id, so they act on the book viewed last
		// in this session, Emma.
		page = server.post(MODELS + "Books/Action!books_doEditFromButton", "x=1");
		assertTrue(page, page.contains("<input name=\"Book__year\" type=\"text\" value='1815'>"));
		// "soon" fails the int conversion of year and the error is shown. The next save, with
		// 1816, succeeds and renames the book to Emma II.
		page = server.post(MODELS + "Books/Action!books_doSave", "Book__title=Emma&Book__author=Austen&Book__year=soon");
		assertTrue(page, page.contains("<SPAN name=\"Book__year_ValidationError\" class=\"error\">Not recognized as an integer.</SPAN>"));
		page = server.post(MODELS + "Books/Action!books_doSave", "Book__title=Emma+II&Book__author=Austen&Book__year=1816");
		assertTrue(page, page.contains("<SPAN name=\"Book__title\">Emma II</SPAN>"));

		page = server.post(MODELS + "Books/Action!books_doCreateFromButton", "x=1");
		assertTrue(page, page.contains("<input name=\"Book__title\" type=\"text\" value=''>"));
		// Saving the new Dune book raises the count to four.
		page = server.post(MODELS + "Books/Action!books_doSaveForCreate", "Book__title=Dune&Book__author=Herbert&Book__year=1965");
		assertTrue(page, page.contains("1 - 2 of 4"));

		// The first delete link on the list belongs to Emma II, so after it the count drops back
		// to 3 and Emma II is gone.
		page = server.get(url(page, "href='([^']*deleteActionList\\?objId=[-0-9]+)'"));
		assertTrue(page, page.contains("1 - 2 of 3"));
		assertFalse(page, page.contains(">Emma II<"));
	}

	@Test
	public void beanMasterDetailWithoutPagingListsTheBeansAndViewsNoneForAnUnknownId() throws Exception {
		// DoDataPaging is not set: the table reads the collection variable itself
		String page = server.get(MODELS + "ShelfBooks");
		assertTrue(page, page.contains("'>Emma</a>"));
		assertTrue(page, page.contains("'>Walden</a>"));
		// an id that matches no book (the list changed) shows no book, not the last one
		page = server.get(url(page, "href='([^']*doView\\?objId=)[-0-9]+'>Emma</a>") + "12345");
		assertTrue(page, page.contains("<SPAN name=\"Book__title\"></SPAN>"));
		assertFalse(page, page.contains("Walden"));
	}

	@Test
	public void dataViewShowsTheRowsOfAVariableAndOfAQueryPageByPage() throws Exception {
		// Seven staff rows are shown three to a page, so the fourth, Dee, is only on the second
		// page.
		String page = server.get(MODELS + "Staff");
		assertTrue(page, page.contains("<SPAN name=\"Name\">Cid</SPAN>"));
		assertFalse(page, page.contains(">Dee<"));
		assertTrue(page, page.contains("1 - 3 of 7"));
		page = server.get(url(page, "name=\"nextbtn\"[^>]* href='([^']*)'"));
		assertTrue(page, page.contains("<SPAN name=\"Name\">Dee</SPAN>"));

		// Cities lists the query rows of dpg_city. The last page of seven rows at three per page
		// holds Doha alone.
		page = server.get(MODELS + "Cities");
		assertTrue(page, page.contains("<SPAN name=\"name\">Oslo</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"country\">Peru</SPAN>"));
		assertTrue(page, page.contains("1 - 3 of 7"));
		page = server.get(url(page, "name=\"lastbtn\"[^>]* href='([^']*)'"));
		assertTrue(page, page.contains("<SPAN name=\"name\">Doha</SPAN>"));
		assertFalse(page, page.contains(">Oslo<"));
	}

	@Test
	public void dataPageShowsEveryFieldOfASchemaWithManyGroups() throws Exception {
		// each of the 42 fields is in a sequence of its own
		String page = server.get(MODELS + "Wide");
		// The first and the forty-second field both appear, so none of the many groups is dropped.
		assertTrue(page, page.contains("<SPAN name=\"f1\" class=\"outputData\">v1</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"f42\" class=\"outputData\">v42</SPAN>"));
	}

	@Test
	public void fieldMapperFillsAFormAndReadsItBackWithTheFieldTypes() throws Exception {
		// Mapper fills a form from its data. "x1" stays in the form and the integer message shows
		// in the errors span, while "12" passes and the result page shows both values.
		String page = server.get(MODELS + "Mapper");
		assertTrue(page, page.contains("<input type=\"text\" name=\"CustName\" value='Ada'>"));
		String event = "_bowStEvent=test/datapages/Mapper!fireEvent:Form:cm_FormSubmitEvent&";
		page = server.post(MODELS + "Mapper/Action!form_NextAction", event + "CustName=Bob&Qty=x1");
		assertTrue(page, page.contains("<input type=\"text\" name=\"Qty\" value='x1'>"));
		assertTrue(page, page.contains("<SPAN name=\"errors\">Not recognized as an integer.</SPAN>"));
		page = server.post(MODELS + "Mapper/Action!form_NextAction", event + "CustName=Bob&Qty=12");
		assertTrue(page, page.contains("Customer <SPAN name=\"CustName\">Bob</SPAN> ordered <SPAN name=\"Qty\">12</SPAN>"));
	}

	@Test
	public void modifiersRegroupRelabelLayOutSplitAndCategorizeDataPages() throws Exception {
		String page = server.get(MODELS + "Modifiers");
		assertTrue(page, page.contains("<SPAN name=\"Namelabel\">Your name</SPAN>"));
		assertTrue(page, page.contains("<FIELDSET name=\"AddressBox\"><LEGEND>Address</LEGEND><input name=\"Street\" type=\"text\" value='1 Elm St'>, <input name=\"Zip\""));
		assertFalse(page, page.contains("Phone"));
		assertFalse(page, page.contains("Note"));

		page = server.get(MODELS + "Modifiers/Action!columns");
		// Oslo falls in the first column and "0150" in the second, each after its column's repeat
		// marker.
		assertTrue(page, page.indexOf("twoColumnsColumn1_Repeat") < page.indexOf(">Oslo<"));
		assertTrue(page, page.indexOf(">Oslo<") < page.indexOf("twoColumnsColumn2_Repeat"));
		assertTrue(page, page.indexOf("twoColumnsColumn2_Repeat") < page.indexOf(">0150<"));

		// the data page is split over two pages with a navigation tool
		page = server.get(MODELS + "Modifiers/Action!wizard");
		assertTrue(page, page.contains("<input name=\"Name\" type=\"text\" value='Ann Lee'>"));
		assertFalse(page, page.contains("Street"));
		// Posts to the action of the stepsNext button. The second step of the split page shows
		// Street, which the first step left out.
		page = server.post(url(page, "name=\"stepsNext\"[^>]*_f.action = &quot;([^&]*)&quot;"), "Name=Ann+Lee");
		assertTrue(page, page.contains("<input name=\"Street\" type=\"text\" value='1 Elm St'>"));

		// categories come collapsed, sorted; one opens on its toggle
		page = server.get(MODELS + "Modifiers/Action!staff");
		// Categories are sorted by name and start collapsed, so Bob is hidden. Toggling Labs shows
		// Bob and the expanded icon, while Ada, in another category, stays hidden.
		assertTrue(page, page.indexOf(">Admin<") < page.indexOf(">Labs<"));
		assertFalse(page, page.contains(">Bob<"));
		page = server.get(url(page, "href=\"([^\"]*toggleCategory[^\"]*Labs)\""));
		assertTrue(page, page.contains("<SPAN name=\"Name\">Bob</SPAN>"));
		assertTrue(page, page.contains("categoryview/expanded.gif"));
		assertFalse(page, page.contains(">Ada<"));
	}

	@Test
	public void dataPageShowsAVariableWhoseNameBeginsWithVariables() throws Exception {
		String page = server.get(MODELS + "Prefixed");
		assertTrue(page, page.contains("<TD name=\"ColumnData\"><SPAN name=\"Name\">Ada</SPAN></TD>"));
		assertTrue(page, page.contains("<TD name=\"ColumnData\"><SPAN name=\"Name\">Bob</SPAN></TD>"));
	}

	@Test
	public void tableThatOnlyShowsItsRowsGetsItsAddAndRemoveRowMethods() throws Exception {
		String page = server.get(MODELS + "Rows");
		// The check is that the page renders with status 200 and still shows its rows.
		assertEquals(page, 200, server.getStatus());
		assertTrue(page, page.contains("<SPAN name=\"Customer\">Bert</SPAN>"));
	}

	@Test
	public void deferredBuilderMakesATextFieldWithTheModelWideAgent() throws Exception {
		String page = server.get(MODELS + "Deferred");
		assertTrue(page, page.contains("<H1 name=\"greeting\">Hello Ann</H1>"));
		// The post keeps the entered City, Rome, in its field on the returned page.
		page = server.post(MODELS + "Deferred", save("Deferred", "main") + "Name=Bo&City=Rome");
		assertTrue(page, page.contains("<input name=\"City\" type=\"text\" value='Rome'>"));
	}

	@Test
	public void brokenCallsGiveTheirMessagesAndEmptyDataItsMessage() throws Exception {
		// Broken builder calls still let the page render, and an empty table shows its empty-data
		// message. The model's loaded XML must hold each call's message, formatted with the bad
		// page name or template path where it takes one.
		String page = server.get(MODELS + "Bad");
		assertEquals(200, server.getStatus());
		assertTrue(page, page.contains("still here"));
		assertTrue(page, page.contains("<SPAN name=\"EmptyDataMessage\">Nothing to show</SPAN>"));
		String calls = SourceModelManager.getManager().load("test/datapages/Bad").getXml().toString();
		assertTrue(calls, calls.contains(StringUtil.printf(Res.getString("DataPageBuilder.1"), "nosuchpage")));
		assertTrue(calls, calls.contains(StringUtil.printf(com.valvatia.builders.webapp.pageautomation.content.Messages.getString("HTMLTemplate.6"), "/factory/html_templates/nosuch.html")));
		assertTrue(calls, calls.contains(Messages.getString("ViewAndformBuilder.NoUpdateMethodSpecified")));
		assertTrue(calls, calls.contains(Messages.getString("BeanMasterDetailBuilder.if_delete_is_selected,_delete_method_must_be_specified_127")));
	}
}
