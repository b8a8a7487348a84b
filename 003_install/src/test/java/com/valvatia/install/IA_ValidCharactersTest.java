/*
 * Checks that IA_ValidCharacters returns true when USER_INSTALL_DIR or USER_MAGIC_FOLDER_1 holds a
 * character above code 127, and false otherwise.
 */
package com.valvatia.install;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.CustomCodeRuleProxy;
import com.zerog.ia.api.pub.InstallerProxy;

import org.junit.Test;

public class IA_ValidCharactersTest {

	@Test
	public void falseForPlainAsciiPaths() {
		assertFalse(evaluate("/opt/Valvatia Designer", "/opt/rad/eclipse"));
		// 127 (DEL) still counts as plain ASCII, and an empty or null magic folder gives false.
		assertFalse(evaluate("/opt/a\u007f", ""));
		assertFalse(evaluate("", null));
	}

	@Test
	public void trueForACharacterAbove127InEitherPath() {
		// 128 is the first code that gives true.
		assertTrue(evaluate("/opt/a\u0080", "/opt/rad/eclipse"));
		assertTrue(evaluate("/opt/valvatia", "/home/j\u00fcrgen/eclipse"));
		assertTrue(evaluate("C:\\\u30c7\u30b6\u30a4\u30ca", null));
	}

	private static boolean evaluate(String installDir, String magicFolder) {
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("USER_INSTALL_DIR", installDir);
		ip.setVariable("USER_MAGIC_FOLDER_1", magicFolder);
		CustomCodeRule.setCustomCodeRuleProxy(new CustomCodeRuleProxy(ip));
		return new IA_ValidCharacters().evaluateRule();
	}
}
