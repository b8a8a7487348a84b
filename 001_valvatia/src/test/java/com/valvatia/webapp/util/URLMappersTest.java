package com.valvatia.webapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * URLs to models built by each URL mapper on the model fac/Urls, followed as a browser would:
 * the request's mapper (WebAppURLMapper, or the one that a servlet's valvatia.URLMapper names),
 * AbsolutePathURLMapper, StandaloneURLMapper and an InnerActionURLMapper chained to the
 * request's mapper.
 */
public class URLMappersTest {

	private static WebAppTestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppTestServer();
		server.addFiles(new File("src/test/resources/facilities"));
		// a second engine servlet whose URLs are absolute
		File webXml = new File(server.getRoot(), "WEB-INF/web.xml");
		// web.xml must be rewritten and added before start, because the server reads its servlets
		// when it starts.
		String xml = new String(Files.readAllBytes(webXml.toPath()), StandardCharsets.UTF_8);
		xml = xml.replace("</web-app>", "<servlet><servlet-name>absolute</servlet-name>"
			+ "<servlet-class>com.valvatia.webapp.engine.WebAppServlet</servlet-class>"
			+ "<init-param><param-name>valvatia.URLMapper</param-name><param-value>com.valvatia.webapp.util.AbsolutePathURLMapper</param-value></init-param>"
			+ "</servlet><servlet-mapping><servlet-name>absolute</servlet-name><url-pattern>/absolute/*</url-pattern></servlet-mapping></web-app>");
		server.addFile("WEB-INF/web.xml", xml);
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static Properties urls(String path) throws Exception {
		Properties urls = new Properties();
		// The page body is parsed as properties, one key per mapper.
		urls.load(new StringReader(server.get(path)));
		return urls;
	}

	private static void assertMarked(String page, String marked) {
		// "no" means the page was reached through its action alone; "yes" means the inner action
		// mark ran first.
		assertTrue(page, page.contains("Second page, marked: <SPAN name=\"marked\">" + marked + "</SPAN>"));
	}

	@Test
	public void eachMappersURLRunsTheModel() throws Exception {
		// The absolute mapper includes the host and port, so the expected URL is built from the
		// port the server is actually using.
		String base = "http://localhost:" + server.getPort();
		Properties urls = urls("/webengine/fac/Urls");
		assertEquals("/valvatia/webengine/fac/Urls/Action!page2", urls.getProperty("request"));
		assertEquals("https://localhost/valvatia/webengine/fac/Urls/Action!page2/Profile!Admin", urls.getProperty("secure"));
		assertEquals(base + "/valvatia/webengine/fac/Urls/Action!page2", urls.getProperty("absolute"));
		// Only the prefix is fixed; the value of the bst_action query parameter is not checked.
		assertTrue(urls.toString(), urls.getProperty("standalone").startsWith("/valvatia/genadapters/fac/Urls.jsp?bst_action="));
		assertEquals("/valvatia/webengine/fac/Urls/Action!dispatch/InnerAction!mark/InnerModel!fac/Urls", urls.getProperty("inner"));

		assertMarked(server.get(urls.getProperty("request")), "no");
		assertMarked(server.get(urls.getProperty("absolute")), "no");
		assertMarked(server.get(urls.getProperty("standalone")), "no");
		// the dispatcher runs the inner action, then shows the page
		assertMarked(server.get(urls.getProperty("inner")), "yes");
	}

	@Test
	public void theServletsURLMapperMakesItsURLs() throws Exception {
		String base = "http://localhost:" + server.getPort();
		// Through the /absolute servlet even the request URL is absolute, and the inner mapper
		// chains to that servlet's mapper instead of WebAppURLMapper.
		Properties urls = urls("/absolute/fac/Urls");
		assertEquals(base + "/valvatia/absolute/fac/Urls/Action!page2", urls.getProperty("request"));
		assertTrue(urls.toString(), urls.getProperty("inner").startsWith(base + "/valvatia/absolute/fac/Urls/Action!dispatch/"));
		assertMarked(server.get(urls.getProperty("request")), "no");
	}
}
