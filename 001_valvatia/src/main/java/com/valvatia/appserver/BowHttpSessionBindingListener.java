package com.valvatia.appserver;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * The BowHttpSessionBindingListener class is a singleton listener that tracks the
 * ids and number of bound sessions; it implements the HttpSessionBindingListener
 * from the j2ee specification
 */
public class BowHttpSessionBindingListener implements HttpSessionBindingListener 
{
	/**
	 * Keys and values are both the session id, so the table works as a set of bound session ids.
	 */
	private static Hashtable 						sessions;		
	
	/**
	 * Counts bind and unbind events separately from the table, so a second bind for the same id
	 * raises the count but adds no key.
	 */
	private static int								sessionCount = 0;
	private static volatile BowHttpSessionBindingListener	listener = null;

	/**
	 * Private constructor
	 */
	private BowHttpSessionBindingListener()
	{
		// initialize the hashtable
		this.sessions = new Hashtable(3);	
	}
	
	/**
	 * method used to set up the singleton object 
	 */
	private synchronized static void createInstance()
	{
		if(listener == null)
			listener = new BowHttpSessionBindingListener();
	}
	
	/**
	 * Call to get the instance of the object
	 * @return BowHttpSessionBindingListener 	The single instance of the listener
	 */
	public static BowHttpSessionBindingListener getInstance()
	{
		// The null check skips the synchronized call once the instance exists; createInstance
		// checks again under the class lock.
		if(listener == null)
			createInstance();
		return listener;
	}
	
	/**
     * Notifies the object that it is being bound to a session
     * @param event - the notification event
     */
	public synchronized void valueBound(HttpSessionBindingEvent event)
	{
		this.sessions.put(event.getSession().getId(), event.getSession().getId());
		this.sessionCount++;	
	}
	
	/**
     * Notifies the object that it is being unbound from a session 
     * @param event - the notification event
     */
	public synchronized void valueUnbound(HttpSessionBindingEvent event)
	{
		String id = event.getSession().getId();
		if (id != null) {
			this.sessions.remove(id);
		}
		// The count drops on every unbind, even when the id is null and nothing was removed.
		this.sessionCount--;
	}
		
	/**
     * Gets the IDs of the current sessions
     * @return    Enumeration         Object with the keys that are the session IDs
     */
	protected Enumeration getIds()
	{
		// Keys only; the values duplicate them.
		return this.sessions.keys();
	}
	
	/**
     * Gets the number of current sessions
     * @return    int        The number of the current sessions (active sessions)
     */
	public synchronized int getNumSessions()
	{
		return this.sessionCount;
	}
}
