package com.valvatia.appserver.log4j;

import com.valvatia.BSConfig;

import java.net.URL;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.FileWatchdog;
import org.apache.log4j.spi.LoggerRepository;

/**
 * 
 * Extension of PropertyConfigurator that intercepts log4j configuration
 * to supply the "valvatia.rootDirectory" key.
 * 
 * log4j property files may reference other properties within them e.g.
 *    log4j.appender.R.File=${valvatia.rootDirectory}/log/ps_errors.log
 *    
 * The "valvatia.rootDirectory" value (the root installation directory)
 * is put in the Properties that are sent to the registered log4j classes. 
 * 
 */
public class ValvatiaPropertyConfigurator extends PropertyConfigurator {

  /**
   * watchdog to reread the log4j configuration file in case it has changed
   */
  static class ValvatiaPropertyWatchdog extends FileWatchdog {
    
    /**
     * doOnChange builds a new ValvatiaPropertyConfigurator, so every reread also gets
     * valvatia.rootDirectory.
     */
    ValvatiaPropertyWatchdog(String filename) {
       super(filename);
    }
    /**
    Call {@link PropertyConfigurator#doConfigure(String, 
    org.apache.log4j.spi.LoggerRepository)} with the
    <code>filename</code> to reconfigure log4j.*/
    public void doOnChange() {
       (new ValvatiaPropertyConfigurator()).doConfigure(filename,
                           LogManager.getLoggerRepository());	
    }
  }
  /**
   * The file and URL forms of doConfigure in PropertyConfigurator load a Properties object and
   * pass it to the override below.
   */
  public static void configure(String configFilename) {
    (new ValvatiaPropertyConfigurator()).doConfigure(configFilename, LogManager.getLoggerRepository());
  }
  public static void configure(URL configURL) {
    (new ValvatiaPropertyConfigurator()).doConfigure(configURL, LogManager.getLoggerRepository());
  }    
  public static void configure(Properties properties) {
    (new ValvatiaPropertyConfigurator()).doConfigure(properties, LogManager.getLoggerRepository());
  }    
  /**
   * The delay is in milliseconds between checks of the file.
   */
  public static void configureAndWatch(String configFilename, long delay) {
    ValvatiaPropertyWatchdog pdog = new ValvatiaPropertyWatchdog(configFilename);
    pdog.setDelay(delay);
    pdog.start();
  }
  
  /**
   * set ${valvatia.rootDirectory} in the properties before passing to 
   * log4j
   * 
   * @param properties
   */
  public static void dynamicallyLoadValvatiaProperties(Properties properties) {
    // set valvatia.rootDirectory
	  String rootDirectory = BSConfig.getProperty("valvatia.rootDirectory");
	  // Properties rejects a null value, so an unset root directory makes configuration throw
	  // NullPointerException.
	  properties.setProperty("valvatia.rootDirectory", rootDirectory);
    
  }
  
  public void doConfigure(Properties properties, LoggerRepository hierarchy) {
    // Must run before super.doConfigure so ${valvatia.rootDirectory} references in the file
    // resolve.
    dynamicallyLoadValvatiaProperties(properties);
    super.doConfigure(properties, hierarchy);
  }
}
