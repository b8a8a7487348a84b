package com.valvatia.appserver.logmanager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/** 
 * 
 * This class does nothing unless the log manager
 * provides a notification thread.
 * 
 * 
 */
public class LogNotification {
	public static final String VALVATIA = "valvatia";
	/**
	 * True while the log manager provides a notification thread.
	 */
	private static boolean initialized = false;

	//for driver creation
	static private NotificationThread notificationThread = LogManager.getHandle().getNotificationThread();


	// the queue shared with the notification thread
	private static ArrayList logQueue;
		static {
			// Loading this class creates the LogManager through getHandle(), a side effect of the
			// first use of any method here.
			if (notificationThread != null){
				initialized = true;
				logQueue = notificationThread.getLogQueue();
				lock = notificationThread.getLock();
			}
		}
	
	protected static void setLogQueue(ArrayList queue) {
		logQueue = queue;
	}
	//gets called when client updates logmanager
	protected static synchronized void update(NotificationThread th, ArrayList queue, Object l) {
		// Thread, queue and lock are swapped together. Writers must add to the queue whose lock
		// that thread waits on, or the wake-up goes to the wrong thread.
		notificationThread = th; //for convenience
		logQueue = queue;
		lock = l;
		initialized = (th != null);
	}

	private static void enqueue(Log log) {
		Object l;
		ArrayList q;
		synchronized (LogNotification.class) {
			l = lock;
			q = logQueue;
		}
		if (l == null)
			return;
		synchronized (l) {
			q.add(log);
			l.notify();
		}
	}
	
	/**
	 * This lock guards logQueue and is also the monitor the notification thread waits on.
	 */
	private static Object lock;
	
	/**
	 * Writes a log event (with formatted message) to the admin console
	 * @param provider - the provider identifier (e.g. "directory", "database", etc.)
	 * @param component - the component (similar to subsystem)
	 * @param eventType - the type of event that occurred
	 * @param strID - best possible string ID for the event (e.g. as lookup in log_strings.properties data store)
	 */
	public static void writeLogFormatted(int severity, String provider, 
										  int component,
										  int eventType, String strID) {
		// Without a notification thread the event is silently dropped.
		if (!initialized)
			return;
		LogHandle handle = notificationThread.getHandle(severity,provider,component,strID,null);
		
		// A null handle means the event is filtered out and nothing is queued.
		if (handle==null)
			return;		
		Log log = new Log(severity,provider,component,EventType.getName(eventType), false, strID,null, handle, null); 
		// The add and the notify share the lock that flush() drains under, so no event is lost
		// between a drain and the clear.
		enqueue(log);
	}
	/**
	 * Writes a "standard" log event (with formatted message) to the admin console
	 * @param component - the subsystem of the event
	 * @param eventType - the type of event that occurred
	 * @param strID - best possible string ID for the event (e.g. as lookup in log_strings.properties data store)
     * @param strParams - the log parameters
	 */
	public static void writeLogFormatted( int severity,String provider,int component, int eventType, 
										  String strID, Object[] strParams) {
		if (!initialized)
			return;
		
		LogHandle handle = notificationThread.getHandle(severity,provider,component,strID,strParams);
		
		if (handle==null)
			return;		
		
		// This Log is built without provider or event type name, so eventType plays no part here.
		Log log = new Log(severity,component, false, strID,strParams, handle);
		
		enqueue(log);
	}
	/**
	 * Writes an informational log event (with formatted message) to the admin console.
	 * Allows event string to contain {n} substituations, where n represents the
	 * (0-based) substitution parameter index
	 * @param component - the subsystem of the event
	 * @param eventType - the type of event that occurred
	 * @param strID - best possible string ID for the event (e.g. as lookup in log_strings.properties data store)
	 * @param strParams - string substitution parameters for event string
     * @param category - additional information about the event
	 */
	public static void writeLogFormatted( int severity, String provider, 
                                          int component, 
                                          int eventType, String strID, 
                                          Object[] strParams,
                                          Object category) {
		if (!initialized)
			return;

		// The filter lookup passes null parameters, even though strParams are attached to the Log.
		LogHandle handle = notificationThread.getHandle(severity,provider,component,strID,null);
		if (handle==null)
			return;		
		Log log = new Log(severity,provider,component,EventType.getName(eventType), false, strID,strParams, handle, category);	

		enqueue(log);
	}
	/**
	 * Writes an informational log event (with formatted message) to the admin console.
	 * Allows event string to contain {n} substituations, where n represents the
	 * (0-based) substitution parameter index
	 * @param component - the subsystem of the event
	 * @param eventType - the type of event that occurred
	 * @param strID - best possible string ID for the event (e.g. as lookup in log_strings.properties data store)
	 * @param strParam1 - first string substitution parameter for event string
	 * @param strParams2 - second string substitution parameter for event string
	 */
	public static void writeLogFormatted( int severity,String provider,int component, int eventType, 
										  String strID, Object strParam1, Object strParams2) {
		// The array always has two slots, even when both are null. The initialized check is left
		// to the called overload.
		Object[] args = new Object[2];
		args[0] = strParam1;
		args[1] = strParams2;
		
		writeLogFormatted( severity,provider,component, eventType, strID, args);	

	}
	/**
	 * Writes an informational log event (with formatted message) to the admin console.
	 * Allows event string to contain {n} substituations, where n represents the
	 * (0-based) substitution parameter index
	 * @param component - the subsystem of the event
	 * @param eventType - the type of event that occurred
	 * @param strID - best possible string ID for the event (e.g. as lookup in log_strings.properties data store)
	 * @param strParam1 - first string substitution parameter for event string
	 * @param strParams2 - second string substitution parameter for event string
	 * @param strParam3 - third string substitution parameter for event string
	 */
	public static void writeLogFormatted( int severity, String provider,  int component,
										  int eventType, String strID, Object strParam1, Object strParams2, Object strParam3) {
		if (!initialized)
			return;

		Object[] args = new Object[3];
		args[0] = strParam1;
		args[1] = strParams2;
		args[2] = strParam3;
		
		writeLogFormatted( severity, provider, component, eventType, strID, args);	
	}
	/**
	 * Write a log message to the admin console
	 * @param component - the subsystem of the event
	 * @param eventType - the type of event that occurred (for event filtering)
	 * @param msg - the msg to include
     * @param category - additional information about the event
	 */
	public static void writeLog(int severity, String provider, int component,
								int eventType, String msg, Object category) {
		if (!initialized)
			return;

		LogHandle handle = notificationThread.getHandle(severity,provider,component,msg,null);

		if (handle==null)
			return;	
		Log log = new Log(severity, provider,component, EventType.getName(eventType), true, msg, null, handle, category);
		
		enqueue(log);
	}
	/**
	 * Write an exception's stack trace to the admin console
	 * @param component - the subsystem of the event
	 * @param eventType - the type of event that occurred (for event filtering)
	 * @param msg - an optional message to include
	 * @param thr - thrown exception
	 */
	public static void writeException(int severity, String provider, int component,int eventType, String msg, Throwable thr) {
		if (!initialized)
			return;
		
		// This lookup uses only severity and component. writeLog() looks the handle up again with
		// provider and message.
		LogHandle handle = notificationThread.getHandle(severity,null,component,null,null);
		
		if (handle==null)
			return;

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The message is written directly before the trace with no separator.
		if (msg != null)
			pw.write(msg);
		thr.printStackTrace(pw);
		pw.close();
		// The trace is sent as a literal message, not a string ID.
		writeLog(severity,provider,component,eventType, sw.toString(), null);
	}
	/**
	 * Checks to determine whether an event is wanted
	 */
	public static boolean okToWrite(int severity,String provider, int component, int eventType) {
		// Like the writers, this wants no event without a notification thread.
		if (!initialized)
			return false;
		LogHandle handle = notificationThread.getHandle(severity,provider,component,null,null);
		return (handle==null);
	}

}
