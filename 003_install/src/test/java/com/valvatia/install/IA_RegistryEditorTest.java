/*
 * Checks IA_RegistryEditor against a registry kept in the Java system preferences under a
 * temporary folder, read and written through SimpleRegistryManagerPlus. The class setup points the
 * preferences root there once, before any Preferences call. Each test then starts from an empty
 * HKEY_LOCAL_MACHINE node, seeds product keys, runs the action, and reads back the marker keys and
 * installer variables it is expected to set.
 */
package com.valvatia.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvatia.install.zerog.SimpleRegistryManagerPlus;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.util.HashMap;
import java.util.prefs.Preferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IA_RegistryEditorTest {

	/**
	 * Registry paths are backslash-separated; PRODUCTS ends in a prefix to which each product's id
	 * is appended.
	 */
	static final String PLATFORM = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Rational\\Software Development Platform";
	static final String PRODUCTS = PLATFORM + "\\products\\com.ibm.rational.";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private InstallerProxy ip = new InstallerProxy();
	private SimpleRegistryManagerPlus registry;

	@BeforeClass
	public static void registryInTemporaryFolder() throws Exception {
		new File(tmp.getRoot(), ".systemPrefs").mkdirs();
		// The JDK's file-based preferences store keeps system nodes in a .systemPrefs folder under
		// this root, so that folder is made before the property points there.
		System.setProperty("java.util.prefs.systemRoot", tmp.getRoot().getPath());
	}

	@Before
	public void emptyRegistry() throws Exception {
		// The class rule's folder lives across tests, so removing and flushing the whole node
		// clears what earlier tests wrote.
		Preferences.systemRoot().node("HKEY_LOCAL_MACHINE").removeNode();
		Preferences.systemRoot().flush();
		registry = new SimpleRegistryManagerPlus(ip);
		ip.setVariable("USER_INSTALL_DIR", "/opt/valvatia");
		ip.setVariable("VERSION", "6.0.0");
	}

	@Test
	public void marksFoundProductsAndListsThem() throws Exception {
		// Only application.developer gets a location and a name; software.architect is an empty
		// key, and the expected product list leaves it out.
		registry.setRegistryKeyValue(PRODUCTS + "application.developer", "location", "/opt/rad");
		registry.setRegistryKeyValue(PRODUCTS + "application.developer", "name", "Application Developer");
		registry.createRegistryKey(PRODUCTS + "software.architect");

		new IA_RegistryEditor().install(ip);

		HashMap expected = new HashMap();
		// The listed folder is the product's location with eclipse appended, using the platform's
		// separator.
		expected.put("Application Developer", "/opt/rad" + File.separator + "eclipse");
		assertEquals(expected, ip.getVariable("$WS_PRODUCT_LIST$"));
		assertEquals(Boolean.TRUE, ip.getVariable("PRODUCTS_DISCOVERED"));
		String extension = "\\extensions\\" + Messages.getString("IA_RegKeyName");
		// An extension key is added under the product that had a location but not under the empty
		// one.
		assertTrue(registry.exists(PRODUCTS + "application.developer" + extension));
		assertFalse(registry.exists(PRODUCTS + "software.architect" + extension));
		// The marker is written both under the platform key and under the product's own key below
		// SOFTWARE.
		assertMarker(PLATFORM);
		assertMarker("HKEY_LOCAL_MACHINE\\SOFTWARE\\" + Messages.getString("IA_RegKeyProductName"));
	}

	@Test
	public void withoutThePlatformOnlyTheProductIsMarked() throws Exception {
		new IA_RegistryEditor().install(ip);

		assertMarker("HKEY_LOCAL_MACHINE\\SOFTWARE\\" + Messages.getString("IA_RegKeyProductName"));
		// With no platform key, the action writes only the product's own marker; it must not
		// create the platform key or set either discovery variable.
		assertFalse(registry.exists(PLATFORM));
		assertNull(ip.getVariable("WS_PRODUCT_LIST"));
		assertNull(ip.getVariable("PRODUCTS_DISCOVERED"));
	}

	/**
	 * Each marker sits under an extension segment and holds installdir (USER_INSTALL_DIR plus the
	 * designer folder name), the display name and VERSION.
	 */
	private void assertMarker(String key) {
		key = key + "\\extension\\" + Messages.getString("IA_RegKeyName");
		assertEquals("/opt/valvatia" + File.separator + Messages.getString("IA_DesignerName"), registry.getRegistryKeyValue(key, "installdir"));
		assertEquals(Messages.getString("IA_RegistryEditor.Designer_Name"), registry.getRegistryKeyValue(key, "name"));
		assertEquals("6.0.0", registry.getRegistryKeyValue(key, "version"));
	}
}
