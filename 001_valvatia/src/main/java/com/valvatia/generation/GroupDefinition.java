/*
 * Declares read accessors for an ID, name, description and border settings, plus a collapsed flag
 * that setCollapsed changes.
 */
package com.valvatia.generation;

public interface GroupDefinition {    
  public String getID();  
  public String getName();
  public String getDescription();     
  public boolean showBorder();
  public String getBorderStyle();
  public boolean isCollapsible();
  public boolean collapsed();
  public void setCollapsed(boolean collapsed); 
}
