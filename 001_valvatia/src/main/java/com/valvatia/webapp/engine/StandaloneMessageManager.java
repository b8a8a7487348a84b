/*
 * Lets WebApp code send portlet messages without a portal by turning each send call into an event
 * fired on the current WebApp; the portlet name argument is never used. The two default-message
 * methods wrap their single argument in a one-element array, and the first always uses the event
 * name "DefaultPortletMessage_Event". The attach method stores one manager per request under the
 * "valvatia.MessageManager" attribute.
 */
package com.valvatia.webapp.engine;

import com.valvatia.methods.adapters.events.MessageManager;
import com.valvatia.webapp.WebAppAccess;

import javax.servlet.http.HttpServletRequest;

public class StandaloneMessageManager implements MessageManager {
	
	
	/**
	 * @see com.valvatia.methods.adapters.events.MessageManager#sendDefaultPortletMessage(java.lang.String, java.lang.String)
	 */
	public void sendDefaultPortletMessage(String portletName, String eventArg) {
		Object[] args = { eventArg };
		String eventName = "DefaultPortletMessage_Event";
		fireEvent(eventName, args);
	}

	/**
	 * @see com.valvatia.methods.adapters.events.MessageManager#sendDefaultPortletMessage(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void sendDefaultPortletMessage(String portletName, String eventName, String eventArg) {
		Object[] args = { eventArg };

		fireEvent(eventName, args);

	}
	
	/**
	 * @see com.valvatia.methods.adapters.events.MessageManager#sendWebAppPortletMessage(java.lang.String, java.lang.String, java.lang.Object[])
	 */
	public void sendWebAppPortletMessage(
		String portletName,
		String eventName,
		Object[] args) {
	
		fireEvent(eventName, args);		

	}

	public static void attach(HttpServletRequest request) {
		// An existing manager is left in place, so repeated attach calls on one request keep the
		// first instance.
		if (request.getAttribute("valvatia.MessageManager") != null) {
				//already exists
				return;
			}
		
		//associate this message manager with the request
		StandaloneMessageManager messageManager = new StandaloneMessageManager();
		request.setAttribute("valvatia.MessageManager", messageManager);

	}

	protected void fireEvent(String eventName, Object[] args) {
		// Expects a WebAppAccess to have been pushed on CurrentWebAppAccessStack before any send
		// call reaches here.
		WebAppAccess webAppAccess = CurrentWebAppAccessStack.peek();
		
		// fire the event on the current WebApp without a page context
		webAppAccess.fireEvent(null, eventName,args);
		
	}

}
