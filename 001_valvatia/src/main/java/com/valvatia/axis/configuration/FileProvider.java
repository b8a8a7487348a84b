/*
 * Resolves the SOAP service for an incoming namespace URI by combining services declared in the
 * Axis configuration file with services derived from web app models. Two boolean properties steer
 * it: one decides whether the file configuration is consulted before or after the models, the
 * other whether a model-derived service is deployed into the configuration or only instantiated.
 * Model-derived services then get the Java types of their input parameters copied onto the Axis
 * operation descriptions.
 */
package com.valvatia.axis.configuration;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.axis.Logger;
import com.valvatia.axis.WebAppWSDD;
import com.valvatia.axis.WebAppWSDDMonitor;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.axis.ConfigurationException;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.description.JavaServiceDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.constants.Style;
import org.apache.axis.handlers.soap.SOAPService;

public class FileProvider extends org.apache.axis.configuration.FileProvider
{
   public FileProvider(String filename)
   {
      super(filename);
   }

   public FileProvider(InputStream is)
   {
      super(is);
   }

   public FileProvider(String name, String systemName) throws ConfigurationException
   {
      super(name, systemName);
   }

   private Logger logger = new Logger();
    
   private static final String CLASSNAME = "com.valvatia.axis.configuration.FileProvider";

   /**
    * With chkConf true a configured service returns at once; otherwise the model WSDD is tried
    * first, and with chkConf false the configuration is consulted only when no model service was
    * built. Returns null when neither source yields a service.
    */
   public SOAPService getServiceByNamespaceURI(String namespace) throws ConfigurationException
   {
      boolean chkConf = BSConfig.getPropertyBoolean ("valvatia.axis.inbound.checkConfigBeforeModels"); //$NON-NLS-1$

      boolean deployWSDD =
         BSConfig.getPropertyBoolean ("valvatia.axis.inbound.deployModelInfo"); //$NON-NLS-1$

      SOAPService service = null;
      
      logger.log(CLASSNAME,
         "getServiceByNamespaceURI: " + StringUtil.printf (Messages.getString ("FileProvider.0"), namespace, Boolean.toString (chkConf), Boolean.toString (deployWSDD))); //$NON-NLS-1$ //$NON-NLS-2$

      if (chkConf)
      {
         service = super.getServiceByNamespaceURI(namespace);
         if (service != null)
         {
            return service;
         }
      }
      
      WebAppWSDDMonitor monitor = WebAppWSDDMonitor.getInstance();
      WebAppWSDD webAppWSDD = null; 
      // Any failure here, including the NullPointerException from getAsIXml when no model matches
      // the namespace, is only logged; a null webAppWSDD then skips model deployment and the
      // lookup falls through to the configuration.
      try
      {
         webAppWSDD = monitor.getWebAppWSDDForNamespace(namespace);
         logger.log(CLASSNAME,
            "getServiceByNamespaceURI: " + StringUtil.printf (Messages.getString ("FileProvider.1"), namespace, webAppWSDD.getAsIXml()));  //$NON-NLS-1$//$NON-NLS-2$
      }
      catch (Exception e)
      {
         logger.log(CLASSNAME,
            "getServiceByNamespaceURI: " + StringUtil.printf (Messages.getString ("FileProvider.2"), namespace, e.toString()));  //$NON-NLS-1$//$NON-NLS-2$
      }
      if (webAppWSDD != null)
      {
         // More than one web app for one namespace is ambiguous, so the message listing the model
         // names is logged to both logs and the lookup aborts with a WebAppRuntimeException.
         if (webAppWSDD.getWebAppCount() > 1) 
         {
            StringBuffer buffer = new StringBuffer();
            buffer.append(StringUtil.printf (Messages.getString ("FileProvider.3"), namespace ));  //$NON-NLS-1$
            buffer.append("\n"); //$NON-NLS-1$
            buffer.append(Messages.getString("FileProvider.4")); //$NON-NLS-1$
            buffer.append("\n"); //$NON-NLS-1$
            buffer.append(webAppWSDD.getModelNames()); 
            logger.log(CLASSNAME,
               "getServiceByNamespaceURI:" + buffer.toString());  //$NON-NLS-1$
            RuntimeException re = new WebAppRuntimeException
               (buffer.toString());
            LogEvent.writeLogEntry (Severity.ERROR, Component.ALL, re);
            throw re;
         }
         
         WSDDService wsddService = new WSDDService (webAppWSDD.getWSDD());
         // Deploying registers the service in the deployment so the super lookup right after
         // returns it; the other branch instantiates the service from the WSDD without registering
         // it.
         if (deployWSDD)
         {
            getDeployment().deployService(wsddService);
            service = super.getServiceByNamespaceURI(namespace);
         }
         else
         {
            service = (SOAPService) wsddService.getInstance(getDeployment()); 
         }
         // Runs after either branch and expects service to be non-null with a JavaServiceDesc as
         // its description.
         addJavaTypesToSOAPService(webAppWSDD, service);
      }
      
      if (!chkConf && service == null)
      {
         service = super.getServiceByNamespaceURI(namespace);
      }
      if (service == null)
         logger.log(CLASSNAME,
                    "getServiceByNamespaceURI: " +StringUtil.printf (Messages.getString ("FileProvider.5"), namespace));//$NON-NLS-1$ //$NON-NLS-2$
      return service;
   }
   
   /**
    * Only RPC and wrapped operations are changed; the array from getJavaInParams is matched by
    * position to the operation's input parameters, and a null entry keeps the type Axis derived.
    * For example, [String.class, null] sets the first parameter to String and leaves the second
    * untouched.
    */
   private void addJavaTypesToSOAPService (WebAppWSDD webAppWSDD, SOAPService SOAPService)
   {
      JavaServiceDesc serviceDescription = (JavaServiceDesc) SOAPService.getServiceDescription();
      Iterator operationIterator = serviceDescription.getOperations().iterator();
      while (operationIterator.hasNext())
      {
         OperationDesc operation = (OperationDesc) operationIterator.next();
         if (operation.getStyle() == Style.RPC
          || operation.getStyle() == Style.WRAPPED)
         {
            ArrayList params = operation.getAllInParams();
            Object array[] = params.toArray();
            
            Object[] javaInParams = webAppWSDD.getJavaInParams(operation.getName());
            for (int i= 0; i < javaInParams.length; i++)
            {
               Class javaInClass = (Class) javaInParams[i];
               if (javaInClass != null)
               {
                  ParameterDesc inParam = (ParameterDesc) array[i];
                  inParam.setJavaType(javaInClass);
               }
            }
         }
      }

   }
}
