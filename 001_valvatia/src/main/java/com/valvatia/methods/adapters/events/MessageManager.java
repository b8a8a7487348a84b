package com.valvatia.methods.adapters.events;

/**
 * This manages the messaging between portlets.  The implementation is platform
 * specific; if none is present, a generic text message is
 * simply sent to the default portlet with generic event name.
 *
 */
public interface MessageManager {
    
    /**
     * The WebAppAccess parameter name for retrieving/setting
     *  this object
     */ 
    static final String MESSAGE_MANAGER_PARM = "valvatia.MessageManager";
    
    /** The default event name for a message layer message. */
    static final String DEFAULT_MESSAGE_EVENT = "DefaultPortletMessage_Event";

    /** The default event name for a WindowClosed event */
    static final String WINDOW_CLOSED_EVENT =   "Portlet_WindowClosed_Event";
    /** The default event name for a WindowClosing event */
    static final String WINDOW_CLOSING_EVENT =   "Portlet_WindowClosing_Event";
    
    /** The default event name for a WindowDetached event */
    static final String WINDOW_DETACHED_EVENT =   "Portlet_WindowDetached_Event";

    /** The default event name for a WindowMaximized event */
    static final String WINDOW_MAXIMIZED_EVENT =   "Portlet_WindowMaximized_Event";    
    
    /** The default event name for a WindowMinimized event */
    static final String WINDOW_MINIMIZED_EVENT =   "Portlet_WindowMinimized_Event";

    /** The default event name for a WindowRestored event */
    static final String WINDOW_RESTORED_EVENT =   "Portlet_WindowRestored_Event";

    /** The default event name for a GetTitle event */
    static final String GET_TITLE_EVENT =   "Portlet_GetTitle_Event";

    
    /**
     * The leading space belongs to the value, so MESSAGE_FIELD and EVENT_NAME_FIELD differ in
     * spacing; any text built by joining these labels changes if either is edited.
     */
    static final String MESSAGE_FIELD = " Message:";
    static final String EVENT_NAME_FIELD = "EventName:";
    
    /**
     * Create and send a messsage to the targeted portlet
     * @param targetPortletName The target portlet
     * @param eventName the string name of the event
     * @param arguments the arguments for the message
     */
    void sendWebAppPortletMessage(String targetPortletName, String eventName, Object[] arguments);
    
    /**
     * Create and send a message to the default window with the
     * text of the message as an argument to the DEFAULT_MESSAGE_EVENT
     * event
     * @param  targetPortletName the target portlet
     * @param messageText the text of the message
     * @see MessageManager#DEFAULT_MESSAGE_EVENT
     */
    void sendDefaultPortletMessage(String targetPortletName, String messageText);

    /**
     * Create and send a message to the default window with the messageText
     * as an argument and the eventName in the message to the targeted portlet
     * @param targetPortletName The target portlet
     * @param eventName the string name of the event
     * @param messageText the text of the message
     */
    void sendDefaultPortletMessage(String targetPortletName, String eventName, String messageText);

}
