/*
 * Tests the spreadsheet import and export and the chart features by requesting model pages from an
 * embedded web server and checking the HTML they return. A workbook written once before the tests
 * feeds the import models, and one test writes a second workbook of its own. The import tests set
 * the static ExcelUtil.implementationType and reset it to null in finally, because that field is
 * shared by every later request. The helper all pulls regex group 1 out of a page, and bar turns a
 * chart's image-map area into coordinates for pixel checks.
 */
package com.valvatia.builders.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.methods.ExcelUtil;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppTestServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFName;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Excel import and export and Web Charts, regenerated and run in the web app (models in
 * src/test/resources/excel). The workbook is made here: a sheet of notes, then a sheet of orders
 * that starts at B2, with numbers, dates and empty cells.
 */
public class ExcelAndChartsBuildersTest {

	private static final String MODELS = "/webengine/test/excel/";

	/**
	 * Expected cell texts of the three orders, four to a row in sheet order (order, customer,
	 * amount, shipped). Order 1002 has no customer or ship-date cell in the workbook, so those two
	 * texts are empty strings, and its amount 7.0 is expected as "7".
	 */
	private static final List ORDERS = Arrays.asList(new String[] {
		"1001", "Ada", "12.5", "2024-01-15",
		"1002", "", "7", "",
		"1003", "Cleo", "1234.75", "2024-03-03" });

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("excel");

	@BeforeClass
	public static void writeWorkbook() throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		book.createSheet("Notes").createRow(0).createCell(0).setCellValue(new HSSFRichTextString("see Orders"));
		// Notes is created first, so the orders are not on the first sheet.
		HSSFSheet sheet = book.createSheet("Orders");
		HSSFCellStyle date = book.createCellStyle();
		date.setDataFormat(book.createDataFormat().getFormat("yyyy-mm-dd"));
		String[] header = { "Order", "Customer", "Amount", "Shipped" };
		// Row index 1 with cells from index 1 puts the header at B2, the corner of the named range
		// below.
		HSSFRow row = sheet.createRow(1);
		for (int c = 0; c < header.length; c++)
			row.createCell(c + 1).setCellValue(new HSSFRichTextString(header[c]));
		// Calendar months count from 0, so (2024, 0, 15) is 15 January 2024 and (2024, 2, 3) is 3
		// March 2024, the dates in ORDERS. A null value leaves its cell uncreated.
		Object[][] orders = { { "Ada", new Double(12.5), new GregorianCalendar(2024, 0, 15) }, { null, new Double(7), null },
			{ "Cleo", new Double(1234.75), new GregorianCalendar(2024, 2, 3) } };
		for (int r = 0; r < orders.length; r++) {
			row = sheet.createRow(r + 2);
			// Order numbers are 1001 + r in column B; for example, the third row (r = 2) gets
			// 1003.
			row.createCell(1).setCellValue(1001 + r);
			if (orders[r][0] != null)
				row.createCell(2).setCellValue(new HSSFRichTextString((String) orders[r][0]));
			row.createCell(3).setCellValue(((Double) orders[r][1]).doubleValue());
			if (orders[r][2] != null) {
				row.createCell(4).setCellValue((GregorianCalendar) orders[r][2]);
				// The yyyy-mm-dd style marks the stored number as a date.
				row.getCell(4).setCellStyle(date);
			}
		}
		HSSFName range = book.createName();
		range.setNameName("OrderRange");
		// B2:E5 spans the header and the three order rows, four columns by four rows.
		range.setRefersToFormula("Orders!$B$2:$E$5");
		File file = new File(server.getRoot(), "WEB-INF/test/excel/orders.xls");
		// The folder under the server root may not exist yet. The formats.xls test writes into it
		// without creating it.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		book.write(out);
		out.close();
	}

	/** The texts of the groups 1 that the pattern finds in the text. */
	private static List all(String text, String regex) {
		// Matches are kept in page order. A page with no match gives an empty list, which then
		// fails the list equality checks.
		List found = new ArrayList();
		Matcher m = Pattern.compile(regex).matcher(text);
		while (m.find())
			found.add(m.group(1));
		return found;
	}

	@Test
	public void importShowsTheRowsOfASheetOrANamedRangeReadWithJxlAndWithPoi() throws Exception {
		String[] types = { ExcelUtil.TYPE_JXL, ExcelUtil.TYPE_POI, ExcelUtil.TYPE_JXL, ExcelUtil.TYPE_POI };
		String[] models = { "Import", "Import", "ImportRange", "ImportRange" };
		try {
			for (int i = 0; i < types.length; i++) {
				// The passes pair each implementation type with each model, so both types run on
				// the whole sheet and on the named range.
				ExcelUtil.implementationType = types[i];
				// A fresh session for each pass keeps session data from the previous pass out of
				// the page.
				server.newSession();
				String page = server.get(MODELS + models[i]);
				assertEquals(types[i] + page, Arrays.asList(new String[] { "Order", "Customer", "Amount", "Shipped" }),
					all(page, "<SPAN name=\"col\\dHeader\">([^<]*)</SPAN>"));
				assertEquals(types[i] + page, ORDERS, all(page, "<SPAN name=\"col\\dData\">([^<]*)</SPAN>"));
			}
		} finally {
			// This runs even on failure, so the chosen type cannot leak into other tests through
			// the static field.
			ExcelUtil.implementationType = null;
		}
	}

	@Test
	public void aBoundedImportWhoseLowerRightCornerLiesBelowTheSheetShowsItsRowsReadWithJxl() throws Exception {
		try {
			ExcelUtil.implementationType = ExcelUtil.TYPE_JXL;
			server.newSession();
			String page = server.get(MODELS + "ImportBounded");
			assertEquals(page, Arrays.asList(new String[] { "Order", "Customer", "Amount", "Shipped" }),
				all(page, "<SPAN name=\"col\\dHeader\">([^<]*)</SPAN>"));
			assertEquals(page, ORDERS, all(page, "<SPAN name=\"col\\dData\">([^<]*)</SPAN>"));
		} finally {
			ExcelUtil.implementationType = null;
		}
	}

	@Test
	public void numbersWithAColouredNegativeSectionOrQuotedTextShowAsFormattedReadWithPoi() throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet("Stock");
		HSSFCellStyle balance = book.createCellStyle();
		// The second section applies to negatives, so -1234.5 must show as -1,234.50 and 7 as
		// 7.00.
		balance.setDataFormat(book.createDataFormat().getFormat("#,##0.00;[Red]-#,##0.00"));
		HSSFCellStyle weight = book.createCellStyle();
		// The quoted text follows the number, so 2.5 shows as 2.5 kg.
		weight.setDataFormat(book.createDataFormat().getFormat("0.0\" kg.\""));
		String[] header = { "Item", "Balance", "Weight" };
		HSSFRow row = sheet.createRow(0);
		for (int c = 0; c < header.length; c++)
			row.createCell(c).setCellValue(new HSSFRichTextString(header[c]));
		String[] items = { "nut", "bolt" };
		double[][] values = { { -1234.5, 2.5 }, { 7, 3 } };
		for (int r = 0; r < items.length; r++) {
			row = sheet.createRow(r + 1);
			row.createCell(0).setCellValue(new HSSFRichTextString(items[r]));
			row.createCell(1).setCellValue(values[r][0]);
			row.getCell(1).setCellStyle(balance);
			row.createCell(2).setCellValue(values[r][1]);
			row.getCell(2).setCellStyle(weight);
		}
		FileOutputStream out = new FileOutputStream(new File(server.getRoot(), "WEB-INF/test/excel/formats.xls"));
		book.write(out);
		out.close();
		try {
			ExcelUtil.implementationType = ExcelUtil.TYPE_POI;
			server.newSession();
			String page = server.get(MODELS + "ImportFormats");
			// The six texts are two rows of three cells each, read row by row. The header row at
			// A1 has no col Data spans.
			assertEquals(page, Arrays.asList(new String[] { "nut", "-1,234.50", "2.5 kg.", "bolt", "7.00", "3.0 kg." }),
				all(page, "<SPAN name=\"col\\dData\">([^<]*)</SPAN>"));
		} finally {
			ExcelUtil.implementationType = null;
		}
	}

	@Test
	public void exportSendsTheTableOfThePageAsASpreadsheet() throws Exception {
		String page = server.get(MODELS + "Export");
		assertTrue(page, page.contains("<input name=\"exp\" value=\"To Excel\" onclick=\"ordersExport_test_excel_Export_Export();\" type=\"button\">"));
		// The page builds the export URL by joining two quoted strings, and group 1 plus group 2
		// rebuilds it.
		Matcher m = Pattern.compile("window.open\\('([^']*)' \\+ '([^']*)'\\)").matcher(page);
		assertTrue(page, m.find());
		String sheet = server.get(m.group(1) + m.group(2));
		assertEquals(200, server.getStatus());
		assertTrue(sheet, sheet.startsWith("<HEAD><META http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\" /></HEAD>"));
		// Header cells may be TH and data cells TD. Because [^<]* also matches nothing, the blanks
		// of order 1002 keep their places.
		List cells = all(sheet, "<T[HD][^>]*>([^<]*)</T[HD]>");
		assertEquals(sheet, Arrays.asList(new String[] { "Order", "Customer", "Amount", "Shipped" }), cells.subList(0, 4));
		assertEquals(sheet, ORDERS, cells.subList(4, cells.size()));
	}

	@Test
	public void exportByIndirectReferenceSendsEachListFromItsButton() throws Exception {
		String page = server.get(MODELS + "ExportIndirect");
		// One matcher covers the page, and each find moves to the next export button's URL in page
		// order, in step with rows.
		Matcher m = Pattern.compile("window.open\\('([^']*)' \\+ '([^']*)'\\)").matcher(page);
		String[][] rows = { { "Acme", "Oslo", "Bolt", "Rome" }, { "nut", "40", "bolt", "7", "gear", "3" } };
		for (int i = 0; i < rows.length; i++) {
			assertTrue(page, m.find());
			String sheet = server.get(m.group(1) + m.group(2));
			assertEquals(sheet, 200, server.getStatus());
			assertEquals(sheet, Arrays.asList(rows[i]), all(sheet, "<td>([^<]*)</td>"));
		}
	}

	@Test
	public void chartIsDrawnFromAVariableAndAClickOnABarRunsTheAction() throws Exception {
		String page = server.get(MODELS + "Chart");
		Matcher img = Pattern.compile("<img src=\"([^\"]*)\" width=\"500\" height=\"320\" border=\"0\" alt=\"Sales by month\" usemap=").matcher(page);
		assertTrue(page, img.find());
		// The PNG is fetched over a raw connection because ImageIO needs it as bytes, while
		// server.get returns text.
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + img.group(1)).openConnection();
		assertEquals("image/png", con.getContentType());
		BufferedImage image = ImageIO.read(con.getInputStream());
		assertEquals(500, image.getWidth());
		assertEquals(320, image.getHeight());

		// a bar a region and month: a taller bar for more sales, one colour a region
		int[] jan = bar(page, "North, Jan: 5"), feb = bar(page, "North, Feb: 7"), febSouth = bar(page, "South, Feb: 4.5");
		// Image y grows downward, so y2 - y1 is a bar's height, and 7 sales must give a taller bar
		// than 5.
		assertTrue(feb[3] - feb[1] > jan[3] - jan[1]);
		// Sampling 2 pixels in from each bar's bottom-left corner stays inside the bar. North must
		// have one colour in both months, and South a different one.
		assertEquals(image.getRGB(jan[0] + 2, jan[3] - 2), image.getRGB(feb[0] + 2, feb[3] - 2));
		assertNotEquals(image.getRGB(feb[0] + 2, feb[3] - 2), image.getRGB(febSouth[0] + 2, febSouth[3] - 2));
		// The pixel 4 above the top of the February bar must differ from the bar colour, so the
		// bar ends where its area says.
		assertNotEquals(image.getRGB(feb[0] + 2, feb[3] - 2), image.getRGB(feb[0] + 2, feb[1] - 4));

		// the click on the bar calls the page's function, which goes to the click action with the values
		List args = all(page, "href=\"javascript:salesOnClick\\(([^)]*)\\)\" title=\"North, Feb: 7\"");
		// The arguments are, in order: row index 0, column index 1, the row and column labels, the
		// value and its title.
		assertEquals(page, Arrays.asList(new String[] { " '0',  '1',  'North',  'Feb',  '7',  '7'" }), args);
		Matcher url = Pattern.compile("url = \"([^\"]*)\"").matcher(page);
		assertTrue(page, url.find());
		// The query sends the same values as the click, as parameters of the action URL.
		page = server.get(url.group(1) + "?rowIndex=0&colIndex=1&rowLabel=North&colLabel=Feb&value=7&valueTitle=7");
		assertTrue(page, page.contains("Clicked: <SPAN name=\"picked\">North Feb 7</SPAN>"));
	}

	/** The rectangle (x1, y1, x2, y2) of the image map's area with the title. */
	private static int[] bar(String page, String title) {
		List coords = all(page, "<area shape=\"rect\" coords=\"([0-9,]*)\"[^>]* title=\"" + title + "\"");
		// Exactly one area may carry the title, so a missing or duplicated bar fails here.
		assertEquals(page, 1, coords.size());
		String[] c = ((String) coords.get(0)).split(",");
		return new int[] { Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]), Integer.parseInt(c[3]) };
	}

	@Test
	public void badInputsGiveTheirMessagesAndThePageStillShows() throws Exception {
		// Faulty builder inputs must not stop the page: it still returns status 200 and its own
		// text.
		String page = server.get(MODELS + "Bad");
		assertEquals(200, server.getStatus());
		assertTrue(page, page.contains("untouched"));
		// The builders' errors are read from the XML of the loaded model, not from the page.
		String calls = SourceModelManager.getManager().load("test/excel/Bad").getXml().toString();
		// The messages come from two bundles, that of the methods package and this package's. The
		// missing file's full path and the address B0 (rows start at 1) are filled into their
		// patterns.
		String[] messages = {
			StringUtil.printf(com.valvatia.builders.webapp.methods.Messages.getString("ExcelImportBuilder.ExcelFileNotFound"),
				BSConfig.getHtmlRootDir() + "/WEB-INF/test/excel/none.xls"),
			StringUtil.printf(com.valvatia.builders.webapp.methods.Messages.getString("ExcelImportBuilder.InvalidUpperLeftAddress"), "B0"),
			Messages.getString("ExcelImportBuilder.NoDataContentSelected"),
			Messages.getString("ExcelExportBuilder.ButtonPageLocationNotPresent"),
			Messages.getString("WebChartsBuilder.0"),
			Messages.getString("WebChartsBuilder.1") };
		for (int i = 0; i < messages.length; i++)
			assertTrue(messages[i] + " in " + calls, calls.contains(messages[i]));
	}
}
