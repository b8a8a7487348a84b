/*
 * Supplies the Axis HTTP client transport with proxy settings that can be overridden through
 * BSThreadLocal: each getter reads the stored AxisProxyProperties and falls back to the inherited
 * default when no usable value is there.
 */
package com.valvatia.axis.components.net;

import com.valvatia.util.BSThreadLocal;

import org.apache.axis.components.net.DefaultHTTPTransportClientProperties;

public class AxisTransportClientProperties extends DefaultHTTPTransportClientProperties
{
   /**
    * A stored value wins only when it is non-null and non-empty; for example a stored host of ""
    * yields the inherited host. The port, user and password getters follow the same rule.
    */
   public String getProxyHost()
   {
      AxisProxyProperties apps = getProxyProperties();
      if (apps != null)
      {
         String proxyHost = apps.getProxyHost();
         if (proxyHost != null && proxyHost.length() > 0)
            return proxyHost;
      }
      return super.getProxyHost();
   }

   public String getProxyPort()
   {
      AxisProxyProperties apps = getProxyProperties();
      if (apps != null)
      {
         String proxyPort = apps.getProxyPort();
         if (proxyPort != null && proxyPort.length() > 0)
            return proxyPort;
      }
      return super.getProxyPort();
   }

   public String getProxyUser()
   {
      AxisProxyProperties apps = getProxyProperties();
      if (apps != null)
      {
         String proxyUser = apps.getProxyUser();
         if (proxyUser != null && proxyUser.length() > 0)
            return proxyUser;
      }
      return super.getProxyUser();
   }

   public String getProxyPassword()
   {
      AxisProxyProperties apps = getProxyProperties();
      if (apps != null)
      {
         String proxyPassword = apps.getProxyPassword();
         if (proxyPassword != null && proxyPassword.length() > 0)
            return proxyPassword;
      }
      return super.getProxyPassword();
   }

   /**
    * Returns null when nothing is stored under this key, which makes every getter above use its
    * inherited default.
    */
   public AxisProxyProperties getProxyProperties()
   {
      return (AxisProxyProperties)BSThreadLocal.get("ValvatiaAxisProxyProperties");
   }
}
