/*
 * Presents a TaggedData tree as a forward-only, read-only JDBC ResultSet. The data set carries a
 * "ResultSetMetaData" element and a "DataTable" element. Each element child of DataTable is one
 * record, and each element child of a record is one column. next() steps tdCurrentRecord through
 * those children; the getters read the current record by position or by name and remember that
 * column, so wasNull() can check its "null" attribute. Callers must call next() before any getter
 * and call wasNull() right after the getter it refers to. Scrolling, updating, streams, LOBs and
 * most JDBC 4 methods throw SQLException with one shared message key.
 */
package com.valvatia.services.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Holds the table, its metadata and a cursor over the table's element children. Instances are not
 * shared safely across threads, since every getter writes index and strIndex.
 */
public class TDResultSet2 implements ResultSet {
	
    /**
     * Parent element whose element children are the records. It is set to null by close(), and
     * isClosed() tests it.
     */
    private TaggedData tdDataTable;
    /**
     * Metadata element, handed unchanged to each TDResultSetMetaData built by getMetaData().
     */
    private TaggedData tdResultSetMetaData;
    /**
     * Current record element. It is null before the first next() and again once next() has run
     * past the last record.
     */
    private TaggedData tdCurrentRecord;
    /**
     * The 1-based JDBC column number of the last positional read, or -1 after a by-name read;
     * wasNull() branches on it.
     */
    private int index;
    /**
     * Column name of the last by-name read; wasNull() only looks at it while index is -1.
     */
    private String strIndex;
    /**
     * Set once next() has returned false; further calls to next() keep returning false.
     */
    private boolean bPastEnd;

    /**
     * Pulls both parts out of one data set. A null data set is accepted and leaves both elements
     * null, so the object starts out reporting isClosed() as true; a data set missing either
     * element is rejected with NullPointerException.
     */
    public TDResultSet2(TaggedData tdDataSet) {
        if (tdDataSet != null) {
            // getExactElement is given the literal names "ResultSetMetaData" and "DataTable", so
            // the data set must use those tag names.
            this.tdResultSetMetaData = tdDataSet.getExactElement("ResultSetMetaData");
            this.tdDataTable = tdDataSet.getExactElement("DataTable");
            if (tdResultSetMetaData == null || tdDataTable == null)
                throw new NullPointerException();
        }
        // A null current record is the before-first state, which makes the first next() read the
        // first child of the table.
        this.tdCurrentRecord = null;
    }

    /**
     * Takes the metadata and table elements directly and refuses null for either one, so a set
     * built this way starts open.
     */
    public TDResultSet2(TaggedData tdResultSetMetaData, TaggedData tdDataTable) {
        if (tdResultSetMetaData == null || tdDataTable == null)
            throw new NullPointerException();
        this.tdResultSetMetaData = tdResultSetMetaData;
        this.tdDataTable = tdDataTable;
        this.tdCurrentRecord = null;
    }	
	

    /**
     *	Update the current record if there is any. Current record returns null when there are no more records.
     */
    public boolean next() throws SQLException {
        // This check has to come before the null test below: after the end tdCurrentRecord is null
        // again, and without the flag the next call would start over at the first record.
        if (bPastEnd)
            return false;
        // A null record here can only mean before-first, because the after-end case has already
        // returned. For example, with three record children, calls return true, true, true, false,
        // false.
        if (tdCurrentRecord == null)
            tdCurrentRecord = tdDataTable.getFirstElementChild();
        else
            tdCurrentRecord = tdCurrentRecord.getNextElementSibling();
        // Running off the last sibling sets the cursor back to null and marks the end, so a
        // further call to next() stays after the end.
        if (tdCurrentRecord == null) {
            bPastEnd = true;
            return false;
        }
        else
            return true;
    }
	
    /**
     * Drops every reference, which is what makes isClosed() return true. bPastEnd is left as it
     * is, and getters called after close find a null current record.
     */
    public void close() throws SQLException {
        tdDataTable = null;
        tdResultSetMetaData = null;
        tdCurrentRecord = null;
    }

    /**
     *	Return true if the value returned by the last <code>getXxx</code> 
     * method was null.
     *
     * @return true if the value returned was SQL <code>NULL</code>;
     * false otherwise
     */  
    public boolean wasNull()throws SQLException {
        // wasNull looks back at the column last read. After a by-name getter (index -1) the
        // element is found by strIndex; otherwise index holds the 1-based position of the element
        // child whose "null" attribute is checked. Call it after the getter and before next(),
        // since next() moves tdCurrentRecord.
        TaggedData td;
        // An index of -1 is set only by the by-name getters; any other value is the 1-based number
        // stored by a positional getter.
        if (this.index == -1)
            td = this.tdCurrentRecord.getElement(this.strIndex);
        else
            td = this.tdCurrentRecord.getElement(this.index-1);
        // The column's "null" attribute carries the null flag. Only the exact text "1" counts as
        // SQL NULL; any other value, such as "0" or "true", gives false.
        String strVal = td.getAttribute("null");
        return strVal.equals("1");
    }	
	
    /**
     * JDBC column numbers start at 1 and element positions start at 0, so getString(3) reads the
     * third column child at position 2 and stores 3 for wasNull.
     */
    public String getString(int columnIndex)throws SQLException {
        String strRetVal = null;
        // Positional string reads use getElementString, while the by-name form uses
        // getElementTextValue, so the two paths can differ for the same column.
        strRetVal = this.tdCurrentRecord.getElementString(columnIndex-1);
        // index is updated only after the read returns, so if the read throws, wasNull still
        // points at the column read before.
        this.index = columnIndex;
        return strRetVal;
    }

    public boolean getBoolean(int columnIndex)throws SQLException {
        boolean bRetVal = false;
        // The conversion from column text to boolean happens in TaggedData; this class only maps
        // the column number and records it.
        bRetVal = this.tdCurrentRecord.getElementBoolean(columnIndex-1);
        this.index = columnIndex;
        return bRetVal;
    }
	
    public byte getByte(int columnIndex)throws SQLException {
        byte RetVal = 0;
        // Range checking and parsing for byte, short, int, long, float and double all happen in
        // the TaggedData typed getters; the positional getters below follow this same pattern.
        RetVal = this.tdCurrentRecord.getElementByte(columnIndex-1);
        this.index = columnIndex;
        return RetVal;
    }
	
    public short getShort(int columnIndex)throws SQLException {
        short RetVal = 0;
        RetVal = this.tdCurrentRecord.getElementShort(columnIndex-1);
        this.index = columnIndex;
        return RetVal;
    }
	
    public int getInt(int columnIndex)throws SQLException {
        int RetVal = 0;
        // For example, getInt(1) reads child position 0 of the current record and leaves index at
        // 1, so wasNull then checks child 0.
        RetVal = this.tdCurrentRecord.getElementInteger(columnIndex-1);
        this.index = columnIndex;
        return RetVal;
    }
	
    public long getLong(int columnIndex)throws SQLException {
        long RetVal = 0;
        RetVal = this.tdCurrentRecord.getElementLong(columnIndex-1);
        this.index = columnIndex;
        return RetVal;
    }
	
    public float getFloat(int columnIndex)throws SQLException {
        float RetVal = 0;
        RetVal = this.tdCurrentRecord.getElementFloat(columnIndex-1);
        this.index = columnIndex;
        return RetVal;
    }
	
    public double getDouble(int columnIndex)throws SQLException {
        double RetVal = 0;
        RetVal = this.tdCurrentRecord.getElementDouble(columnIndex-1);
        this.index = columnIndex;
        return RetVal;
    }		
	
    /**
     * The value is parsed from the column text, so it keeps the scale written there; "12.50" gives
     * scale 2 whatever scale is passed.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale)throws SQLException {
        // BigDecimal's String constructor throws NumberFormatException for text that is not a
        // decimal number, before index is updated.
        BigDecimal RetVal = new BigDecimal(this.tdCurrentRecord.getElementString(columnIndex -1));
        this.index = columnIndex;
        return RetVal;
    }
	
    public byte[] getBytes(int columnIndex)throws SQLException {
        byte[] RetVal = null;
        RetVal = this.tdCurrentRecord.getElementByteArray(columnIndex-1);
        this.index = columnIndex;
        return RetVal;
    }

    /**
     * The element's date is carried over through its epoch milliseconds, and java.sql.Date keeps
     * those milliseconds unchanged, so any time of day in the stored value remains in the result.
     */
    public Date getDate(int columnIndex)throws SQLException {
        Date RetVal = null;
        java.util.Date date = this.tdCurrentRecord.getElementDate(columnIndex-1);
        RetVal = new Date(date.getTime());
        this.index = columnIndex;		
        return RetVal;
    }
	
    public Time getTime(int columnIndex)throws SQLException {
        Time RetVal = null;
        java.util.Date date = this.tdCurrentRecord.getElementDate(columnIndex-1);
        // Time is built from the same getElementDate value as getDate, so the result also keeps
        // the date part of those milliseconds.
        RetVal = new Time(date.getTime());		
        this.index = columnIndex;
        return RetVal;
    }
	
    /**
     * Timestamp reads are not supported even though dates and times are, so a caller needing both
     * parts must use getDate or getTime.
     */
    public Timestamp getTimestamp(int columnIndex)throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }		
	
    public InputStream getAsciiStream(int columnIndex)throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	
	
    public InputStream getUnicodeStream(int columnIndex)throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
    public InputStream getBinaryStream(int columnIndex)throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
    /**
     * Looks the column up by element name rather than by position; the name is passed straight to
     * TaggedData with no metadata check.
     */
    public String getString(String columnName)throws SQLException {
        String RetVal=null;
        RetVal = this.tdCurrentRecord.getElementTextValue(columnName);
        // Setting index to -1 switches wasNull to the by-name lookup, and strIndex supplies the
        // name it uses.
        this.index = -1;
        this.strIndex = columnName;
        return RetVal;
    }
	
    public boolean getBoolean(String columnName)throws SQLException {
        boolean RetVal = false;
        // Like every by-name getter below, this hands the parsing to the TaggedData method of the
        // same type and then records the name for wasNull.
        RetVal = this.tdCurrentRecord.getElementBoolean(columnName);
        this.index = -1;
        this.strIndex = columnName;
        return RetVal;
    }
	
    public byte getByte(String columnName)throws SQLException {
        byte RetVal = 0;
        RetVal = this.tdCurrentRecord.getElementByte(columnName);
        this.index = -1;
        this.strIndex = columnName;
        return RetVal;
    }
	
    public short getShort(String columnName)throws SQLException {
        short RetVal = 0;
        RetVal = this.tdCurrentRecord.getElementShort(columnName);
        this.index = -1;
        this.strIndex = columnName;
        return RetVal;
    }
	
    public int getInt(String columnName)throws SQLException {
        int RetVal = 0;
        // For example, getInt("QTY") reads the element named QTY, then sets index to -1 and
        // strIndex to "QTY", so wasNull checks that element's "null" attribute.
        RetVal = this.tdCurrentRecord.getElementInteger(columnName);
        this.index = -1;
        this.strIndex = columnName;
        return RetVal;
    }
	
    public long getLong(String columnName)throws SQLException {
        long RetVal = 0;
        RetVal = this.tdCurrentRecord.getElementLong(columnName);
        this.index = -1;
        this.strIndex = columnName;
        return RetVal;
    }
	
    public float getFloat(String columnName)throws SQLException {
        float RetVal = 0;
        RetVal = this.tdCurrentRecord.getElementFloat(columnName);
        this.index = -1;
        this.strIndex = columnName;
        return RetVal;
    }
	
    public double getDouble(String columnName)throws SQLException {
        double RetVal = 0;
        RetVal = this.tdCurrentRecord.getElementDouble(columnName);
        this.index = -1;
        this.strIndex = columnName;
        return RetVal;
    }		
	
    /**
     * Unlike the positional form, this reads the column with getElementTextValue before parsing.
     */
    public BigDecimal getBigDecimal(String columnName, int scale)throws SQLException {
        BigDecimal RetVal = null;
        // The value is built from the column text, so it keeps the scale of that text. The scale
        // argument is not used.
        RetVal = new BigDecimal(this.tdCurrentRecord.getElementTextValue(columnName));
        this.index = -1;
        this.strIndex = columnName;
        return RetVal;
    }
	
    public byte[] getBytes(String columnName)throws SQLException {
        byte[] RetVal = null;
        RetVal = this.tdCurrentRecord.getElementByteArray(columnName);
        this.index = -1;
        this.strIndex = columnName;
        return RetVal;	
    }
	
    public Date getDate(String columnName)throws SQLException {
        Date RetVal = null;
        // Converted through epoch milliseconds in the same way as the positional getDate.
        java.util.Date date = this.tdCurrentRecord.getElementDate(columnName);
        RetVal = new Date(date.getTime());
        this.index = -1;
        this.strIndex = columnName;
        return RetVal;	
    }	
	
    public Time getTime(String columnName)throws SQLException {
        Time RetVal = null;
        java.util.Date date = this.tdCurrentRecord.getElementDate(columnName);
        RetVal = new Time(date.getTime());
        this.index = -1;
        this.strIndex = columnName;		
        return RetVal;
    }	
	
    /**
     * By-name timestamp and stream reads are unsupported as well, matching their positional forms.
     */
    public Timestamp getTimestamp(String columnName)throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
    public InputStream getAsciiStream(String columnName)throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
    public InputStream getUnicodeStream(String columnName)throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
    public InputStream getBinaryStream(String columnName)throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	
    /**
     * No warnings are ever collected, so this always returns null and clearWarnings has nothing to
     * clear.
     */
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }
	
    public void clearWarnings() throws SQLException{
    }	
	
    public String getCursorName() throws SQLException{
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	
	
    /**
     * Builds a new TDResultSetMetaData from the stored metadata element on each call; after
     * close() it is given null.
     */
    public ResultSetMetaData getMetaData() throws SQLException{
        return new TDResultSetMetaData(tdResultSetMetaData);
    }
	
    public Object getObject(int columnIndex)throws SQLException {
        Object RetVal = null;
        // The Java type of the returned object is chosen by TaggedData.getElementObject, not by
        // the column type in the metadata.
        RetVal = this.tdCurrentRecord.getElementObject(columnIndex-1);
        this.index = columnIndex;
        return RetVal;			
    }

    public Object getObject(String columnName)throws SQLException {
        Object RetVal = null;
        // By-name form of getObject; it records the name for wasNull just as the typed by-name
        // getters do.
        RetVal = this.tdCurrentRecord.getElementObject(columnName);
        this.index = -1;
        this.strIndex = columnName;
        return RetVal;	
    }
	
    /**
     * Returns 0 for any name without reading the metadata or the record.
     */
    public int findColumn(String columnName)throws SQLException {
        return 0;
    }	

    /**
     * next() is the only way to move the cursor; every absolute, relative and positioning call
     * throws.
     */
    public boolean absolute( int row ) throws SQLException{
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

    public void afterLast() throws SQLException{
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
    public void beforeFirst() throws SQLException{ 
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
    public void cancelRowUpdates() throws SQLException{
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
    public void deleteRow() throws SQLException{
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
    public boolean first() throws SQLException{
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
    public Array getArray(int i) throws SQLException{
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
    public Array getArray(String colName) throws SQLException{
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
    /**
     * Only the two-argument getBigDecimal forms read data; these one-argument forms throw, so
     * callers must pass a scale even though it is not used.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	
	
    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
	public Blob getBlob(int i) throws SQLException{
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	
	
	public Blob getBlob(String colName) throws SQLException{
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	
	
	public Reader getCharacterStream(int columnIndex) throws SQLException{
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public Reader getCharacterStream(String columnName) throws SQLException{
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public Clob getClob(int i) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public Clob getClob(String colName) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	/**
	 * Concurrency, type, fetch settings, row number and the owning statement cannot be queried;
	 * each getter throws instead of returning a default.
	 */
	public int getConcurrency() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	/**
	 * Calendar-based date, time and timestamp reads are unsupported; only the plain getDate and
	 * getTime forms work.
	 */
	public Date getDate(String columnIndex, Calendar cal) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
	public int getFetchDirection() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public int getFetchSize() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	/**
	 * Type-map and typed getObject forms throw; only the plain getObject forms read data.
	 */
	public Object getObject(int i, Map map) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public Object getObject(String colName, Map map) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public Ref getRef(int i) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public Ref getRef(String colName) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public int getRow() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public Statement getStatement() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public Time getTime(String columnIndex, Calendar cal) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
	public Timestamp getTimestamp(String columnIndex, Calendar cal) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public int getType() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	/**
	 * Every row change and row status method throws, because the set is read-only.
	 */
	public void insertRow() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public boolean isAfterLast() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public boolean isBeforeFirst() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public boolean isFirst() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public boolean isLast() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public boolean last() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void moveToCurrentRow() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void moveToInsertRow() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public boolean previous() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void refreshRow() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public boolean relative(int rows) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public boolean rowDeleted() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public boolean rowInserted() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public boolean rowUpdated() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	/**
	 * Fetch hints cannot be set; this and setFetchSize throw rather than ignoring the value.
	 */
	public void setFetchDirection(int direction) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void setFetchSize(int rows) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	/**
	 * Every update method with a typed value throws, and no data in the tree is changed.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void updateBoolean(String columnName, boolean x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void updateByte(int columnIndex, byte x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void updateByte(String columnName, byte x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void updateBytes(String columnName, byte[] x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }
	
	public void updateDate(int columnIndex, Date x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateDate(String columnName, Date x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateDouble(int columnIndex, double x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void updateDouble(String columnName, double x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void updateFloat(int columnIndex, float x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	public void updateFloat(String columnName, float x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateInt(int columnIndex, int x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateInt(String columnName, int x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateLong(int columnIndex, long x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateLong(String columnName, long x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateNull(int columnIndex) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateNull(String columnName) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	/**
	 * The updateObject forms, with or without scale, are rejected in the same way as the typed
	 * updates.
	 */
	public void updateObject(int columnIndex, Object x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateObject(String columnName, Object x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateObject(String columnName, Object x, int scale) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateRow() throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateShort(int columnIndex, short x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateShort(String columnName, short x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateString(int columnIndex, String x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateString(String columnName, String x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateTime(int columnIndex, Time x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateTime(String columnName, Time x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	
	
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }	

	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

	/**
	 * Unlike most unsupported reads, getURL returns null for any column without throwing and
	 * without touching index, so wasNull afterwards still refers to the previous read.
	 */
	public URL getURL(int columnIndex) throws SQLException
     {
         return null;
     }

     public URL getURL(String columnName) throws SQLException
     {
         return null;
     }

     /**
      * These Ref, Blob, Clob and Array updates do nothing and raise no exception, in contrast to
      * the other update methods, which throw.
      */
     public void updateRef(int columnIndex, Ref x) throws SQLException
     {
     }

     public void updateRef(String columnName, Ref x) throws SQLException
     {
     }

     public void updateBlob(int columnIndex, Blob x) throws SQLException
     {
     }

     public void updateBlob(String columnName, Blob x) throws SQLException
     {
     }

     public void updateClob(int columnIndex, Clob x) throws SQLException
     {
     }

     public void updateClob(String columnName, Clob x) throws SQLException
     {
     }

     public void updateArray(int columnIndex, Array x) throws SQLException
     {
     }

     public void updateArray(String columnName, Array x) throws SQLException
     {
     }

    // JDBC 4 methods. Like the other LOB, stream and update methods they are not supported;
    // only isClosed and the Wrapper methods answer.
    public boolean isClosed() throws SQLException {
        // True after close() and also for a set built with a null data set, since both leave the
        // table element null.
        return tdDataTable == null;
    }

    /**
     * Answers true for any class or interface this object is an instance of, such as
     * ResultSet.class or TDResultSet2.class.
     */
    public boolean isWrapperFor(Class iface) throws SQLException {
        return iface.isInstance(this);
    }

    /**
     * Returns this same object when it matches the requested type; no inner object is wrapped, so
     * any other type throws.
     */
    public Object unwrap(Class iface) throws SQLException {
        if (iface.isInstance(this))
            return this;
        throw new SQLException(Messages.getString("TDResultSet2.1"), "01000");
    }

    /**
     * None of the JDBC 4 getters from here on reads the record; each throws SQLException with the
     * shared message key.
     */
    public NClob getNClob(int columnIndex) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public NClob getNClob(String columnName) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public String getNString(int columnIndex) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public String getNString(String columnName) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public Reader getNCharacterStream(int columnIndex) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public Reader getNCharacterStream(String columnName) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public RowId getRowId(int columnIndex) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public RowId getRowId(String columnName) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public SQLXML getSQLXML(String columnName) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public Object getObject(int columnIndex, Class type) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public Object getObject(String columnName, Class type) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    /**
     * Holdability cannot be queried either; it throws like the other settings getters.
     */
    public int getHoldability() throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    /**
     * The length-free and long-length update overloads added by JDBC 4 all throw, matching the
     * older update methods.
     */
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateAsciiStream(String columnName, InputStream x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateBinaryStream(String columnName, InputStream x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateCharacterStream(String columnName, Reader x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateNCharacterStream(String columnName, Reader x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateBlob(String columnName, InputStream x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateBlob(String columnName, InputStream x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateClob(int columnIndex, Reader x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateClob(String columnName, Reader x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateClob(String columnName, Reader x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    /**
     * NClob, NString, RowId and SQLXML updates all throw, the last of the unsupported update
     * forms.
     */
    public void updateNClob(int columnIndex, NClob x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateNClob(String columnName, NClob x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateNClob(int columnIndex, Reader x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateNClob(String columnName, Reader x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateNClob(String columnName, Reader x, long length) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateNString(int columnIndex, String x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateNString(String columnName, String x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateRowId(String columnName, RowId x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
    public void updateSQLXML(String columnName, SQLXML x) throws SQLException { throw new SQLException(Messages.getString("TDResultSet2.1"), "01000"); }
}
