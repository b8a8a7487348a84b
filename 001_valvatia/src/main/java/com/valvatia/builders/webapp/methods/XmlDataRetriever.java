/*
 * Serves the rows of an XML element, each child element being one row, either whole or in pages,
 * and sorts them in place. When the given element contains ResultSet/DataTable, that table is used
 * instead. In clone mode, sort works on the kept original and re-copies it. getData, getRowCount
 * and sort need data to be set first and throw otherwise.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

public class XmlDataRetriever implements DataRetriever, SortableData, DateFormatClient
{
    public static final String DB_SVC_PATH = "ResultSet/DataTable";

    protected IXml data;
    protected IXml originalData;
    /**
     * Stays -1 until setData runs; setData makes it the row count, so paging covers the whole
     * table unless setFetchSize changes it.
     */
    protected int fetchSize = -1;
    protected String dateFormatPattern;

    public XmlDataRetriever()
    {
    }

    public XmlDataRetriever(IXml data)
    {
        this(data, false);
    }

    public XmlDataRetriever(IXml data, boolean clone)
    {
        // When cloning, the caller's element (or its unwrapped table) is kept as the original and a
        // copy is used as the working data. sort orders the original and then re-copies it, replacing
        // any changes made to the working copy.
        if (clone && data != null)
        {
            IXml subData = data.findElement(DB_SVC_PATH);
            originalData = (subData != null ? subData : data);
            data = originalData.cloneElement();
        }
        setData(data);
    }

    public void setData(IXml data)
    {
        IXml subData;
        if (data != null && (subData = data.findElement(DB_SVC_PATH)) != null)
        {
            data = subData;
        }

        this.data = data;
        // Each new data set resets the page size to its row count, discarding any earlier
        // setFetchSize value.
        fetchSize = countRows(data);
    }

    public IXml getData(int startRow)
    {
        validateData();
        // Start row 0 returns the live element itself; any other start returns copies of at most
        // fetchSize rows.
        if (startRow == 0)
        {
            return data;
        }
        else
        {
            return getRowSubset(data, startRow, getFetchSize());
        }
    }

    public int getFetchSize()
    {
        return fetchSize;
    }

    public void setFetchSize(int fetchSize)
    {
        this.fetchSize = fetchSize;
    }

    public int getRowCount()
    {
        validateData();
        return countRows(data);
    }

    public static IXml getRowSubset(IXml data, int startRow, int rowCount)
    {
        IXml chunk = XmlUtil.create(data.getName());
        int iRow = 0;
        // Rows before startRow are skipped, and copying stops once rowCount rows are taken. For
        // example, 5 rows with start 2 and count 2 copies rows 2 and 3 into a new element with
        // data's name. A count of 0 or less gives an empty element.
        for (IXml row = data.getFirstChildElement(); rowCount > 0 && row != null; row = row.getNextSiblingElement())
        {
            if (iRow++ >= startRow)
            {
                chunk.addChildElement(row.cloneElement());
                rowCount--;
            }
        }
        return chunk;
    }

    public boolean sort(String sortBy, String sortType, boolean ascending)
    {
        validateData();

        // sort targets originalData whenever one was kept, even if setData later replaced the
        // working data.
        boolean haveOriginalData = originalData != null;
        IXml dataToSort = (haveOriginalData ? originalData : data);

        PageAutomationRuntime.sortXml(dataToSort, sortBy, sortType, dateFormatPattern);

        if (haveOriginalData)
        {
            // Refresh the working copy from the sorted original.
            data = originalData.cloneElement();
        }
        
        return true;
    }

    protected int countRows(IXml data)
    {
        if (data == null)
        {
            return 0;
        }
        return data.getChildren().size();
    }

    protected void validateData()
    {
        if (data == null)
        {
            throw new RuntimeException(Messages.getString("XmlDataRetriever.uninitialized_data"));
        }
    }

    public boolean equals(Object other)
    {
        // Equal only when both wrap equal data elements; a retriever with null data equals
        // nothing, itself included.
        if (other != null && other instanceof XmlDataRetriever)
        {
            if (data == null)
            {
                return false;
            }
            return data.equals(((XmlDataRetriever) other).data);
        }
        return false;
    }

    public void setDateFormatPattern(String pattern)
    {
        dateFormatPattern = pattern;
    }

    public String getDateFormatPattern()
    {
        return dateFormatPattern;
    }
}
