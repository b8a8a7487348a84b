/*
 * Base for daemon threads that hold a log manager, a policy and a shared queue with its lock,
 * which other code reaches through getLogQueue and getLock.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.util.ObservableProperties;

import java.util.ArrayList;

public abstract class DriverThread extends Thread
{
    /**
     * Volatile, so a value written by one thread is seen by the others; the constructor sets it to
     * true.
     */
    volatile boolean keepAlive = false;
    protected ObservableProperties policy = null;
    public static final int SECONDS_TO_MILLIS = 1000;
    protected ArrayList logQueue = new ArrayList(1000);
    protected Object lock = new Object();  // locks during write
    LogManager logManager;

    /**
     * Read once at class load; it is true only when the isDebug property equals "true", ignoring
     * case.
     */
    static final boolean isDebug = new Boolean(
        System.getProperty("isDebug", "false"))
        .booleanValue();

    private  DriverThread(){}

    public  DriverThread(LogManager logManager, ObservableProperties policy, int category){
    	this.logManager = logManager;
        this.policy = policy;
        Category.getCamelName(category);
        keepAlive = true;
        // This must run before start(), or Thread throws IllegalThreadStateException.
        setDaemon(true);

    }

    public ArrayList getLogQueue()
    {
        // Returns the list itself, so callers and this thread work on the same queue.
        return logQueue;
    }

    public Object getLock()
    {
        return lock;
    }

    public void close() { }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer().append("keepAlive=").append(keepAlive).toString());
        sb.append(System.getProperty("line.separator"));
        return  sb.toString();
    }

}   //public abstract class DriverThread
