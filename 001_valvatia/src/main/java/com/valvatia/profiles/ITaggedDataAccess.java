/*
 * Contract for named items that copy from one another through update and clone, and convert to and
 * from TaggedData.
 */
package com.valvatia.profiles;

import com.valvatia.services.base.TaggedData;

public interface ITaggedDataAccess
{
	public String getName();
	public void setName(String name);
	
	public void update(ITaggedDataAccess item);
	public Object clone();
	
	public TaggedData getAsTaggedData(boolean fullData) throws ProfileException;
	public void setFromTaggedData(TaggedData tData) throws ProfileException;
}
