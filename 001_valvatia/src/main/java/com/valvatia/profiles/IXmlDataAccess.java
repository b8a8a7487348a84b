/*
 * The same contract as the tagged form but over IXml; NamedObject implements it, and its clone
 * depends on update.
 */
package com.valvatia.profiles;

import com.valvatia.util.IXml;

public interface IXmlDataAccess
{
	public String getName();
	public void setName(String name);

	public void update(IXmlDataAccess item);
	public Object clone();

	public IXml getAsIXml(boolean fullData) throws ProfileException;
	public void setFromIXml(IXml tData) throws ProfileException;
}
