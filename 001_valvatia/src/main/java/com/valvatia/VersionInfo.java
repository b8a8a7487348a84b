/*
 * Holds one file name, the URL it was loaded from and its version string, all set by the
 * constructor with no setters; Version.registerJar builds each entry and VersionManager stores it
 * under the name.
 */
package com.valvatia;

import java.net.URL;

/**
 * This class is used to associate version information with a given jar/class
 * file.
 */

public class VersionInfo {
    private URL fileUrl = null;

    private String strVersion = null;

    private String fileName = null;

    private VersionInfo() {
    }

    public VersionInfo(String fileName, URL fileUrl, String strVersion) {
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        this.strVersion = strVersion;
    }

    public String getVersion() {
        return strVersion;
    }

    public String getName() {
        return fileName;
    }

    public URL getFileUrl() {
        return fileUrl;
    }

    public static void main(String[] args) {

    }
}
