/*
 * Declares what a generation source supplies: an Iterator of builder calls, a readable name, a
 * model ID, a last-modified time, profile set names and entries, name/value registration methods
 * and two boolean flags.
 */
package com.valvatia.generation;

import com.valvatia.util.MapOfLists;

import java.util.Iterator;
import java.util.List;

public interface GenerationSource {

  public Iterator getBuilderCalls();
  public String getReadableName();
  
  public String getModelID();
  
  public long getLastModified();
  
  public List getProfileSetNames();
  
  public List getRuntimeProfileSetNames();
  
  public MapOfLists getProfileSetEntries();
  
  public void clearProfileSetNames();
  
  void addDependency(String name, String value);
  void addExternalModelProperty(String name, String value);
  
  boolean getEnableGenerationCaching();
  
  boolean getRuntimeRegenerateFlag();
  
}
