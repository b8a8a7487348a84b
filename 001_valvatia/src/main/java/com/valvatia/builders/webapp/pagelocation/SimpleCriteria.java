package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.webapp.Page;

// An always true/false criteria entry.
public class SimpleCriteria extends Criteria
{
	/**
	 * Fixed at construction; test ignores the page.
	 */
	private boolean value;

	public SimpleCriteria(boolean value)
	{
		this.value = value;
	}


	// Token 27 is the parser's "true" token; any other token means false.
	public SimpleCriteria(int token)
	{
		value = token == 27;
	}

	
	public boolean test(Page page)
	{
		return value;
	}

	public String toString()
	{
		return value ? "true" : "false";
	}
}
