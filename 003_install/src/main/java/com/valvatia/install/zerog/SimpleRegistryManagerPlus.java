package com.valvatia.install.zerog;

import com.zerog.ia.api.pub.InstallerProxy;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The product registry that the custom actions read and write: registry keys such as
 * "HKEY_LOCAL_MACHINE\SOFTWARE\Product\extension" holding named string values.
 * The keys are kept in the Java system preferences, a key's '\' parts becoming preference nodes;
 * on Linux these are files under the folder that java.util.prefs.systemRoot names
 * (by default /etc/.java/.systemPrefs).
 */
public class SimpleRegistryManagerPlus {

	private Preferences root = Preferences.systemRoot();

	/**
	 * The installer's proxy is taken for the actions' convenience; the registry is the machine's,
	 * not the install's.
	 */
	public SimpleRegistryManagerPlus(InstallerProxy ip) {
	}

	public boolean exists(String keyPath) {
		try {
			return root.nodeExists(nodePath(keyPath));
		} catch (BackingStoreException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the named value of the key, or null when the key or the value is absent.
	 */
	public Object getRegistryKeyValue(String keyPath, String valueName) {
		if (!exists(keyPath))
			return null;
		return root.node(nodePath(keyPath)).get(valueName, null);
	}

	public boolean createRegistryKey(String keyPath) {
		return flush(root.node(nodePath(keyPath)));
	}

	/**
	 * Sets the named value, creating the key and its parents when missing.
	 */
	public boolean setRegistryKeyValue(String keyPath, String valueName, String value) {
		Preferences key = root.node(nodePath(keyPath));
		key.put(valueName, value);
		return flush(key);
	}

	private boolean flush(Preferences key) {
		try {
			key.flush();
			return true;
		} catch (BackingStoreException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String nodePath(String keyPath) {
		return keyPath.replace('\\', '/');
	}
}
