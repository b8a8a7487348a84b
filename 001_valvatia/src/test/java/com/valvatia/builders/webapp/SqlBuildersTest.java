/*
 * Runs the SQL builders' models on the test server against a database reached through the server's
 * data source. loadTable first runs the setup script. Each test then requests a model's page and
 * posts its form actions. It compares the HTML with fragments built by row, or with counts read
 * straight from sqlb_item by count. All tests share one server and one table, and rows inserted by
 * one test stay for the others, so expected totals are queried rather than fixed. The last test
 * generates a model at design time and reads its errors and schema from the resulting WebApp.
 */
package com.valvatia.builders.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenerationManager;
import com.valvatia.generation.GenerationSource;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The SQL builders against the local MariaDB server, through the web app's JNDI DataSource
 * java:comp/env/jdbc/test (META-INF/context.xml): models in src/test/resources/sql, table
 * sqlb_item and procedure sqlb_count_from made by src/test/resources/sql/sqlb.sql.
 */
public class SqlBuildersTest {

	/**
	 * Path prefix of the sql models; a model name and an optional /Action! part are appended per
	 * request.
	 */
	private static final String MODELS = "/webengine/test/sql/";

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("sql");

	/**
	 * Runs once before any test, so every test starts from the table and procedure the script
	 * creates.
	 */
	@BeforeClass
	public static void loadTable() throws Exception {
		Statement statement = server.connectToDataSource().createStatement();
		String script = new String(Files.readAllBytes(new File("src/test/resources/sql/sqlb.sql").toPath()), StandardCharsets.UTF_8);
		// Multiline mode lets ^ and $ match each line, so every line starting with -- is blanked.
		// Splitting on a semicolon followed by optional whitespace and a newline gives one command
		// per statement. For example, "create ...;\n\ninsert ...;\n" gives two commands plus an
		// empty tail, which the trim check below skips.
		String[] commands = script.replaceAll("(?m)^--.*$", "").split(";\\s*\n");
		for (int i = 0; i < commands.length; i++)
			if (commands[i].trim().length() > 0)
				statement.execute(commands[i]);
		// Closes the connection the statement was created on, since no other reference to it is
		// kept.
		statement.getConnection().close();
	}

	/** The number of rows of sqlb_item whose id is at least the given one. */
	private static int count(int firstId) throws Exception {
		// Opens a fresh connection per call, closed before returning.
		Connection connection = server.connectToDataSource();
		PreparedStatement statement = connection.prepareStatement("select count(*) from sqlb_item where id >= ?");
		statement.setInt(1, firstId);
		ResultSet rs = statement.executeQuery();
		// count(*) always yields one row, so the single next() reaches it.
		rs.next();
		int n = rs.getInt(1);
		connection.close();
		return n;
	}

	/**
	 * Builds the HTML of the id, name and price cells of one table row. An empty price matches a
	 * cell with no text, as pear has in the first listing.
	 */
	private static String row(String id, String name, String price) {
		return "<SPAN name=\"col1Data\">" + id + "</SPAN></TD>\n    <TD name=\"col2Vis\"><SPAN name=\"col2Data\">" + name
			+ "</SPAN></TD>\n    <TD name=\"col3Vis\"><SPAN name=\"col3Data\">" + price + "</SPAN>";
	}

	@Test
	public void listsTheRowsAndInsertsAndUpdatesFromTheForm() throws Exception {
		String page = server.get(MODELS + "Edit");
		// getStatus reports the status of the last request, here the page just fetched.
		assertEquals(200, server.getStatus());
		assertTrue(page, page.contains(row("1", "apple", "1.20")));
		assertTrue(page, page.contains(row("2", "pear", "")));
		assertTrue(page, page.contains(row("3", "plum", "0.80")));

		// The page returned by the action must already list the inserted row.
		page = server.post(MODELS + "Edit/Action!add", "id=4&name=fig&price=2.50&add=Add");
		assertTrue(page, page.contains(row("4", "fig", "2.50")));
		page = server.post(MODELS + "Edit/Action!update", "id=2&name=pear&price=3.10&update=Update");
		assertTrue(page, page.contains(row("2", "pear", "3.10")));
	}

	@Test
	public void callsAStoredProcedureWithInAndOutParameters() throws Exception {
		server.get(MODELS + "Proc");
		String page = server.post(MODELS + "Proc/Action!count", "first=2&count=Count");
		// Taken from the table after the procedure ran, since other tests may have added rows with
		// ids of 2 or more.
		int expected = count(2);
		assertTrue(page, page.contains("<SPAN name=\"total\">" + expected + "</SPAN>"));
	}

	@Test
	public void aQueryWithoutAResultTransformStillRunsAsItsDataService() throws Exception {
		String page = server.get(MODELS + "Ping");
		assertTrue(page, page.contains("<SPAN name=\"status\">not checked</SPAN>"));
		page = server.post(MODELS + "Ping/Action!check", "check=Check");
		assertTrue(page, page.contains("<SPAN name=\"status\">answers</SPAN>"));
	}

	@Test
	public void aTransactionIsRolledBackWhenItsSecondStatementFailsAndCommittedOtherwise() throws Exception {
		server.get(MODELS + "Txn");
		// id2 reuses id 1, which the listing shows as apple. The second statement fails, and
		// count(50) being 0 shows the first insert was undone too.
		String page = server.post(MODELS + "Txn/Action!save", "id=50&id2=1&save=Save");
		assertTrue(page, page.contains("<SPAN name=\"outcome\">rolled back</SPAN>"));
		assertFalse(page, page.contains("<SPAN name=\"col1Data\">50</SPAN>"));
		assertEquals(0, count(50));

		// With two new ids both inserts go through, and the refreshed listing includes 51.
		page = server.post(MODELS + "Txn/Action!save", "id=50&id2=51&save=Save");
		assertTrue(page, page.contains("<SPAN name=\"outcome\">committed</SPAN>"));
		assertTrue(page, page.contains("<SPAN name=\"col1Data\">51</SPAN>"));
	}

	@Test
	public void anIndirectInsertIsCommittedWhileSqlWarningsAreLogged() throws Exception {
		String page = server.get(MODELS + "Warn");
		assertEquals(page, 200, server.getStatus());
		assertTrue(page, page.contains(row("40", "quince", "0.50")));
		// The difference counts rows whose id is exactly 40. For example, with ids 40, 50 and 51
		// present, count(40) is 3 and count(41) is 2, giving 1.
		assertEquals(1, count(40) - count(41));
	}

	@Test
	public void theSchemaDescribesTheColumnsOfTheTable() throws Exception {
		String schema = server.get(MODELS + "Sources/Action!schema");
		assertTrue(schema, schema.contains("<xsd:element name=\"Items\" type=\"cns:ItemsType\" />"));
		assertTrue(schema, schema.contains("<xsd:element name=\"id\" type=\"xsd:integer\" minOccurs=\"1\" maxOccurs=\"1\" nillable=\"false\" />"));
		assertTrue(schema, schema.contains("<xsd:element name=\"price\" type=\"xsd:decimal\" minOccurs=\"1\" maxOccurs=\"1\" nillable=\"true\" />"));
	}

	@Test
	public void aBadDataSourceNameGivesTheBuildersError() throws Exception {
		String status = server.get(MODELS + "Sources");
		assertTrue(status, status.contains("<Message Severity=\"Error\">The JNDI lookup of DataSource \"java:comp/env/jdbc/nosuch\" failed"));
	}

	@Test
	public void thePagedTransformFetchesOnePageAtATime() throws Exception {
		String page = server.get(MODELS + "Paged");
		int rows = count(0);
		// The header names rows 1 to 2 out of all rows in the table, so a page holds two rows and
		// plum, id 3, waits for the next page.
		assertTrue(page, page.contains("1 - 2 of " + rows));
		assertTrue(page, page.contains(row("1", "apple", "1.20")));
		assertFalse(page, page.contains("<SPAN name=\"col2Data\">plum</SPAN>"));
		// The dispatcher URL fires the pager's nextPage action inside the list page; the second
		// page must start with plum.
		page = server.get(MODELS + "Paged/Action!_pageDispatcher/InnerAction!pager.nextPage/OuterAction!listPage/OuterModel!test/sql/Paged/InnerModel!test/sql/Paged");
		assertTrue(page, page.contains(row("3", "plum", "0.80")));
	}

	@Test
	public void aLookupTableTakesItsValuesFromAQuery() throws Exception {
		String page = server.get(MODELS + "Lookup");
		assertTrue(page, page.contains("<option value=\"1\">apple</option><option value=\"2\">pear</option><option value=\"3\">plum</option>"));
		assertTrue(page, page.contains("<SPAN name=\"label\">plum</SPAN>"));
	}

	@Test
	public void atDesignTimeTheServersDbUtilsModelChecksTheDataSourceAndGivesTheSchema() throws Exception {
		// Points design-time calls at this test server and its context, with the leading slash of
		// CONTEXT removed.
		System.setProperty("valvatia.designer.serverPort", String.valueOf(server.getPort()));
		System.setProperty("valvatia.designer.serverAppContext", WebAppTestServer.CONTEXT.substring(1));
		SourceModel model = SourceModelManager.getManager().load("test/sql/Sources");
		// Generating the served model at design time returns the container from which the
		// generated WebApp is taken.
		GenContainer container = GenerationManager.generate((GenerationSource) model, null, true);
		WebApp webApp = WebAppGenHandler.getWebAppFromGenContainer(container);
		List errors = (List) webApp.getProperty("valvatia.GenerationErrors");
		assertNotNull(errors);
		// Only the bad JNDI name may produce an error, so the working data source still yields its
		// schema below.
		assertEquals(errors.toString(), 1, errors.size());
		assertTrue(errors.toString(), ((String) errors.get(0)).contains("The JNDI lookup of DataSource \"java:comp/env/jdbc/nosuch\" failed"));
		String schema = webApp.getSchema("trSchema").getSchema().getSchemaSource();
		// The schema's namespace is built from the running server's port and the model's path.
		assertTrue(schema, schema.contains("targetNamespace=\"http://localhost:" + server.getPort() + "/valvatia/webengine/test/sql/Sources/tr\""));
		assertTrue(schema, schema.contains("<xsd:element name=\"price\" type=\"xsd:decimal\" minOccurs=\"1\" maxOccurs=\"1\" nillable=\"true\" />"));
	}
}
