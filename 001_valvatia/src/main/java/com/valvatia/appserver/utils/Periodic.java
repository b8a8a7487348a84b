package com.valvatia.appserver.utils;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

/**
 * A <code>Periodic</code> is a background runnable thread that calls an object
 * that implements the <code>Periodical</code> interface, calling
 * it at a specified rate until stopped.
 *
 * @see Periodical
 *
 */

public class Periodic extends Thread {
    private Periodical m_manager;
    private int m_delay;

    // only use the constructor which takes in an object
    private Periodic() {}

    /**
     * The thread starts from inside the constructor as a daemon, so it does not keep the JVM
     * alive.
     */
    public Periodic(Periodical m, String name, int interval) {
	super(name);
	if (m == null) throw new NullPointerException();
	m_manager = m;
	setInterval(interval);
	setDaemon(true);
	start();
    }

    public void setInterval(int interval) {
	// The interval is in seconds, with a minimum of 5: 3 gives 5000 ms and 10 gives 10000 ms. A
	// change takes effect at the next sleep.
	if (interval >= 5) {
	    // set the delay to 1000 times the interval
	    // (interval is in seconds)
	    m_delay = interval * 1000;
	} else {
	    // set the default delay to 5 seconds
	    m_delay = 5000;
	}
    }


    public void run() {
	try {
	    while (true) {
		sleep(m_delay);
		// periodicCall runs while holding this Periodic's monitor.
		synchronized (this) {
		    m_manager.periodicCall();
		}
	    }
	} catch (InterruptedException e) {
	    // nothing happens, thread dies on interrupt
	} catch (Exception e) {
	    // An exception from periodicCall is logged and ends the thread; an interrupt ends it
	    // silently.
	    LogEvent.writeLogEntryMsgWithThrowable (Severity.ERROR,
						    Component.SERVER,
						    "Error during Periodic Thread run():",
						    e);
	}
    }
}
