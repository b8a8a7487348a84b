package com.valvatia.appserver.utils;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class PeriodicExecution
 *
 * This class manages a queue of Periodic callbacks.  Each object registered as 
 * a Periodical will have its periodicCall() method invoked at the specified interval.
 * 
 */

public class PeriodicExecution extends Thread {
    
    private static PeriodicExecution instance = new PeriodicExecution();
    /**
     * Kept sorted by dueDate in ascending order, so index 0 is always the next entry due.
     */
    private static Vector executionQueue = new Vector();
    private boolean stopExecution = false;

    /** Default constructor  */
    /** Created as private to prevent instantiations outside this class. */
    private PeriodicExecution() {
	start();
    }

    
    /** getInstance Method  */    
    /** Returns the singleton PeriodicExecution instance */
    public static PeriodicExecution getInstance()
    {
        return instance;
        
    } // getInstance()


    /** addEntry Method */
    /** This method adds a new Periodical callback entry to the execution queue */    
    public void addEntry(int seconds, Periodical callback) throws IllegalArgumentException
    {
	// Converted to milliseconds, e.g. 30 seconds is 30000. The first call comes one interval after
	// adding.
	long millis = seconds * 1000;
	if (callback == null) throw new IllegalArgumentException("Periodical callback can not be null");
	ExecutionEntry s = new ExecutionEntry(millis, callback);
        requeue(s);
        // Wakes the run loop so it recalculates its wait, since the new entry may be due before
        // the current head.
        notifyExecutioner();
        
    } // addEntry


    /** removeEntry Method */
    /** This method removes entries from the execution queue */    
    public boolean removeEntry(int seconds, Periodical callback)
    {
	// Removes every entry with this interval and this same callback instance. An entry that is
	// running at that moment is not in the queue and is put back afterwards.
	long millis = seconds * 1000;
        boolean found = false;
        synchronized (executionQueue) {
            Iterator i = executionQueue.iterator();
            while (i.hasNext()) {
                ExecutionEntry e = (ExecutionEntry)i.next();
                if ((e.intervalMillis == millis) && (e.periodical == callback) ) {
                    i.remove();
                    found = true;
                }
            }
        }
        return found;
    } // removeEntry


    /** terminate Method */
    /** Stops the execution engine */
    public void terminate()
    {
        // Checked at the top of the run loop. The notify wakes a waiting loop; callbacks already
        // running finish first.
        stopExecution = true;
        notifyExecutioner();
    } // terminate

    
	/** run Method */
    /**
     * The method that implements the periodic execution.
     */
    public void run()
    {
        while (! stopExecution) {
            try {   
                processExpiredCallbacks();
                try {
                    // The delay and the stop flag are read under the lock, so an addEntry or
                    // terminate that comes before the wait is not missed.
                    synchronized (executionQueue) {
                        long delay = calcDelay();
                        if (! stopExecution)
                            executionQueue.wait(delay);
                    }
                }
                catch (InterruptedException i) { }
            }
            catch (Exception e) {
                LogEvent.writeLogEntry(Severity.ERROR, Component.ALL,
                    "Error in periodic execution: " + e.getMessage());
            }
        }
        
    } // run( )
    
        
    private void notifyExecutioner()
    {
        synchronized (executionQueue) {
            executionQueue.notify();
        }
    }
    
    
    private long calcDelay()
    {
        long current = System.currentTimeMillis();
        long delay;
        if (executionQueue.size() == 0) {
            // wait(0) waits until notified, so an empty queue sleeps until addEntry or terminate.
            delay = 0; // forever
        }
        else {
            delay = ((ExecutionEntry)executionQueue.get(0)).dueDate - current;
            // An overdue head waits 1000 ms rather than 0, since 0 would mean waiting forever.
            if (delay <= 0)
                delay = 1000;
        }
        return delay;
    }
    
    
    /**
     * Due entries are taken one at a time, so later entries run in the same pass. Run entries are
     * put back only after the loop, so a short interval cannot run twice in one pass.
     */
    private void processExpiredCallbacks()
    {
        ExecutionEntry entry = null;
        Vector hold = new Vector();;
        do {          
            // If there's any expired callbacks, pull them off the execution queue and put them on hold.
            // The 'hold' queue will be used to put them back later atomically. We never want an event to disappear.
        	// It is necessary to process the execution queue in this loop, as successive events may also need processing and
			// we don't want them to wait for the full interval
            entry = getOverdueEntry();
			if (entry != null) {
                // Rescheduled before the call, so the next due time counts from the start of this
                // run.
                reschedule(entry);
                hold.add(entry);
                // A failing callback is logged and still requeued.
                try {
                    entry.periodical.periodicCall();
                }
                catch (Exception e) {
                    LogEvent.writeLogEntry(Severity.ERROR, Component.ALL,
                        "Error performing periodic task: " + e.getMessage());
                }
            }

        } while (entry != null);
        
        // requeue each of the executed periodicals
        if (hold.size() > 0) {
            synchronized (executionQueue) {
                for (int i = 0; i < hold.size(); i++) {
                    entry = (ExecutionEntry)hold.get(i);
                    requeue(entry);
                }
            }
        }
    }
    
    
    private ExecutionEntry getOverdueEntry()
    {
        ExecutionEntry entry = null;
        synchronized (executionQueue) {
            if (executionQueue.size() > 0) {
                entry = (ExecutionEntry)executionQueue.get(0);
                if (entry.dueDate <= System.currentTimeMillis())
                    executionQueue.remove(entry);
                else
                    entry = null;
            }
        }
        return entry;
    }
    
    
    
    private void reschedule(ExecutionEntry entry)
    {
        entry.dueDate = System.currentTimeMillis() + entry.intervalMillis;
    }
    
    
    private void requeue(ExecutionEntry entry)
    {
        synchronized (executionQueue) {
            // The entry serves as its own Comparator. A negative result encodes -(insertion point)
            // - 1, e.g. -3 gives index 2; with equal due dates the new entry goes at the index
            // found.
            int insertionPoint = Collections.binarySearch(executionQueue, entry, entry);
            if (insertionPoint < 0)
                insertionPoint = -insertionPoint - 1;
            executionQueue.add(insertionPoint, entry);
        }
    }


    /**
     * Orders and compares by dueDate only; either argument may be an entry or a Long.
     */
    private class ExecutionEntry implements Comparator
    {
        long dueDate;
        long intervalMillis;
        Periodical  periodical;
        
        public ExecutionEntry(long interval, Periodical callback)
        {
            // The first due time is one interval after creation.
            dueDate = System.currentTimeMillis() + interval;
            intervalMillis = interval;
            periodical = callback;
        }
        
        public int compare(Object obj1, Object obj2)
        {
            Long date1;
            if (obj1 instanceof Long) {
                date1 = (Long)obj1;
            }
            else {
                date1 = new Long(((ExecutionEntry)obj1).dueDate);
            }
            Long date2;
            if (obj2 instanceof Long) {
                date2 = (Long)obj2;
            }
            else {
                date2 = new Long(((ExecutionEntry)obj2).dueDate);
            }
            return date1.compareTo(date2);
        }
        
        public boolean equals(Object obj)
        {
            boolean same;
            if (obj instanceof Long) {
                if (((Long)obj).longValue() == dueDate)
                        same = true;
                else
                        same = false;
            }
            else {
                if (dueDate == ((ExecutionEntry)obj).dueDate)
                        same = true;
                else
                        same = false;
            }
            return same;
        }
    }
}
