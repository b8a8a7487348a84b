package com.valvatia.designer.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvatia.designer.core.EquinoxRun;

import java.io.File;

import org.junit.Test;

public class LicenseHelperTest {

	private static final String TRIAL_ID = "valvatia.settings.trialID=";

	/**
	 * The plug-in's start appends the trial ID, the time of that start, to the web application
	 * template's valvatia.properties.
	 */
	@Test
	public void testStartWritesTrialId() throws Exception {
		EquinoxRun run = EquinoxRun.standard();
		String id = run.printed("host", "trial ID");
		long time = Long.parseLong(id);
		assertTrue(time >= run.started && time <= System.currentTimeMillis());
		String properties = EquinoxRun.read(new File(run.rootDirectory(), "config/valvatia.properties"));
		assertTrue(properties.endsWith("\n" + TRIAL_ID + id + "\n"));
	}

	/**
	 * A trial ID already there, an expired one too, is kept: no start renews the trial.
	 */
	@Test
	public void testExistingTrialIdKept() throws Exception {
		EquinoxRun run = new EquinoxRun("trial-kept");
		File file = new File(run.rootDirectory(), "config/valvatia.properties");
		String properties = EquinoxRun.read(file) + TRIAL_ID + "1000\n";
		EquinoxRun.write(file, properties);
		run.start();
		assertEquals("1000", run.printed("host", "trial ID"));
		assertEquals(properties, EquinoxRun.read(file));
	}
}
