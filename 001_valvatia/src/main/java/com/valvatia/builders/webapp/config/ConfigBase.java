package com.valvatia.builders.webapp.config;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;

import java.util.Iterator;
import java.util.Vector;

/**
 * Abstract class containing functionality shared by XML and Name-Value configuration files.
 */
public abstract class ConfigBase
{
	protected boolean DebugOut = false;
	protected boolean TraceOut = false;
	
	// Standard data members
	protected String  fileName  = null;
	protected IXml    configValue    = null;
	
	protected Vector errorList  = new Vector();	// Error message list
	protected Vector warningList= new Vector();	// Warning message list
	
	/**
	 * webApp = This parameter contains the reference to the application in which the Builder resides.
	 *          It is reset for each Webapp using this builder.
	 */
	private WebApp webApp = null;
	
	/**
	 * builderName = The name of the builder is a variable.  It is used to store the reloaded
	 *               configuration into that variable.
	 *  It is reset for each Webapp using this builder.
	 */
	private String builderName = null;
	  
	
	/**
	 * Set the webApp value for this instance.
	 * 
	 * @param webApp The webApp to set.
	 */
	public void setWebApp( WebApp webApp )
	{
		this.webApp = webApp;
	}
	
	/**
	 * Set the builderName value for this instance.
	 * 
	 * @param builderName The builderName to set.
	 */
	public void setBuilderName( String builderName )
	{
		this.builderName = builderName;
	}
	
	
	public abstract void load(String fileName, boolean reload);
	
	public void load(String fileName)
	{
		load(fileName, false);
	}

	public void reload(WebAppAccess webAppAccess)
	{
		// Re-reads the path kept from the last load, so load must have run at least once before
		// this is called.
		load(fileName, true);
		
		debugOut("\n\n--configbase: enter reload");
		
		// set variable returned by builder
		IXml configXML = getValue();
		// Writes the new content to the variable named by setBuilderName, which must be set before
		// reload.
		webAppAccess.getVariables().setXml(this.builderName, configXML);
		
		debugOut("\nhere is the new content:\n" + configXML);
		
		debugOut("\nconfigbase: exit reload");
	}
  
  
	/**
	 * Warnings build up across load and reload calls, because nothing here clears the list.
	 */
	public Iterator getWarnings()
	{
		return warningList.iterator();
	}
  
  
	public Iterator getErrors()
	{
		return errorList.iterator();
	}
  
  
	protected void addWarning(String warning)
	{
		warningList.add(warning);
	}
  
  
	protected void addError(String error)
	{
		errorList.add(error);
	}
	
	
	public IXml getValue()
	{
		return configValue;
	}
	
	
	public boolean setValue(IXml value)
	{
		configValue = value;
		// Always reports success.
		return true;
	}
	
  
	/**
	 * When DebugOut is on, obj must be non-null because toString is called on it.
	 */
	protected void debugOut(Object obj)
	{
		if (DebugOut)
		{
			System.err.println(obj.toString());
		}
	}
  
  
	protected void traceOut(String msg)
	{
		if (TraceOut)
		{
			System.err.println(msg);
		}
	}
}
