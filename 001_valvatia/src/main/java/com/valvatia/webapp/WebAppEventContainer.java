package com.valvatia.webapp;

import java.util.Iterator;

/**
 * Interface for the object that contains references to the objects that 
 * listen to an event.
 */
public interface WebAppEventContainer {
  
  /**
   * Adds a listener that will be called when the event is fired.
   * @param name The name of the event.
   * @param target A string containing the name of the object that will receive the event.
   */
  void addEventListener(String name, String target);
  
  /** 
   * Returns an iterator that contains a list of objects to receive the event.
   * @return An iterator of possible event targets.
   */
  Iterator getEventListeners();
  
  /**
   * Returns an iterator that contains a list of interested objects to a specific event
   * @param name The name of the event
   * @return An iterator of possible event targets for the specified event.
   */
  Iterator getEventListeners(String name);
}
