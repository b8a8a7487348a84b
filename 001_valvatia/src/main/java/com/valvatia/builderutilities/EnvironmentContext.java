package com.valvatia.builderutilities;

import com.valvatia.builders.webapp.ui.DesignerContext;

/**
 * Environment context accessor delegating to DesignerContext
 * 
 */
public class EnvironmentContext {
  
  /**
   * Each method forwards to the DesignerContext method of the same name, so results and exceptions
   * are exactly those of DesignerContext.
   */
  public static String getServerHostName() {
    return DesignerContext.getServerHostName();
  }

  public static String getServerPort() {
    return DesignerContext.getServerPort();
  }

  public static String getServerAppContext() {
    return DesignerContext.getServerAppContext();
  }
  
  public static String getServerServletPath() {
    return DesignerContext.getServerServletPath();
  }
  
  public static void checkWsadPortalServer()
  {
    DesignerContext.checkWsadPortalServer();
  }
  
  public static void refreshResource(String iFile)
  {
    DesignerContext.refreshResource(iFile);
  }
}
