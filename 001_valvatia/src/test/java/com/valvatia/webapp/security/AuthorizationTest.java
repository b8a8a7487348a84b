package com.valvatia.webapp.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The roles of a model (fac/Managers: manager) checked by RoleAuthorizationHandler against the
 * container's realm: alice is a manager, bob a clerk. An anonymous user is sent to the login
 * handler, where the container signs him in.
 */
public class AuthorizationTest {

	private static WebAppTestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebAppTestServer();
		server.addFiles(new File("src/test/resources/facilities"));
		server.addFile("WEB-INF/config/override.properties",
			"valvatia.security.authorization.optionalHandler=com.valvatia.webapp.security.RoleAuthorizationHandler\n"
			+ "valvatia.security.authorization.UseObsoleteUnsupportedHandler=true\n");
		File webXml = new File(server.getRoot(), "WEB-INF/web.xml");
		String xml = new String(Files.readAllBytes(webXml.toPath()), StandardCharsets.UTF_8);
		server.addFile("WEB-INF/web.xml", xml.replace("</web-app>",
			"<security-role><description>Manager</description><role-name>manager</role-name></security-role>"
			+ "<security-role><role-name>clerk</role-name></security-role></web-app>"));
		server.addUser("alice", "secret", new String[] { "manager" });
		server.addUser("bob", "secret", new String[] { "clerk" });
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void aManagerSignsInAndRunsTheModel() throws Exception {
		server.newSession();
		server.login(null, null);
		// anonymous: to the login handler, which the container guards
		server.get("/webengine/fac/Managers");
		assertEquals(401, server.getStatus());

		// signed in there, the browser goes back to the model
		server.login("alice", "secret");
		String page = server.get("/factory/webapp/authorizationloginhandler.jsp");
		assertEquals(200, server.getStatus());
		assertEquals("user=alice\nknown roles=manager clerk ", page);
	}

	@Test
	public void aUserWithoutTheRoleIsRefused() throws Exception {
		server.newSession();
		server.login("bob", "secret");
		server.get("/factory/webapp/authorizationloginhandler.jsp");
		String page = server.get("/webengine/fac/Managers");
		assertTrue(page, page.contains("An error occurred while processing the request"));
		assertTrue(page, page.contains("AuthorizationFailureException"));
	}
}
