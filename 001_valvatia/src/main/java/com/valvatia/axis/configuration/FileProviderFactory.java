package com.valvatia.axis.configuration;

import java.io.File;
import java.io.InputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.axis.ConfigurationException;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.EngineConfigurationFactory;

/**
 * Gives the Axis servlet of the web app its configuration: WEB-INF/server-config.wsdd read by
 * this package's FileProvider, which also resolves services from the web service enabled models.
 * Axis finds this factory through META-INF/services/org.apache.axis.EngineConfigurationFactory;
 * for anything but a servlet (the client side) it declines, and Axis uses its defaults.
 */
public class FileProviderFactory implements EngineConfigurationFactory
{
   public static final String SERVER_CONFIG_FILE = "server-config.wsdd";

   private ServletContext context;

   public static EngineConfigurationFactory newFactory(Object param)
   {
      return (param instanceof ServletConfig)
         ? new FileProviderFactory(((ServletConfig) param).getServletContext())
         : null;
   }

   private FileProviderFactory(ServletContext context)
   {
      this.context = context;
   }

   public EngineConfiguration getClientEngineConfig()
   {
      return null;
   }

   public EngineConfiguration getServerEngineConfig()
   {
      String webInf = context.getRealPath("/WEB-INF");
      try
      {
         if (webInf != null && new File(webInf, SERVER_CONFIG_FILE).exists())
            return new FileProvider(webInf, SERVER_CONFIG_FILE);
      }
      catch (ConfigurationException e)
      {
         throw new RuntimeException(e.toString());
      }
      InputStream is = context.getResourceAsStream("/WEB-INF/" + SERVER_CONFIG_FILE);
      return (is == null) ? null : new FileProvider(is);
   }
}
