/*
 * Runs HTTPRequest against a ServerSocket on a free port, with a background thread that plays the
 * server side by hand. Each test binds server itself, and close() releases it after each test,
 * which also ends an accept that is still waiting. The tests cover the request line, headers and
 * body of a POST, reading reply headers and Set-Cookie, finding the type of an HTML body, and the
 * read timeout.
 */
package com.valvatia.util;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class HTTPRequestTest {

	private ServerSocket server;

	/**
	 * The directory is set only when none is given, so a build can point elsewhere.
	 */
	@BeforeClass
	public static void homeDir() {
		// the HTML parser reads its settings below the web app's WEB-INF
		if (System.getProperty("valvatia.rootDirectory") == null)
			System.setProperty("valvatia.rootDirectory", "src/main/webapp/WEB-INF");
	}

	@After
	public void close() throws Exception {
		server.close();
	}

	private URL serverURL(String path) throws Exception {
		return new URL("http://localhost:" + server.getLocalPort() + path);
	}

	@Test(timeout = 20000)
	public void aTimedPostSendsHeadersAndBodyAndReadsTheReply() throws Exception {
		// Port 0 lets the system pick a free port, and serverURL reads it back through
		// getLocalPort.
		server = new ServerSocket(0);
		final StringBuilder received = new StringBuilder();
		Thread answer = new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
					int length = 0;
					// Headers are read up to the first empty line, which ends the header block;
					// substring(15) skips the 15 characters of "content-length:", matched in lower
					// case.
					for (String line = in.readLine(); line.length() > 0; line = in.readLine()) {
						received.append(line).append('\n');
						if (line.toLowerCase().startsWith("content-length:"))
							length = Integer.parseInt(line.substring(15).trim());
					}
					char[] body = new char[length];
					// read may return fewer characters than asked, so n advances by each count
					// until all length characters of the body are in.
					for (int n = 0; n < length; n += in.read(body, n, length - n)) {
					}
					received.append(body);
					byte[] reply = "ok".getBytes(StandardCharsets.ISO_8859_1);
					OutputStream out = s.getOutputStream();
					// Content-Length and Connection: close tell the client where the body ends.
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nSet-Cookie: sid=1; Path=/\r\n"
						+ "Content-Length: " + reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.write(reply);
					s.close();
				} catch (Exception e) {
					received.append(e);
				}
			}
		};
		answer.start();

		HTTPRequest request = new HTTPRequest();
		request.setURL(serverURL("/svc"));
		request.setRequestType(HTTPRequest.POST_REQUEST);
		request.setHeader("X-Test", "yes");
		request.setBodyContent("<q>1</q>");
		request.setTimeout(5);
		IXml document = request.invoke();
		// The wait is capped at 5 s, and received is inspected only after the server thread has
		// finished or that time has passed.
		answer.join(5000);

		// readLine drops the CR, and each recorded line ends in \n, so the request line must open
		// the record and the body, appended after the header block, must close it.
		assertTrue(received.toString(), received.toString().startsWith("POST /svc HTTP/1.1\n"));
		assertTrue(received.toString(), received.toString().contains("\nX-Test: yes\n"));
		assertTrue(received.toString(), received.toString().endsWith("\n<q>1</q>"));
		assertEquals("ok", document.getText());
		assertEquals("sid=1; Path=/", request.getCookies().get(0));
	}

	/**
	 * Serves one canned reply to one connection. The request headers are skipped, and the loop
	 * also stops at end of stream; no body is read. Exceptions are ignored, as closing the server
	 * at the end of a test ends any accept still waiting.
	 */
	private void answer(final String reply) throws Exception {
		server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
					for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
					}
					s.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
					s.close();
				} catch (Exception closed) {
				}
			}
		}.start();
	}

	@Test(timeout = 20000)
	public void headersPastTheTwelfthAreRead() throws Exception {
		StringBuilder reply = new StringBuilder("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\n");
		// Twelve X-Header lines come before Set-Cookie, so the assertions need both the last
		// numbered header and a header that follows all of them.
		for (int i = 1; i <= 12; i++)
			reply.append("X-Header-" + i + ": " + i + "\r\n");
		answer(reply.append("Set-Cookie: sid=2\r\nConnection: close\r\n\r\nok").toString());

		HTTPRequest request = new HTTPRequest();
		request.setURL(serverURL("/"));
		request.invoke();
		assertEquals("12", request.getHeaders().get("X-Header-12"));
		assertEquals("sid=2", request.getCookies().get(0));
	}

	@Test(timeout = 20000)
	public void aBodyWithALowercaseDoctypeAndNoContentTypeIsReadAsHtml() throws Exception {
		// No Content-Type is sent, so text/html must come from the body, whose doctype is written
		// in lower case.
		answer("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\n<!doctype html>\n<html><body><p>hi</p></body></html>");

		HTTPRequest request = new HTTPRequest();
		request.setURL(serverURL("/"));
		IXml document = request.invoke();
		assertEquals("text/html", request.getMimeType());
		// The path is given in upper case, as element names in the parsed HTML tree are upper
		// case.
		assertEquals("hi", document.getText("HTML/BODY/P"));
	}

	@Test(timeout = 20000)
	public void aServerThatNeverAnswersTimesOut() throws Exception {
		server = new ServerSocket(0);
		// This thread accepts the connection but never writes, so the client's read blocks until
		// its timeout.
		Thread accept = new Thread() {
			public void run() {
				try {
					server.accept();
				} catch (Exception closed) {
				}
			}
		};
		accept.start();

		HTTPRequest request = new HTTPRequest();
		request.setURL(serverURL("/"));
		// The assertion below expects between 900 ms and 5 s, so a timeout of 1 stands for about
		// one second.
		request.setTimeout(1);
		long start = System.currentTimeMillis();
		try {
			request.invoke();
			fail("no timeout");
		} catch (SocketTimeoutException expected) {
		}
		long waited = System.currentTimeMillis() - start;
		// The lower bound leaves room for timer granularity; the upper bound shows the request did
		// not wait on toward the 20 s test limit.
		assertTrue("waited " + waited, waited >= 900 && waited < 5000);
	}
}
