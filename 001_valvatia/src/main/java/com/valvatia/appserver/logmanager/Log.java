/*
 * Holds one logging request: severity, component, optional provider and event type, the message
 * text or a resource key with its arguments, and the LogHandle chosen by the caller before
 * construction. Each constructor also captures the current thread's user id, session id and
 * request count from BSThreadLocal. EventThread.dispatch reads only the handle and passes the
 * whole object on. toString builds the output text and, for an unformatted entry, resolves the key
 * through Messages and MessageFormat on the first call, storing the result back in msg and setting
 * isFormatted so that later calls reuse it.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.util.BSThreadLocal;
import com.valvatia.util.StringUtil;

import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * The <code>Log</code> is a object containing information about the logging request. Instances
 * of this class represent all the information that is
 * logged by the LogManager.
 */
public class Log {
       
    // The line.separator system property is the system-dependent line separator string.
    private static String newLine = System.getProperty("line.separator");

    private int severity;
    private int component;     
    private String provider = null;
    private String eventType =  null;
    private boolean isFormatted;      
    private String msg = null;  
    private Object[] args = null;                    
    private LogHandle handle = null;
    private String className = null; 	
	private String threadName = null;
	/**
	 * Set when the object is built, so it records when the request was made, not when the event
	 * thread dispatched it.
	 */
	private long timeStamp = System.currentTimeMillis(); 
	private Object userId = null;
	private Object sessionId = null;
	private Object requestCount = null;
        
    String getProvider() {
        return provider;
    }

   
    int getSeverity() {
        return severity;
    }

   
    int getComponent() {
        return component;
    }
    
    String getEventType() {
        return eventType;
    }
    
    String getMsg() {
        return msg;
    }
   private Log() {
    }

     
    public Log(int inSeverity, String inProvider, int inComponent, boolean inIsFormatted, String inMsg, Object[] inArgs, LogHandle inHandle, Object inLogProducer, boolean inIsThreadNameRecorded) {
        
        this();
        setAdditionalItems();
        severity = inSeverity;
        provider = inProvider;
        component = inComponent;                        
        isFormatted = inIsFormatted;
        msg = inMsg;
        args = inArgs;        
        handle = inHandle;
        if (inLogProducer != null) {
            className = inLogProducer.getClass().getName();
        }
        if (inIsThreadNameRecorded) {
            threadName = Thread.currentThread().getName();
        }
     }

   
    Log (int inSeverity, String inProvider, int inComponent, String inEventType, boolean inIsFormatted, String inMsg, Object[] inArgs, LogHandle inHandle, Object inLogProducer) {                
        this();
        setAdditionalItems();
        severity = inSeverity;
        provider = inProvider;
        component = inComponent;
        eventType = inEventType;
        isFormatted = inIsFormatted;
        msg = inMsg;
        args = inArgs;
        handle = inHandle;
        if (inLogProducer != null) {
            className = inLogProducer.getClass().getName();
        }
    }
    
    /** For an already formatted message. */
    public Log(int inSeverity, int inComponent, String inMsg, LogHandle inHandle) {
        setAdditionalItems();
    	severity = inSeverity;
        provider = "Valvatia";
        provider = null;
        component = inComponent;               
        // Marked as formatted so that toString appends msg as given, with no resource lookup.
        isFormatted = true;
        msg = inMsg;        
        handle = inHandle;
    }
    
     /** For call from LogEvent */ 
    public  Log(int inSeverity, int inComponent, boolean inIsFormatted, String inStrID, Object[] inArgs, LogHandle inHandle) {
        this();
        setAdditionalItems();
    	severity = inSeverity;
        provider = null;
        component = inComponent;               
        isFormatted = inIsFormatted;
        // When inIsFormatted is false, msg holds a resource key, not text; toString turns it into
        // text later.
        msg = inStrID;
        args = inArgs;
        handle = inHandle;
    }
  /**
   * Each value is null when its thread-local key is unset, and toString then leaves out that line.
   */
  private void setAdditionalItems() {
      userId = BSThreadLocal.get("_wae_user_id_");
      sessionId = BSThreadLocal.get("_wae_session_id_");
      requestCount = BSThreadLocal.get("_wae_request_count_");
        
    }

   public LogHandle getHandle() {
        return handle;
    }
   
   /**
    * Static and shared by all instances: it only grows, to the longest string returned so far, so
    * later buffers start big enough to avoid resizing.
    */
   private static int curMaxStrLen = 200;  // used to size initial StringBuffer for toString()
   public String toString () {      
       StringBuffer sb = new StringBuffer(curMaxStrLen);       
  
	   if (!isFormatted) {
			  try {
				  // A successful lookup overwrites msg with the resolved text and sets
				  // isFormatted, so a later call does no second lookup.
				  msg = Messages.getString (msg);  
				  if ( args != null ) {
					  msg = MessageFormat.format(msg, args);              		   		    		   
				  }
				   isFormatted = true;
				  }
				  catch (MissingResourceException _mre) {            		   
					// For key "X.1" with args {"a", 1}, msg becomes "Message Key:\tX.1", a line
					// separator, then "Message Args:\t[a, 1]"; with null args the args part is
					// empty.
					String msgArgs = args == null ? "" : java.util.Arrays.toString(args);
				    msg = StringUtil.printf ("Message Key:\t{0}{1}Message Args:\t{2}", msg, newLine, msgArgs);
		      }
	   }
	 if (userId != null ) {
		 sb.append ("User id:    \t");
		 sb.append (userId);
		 sb.append (newLine);
	 }
	 if (sessionId != null ) {
		 sb.append ("Session id: \t");
		 sb.append (sessionId);
		 sb.append (newLine);
	 }
	 if (requestCount != null ) {
		 sb.append ("Request Count: \t");
		 sb.append (requestCount);
		 sb.append (newLine);
	 }
	
   	// The component line is always written, unlike the optional lines above it.
   	sb.append ("Component: \t");                          
    sb.append (Component.getName (component));            
    sb.append (newLine);
    if (eventType != null) {
        sb.append ("EventType: \t");                          
        sb.append (eventType);
        sb.append (newLine);
    }
    if ( className != null ) {
        sb.append ("Class: \t");
        sb.append (className);
        sb.append (newLine);
    }
    if (provider != null) {
        sb.append ("Provider: \t");
        sb.append (provider);
        sb.append (newLine); 
    }
    // Two separators follow the message, so consecutive entries are split by a blank line.
    sb.append (msg);                               
    sb.append (newLine);
    sb.append (newLine);
    String retval = sb.toString();
    if(retval.length() > curMaxStrLen) curMaxStrLen = retval.length();
    return retval;
}          
  
   
   public static String  getResourceString (String resKey) {
       return getResourceString (resKey, null);
   }
     public static String  getResourceString (String resKey, Object[] args) {
    String  resultMsg;
   
    resultMsg = Messages.getString (resKey);
    // With null args the pattern is returned as stored, so braces and quotes in it are not
    // processed by MessageFormat.
    if ((resultMsg != null) && (args != null)) {
            resultMsg = MessageFormat.format(resultMsg,args);
    }
    return resultMsg;
    }
    public static void main(String[] args) {
        new Log();
    } 
}
