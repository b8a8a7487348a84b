package com.valvatia.webapp.structures;

import com.valvatia.webapp.ConfigInfo;

/**
 * Pairs a name with an arbitrary configuration object.
 */
public class ConfigInfoImpl extends WebAppObjectBase implements ConfigInfo
{
	private Object configObject = null;
	
	/**
	 * Constructor with name of configuration item.
	 * @param name Name of configuration item.
	 * @param configObject Configuration object of this item.
	 */
	public ConfigInfoImpl(String name, Object configObject)
	{
		super(name);
		this.configObject = configObject;
	}
	
	/**
	 * Get the configuration object of this item.
	 * @return Object which is the configuration object as specified by the developer.
	 */	
	public Object getConfigObject()
	{
		return configObject;
	}
	
	/**
	 * Set the configuration object for this item. 
	 * @param obj Object to be used as configuration object.
	 */
	public void setConfigObject(Object obj)
	{
		configObject = obj;
	}	
	
	public String toString()
	{
		// A null configuration object prints as an empty string.
		if (configObject != null)
			return(configObject.toString());
		else
			return("");
	}
	
}
