package com.valvatia;

import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * This class provides version information for jar files. This
 * class is a base class that you can extend to meet your needs.
 */
public abstract class Version {
    protected static final String defaultVersion = "6.0.0";

    private static final String date = "200608031053";

    /**
     * Gives "default.6.0.0." followed by the date constant. It is used when a package has no
     * Implementation-Version.
     */
    private static final String defaultExtendedVersion = "default." + defaultVersion + '.'
            + date;

    protected static final String strJarExt = ".jar";

    /**
     * Returns the Manifest information from a JAR File.
     * 
     * @param jarName
     * @return
     * @throws java.io.IOException
     */
    public Manifest getManifestFromJar(String jarName) throws IOException {
        File testJar = null;
        // The jar is always looked up in the lib directory under the canonical home directory,
        // never on the classpath.
        String libPath = BSConfig.getHomedirCanonical() + File.separator + "lib"
                + File.separator + jarName;
        testJar = new File(libPath);

        return (getManifestFromJar(testJar));
    }

    /**
     * Returns the Manifest information from a File object
     * 
     * @param jar
     * @return
     * @throws java.io.IOException
     */
    public Manifest getManifestFromJar(File jar) throws IOException {
        JarFile jf = null;
        // A missing file is reported as an IOException with the "Version.0" message instead of
        // going on to open the jar.
        if (jar != null && jar.exists()) {
            try {
                jf = new JarFile(jar);
                // JarFile.getManifest returns null when the jar has no manifest.
                return jf.getManifest();
            } catch (IOException ex) {
                String msg = BowRes.getString("Version.1");
                throw new IOException(StringUtil.printf(msg, jar.getName(), ex
                        .getMessage()));
            } finally {
                // Closes the jar on every path, including after a manifest is returned.
                if (jf != null)
                    jf.close();
            }
        } else {
            String msg = BowRes.getString("Version.0");
            throw new IOException(StringUtil.printf(msg, jar.getName()));
        }
    }

    /**
     * This method returns version information for the supplied object.
     */
    public String getVersion(Object objectToVersion) {
        // Uses the caller's package manifest entry and falls back to defaultExtendedVersion when
        // it is absent.
        Class cl = objectToVersion.getClass();
        Package p = cl.getPackage();

        String v = p.getImplementationVersion();

        return (v == null ? defaultExtendedVersion : v);
    }

    /**
     * Get the jar file version number.
     * 
     * @param strJar
     *            is the name of the jar for which you want the version.
     * 
     * @return a string representing the version number.
     * 
     * @exception java.io.IOException
     */
    public String getJarVersion(String strJar) throws IOException {
        String version = "";
        // For example "factory" becomes "factory.jar". The result is null if the manifest lacks
        // Implementation-Version.
        String strJarName = strJar + ".jar";

        Manifest m = getManifestFromJar(strJarName);
        if (m == null)
            return (null);
        Attributes attr = m.getMainAttributes();
        version = attr.getValue(Attributes.Name.IMPLEMENTATION_VERSION);

        return (version);
    }

    /**
     * Get the package version number.
     * 
     * @param strPackageName
     *            is the fully qualified class name to use for looking
     *            implementation
     * 
     * @return implementation version as a String.
     */
    public String getPackageVersion(String strPackageName) {
        Package p = Package.getPackage(strPackageName);
        if (p == null)
            return (null);
        return p.getImplementationVersion();
    }

    /**
     * This method is a convenience method that will allow the jar version
     * information for the passed class to be registered in the VersionManager.
     */
    public static void registerJar(Object classToRegObject) {
        String strJarName = null;
        URL url = getClassSource(classToRegObject);
        String version = null;

        Class classToReg = classToRegObject.getClass();
        String className = classToReg.getName();
        // Keeps only the simple class name, so "a.b.ServerVersion" becomes "ServerVersion".
        int dotIndex = className.lastIndexOf(".");

        if (dotIndex != -1)
            className = className.substring(dotIndex + 1);

        Package pac = classToReg.getPackage();

        // With no package information, the entry is keyed "<Name>.class", and the class resource
        // URL is kept as is.
        if (pac == null) {
            version = defaultExtendedVersion;
            strJarName = className + ".class";
        } else {
            version = pac.getImplementationVersion();

            if (version == null)
                version = defaultExtendedVersion;

            // The jar name is the text before "Version". "ServerVersion" gives "Server.jar", and a
            // name without "Version" is used whole.
            int verIndex = className.indexOf("Version");

            if (verIndex != -1)
                strJarName = className.substring(0, verIndex);
            else
                strJarName = className;

            strJarName = strJarName + ".jar";

            // Get the actual URL, this will be a JarURLConnection... but
            // we only want the base file name...
            String strUrl = url.toString();
            // A URL such as "jar:file:/x/lib/a.jar!/a/b/C.class" is cut at "!" and has "jar:"
            // removed, giving "file:/x/lib/a.jar".
            int index = strUrl.indexOf("!");

            if (index != -1) {
                strUrl = strUrl.substring(0, index);

                URL newUrl = null;
                if (strUrl.startsWith("jar:")) {
                    // strip the "jar:" protocol prefix
                    strUrl = strUrl.substring(4);
                }
                try {
                    newUrl = new URL(strUrl);
                    url = newUrl;
                } catch (MalformedURLException mue) {
                }
            }
        }

        VersionInfo vi = new VersionInfo(strJarName, url, version);
        // A later registration under the same jar name replaces the earlier one.
        VersionManager.register(strJarName, vi);
    }

    /**
     * Returns the URL of the class file resource that the passed object's
     * class was loaded from.
     * 
     * @return URL of the class resource where the object came from.
     */
    public static URL getClassSource(Object sourceObject) {
        URL url = null;

        Class cl = sourceObject.getClass();
        if (cl != null) {
            // Turns "a.b.C" into the resource path "a/b/C.class".
            char c[] = cl.getName().toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (c[i] == '.')
                    c[i] = '/';
            }
            ClassLoader cloader = cl.getClassLoader();
            // Classes from the bootstrap loader report a null loader, so the system loader is
            // asked instead.
            if (cloader == null)
                cloader = ClassLoader.getSystemClassLoader();
            url = cloader.getResource(new String(c) + ".class");
        }
        return url;
    }
}
