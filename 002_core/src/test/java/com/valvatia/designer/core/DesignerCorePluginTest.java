package com.valvatia.designer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class DesignerCorePluginTest {

	/**
	 * Eclipse starts the plug-in from its descriptor and preferences (given here by a plug-in
	 * customization), and its shutdown saves the preferences that changed.
	 */
	@Test
	public void testStartsAndShutsDown() throws Exception {
		EquinoxRun run = EquinoxRun.standard();
		assertEquals(run.rootDirectory().getPath(), run.printed("host", "root directory"));
		File logs = new File(run.workspace(), ".metadata/.plugins/com.valvatia.designer.core/logs");
		assertTrue(logs.isDirectory());
		assertEquals(logs.getPath(), run.printed("host", "logs folder"));
		File log4j = new File(EquinoxRun.DESIGNER, "eclipse/plugins/com.valvatia.designer.core_6.0.0/config/log4j.properties");
		assertTrue(run.printed("host", "override properties").indexOf("valvatia.logging.log4j.configFile=" + log4j) >= 0);
		String preferences = EquinoxRun.read(new File(run.workspace(),
				".metadata/.plugins/org.eclipse.core.runtime/.settings/com.valvatia.designer.core.prefs"));
		assertTrue(preferences.indexOf("probe.shutdown=saved") >= 0);
	}
}
