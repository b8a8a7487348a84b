package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.IXmlProxy;

/**
Provides lazy loading of data from a <code>DataRetriever</code>.
The purpose of this class is to delay the time taken to load data from
the retriever until it is actually needed.

The first time data is needed, the retriever is used to get all of the data
in chunks of the fetch size, and the combined result is kept.
<p>
The constructor takes an instance of <code>DataRetriever</code>.
The getData(int startRow), getFetchSize() and getRowCount()
methods delegate to that instance.

@see DataRetriever
@see IXml
@see IXmlProxy
*/	

public class IXmlDataRetrieverProxy extends IXmlProxy implements DataRetriever
{

	protected DataRetriever retriever;

	/**
	 * Null until the first getIXml call. After that it holds every row and is never refreshed.
	 */
	protected IXml fullData = null;

	/**
	getData(int startRow),
	getFetchSize() and getRowCount() methods of this class
	are implemented by calling the corresponding method of the instance of
	retriever class passed in.
	@param retriever the retriever that is used in the implementation
		of the getData() call.
	*/
	public IXmlDataRetrieverProxy(DataRetriever retriever)
	{
		this.retriever = retriever;
	}
	
	/**
	Overridden from the parent.
	The first time the method is called, the underlying instance's
	getData(int startRow) is called for each chunk of fetch size rows
	up to the row count, and the chunks are combined into one document.
	The retrieved data is retained in an instance variable
	and returned by later calls.
	*/
	protected IXml getIXml()
	{
		if (fullData != null)
		{
			return fullData;
		}
		
		int fetchSize = getFetchSize();
		int rowCount = getRowCount();
		// fetchSize must be positive, or row never advances. For example, rowCount 25 and
		// fetchSize 10 give calls for rows 0, 10 and 20. With rowCount 0 no call is made and null
		// is returned.
		for (int row = 0; row < rowCount; row += fetchSize)
		{
			IXml chunk = getData(row);
			// if this is the first time through the loop,
			// then save the pointer returned by the first call
			// since this will be the top-most tag in our
			// document.
			if (fullData == null)
			{
				// The first chunk becomes the root. The content of later chunks is copied into it,
				// so that first chunk object is modified.
				fullData = chunk;
			}
			else
			{
				// chunk will have top-most tag like first instance
				// (copyContent will naturally ignore the outer tag)
				fullData.copyContent(chunk);
			}
		}
		
		return fullData;
	}
	
	/////////////////////////////////////////
	// Following methods are from Data Retriever
	/////////////////////////////////////////
	/**
	Implements the method in the <code>DataRetriever</code> interface
	to return the XML fragment requested.
	Simply calls the getData() method of the underlying instance.
	*/
	public IXml getData(int startRow)
	{
		return retriever.getData(startRow);
	}
	
	/**
	Implements the method in the <code>DataRetriever</code> interface
	to return the fetch size. 
	Simply calls the getFetchSize() method of the underlying instance.
	*/
	public int getFetchSize()
	{
		return retriever.getFetchSize();
	}

	/**
	Implements the method in the <code>DataRetriever</code> interface
	to return the row count. 
	Simply calls the getRowCount() method of the underlying instance.
	*/
	public int getRowCount()
	{
		return retriever.getRowCount();
	}
}
