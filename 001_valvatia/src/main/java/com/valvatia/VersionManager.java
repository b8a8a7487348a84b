package com.valvatia;

import com.valvatia.util.HashtableIgnoreCase;

import java.net.URL;
import java.util.Iterator;
import java.util.Set;

/**
 * This class stores in memory information about available versions of jar/class
 * files so that users can query for it.  All interactions are 
 * handled via VersionInfo entries.
 */

public class VersionManager {
    /**
     * Process-wide registry filled by Version.registerJar, keyed by the jar or class name passed
     * in.
     */
    private static HashtableIgnoreCase map = new HashtableIgnoreCase();

    public static void register(String strJarName, VersionInfo verInfo) {
        map.put(strJarName, verInfo);
    }

    /**
     * Entries are name keys mapped to VersionInfo values.
     */
    public static Iterator getEntries() {
        Set entries = map.entrySet();
        return entries.iterator();
    }

    private static VersionInfo getEntry(String strEntryName) {
        return (VersionInfo) map.get(strEntryName);
    }

    /**
     * Returns the version registered under the given name. If there is no
     * such entry, the name's extension is replaced by "version.class" and
     * that name is looked up instead.
     */
    public static String getVersion(String strEntryName) {
        VersionInfo entry = getEntry(strEntryName);
        String version = null;

        if (entry == null) {
            int index = strEntryName.lastIndexOf(".");
            String strTestName = index == -1 ? strEntryName : strEntryName.substring(0, index);
            strTestName = strTestName + "version.class";

            entry = getEntry(strTestName);
        }

        if (entry != null)
            version = entry.getVersion();

        return (version);
    }

    /**
     * Returns null when the name is unknown, with no fallback lookup.
     */
    public static URL getFileURL(String strFileName) {
        VersionInfo entry = getEntry(strFileName);
        URL url = null;

        if (entry != null)
            url = entry.getFileUrl();

        return (url);
    }
}
