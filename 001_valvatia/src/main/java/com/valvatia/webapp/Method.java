package com.valvatia.webapp;

import java.util.Iterator;

/**
 * <b>Method.java</b>
 *
 * This represents a method on a generated class.
 */
public interface Method extends WebAppObject, ClassItem {

 /**
  * A method contains of a set of name value arguments. Thus to add an 
  * argument just give a name and a type.
  */
  public void addArgument(String type, String name);

  /**
   * Returns the set of arguments for a method.
   */
  public Iterator getArguments();
    
  /**
   * Sets the return type of the method.
   */
  public void setReturnType(String returnType);
  
  /**
   * Get the return type
   */
  public String getReturnType();

  /**
   * The body of the method. This can either be a single statement or multiple statements 
   * separated by '\n'.
   */
  public String getBody();
  
  /**
   * Sets the method body. The code can be multiple lines separated by '\n'.
   */
  public void setBody(String body);
  
  /**
   * Adds an import needed by this method.
   */
  public void addImport(String importName);
  
  /**
   * Returns the set of imports.
   */
  public Iterator getImports();
    
  /**
   * A modifier is something that appears before the method name on the declaration.
   * We can have multiple modifiers, e.g., "synchronized static".
   */
  public String getModifier();
   
  /**
   * The modifier must be added before the method name in the declaration.
   */
  public void setModifier(String modifier);
  
  /**
   * Add a single line of code to the method.
   */
  public void addLine(String line);
  
  /**
   * Add an exception that this method throws.
   */
  public void addThrows(String exceptionName);
  
  /**
   * Returns an Iterator of Strings containing each throw statement for the method.
   * for example: "SQLException".
   */
  public Iterator getThrows();
  
  /**
   * True/false: is this method coming from an interface
   */
  public boolean isInterface();
  
  /**
   * True/false: is this method coming from an interface
   */
  public void setInterface(boolean isInterface);
  
}
