/*
 * Serves the rows of a JDBC result set as XML pages of a fixed size through ResultSetXMLConverter.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.ResultSetXMLConverter;
import com.valvatia.util.WrappedException;

import java.sql.ResultSet;

public class ResultSetDataRetriever
		implements DataRetriever	{
	protected ResultSet resultSet = null;
	protected ResultSetXMLConverter converter = null;
	protected int fetchSize = -1;
	protected int rowCount = -1;

	public ResultSetDataRetriever()	{
	}

	public ResultSetDataRetriever(ResultSet resultSet)	{
		setResultSet(resultSet);
	}

	/**
	 * Counting rows moves the cursor to the last row and back before the first, so the result set
	 * must be scrollable. Any failure is rethrown as WrappedException.
	 */
	public void setResultSet(ResultSet rs)	{
		try {
			this.resultSet = rs;
			converter = new ResultSetXMLConverter(rs);
			rowCount = countRows();
			fetchSize = rs.getFetchSize();
		}	catch (Exception e)	{
			throw new WrappedException(e);
		}
	}

	public IXml getData(int startRow)	{
		validateData();
		return converter.convert(startRow, getFetchSize());
	}

	/**
	 * A positive fetch size no larger than the row count is used; otherwise the whole row count
	 * is. With 25 rows, a fetch size of 10 gives 10, while 0 or 50 gives 25.
	 */
	public int getFetchSize()	{
		if (fetchSize>0 && fetchSize <= this.rowCount) {
			return fetchSize;
		}
		return rowCount;
	}

	public void setFetchSize(int fetchSize)	{
		this.fetchSize = fetchSize;
	}

	public int getRowCount()	{
		validateData();
		if (rowCount<0)	{
			rowCount = countRows();
		}
		return rowCount;
	}

	protected int countRows()	{
		int count = 0;
		try	{
			resultSet.last();
			count = resultSet.getRow();
			resultSet.beforeFirst();
		}	catch (Exception e) {
			throw new WrappedException(e);
		}
		return count;
	}

	/**
	 * Throws NullPointerException when no result set has been set.
	 */
	protected void validateData()	{
		if (resultSet==null)	{
			throw new NullPointerException();
		}
	}
}
