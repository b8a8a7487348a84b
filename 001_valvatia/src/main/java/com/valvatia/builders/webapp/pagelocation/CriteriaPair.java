/*
 * Combines two criteria with AND or OR, testing the second only when the first cannot decide.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

public class CriteriaPair extends Criteria {

	Criteria first;
	Criteria second;
	int operation;
	
	public CriteriaPair (Criteria first, Criteria second, int operation) {
		super();
		
		this.first = first;
		this.second = second;
		this.operation = operation;
	}
	
	public boolean test(Page page) {
		boolean result;
		
		result = first.test(page);
		// Example: with OR and a first result of true, the second is skipped and true is returned.
		// Any operation other than AND or OR returns the first result alone.
		if (((!result) && (operation == Tokens.OR)) ||
			(result && (operation == Tokens.AND))) {
			
			result = second.test(page);
		}
		
		return result;
	}

	public String toString () {
		String result;
		// Every operation other than AND prints as " | ".
		String opStr = " | ";
		
		if (operation == Tokens.AND) {
		    opStr = " & ";
		}
		
		result = StringUtil.strcat ("(", first.toString(), opStr, second.toString(), ")");
		return result;
	}
}
