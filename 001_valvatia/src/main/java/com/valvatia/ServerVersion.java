package com.valvatia;

import com.valvatia.util.IConstants;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * This class provides version information for the Application server.
 */
public class ServerVersion extends Version implements IConstants {
    private static final boolean productionRelease = true;

    static {
        ServerVersion svInit = new ServerVersion();
        // Registers under "Server.jar", because registerJar cuts the class name at "Version".
        registerJar(svInit);
    }

    public static int VERSION_TYPE_MPE = -1;

    public static int VERSION_TYPE_EE = -1;

    static boolean initialized = false;

    private static int versionType = -1;

    static Object synchObj = new Object();

    /**
     * Main method for returning current version information.
     * 
     * @return The numeric version, the release state and the build date,
     *         separated by spaces.
     * @see getCurrentNumericVersionString
     * @see getReleaseState
     * @see getCurrentBuildDate
     */
    public static String getCurrentVersion() {
        // For example "6.0.0 Release " followed by the build date.
        return getCurrentNumericVersionString() + " "
                + getReleaseState() + " " + getCurrentBuildDate();
    }

    /**
     * Get the current version of the product, suitable for displaying to the customer.
     * @return The primary version number for the product.
     */
    public static String getDisplayableProductVersion() {
        // Kept separate from getCurrentNumericVersionString, although both return "6.0.0" here.
        return "6.0.0";
    }

    /**
     * Get the current Build date of the runtime.
     * 
     * @return the build date.
     */
    public static String getCurrentBuildDate() {
        return "Thu Aug 03 10:53:07 2006";
    }

    /**
     * Get the Current server build Version (display) information.
     * 
     * @return the current server version.
     */
    public static String getCurrentNumericVersionString() {
        return "6.0.0";
    }

    /**
     * Get productionRelease.
     * 
     * @return the productionRelease major build release.
     */
    public static boolean isProductionRelease() {
        return productionRelease;
    }

    /**
     * Returns a String indicating whether the current version is a release or a
     * Pre-Release.
     * 
     * @return String "Pre-Release" or "Release"
     */
    public static String getReleaseState() {
        // productionRelease is a compile-time constant, so only one branch can ever be taken.
        if (isProductionRelease())
            return "Release";
        else

            return "Pre-Release";

    }

    /**
     * Return the versionType value as an integer representing the version type.
     * 
     * @return the integer value of the versionType.
     */
    public static int getVersionType() {
        // Only the first call computes the values. Once initialized is set, later calls return the
        // stored versionType.
        synchronized (synchObj) {
            if (!initialized)
                setupVersionTypeValues();
        }

        return versionType;
    }

    /**
     * Same product as EE: 69 * 69 = 4761. It is stored both in VERSION_TYPE_EE and as the current
     * versionType.
     */
    private static void setupVersionTypeValues() {
        String typeCode = "EE";
        char[] chars = new char[3];
        typeCode.getChars(0, 2, chars, 0);
        VERSION_TYPE_EE = chars[0] * chars[1];
        initialized = true;
        versionType = VERSION_TYPE_EE;
    }

    /**
     * Get the version number of the factory jar file.
     * 
     * @return the implementation version from the jar's manifest.
     * 
     * @exception java.io.IOException
     */
    public String getJarVersion() throws IOException {
        // Reads the Implementation-Version of <home>/lib/factory.jar.
        return super.getJarVersion("factory");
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
        return super.getPackageVersion(strPackageName);
    }

    /**
     * 
     * ServerVersion class main() is for testing purposes
     * 
     * 
     */
    public static void main(String args[]) throws IOException, Exception {

        String strVersion = getCurrentVersion();
        System.out.println("Current build Version is: " + strVersion);

        ServerVersion sv = new ServerVersion();
        String strJarVersion = sv.getJarVersion();
        System.out.println("Version from jar is: " + strJarVersion);
    }

    /**
     * Retrieve the major release version.
     * 
     * @return A String
     */
    public static String getMajorReleaseVersion() {
        // Returns the text before the first dot, so "6.0.0" gives "6".
        String str = getCurrentNumericVersionString().trim();

        // Use the string tokenizer class
        StringTokenizer st = new StringTokenizer(str, ".");

        if (st.hasMoreTokens()) {
            return st.nextToken();
        } else {
            // Only an empty or all-dot version string reaches here. It logs a message and returns
            // "".
            System.out.println(BowRes.getString("ServerVersion.0"));
            return "";
        }
    }
}
