package com.valvatia.webapp.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvatia.webapp.engine.WebAppTestServer;

import org.junit.Test;

/** The trial check of the web app: without a trial ID no model runs. */
public class MissingTrialIDTest {

	@Test
	public void missingTrialIDStopsTheModels() throws Exception {
		String page = LicenseUtilsTest.request(new WebAppTestServer(false));
		assertTrue(page, page.contains("trial ID (valvatia.settings.trialID) is missing"));
		assertFalse(page, page.contains("Hello from a Valvatia model"));
	}

}
