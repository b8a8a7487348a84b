package com.valvatia.appserver.log4j;

import com.valvatia.appserver.logmanager.Severity;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 
 * This is a wrapper for log4j.Category.
 * 
 */
public class FactoryCategory extends LogCategory {

  /**
   * Private: instances come only from the static factories, which always set logger.
   */
  private FactoryCategory() {
  }
  
  public static FactoryCategory getCategory(String name) {
    // Makes sure log4j is configured before the first logger is fetched.
    LogManagerWrapper.init();
    FactoryCategory fc = new FactoryCategory();
    fc.logger = Logger.getLogger(name);
    return fc;   
  }
  
  /**
   *  Returns a category only if INFO logging is enabled for it, otherwise null.
   *  
   *  After checking this, one could use Category.info to perform the logging. 
   */
  public static FactoryCategory getInfoLevelCategory(String name) {
    // Returns null instead of a category when INFO is off, so callers must check for null.
    LogManagerWrapper.init(); //usually already initialized 
    Logger log = Logger.getLogger(name);
    if (log.isInfoEnabled() == false)
      return null;
    
    FactoryCategory fc = new FactoryCategory();
    fc.logger = log;
    return fc;   
  }  
  
  /**
   * @see org.apache.log4j.Category#warn(java.lang.Object, java.lang.Throwable)
   */
  public void warn(Object message, Throwable t) {
    logger.warn(message, t);
  }
  
  /**
   * @see org.apache.log4j.Category#warn(java.lang.Object)
   */
  public void warn(Object message) {
    logger.warn(message);
  }
  
  /**
   * @see org.apache.log4j.Category#error(java.lang.Object, java.lang.Throwable)
   */
  public void error(Object message, Throwable t) {
    logger.error(message, t);
  }  
  
  /**
   * @see org.apache.log4j.Category#error(java.lang.Object)
   */
  public void error(Object message) {
    logger.error(message);
  }
  
  /**
   * @see org.apache.log4j.Category#fatal(java.lang.Object, java.lang.Throwable)
   */
  public void fatal(Object message, Throwable t) {
    logger.fatal(message, t);
  }  
  
  /**
   * @see org.apache.log4j.Category#fatal(java.lang.Object)
   */
  public void fatal(Object message) {
    logger.fatal(message);
  }

  /**
   * Mapping: 0 OFF, 1 FATAL, 2 ERROR, 3 WARN, 4 INFO, 5 DEBUG; any other value, negatives
   * included, gives INFO.
   */
  public static Level mapSeverityTolog4jPriority(int severity) {
    Level level = null;
    switch (severity) {
    	case Severity.ERROR: level = Level.ERROR; break;
    	case Severity.SEVERE:	level = Level.FATAL; break;
    	case Severity.WARNING:	level = Level.WARN;  break;
    	case Severity.INFORMATION:	level = Level.INFO;  break;
    	case Severity.DEBUG:	level = Level.DEBUG;  break;
    	case 0: level = Level.OFF;  break;
    	default: level = Level.INFO;  break;
    }  
    return level;
  }
  
  /**
   * @see org.apache.log4j.Category#log(org.apache.log4j.Priority, java.lang.Object, java.lang.Throwable)
   * 
   * map severity levels to log4j logging levels
   */
  public void log(int severity, Object message, Throwable t) {
    Level level = mapSeverityTolog4jPriority(severity);
    logger.log(level, message, t);
  }

  /**
   * @see org.apache.log4j.Category#log(org.apache.log4j.Priority, java.lang.Object)
   */
  public void log(int severity, Object message) {
    Level level = mapSeverityTolog4jPriority(severity);
    logger.log(level, message);
  }

}
