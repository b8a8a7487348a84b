/*
 * Checks the IA_FixpackVersionCheck rule, which compares the version in the version.properties of
 * the folder that USER_MAGIC_FOLDER_1 names with the installer's VERSION, 6.0.1-FP2 here. The
 * tests expect false when the two match without regard to case, true otherwise, and expect the
 * version read to be published as TARGETVERSION and the installer's as FPVERSION.
 */
package com.valvatia.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.CustomCodeRuleProxy;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IA_FixpackVersionCheckTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private InstallerProxy ip = new InstallerProxy();

	@Before
	public void target() {
		ip.setVariable("USER_MAGIC_FOLDER_1", tmp.getRoot().getPath());
		ip.setVariable("VERSION", "6.0.1-FP2");
		CustomCodeRule.setCustomCodeRuleProxy(new CustomCodeRuleProxy(ip));
	}

	@Test
	public void falseWhenTheVersionsMatchIgnoringCase() throws Exception {
		write("version=6.0.1-fp2\n");
		assertFalse(new IA_FixpackVersionCheck().evaluateRule());
		assertEquals("6.0.1-fp2", ip.getVariable("TARGETVERSION"));
		// FPVERSION keeps the installer's case, while TARGETVERSION keeps the file's.
		assertEquals("6.0.1-FP2", ip.getVariable("FPVERSION"));
	}

	@Test
	public void trueWhenTheVersionsDiffer() throws Exception {
		write("version=6.0.1\n");
		assertTrue(new IA_FixpackVersionCheck().evaluateRule());
		assertEquals("6.0.1", ip.getVariable("TARGETVERSION"));
	}

	@Test
	public void trueWhenTheTargetHasNoVersion() throws Exception {
		assertTrue(new IA_FixpackVersionCheck().evaluateRule());
		// With no file present, FPVERSION is still unset after evaluation.
		assertNull(ip.getVariable("FPVERSION"));
		// A file without a version key also gives true.
		write("build=1\n");
		assertTrue(new IA_FixpackVersionCheck().evaluateRule());
	}

	/**
	 * Writes the target's version.properties as UTF-8, replacing any earlier content.
	 */
	private void write(String text) throws Exception {
		Files.write(new File(tmp.getRoot(), "version.properties").toPath(), text.getBytes("UTF-8"));
	}
}
