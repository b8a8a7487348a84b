package com.valvatia.webapp;

import com.valvatia.util.IExemplar;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/** 
 * This interface defines the object for containing values that must be passed from
 * one web application engine to another.
 */
public interface WebAppData extends IExemplar {

  // Constants
  static final String REQUEST_PROPERTY = "valvatia.WebAppData";

  /**
   * Initializes the WebAppData object with the current HttpServletRequest.
   * 
   * @param req A HttpServletRequest object.
   */
  void init(HttpServletRequest req);

  /**
   * Retrieves a value from the WebAppData object.
   * 
   * @param name The name of the value.
   * @return A object representing the value.
   */
  Object get(String name);

  /**
   * Adds a value to the WebAppData object.
   * 
   * @param name The name of the value to set.
   * @param value An object representing the value.
   */
  void put(String name, Object value);

  /**
   * Removes a value associated with the WebAppData object.
   */
  void remove(String name);

  /**
   * Returns the keys of the stored values.
   * 
   * @return An iterator of keys from this object.
   */
  Iterator keys();
  
}
