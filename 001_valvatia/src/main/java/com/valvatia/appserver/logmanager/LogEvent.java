package com.valvatia.appserver.logmanager;

import com.valvatia.appserver.ServerStats;
import com.valvatia.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * The <code>LogEvent</code> class is used to help Log Service clients
 * log Error information to a Log (or multiple locations, as defined in
 * the configuration) items in a consistent format.
 */
public class LogEvent {

	// fields populated once at startup for later reference
	private static EventThread eventThread=null;
	private static ArrayList logQueue=null;
	private static Object lock=null;
	
	protected static void setEventThread(EventThread th){
		eventThread = th;
	}
	
	protected static void setLogQueue(ArrayList queue){
		logQueue = queue;
	}
	
	/**
	 * Replaces all three together, so the queue and lock stay paired with the given event thread.
	 */
	protected static synchronized void update(EventThread newEventThread, ArrayList newLogQueue, Object newLock){
		eventThread = newEventThread;
		logQueue = newLogQueue;
		lock = newLock;
	}

	private static void enqueue(Log log) {
		Object l;
		ArrayList q;
		synchronized (LogEvent.class) {
			l = lock;
			q = logQueue;
		}
		synchronized (l) {
			q.add(log);
			l.notify();
		}
	}


	static {
        // Runs once on class load, and the fields keep these values until update or the setters
        // replace them. The error text depends on which field is still null, showing how far setup
        // got.
        try {
      	LogManager logger = LogManager.getHandle();
      	
        eventThread = logger.getEventThread();
		logQueue = eventThread.getLogQueue();
		lock = eventThread.getLock();
        } catch (Exception e){
            if (eventThread == null){
                System.err.println("\nERROR in com.valvatia.appserver.logmanager.LogEvent static initializer - unable to get Event Thread");
                System.err.println("- Confirm that config dir in {valvatia.rootDirectory} (defined in plugin com.valvatia.designer.core_<version> preferences.ini) is accessible. Exception follows:\n");
            }else if  (logQueue == null){
                System.err.println("\nERROR in com.valvatia.appserver.logmanager.LogEvent static initializer - unable to get logQueue. Exception follows:\n");
            }else{
                System.err.println("\nERROR in com.valvatia.appserver.logmanager.LogEvent static initializer - unable to get lock. Exception follows:\n");
            }
            System.err.println(e.toString());
        }
    }
/**
 * A convenience method that is keyed to log items via the LogEvent static
 * method which does not reference a logObject instance, but is synchronized
 * on a static lock object in the EventThread.
 * Note that it is ok to call this method without an initial call to okToWrite
 * because an eventThread.getHandle is performed which enforces the severity
 * and component for the log criteria, and returns null if no criteria matches.
 */
	public static void writeLogFormatted (int severity, int component, String strID) {   
		// Counted before the criteria check, so a call counts in ServerStats whether or not it is
		// logged.
		updateServerStats(severity);      
		// Provider is fixed to "valvatia". getHandle compares providers case-insensitively.
		LogHandle handle = eventThread.getHandle(severity, "valvatia", component, false, strID, null);   
		if(handle == null) return;

		// The chosen handle travels with the Log, so the event thread dispatches without matching
		// again.
		Log log = new Log (severity, component, false, strID, null, handle);
		
		// Add and notify under the same lock that EventThread.flush takes for its snapshot. notify
		// wakes run from its wait.
		enqueue(log);
	}

	public static void writeLogFormatted (int severity, int component, String strID, Object[] args) {        
		updateServerStats(severity);      

		LogHandle handle = eventThread.getHandle(severity, "valvatia", component, false, strID, args);   
		if(handle == null) return;

		Log log = new Log (severity, component, false, strID, args, handle);
        
		enqueue(log);
	}

	public static void writeLogFormatted (int severity, String provider, int component, String strID, Object[] args, Object logProducer, boolean isThreadRecorded) {        
        
		updateServerStats(severity);      

		LogHandle handle = eventThread.getHandle(severity, provider, component, false, strID, args);
		if(handle == null) return;

		Log log = new Log (severity, provider, component, false, strID, args, handle, logProducer, isThreadRecorded);
	    
		enqueue(log);
	}
	
	public static void writeLogEntry (int severity, int component, String msg) {
	  // Any Throwable, including one from message lookup in getHandle, is reported to standard
	  // error so failures here do not reach the caller.
	  try{      
		updateServerStats(severity);      
		LogHandle handle = eventThread.getHandle(severity, "valvatia", component, true, msg, null);
		if(handle == null) return;

		Log log = new Log (severity, component, msg, handle);
		  
		enqueue(log);
	  }
	  catch(Throwable t) {
          System.err.println("Exception caught in writeLogEntry:" + t.toString());
          t.printStackTrace();
          System.err.println("whilst attempting to log message:" + msg +"\nseverity=" + severity +"\ncomponent="+component);
      }
	}

	public static void writeLogEntry (int severity, int component, Throwable thr) {
	   // Quick check with a null message, so criteria with a message filter cannot match here.
	   // Stats are counted only on this early return, because writeLogEntry counts them otherwise,
	   // giving one count per call.
	   LogHandle handle = eventThread.getHandle(severity, "valvatia", component, true, null, null);
	   if(handle == null) { updateServerStats(severity);return; }
		
	   StringWriter sw = new StringWriter(); 
	   PrintWriter pw = new PrintWriter(sw);
	   thr.printStackTrace(pw);
	   pw.close();
	   writeLogEntry(severity, component, sw.toString());
	}

	public static void writeLogEntryMsgWithThrowable (int severity, int component, String msg, Throwable thr) {
		// do a quick check here to ensure that there's an appetite for the stackTrace
		// below.
	   LogHandle handle = eventThread.getHandle(severity, "valvatia", component, true, null, null);
	   if(handle == null) { updateServerStats(severity);  return;}

	   StringWriter sw = new StringWriter(); 
	   PrintWriter pw = new PrintWriter(sw);
	   thr.printStackTrace(pw);
	   pw.close();
	   // The stack trace is placed into the LogEvent.1 pattern and follows the message after a
	   // newline and tab. The whole text is then matched against the criteria again.
	   writeLogEntry(severity, component, msg+"\n\t" +
						StringUtil.printf(Messages.getString("LogEvent.1"),
										  sw.toString()));
	   
	}

	public static void writeLogEntryResourceWithThrowable (int severity, int component, String resourceId, Throwable thr) {
		// do a quick check here to ensure that there's an appetite for the stackTrace
		// below.
		LogHandle handle = eventThread.getHandle(severity, "valvatia", component, true, null, null);
		 if(handle == null) { updateServerStats(severity);  return; }

		 StringWriter sw = new StringWriter(); 
		 PrintWriter pw = new PrintWriter(sw);
		 thr.printStackTrace(pw);
		 pw.close();
		 // The resource is resolved here, so the entry travels as formatted text.
		 String resourceMsg = Messages.getString(resourceId);
	   writeLogEntry(severity, component, resourceMsg+"\n\t" +
				  StringUtil.printf(Messages.getString("LogEvent.1"),
											   sw.toString()
											   ));
	}

	/** Convenience method which calls writeLogEntry with severity 4 and component 0. */ 
	public static void writeLogEntry (String str) {
		writeLogEntry (Severity.INFORMATION, Component.ALL, str);            	
	}
     
     	
     public static boolean okToWrite (int severity, int component) {
         // Passes a null message, so criteria that filter on message text never count. A false
         // result does not rule out a match for a given message.
         LogHandle handle = eventThread.getHandle(severity, "valvatia", component, true, null, null);
         return (handle != null);
     }	

     public static boolean okToWrite(long flags){
     	return okToWrite(LogObject.getSeverity(flags), LogObject.getComponent(flags));
     }           
     
// 	The set of writelogFormatted methods, for 1 to 5 param messages, provide the ability for clients to 
// log common messages without building the argument array themselves.
// Messages.getString (strID) is not called here; the resource key is passed on as a parameter.

	public static void writeLogFormatted (int severity, int component, String strID, Object arg1) {
	    // A single null argument still gives a one-element array, so the key is formatted with
	    // arguments rather than looked up bare.
	    Object[] args = {arg1};
	    writeLogFormatted (severity, component, strID, args);
	}
	   
 	public static void writeLogFormatted (int severity, int component, String strID, Object arg1, Object arg2) {
	   Object[] args = {arg1, arg2};
       writeLogFormatted (severity, component, strID, args);
 	}
	   
 	public static void writeLogFormatted (int severity, int component, String strID, Object arg1, Object arg2, Object arg3) {
	   Object[] args = {arg1, arg2, arg3};
       writeLogFormatted (severity, component, strID, args);
	}
	
 	public static void writeLogFormatted (int severity, int component, String strID, Object arg1, Object arg2, Object arg3, Object arg4) {
	   Object[] args = {arg1, arg2, arg3, arg4};
       writeLogFormatted (severity, component, strID, args);
	 }
	
   	public static void writeLogFormatted (int severity, int component, String strID, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
	   Object[] args = {arg1, arg2, arg3, arg4, arg5};
       writeLogFormatted (severity, component, strID, args);
   	}
   

 	private static void updateServerStats (int severity) {
 		// Only severities 1 to 3 are counted; others leave ServerStats unchanged.
 		switch(severity) {
		case Severity.SEVERE: ServerStats.logEvent(ServerStats.STAT_SevereErrorsLogged); break;
		case Severity.ERROR: ServerStats.logEvent(ServerStats.STAT_ErrorsLogged); break;
		case Severity.WARNING: ServerStats.logEvent(ServerStats.STAT_WarningsLogged); break;
 		}	
 	}

   protected String m_strMessage = "";
   protected long LOG_FLAGS = 0;
   protected long m_timestamp = System.currentTimeMillis();
   
   /**
    * Instance form: LOG_FLAGS defaults to 0 and is split into severity and component by LogObject
    * on each write.
    */
   public void setLogFlags(long FLAGS) { LOG_FLAGS = FLAGS; }        
   public void setLogMessage(String str) { m_strMessage = str; }
   public void updateTimestamp() { m_timestamp = System.currentTimeMillis(); }
   public void writeLogFormatted(String strID, Object[] args) {
   	writeLogFormatted(LOG_FLAGS, strID, args);
   }
   public void writeLogEntry() {
   	writeLogEntry(LOG_FLAGS, m_strMessage);
   }
   public static void writeLogEntry(long FLAGS, String strMessage) {
   	writeLogEntry(LogObject.getSeverity(FLAGS), LogObject.getComponent(FLAGS), strMessage);
   }
   public static void writeLogEntry(long FLAGS, Throwable thr, boolean bStackTrace) {
   	if (bStackTrace) writeLogEntry(FLAGS, thr);
   	else writeLogEntry(FLAGS, thr.toString());
   }   
   public static void writeLogEntry(long FLAGS, Throwable thr) {
   	writeLogEntry(LogObject.getSeverity(FLAGS), LogObject.getComponent(FLAGS), thr);
   }
   public static void writeLogFormatted(long FLAGS, String strID, Object[] args) {
   	writeLogFormatted(LogObject.getSeverity(FLAGS), LogObject.getComponent(FLAGS), strID, args);
   }
   
}
