/*
 * Pairs an event name with a listener name as a domain object of a web app, passing null to the
 * base as its wrapped object.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.WebApp;

public class EventHandlerDomainObject extends WebAppDomainObject
{
    protected String listenerName;
    protected String eventName;
    
    public EventHandlerDomainObject(WebApp webApp, String eventName, String listenerName) 
    {
        super(webApp,null);        
        this.listenerName = listenerName;        
        this.eventName = eventName;          
    }
    
    public Object getListenerName() 
    {       
        return listenerName;
    }
    
    public String getEventName()
    {
        return eventName;
    }
    
    public String toString() 
    {
        // Joins the two names, e.g. "click: onClick".
        return (eventName + ": " + listenerName);
    }

}
