package com.valvatia.appserver.logmanager;

import com.valvatia.BSConfig;
import com.valvatia.util.ObservableProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;

/**
 * 
 * A singleton that handles the logging of server messages.
 * Two separate threads handle online logging of server messages,
 * ServerStatsThread and EventThread.
 * <p>
 * ServerStatsThread is used to dump "statistical" server messages
 * every so often.  EventThread is used to dump server messages based
 * on external activity, ie. starting/stopping a webservice.
 * <p>
 * This singleton uses the ObservableProperties logging properties
 * as the initial configuration of the logging system.  If the
 * properties are ever changed then this singleton reinitializes
 * its logging threads.
 * <p>
 * Messages can be logged by getting a ServerStatsThread or EventThread
 * instance and calling the appropriate writeLog() methods.
 */
public class LogManager implements Observer {
	// configuration policy
	private ObservableProperties policy = null;
	private static volatile LogManager logManager = null;
	// the drivers
	private HashMap drivers = new HashMap();
	// the threads for logging
	private ServerStatsThread serverThread = null;
	private EventThread eventThread = null;
	private NotificationThread notificationThread = null;
	private static final boolean isDebug = new Boolean(System.getProperty("isDebug","false")).booleanValue();
	
	/**
	 * singleton constructor that hooks into ObservableProperties
	 * for the logging properties and listens for changes to it
	 * to detect reset of configuration.
	 */
	private LogManager() {
		// init() runs before this registers as an observer, so update() never runs on a half-built
		// manager.
		init();
		ObservableProperties loggingProps =
			BSConfig.getPropertiesObject("logging");
		loggingProps.addObserver(this);
	}
	
	// sets up the two loggers, based on the loggingProperties
	private void init(){
		// stop() below is static and acts on the singleton. During first construction that is
		// still null, so nothing is stopped. On update() it stops this instance's old threads
		// before they are replaced.
		policy = BSConfig.getPropertiesObject("logging");
		// stops the current server and event threads
		stop();
		// reinitializes the drivers
		drivers = new HashMap();
		
		// the event logging thread is always in place
		eventThread = new EventThread(this, policy);
		eventThread.start();
		
		// the server stats logger is optional and runs unless disabled
		
		String enabled = BSConfig.getProperty("logging.serverStats.enabled");		
		
		// The stats thread runs when the property is absent or has any value other than "false",
		// ignoring case: "FALSE" disables it, "no" does not.
		serverThread = null;
		if (enabled == null) {
			serverThread = new ServerStatsThread(this, policy);
			serverThread.start();
		}else if (!enabled.equalsIgnoreCase("false")) {
			serverThread = new ServerStatsThread(this, policy);
			serverThread.start();
		}
		
		// the notification thread (LogNotification) runs only when the settings ask for it
		notificationThread = null;
		if (BSConfig.getPropertyBoolean("logging.notification.enabled")) {
			notificationThread = new NotificationThread(this, policy);
			notificationThread.start();
		}
	}
	
	/**
	 * called when the logging.properties are updated,
	 * this class reinitializes the logging threads
	 */
	public void update(Observable obs, Object arg) {
		init();
		// init() replaced eventThread, so LogEvent must be pointed at the new queue and lock.
		// Otherwise writes land on the stopped thread's queue.
		LogEvent.update(eventThread, eventThread.getLogQueue(), eventThread.getLock());
		LogNotification.update(notificationThread,
			notificationThread == null ? null : notificationThread.getLogQueue(),
			notificationThread == null ? null : notificationThread.getLock());
	}

    public void flush() {
    }

    public void close() {
    	if (serverThread != null)
        	serverThread.close();
    	if (eventThread != null)
        	eventThread.close();
    }
    
    
	//stops if already started
	public static void stop(){
		// This does nothing before the singleton exists.
		if (logManager == null)
			return;
		logManager.stopInstance();
		if (isDebug)
			System.out.println("logmanager stopped");
	}
	
	//shutsdown the unique instance
	public void stopInstance(){ 

		// Both threads are cleaned up first, and only then is close() called on both.
		if (serverThread != null)
			serverThread.cleanUp();
		
		if (eventThread != null)
			eventThread.cleanUp();
		
		if (notificationThread != null)
			notificationThread.cleanUp();
		
		close();
	}
				
    public ServerStatsThread getServerStatsThread() {
        return serverThread;
    }

    public EventThread getEventThread() {
        return eventThread;
    }

    /**
     * Null unless logging.notification.enabled is true; LogNotification drops every event then.
     */
    public NotificationThread getNotificationThread() {
    	return notificationThread;
    }

	/**
	 * singleton method, returns the LogManager
	 * @return singleton instance
	 */
	public static LogManager getHandle() {
		// The unlocked check is only a fast path; createLogManager() checks again under the class
		// lock, so only one instance is built.
		if (logManager == null)
			createLogManager();
		return logManager;
	}

	private static synchronized void createLogManager() {
		if (logManager == null)
			logManager = new LogManager();
	}

	public boolean serverStatsOn() {
		return (serverThread != null);
	}

	/**
	 * Returns the whole file behind the first FileAppender attached directly to the named logger,
	 * or null if there is none.
	 */
	public static String getLogContent(String categoryName) {
		Logger logger = Logger.getLogger(categoryName);
		String content = null;
		if (logger != null) {
			Enumeration e = logger.getAllAppenders();

			while (e.hasMoreElements()) {
				Appender appender = (Appender) e.nextElement();
				if (appender instanceof FileAppender) {
					FileAppender fa = (FileAppender) appender;
					return loadFile(fa.getFile());
				}
			}
		}
		return content;
	}

	
	
	
	
	/**
	 * returns the content of the buffer
	 * @param driverName
	 * @return the log content, or an empty string for an unknown driver
	 */
	public static String getContent(String driverName) {
		// Only these two names are known. driverName must not be null.
		if (driverName.equals("serverStatsSink"))
			return getContent(Category.SERVER);
		else if (driverName.equals("eventSink"))
			return getContent(Category.EVENT);
		return "";
	}

	/**
	 * returns the content of the buffer
	 * @param category
	 * @return the log content, or an empty string for an unknown category
	 */
	public static String getContent(int category) {
		// 1 is the server stats log, 2 the event log; any other value gives "".
		switch (category) {
			case Category.SERVER :
				return getLogContent(
					"valvatia.system.server.logging.serverStats");
			case Category.EVENT :
				return getLogContent("valvatia.system.server.logging.event");
			default :
				return "";
		}
	}

	private static String loadFile(String path) {
		String data = "";
		try {
			FileReader fr = new FileReader(path);
			BufferedReader br = new BufferedReader(fr);
			String line = null;
			while ((line = br.readLine()) != null) {
				// Every line, the last one too, ends in "\n". On a read error the text read so far
				// is returned, possibly "".
				data = data + line + "\n";
			}
			fr.close();
		} catch (Exception e) {
			// exceptions are not logged here, or they'd never get printed
		}
		return data;
	}

	public boolean isEventFiltered(long EVENT) {
		return LogEvent.okToWrite(EVENT);
	}
	//indicates whether this is BowHTTP or a hosted applications server
	public static boolean isBowHttp() {
		String isHosted = BSConfig.getProperty("runtime.container.hosted");
		
		// True unless the property is exactly "true", so it is also true when the property is
		// unset.
		return ((isHosted == null) || (!isHosted.equals("true"))); 
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("--------   Log Manager  -------------\n");
		
		if (serverThread != null)
			sb.append(serverThread.toString());
		if (eventThread != null)
			sb.append(eventThread.toString());
	

		
		return sb.toString();
	}
}
