/*
 * Publishes $BWST_EXT_PATH$ as the install directory with forward slashes, followed by the
 * designer folder name from the bundle.
 */
package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class IA_SetExtensionPath extends CustomCodeAction{

	public void install(InstallerProxy ip) throws InstallException {	
		String extDir = ip.substitute("$USER_INSTALL_DIR$"); //$NON-NLS-1$
		// Backslashes become forward slashes, so C:\Apps gives C:/Apps/ followed by that folder
		// name.
		extDir = extDir.replace('\\','/');
		extDir = extDir + "/" + Messages.getString("IA_DesignerName");
		ip.setVariable("$BWST_EXT_PATH$", extDir);
	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public String getInstallStatusMessage() {
		return null;
	}

	public String getUninstallStatusMessage() {
		return null;
	}
}
