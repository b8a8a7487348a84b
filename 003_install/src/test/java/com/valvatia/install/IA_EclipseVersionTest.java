/*
 * Checks the IA_EclipseVersion rule against an .eclipseproduct file written into the temporary
 * folder that USER_MAGIC_FOLDER_1 names. The tests expect false when an existing Eclipse was
 * chosen and the version's major part is 3, and false when no existing Eclipse was chosen. Each
 * setup installs a rule proxy over this test's own InstallerProxy, so a variable changed later in
 * a test still reaches the rule built after it.
 */
package com.valvatia.install;

import static org.junit.Assert.assertFalse;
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

public class IA_EclipseVersionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private InstallerProxy ip = new InstallerProxy();

	@Before
	public void existingEclipse() {
		ip.setVariable("USER_EXISTING_ECLIPSE", "1");
		ip.setVariable("USER_MAGIC_FOLDER_1", tmp.getRoot().getPath());
		CustomCodeRule.setCustomCodeRuleProxy(new CustomCodeRuleProxy(ip));
	}

	@Test
	public void falseForMajorVersionThree() throws Exception {
		assertFalse(evaluate("version=3.0.1\n"));
		assertFalse(evaluate("version=3\n"));
		// A leading dot still gives false, as does a bare 3 with no minor part.
		assertFalse(evaluate("version=.3.2\n"));
	}

	@Test
	public void trueForOtherMajorVersions() throws Exception {
		assertTrue(evaluate("version=4.2.0\n"));
		assertTrue(evaluate("version=30.1\n"));
		// 30 and 3-1 are not read as major version 3.
		assertTrue(evaluate("version=3-1\n"));
	}

	@Test
	public void trueWhenTheVersionCannotBeRead() throws Exception {
		// The folder is new for each test, so no .eclipseproduct exists yet; a missing file and a
		// file without a version key both give true.
		assertTrue(new IA_EclipseVersion().evaluateRule());
		assertTrue(evaluate("name=Eclipse Platform\n"));
	}

	@Test
	public void falseUnlessAnExistingEclipseWasChosen() throws Exception {
		ip.setVariable("USER_EXISTING_ECLIPSE", "0");
		assertFalse(evaluate("version=4.2.0\n"));
	}

	/**
	 * Overwrites .eclipseproduct on each call, so one test can try several contents in turn, then
	 * evaluates a new rule instance.
	 */
	private boolean evaluate(String eclipseproduct) throws Exception {
		Files.write(new File(tmp.getRoot(), ".eclipseproduct").toPath(), eclipseproduct.getBytes("UTF-8"));
		return new IA_EclipseVersion().evaluateRule();
	}
}
