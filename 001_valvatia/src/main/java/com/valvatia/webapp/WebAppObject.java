package com.valvatia.webapp;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;

import java.util.Iterator;

/**
 *
 * WebAppObjects are objects that are contained in a WebApp.
 * Their properties are set by the IDE and known to all of the runtime
 * engines.
 * 
 */
public interface WebAppObject extends IExemplar {

  /**
   * Property name for use with getProperty and putProperty. Because properties are keyed by
   * string, changing this value hides anything stored under the old name.
   */
  static final String INFORMATION_PROPERTY = "Information";
  
  /**
  * Get the Name of this object
  * 
  * @return name of the object. 
  */
  String getName();

  /**
  * Set the Name of this object
  * 
  * @param name of the object. 
  */
  void setName(String name);

  /**
  *  Retrieve a generic value from this object
  *  
  *  @param name of property
  *  @return an object containing the value associated with this property
  */
  Object getProperty(String name);

  /**
   * Add a generic value to this Object
   * 
   * @param name property name
   * @param value property value
   */
  void putProperty(String name, Object value);

  /**
   * Return an iterator of all the values of this object
   * 
   * @return iterator of values
   */
  Iterator getProperties();

  /**
   * Get the Scope value of this object.  True indicates the object is accessible
   *   by other objects.
   * 
   * @return boolean Scope
   */
  boolean isPublic();

  /**
   * Set the Scope (external scope) value of this object.
   * 
   * @param isPublic Scope
   */
  void setPublic(boolean isPublic);

  /**
   * Get the Hidden scope value of this object.  Boolean value indicating if 
   *  scoped variable will be hidden in any generated code or tools display.
   * 
   * @return boolean Scope
   */
  boolean isHidden();

  /**
   * Set the Hidden scope value of this object.  Boolean value indicating if 
   *  scoped variable will be hidden in any generated code or tools display.
   * 
   * @param isHidden Hidden scope
   */
  void setHidden(boolean isHidden);

  /**
   * Sets the id of the builderCall object associated with this object.  Can
   * be used in conjunction with the WebAppBuilder class to create BuilderCall
   * objects during service compilation.
   * 
   * @param id 
   */
  void setBuilderCallId(String id);

  /**
   * Returns the id of the builderCall object associated with this object.  Can
   * be used in conjunction with the WebAppBuilder class to create BuilderCall
   * objects during service compilation.
   * 
   * @return String containing id
   */
  String getBuilderCallId();

  /**
   * Returns the BuilderCall object associated with this WebAppObject.  Used
   * during the WebApp build process to generate Java code corresponding to
   * this WebAppObject.
   * 
   * @return BuilderCall object
   */
  BuilderCall getBuilderCall();

  /**
   * Sets the next BuilderCall object associated with this WebAppObject.  Used
   * during the WebApp build process to generate Java code.
   * 
   */
  void setBuilderCall(BuilderCall next);
  
  /**
   * Clones this WebAppObject.
   * 
   * @return clone of WebAppObject 
   */
  Object clone();
}
