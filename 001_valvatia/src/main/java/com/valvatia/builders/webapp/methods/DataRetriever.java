package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;

/**
 * A DataRetriever enables the lazy generation of XML for xml tables.
 */
public interface DataRetriever
{
	/** 
	 * Returns the number of elements that are maintained in memory at once.
	 */
	public int getFetchSize();

	/**
	 * Returns an IXml fragment with the data starting at the given row.
	 */
	public IXml getData(int startingRow);

	/**
	 * Returns the number of rows in the result set.
	 */
	public int getRowCount();

}
