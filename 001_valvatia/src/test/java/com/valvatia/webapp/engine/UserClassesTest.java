package com.valvatia.webapp.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * The web app with its own class loader, as the start and a container run it: a Bean Master
 * Detail lists the beans of a user's linked Java object whose classes are only in WEB-INF/classes.
 */
public class UserClassesTest {

	@Test
	public void aBeanMasterDetailListsTheBeansOfTheUsersClassesInWebInf() throws Exception {
		WebAppTestServer server = new WebAppTestServer();
		try {
			server.addFiles(new File("src/test/resources/userclasses"));
			File webInf = new File(server.getRoot(), "WEB-INF");
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", new File(webInf, "classes").getPath(),
				new File(webInf, "src/nursery/Plant.java").getPath(), new File(webInf, "src/nursery/Nursery.java").getPath()));
			server.useOwnClassLoader();
			server.start();
			String page = server.get("/webengine/test/user/Plants");
			assertTrue(page, page.contains(">Fern</") && page.contains(">Moss</"));
		} finally {
			server.stop();
		}
	}
}
