/*
 * Axis message-style provider for web app services: before each message it sets the operation's
 * message operation style, and before the service description is initialized it binds each
 * operation lacking a method to a public method named aMethod on the service class. The binding
 * helper is static and shared with WebAppRPCProvider, and it caches the Object and Object[]
 * classes in static fields.
 */
package com.valvatia.axis.providers;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.description.JavaServiceDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.providers.java.MsgProvider;

public class WebAppMSGProvider extends MsgProvider
{
   /**
    * Errors from the style step or the superclass processing are logged as service errors and
    * rethrown unchanged, so Axis still receives the original exception.
    */
   public void processMessage(MessageContext msgContext, SOAPEnvelope reqEnv, 
                   SOAPEnvelope resEnv, Object obj) throws Exception
   {
      try
      {
            
         // With no context or no operation the style is left as it is and processing still
         // continues.
         if (msgContext != null)
         {
            OperationDesc operationDesc = msgContext.getOperation(); 
            if (operationDesc != null)
            {
                operationDesc.setMessageOperationStyle
                      (4);
            }
         }
         
         super.processMessage(msgContext, reqEnv, resEnv, obj);
      }
      catch (Exception exception)
      {
         LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVICE, 
                           Messages.getString ("WebAppMSGProvider.0"), exception); //$NON-NLS-1$
         throw exception;
      }
   }
   
   /**
    * Initialize the service description associated with this provider.
    */
   public void initServiceDesc(SOAPService service, 
           MessageContext msgContext) 
           throws AxisFault
   {
      // Must precede the superclass call so the operations already carry their aMethod binding
      // when the description is initialized.
      primeOperationMethodNames (service, msgContext);
      super.initServiceDesc(service, msgContext);
   }
   
   /**
    * A service without a class name is rejected with an AxisFault carrying the Axis noServiceClass
    * message before any class is loaded.
    */
   private void primeOperationMethodNames
      (SOAPService service, MessageContext msgContext) throws AxisFault
   {
      String clsName = getServiceClassName(service);
      if (clsName == null) {
          throw new AxisFault(org.apache.axis.utils.Messages.getMessage("noServiceClass"));
      }
      Class cls = getServiceClass(clsName, service, msgContext);
      setOperationMethodNames (cls, service); 
   }
   
   /**
    * Operations that already have a method are kept; for the others the parameters of aMethod
    * follow the input count: 3 inputs look up aMethod(Object[]), 1 looks up aMethod(Object), and 0
    * leaves argTypes null, which Class.getMethod treats as no parameters. When the lookup throws,
    * the exception is dropped and that operation stays without a method.
    */
   static void setOperationMethodNames (Class cls, SOAPService service)
   {
      JavaServiceDesc serviceDescription = (JavaServiceDesc) service.getServiceDescription();
      Iterator operationIterator = serviceDescription.getOperations().iterator();
      while (operationIterator.hasNext())
      {
         OperationDesc operation = (OperationDesc) operationIterator.next();
         if (operation.getMethod() == null)
         {
            try
            {
               int numParams = operation.getNumInParams();
               Class[] argTypes = null;
               // aMethod takes an Object[] for several parameters, an Object for one
               
               if (numParams > 1)
               {
                  argTypes = new Class[1];
                  argTypes[0] = (arrayObjectClass == null) ? (arrayObjectClass = lookupClass("[Ljava.lang.Object;")) : arrayObjectClass;
               }
               else if (numParams == 1)
               {
                  argTypes = new Class[numParams];
                  for (int i = 0; i < numParams; i++)
                  {
                     argTypes[i] = (objectClass == null) ? (objectClass = lookupClass("java.lang.Object")) : objectClass;
                  }
               }

               Method method = cls.getMethod ("aMethod", argTypes);
               operation.setMethod(method);
            }
            catch (Exception exception)
            {
            }
         }
      }
   }
   /**
    * Filled by lookupClass on first use and reused on later calls.
    */
   static Class objectClass;
   static Class arrayObjectClass;
   /**
    * Turns a missing class into a NoClassDefFoundError, an unchecked error, so callers need no
    * checked handling.
    */
   static Class lookupClass(String className) {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException cnfe)
      {
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
    }
}
