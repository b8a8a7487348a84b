package com.valvatia.profiles;

import com.valvatia.util.IXml;

import java.io.Serializable;

/**
 * A collection whose children are each built as a ProfileValue.
 */
public class ValueCollection extends BaseItemCollection implements Serializable
{
	
	/**
	 * Create a new ProfileValue object
	 * @param tdValue Source object to populate new object
	 * @return an IXmlDataAccess representing the element passed in
	 * @exception ProfileException if creation fails
	 */
	protected IXmlDataAccess createNewObject( IXml tdValue )
		throws ProfileException
	{
		// Any ProfileException from parsing the element propagates to the caller.
		return new ProfileValue(tdValue);
	}
	
	/**
	 * Return the name of this collection
	 * @return name of this collection
	 */
	protected String getCollectionName()
	{
		return "Values";
	}
	
}
