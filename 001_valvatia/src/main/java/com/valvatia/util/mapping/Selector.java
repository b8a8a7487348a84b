package com.valvatia.util.mapping;

/**
 * Decides whether an object, identified by its ID, should have a mapping
 * applied to it.
 *
 * A selector also has a nominal priority value that is used to order
 * rules for conflict resolution.
 */
public interface Selector
{
	/** Within a given source directory, Selectors select objects one at a time. */
	static final public int PRIORITY_SINGLE = 1;
	
	/**
	 * Rules sort by these values: single (1), then pattern (10), then property (100).
	 */
	static final public int PRIORITY_BY_PATTERN = 10;
	
	static final public int PRIORITY_BY_PROPERTY = 100;
	
	/**
	 * The largest int, the highest value a priority can take.
	 */
	static final public int PRIORITY_ALL = Integer.MAX_VALUE;
	
	/** Returns the priority of the selector. Rules with lower priority
	 * values are evaluated first. */
	public int getPriority();
	
	/**
	 * Returns true if the selector applies to the given object ID. */
	public boolean appliesTo(String resourceID);
}
