/*
 * Checks that IA_SetExtensionPath sets BWST_EXT_PATH to USER_INSTALL_DIR plus the designer folder
 * name, with backslashes turned into forward slashes.
 */
package com.valvatia.install;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.api.pub.InstallerProxy;

import org.junit.Test;

public class IA_SetExtensionPathTest {

	@Test
	public void extensionPathUsesForwardSlashes() throws Exception {
		InstallerProxy ip = new InstallerProxy();
		ip.setVariable("USER_INSTALL_DIR", "C:\\Apps\\Valvatia");
		new IA_SetExtensionPath().install(ip);
		assertEquals("C:/Apps/Valvatia/" + Messages.getString("IA_DesignerName"), ip.getVariable("BWST_EXT_PATH"));
	}
}
