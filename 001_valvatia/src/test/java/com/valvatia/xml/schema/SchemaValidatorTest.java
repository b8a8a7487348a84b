/*
 * writeSchema writes order.xsd once into a temporary folder, and the dump test and both validator
 * tests read it. Schema.main writes a dump of each schema's paths to a file beside it. A Schema
 * built from a URL resolves include against that URL, and SchemaCache must tell apart two uses of
 * the same text whose includes resolve differently. A named type shared by two siblings must have
 * its paths expanded under each. SchemaValidator.main fetches documents over HTTP from an
 * in-process server, while isValid checks an already parsed IXml.
 */
package com.valvatia.xml.schema;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valvatia.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The schema tools: Schema's dump of the paths of a folder's schemas, and SchemaValidator's check
 * of a document that it fetches.
 */
public class SchemaValidatorTest {

	/**
	 * The root element order holds one or more item elements, each with a string name and a
	 * positiveInteger qty, and it requires an int attribute id.
	 */
	private static final String SCHEMA = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><xsd:element name=\"order\"><xsd:complexType>"
		+ "<xsd:sequence><xsd:element name=\"item\" maxOccurs=\"unbounded\"><xsd:complexType><xsd:sequence>"
		+ "<xsd:element name=\"name\" type=\"xsd:string\"/><xsd:element name=\"qty\" type=\"xsd:positiveInteger\"/>"
		+ "</xsd:sequence></xsd:complexType></xsd:element></xsd:sequence>"
		+ "<xsd:attribute name=\"id\" type=\"xsd:int\" use=\"required\"/></xsd:complexType></xsd:element></xsd:schema>";

	private static File dir;

	@BeforeClass
	public static void writeSchema() throws Exception {
		// The root directory is set only when no earlier test has set it, taking
		// valvatia.webapp.dir or target/webapp and appending WEB-INF.
		if (System.getProperty("valvatia.rootDirectory") == null)
			System.setProperty("valvatia.rootDirectory", System.getProperty("valvatia.webapp.dir", "target/webapp") + "/WEB-INF");
		dir = Files.createTempDirectory("schemas").toFile();
		FileWriter writer = new FileWriter(new File(dir, "order.xsd"));
		writer.write(SCHEMA);
		writer.close();
	}

	/**
	 * Captures what main prints. System.out is restored in the finally block even if main throws,
	 * and autoflush means everything printed is already in the buffer when it is read.
	 */
	private static String printed(Runnable main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void theDumpListsThePathsOfEachSchema() throws Exception {
		Schema.main(new String[] {dir.getPath()});
		// The dump for order.xsd lands in order.xsd.old.out beside it. It lists the root elements,
		// then every element as a slash path, and attributes as @name paths in brackets.
		String dump = new String(Files.readAllBytes(new File(dir, "order.xsd.old.out").toPath()), "UTF-8");
		assertTrue(dump, dump.contains("ROOT ELEMENTS\norder\n"));
		assertTrue(dump, dump.contains("ELEMENTS\norder\norder/item\norder/item/name\norder/item/qty\n"));
		assertTrue(dump, dump.contains("[order/@id]"));
	}

	/**
	 * orderType is defined only in part.xsd, so this schema resolves only if the include is found
	 * relative to a base location.
	 */
	private static final String INCLUDING = "<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
		+ "<xsd:include schemaLocation=\"part.xsd\"/><xsd:element name=\"order\" type=\"orderType\"/></xsd:schema>";

	private static File partIn(String element) throws Exception {
		// Each call makes a new folder, so two calls give two part.xsd files with different child
		// elements.
		File partDir = Files.createTempDirectory("schemas").toFile();
		FileWriter writer = new FileWriter(new File(partDir, "part.xsd"));
		writer.write("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><xsd:complexType name=\"orderType\"><xsd:sequence>"
			+ "<xsd:element name=\"" + element + "\" type=\"xsd:int\"/></xsd:sequence></xsd:complexType></xsd:schema>");
		writer.close();
		return partDir;
	}

	@Test
	public void aSchemaFromAFileIncludesASchemaBesideIt() throws Exception {
		File partDir = partIn("qty");
		FileWriter writer = new FileWriter(new File(partDir, "main.xsd"));
		writer.write(INCLUDING);
		writer.close();
		Schema schema = new Schema(new File(partDir, "main.xsd").toURI().toURL());
		// order/qty comes from the included part.xsd, found beside main.xsd through the file URL.
		assertEquals("[order, order/qty]", schema.getElements().toString());
	}

	@Test
	public void theSameTextWithAnotherImportsLocationIsNotTakenFromTheCache() throws Exception {
		SchemaCache cache = SchemaCache.getInstance();
		// Both lookups use the same text with different base URIs. The second must yield
		// order/price, so the cache cannot key its entries on the text alone.
		assertEquals("[order, order/qty]", cache.getSchema(INCLUDING, partIn("qty").toURI().toString()).getElements().toString());
		assertEquals("[order, order/price]", cache.getSchema(INCLUDING, partIn("price").toURI().toString()).getElements().toString());
	}

	/**
	 * Builds a named complex type with a single child element of the given type.
	 */
	private static String type(String name, String element, String elementType) {
		return "<xsd:complexType name=\"" + name + "\"><xsd:sequence><xsd:element name=\"" + element + "\" type=\"" + elementType
			+ "\"/></xsd:sequence></xsd:complexType>";
	}

	@Test
	public void aTypeSharedBySiblingsHasAllItsPathsUnderEach() throws Exception {
		// billing and shipping both use party, and the chain runs party, contact, address, geo,
		// lat. The lat path must appear under both, so expanding the type under billing must not
		// stop it from being expanded again under shipping.
		Schema schema = new Schema("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" + type("party", "contact", "contact")
			+ type("contact", "address", "address") + type("address", "geo", "geo") + type("geo", "lat", "xsd:string")
			+ "<xsd:element name=\"order\"><xsd:complexType><xsd:sequence><xsd:element name=\"billing\" type=\"party\"/>"
			+ "<xsd:element name=\"shipping\" type=\"party\"/></xsd:sequence></xsd:complexType></xsd:element></xsd:schema>");
		assertTrue(schema.getElements().contains("order/billing/contact/address/geo/lat"));
		assertTrue(schema.getElements().contains("order/shipping/contact/address/geo/lat"));
	}

	@Test
	public void aBadDocumentGetsTheValidatorsErrors() throws Exception {
		final String location = "file://" + new File(dir, "order.xsd").getAbsolutePath();
		// Port 0 lets the system pick a free port, bound to the loopback address only.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					// Every request gets the same order document; only a path ending in bad.xml
					// gets qty "none", which fails positiveInteger, while the rest get 2.
					String qty = exchange.getRequestURI().getPath().endsWith("bad.xml") ? "none" : "2";
					byte[] doc = ("<?xml version=\"1.0\"?><order id=\"7\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
						+ "xsi:noNamespaceSchemaLocation=\"" + location + "\"><item><name>pen</name><qty>" + qty + "</qty></item></order>").getBytes("UTF-8");
					exchange.getResponseHeaders().set("Content-Type", "text/xml");
					exchange.sendResponseHeaders(200, doc.length);
					OutputStream out = exchange.getResponseBody();
					out.write(doc);
					out.close();
				} catch (Exception e) {
					// handle declares no exceptions here, so checked ones are wrapped to leave the
					// method.
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		try {
			final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			String good = printed(new Runnable() {
				public void run() {
					SchemaValidator.main(new String[] {url + "good.xml"});
				}
			});
			// main prints two results: one for validating the fetched stream and one for the
			// parsed IXml, and both must be true for the good document.
			assertTrue(good, good.contains("InputStream:true\nIXml:true\n"));
			String bad = printed(new Runnable() {
				public void run() {
					SchemaValidator.main(new String[] {url + "bad.xml"});
				}
			});
			// (the errors are logged too, on the console)
			assertTrue(bad, bad.contains("InputStream:false\n"));
			assertTrue(bad, bad.contains("\nIXml:false\n"));
			// The message names integer, the XSD type that positiveInteger is derived from.
			assertTrue(bad, bad.contains("'none' is not a valid value for 'integer'"));
		} finally {
			// stop(0) shuts down without waiting, and the finally block releases the port even
			// when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void anIXmlWithAccentsIsValid() throws Exception {
		String location = "file://" + new File(dir, "order.xsd").getAbsolutePath();
		SchemaValidator validator = new SchemaValidator();
		// The document is parsed from a Java String with no encoding declared, and the accented
		// name must still validate.
		assertTrue(validator.isValid(XmlUtil.parseXml("<order id=\"7\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
			+ "xsi:noNamespaceSchemaLocation=\"" + location + "\"><item><name>crème brûlée</name><qty>2</qty></item></order>")));
	}
}
