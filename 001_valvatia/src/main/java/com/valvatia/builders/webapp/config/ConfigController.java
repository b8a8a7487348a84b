package com.valvatia.builders.webapp.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Controller that hands out configuration objects per configuration file name.
 */
public class ConfigController
{

	private static HashMap configMap = new HashMap();

	/**
	 * Get the ConfigBase instance for the given name.
	 * 
	 * @param fileName  Path to the configuration file.
	 * @param xmlFile Type of configuration file.
	 * @return The instance of the configuration object.
	 */
	public static synchronized ConfigBase getConfig(String fileName, boolean xmlFile)
	{
		// Entries are keyed by the file path string exactly as it is passed in, so two spellings
		// of one path map to different entries.
		ConfigBase config = (ConfigBase)configMap.get(fileName);

		// If we haven't seen this file before then build it.
		if (config == null)
		{
			ConfigBase tempConfig = null;
			// xmlFile decides which class is created for a file name that has no entry yet.
			if ( xmlFile )
			{
				tempConfig = new XmlConfig();
			}
			else
			{
				tempConfig = new NameValueConfig();
			}
			configMap.put(fileName, config);
			config = tempConfig;
		}

		// Else we already have one for this file name so use it.
		return config;
	}


	/**
	 * Return the set of keys for all known configuration file names.
	 * @return The set of configure file path names.
	 */
	public static synchronized Iterator getConfigFileNames()
	{
		// The lock is released on return, so the iterator runs over a copy of the keys taken
		// while the lock is held.
		return new ArrayList(configMap.keySet()).iterator();
	}
}
