package com.valvatia.util;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.EventType;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.LogNotification;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.services.base.ActionStatus;

/**
 * An internal timer class used to profile server performance
 */
	
public class PTimer
{
	/**
	 * Set by both enable and enableTrace; getTraceState reports this flag.
	 */
	public static boolean enabled = false;
	private static boolean traceMode = false;

	/**
	 * Instance of PTimer used for all calls
	 */
	 private static PTimer timerInstance = null;

	private static final int MAX_LOG = 500;


	/**
	* Turns on Timer 
	*
	* Enables PTimer, all methods will be active
	*/
public static synchronized void enable(boolean bEnable)
{
	if (bEnable)
	{
		LogNotification.writeLogFormatted(Severity.INFORMATION, "valvatia", Component.SERVER, EventType.ENABLED, "LOG_SERVER_1042");		// enabling timer

		if (timerInstance == null)
			timerInstance = new PTimer();
	}
	else
	{
		// Dropping the instance also discards every stored event.
		timerInstance = null;
		LogNotification.writeLogFormatted(Severity.INFORMATION, "valvatia", Component.SERVER, EventType.DISABLED, "LOG_SERVER_1043");	// disabling timer
	}
	
	enabled = bEnable;
}

	/**
	* Turns on Timer Tracing
	*
	* Enables PTimer, all methods will be active
	*/
public static synchronized void enableTrace(boolean bEnable)
{
	if (bEnable)
	{
		LogNotification.writeLogFormatted(Severity.INFORMATION, "valvatia", Component.SERVER, EventType.ENABLED, "LOG_SERVER_1042");		// enabling timer

		traceMode = true;
		if (timerInstance == null)
			timerInstance = new PTimer();
		System.out.println("======================== Starting execution tracing ====================");
		System.out.println("Action\tTotal\tAction Calls");
	}
	else
	{
		// disable trace mode and timer
		traceMode = false;
		// Turning tracing off also turns timing off entirely.
		timerInstance = null;
		
		LogNotification.writeLogFormatted(Severity.INFORMATION, "valvatia", Component.SERVER, EventType.DISABLED, "LOG_SERVER_1043");	// disabling timer
	}
	enabled = bEnable;
}

public static boolean getTraceState()
{
	// Reports enabled rather than traceMode, so this is also true after enable(true) alone.
	return enabled;
}

	/* Does nothing.
	 *
	 * @param line The line of text to log
	 */
public static synchronized void log( String line)
{
}

	/**
	* In trace mode, writes the action status to the standard output and the log,
	* otherwise stores it for future display
	*/
public static synchronized void addActionStatus(ActionStatus actionStatus)
{
	// Does nothing while the timer is off.
	if (timerInstance == null)
		return;

	// In trace mode nothing is stored, so getEventCount stays 0.
	if (traceMode)
	{
		String statusString = actionStatus.toString();
		System.out.println(statusString);
		LogEvent.writeLogEntry( Severity.DEBUG, Component.SERVER, statusString);
	}
	else if (timerInstance.nEvents < MAX_LOG)
	{
		// Once MAX_LOG (500) statuses are stored, further ones are dropped until showTimes resets
		// the count.
		timerInstance.timerData[timerInstance.nEvents] = actionStatus;
		timerInstance.nEvents++;
	}
}

	/** 
	* Returns the number of events that have been logged
	*/
public static int getEventCount()
{
	if ( timerInstance == null)
		return 0;
	else
		return timerInstance.nEvents;

}

	/** 
	* Returns the event text for EventNumber n
	*/
public static String getEventText( int n)
{
	if ( timerInstance == null)
		return "error";

	// Indexes at or beyond the stored count return "error".
	if ( n >= timerInstance.nEvents)
	{
		return "error";
	}
	else
		return timerInstance.timerData[n].toString();
}

	/**
	* Write contents of timer to the log and standard output
	*/
public static synchronized void dump()
{
	if ( timerInstance != null)
		timerInstance.showTimes();
}

private ActionStatus [] timerData = new ActionStatus[MAX_LOG];
private int nEvents;

/**
 * Write Log entries to the log and standard output
 */
public void showTimes()
{
	LogEvent.writeLogEntry( Severity.DEBUG, Component.SERVER, "======================== Timer output ====================");
	LogEvent.writeLogEntry( Severity.DEBUG, Component.SERVER, "Action\tTotal\tAction Calls");
	System.out.println("======================== Timer output ====================");
	System.out.println("Action\tTotal\tAction Calls");
	for (int i = 0; i < nEvents; i++)
	{
		LogEvent.writeLogEntry( Severity.DEBUG, Component.SERVER, timerData[i].toString());
		System.out.println(timerData[i].toString());
	}
	LogEvent.writeLogEntry( Severity.DEBUG, Component.SERVER, "======================== End Timer output ================");
	System.out.println("======================== End Timer output ================");
	// Clears the stored events, so each dump shows only the events since the previous one.
	nEvents = 0;
}

}
