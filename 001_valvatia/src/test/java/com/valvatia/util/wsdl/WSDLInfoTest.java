/*
 * Starts one loopback HTTP server for the class that answers every path with the same stored WSDL
 * file. That WSDL is then read through WSDLUtil, both over HTTP and as a file URL, and through
 * WSDLInfo. The server is stopped once all tests are done.
 */
package com.valvatia.util.wsdl;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valvatia.util.IXml;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The parts of a WSDL as WSDLUtil and WSDLInfo read them. Their drivers name outside addresses;
 * here a server on this machine answers with a WSDL that the web app wrote for a model.
 */
public class WSDLInfoTest {

	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void serve() throws Exception {
		if (System.getProperty("valvatia.rootDirectory") == null)
			System.setProperty("valvatia.rootDirectory", System.getProperty("valvatia.webapp.dir", "target/webapp") + "/WEB-INF");
		final byte[] wsdl = Files.readAllBytes(new File("src/test/resources/tools/Calc.wsdl").toPath());
		// Port 0 lets the system pick a free port, and the real port is read back when the URL is
		// built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					exchange.getResponseHeaders().set("Content-Type", "text/xml");
					// The body length is known up front, so it is sent as a fixed Content-Length
					// rather than in chunks.
					exchange.sendResponseHeaders(200, wsdl.length);
					OutputStream out = exchange.getResponseBody();
					out.write(wsdl);
					out.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		// The path imitates the web app's getWSDL action, but the handler ignores it, because the
		// root context matches every path.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/webengine/tools/Calc/Action!getWSDL";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void theBindingsListEachOperation() throws Exception {
		IXml bindings = new WSDLUtil(new URL(url), null, null).getBindings();
		assertEquals("CalcRPCBinding", bindings.getText("operation/binding"));
		assertEquals("add", bindings.getText("operation/opname"));
		assertEquals("SOAP-rpc", bindings.getText("operation/style"));
	}

	@Test
	public void aFileUrlIsRead() throws Exception {
		IXml bindings = new WSDLUtil(new File("src/test/resources/tools/Calc.wsdl").toURI().toURL(), null, null).getBindings();
		assertEquals("add", bindings.getText("operation/opname"));
	}

	@Test
	public void theInfoHoldsTheOperationItsAddressAndItsParts() {
		IXml info = new WSDLInfo().getInfoFromURL(url, null, null, null);
		assertEquals("add", info.getText("ExamineWSDL_MethodName"));
		assertEquals("urn:tools:calc", info.getText("ExamineWSDL_MethodNamespaceURI"));
		// This address comes from inside the served WSDL, not from the local server that the WSDL
		// was fetched from.
		assertEquals("http://localhost:8261/valvatia/servlet/AxisServlet", info.getText("ExamineWSDL_URL"));
		assertEquals("a", info.getText("inputs/arg1/name"));
		assertEquals("int", info.getText("inputs/arg2/type"));
		// The two inputs, arg1 and arg2, give the count 2.
		assertEquals("2", info.getText("hidden_WSDL_argcount"));
		assertEquals("return", info.getText("outputs/body/name"));
	}
}
