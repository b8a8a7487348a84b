package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Typed access to the cache control builder's inputs. Getters and setters share literal input
 * names that must match the constants below.
 */
public class CacheControl extends BaseBuilderAPI
{
	/**
	 * The name for this instance of the Cache Control Java Builder, so that it can be easily referenced in other source.
	 */
	public String getName()
	 {
		  return builderInputs.getString("Name", null);
		  
	 }
	/**
	 * Setter method for Name
	 * The name for this instance of the Cache Control Java Builder, so that it can be easily referenced in other source.
	 */
	public void setName(String inputValue)
	 {
		  setStringInput("Name", inputValue);
	 }
	/**
	 * The name of the action to cache output for.
	 */
	public String getActionToCache()
	 {
		  return builderInputs.getString("ActionToCache", null);
		  
	 }
	/**
	 * Setter method for ActionToCache
	 * The name of the action to cache output for.
	 */
	public void setActionToCache(String inputValue)
	 {
		  setStringInput("ActionToCache", inputValue);
	 }
	/**
	 * The number of seconds that cached output is considered fresh. If 0, the output will be cached indefinitely.
	 */
	public String getTimeOut()
	 {
		  // Kept as a string, so "30" is stored as text. Neither the number format nor the meaning
		  // of 0 is checked here, and an unset input returns null, which is distinct from "0".
		  return builderInputs.getString("TimeOut", null);
		  
	 }
	/**
	 * Setter method for TimeOut
	 * The number of seconds that cached output is considered fresh. If 0, the output will be cached indefinitely.
	 */
	public void setTimeOut(String inputValue)
	 {
		  setStringInput("TimeOut", inputValue);
	 }
	/**
	 * All input parameters are passed to actions as name/value pairs, which are encapsulated in the action as request arguments. To specify which name/value pairs are used in the cache identifier, use this Keys input to list the parameter names that are to be included in the cache key specification.
	 */
	public IXml getKeys()
	 {
		  // Returns null when no keys were set. KeysVAL_Key names the entries of this XML.
		  return builderInputs.getXml("Keys", null);
		  
	 }
	/**
	 * Setter method for Keys
	 * All input parameters are passed to actions as name/value pairs, which are encapsulated in the action as request arguments. To specify which name/value pairs are used in the cache identifier, use this Keys input to list the parameter names that are to be included in the cache key specification.
	 */
	public void setKeys(IXml inputValue)
	 {
		  setXmlInput("Keys", inputValue);
	 }
    public CacheControl(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, "com.valvatia.builders.webapp.CacheControlBuilder");
        // An empty array declares no input as required by name.
        this.setRequiredInputNames(new String[0]);
    }

        static public interface BuilderStaticValues {
            static public final String BuilderDefId = "com.valvatia.builders.webapp.CacheControlBuilder";
            static public final String Name = "Name";
            static public final String ActionToCache = "ActionToCache";
            static public final String TimeOut = "TimeOut";
            static public final String Keys = "Keys";
            static public final String KeysVAL_Key = "Key";
        }
}
