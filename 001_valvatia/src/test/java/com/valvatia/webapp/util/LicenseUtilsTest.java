package com.valvatia.webapp.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvatia.webapp.engine.WebAppTestServer;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/** The trial check of the web app: with an expired trial ID no model runs. (One web app a JVM: the missing ID is in MissingTrialIDTest.) */
public class LicenseUtilsTest {

	static String request(WebAppTestServer server) throws Exception {
		server.start();
		try {
			return server.get("/webengine/examples/HelloWorld");
		} finally {
			server.stop();
		}
	}

	@Test
	public void expiredTrialStopsTheModels() throws Exception {
		WebAppTestServer server = new WebAppTestServer(false);
		long installed = System.currentTimeMillis() - (LicenseUtils.TRIAL_DAYS + 1) * 24L * 3600 * 1000;
		FileWriter out = new FileWriter(new File(server.getRoot(), "WEB-INF/config/valvatia.properties"), true);
		out.write("\nvalvatia.settings.trialID=" + installed + "\n");
		out.close();
		String page = request(server);
		assertTrue(page, page.contains("The trial period of 60 days has expired."));
		assertFalse(page, page.contains("Hello from a Valvatia model"));
	}
}
