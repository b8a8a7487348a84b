package com.valvatia.designer.core;

import com.valvatia.designer.core.util.LicenseHelper;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * The main plugin class to be used in the desktop.
 * Contains methods used to start up the plugin, or to get it's class loader, etc...
 */
public class DesignerCorePlugin extends Plugin {
	
	//The shared instance.
	private static DesignerCorePlugin plugin;
	
	private static final String VALVATIA_OVERRIDE_PROPERTY_NAME = "valvatia.overrideProperties";
	private static final String VALVATIA_OVERRIDE_PROPERTY_FILENAME = "override.properties";

	private static final String PROPERTY_VALVATIA_LOG_DIRECTORY = "logging.driver.eventSink.directory";
	private static final String PROPERTY_VALVATIA_LOG_PREFIX = "logging.driver.eventSink.prefix";
	private static final String PROPERTY_VALVATIA_LOG_INTERVAL = "logging.event.flush.interval";
	private static final String VALVATIA_LOG_PREFIX="designer_event_";
	private static final String KEY_OVERRIDE_PROP = "valvatia.overrideProperties";
	private static final String PROPERTY_LOG4J_CONFIG_FILE = "valvatia.logging.log4j.configFile";
	private static final String SYS_PROPERTY_LOG4J_DIRECTORY = "valvatia.designer.logging.directory";
	
	private static Map overridenProperties = null;

	/**
	 * The constructor
	 */
	public DesignerCorePlugin(IPluginDescriptor descriptor) {
		super(descriptor);
		
		// Must be set before anything below, since log() and getPluginRelativeFileName read this
		// static instance.
		plugin = this;
		// Called again in startup(); a root directory set here lets that call return at once.
		setValvatiaRootDirectory();

		//Install our generic MultiplePluginClassLoader
		ServiceClassLoader.setPrimaryClassLoader(new MultiplePluginClassLoader());
		
		//Make sure we do the install first time stamp logic
		LicenseHelper.ensureInstallTimestamp();
		
		//Set system property for class compiler directory (compiler bundle)
		//  %installdir%/compiler.
		System.setProperty("com.valvatia.designer.compiler_directory", getPluginRelativeFileName("compiler", "", false));
	}
	
	public void initializeLogging() {
		Platform.addLogListener(new DesignerLogListener());	
		setValvatiaOverrideSystemProperty();
	}
	
	// locate the base override.properties (preference or plugin config folder)
	// unless the system property is already set, then build the override properties
	private void setValvatiaOverrideSystemProperty()
	{
		// An override path already given as a system property is left alone, and no logging
		// defaults are applied.
		if(System.getProperty(VALVATIA_OVERRIDE_PROPERTY_NAME) != null) {
			return;
		}
		String baseOverridePropsPath=getPluginPreferences().getString(VALVATIA_OVERRIDE_PROPERTY_NAME);
		// With no preference, this defaults to <install>/config/override.properties; if the
		// install URL cannot be resolved, the path stays empty.
		if (baseOverridePropsPath == null || baseOverridePropsPath.length()==0) {
			URL pluginInstallURL=getPluginInstallURL();
			baseOverridePropsPath="";
			try {
				pluginInstallURL=Platform.resolve(pluginInstallURL);
				baseOverridePropsPath=constructOverridePropertiesPath(new Path(pluginInstallURL.getPath())).makeAbsolute().toString();
			} catch (IOException e) {
			}
		} 
		IPath pluginStateLocation=getStateLocation();
		// The defaults are built even when no override file exists.
		createOverrideProperties(baseOverridePropsPath, pluginStateLocation);
	}
	
	// load existing override properties, if the file exists, and apply
	// the designer logging defaults on top of them
	private boolean createOverrideProperties(String baseOverridePropsPath, IPath pluginStateLocation)
	{
		File oldPropsFile = new File(baseOverridePropsPath);
		Properties props=new Properties();
		try {
		    // A missing file gives an empty set; the defaults below are still applied.
		    if(oldPropsFile.exists()) {
			    FileInputStream is = new FileInputStream(oldPropsFile);
		        props.load(is); // may throw IOException
			    is.close();
		    }
		} 
		catch (FileNotFoundException fnfe) { 
		   // if override file does not exist, existing properties will
		   // not be preserved (which is OK)
		} catch (IOException e) {
			//Should never occur
		}
		//Default value of logging.flush level evt/sec
		props.setProperty(PROPERTY_VALVATIA_LOG_INTERVAL, "1");
		// These keys, like the flush interval above, replace any value read from the override
		// file.
		props.setProperty(PROPERTY_VALVATIA_LOG_PREFIX, VALVATIA_LOG_PREFIX);
		// Logs go to <state location>/logs, which is also exported as a system property for log4j
		// below.
		IPath valvatiaLogPath = new Path(pluginStateLocation.toOSString() + "/logs");
		props.setProperty(PROPERTY_VALVATIA_LOG_DIRECTORY, valvatiaLogPath.toOSString());

		String log4jConfigFilePath = getPluginRelativeFileName("config/log4j.properties");
		props.setProperty(PROPERTY_LOG4J_CONFIG_FILE, log4jConfigFilePath);
		System.setProperty(SYS_PROPERTY_LOG4J_DIRECTORY, valvatiaLogPath.toOSString());

		// The map is published before the log directory is created, so readers see it even if
		// mkdirs fails.
		overridenProperties = props;
		File logdir = valvatiaLogPath.toFile();
		if (!logdir.exists()) {
			try {
				logdir.mkdirs();
			}
			catch (Exception e) {
				//Should never occur
			}
		}
		return true;
	}

	public static Map getOverridenProperties() {
		return overridenProperties;
	}
	

	private IPath constructOverridePropertiesPath(IPath pluginRoot) {
		// Example: the root /opt/x gives /opt/x/config/override.properties.
		return new Path (pluginRoot.toString() + "/config" + '/' + VALVATIA_OVERRIDE_PROPERTY_FILENAME);
	}

	/**
	 * Returns the shared instance.
	 */
	public static DesignerCorePlugin getDefault() {
		return plugin;
	}
	
	/**
	 * 
	 * @return Unique id for the Valvatia Desktop Plugin
	 */
	public static String getUniqueIdentifier() {
		// Before the constructor has run there is no instance, so the constant id is used.
		if (getDefault() == null) {
			return ICoreEclipseConstants.PLUGIN_ID;
		} // end if
		return getDefault().getDescriptor().getUniqueIdentifier();
	}
	
	/**
	 * Log the exception.
	 * @param severity
	 * @param message
	 * @param e
	 */
	public void log(int severity, String message, Exception e) { 
		IStatus status = createStatus(severity, message, e);
		ILog log = getDefault().getLog();
		if (log != null) {
			log.log(status);
		} // end if
	} // end log

	/**
	 * Returns an an absolute URL for the install directory 
	 * corresponding to this plugin.
	 * @return Absolute URL for the install directory corresponding to this plugin. 
	 * null is returned if an error occurs.
	 */ 
	public URL getPluginInstallURL() {
		URL pluginURL = getDescriptor().getInstallURL();
		URL localPluginURL = null;
		try {
			// Resolves the platform install URL to a local one; on failure this logs and returns
			// null.
			localPluginURL = Platform.resolve(pluginURL);
		} // end try
		catch (IOException e) {
			log(IStatus.ERROR, Messages.getString("DesignerCorePlugin.Error_getting_the_install_directory"), e); //$NON-NLS-1$
		} // end catch

		return  localPluginURL;
	} // end getURL

	/**
	 * Makes sure the valvatia.rootDirectory system property is set,
	 * taking it from the plugin preferences if needed.
	 * @return true if the root directory is available
	 */
	private boolean setValvatiaRootDirectory()
	{
		// A non-empty system property wins over the preference.
		String rootDir = System.getProperty("valvatia.rootDirectory");
		if (rootDir != null && rootDir.length()>0) {
			return true;
		}
		rootDir = getPluginPreferences().getString("valvatia.rootDirectory");
		if (rootDir != null && rootDir.length()>0) {
			File f = new File(rootDir);
			// A preference naming a missing directory is logged and not applied, so startup skips
			// the logging setup.
			if (f.exists()) {
				System.setProperty("valvatia.rootDirectory", rootDir);
				return true;
			}
			String message = StringUtil.printf(Messages.getString("DesignerCorePlugin.the_core_plugin_preferences.ini_has_invalid_value_for_valvatia.rootDirectory___1"), rootDir);
			log(IStatus.ERROR, message, null);
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#startup()
	 */
	public void startup() throws CoreException {
		super.startup();
		// Logging and the override properties are set up only when a root directory is available.
		if (setValvatiaRootDirectory()) {
			initializeLogging();
		}		
	}
	
	/**
	 * Create the IStatus
	 */
	private IStatus createStatus(int severity, String message, Exception e) {
		return new Status(
			severity, 
			getUniqueIdentifier(), 
			100, 
			message, 
			e);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#shutdown()
	 */
	public void shutdown() throws CoreException {
		super.shutdown();
		// Preferences are written only when they have changed.
		if (getPluginPreferences().needsSaving()) {
			savePluginPreferences();
		}
	}

	/**
	 * @return IWorkspace
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
	
	/**
	 * Return a file relative to this plugin.
	 * 
	 * @param relativePath
	 * @return String the path to the file
	 */
	public static String getPluginRelativeFileName(final String relativePath) {
		// Returns null on failure, after printing the stack trace.
		return getPluginRelativeFileName(relativePath, null, true);
	}

    /**
     * Return a file relative to this plugin.
     * 
     * @param relativePath
     * @return String the path to the file
     */
    private static String getPluginRelativeFileName(final String relativePath, String defaultprop, boolean showError) {
    
        try
        {
            // Reads the static instance, so this fails until the constructor has assigned it; any
            // failure returns defaultprop.
            URL installURL = plugin.getDescriptor().getInstallURL();
            URL fileURL = Platform.resolve(new URL(installURL, relativePath));
            defaultprop = fileURL.getPath();
        }
        catch(Throwable t)
        {
            if(showError) {
                t.printStackTrace();
            }
        }
    
        // For example, the constructor's ("compiler", "", false) gives "" without output if
        // resolving fails.
        return defaultprop;
    }
}
