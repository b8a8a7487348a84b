package com.valvatia.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvatia.webapp.engine.WebAppTestServer;


import org.junit.ClassRule;
import org.junit.Test;

/**
 * Excel export: the model fac/Export keeps an HTML table in the session and answers with the URL
 * /excelExport/&lt;attribute&gt;/&lt;file&gt;, which sends the table as a spreadsheet.
 */
public class ExcelExportServletTest {

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("facilities");

	@Test
	public void theSessionsTableIsSentAsASpreadsheet() throws Exception {
		String url = server.get("/webengine/fac/Export");
		assertEquals("/valvatia/excelExport/fruitReport/fruit.xls", url);
		String sheet = server.get(url);
		assertEquals(200, server.getStatus());
		assertTrue(sheet, sheet.startsWith("<HEAD><META http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" /></HEAD><table>"));
		assertTrue(sheet, sheet.contains("<td>Kiwi \u00e9t\u00e9</td><td>5</td>"));
	}

	@Test
	public void aMissingValueOrNameIsRefused() throws Exception {
		server.get("/excelExport/noSuchReport/fruit.xls");
		assertEquals(204, server.getStatus());
		server.get("/excelExport/fruit.xls");
		assertEquals(400, server.getStatus());
	}
}
