/*
 * Splits the rows of a DataRetriever into pages, tracking a zero-based current page and a page
 * size, and serves the current page as an IXml subset or, for a CollectionDataRetriever, as a
 * Collection. The retriever is either passed in or built lazily by clearing and re-reading the
 * variable named by name plus "Retriever". The WebAppAccess is taken from the current stack when
 * not set, and is handed to retrievers that consume it before data is read. Rows are fetched in
 * chunks into cachedData, and reset drops that cache and the row count so the next read fetches
 * again. Static helpers turn a variable or value into a retriever, and find the assistant behind a
 * "${Variables/...}" reference for paging checks and sorting.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.methods.CollectionUtil;
import com.valvatia.model.VariableNotFoundException;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;

public class PagingAssistant implements Serializable
{
	public static final String DEFAULT_TOP_LEVEL_TAG = "RowSet";
	public static final String DEFAULT_COLUMN_TAG = "Col";
	public static final String DEFAULT_ROW_TAG = "Row";

	protected transient WebAppAccess webAppAccess = null;
	protected String name;// name is for the DataRetriever
	/**
	 * Transient, so it is null after deserialization, and getDataRetriever rebuilds it.
	 */
	protected transient DataRetriever retriever;//getter and setter have unusual behavior, pay attention
	protected int rowsPerPage = 4;
	protected int currentPage = 0;
	/**
	 * -1 means unknown, and getRowCount asks the retriever again while it stays negative.
	 */
	protected int rowCount = -1;
	protected String rangeFormat = null;
	protected String topLevelTagName = DEFAULT_TOP_LEVEL_TAG;
	/**
	 * Holds absolute rows startCached (inclusive) to endCached (exclusive); while both are 0 the
	 * cache is empty, so any request with end above 0 misses it.
	 */
	protected IXml cachedData = null;
	protected int startCached = 0;
	protected int endCached = 0;
	/**
	 * Flipped after each successful sort, so the next sort on any column runs the other way.
	 */
	protected boolean sortAscending = true;
	protected String dateFormat;
	protected boolean preserveLocation = true;

	public PagingAssistant()
	{
	}

	public PagingAssistant(DataRetriever r)
	{
		retriever = r;
	}

	public static boolean isPagingVariable(WebAppAccess webAppAccess, String ref)
	{
		return getAssistant(webAppAccess, ref) != null;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Call this to reset and reload.
	 */
	public void reset(WebAppAccess webAppAccess)
	{
		// The cache is cleared before the new retriever is installed, so no rows from the old
		// retriever are served again.
		reset();
		reloadRetriever(webAppAccess);
	}

	private void reset()
	{
		// With preserveLocation set, currentPage may now lie past the last page; getDataFromCache
		// pulls it back once the total is known.
		if (!preserveLocation)
			currentPage = 0;
		rowCount = -1;
		startCached = 0;
		endCached = 0;
		cachedData = null;
	}

	/**
	 * May return null when there are no associated data.
	 */
	public DataRetriever getDataRetriever()
	{
		if (retriever == null)
		{
			retriever = getUpdatedDataRetriever(getWebAppAccess());
		}
		return retriever;
	}

	public void setDataRetriever(DataRetriever r)
	{
		retriever = r;
	}

	/**
	 * Whether to keep the current page when the assistant is reset.
	 */
	public void preserveLocation(boolean p)
	{
		preserveLocation = p;
	}

	public IXml getData()
	{
		// The retriever needs the access before the cache reads from it.
		sendWebAppAccessToRetriever();

		int start = getCurrentRow();
		// For example, 4 rows per page on page 2 asks for absolute rows 8 up to 12 exclusive.
		int end = start + rowsPerPage;
		return getDataFromCache(start, end);
	}

	public java.util.Collection getCollection()
	{
		sendWebAppAccessToRetriever();

		int start = getCurrentRow();
		int end = start + rowsPerPage;
		// The subset offset is relative to startCached, the first row the retriever currently
		// holds.
		return ((CollectionDataRetriever) retriever).getRowSubset(start - startCached, end - start);
	}

	public IXml getUpdatedData(WebAppAccess webAppAccess)
	{
		DataRetriever dr = getUpdatedDataRetriever(webAppAccess);
		// An equal retriever is kept, so the cache and page position survive.
		if ((dr != null) && (!dr.equals(retriever)))
		{
			setDataRetriever(dr);
			reset();
		}

		return getData();
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	public void setCurrentPage(int pg)
	{
		// Clamped to the last page first, then to 0: with last page 2, a request for 5 gives 2 and
		// a request for -1 gives 0.
		pg = Math.min(pg, getLastPage());
		pg = Math.max(pg, 0);
		currentPage = pg;
	}

	public int getRowsPerPage()
	{
		return rowsPerPage;
	}

	public void setRowsPerPage(int rows)
	{
		// Unchanged or non-positive sizes are ignored, so the cache is not dropped needlessly.
		if (rows != rowsPerPage)
		{
			if (isRowsPerPageVaild(rows))
			{
				rowsPerPage = rows;
				// Cached ranges are sized by the old page size; currentPage is kept if
				// preserveLocation, so the same index now points at different rows.
				reset();
			}
		}
	}

	public void nextPage()
	{
		if (hasNextPage())
		{
			currentPage++;
		}
	}

	public void previousPage()
	{
		// Called only for its side effect of creating the retriever lazily.
		getDataRetriever();	
		if (currentPage > 0)
		{
			currentPage--;
		}
	}

	public void firstPage()
	{
		currentPage = 0;
	}

	public void lastPage()
	{
		currentPage = getLastPage();
	}

	public int getLastPage()
	{
		// Integer division: 10 rows at 4 per page gives 9/4 = 2, so pages 0 to 2; 0 rows gives
		// -1/4, which truncates to 0.
		int pg = (getRowCount() - 1) / rowsPerPage;
		if (pg < 0)
		{
			return 0;
		}
		else
		{
			return pg;
		}
	}

	public boolean hasPreviousPage()
	{
		return currentPage > 0;
	}

	public boolean hasNextPage()
	{
		return currentPage < getLastPage();
	}

	public int getRowCount()
	{
		// Counts from an XmlDataRetriever are re-read on every call; other retrievers are asked
		// only until a non-negative count is stored.
		if ((rowCount < 0) || (getDataRetriever() instanceof XmlDataRetriever))
		{
			sendWebAppAccessToRetriever();
			rowCount = retriever.getRowCount();
		}
		if (rowCount < 0)
		{
			// An unknown total is reported as one row beyond the current page, so a next page
			// always appears: page 2 at 4 per page gives 13.
			return getCurrentRow() + rowsPerPage + 1;
		}
		else
			return rowCount;
	}

	public int getCurrentRow()
	{
		return rowsPerPage * currentPage;
	}

	public String getDisplayRange()
	{
		// One-based: with 10 rows, 4 per page and page 2, first is 9 and last 12, clamped to 10;
		// with no rows, first 1 and last 0 become 0 and 0.
		int first = getCurrentRow() + 1;
		int last = (first + rowsPerPage) - 1;
		if (last > getRowCount())
		{
			last = getRowCount();
		}
		if (first > last)
		{
			first = last;
		}
		MessageFormat fmt = new MessageFormat(getRangeFormat());
		// The range text receives the first row as {0} and the last as {1}.
		return fmt.format(new Object[] { new Integer(first), new Integer(last)});
	}

	public String getRangeFormat()
	{
		if (rangeFormat == null)
		{
			// The message text is loaded once and kept padded with spaces.
			rangeFormat = wrapWithSpaces(com.valvatia.builders.webapp.usertext.Messages.getString("PagingAssistant_range_text"));
		}
		return rangeFormat;
	}

	public void setRangeFormat(String fmt)
	{
		// fmt must not be null, since wrapWithSpaces calls startsWith on it.
		rangeFormat = wrapWithSpaces(fmt);
	}

	public void setTopLevelTagName(String tagName)
	{
		if ((tagName == null) || (tagName.length() == 0))
		{
			tagName = DEFAULT_TOP_LEVEL_TAG;
		}
		topLevelTagName = tagName;
	}

	/*
	 * Set WebAppAccess for the webapp where the data is selected. If set, the
	 * WebAppAccess will be passed to the data retriever.
	 */
	public void setWebAppAccess(WebAppAccess webAppAccess)
	{
		this.webAppAccess = webAppAccess;
	}

	// **************************************************
	/**
	 * Returns a number suitable for display. This is 1 greater than
	 * getCurrentPage().
	 */
	// **************************************************
	public int getDisplayPage()
	{
		return getCurrentPage() + 1;
	}

	public int getFirstDisplayRow()
	{
		return getCurrentRow() + 1;
	}

	public int getLastDisplayRow()
	{
		// Clamped to the total: page 2 at 4 per page with 10 rows ends at 10, not 12.
		int lastRow = getCurrentRow() + rowsPerPage;
		int rows = getRowCount();
		if (lastRow > rows)
		{
			lastRow = rows;
		}
		return lastRow;
	}

	public int getLastDisplayPage()
	{
		// 10 rows at 4 per page gives 9/4+1 = 3, 8 rows gives 7/4+1 = 2, and 0 or 1 rows gives 1.
		int rows = getRowCount();
		if (rows > 1)
		{
			--rows;
		}
		return (rows / rowsPerPage) + 1;
	}

	public String getPageDisplayRange()
	{
		int last = getLastDisplayPage();
		MessageFormat fmt = new MessageFormat(getRangeFormat());
		return fmt.format(new Object[] { new Integer(1), new Integer(last)});
	}

	public String formatRangeText(String formatString)
	{
		if (formatString == null || formatString.length() == 0)
			return "";
		int start = getFirstDisplayRow();
		int end = getLastDisplayRow();
		int count = getRowCount();
		int page = getDisplayPage();
		int page_count = getLastDisplayPage();
		// With no rows start is 1 and end 0, so both show 0.
		if (start > end)
		{
			start = end;
		}
		Object[] args = new Object[] { new Integer(start), new Integer(end), new Integer(count), new Integer(page), new Integer(page_count)};
		// Named placeholders become MessageFormat indexes; "{page}" includes its closing brace, so
		// it does not match inside "{page_count}". As with any MessageFormat pattern, single
		// quotes in the text act as escapes.
		formatString = StringUtil.replace(formatString, "{start}", "{0}");
		formatString = StringUtil.replace(formatString, "{end}", "{1}");
		formatString = StringUtil.replace(formatString, "{count}", "{2}");
		formatString = StringUtil.replace(formatString, "{page}", "{3}");
		formatString = StringUtil.replace(formatString, "{page_count}", "{4}");
		MessageFormat fmt = new MessageFormat(formatString);
		return fmt.format(args);
	}

	// **************************************************
	/**
	 * Converts the object into a data retriever.
	 */
	// **************************************************
	public static DataRetriever findDataRetriever(WebAppAccess webAppAccess, Object ref, boolean doInit)
	{
		// Delegates without checking for new data.
		return findDataRetriever(webAppAccess, ref, doInit, false);
	}

	/**
	 * Converts the object into a data retriever.
	 * @param webAppAccess the current WebAppAccess
	 * @param ref the object that has the data.
	 * @param doInit whether to initialize the object by invoking its service
	 *            call.
	 * @param checkForNewData whether to check for the availavility of new data
	 *            in the object.
	 * @return data retriever
	 */
	public static DataRetriever findDataRetriever(WebAppAccess webAppAccess, Object ref, boolean doInit, boolean checkForNewData)
	{
		Object val = null;
		String name = null;

		// Only a comma-free String is treated as a variable name; any other value, including a
		// comma-separated String, is converted directly.
		if ((ref instanceof String) && (((String) ref).indexOf(',') < 0)) // single
																							// variable
		{
			name = (String) ref;

			try
			{
				val = webAppAccess.getVariables().getObject(name);
			}
			catch (Exception e)
			{
				// A failed lookup is only logged; val stays null and ends up as an empty RowSet.
				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			}

		}
		else
			// Collection
		{
			val = ref;
		}

		if (val instanceof DataRetriever)
		{
			// An existing retriever is returned as is, and doInit has no effect.
			return (DataRetriever) val;
		}

		// a service call may have put its output in the "_reply" variable
		if ((name != null) && name.endsWith("_reply") && doInit)
		{
			ServiceCallMethods ljo = null;
			try
			{
				// For example "orders_reply" looks up "orders".
				int ljoNameLen = name.length() - "_reply".length();
				String ljoName = name.substring(0, ljoNameLen);
				Object ljoObj = webAppAccess.getVariables().getObject(ljoName);
				if (ljoObj instanceof ServiceCallMethods)
				{
					ljo = (ServiceCallMethods) ljoObj;
				}
			}
			catch (Throwable t)
			{
				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, t);
			}
			if (ljo != null)
			{
				try
				{
					// The service output replaces val; a failure here is wrapped and rethrown,
					// unlike lookup errors, which are only logged.
					val = ljo.invoke(webAppAccess);
				}
				catch (Exception rte)
				{
					throw new WrappedException(rte);
				}
			}
		}

		// On-demand ResultSet
		if (val instanceof java.sql.ResultSet)
		{
			// A ResultSet is wrapped so its rows are read on demand rather than converted up
			// front.
			return new ResultSetDataRetriever((java.sql.ResultSet) val);
		}

		if (!(val instanceof IXml))
		{
			// Any other value, including null, becomes a RowSet of Row elements.
			val = createXmlFromCollection(val);
		}
		return new XmlDataRetriever((IXml) val, checkForNewData);
	}

	/**
	 * Sorts the data of the retriever, alternating between ascending and
	 * descending order on each call.
	 * @param sortBy name of the column on which to sort.
	 * @param sortType name of the sort type.
	 * @return whether the sort worked.
	 */
	public boolean sort(String sortBy, String sortType)
	{
		// The field is read directly, so a retriever not yet created makes the sort report false.
		if ((retriever == null) || !(retriever instanceof SortableData))

			return false;

		sendWebAppAccessToRetriever();

		if (retriever instanceof DateFormatClient)
		{
			((DateFormatClient) retriever).setDateFormatPattern(dateFormat);
		}

		if (!((SortableData) retriever).sort(sortBy, sortType, sortAscending))
			return false;

		// The direction flips only after a successful sort, and reset drops the rows cached in the
		// old order.
		sortAscending = !sortAscending;

		reset();
		return true;
	}

	public static boolean sortPagingVariable(WebAppAccess webAppAccess, String dataRef, String sortBy, String sortType, String dateFormat)
	{
		// Null when the reference does not resolve to an assistant.
		PagingAssistant asst = getAssistant(webAppAccess, dataRef);
		if (asst == null)
		{
			return false;
		}

		asst.setDateFormat(dateFormat);

		return asst.sort(sortBy, sortType);
	}

	//	 ***** These methods are for resolving paging references *****

	protected static PagingAssistant getAssistant(WebAppAccess webAppAccess, String ref)
	{
		if (ref == null)
		{
			return null;
		}

		Object asst = null;
		String variableName = parseVariableName(ref);

		// try ${Variables/fooData}
		if ((variableName != null) && (variableName.length() > 0) && variableName.endsWith("Data"))
		{
			// "${Variables/fooData}" gives "fooData", and the assistant is looked up as "foo".
			variableName = variableName.substring(0, variableName.length() - 4);
			try
			{
				asst = webAppAccess.getVariables().getObject(variableName);
			}
			catch (VariableNotFoundException noSuchVariable)
			{
				// A missing variable falls through to the property scan below.
				asst = null;
			}
		}

		if ((asst != null) && (asst instanceof PagingAssistant))
		{
			return (PagingAssistant) asst;
		}

		// search for ${Variables/var}
		// search for ${Variables/var/@blah}
		// search for ${Variables/var/mycol}
		// search for ${Variables/var/mydoc/mycol}
		java.util.Iterator vars = webAppAccess.getWebApp().getVariables();
		while (vars.hasNext())
		{
			Variable v = (Variable) vars.next();
			// The first variable whose String property matches the reference wins.
			Object refName = v.getProperty("valvatia.PagingReference");
			if ((refName == null) || (!(refName instanceof String)))
			{
				continue;
			}
			else if (equalReferences(ref, (String) refName))
			{
				String varName = v.getName();
				asst = webAppAccess.getVariables().getObject(varName);
				break;
			}
		}

		if ((asst != null) && (asst instanceof PagingAssistant))
		{
			return (PagingAssistant) asst;
		}
		return null;
	}

	protected synchronized IXml getDataFromCache(int start, int end)
	{
		// A hit needs the whole range [start, end) inside the cached range.
		if (start < startCached || end > endCached)
		{
			// The old cache is replaced before fetching; with no retriever an empty document is
			// returned.
			cachedData = XmlUtil.create(topLevelTagName);
			if (retriever == null)
				return cachedData;
			sendWebAppAccessToRetriever();
			IXml rawData = null;
			// The first chunk is prefetched here and consumed by the loop's first pass, since
			// startCached will then be 0.
			if (start == 0)
				rawData = retriever.getData(0);
			int totalRows = retriever.getRowCount();
			int fetchSize = retriever.getFetchSize();
			// A negative fetch size falls back to the page size, and an unknown total is treated
			// as one chunk.
			if (fetchSize < 0)
				fetchSize = rowsPerPage;
			if (totalRows < 0)
				totalRows = fetchSize;

			// Past the end, the page moves to the last one: 10 rows at 4 per page with start 12
			// gives page 2 and start 8.
			if (start >= totalRows && totalRows > 0)
			{
				currentPage = (totalRows - 1) / rowsPerPage;
				start = currentPage * rowsPerPage;
			}

			if (totalRows > 0 && fetchSize > 0)
			{
				// The cache starts on a chunk boundary: fetch size 5 and start 8 give 5.
				endCached = startCached = fetchSize * (start / fetchSize);

				// Fetches until the request's end or the total is covered.
				while (endCached < end && endCached < totalRows)
				{
					if (rawData == null)
						rawData = retriever.getData(endCached);
					int fetched = ((rawData.getChildren()).size());
					// An empty chunk stops fetching and returns whatever rows are cached.
					if (fetched <= 0)
						return XmlDataRetriever.getRowSubset(cachedData, start - startCached, end - start);
					endCached += fetched;
					cachedData.copyContent(rawData);
					// Cleared so the next pass fetches from the new endCached.
					rawData = null;
				}
				// With startCached 5 and start 8, the subset begins at offset 3 and is 4 rows
				// long.
				return XmlDataRetriever.getRowSubset(cachedData, start - startCached, end - start);
			}
			else
				return cachedData;
		}
		else
			return XmlDataRetriever.getRowSubset(cachedData, start - startCached, end - start);
	}

	//	 ***** private methods *****

	private static IXml createXmlFromCollection(Object val)
	{
		// A null value gives an empty RowSet.
		IXml data = XmlUtil.create(DEFAULT_TOP_LEVEL_TAG);
		if (val == null)
		{
			return data;
		}
		Iterator i = CollectionUtil.getIterator(val);
		while (i.hasNext())
		{
			Object nextRow = i.next();
			data.addChildElement(createXmlForRow(nextRow));
		}
		return data;
	}

	private static IXml createXmlForRow(Object row)
	{
		// IXml rows are used unchanged; anything else becomes a Row holding one Col with its
		// toString text.
		if (row instanceof IXml)
		{
			return (IXml) row;
		}
		IXml rowNode = XmlUtil.create(DEFAULT_ROW_TAG);
		if (!(row instanceof String))
		{
			row = row.toString();
		}
		if (row instanceof String)
		{
			rowNode.addChildWithText(DEFAULT_COLUMN_TAG, (String) row);
		}
		return rowNode;
	}

	private void reloadRetriever(WebAppAccess webAppAccess)
	{
		// May install null, in which case getDataRetriever tries again later.
		DataRetriever dr = getUpdatedDataRetriever(webAppAccess);
		setDataRetriever(dr);
	}

	/**
	 * Clears the retriever variable so it is instantiated again, then returns
	 * the new data retriever.
	 */
	private DataRetriever getUpdatedDataRetriever(WebAppAccess webAppAccess)
	{
		// Returns null when name or access is missing, when the variable (for example
		// "ordersRetriever" for name "orders") does not exist or has no instantiate method, or
		// when its new value is not a DataRetriever.
		if ((name == null) || (webAppAccess == null))
		{
			return null;
		}

		String varName = name + "Retriever";
		Variable r = webAppAccess.getVariables().getVariable(varName);

		if (r == null)
		{
			return null;
		}
		String init = r.getInstantiateMethod();
		if ((init == null) || (init.length() == 0))
		{
			return null;
		}
		r.setValue(null);

		Object dr = r.getValue();
		if (!(dr instanceof DataRetriever))
		{
			return null;
		}
		return (DataRetriever) dr;
	}

	private static String parseVariableName(String ref)
	{
		// Returns "" without the prefix; "${Variables/x}" gives "x" because the closing brace ends
		// the name.
		String pfx = "${Variables/";
		int pfxlen = pfx.length();
		if (!ref.startsWith(pfx))
		{
			return "";
		}
		int varNameLen;
		String namePart = ref.substring(pfxlen);
		int iSlash = namePart.indexOf('/');
		int iCurly = namePart.indexOf('}');
		if ((iSlash > 0) && (iSlash < iCurly))
		{
			varNameLen = iSlash;// ${Variables/fooData/bar}
		}
		else
		{
			varNameLen = iCurly;// ${Variables/fooData}
		}
		return namePart.substring(0, varNameLen);
	}

	private static boolean equalReferences(String ref1, String ref2)
	{
		// Matches when the two references are equal or differ by exactly one trailing path step.
		if (ref1.equals(ref2))
		{
			return true;
		}
		// check both for prefix ${Variables/
		if (!ref1.startsWith("${Variables/") || !ref2.startsWith("${Variables/"))
		{
			return false;// refs MUST be of the form ${Variables/...}
		}
		// Drops the prefix and the final character, the closing brace.
		ref1 = ref1.substring("${Variables/".length(), ref1.length() - 1);
		ref2 = ref2.substring("${Variables/".length(), ref2.length() - 1);
		if (ref2.startsWith(ref1)) // Make 1st ref shorter one
		{
			String tmp = ref2;
			ref2 = ref1;
			ref1 = tmp;
		}
		else if (!ref1.startsWith(ref2))
		{
			return false;
		}
		ref1 = ref1.substring(ref2.length());
		int lastSlash = ref1.lastIndexOf('/');
		// "var" against "var/mycol" leaves "/mycol", whose only slash is at 0, so they match;
		// "var/mydoc/mycol" leaves "/mydoc/mycol" and fails.
		if (lastSlash != 0) // ie. slashes not equal
		{
			return false;
		}
		return true;
	}

	private void sendWebAppAccessToRetriever()
	{
		// Fills the field from the current stack if it is still null.
		getWebAppAccess(); // initialize it if not already done
		if (webAppAccess == null)
		{
			return;
		}
		// Only retrievers that consume a WebAppAccess receive it.
		if (retriever instanceof WebAppAccessConsumer)
		{
			((WebAppAccessConsumer) retriever).setWebAppAccess(webAppAccess);
		}
	}
	private void setDateFormat(String fmt)
	{
		dateFormat = fmt;
	}
	private WebAppAccess getWebAppAccess()
	{
		if (webAppAccess == null)
		{
			// The peeked access is stored in the transient field and reused until setWebAppAccess
			// replaces it.
			webAppAccess = CurrentWebAppAccessStack.peek();
		}
		return webAppAccess;
	}

	private boolean isRowsPerPageVaild(int rows)
	{
		// Only positive sizes pass, which keeps the divisions by rowsPerPage defined.
		return rows > 0;
	}

	protected String wrapWithSpaces(String s)
	{
		String oneSpace = " ";
		// Existing spaces are not doubled: "a-b" becomes " a-b ", while " a-b " stays the same.
		if (!s.startsWith(" "))
		{
			s = oneSpace + s;
		}

		if (!s.endsWith(" "))
		{
			s = s + oneSpace;
		}
		return s;
	}
}
