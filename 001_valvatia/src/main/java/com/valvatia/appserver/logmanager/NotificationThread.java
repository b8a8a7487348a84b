/*
 * A worker thread drains the queue that LogNotification fills and passes each item to one
 * LogHandle. Producers add items under the shared lock and notify. run wakes and calls flush,
 * which takes a snapshot of the queue under the lock and dispatches it outside the lock.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.util.ObservableProperties;

public class NotificationThread extends DriverThread {
    private LogHandle defaultHandle;
		
	/**
	* constructor
	*/
	public NotificationThread(LogManager logManager, ObservableProperties	policy) {
		super(logManager, policy, 3 );
		setName("Admin Notifier Thread");
		
    	try {
	        // The logger name becomes valvatia.system.server.logging.notification.system; if it
	        // fails, the JVM exits with status 13.
	        this.defaultHandle = new LogHandle(logManager,policy, "logging.notification.system");
		}
		catch (LoggerException le) {
			System.out.println(le.toString());
			le.printStackTrace();
			LogEvent.writeLogEntry(Severity.ERROR, Component.ADMIN, le);
			System.exit(13);
		}

	}		
	
	// every event is dispatched to the default handle
	public LogHandle getHandle( int severity, String provider, int component,String strID, Object[] args ){
			// Every argument is ignored, so each event goes to the same handle.
			return defaultHandle;
	}		
		
	/**
	* Main loop for event thread. Waits for logEvents information to dispatch to handle.
	*/
	public void run() {
		while (keepAlive) {
			try {
				
				synchronized (lock) {
					lock.wait();
					// Checked after waking, so a stop signalled through the lock ends the loop
					// without another flush.
					if (!keepAlive)
						break;
				}
				flush(); //turn around and post
			} catch (InterruptedException ex) {
				// expected when interrupted
			} catch (Throwable thr) {
				System.err.println("Received the following error in the event thread: " + thr);
				thr.printStackTrace();
				LogEvent.writeLogEntry(Severity.ERROR, Component.ADMIN, thr);
			}
		}
		if (isDebug)
			System.out.println("event thread ended");
	}

	public void flush() {
		// copy EXPENSIVE
		Object[] queueClone = null;
		
		// Repeats until a snapshot comes back empty, so items added during dispatch are delivered
		// in this same call.
		do {
		synchronized (lock) {
			queueClone = logQueue.toArray();
			logQueue.clear();
		}
		for (int i = 0; i < queueClone.length; i++){			
			// A failure on one item is printed, and the remaining items are still dispatched.
			try {
				defaultHandle.dispatch(queueClone[i]); 
			} catch (Throwable thr) {
				System.err.println("Received the following error in the event thread: " + thr);
				thr.printStackTrace();
			}
		}
		
		} while (queueClone.length != 0);
	}

	public void cleanUp() {
		keepAlive = false;
		// Drains whatever is left, in the calling thread.
		flush();
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("----------- NotificationThread ---------------\n");
		sb.append(super.toString());
		return sb.toString();
	}
	protected void debug(String msg) {
		System.out.println("NotificationThread: "+msg);
    }        

}
