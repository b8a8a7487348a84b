package com.valvatia.builderutilities;

import com.valvatia.BSConfig;
import com.valvatia.webapp.util.WebAppURLMapper;

/**
 * The designer's view of the server that runs its models: the host, port, application context and
 * servlet path under which design-time services (such as the model factory/core/db_utils) are
 * reached. The values come from the properties valvatia.designer.serverHostName,
 * valvatia.designer.serverPort and valvatia.designer.serverAppContext (valvatia.properties or
 * system properties), with the same defaults as ImportedPageBuilder; the servlet path is the
 * engine's servlet name (server.defaultServletName, default webengine).
 * 
 */
public class EnvironmentContext {
  
  public static String getServerHostName() {
    return BSConfig.getProperty("valvatia.designer.serverHostName", "localhost");
  }

  public static String getServerPort() {
    return BSConfig.getProperty("valvatia.designer.serverPort", "8080");
  }

  public static String getServerAppContext() {
    return BSConfig.getProperty("valvatia.designer.serverAppContext", "factory");
  }
  
  public static String getServerServletPath() {
    return BSConfig.getProperty(WebAppURLMapper.DEFAULT_SERVLET, "webengine");
  }
  
  /**
   * Checks that the server can take design-time requests. A plain servlet container always can,
   * so there is nothing to check.
   */
  public static void checkWsadPortalServer()
  {
  }
  
  /**
   * Tells the designer's workspace that a file was written. Outside the IDE there is no workspace
   * to refresh.
   */
  public static void refreshResource(String iFile)
  {
  }
}
