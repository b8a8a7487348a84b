/*
 * Axis RPC provider for web app services: it binds operations to aMethod with the same static
 * helper as WebAppMSGProvider, logs and rethrows processing errors, and routes every invocation to
 * a new WebAppRPCInterface rather than to the object Axis resolved.
 */
package com.valvatia.axis.providers;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.axis.WebAppRPCInterface;

import java.lang.reflect.Method;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.providers.java.RPCProvider;

public class WebAppRPCProvider extends RPCProvider
{

	/**
	 * Errors are logged as service errors here and rethrown unchanged, so Axis still handles the
	 * original exception.
	 */
	public void processMessage(
		MessageContext msgContext,
		SOAPEnvelope reqEnv,
		SOAPEnvelope resEnv,
		Object obj)
		throws Exception
	{
		try
		{
			super.processMessage(msgContext, reqEnv, resEnv, obj);
		}
		catch (Exception exception)
		{
			LogEvent.writeLogEntryMsgWithThrowable(
				Severity.ERROR,
				Component.SERVICE,
				Messages.getString("WebAppRPCProvider.0"),
				exception); //$NON-NLS-1$
			throw exception;
		}
	}

	/**
	 * Initialize the service description associated with this provider.
	 */
	public void initServiceDesc(SOAPService service, MessageContext msgContext)
		throws AxisFault
	{
		// Must precede the superclass call so the operations carry their aMethod binding when the
		// description is initialized.
		primeOperationMethodNames(service, msgContext);
		super.initServiceDesc(service, msgContext);
	}


	private void primeOperationMethodNames(
		SOAPService service,
		MessageContext msgContext)
		throws AxisFault
	{
		String clsName = getServiceClassName(service);
		if (clsName == null)
		{
			throw new AxisFault(org.apache.axis.utils.Messages.getMessage("noServiceClass"));
		}
		Class cls = getServiceClass(clsName, service, msgContext);
		WebAppMSGProvider.setOperationMethodNames(cls, service);
	}
	
	/**
	 * The method and target chosen by Axis are ignored; each call builds a new WebAppRPCInterface
	 * and passes it the decoded argument array, so every invocation gets its own instance.
	 */
	protected Object invokeMethod(MessageContext msgContext, Method method,
                              Object target, Object [] argValues) throws Exception
   {
		WebAppRPCInterface webappClass = new WebAppRPCInterface(); 
		return webappClass.aMethod(argValues);
	}		
}
