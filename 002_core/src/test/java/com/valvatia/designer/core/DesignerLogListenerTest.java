package com.valvatia.designer.core;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.Test;

public class DesignerLogListenerTest {

	/**
	 * A warning that the plug-in logs reaches the product's log, which the web application
	 * template's logging settings name.
	 */
	@Test
	public void testEntryReachesProductLog() throws Exception {
		EquinoxRun run = EquinoxRun.standard();
		String log = EquinoxRun.read(new File(run.rootDirectory(), "logs/valvatia.log"));
		assertTrue(log.indexOf("Designer log entry of the host example") >= 0);
	}

	/**
	 * A cancellation (severity 8, past the other severities) is taken like any entry, at no error.
	 */
	@Test
	public void testCancelStatus() throws Exception {
		File root = new File("target/log-listener").getAbsoluteFile();
		EquinoxRun.write(new File(root, "config/component.txt"), "");
		System.setProperty("valvatia.rootDirectory", root.getPath());
		new DesignerLogListener().logging(new Status(IStatus.CANCEL, ICoreEclipseConstants.PLUGIN_ID, 0,
				"Cancelled", null), ICoreEclipseConstants.PLUGIN_ID);
	}
}
