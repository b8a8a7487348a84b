/*
 * Presents column metadata held in a TaggedData tree as a JDBC ResultSetMetaData. Each column is a
 * "ColumnMetaData" child element, and column n (1-based) is the nth such sibling. Per-column
 * getters read a named child element, such as Label, Type or Precision, from that node. The last
 * column node found is cached, so repeated calls for the same column skip the sibling walk. The
 * column count is computed once and then reused. The cache fields are updated without
 * synchronization, and most capability queries throw SQLException with SQLState 01000.
 */
package com.valvatia.services.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class TDResultSetMetaData implements ResultSetMetaData {
        private TaggedData td;
	/**
	 * -1 means the columns have not been counted yet.
	 */
	private int numCols=-1;
	/**
	 * Column number of the cached node in cmd; -1 means nothing is cached.
	 */
	private int curCol=-1;
	private TaggedData cmd=null;
	
	public TDResultSetMetaData(TaggedData tdDataSet) {
		this.td=tdDataSet;
		}

	/**
	 * Walks n-1 siblings from the first ColumnMetaData node; for n=3 the loop advances twice. For
	 * n<=1 the loop does not run and the first column comes back, and past the last column the
	 * result is null.
	 */
	TaggedData getNthColumnMD(int n) {
		// For improved performance, try to use same columnMetaData node
		if (n==curCol) return (cmd);
		// Set before the walk, so a null result is also cached for this column number.
		curCol=n;
		cmd=td.getElement("ColumnMetaData");
		for(;((cmd!=null) && (n>1)); n--) {
			cmd=cmd.getNextElementSibling();
		}
		return(cmd);
	}

  	public int getColumnCount() throws SQLException {
		// Counted on the first call only, so later changes to the tree are not reflected.
		if (numCols==-1) {
			numCols=0;
			for(TaggedData cmd=td.getElement("ColumnMetaData"); 
											(cmd!=null); 
											cmd=cmd.getNextElementSibling()){
				numCols++;
			}
		}
		return(numCols);
	}
	public int getColumnDisplaySize(int column) throws SQLException {
		TaggedData cmd=getNthColumnMD(column);
		return (cmd.getElementInteger("DisplaySize"));
	}
	public String getColumnLabel(int column) throws SQLException {
		TaggedData cmd=getNthColumnMD(column);
		return (cmd.getElementTextValue("Label"));
	}
	public String getColumnName(int column) throws SQLException {
		TaggedData cmd=getNthColumnMD(column);
		// getColumnName alone checks for a missing column node and returns null for it.
		if (cmd==null) return(null);
		return (cmd.getElementTextValue("Name"));
	}
	public int getPrecision(int column) throws SQLException {
		TaggedData cmd=getNthColumnMD(column);
		return (cmd.getElementInteger("Precision"));
	}
	public int getScale(int column) throws SQLException {
		TaggedData cmd=getNthColumnMD(column);
		return (cmd.getElementInteger("Scale"));
	}
	public String getTableName(int column) throws SQLException {
		TaggedData cmd=getNthColumnMD(column);
		return (cmd.getElementTextValue("TableName"));
	}
	public int getColumnType(int column) throws SQLException {
		TaggedData cmd=getNthColumnMD(column);
		return (cmd.getElementInteger("Type"));
	}
	public String getColumnTypeName(int column) throws SQLException {
		TaggedData cmd=getNthColumnMD(column);
		return (cmd.getElementTextValue("TypeName"));
	}


	public boolean isAutoIncrement(int column) throws SQLException {
		throw new SQLException("Not implemented", "01000");
	}
	public boolean isCaseSensitive(int column) throws SQLException {
		throw new SQLException("Not implemented", "01000");
	}
	public boolean isSearchable(int column) throws SQLException {
		throw new SQLException("Not implemented", "01000");
	}
	public boolean isCurrency(int column) throws SQLException {
		throw new SQLException("Not implemented", "01000");
	}
	public int isNullable(int column) throws SQLException {
		throw new SQLException("Not implemented", "01000");
	}
	public boolean isSigned(int column) throws SQLException {
		throw new SQLException("Not implemented", "01000");
	}
	public String getSchemaName(int column) throws SQLException {
		throw new SQLException("Not implemented", "01000");
	}
	public String getCatalogName(int column) throws SQLException {
		throw new SQLException("Not implemented", "01000");
	}
	public boolean isReadOnly(int column) throws SQLException {
		throw new SQLException("Not implemented", "01000");
	}
	public boolean isWritable(int column) throws SQLException {
		throw new SQLException("Not implemented", "01000");
	}
	public boolean isDefinitelyWritable(int column) throws SQLException {
		throw new SQLException("Not implemented", "01000");
	}
	/**
	 * Reports String for every column, whatever its Type element says.
	 */
	public String getColumnClassName(int column) throws SQLException {
        return "java.lang.String";
    }

	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface.isInstance(this);
	}
	/**
	 * Returns itself for any class or interface it implements, such as ResultSetMetaData;
	 * otherwise it throws.
	 */
	public Object unwrap(Class iface) throws SQLException {
		if (iface.isInstance(this))
			return this;
		throw new SQLException("Not implemented", "01000");
	}
}
