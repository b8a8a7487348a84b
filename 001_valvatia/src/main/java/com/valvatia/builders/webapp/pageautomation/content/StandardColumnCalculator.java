/*
 * Computes summary values for table columns: sums, averages and counts over rows, literal labels,
 * and arithmetic between two column results. For a row pass, initializeCalculation resets the
 * running count and sum held in instance fields, and calculationStep folds in one row element and
 * returns the result so far. So an instance carries state through one calculation. Operations are
 * matched case-insensitively against lowercased constants. Numbers are rendered through a
 * locale-based NumberFormat, shaped by the argument as a pattern when one is given.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.util.IXml;
import com.valvatia.util.locale.LocaleSelector;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class StandardColumnCalculator extends ColumnCalculatorAbstract {

	// Standard Operations
	protected static final String NONE   = "No Summary";
	protected static final String SUM    = "Sum of Values";
	protected static final String AVERAGE= "Average of Values";
	protected static final String COUNT  = "Count Number of Values";
	protected static final String LABEL  = "Text or Custom Value";
	
	// Two Column Operations
	protected static final String ADD_TWO = "Add two columns";
	protected static final String SUBTRACT_TWO = "Subtract two columns";
	protected static final String MULTIPLY_TWO = "Multiply two columns";
	protected static final String DIVIDE_TWO = "Divide two columns";
	protected static final String DIVIDE_TWO_PERCENT = "Divide and present as percent";
	
	// Lower Case equivalents, for case insensitive comparisons
	protected static final String lcSUM    = SUM.toLowerCase();
	protected static final String lcAVERAGE= AVERAGE.toLowerCase();
	protected static final String lcCOUNT  = COUNT.toLowerCase();
	protected static final String lcLABEL  = LABEL.toLowerCase();
	protected static final String lcADD_TWO = ADD_TWO.toLowerCase();
	protected static final String lcSUBTRACT_TWO = SUBTRACT_TWO.toLowerCase();
	protected static final String lcMULTIPLY_TWO = MULTIPLY_TWO.toLowerCase();
	protected static final String lcDIVIDE_TWO = DIVIDE_TWO.toLowerCase();
	protected static final String lcDIVIDE_TWO_PERCENT = DIVIDE_TWO_PERCENT.toLowerCase();
	
	// Instance Variables
    protected int    count;
    /**
     * The running sum pairs with count, the number of non-empty cells seen; initializeCalculation
     * resets both.
     */
    protected double sum;
    /**
     * Null until getLocale resolves it the first time; then cached.
     */
    protected Locale locale = null;
    /**
     * Built from the argument pattern in initializeCalculation; while null, doFormat falls back to
     * Double.toString.
     */
    protected NumberFormat format = null;
    
    // Class Variables
    private static Set twoColumnOps;
    private static Collection argumentChoices;

    static {
    	// Fills the lowercase set that isTwoColumnResult checks. It also fills the ordered list of
    	// display labels that getArgumentChoices returns, which omits NONE and the two-column
    	// operations.
    	Set t = new HashSet();
    	t.add (lcADD_TWO);
    	t.add (lcSUBTRACT_TWO);
    	t.add (lcMULTIPLY_TWO);
    	t.add (lcDIVIDE_TWO  );
    	t.add (lcDIVIDE_TWO_PERCENT  );
    	twoColumnOps = t;
    	
        Collection ch = new ArrayList();
        ch.add(SUM);
        ch.add(AVERAGE);
        ch.add(COUNT);
        ch.add(LABEL);
        argumentChoices = ch;
    }
    
	public String calculateResult(String columnName, String operation, Object argument, String column1, String column2, IXml data) {
		// Lowercasing first lets any casing of the label text take the label branch; operation
		// must be non-null here.
		operation = operation.toLowerCase();
		if (operation.equals(lcLABEL)) {
			// The label operation scans no rows and returns the argument text, or an empty string
			// when there is no argument.
			return (argument == null) ? "" : argument.toString();
		} else {
			return super.calculateResult(columnName, operation, argument, column1, column2, data);
		}
	}

	protected Object initializeCalculation() {
        // A present argument is taken as a number format pattern such as "#,##0.00" and used later
        // by doFormat.
        if (argument != null) {
            format = getDecimalFormatInstance(argument.toString());
        }
        count = 0;
        sum = 0.0d;
        // A null operation, and any operation other than count or average (unknown names
        // included), becomes sum for the row pass.
        if (operation == null) {
        	operation = lcSUM;
        } else {
            operation = operation.toString().toLowerCase();
            if ( !operation.equals(lcCOUNT) && !operation.equals(lcAVERAGE) ) {
                operation = lcSUM; // default to sum unless something we know better
            }
        }
        return "0";		
	}


	protected Object calculationStep(IXml element) {
        String strVal = (element == null) ? null : element.getText(columnName);

        // Only non-empty text increments count, so blank cells are left out of the count and of
        // the average's divisor.
        if ((strVal != null) && (strVal.length() != 0)) {
            count++;
        }
        if (operation.equals(lcCOUNT)) {
            return Integer.toString(count);
        }

        double val = PageAutomationRuntime.safeParseDouble(strVal);
        sum += val;
        if (operation.equals(lcAVERAGE)) {
            // The average is recomputed from the running totals at each step: cells "4" then "8"
            // give 4.0, then 12/2 = 6.0. If no non-empty cell has been seen yet, count is 0 and
            // the double division gives NaN or infinity.
            return doFormat(sum / (double) count);
        }
        // assumed sum
        return doFormat(sum);
	}


	protected String calculateTwoColumResult(String columnName, String operation, Object argument, String col1Result, String col2Result, IXml data) {
		operation = operation.toLowerCase();
		String result = "";
		// val stays negative infinity when no branch assigns it. The percent and zero-divisor
		// branches set result directly, and an unrecognized operation leaves result empty.
		double val    = Double.NEGATIVE_INFINITY; // used as flag
		double val1   = PageAutomationRuntime.safeParseDouble(col1Result);
		double val2   = PageAutomationRuntime.safeParseDouble(col2Result);
		
		if (lcADD_TWO.equals(operation)) {
			val = val1 + val2;
		} else if (lcSUBTRACT_TWO.equals(operation)) {
			val = val1 - val2;
		} else if (lcMULTIPLY_TWO.equals(operation)) {
			val = val1 * val2;
		} else if (lcDIVIDE_TWO.equals(operation)) {
			// A zero divisor yields the literal "ERROR" instead of an infinite value.
			if (val2 == 0.0d) { // zero
				result = "ERROR";
			} else {
				val = val1 / val2;
			}
		} else if (lcDIVIDE_TWO_PERCENT.equals(operation)) {
			if (val2 == 0.0d) { // zero
				result = "ERROR";
			} else {
				// For example, 1 and 4 give 25.0, which without a pattern formats as "25.0" and
				// gains a suffix to become "25.0%". The % is added only if the pattern did not
				// already produce one.
				double t = (val1 / val2) * 100.0d;
				result = doFormat(t).toString();
				if (result.indexOf('%') == -1) { // no % in the result
				    result = new StringBuffer().append(result).append('%').toString();
				}
			}
		}
		
		if (val != Double.NEGATIVE_INFINITY) { // not the flag value
			// Format the result
			result = doFormat(val).toString();
		}
		return result;
	}
	
	/**
	 * Uses whatever format the last initializeCalculation left, because nothing else sets it.
	 * Otherwise it uses Double.toString, so 12.0 becomes "12.0".
	 */
	private Object doFormat(double val) {
		String result;
		if (format != null) {
			result = format.format(val);
		} else {
			result = Double.toString(val);
		}
		return result;
	}

	protected boolean isTwoColumnResult(String operation) {
		operation = operation.toLowerCase();
		return twoColumnOps.contains(operation);
	}
    
    public Collection getArgumentChoices() {
        return argumentChoices;
    }    

	public double calculateSum(String columnName, IXml data) {
		// Runs a full sum pass and parses the formatted string back, so the returned double is
		// limited to the precision doFormat printed.
		String result = calculateResult(columnName, lcSUM, null, null, null, data);
		return PageAutomationRuntime.safeParseDouble(result);
	}
	
	public double calculateAverage(String columnName, IXml data) {
		String result = calculateResult(columnName, lcAVERAGE, null, null, null, data);
		return PageAutomationRuntime.safeParseDouble(result);
	}
	
	public int countValues(String columnName, IXml data) {
		int count = 0;
		// Walks direct child elements only. Any non-null text counts, including empty strings, so
		// this can exceed the count operation's result.
		for (IXml node = data.getFirstChildElement(); node != null; node = node.getNextSiblingElement())	{
			String val = node.getText(columnName);
			if (val != null) {  // TODO: should only count desired types
			    count++;
			}
		}
		return count;
	}

    /**
     * Delegates call to {@link #getNumberFormatInstance()}.
     * @param pattern compatible format pattern.
     * @return appropriate DecimalFormat.
     */
    protected NumberFormat getDecimalFormatInstance(String pattern) {
        NumberFormat fmt = getNumberFormatInstance();
        // Only DecimalFormat accepts patterns, so any other locale format is returned without the
        // pattern.
        if (!(fmt instanceof DecimalFormat)) { // can't recognize pattern
            return fmt;
        } else {
            DecimalFormat df = (DecimalFormat) getNumberFormatInstance();
            // Tries the pattern in localized symbols first. If that fails, it starts again from a
            // new instance and applies the pattern in standard symbols; an
            // IllegalArgumentException from this second attempt propagates.
            try {
                // first try that the pattern is in localized format
                df.applyLocalizedPattern(pattern);
            } catch (IllegalArgumentException iae) {
                // may not be localized format. TODO log appropriately
                df = (DecimalFormat) getNumberFormatInstance();
                // try non-localized pattern.
                df.applyPattern(pattern);
            }
            return df;
        }
    }


    protected NumberFormat getNumberFormatInstance() {
        return NumberFormat.getNumberInstance(getLocale());
    }


    protected Locale getLocale() {
        // Resolves the locale once from the WebAppAccess on top of the current stack, then reuses
        // the cached field.
        if (locale != null) return locale;
        WebAppAccess webAppAccess = CurrentWebAppAccessStack.peek();
        locale = LocaleSelector.getLocale(webAppAccess);
        return locale;
    }
}
