/*
 * Fans out end-of-request notifications to DiagnosticTraceListener implementations named in
 * configuration. The single instance is built when the class loads. Its constructor reads the
 * enable flag and instantiates each listed class, and requestComplete then calls every loaded
 * listener in list order while holding the instance lock.
 */
package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.LogObject;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiagnosticTraceManager {
    private static DiagnosticTraceManager instance = new DiagnosticTraceManager();

    private boolean enabled;
    
    private List listeners = new ArrayList();
    
    /**
     * Return the singleton instance of this class
     * @return DiagnosticTraceManager the instance
     */
    public static DiagnosticTraceManager getInstance() {
        return instance; 
    }
    
    /**
     * Notification that a request has completed processing.  For example,
     * after model/actions have been processed, Portal rules executed, content
     * generated, etc.
     * @param webAppAccess the webAppAccess right after it has been used
     *   to process the request
     */
    public void requestComplete(WebAppAccess webAppAccess) {        
        // Returns without taking the lock when tracing is off or no listener was loaded.
        if (!enabled || listeners == null || listeners.size() == 0)
            return;
            
        synchronized (this) {
            // One try covers the whole loop, so an exception from one listener skips the remaining
            // listeners for this request. The error is logged with the listener list, and later
            // requests notify all of them again.
            try {
                Iterator i = listeners.iterator();
                while (i.hasNext()) {
                    DiagnosticTraceListener listener = (DiagnosticTraceListener) i.next();
                    listener.requestComplete(webAppAccess);
                }
            }
            catch (Throwable t) {
                LogEvent.writeLogEntryMsgWithThrowable(LogObject.LOG_TYPE_ERROR, LogObject.LOG_EVENT_SERVER, listeners.toString(), t);
            }
        }
    }
    
    private DiagnosticTraceManager() {
        String enabledStr = 
            BSConfig.getProperty("valvatia.diagnostic.trace.enabled", "false");
        // Only the exact lowercase "true", after trimming, enables tracing, so " true " turns it
        // on and "TRUE" leaves it off.
        enabled = enabledStr != null && enabledStr.trim().equals("true");
       
        if (!enabled)
            return;
        
        String listenersStr = 
            BSConfig.getProperty("valvatia.diagnostic.trace.listeners", "");
        
        if (StringUtil.isEmpty(listenersStr))
            return;
            
        try {
            String[] listenerClasses = StringUtil.tokenize(listenersStr, ",", false);
            for (int i = 0; i < listenerClasses.length; i++) {
                DiagnosticTraceListener listener = 
                    (DiagnosticTraceListener) DynamicClassLoader.getClassInstance(listenerClasses[i]);
                // A null instance becomes an exception so the catch below turns tracing off
                // entirely; listeners already added stay in the list, but requestComplete never
                // calls them once enabled is false.
                if (listener == null)
                    throw new ClassNotFoundException(listenerClasses[i]);
                listeners.add(listener);
            }
        }
        catch (Throwable t) {
            // stop, in case of any errors
            enabled = false;
            LogEvent.writeLogEntryMsgWithThrowable(LogObject.LOG_TYPE_ERROR, LogObject.LOG_EVENT_SERVER, listenersStr, t);
        }
    }
}
