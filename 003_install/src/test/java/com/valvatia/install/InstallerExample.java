package com.valvatia.install;

import com.valvatia.install.zerog.SimpleRegistryManagerPlus;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.CustomCodeRuleProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallerProxy;

import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

/**
 * Plays the installer's part for this module's custom code, on a folder of its own: it sets the
 * installer variables, lays down the files the installer ships, and calls the actions, the panel
 * and the rules in the order of an install. The panel needs a display.
 *   usage: InstallerExample <work dir> [locale] [eclipse version] [version found in the product]
 */
public class InstallerExample {

	static final String VERSION = "6.0.0";

	public static void main(String[] args) throws Exception {
		File work = new File(args[0]).getAbsoluteFile();
		String locale = args.length > 1 ? args[1] : "en";
		String eclipseVersion = args.length > 2 ? args[2] : "3.0.1";
		String foundVersion = args.length > 3 ? args[3] : VERSION;
		// the machine's registry, kept in the Java system preferences under this folder
		new File(work, "registry/.systemPrefs").mkdirs();
		System.setProperty("java.util.prefs.systemRoot", new File(work, "registry").getPath());

		// an earlier product on this machine, found through the registry
		File product = new File(work, "rad");
		write(new File(product, "eclipse/.eclipseproduct"), "version=" + eclipseVersion + "\n");
		write(new File(product, "eclipse/version.properties"), "version=" + foundVersion + "\n");
		String key = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Rational\\Software Development Platform\\products\\com.ibm.rational.application.developer";
		InstallerProxy ip = new InstallerProxy();
		SimpleRegistryManagerPlus registry = new SimpleRegistryManagerPlus(ip);
		registry.setRegistryKeyValue(key, "location", product.getPath());
		registry.setRegistryKeyValue(key, "name", "Application Developer");

		File installDir = new File(work, "Valvatia");
		ip.setVariable("USER_INSTALL_DIR", installDir.getPath());
		ip.setVariable("VERSION", VERSION);
		ip.setVariable("INSTALLER_LOCALE", locale);
		ip.setVariable("USER_EXISTING_ECLIPSE", "1");

		new IA_SetExtensionPath().install(ip);
		new IA_SetShortcutLocale().install(ip);
		// the installed files: the link file, with its variables substituted, and the project template
		File designer = new File(installDir, Messages.getString("IA_DesignerName"));
		write(new File(designer, "eclipse/" + Messages.getString("IA_LinkFileName")), ip.substitute("path=$BWST_EXT_PATH$\n"));
		new File(installDir, "WPFDesigner/FeatureSets/Web-App_" + VERSION + "/Templates/Project/wpf.war/WEB-INF/config").mkdirs();
		new IA_RegistryEditor().install(ip);
		showPanel(ip);
		new IA_CopyLink().install(ip);
		new IA_SetTimestamp().install(ip);

		CustomCodeRule.setCustomCodeRuleProxy(new CustomCodeRuleProxy(ip));
		System.out.println("IA_EclipseVersion: " + new IA_EclipseVersion().evaluateRule());
		System.out.println("IA_FixpackVersionCheck: " + new IA_FixpackVersionCheck().evaluateRule());
		System.out.println("IA_ValidCharacters: " + new IA_ValidCharacters().evaluateRule());
		String[] names = {"BWST_EXT_PATH", "DOC_LINK", "TUT_LINK", "SC_LOCALE", "SC_LOCALE_PATH", "PRODUCTS_DISCOVERED",
				"WS_PRODUCT_LIST", "IBM_PRODUCTS", "USER_MAGIC_FOLDER_1", "TARGETVERSION", "FPVERSION"};
		for (int i = 0; i < names.length; i++)
			System.out.println(names[i] + "=" + ip.getVariable(names[i]));
		System.out.println("INSTALL_DIRS=" + Arrays.asList((String[])ip.getVariable("INSTALL_DIRS")));
		Preferences.systemRoot().node("HKEY_LOCAL_MACHINE").exportSubtree(System.out);
		System.exit(0);
	}

	/**
	 * Shows the panel as the installer's page for a few seconds, then presses Next.
	 */
	static void showPanel(InstallerProxy ip) throws InterruptedException {
		final JFrame frame = new JFrame();
		frame.setFont(new Font("Dialog", Font.PLAIN, 12));
		IA_ProdExtensionSelection panel = new IA_ProdExtensionSelection();
		panel.setupUI(new CustomCodePanelProxy(ip, new GUIAccess() {
			public Frame getFrame() {
				return frame;
			}
		}));
		frame.setTitle(panel.getTitle());
		frame.getContentPane().add(panel);
		frame.setSize(480, 260);
		frame.setVisible(true);
		Thread.sleep(Integer.getInteger("page.seconds", 5).intValue() * 1000);
		System.out.println("okToContinue: " + panel.okToContinue());
		frame.dispose();
	}

	static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}
}
