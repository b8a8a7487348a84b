package com.valvatia.designer.core.util;

import static org.junit.Assert.assertEquals;

import com.valvatia.designer.core.EquinoxRun;

import java.io.File;

import org.junit.Test;

public class TemplateFinderTest {

	/**
	 * Of the feature sets (web application 6.0.0 and 5.10.0, and another id at 9.0.0), the newest
	 * template of the web application's id is found.
	 */
	@Test
	public void testFindsNewestTemplateOfId() throws Exception {
		EquinoxRun run = EquinoxRun.standard();
		assertEquals(new File(run.featureSets, "webapp_6.0.0").getPath(), run.printed("host", "template"));
	}
}
