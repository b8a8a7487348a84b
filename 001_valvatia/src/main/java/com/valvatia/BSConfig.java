package com.valvatia;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.BSUtil;
import com.valvatia.util.IObscure;
import com.valvatia.util.Message;
import com.valvatia.util.ObscureFactory;
import com.valvatia.util.ObservableProperties;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

/**
 * This class is used internally to get configuration settings from the server.
 */
public class BSConfig implements Observer {
    
    //~ Static fields/initializers -----------------------------------------------------------------------------------

    private static final String bowstOverrideToken = "valvatia.overrideProperties"; //set by System properties

    /**
     * Reference to the parsed bootstrap config file
     */
    private static final BSBootstrapConfig bootstrapConfig = BSBootstrapConfig.getInstance();

    /** constant that specifies the root folder name of the products folder */
    public static final String RUNTIME_ROOT_DIRECTORY = "valvatia.rootDirectory";

    /** Flag indicating whether or not the Valvatia application server is running
     *  on top of a third party container. */
    public static final String RUNTIME_CONTAINER_HOSTED = "runtime.container.hosted";

    /** Containers might be provided by different vendors (Sun, IBM, BEA, Apache)   */
    public static final String RUNTIME_CONTAINER_PROVIDER = "runtime.container.provider";

    public static final String RUNTIME_CONTAINER_IMPLEMENTATION = "runtime.container.implementation";
    public static final String RUNTIME_CONTAINER_VERSION = "runtime.container.version";
    public static final String RUNTIME_APPCONTEXT = "runtime.appContext";
    public static final String RUNTIME_ADMINSERVLETPATH = "runtime.adminServletPath";

    /** server information of the hosting container */
    public static final String RUNTIME_SERVERINFO = "runtime.serverInfo";

    /** Flag indicating whether or not the
     * Valvatia application server is running on a server */
    public static final String RUNTIME_RUNNINGONSERVER = "runtime.runningOnServer";

    public static final String IN_THIRD_PARTY_CONTAINER = "true"; //$NON-NLS-1$
    public static final String IN_VALVATIA_CONTAINER = "false"; //$NON-NLS-1$
    public static final String WEBLOGIC_CONTAINER_PROVIDER = "BEA"; //$NON-NLS-1$ Vendor specifies vendor information ("BEA" or "IBM", etc.)
    public static final String WEBSPHERE_CONTAINER_PROVIDER = "IBM"; //$NON-NLS-1$ Vendor specifies vendor information ("BEA" or "IBM", etc.)
    public static final String SUNONE_CONTAINER_PROVIDER = "Sun"; //$NON-NLS-1$
    public static final String APACHE_CONTAINER_PROVIDER = "Apache"; //$NON-NLS-1$
    public static final String UNKNOWN_CONTAINER_PROVIDER = "Unknown"; //$NON-NLS-1$
    public static final String WEBLOGIC_CONTAINER_IMPLEMENTATION = "WebLogic"; //$NON-NLS-1$ Identifies which implementation we are using ("Tomcat","WebLogic",etc.)
    public static final String WEBSPHERE_CONTAINER_IMPLEMENTATION = "WebSphere"; //$NON-NLS-1$ Identifies which implementation we are using ("Tomcat","WebLogic",etc.)
    public static final String SUNONE_CONTAINER_IMPLEMENTATION = "ONE";
    public static final String TOMCAT_CONTAINER_IMPLEMENTATION = "Tomcat";

    public static final String UNKNOWN_CONTAINER_IMPLEMENTATION = "Unknown"; //$NON-NLS-1$
    public static final String UNKNOWN_CONTAINER_VERSION = "Unknown";
    public static final String UNKNOWN_APPCONTEXT = "Unknown";
    public static final String DEFAULT_APPCONTEXT = UNKNOWN_APPCONTEXT;

    public static final String OVERRIDE_BASE_FILENAME = "override"; //$NON-NLS-1$
    public static final String VALVATIA_BASE_FILENAME = "valvatia"; //$NON-NLS-1$
    public static final String SERVER_BASE_FILENAME = "server"; //$NON-NLS-1$
    public static final String CLUSTER_BASE_FILENAME = "cluster"; //$NON-NLS-1$
    public static final String LOGGING_BASE_FILENAME = "logging"; //$NON-NLS-1$
    public static final String PORTAL_BASE_FILENAME = "portal"; //$NON-NLS-1$

    private static final String bowstDirExpander = "${valvatia.rootDirectory}";

    public static final String OBSCURED_VALUE_PREFIX="{obs}"; //$NON-NLS-1$
    public static final int OBSCURED_VALUE_PREFIX_LEN = OBSCURED_VALUE_PREFIX.length();
    public static final String EXPORT_VALUE_PREFIX="{export}"; //$NON-NLS-1$
    public static final int EXPORT_VALUE_PREFIX_LEN = EXPORT_VALUE_PREFIX.length();

    //~ Instance fields ----------------------------------------------------------------------------------------------

    // instance variables for each of the config files
    private static ObservableProperties overrideProperties = null;
    private static ObservableProperties valvatiaProperties = null;
    private static ObservableProperties serverProperties = null;
    private static ObservableProperties clusterProperties = null;
    private static ObservableProperties loggingProperties = null;
    private static Hashtable propertyCache = new Hashtable();

    // Static fields that hold the instance and the value of the home directory
    private static BSConfig BSC = null;
    private static File homeDir = null;
    private static ValueOverride valueOverride = null;

    // Hold onto a few values so that they don't have to be recalculated
    private static String homeDirCanonical = null;
    private static String htmlRootDir = null;
    private static String strVersion = null;
    /**
     * This is recorded when the class is loaded, which is earlier than any configuration load.
     */
    private static long startTime = System.currentTimeMillis();

    private static boolean initialized = false;
    private static int POLL_FREQUENCY = 5000;
    static final String kVersionError = BowRes.getString("BSConfig.0");

    //~ Static methods -----------------------------------------------------------------------------------------------

    /**
     * Get the instance of BSConfig
     * Since this class is wrapped elsewhere, use this to instantiate it
     * @return The instance of BSConfig
     */
    public static BSConfig getInstance() {

        // The unsynchronized check is repeated under the lock in createInstance, so at most one
        // instance is stored.
        if (BSC == null) {
            createInstance();
        }

        return BSC;
    }

    /**
     * Actually instantiates the object
     */
    public static synchronized void createInstance() {

        // Protect against multiple instantiations
        if (BSC == null) {
            BSC = new BSConfig();
        }
    }

    /**
     * Sets the value override handler
     */
    public static void setValueOverride(ValueOverride overrider){
        valueOverride = overrider;
    }

	public static ValueOverride getValueOverride() {
		return valueOverride;
	}

	public static synchronized void reloadProperties() throws IOException {
		if( !initialized ) {
			initConfigProperties();
		}
		else {
			// The override file is optional, while the four standard files are refreshed
			// unconditionally.
			if( overrideProperties != null ) {
				overrideProperties.refreshFromFile();
			}
			valvatiaProperties.refreshFromFile();
			serverProperties.refreshFromFile();
			clusterProperties.refreshFromFile();
			loggingProperties.refreshFromFile();
		}
	}
    
    /**
     * Reload one of the ValvaTia property files. This will cause all values
     * within that file to be reloaded.
     * @param baseFileName the base filename of the property file
     * @throws IOException a load from the config file may produce an exception
     */
    public static synchronized void reloadProperties( String baseFileName ) throws IOException {
        // A null name is ignored. Before the first load, any non-null name loads all files. After
        // that, an unknown name does nothing, and "override" is skipped when no override file was
        // found.
        if( baseFileName == null ) {
            return;
        }
        if( !initialized ) {
			initConfigProperties();
		}
        else if( baseFileName.equals( VALVATIA_BASE_FILENAME )) {
			valvatiaProperties.refreshFromFile();
		}
		else if( baseFileName.equals( SERVER_BASE_FILENAME )) {
			serverProperties.refreshFromFile();
		}
		else if( baseFileName.equals( CLUSTER_BASE_FILENAME )) {
			clusterProperties.refreshFromFile();
		}
		else if( baseFileName.equals( LOGGING_BASE_FILENAME )) {
			loggingProperties.refreshFromFile();
		}
		else if( baseFileName.equals( OVERRIDE_BASE_FILENAME ) && overrideProperties != null ) {
			overrideProperties.refreshFromFile();
		}
    }

    /* if the properties object contains items that have export
     * tokens in them then take those and stick them into system properties
     * so that they can be used directly by the JVM
     */
    private static void exportPropertiesToSystem( ObservableProperties properties ) {
        if( properties != null ) {
            Iterator names = properties.keySet().iterator();
            while( names.hasNext() ) {
                String name = (String)names.next();
                String value = properties.getProperty( name );
                if( value.startsWith( EXPORT_VALUE_PREFIX )) {
                    // The prefixes are stripped in a fixed order, export first and then obscure.
                    // For example, "{export}{obs}abc" drops 8 characters to give "{obs}abc", then
                    // 5 more, so "abc" is passed to unObscureValue.
                    value = value.substring( EXPORT_VALUE_PREFIX_LEN );
                    if( value.startsWith( OBSCURED_VALUE_PREFIX )) {
                        // it needs to be unobscured
                        value = unObscureValue( value.substring( OBSCURED_VALUE_PREFIX_LEN ));
                    }

                    if( value != null && value.trim().length() == 0 ) {
                        value = null;
                    }

                    // The JVM reads this property as a '|' separated list of handler package
                    // prefixes. The configured value is appended after any value already set, so
                    // "a.b" plus "c.d" becomes "a.b|c.d" and existing handlers stay first.
                    if( name.equals( "java.protocol.handler.pkgs" )) {
                        String systemHandlerValue = System.getProperty( name );
                        if( value != null && systemHandlerValue != null ) {
                            value = StringUtil.strcat( systemHandlerValue, "|", value );
                        }
                    }
                    if( value != null ) {
                        System.setProperty( name, value );
                    }
                }
            }
        }
    }

    /**
     * Intializes all of the config property files
     * We want this loaded and ready to go regardless
     */
    private static synchronized void initConfigProperties() {

        // Catch the case of two threads making the call
        if (initialized) {
            return;
        } else {

            String overrideFile = null;
            boolean silentOverride = false;

			try {
				// The instance must exist before the files load, because it is registered as their
				// observer.
				BSConfig bsc = getInstance();

				// Load the standard config files
				valvatiaProperties = new ObservableProperties(getConfigFilePath(VALVATIA_BASE_FILENAME + ".properties"), BowRes.getString("BSConfig.1"), true,
															   POLL_FREQUENCY); //$NON-NLS-1$ //$NON-NLS-2$

				valvatiaProperties.addObserver(bsc);

				serverProperties = new ObservableProperties(getConfigFilePath(SERVER_BASE_FILENAME + ".properties"), BowRes.getString("BSConfig.2"), true,
															POLL_FREQUENCY); //$NON-NLS-1$ //$NON-NLS-2$

				serverProperties.addObserver(bsc);

				clusterProperties = new ObservableProperties(getConfigFilePath(CLUSTER_BASE_FILENAME + ".properties"), BowRes.getString("BSConfig.3"), true,
															 POLL_FREQUENCY); //$NON-NLS-1$ //$NON-NLS-2$

				clusterProperties.addObserver(bsc);

				loggingProperties = new ObservableProperties(getConfigFilePath(LOGGING_BASE_FILENAME + ".properties"), BowRes.getString("BSConfig.4"), true,
															 POLL_FREQUENCY); //$NON-NLS-1$ //$NON-NLS-2$

				loggingProperties.addObserver(bsc);

				try {
					// check the system properties for an override file.
					overrideFile = System.getProperty(bowstOverrideToken);

					// An empty system property counts as unset.
					if (overrideFile == null || overrideFile.length() == 0) {

						// fall back to the default override file in the config folder
						overrideFile = getConfigFilePath(OVERRIDE_BASE_FILENAME + ".properties");
					}

					// a "{silent}" prefix suppresses the listing of the override values
					silentOverride = overrideFile.toLowerCase().startsWith("{silent}");
					// 8 is the length of "{silent}", and the prefix match ignores case. For
					// example, "{SILENT}/x/override.properties" becomes "/x/override.properties"
					// with the listing suppressed.
					overrideFile = silentOverride ? overrideFile.substring(8) : overrideFile;

					// only load an override file if it exists
					if( new File( overrideFile ).exists() ) {
					    overrideProperties = new ObservableProperties(overrideFile, BowRes.getString("BSConfig.5"), true, POLL_FREQUENCY); //$NON-NLS-1$ //$NON-NLS-2$
					    overrideProperties.addObserver(bsc);
					}
				} catch (IOException ioe) {

					// the override file could not be loaded, so drop any override properties
					String message = Message.format(BowRes.res(), "OverrrideLoadError", new Date().toString(), overrideFile, ioe.getMessage());

					System.out.println(message);
					ioe.printStackTrace(System.out);

					// Any override object already assigned is detached and cleared, so lookups
					// fall through to the standard files.
					if (overrideProperties != null) {
						overrideProperties.deleteObserver(bsc);
						overrideProperties = null;
					}
				}

				// check for the properties if it is loaded
				if (overrideProperties != null && overrideProperties.size() > 0 && !silentOverride) {
					String NL = System.getProperty("line.separator");

					Iterator names = overrideProperties.keySet().iterator();
					StringBuffer message = new StringBuffer();

					message.append(Message.format(BowRes.res(), "OverrridePropertiesInEffect", new Date().toString(), overrideFile));
					message.append(NL);

					while (names.hasNext()) {
						String name = (String) names.next();
						String value = overrideProperties.getProperty(name);

						message.append('\t');
						message.append(name);
						message.append("=");
						message.append(value);
						message.append(NL);
					}

					System.out.println(message);
				}

				// This must be set before initHomeDir and initHtmlRoot run. initHtmlRoot calls
				// getProperty, and with the flag still false that call would re-enter this method
				// on the same thread and load every file again.
				initialized = true;

				// This needs to be called after all the config files are initialized
				// Note that it is already synch'd, so reentrance does not cause a problem.
				initHomeDir();

				// This needs to be called after the config files are loaded
				initHtmlRoot();

                // now export set up any properties that need to be set up as system properties.
                // do it from the server properties and not the override.
                exportPropertiesToSystem( serverProperties );                
			} catch (IOException e) {
				// When a standard file fails to load, initialized stays false, so the next caller
				// tries the whole load again.
				String msg = BowRes.res("InitializationError");
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.CONFIG,
													   msg, e);
			}
		}
	}

	/**
	 * Any change reported by an observed file empties the whole cache, so expanded values are
	 * rebuilt on the next lookup.
	 */
	public void update(Observable obj, Object arg) {
		propertyCache.clear();
	}

    /**
     * Get the value for a property key
     * @param key  The key to search for
     * @return    The value of the property
     */
    public static String getProperty(String key) {

        String retval = null;

		// ValueOverride values bypass initialization and the cache entirely. They are still
		// expanded against the current home directory.
		if (valueOverride != null && (retval = valueOverride.getProperty(key)) != null) {
			return StringUtil.replace(retval, bowstDirExpander, getCurrentHomeDirectory());
		}

		if( ! initialized ) {
			initConfigProperties();
		}

		// The cache is skipped while a ValueOverride is installed, because token expansion then
		// uses the override's canonical home directory rather than homeDirCanonical.
		if (valueOverride == null && (retval = (String) propertyCache.get(key)) != null) {
			return retval;
		}


		// Look the property up in each file in turn, the override file first.
		if (overrideProperties != null) {
			// The lookup order is override, valvatia, server, logging, cluster, bootstrap and
			// finally system properties. The first non-null value wins.
			retval = overrideProperties.getProperty(key);
		}

		// If we didn't use it from the override,  then try the valvatia
		if (retval == null) {
			retval = valvatiaProperties.getProperty(key);
		}

		// If we still haven't used it yet, then try the server
		if (retval == null) {
			retval = serverProperties.getProperty(key);
		}

		// If we still haven't used it, try the logging
		if (retval == null) {
			retval = loggingProperties.getProperty(key);
		}

		// If we STILL haven't used it, try the cluster
		if (retval == null) {
			retval = clusterProperties.getProperty(key);
		}

		// then the bootstrap config
		if (retval == null) {
			retval = bootstrapConfig.getProperty(key);
		}

		// last chance: the system properties
		if (retval == null) {
			retval = System.getProperty(key);
		}

		// expand the root directory token and cache the value if it was expanded
		if (retval != null) {
			String newValue = StringUtil.replace(retval, bowstDirExpander, getCurrentHomeDirectory());

			// The identity test caches a value only when StringUtil.replace hands back a different
			// String object, which happens when the root-directory token was expanded. Values with
			// no token are looked up again through every file on each call.
			if (newValue != retval) {
				propertyCache.put(key, newValue);
				retval = newValue;
			}
		}

		return retval;
	}

	/**
	 * Get the value for a property key
	 * @param key  The key to search for
	 * @return    The value of the property
	 */
	public static String getProperty(String key, String defaultVal) {
		String val = getProperty(key);

		if (val == null) {
			return defaultVal;
		}

		return val;
	}

    /**
     * Obscures the given value using the configured obscure handler.
     * @param value the value to obscure
     * @return the obscured value, or null if it could not be obscured
     */
    public static String obscurePropertyValue(String value) {

        String obscuredValue = null;

        if (value != null) {

            ObscureFactory obscureFactory = null;

            // A null input returns null without touching the factory. A failure to get the factory
            // or a handler is logged and also returns null.
            try {

                obscureFactory = ObscureFactory.getInstance();
            } catch (Exception e) {

                String msg = StringUtil.printf(BowRes.getString("BSConfig.6"), "ObscureFactory"); //$NON-NLS-1$ //$NON-NLS-2$

                LogEvent.writeLogEntryMsgWithThrowable(Severity.SEVERE,
                        Component.CONFIG,
                        msg, e);

                return null;
            }

            if (obscureFactory == null) {
                LogEvent.writeLogEntry(Severity.SEVERE,
                        Component.CONFIG,
                        StringUtil.printf(BowRes.getString("BSConfig.7"), "ObscureFactory")); //$NON-NLS-1$ //$NON-NLS-2$

                return null;
            }

            IObscure obscureHandler = (IObscure) obscureFactory.createHandler();

            if (obscureHandler == null) {
                LogEvent.writeLogEntry(Severity.SEVERE,
                        Component.CONFIG,                        
                        StringUtil.printf(BowRes.getString("BSConfig.8"), "IObscure",
                        "valvatia.settings.stringObscureHandler"));

                return null;
            }

            obscuredValue = obscureHandler.obscure(value);
        }

        return obscuredValue;
    }

    public static String getObscuredProperty(String key) {
        String value = getProperty(key);
        if (value != null) {
            // The whole stored value is handed to unObscureValue with no prefix removed, unlike
            // the export path.
            value = unObscureValue(value);
        }
        return value;
    }

    public static String unObscureValue(String obscuredValue) {

        String retValue = null;
        //decrypt the value
        try {
            //Using the Factory to try and get the decryption handler
            ObscureFactory obscureFactory = null;
            obscureFactory = ObscureFactory.getInstance();

            if (obscureFactory == null) {
                LogEvent.writeLogEntry(Severity.SEVERE,
                        Component.CONFIG,
                        StringUtil.printf(BowRes.getString("BSConfig.9"), "ObscureFactory")); //$NON-NLS-1$ //$NON-NLS-2$

                return null;
            }

            IObscure obscureHandler = (IObscure) obscureFactory.createHandler();

            if (obscureHandler == null) {
                LogEvent.writeLogEntry(Severity.SEVERE,
                        Component.CONFIG,
                        StringUtil.printf(BowRes.getString("BSConfig.10"), "IObscure",
                        "valvatia.settings.stringObscureHandler"));

                return null;
            }

            retValue = obscureHandler.unobscure(obscuredValue);
        } catch (Exception e) {

            // Any failure from the factory or handler is logged and turns into null rather than
            // propagating.
            LogEvent.writeLogEntry(Severity.SEVERE,
                    Component.CONFIG,
                    StringUtil.printf(BowRes.getString("BSConfig.11"), obscuredValue)); //$NON-NLS-1$ //$NON-NLS-2$

            return null;
        }
        return retValue;
    }

    /**
     * Get a list of properties that start with the name prefix
     * @param prefix    The prefix to search for
     * @return    The list of properties
     */
    public static Map getPropertiesList(String prefix) {

		if( !initialized ) {
			initConfigProperties();
		}

        // The first standard file with any matching keys supplies the whole list; files are not
        // merged. Override entries are then added on top, replacing equal keys.
        Map m = BSUtil.getPropertiesList(valvatiaProperties, prefix);

        // If the list (m) is null OR is empty (size == 0)
        if (m == null || m.isEmpty()) {
            m = BSUtil.getPropertiesList(serverProperties, prefix);
        }

        // If the list is null or it is empty
        if (m == null || m.isEmpty()) {
            m = BSUtil.getPropertiesList(loggingProperties, prefix);
        }

        // If the list is null or it is empty
        if (m == null || m.isEmpty()) {
            m = BSUtil.getPropertiesList(clusterProperties, prefix);
        }

        /* This will ensure that override properties are used
         * and continue as part of this list
         */
        Map mOverride = BSUtil.getPropertiesList(overrideProperties, prefix);

        // if mOverride has properties
        if (mOverride != null && !mOverride.isEmpty()) {
            m.putAll(mOverride);
        }

        return m;
    }

    /**
     * Get the value for a given key and return true is "true", false otherwise
     * @param key  The key to search
     * @return true of property value is "true", false otherwise
     */
    public static boolean getPropertyBoolean(String key) {

        String strValue = getProperty(key);

        // The value is trimmed and matched to "true" ignoring case; a missing value or any other
        // text gives false.
        if ((strValue != null) && strValue.trim().equalsIgnoreCase("true")) { //$NON-NLS-1$
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets an int property value from the property set. If the value fails to
     * transform into an int, null will be returned
     * @param key the key in the set
     * @return the value of the property as an int if found
     */
    public static Integer getPropertyInt(String key) {
        Integer retval = null;
        String sVal = getProperty(key);

        // An empty string returns null without logging. A whitespace-only value passes this test,
        // trims to "", and fails parsing, which is logged.
        if (sVal != null && sVal.length() > 0) {
            try {
                sVal = sVal.trim();
                retval = new Integer(sVal);
            } catch (NumberFormatException nfe) {
            LogEvent.writeLogEntryMsgWithThrowable( Severity.ERROR,
                                                    Component.CONFIG,
                                                    StringUtil.printf( BowRes.getString("BSConfig.12"),
                                                    key, sVal ),
                                                    nfe );
            }
        }
        return retval;
    }

    /**
     * Overload of getPropertyInt(String). If the value is not found or it fails
     * to transform into an int, then the default value is returned.
     * @param key the key in the set
     * @param defaultValue this int is returned if a value for the key cannot be
     * found or the parsing failed
     */
    public static int getPropertyInt(String key, int defaultValue) {
        int retval = defaultValue;
        String sVal = getProperty(key);

        // Missing, empty or unparsable values all yield defaultValue; only the unparsable case is
        // logged.
        if (sVal != null && sVal.length() > 0) {
            try {
                sVal = sVal.trim();
                retval = Integer.parseInt(sVal);
            } catch (NumberFormatException nfe) {
             LogEvent.writeLogEntryMsgWithThrowable( Severity.ERROR,
                                                     Component.CONFIG,
                                                     StringUtil.printf( BowRes.getString("BSConfig.13"),
                                                     key, sVal ),
                                                     nfe );
            }
        }
        return retval;
    }

    public static long getPropertyLong(String key, long defaultValue) {
        long retval = defaultValue;
        String sVal = getProperty(key);

        if (sVal != null && sVal.length() > 0) {
            sVal = sVal.trim();

            try {
                retval = Long.parseLong(sVal);
            } catch (NumberFormatException nfe) {
                LogEvent.writeLogEntryMsgWithThrowable( Severity.ERROR,
                                                         Component.CONFIG,
                                                         StringUtil.printf( BowRes.getString("BSConfig.14"),
                                                         key, sVal ),
                                                         nfe );
            }
        }
        return retval;
    }

    /**
     * Initialize the home directory to be used.
     * NOTE: this method MUST be synchronized.
     */
    private static synchronized void initHomeDir() {

        // Make sure that the home directory isn't already set
        if (homeDir != null) {
            return;
        }

        // Always try to get the home directory from the booststrap file first.
        String rootFromBootstrap = bootstrapConfig.getProperty(RUNTIME_ROOT_DIRECTORY);
        String rootFromSystem = System.getProperty(RUNTIME_ROOT_DIRECTORY);
        // fail if the root directory is set nowhere, or set differently in the bootstrap config and the system properties
        if (rootFromBootstrap == null && rootFromSystem == null) {
            String message = StringUtil.printf(BowRes.getString("BSConfig.15"), RUNTIME_ROOT_DIRECTORY);
            System.out.println(message);
            throw new RuntimeException(message);
        }

        if (rootFromBootstrap != null && rootFromSystem != null) {
            if (!rootFromBootstrap.equals(rootFromSystem)) {
                String message = StringUtil.printf(BowRes.getString("BSConfig.17"), RUNTIME_ROOT_DIRECTORY, rootFromBootstrap,
                                       rootFromSystem);
                System.out.println(message);
                throw new RuntimeException(message);
            } else {
                String message = StringUtil.printf(BowRes.getString("BSConfig.16"), RUNTIME_ROOT_DIRECTORY, rootFromBootstrap);
                System.out.println(message);
            }
        }

        // check for it in the bootstrap file
        if (rootFromBootstrap != null) {
            // The bootstrap value wins when both are present and equal.
            homeDir = new File(rootFromBootstrap);
        }
        // Copy over from the system properties if it isn't in the bootstrap
        else {
            homeDir = new File(rootFromSystem);
        }

        try {
            homeDirCanonical = homeDir.getCanonicalPath();
        } catch (IOException e) {
            // A failed canonicalization leaves "UNKNOWN", but a path that is not a directory still
            // throws below.
            homeDirCanonical = "UNKNOWN";
        }

        if (!homeDir.isDirectory()) {
            throw new RuntimeException(StringUtil.printf(BowRes.getString("BSConfig.18"), homeDir.getPath()));
        }
    }

    /**
     * Gets the ObservableProperties object for one of the config files
     * @param prop  the identifier for the file
     * @return the appropriate ObservableProperties object
     */
    public static ObservableProperties getPropertiesObject(String prop) {

		if( !initialized ) {
			initConfigProperties();
		}
        // A null prop throws here, and an unknown name returns null. The override entry is null
        // when no override file exists.
        if (prop.equals(VALVATIA_BASE_FILENAME)) {
            return valvatiaProperties;
        } else if (prop.equals(SERVER_BASE_FILENAME)) {
            return serverProperties;
        } else if (prop.equals(CLUSTER_BASE_FILENAME)) {
            return clusterProperties;
        } else if (prop.equals(LOGGING_BASE_FILENAME)) {
            return loggingProperties;
        } else if (prop.equals(OVERRIDE_BASE_FILENAME)) {
            return overrideProperties;
        } else {
            return null;
        }
    }

    /** retrieve the home directory as a string
     * @returns  the products root folder name
     */
    public static String getHomedir() {

        String overridenValue;

        if (valueOverride != null && (overridenValue = valueOverride.getHomedir()) != null) {
            return overridenValue;
        }

        // Only the home directory is resolved here; the property files are not loaded.
        if (homeDir == null) {
            initHomeDir();
        }

        return homeDir.getPath();
    }

    /** retrieve the canonical form of the home directory as a string
     * @return  the products root folder name
     */
    public static String getHomedirCanonical() {

        String overridenValue;        
        
        if (valueOverride != null && (overridenValue = valueOverride.getHomedirCanonical()) != null) {
            return overridenValue;
        }

        if (homeDir == null) {
            initHomeDir();
        }

        return homeDirCanonical;
    }

    /** retrieve the html root directory as a string
     * @returns  the html root folder name
     */
    public static String getHtmlRootDir() {

        String overridenValue;
        
        if (valueOverride != null && (overridenValue = valueOverride.getHtmlRootDir()) != null) {
            return overridenValue;
        }

        // The HTML root is computed once, during the first full load.
        if (!initialized) {

            // Forces a synchronized call, in case getHtmlRootDir is called directly first
            initConfigProperties();
        }

        return htmlRootDir;
    }

    /**
     * Get the version of Valvatia.
     * @return the version
     */
    public static String getVersion() {
        // The version is fetched once and reused; a null result is fetched again on the next call.
        if (strVersion == null) {
			strVersion = ServerVersion.getCurrentVersion();
        }

        return strVersion;
    }

    /**
     * Return if the Valvatia app is running on a server or workstation
     * @return true if we are on the server
     */
    public static boolean isRunningOnServer() {
        return getPropertyBoolean(RUNTIME_RUNNINGONSERVER);
    }

    /**
     * Combines {@link #getHomedir() homedir} with config file path separator  and given base file name.
     * @param baseFileName base file name of specific config file.
     * @return combined filename
     */
    public static String getConfigFilePath(String baseFileName) {
        // For example, home "/opt/bs" and "server.properties" give
        // "/opt/bs/config/server.properties" where the separator is '/'.
        return (new StringBuffer())
                .append(getHomedir())
                .append(File.separatorChar)
                .append("config")
                .append(File.separatorChar)
                .append(baseFileName).toString();
    }

    /*
     * simple method to return the start time of the server. this is set the first
     * time the BSConfig class gets loaded
     */
    /**
     * Reports the system time in milliseconds when the server started
     * @return the time (in milliseconds) of the system when the server started
     */
    public static long getStartTime() {
        return startTime;
    }

    /**
     * Reports the uptime for the server
     * @return the time since the server was started, as days and hh:mm
     */
    public static String getServerUpTime() {
        long timeDiff = System.currentTimeMillis() - startTime;
        // The remainders fall from days to hours to minutes, and seconds are dropped. For example,
        // 90,061,000 ms is 1 day, then 3,661,000 ms gives 1 hour, then 61,000 ms gives 1 minute,
        // producing "1 day(s) 01:01".
        long days = (timeDiff / (24 * 60 * 60 * 1000));
        timeDiff = timeDiff % (24 * 60 * 60 * 1000);
        long hours = timeDiff / (60 * 60 * 1000);
        timeDiff = timeDiff % (60 * 60 * 1000);
        long minutes = timeDiff / (60 * 1000);
        DecimalFormat timeFormat = new DecimalFormat();
        String upTime;

        timeFormat.setMinimumIntegerDigits(2);
        upTime = days + " day(s) " + timeFormat.format(hours) + ":" + timeFormat.format(minutes);

        return upTime;
    }

    /**
     * Initializes the html root variable. This is only done once.
     */
    private static void initHtmlRoot() {
        // The value goes through getProperty, so a root-directory token in server.htmlRoot is
        // expanded. A missing, empty or uncanonicalizable value becomes "UNKNOWN".
        String tmp = getProperty("server.htmlRoot");

        if ((tmp == null) || (tmp.length() == 0)) {
            htmlRootDir = "UNKNOWN";
        } else {
            File f = new File(tmp);

            try {
                htmlRootDir = f.getCanonicalPath();
            } catch (IOException e) {
                htmlRootDir = "UNKNOWN";
            }
        }
    }

    /**
     * Verifies that the available version satisfies the requested version.
     * @return null if the requested version is satisfied, an error message otherwise
     */
    public static String testVersion(String sReqVersion) {
        try {
            String sAvailVersion = getVersion();

            if (sReqVersion == null || sAvailVersion == null) {
                return null;
            }

            // Versions are compared token by token, with tokens split on spaces and dots, and the
            // first differing token decides. For example, required "5.10" against available "5.9"
            // fails because 9 < 10 numerically. Required "5.2b" against available "5.2c" passes
            // because 'c' > 'b'. Extra available tokens are ignored.
            StringTokenizer reqVersion = new StringTokenizer(sReqVersion, " .");
            StringTokenizer availVersion = new StringTokenizer(sAvailVersion, " .");

            int numReqTokens = reqVersion.countTokens();

            for (int i = 0; i < numReqTokens; i++) {
                String sReqToken = "";
                int reqVersionPart = -1;
                char reqAlphaUpgrade = 0;
                String sAvailToken = "";
                int availVersionPart = -1;
                char availAlphaUpgrade = 0;

                try {
                    sReqToken = reqVersion.nextToken();
                    reqVersionPart = Integer.parseInt(sReqToken);
                } catch (NumberFormatException e) {
                    // maybe it has an alpha patch/upgrade value
                    for (int k = 0; k < sReqToken.length() && reqAlphaUpgrade == 0; k++) {
                        char c = sReqToken.charAt(k);

                        if (Character.isLetter(c)) {
                            reqAlphaUpgrade = c;
                            sReqToken = sReqToken.substring(0, k);
                            reqVersionPart = Integer.parseInt(sReqToken);
                        }
                    }
                    // A required token that is neither numeric nor number-plus-letter, such as
                    // "2-1", makes the whole requirement count as satisfied.
                    if (reqAlphaUpgrade == 0) // no alpha upgrade found, so accept it
						return null;
                }

                try {
                    sAvailToken = availVersion.nextToken();
                    availVersionPart = Integer.parseInt(sAvailToken);
                } catch (NumberFormatException e) {
                    // maybe it has an alpha patch/upgrade value
                    if (sAvailToken.equals("NewDevelopment") || sAvailToken.equalsIgnoreCase("main")) //$NON-NLS-1$ //$NON-NLS-2$
						return null;

                    for (int j = 0; j < sAvailToken.length() && availAlphaUpgrade == 0; j++) {
                        if (Character.isLetterOrDigit(sAvailToken.charAt(j)) && !Character.isDigit(sAvailToken.charAt(j))) {
                            availAlphaUpgrade = sAvailToken.charAt(j);
                            sAvailToken = sAvailToken.substring(0, j);
                            availVersionPart = Integer.parseInt(sAvailToken);
                        }
                    }

                    if (availAlphaUpgrade == 0)
						return StringUtil.printf(kVersionError, sReqVersion);
                } catch (NoSuchElementException e) {
					return StringUtil.printf(kVersionError, sReqVersion);
				}

                // With equal numbers, a requirement carrying a letter fails against a plain
                // number, while an available letter over a plain required number passes.
                if (availVersionPart < reqVersionPart || (reqAlphaUpgrade != 0 && availAlphaUpgrade == 0)) {
					return StringUtil.printf(kVersionError, sReqVersion);
				}
                else if (availVersionPart > reqVersionPart || (reqAlphaUpgrade == 0 && availAlphaUpgrade != 0)) {
					return null;
				}
                // we now know that availVersionPart == reqVersionPart
                else {
	                // Letters are compared case-insensitively, by character code.
	                if (availAlphaUpgrade != 0 && reqAlphaUpgrade != 0) {
                        availAlphaUpgrade = Character.toLowerCase(availAlphaUpgrade);
                        reqAlphaUpgrade = Character.toLowerCase(reqAlphaUpgrade);
                        if (availAlphaUpgrade > reqAlphaUpgrade)
							return null;

                        if (availAlphaUpgrade < reqAlphaUpgrade)
							return StringUtil.printf(kVersionError, sReqVersion);
                    }
                }
            }
        } catch (Exception e) {
            return StringUtil.printf(kVersionError, sReqVersion);
        }

        return null;
    }

	/*
	 * Releases the current property files and loads them again.
	 */
	public static void reset() {
		// Old files are marked for removal and the home directory is forgotten, so the reload
		// re-reads the root directory setting. The expanded-value cache is kept. Before the first
		// load (SetTimeStamp run on its own) there are no files to remove.
		if (initialized) {
			if( overrideProperties != null ) {
				overrideProperties.markForRemove();
			}
			valvatiaProperties.markForRemove();
			serverProperties.markForRemove();
			clusterProperties.markForRemove();
			loggingProperties.markForRemove();
		}
		initialized = false;
		homeDir = null;
		initConfigProperties();
	}

	public static void completeReset() {
		// This also drops values expanded with the previous home directory.
		propertyCache.clear();
		reset();
	}
	
	/**
	 * uses value override if it's set
	 */
	private static String getCurrentHomeDirectory(){
		String currentHome =  null;
        if (valueOverride != null) {
            // The override's canonical home wins. Otherwise the result is homeDirCanonical, which
            // is null before initHomeDir and "UNKNOWN" if canonicalization failed.
            currentHome = valueOverride.getHomedirCanonical();
        }

		if( currentHome == null) {
			currentHome = homeDirCanonical;
		}
		
		return currentHome;
	}

	/**
	 * Lets you override the configured values to allow multi homedir configurations.
	 */
	static public class ValueOverride {
        
		/**
		 * Each method returning null means no override, and callers then use the configured value.
		 * Subclasses replace only the methods they need.
		 */
		public String getProperty(String key){
			return null;
		}

		public String getHomedir(){
			return null;
		}

		public String getHomedirCanonical(){
			return null;
		}

		public String getHtmlRootDir(){
			return null;
		}
	}
}
