package com.valvatia.generation.implementation;

import com.valvatia.builders.webapp.pagelocation.PageLocationParser;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IXml;

public abstract class AbstractBuilderCall implements BuilderCallInternal {
    // Name under which cache data is stored by default.
  public static final String DEFAULT_CACHE_NAME = "Default.CacheData";

  private String savedBuilderDataEntryName = null;
  private Object builderClassInstance = null;
  private Object genHandlerData = null; // Data that the GenHandler can use for any purpose.
  
  public Object getGenHandlerData() {
    return this.genHandlerData; }
  
  public void setGenHandlerData(Object obj) {
    this.genHandlerData = obj; }

  /**
   * The next getClassInstance call will look up and create the instance again.
   */
  public void clearClassInstance() {
    savedBuilderDataEntryName = null;
    builderClassInstance = null;
  }
  
  // Returns an instance of the builder class named by the builder data entry builderDataEntryName.
  // Also caches the instance for repeated calls with the same entry name.
  public Object getClassInstance(String builderDataEntryName) {
    // Only one instance is cached. A different entry name replaces it, and a null instance is
    // looked up again on every call.
    if (    savedBuilderDataEntryName == null
         || builderClassInstance == null
         || !savedBuilderDataEntryName.equals(builderDataEntryName) ) {
      savedBuilderDataEntryName = builderDataEntryName;
      String className = getBuilderDef().getBuilderDataString(builderDataEntryName);
      builderClassInstance = ExemplarManager.getClassInstance(className);
    }
    return builderClassInstance;
  }
  
  /**
   * Tries Name, then DefaultName, then the name inside PageLocation. Returns null if none of these
   * yields a value.
   */
  public String getReadableName() {
    String result = getBuilderInputs().getString("Name", null);
    if (result == null)
      result = getBuilderInputs().getString("DefaultName", null);
    if (result == null) {
      Object obj = getBuilderInputs().getObject("PageLocation", null);
      if (obj != null) {
        result = PageLocationParser.extractName(obj); }
    }
    return result;
  }
  
  public void setCacheData(IXml cacheData) {
      setCacheData(DEFAULT_CACHE_NAME, cacheData);
  }
  
  public IXml getCacheData() {
      // Profiled calls always get null here, whatever was stored under the default name.
      if (isProfiled())
          return null;
      else
          return getCacheData(DEFAULT_CACHE_NAME);
      
  }
  
  public abstract Object clone();

}
