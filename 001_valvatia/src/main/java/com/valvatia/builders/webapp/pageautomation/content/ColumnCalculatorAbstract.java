package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implement simple column calculations
 */
public abstract class ColumnCalculatorAbstract implements ColumnCalculator {

    /**
     * Current calculation state for subclass steps. Every calculateResult call overwrites it, so
     * calls on one instance must not overlap.
     */
    String columnName = null;
    String operation = null;
    Object argument = null;
    
    /**
     * Keyed by column name; adding a column again replaces its earlier info.
     */
    protected Map columnInfos = new HashMap();
    
    public ColumnCalculatorAbstract() {
    }
    
    /**
	 * @see com.valvatia.builders.webapp.pageautomation.content.ColumnCalculator#addColumnInfo(java.lang.String, java.lang.String, java.lang.Object, java.lang.String, java.lang.String)
	 */
	public void addColumnInfo(String columnName, String operation, Object argument, String column1, String column2) {
	    ColumnInfo ci = new ColumnInfo(columnName, operation, argument, column1, column2);
	    columnInfos.put(columnName, ci);
	}

    /**
	 * @see com.valvatia.builders.webapp.pageautomation.content.ColumnCalculator#getArgumentChoices()
	 */
	public Collection getArgumentChoices() {
        // No choices by default; subclasses that offer arguments override this.
        return null;
    }    
    
	/**
	 * Grab the results from the column with this name
	 * 
	 * @param columnName result column
	 * @param operation the calculation to perform
	 * @param argument the amount or format to influence the result -- varies for different result calculations
	 * @param column1 not used by this calculation
	 * @param column2 not used by this calculation
	 * @param data the rows to inspect
	 * @return the result of the aggregation
	 */
	public String calculateResult(String columnName, String operation, Object argument, String column1, String column2, IXml data) {
	    this.columnName = columnName;
	    this.operation = operation;
	    this.argument = argument;
	
	    // Each child element of data is a row. The element named columnName, which is null when a
	    // row lacks it, goes to calculationStep. Only the last step's return is kept, so steps
	    // must accumulate. With no rows the initial value is returned.
	    Object result = initializeCalculation();
	    for(IXml node = data.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
	    	IXml child = node.findElement(columnName);
	        result = calculationStep(child);
	    }	    
	    return result.toString();
	}

	/** calculate a previously added column */
	public String calculateResult(String columnName, IXml data) {
	    // An unregistered column yields "".
	    ColumnInfo ci = (ColumnInfo)columnInfos.get(columnName);
	    if(ci == null) {
	        return "";
	    }
	
	    this.columnName = columnName;
	    this.operation = ci.operation;
	    this.argument = ci.argument;

	    // Both referenced columns must be registered, or "" is returned. Each is computed with the
	    // one-off overload, so a referenced column is always run as a single-column calculation.
	    // After both runs the fields hold the second column's values.
	    if(isTwoColumnResult(ci.operation)) {
	        ColumnInfo ci1 = (ColumnInfo)columnInfos.get(ci.column1);
	        ColumnInfo ci2 = (ColumnInfo)columnInfos.get(ci.column2);
	        if(ci1 == null || ci2 == null) {
	            return "";
	        }
	        String col1Result = calculateResult(ci1.columnName, ci1.operation, ci1.argument, ci1.column1, ci1.column2, data);
	        String col2Result = calculateResult(ci2.columnName, ci2.operation, ci2.argument, ci2.column1, ci2.column2, data);
	        
	        return calculateTwoColumResult(columnName, ci.operation, ci.argument, col1Result, col2Result, data);
	    } else {
	        return calculateResult(columnName, ci.operation, ci.argument, ci.column1, ci.column2, data);
	    }
	}
	
	/**
	 * whether the operation combines the results of two other columns -- in that case the column1 and column2
	 * result strings are passed to calculateTwoColumResult.
	 * 
	 * @param operation
	 * @return true if the operation is a two column result calculation
	 */
	protected abstract boolean isTwoColumnResult(String operation);
	
	/**
	 * column1 and column2 receive the computed result strings of the two referenced columns, not
	 * column names.
	 */
	protected abstract String calculateTwoColumResult(String columnName, String operation, Object argument, String column1, String column2, IXml data);

	

	/**
	 * do whatever initialization work is required to return the first step result
	 */
    protected abstract Object initializeCalculation();

    /**
     * do the next calculation step on this node, return the result of that step
     * 
     * @param node
     * @return the result of this calculation step
     */
    protected abstract Object calculationStep(IXml node);

    
}
