/*
 * Builds the WEB-INF path of the web-app project template under the install directory and passes
 * it to SetTimeStamp through the valvatia.rootDirectory system property. It then calls
 * setupInstallTimeStamp, and an IOException from that call is printed without failing the install.
 */
package com.valvatia.install;

import com.valvatia.webapp.util.SetTimeStamp;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

public class IA_SetTimestamp extends CustomCodeAction{

	public void install(InstallerProxy iProxy) throws InstallException {
		String rootDir = iProxy.substitute("$USER_INSTALL_DIR$");
		String designerName = "WPFDesigner";
		String version = iProxy.substitute("$VERSION$");
		String warName = "wpf.war";
		
		// The designer folder and war names are fixed here, not read from the bundle. "C:\Apps"
		// with version 6.0 gives
		// C:\Apps\WPFDesigner\FeatureSets\Web-App_6.0\Templates\Project\wpf.war\WEB-INF
		// (with this machine's separator).
		String sep = File.separator;
		rootDir = rootDir+sep+designerName+sep+"FeatureSets"+sep+"Web-App_"+version+sep+"Templates"+sep+"Project"+sep+
				   warName+sep+"WEB-INF";
		// This is set JVM-wide before SetTimeStamp is created and stays set afterwards; no other
		// argument carries the path to it.
		System.setProperty( "valvatia.rootDirectory", rootDir );

		
		SetTimeStamp ts = new SetTimeStamp();
		try{
			ts.setupInstallTimeStamp();
		}catch(IOException e){
			e.printStackTrace();
		}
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
