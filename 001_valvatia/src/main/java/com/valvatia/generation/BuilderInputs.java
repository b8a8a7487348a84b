/*
 * Typed access to a builder call's named input values: boolean, string, XML and plain-object
 * values each have a getter that takes a default value and a setter, alongside removal by name and
 * an iterator.
 */
package com.valvatia.generation;

import com.valvatia.util.IXml;

import java.util.Iterator;

public interface BuilderInputs
{
	public boolean getBoolean(String name, boolean defaultValue);
	public void setBoolean(String name, boolean value);
	
	public String getString(String name, String defaultValue);
	public void setString(String name, String value);
	
	public IXml getXml(String name, IXml defaultValue);
	public void setXml(String name, IXml value);
	
	public Object getObject(String name, Object defaultValue);
	public void setObject(String name, Object value);
	
	public Iterator getIterator();
	public void removeValue(String name);
}
