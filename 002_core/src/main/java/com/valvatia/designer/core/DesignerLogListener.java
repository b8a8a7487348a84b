package com.valvatia.designer.core;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;

public class DesignerLogListener implements ILogListener {


    private static final String DESIGNER_COMPONENT_NAME = "DESIGNER";
    private int component = -1;
    
	// log manager severity, indexed by Eclipse status severity; CANCEL (8) is logged as
	// information
	private int eclipseSeverity[] = {
            Severity.DEBUG,
            Severity.INFORMATION,
            Severity.WARNING,
            0,
            Severity.ERROR,
            0,
            0,
            0,
            Severity.INFORMATION
        };

	/**
	 * The component is registered before its value is read, so the lookup finds it.
	 */
	public DesignerLogListener() {
	    
        // Add the designer to the list of components used in log manager
        Component.addComponent(DESIGNER_COMPONENT_NAME);
        component = Component.getValue(DESIGNER_COMPONENT_NAME);
    }
	
	public void logging(IStatus status, String plugin) {
		String pluginID = null;
		if (status != null) {
			pluginID = status.getPlugin();
		}
		// Only entries from plugins whose id starts with the designer prefix are forwarded; all
		// others are ignored.
		if (pluginID != null && pluginID.startsWith(ICoreEclipseConstants.LOG_PLUGIN_PREFIX)) {
		    // The Eclipse severity is used as the array index, so ERROR (4) takes the fifth entry.
		    int valvatiaSeverity = eclipseSeverity[status.getSeverity()];
		    //Can we write this?
		    if(LogEvent.okToWrite(valvatiaSeverity, component)) {
				if (status.getException()==null) {
				    LogEvent.writeLogEntry(valvatiaSeverity, component, status.getMessage()); 
				} // end if
				else {
				    String message = status.getMessage();
		            // Without a status message, the exception's own message is logged instead.
		            if (message == null) {
		                message = status.getException().getMessage();
		            }
					LogEvent.writeLogEntryMsgWithThrowable(valvatiaSeverity, 
												component, 
												message, 
												status.getException());
				} // end else
		    } // end if
		} // end if
	} // end logging
	
} // end DesignerLogListener
