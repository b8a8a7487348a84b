/*
 * Runs every test against one embedded web app server shared by the whole class. The class rule
 * starts the server before addClients runs, so the port is known when addClients writes the client
 * models with it. Tests reach the services in two ways. server.get fetches WSDL documents or pages
 * through the web engine. soap posts a hand-built envelope straight to the Axis servlet and
 * returns the raw reply, faults included.
 */
package com.valvatia.builders.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Models published as SOAP services (WebServiceEnable, WebServiceProperties, ServiceProvider)
 * through the web app's Axis servlet, and called by SOAP envelopes sent here and by the service
 * calls (ServiceCall, ProfiledServiceCall) of other models. Models in
 * src/test/resources/webservice; the client models get this server's port.
 */
public class WebServiceBuildersTest {

	/**
	 * Web engine path prefix of the service models; tests append a model name and optionally an
	 * action, e.g. MODELS + "Calc/Action!getWSDL" gives /webengine/webservice/Calc/Action!getWSDL.
	 */
	private static final String MODELS = "/webengine/webservice/";

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("webservice");

	@BeforeClass
	public static void addClients() throws Exception {
		// The path is resolved against the working directory; listFiles gives null when the
		// directory does not exist, and clients.length then throws.
		File[] clients = new File("src/test/resources/webservice/clients").listFiles();
		for (int i = 0; i < clients.length; i++) {
			String model = new String(Files.readAllBytes(clients[i].toPath()), StandardCharsets.UTF_8);
			// Each client model is written under WEB-INF/models/webservice with every @PORT@
			// replaced by the running server's port, so its service calls reach this same server;
			// a file X.model becomes the model webservice/X.
			server.addFile("WEB-INF/models/webservice/" + clients[i].getName(), model.replace("@PORT@", String.valueOf(server.getPort())));
		}
	}

	/** Posts a SOAP envelope with the given body to the Axis servlet; returns the reply. */
	private static String soap(String body) throws Exception {
		// The envelope declares the soapenv, xsd and xsi prefixes that rpc bodies and their
		// xsi:type attributes rely on; the body is inserted verbatim, so it must be well-formed
		// XML.
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
			+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
		HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + server.getPort()
			+ WebAppTestServer.CONTEXT + "/servlet/AxisServlet").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// SOAP 1.1 over HTTP expects a SOAPAction header; an empty quoted value carries no
		// operation, so the body alone names it.
		con.setRequestProperty("SOAPAction", "\"\"");
		OutputStream out = con.getOutputStream();
		out.write(envelope.getBytes(StandardCharsets.UTF_8));
		out.close();
		// Codes of 400 and above, such as the 500 that carries a SOAP fault, are read from the
		// error stream, because getInputStream would throw for them; this is what lets the fault
		// tests read the fault text.
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		in.transferTo(reply);
		// The reply is decoded as UTF-8 whatever charset the response declares.
		return reply.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Builds an RPC/encoded operation element, e.g. rpc("urn:test:calc", "add", args) gives
	 * <ns1:add soapenv:encodingStyle="..." xmlns:ns1="urn:test:calc">args</ns1:add>; the soapenv
	 * prefix only resolves once soap wraps it in the envelope.
	 */
	private static String rpc(String namespace, String operation, String args) {
		return "<ns1:" + operation + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\""
			+ namespace + "\">" + args + "</ns1:" + operation + ">";
	}

	@Test
	public void rpcServiceGivesWsdlAndAnswers() throws Exception {
		String wsdl = server.get(MODELS + "Calc/Action!getWSDL");
		assertTrue(wsdl, wsdl.contains("targetNamespace=\"urn:test:calc\""));
		assertTrue(wsdl, wsdl.contains("<wsdl:documentation>Adds numbers and greets</wsdl:documentation>"));
		assertTrue(wsdl, wsdl.contains("<wsdl:part name=\"a\" type=\"xsd:int\">"));
		assertTrue(wsdl, wsdl.contains("<soap:body use=\"encoded\" namespace=\"urn:test:calc\""));
		// The address in the WSDL must carry the port the server actually listens on.
		assertTrue(wsdl, wsdl.contains("location=\"http://localhost:" + server.getPort() + "/valvatia/servlet/AxisServlet\""));

		String reply = soap(rpc("urn:test:calc", "add", "<a xsi:type=\"xsd:int\">20</a><b xsi:type=\"xsd:int\">22</b>"));
		assertTrue(reply, reply.contains("<return xsi:type=\"xsd:int\">42</return>"));
		reply = soap(rpc("urn:test:calc", "greet", "<name xsi:type=\"xsd:string\">Ann</name>"));
		assertTrue(reply, reply.contains(">Hello, Ann</return>"));

		// divide is not an operation of Calc, so the reply is a fault that names it.
		reply = soap(rpc("urn:test:calc", "divide", "<a xsi:type=\"xsd:int\">1</a>"));
		assertTrue(reply, reply.contains("<soapenv:Fault>") && reply.contains("No such operation 'divide'"));
	}

	@Test
	public void documentServiceTakesAndGivesSchemaElements() throws Exception {
		String wsdl = server.get(MODELS + "Orders/Action!getWSDL");
		assertTrue(wsdl, wsdl.contains("<wsdl:part name=\"order\" element=\"xsd1:order\">"));
		assertTrue(wsdl, wsdl.contains("<soap:binding style=\"document\""));
		assertTrue(wsdl, wsdl.contains("<xsd:element name=\"confirmation\">"));

		// Document style: the body is the order element itself, with no operation wrapper; 3 items
		// at 1.5 give the total 4.5 checked below.
		String reply = soap("<order xmlns=\"urn:test:orders\"><item>pen</item><quantity>3</quantity><price>1.5</price></order>");
		assertTrue(reply, reply.contains("<confirmation xmlns=\"urn:test:orders\"><item>pen</item>"));
		assertTrue(reply, reply.contains("<total>4.5</total>"));
	}

	@Test
	public void aSchemaWithoutNamespaceIsInTheWsdlOnce() throws Exception {
		String model = new String(Files.readAllBytes(new File("src/test/resources/webservice/WEB-INF/models/webservice/Orders.model").toPath()), StandardCharsets.UTF_8);
		// The copy drops the schema's targetNamespace and moves every other urn:test:orders to
		// urn:test:plainorders, so it does not claim the same namespace as Orders, which
		// faultsAndRegenerationErrors shows is refused.
		server.addFile("WEB-INF/models/webservice/PlainOrders.model", model.replace(" targetNamespace=\"urn:test:orders\"", "").replace("urn:test:orders", "urn:test:plainorders"));
		String wsdl = server.get(MODELS + "PlainOrders/Action!getWSDL");
		assertTrue(wsdl, wsdl.contains("<wsdl:part name=\"order\" element=\"order\">"));
		// Splitting on "<xsd:schema " gives one more piece than there are occurrences, so 2 means
		// exactly one schema element.
		assertEquals(wsdl, 2, wsdl.split("<xsd:schema ").length);
	}

	@Test
	public void serviceProviderMethodIsPublished() throws Exception {
		String services = server.get(MODELS + "Quotes");
		assertTrue(services, services.contains("methodSignature=\"String quote(String)\""));
		assertTrue(services, services.contains("<name>sym</name>"));
		String reply = soap(rpc("urn:test:quotes", "quote", "<sym xsi:type=\"xsd:string\">ACME</sym>"));
		assertTrue(reply, reply.contains("<price xsi:type=\"xsd:string\">ACME costs 40</price>"));
	}

	@Test
	public void serviceCallsOfOtherModelsGetTheResults() throws Exception {
		// a form whose action calls the service described by the Calc WSDL
		String page = server.get(MODELS + "CalcClient");
		assertTrue(page, page.contains("<INPUT name=\"a\" value=\"20\">"));
		// The form posts a=19 and b=23; the service call must bring back their sum, 42.
		page = server.post(MODELS + "CalcClient/Action!compute", "a=19&b=23&go=Add");
		assertTrue(page, page.contains("Sum: <SPAN name=\"sum\">42</SPAN>"));

		page = server.get(MODELS + "OrdersClient");
		assertTrue(page, page.contains("<total>25.0</total>"));

		page = server.get(MODELS + "GreetClient");
		// The whole page, trimmed of surrounding whitespace, must be exactly this text.
		assertEquals("greet=Hello, Bob;local=15", page.trim());
	}

	@Test
	public void faultsAndRegenerationErrors() throws Exception {
		// a namespace that two models claim is refused
		String reply = soap(rpc("urn:test:twice", "one", ""));
		assertTrue(reply, reply.contains("<soapenv:Fault>") && reply.contains("more than one model"));
		// a WebServiceEnable without a name publishes nothing
		String wsdl = server.get(MODELS + "NoName/Action!getWSDL");
		assertTrue(wsdl, wsdl.contains("has no WSDL document"));
		// a document style operation needs XML
		String page = server.get(MODELS + "DocInt/Action!getWSDL");
		assertTrue(page, page.contains("does not support the return type int"));
		// an operation that the WSDL lacks; the call goes on and its reply holds the error
		page = server.get(MODELS + "BadOpClient");
		assertTrue(page, page.startsWith("reply=") && page.contains("divide"));
	}
}
