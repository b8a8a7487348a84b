package com.valvatia.methods.adapters.events;

/**
 * A WebApp portlet message is used for passing informaiton to and from a 
 * WebApp portlet
 */
public interface WebAppPortletMessage {
    /**
     * Get the string name of the event.
     * @return String
     */
    String getEventName();
    
    /**
     * Set the type of this web app portlet message
     * @param type
     */
    void setEventName(String type);

    /**
     * Get array of fields that are related to this message
     * @return Object[] an array of objects
     */
    Object[] getArguments();
    
    /**
     * Set the array of fields that are related to this message.
     * A useful implementation example would be have a message layer
     * message that has 0-M arguments that are used for communication between
     * the sender/receiver of the message
     * @param args 
     */
    void setArguments(Object[] args);
}
