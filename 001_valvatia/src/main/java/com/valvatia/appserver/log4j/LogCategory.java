package com.valvatia.appserver.log4j;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Info and debug calls delegate to logger; the static getters always return FactoryCategory
 * instances.
 */
public class LogCategory
{
  // The log4j logger all calls are delegated to.
  protected Logger logger = null;

  /**
   * Package-private; logger stays null until a FactoryCategory factory sets it.
   */
  LogCategory() {
  }
  public static LogCategory getInstance(String name) {
    return FactoryCategory.getCategory(name);
  }
  
  /**
   * Returns a category only if INFO logging is enabled for it, otherwise null.
   */
  public static LogCategory getInfoLevelInstance(String name) {
    // Returns null when INFO is off at lookup time; a later level change does not update that
    // result.
    return FactoryCategory.getInfoLevelCategory(name); 
  }
  
  /**
   * @see org.apache.log4j.Category#info(java.lang.Object, java.lang.Throwable)
   */
  public void info(Object message, Throwable t) {
    logger.info(message, t);
  }
  
  /**
   * @see org.apache.log4j.Category#info(java.lang.Object)
   */
  public void info(Object message) {
    logger.info(message);
  }
  
  /**
   * @return whether INFO logging is enabled
   */
  public boolean isInfoEnabled() {
    return logger.isInfoEnabled();
  }
  
  /**
   * @see org.apache.log4j.Category#debug(java.lang.Object, java.lang.Throwable)
   */
  public void debug(Object message, Throwable t) {
    logger.debug(message, t);
  }
  
  /**
   * @see org.apache.log4j.Category#debug(java.lang.Object)
   */
  public void debug(Object message) {
    logger.debug(message);
  }
  
  /**
   * @return whether DEBUG logging is enabled
   */
  public boolean isDebugEnabled() {
    return logger.isDebugEnabled();
  }  
  
  
  /**
   * @see org.apache.log4j.Category#l7dlog(org.apache.log4j.Priority, java.lang.String, java.lang.Object[], java.lang.Throwable)
   */
  public void l7dlog(Level priority, String key,
			Object[] params, Throwable t) {
    // log4j looks up key in the logger's resource bundle and formats it with params.
    logger.l7dlog(priority, key, params, t);
  }
  
  /**
   * @see org.apache.log4j.Category#l7dlog(org.apache.log4j.Priority, java.lang.String, java.lang.Throwable)
   */
  public void l7dlog(Level priority, String key, Throwable t) {
    logger.l7dlog(priority, key, t);
  }
  
  /**
   * @see org.apache.log4j.Category#setAdditivity(boolean)
   */
  public void setAdditivity(boolean additive) {
    logger.setAdditivity(additive);
  }  

}
