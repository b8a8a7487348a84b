/*
 * Inverts another criterion: a page passes exactly when the wrapped criterion rejects it, and the
 * criterion prints as "!" before the wrapped text.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

public class NotCriteria extends Criteria {

	Criteria basis;
	
	public NotCriteria (Criteria basis) {
		this.basis = basis;
	}

	public boolean test(Page page) {
		boolean result;
		
		result = !basis.test(page);
		
		return result;
	}
	
	public String toString () {
		String result;
		
		result = StringUtil.strcat ("!", basis.toString()); 
		
		return result;
	}
}
