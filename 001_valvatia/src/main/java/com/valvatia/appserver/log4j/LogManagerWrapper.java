/*
 * Configures log4j once per process from the file or URL named by the
 * valvatia.logging.log4j.configFile property, then lets callers look up appenders by name. init
 * picks the XML or properties configurator from the name's suffix, a URL or a local path from its
 * scheme, and whether to watch the file from the interval property. It keeps a configurator
 * wrapper that getAppender queries afterwards. init is synchronized and guarded by isInitialized,
 * and getAppender calls it first, so appender lookups never run against an unconfigured log4j.
 */
package com.valvatia.appserver.log4j;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * 
 * Wrapper that configures log4j from the file or URL named in the
 * application configuration properties.
 * 
 */
public class LogManagerWrapper {

    private LogManagerWrapper() {
    }

    private static boolean isXmlConfig = false;

    private static boolean isUrlConfig = false;

    private static boolean isInitialized = false;

    private static final boolean isDebug = false;

    private static PropertyConfiguratorWrapper propConfig = null;

    private static DOMConfiguratorWrapper domConfig = null;

    public static synchronized void init() {
        if (isInitialized == false) {
            String fileName = BSConfig.getProperty("valvatia.logging.log4j.configFile");                
            String intervalStr = BSConfig.getProperty("valvatia.logging.log4j.watchInterval");
            // A null or blank name is reported and init returns with isInitialized still false, so
            // every later call checks the property again.
            if (fileName == null || fileName.trim().length() == 0) {
                String extStrPattern = Messages
                        .getString("LogManagerWrapper.0");
                String extStrMessage = StringUtil
                        .printf(extStrPattern, fileName);
                processError(extStrMessage);
                return;
            }

            // get the watch interval if specified; -1 means no watching
            long interval = -1;
            try {
                // A missing or non-numeric value makes the Integer constructor throw, which is
                // swallowed and leaves -1; "60000" gives 60000, the delay passed to the log4j
                // watchdog.
                interval = (new Integer(intervalStr)).longValue();
            } catch (Exception ex) {
            }

            // determine the config type from the filename
            fileName = fileName.trim();
            URL url = null;

            if (fileName.toLowerCase().startsWith("http://")
                    || fileName.toLowerCase().startsWith("https://")) {
                isUrlConfig = true;
                try {
                    url = new URL(fileName);
                } catch (MalformedURLException urlEx) {
                    // A malformed URL aborts init before log4j is touched, leaving isInitialized
                    // false.
                    processError(urlEx.toString());
                    return;
                }
            } else {
                isUrlConfig = false;
            }

            // Only a case-insensitive ".xml" suffix selects the DOM configurator. Any other name,
            // such as "log4j.properties", is read as a properties file.
            if (fileName.toLowerCase().endsWith(".xml")
                    || fileName.toLowerCase().endsWith(".xml")) {
                isXmlConfig = true;
            } else {
                isXmlConfig = false;
            }

            // ------------- configure log4j -------------
            if (isXmlConfig) {
                // URL configurations are read once and never watched. For local files, watching
                // starts only when the interval is above zero, so 0 and -1 both configure once.
                if (isUrlConfig) {
                    DOMConfigurator.configure(url);
                } else {
                    if (interval > 0) {
                        DOMConfigurator.configureAndWatch(fileName, interval);
                    } else {
                        DOMConfigurator.configure(fileName);
                    }
                }
            } else {
                if (isUrlConfig) {
                    // Property files go through ValvatiaPropertyConfigurator so
                    // ${valvatia.rootDirectory} is defined; XML files do not get that key.
                    ValvatiaPropertyConfigurator.configure(url);
                } else {
                    if (interval > 0) {
                        ValvatiaPropertyConfigurator.configureAndWatch(
                                fileName, interval);
                    } else {
                        ValvatiaPropertyConfigurator.configure(fileName);
                    }
                }
            }

            try {
                // -------- initialize the configurator ---------
                if (isXmlConfig) {
                    // The XML wrapper is always built from fileName, even when the configuration
                    // came from a URL.
                    domConfig = new DOMConfiguratorWrapper(fileName);
                } else {
                    if (isUrlConfig) {
                        propConfig = new PropertyConfiguratorWrapper(url);
                    } else {
                        propConfig = new PropertyConfiguratorWrapper(fileName);
                    }
                }
            } catch (Exception ex) {
                // If a wrapper cannot be built, log4j is already configured but isInitialized
                // stays false. The next init call then configures log4j again and retries the
                // wrapper.
                ex.printStackTrace();
                return;
            }

            isInitialized = true;
            
            // system loggers do not pass their output to parent loggers
            Logger logger = null;
            // With additivity off, events on these system loggers reach only the appenders
            // attached to them, not those of their ancestors.
            logger = Logger.getLogger("valvatia.system.builderCalls"); 
            logger.setAdditivity(false);
            logger = Logger.getLogger("valvatia.system.modelActions");
            logger.setAdditivity(false);
            logger = Logger.getLogger("valvatia.system.profileSelection");
            logger.setAdditivity(false);
            logger = Logger.getLogger("valvatia.system.regen");
            logger.setAdditivity(false);
            logger = Logger.getLogger("valvatia.system.request");
            logger.setAdditivity(false);
            logger = Logger.getLogger("valvatia.system.webservice.serviceCall");
            logger.setAdditivity(false);
            logger = Logger.getLogger("valvatia.system.webservice.incomingSOAPRequest");
            logger.setAdditivity(false);
            logger = Logger.getLogger("valvatia.system.debugTracing");
    		logger.setAdditivity(false);
        }
    }

    public static Appender getAppender(String appenderName) {
        init(); // set up log4j if necessary
        Appender appender = null;
        // When init failed before a wrapper was stored, the matching wrapper field is still null
        // and the method returns null.
        if (isXmlConfig) {
            if (domConfig != null) {
                appender = domConfig.findAppenderByReference(appenderName);
            }
        } else {
            if (propConfig != null) {
                appender = propConfig.getAppender(appenderName);
            }
        }
        return appender;
    }

    /**
     * Send an error message to LogEvent.
     * 
     * @param msg
     */
    public static void processError(String msg) {
        // Every configuration error is logged at ERROR severity under the MODEL component.
        LogEvent.writeLogEntry(Severity.ERROR, Component.MODEL, msg);
    }
    
    public static void processDebug(String msg) {}    

    public static void main(String[] args) {
    }
}
