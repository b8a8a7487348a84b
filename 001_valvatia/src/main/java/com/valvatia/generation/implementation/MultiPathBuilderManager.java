/*
 * Routes every builder-definition operation to a ReloadingXmlBuilderManager chosen by the
 * configured directory path and the include and exclude pattern properties.
 * getManagerFromCurrentPath builds a key from those three values. It reuses the cached manager for
 * a known key, or creates one, caches it and loads its builders. Each overridden service method
 * only delegates to that manager, so the managers returned for different keys keep separate
 * builder data.
 */
package com.valvatia.generation.implementation;

import com.valvatia.BSConfig;
import com.valvatia.generation.BuilderDef;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MultiPathBuilderManager extends ReloadingXmlBuilderManager
{
   /**
    * Caches managers by PathKey; entries are removed only when loading fails, so each distinct
    * path and pattern combination keeps its manager for the life of this object.
    */
   protected Map managersByPath;
   
   public MultiPathBuilderManager()
   {
      managersByPath = new HashMap();
   }
	
	/**
	 * Synchronized on this object, so two threads asking for the same new key cannot both create
	 * and load a manager.
	 */
	protected synchronized ReloadingXmlBuilderManager getManagerFromCurrentPath()
   {
   	String path = getConfiguredDirectoryPath();
      String include = BSConfig.getProperty("valvatia.location.builderdef.includePatterns",null);
      String exclude = BSConfig.getProperty("valvatia.location.builderdef.excludePatterns",null);
      PathKey key = new PathKey(path, include, exclude);
      ReloadingXmlBuilderManager manager = (ReloadingXmlBuilderManager) managersByPath.get(key);
      if (manager != null)
      {
         return manager;
      }

      manager = new ReloadingXmlBuilderManager();
      // The manager is stored before loading, so later lookups reuse it without loading again;
      // it is removed again if loadBuilders fails.
      managersByPath.put(key, manager);
      try
      {
         // A failed load drops the cached entry so the next call tries again, and the exception is
         // wrapped in an unchecked RuntimeException.
         manager.loadBuilders();
      }
      catch (Exception e)
      {
         managersByPath.remove(key);
         throw new RuntimeException(e);
      }
      return manager;
   }
   
   private static class PathKey
   {
      private static final String EMPTY_STRING = ""; //$NON-NLS-1$
      
      private String lookupPath;
      private String includePath;
      private String excludePath;
      
      PathKey(String lookupPath, String includePath, String excludePath)
      {
         // Turning null into the empty string lets hashCode and equals skip null checks; as a
         // result, a null pattern and an empty pattern give the same key.
         this.lookupPath = lookupPath != null ? lookupPath : EMPTY_STRING;
         this.includePath = includePath != null ? includePath : EMPTY_STRING;
         this.excludePath = excludePath != null ? excludePath : EMPTY_STRING;
      }
      
      public int hashCode()
      {
         // Adds the three hash codes, so keys with the same values in different fields collide,
         // but equals still tells them apart.
         return lookupPath.hashCode() + includePath.hashCode() + excludePath.hashCode();
      }
      
      public boolean equals(Object other)
      {
         if (other != null && other instanceof PathKey)
         {
            PathKey otherKey = (PathKey) other;
            return lookupPath.equals(otherKey.lookupPath)
               && includePath.equals(otherKey.includePath)
               && excludePath.equals(otherKey.excludePath);
         }
         
         return false;
      }
   }
   
   //
   // Service Protocol Methods
   //
      
	protected BuilderDef loadBuilder(String builderId)
	{
		return getManagerFromCurrentPath().loadBuilder(builderId);
	}
	
	protected void saveBuilder(BuilderDef builder) throws IOException
	{
      getManagerFromCurrentPath().saveBuilder(builder);  
	}
   
   protected void updateDomain(String domainName) throws IOException
   {
      getManagerFromCurrentPath().updateDomain(domainName);  
   }
      
	protected void loadBuilders() throws IOException
	{
		// For a key not yet cached, the manager is created and loaded inside
		// getManagerFromCurrentPath and then loaded a second time by this call.
		getManagerFromCurrentPath().loadBuilders();
   }

	protected void changeReadableName(BuilderDef bdef, String readableName)
	{
		getManagerFromCurrentPath().changeReadableName(bdef,readableName);
	}
	
	protected void userMessage(int severityLevel, String message)
	{
		getManagerFromCurrentPath().userMessage(severityLevel,message);
	}

   public BuilderDef getBuilderDef(String builderId)
   {
      return getManagerFromCurrentPath().getBuilderDef(builderId);  
   }
   
   public HashMap getAllBuilders()
   {
      // The map comes from the manager for the path and patterns in force at the time of the call,
      // so two calls can return different maps if the configuration changes between them.
      return getManagerFromCurrentPath().getAllBuilders();  
   }
   
   public HashMap getDomains()
   {
      return getManagerFromCurrentPath().getDomains();
   }
   
   public HashMap getReadableNameMap()
   {
      return getManagerFromCurrentPath().getReadableNameMap();  
   }
   
   //
   // End Service Protocol Methods   
   //

}
