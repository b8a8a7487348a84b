/*
 * Axis WSDD provider factory registered as "BWST" that picks the handler for a service from its
 * WSDD style: message style gets a WebAppMSGProvider and every other style a WebAppRPCProvider.
 */
package com.valvatia.axis.providers;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.Handler;
import org.apache.axis.deployment.wsdd.WSDDProvider;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.constants.Style;

/**
 * We always create the "BWST" provider instance based upon
 * the style of the service.
 */

public class WebAppProviderFactory extends WSDDProvider
{
    public static final String BWST_PROVIDER = "BWST";
    
    /**
     * A new provider is created on each call; any exception during creation is logged as a service
     * error and rethrown so the failure still reaches Axis.
     */
    public Handler newProviderInstance(WSDDService service, 
                                       EngineConfiguration registry)
                                       throws Exception
    {
       try
       {
            if (service.getStyle() == Style.MESSAGE)
               return new WebAppMSGProvider();
            else
               return new WebAppRPCProvider();
       }
       catch (Exception exception)
       {
            LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVICE, 
                                        Messages.getString ("WebAppProviderFactory.0"),exception); //$NON-NLS-1$
            throw exception;
       }
    }
    
    // The provider is registered under this name
    public String getName()
    {
        return BWST_PROVIDER;
    }
}
