/*
 * Base of boolean tests on pages, which CriteriaPair and NotCriteria combine into expressions.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.webapp.Page;

public abstract class Criteria {
	public interface Names extends PageLocation.Names {
	}

	public interface Tokens extends PageLocation.Tokens {
	}

	public abstract boolean test (Page page);	
	
	public Criteria () {
		super();
	}
}
