package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;

import java.util.Collection;

/**
 * interface to add calculations to Tabular columns
 */
public interface ColumnCalculator {

	/** add a calculated Column info, for execution later */
	public void addColumnInfo(String columnName, String operation, Object argument, String column1, String column2);

	/** calculate this previously added Column Info, returning the result */
	public String calculateResult(String columnName, IXml data);

	/** one-off calculation call for a column, if needed */
	public String calculateResult(String columnName, String operation, Object argument, String column1, String column2, IXml data);

	/**
	 * Holds the arguments of one addColumnInfo call. For two-column operations, column1 and
	 * column2 name other registered columns.
	 */
	class ColumnInfo {
	    public String columnName;
	    public String operation;
	    public Object argument;
	    public String column1;
	    public String column2;
	    public ColumnInfo(String columnName, String operation, Object argument, String column1, String column2) 
	    {
	        this.columnName = columnName;
	        this.operation = operation;
	        this.argument = argument;
	        this.column1 = column1;
	        this.column2 = column2;
	    }
	}
	
	/**
	 * returns a collecton of the different arguments to offer to the user
	 */
	public Collection getArgumentChoices();
	
}
