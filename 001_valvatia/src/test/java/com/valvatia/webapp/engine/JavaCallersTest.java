package com.valvatia.webapp.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Models run from Java inside the web app: the JSP fac/local.jsp makes a local request
 * (doLocalRequest), gets an access object (getWebAppAccess), builds a servlet-free URL
 * (StandaloneURLMapper, genadapters/&lt;model&gt;.jsp) and proxies a page (JSPProxyPage).
 */
public class JavaCallersTest {

	@ClassRule
	public static WebAppTestServer server = new WebAppTestServer("facilities");

	@Test
	public void localRequestAccessObjectAndProxiedPage() throws Exception {
		String page = server.get("/fac/local.jsp?proxy=yes");
		assertTrue(page, page.startsWith("local: sum=42\naccess: fac/Calc sum=5\n"));
		// the proxied page, with URLs to the engine servlet
		assertTrue(page, page.contains("<SPAN name=\"greeting\">Hello from a Valvatia model</SPAN>"));
		assertTrue(page, page.contains("this.form.action = &quot;/valvatia/webengine/examples/HelloWorld/Action!page2&quot;"));
	}

	@Test
	public void methodActionIncludedAfterThePageFlushed() throws Exception {
		String page = server.get("/fac/local.jsp?model=fac/Calc&action=main");
		assertTrue(page, page.startsWith("local: sum=42\n") && page.endsWith("\nsum=5\n"));
		page = server.get("/fac/local.jsp?model=fac/Export&action=main");
		assertTrue(page, page.startsWith("local: sum=42\n") && page.endsWith("/excelExport/fruitReport/fruit.xls\n"));
	}

	@Test
	public void aProxiedModelMakesAnHttpsURLToTheEngine() throws Exception {
		String page = server.get("/fac/local.jsp?model=fac/Urls&action=main");
		assertTrue(page, page.contains("\nsecure=https://localhost/valvatia/webengine/fac/Urls/Action!page2/Profile!Admin\n"));
	}

	@Test
	public void theServletFreeURLRunsTheModelThroughItsGeneratedJSP() throws Exception {
		String page = server.get("/fac/local.jsp");
		Matcher url = Pattern.compile("standalone: (/valvatia/genadapters/examples/HelloWorld\\.jsp\\?bst_action=\\w+_main)").matcher(page);
		assertTrue(page, url.find());
		assertTrue(new File(server.getRoot(), "genadapters/examples/HelloWorld.jsp").isFile());

		page = server.get(url.group(1));
		assertTrue(page, page.contains("<SPAN name=\"greeting\">Hello from a Valvatia model</SPAN>"));
		// the page's own actions go through the generated JSP too
		Matcher next = Pattern.compile("this\\.form\\.action = &quot;(/valvatia/genadapters/examples/HelloWorld\\.jsp\\?bst_action=\\w+_page2)&quot;").matcher(page);
		assertTrue(page, next.find());
		page = server.post(next.group(1), "next=Show+the+second+page");
		assertTrue(page, page.contains("This is the second page"));

		// a key that this session was not given, or no session at all, is refused
		server.get(url.group(1).replace("_main", "_page2").replaceAll("=\\w+_", "=000000ff_"));
		assertEquals(500, server.getStatus());
		server.newSession();
		server.get(url.group(1));
		assertEquals(500, server.getStatus());
	}
}
