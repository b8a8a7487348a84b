/*
 * Records which actions get debug tracing and the debug text for each one. It also gives each
 * debug output item its own generated method name. enableAllActions and enableAction fill a global
 * item list and per-action TracingAction entries. isActionTracingEnabled and getDebugTextMessages
 * read those same structures back for a given action name.
 */
package com.valvatia.webapp.util;

import com.valvatia.webapp.WebApp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Tracing settings for one WebApp, stored as its "valvatia.DebugTracing" property. The private
 * constructor routes creation through getInstance.
 */
public class TracingHelper {

	private boolean isAllActionsEnabled = false;
	private boolean logRequestParameters = false;
	
	private Hashtable actionsList = new Hashtable(10);
	private Vector items = new Vector();
	
	// Names of the generated debug output methods.
	// Hashtable keys are the item strings and values are the method names,
	// so each item gets only one method.
	Hashtable methodNames = new Hashtable(5);
	public static final String TRACE_METHOD_PREFIX = "_getDebugOutput_";
	public int debugOutputCount = 0;
	
	private TracingHelper() {
		
	}
	
	/**
	 * With create false this returns null when the WebApp holds no helper. With create true a new
	 * helper is stored, so later calls for that WebApp get the same object.
	 */
	public static TracingHelper getInstance(WebApp webApp, boolean create) {
		TracingHelper helper = (TracingHelper)webApp.getProperty("valvatia.DebugTracing");
		
		if (helper == null && create == true) {
			helper = new TracingHelper();
			webApp.putProperty("valvatia.DebugTracing", helper);
		}
		
		return helper;
	}

	/**
	 * The flag is set even when the message is blank. Only a non-blank message joins the global
	 * list.
	 */
	public void enableAllActions(String debugTextMessage) {
		isAllActionsEnabled = true;
		
		// add this text to all actions
		if ((debugTextMessage != null) && (debugTextMessage.trim().length() != 0) ) {
			items.add(debugTextMessage.trim());
		}
		
	}
	
	/**
	 * The entry is created even for a blank message, so that call alone turns tracing on for the
	 * action.
	 */
	public void enableAction(String actionName, String debugTextMessage) {
		TracingAction tracingAction = (TracingAction)actionsList.get(actionName);
		
		if (tracingAction == null) {
			tracingAction = new TracingAction(actionName);
			actionsList.put(actionName, tracingAction);
		}
		
		tracingAction.addItem(debugTextMessage);
	}
	
	public void enableLogRequestParameters() {
		logRequestParameters = true;
	}
	
	public boolean isLogRequestParametersEnabled() {
		return logRequestParameters;
	}
	
	public boolean getIsAllActionsEnabled() {
		return isAllActionsEnabled;
	}
	
	/**
	 * This prefix check runs before the all-actions flag, so generated debug output method names
	 * never count as traced.
	 */
	public boolean isActionTracingEnabled(String actionName) {
		if (actionName.startsWith(TRACE_METHOD_PREFIX)) {
			return false;
		}
		if (isAllActionsEnabled == true) {
			return true;
		}
		
		if (actionsList.get(actionName) != null) {
			return true;
		} 
		
		return false;
	}
	
	/**
	 * Returns null when neither source applies. If only the action has items, its stored Vector is
	 * returned directly rather than copied. If all actions are enabled, it returns a clone of the
	 * global items with the action's items appended, so global [g] plus action [a] gives [g, a].
	 */
	public List getDebugTextMessages(String actionName) {
		Vector vec = null;
		if (isAllActionsEnabled == true) {
			vec = (Vector)items.clone();
		}
		TracingAction tracingAction = (TracingAction)actionsList.get(actionName);
		if (tracingAction != null) {
			Vector vec1 = tracingAction.getItems();
			if (vec == null) {
				return vec1;
			} else if (vec1 == null) {
				return vec;
			} else {
				// merge the vectors
				vec.addAll(vec1);
				return vec;
			}
		}
		return vec;
	}
    
    private static final String NEWLINE = System.getProperty("line.separator", "\n"); // for brief logging
    
    /**
     * Each distinct item keeps its first name. The first item gets "_getDebugOutput_1", the next
     * new item "_getDebugOutput_2", and asking again for the first item returns
     * "_getDebugOutput_1".
     */
    public String getDebugMethodName(String item) {
    	String methodName = (String)methodNames.get(item);
    	if (methodName == null) {
    		methodName = TracingHelper.TRACE_METHOD_PREFIX + getMethodNameFromCounter();
    		methodNames.put(item, methodName);
    	}
    	return methodName;
    }
    
    private String getMethodNameFromCounter() {
    	// The pre-increment makes numbering start at 1.
    	return new Integer(++debugOutputCount).toString();
    }
    
	public String toString() {
		StringBuffer sb = new StringBuffer(200);
		sb.append("isAllActionsEnabled: ").append(isAllActionsEnabled).append(NEWLINE);
		sb.append("logRequestParameters: ").append(logRequestParameters).append(NEWLINE);
		
		sb.append("actionsList: ").append(NEWLINE);
		Enumeration en = actionsList.keys();
		while ( en.hasMoreElements() ) {
            sb.append("\t").append(actionsList.get(en.nextElement())).append(NEWLINE);
        }
        sb.append("methods: ").append(NEWLINE);
        // This section lists the global debug text items from enableAllActions.
        en = items.elements();
        
        while ( en.hasMoreElements() ) {
            sb.append("\t"); //$NON-NLS-1$
          
            sb.append("method: ").append(en.nextElement()); //$NON-NLS-1$
            sb.append(NEWLINE);
        }

   		return sb.toString();		
	}
		
}
