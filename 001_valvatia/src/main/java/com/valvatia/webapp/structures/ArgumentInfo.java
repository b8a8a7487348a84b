/*
 * Name and type pair for an action list argument; the type is kept as the inherited pair value.
 */
package com.valvatia.webapp.structures;

import com.valvatia.util.SimpleNameValuePair;

public class ArgumentInfo extends SimpleNameValuePair
{
	
	public ArgumentInfo(String name, String type)
	{
		super(name,type);
	}
	
	public String getType()
	{
		return (String)getValue();
	}
	
	public void setType(String type)
	{
		setValue(type);
	}
}
