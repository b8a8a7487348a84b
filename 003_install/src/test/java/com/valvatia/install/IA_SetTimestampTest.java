/*
 * Checks that IA_SetTimestamp, given USER_INSTALL_DIR and VERSION, finds the project template's
 * WEB-INF under the Web-App feature set for that version and records it as the
 * valvatia.rootDirectory system property. It is expected to write the current time in milliseconds
 * as valvatia.settings.trialID into config/valvatia.properties and keep the file's other keys.
 */
package com.valvatia.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IA_SetTimestampTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheTrialIdIntoTheProjectTemplate() throws Exception {
		// The feature set folder embeds the version, 6.0.0, so it must agree with VERSION below.
		File webInf = new File(tmp.getRoot(), "WPFDesigner/FeatureSets/Web-App_6.0.0/Templates/Project/wpf.war/WEB-INF");
		File file = new File(webInf, "config/valvatia.properties");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "valvatia.settings.other=kept\n".getBytes("UTF-8"));
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("USER_INSTALL_DIR", tmp.getRoot().getPath());
		ip.setVariable("VERSION", "6.0.0");
		// Taken before the action, so the trial id can be bounded by the times on either side of
		// the call.
		long before = System.currentTimeMillis();

		new IA_SetTimestamp().install(ip);

		assertEquals(webInf.getPath(), System.getProperty("valvatia.rootDirectory"));
		Properties properties = new Properties();
		FileInputStream in = new FileInputStream(file);
		properties.load(in);
		in.close();
		long trialId = Long.parseLong(properties.getProperty("valvatia.settings.trialID"));
		assertTrue(trialId >= before && trialId <= System.currentTimeMillis());
		assertEquals("kept", properties.getProperty("valvatia.settings.other"));
	}
}
