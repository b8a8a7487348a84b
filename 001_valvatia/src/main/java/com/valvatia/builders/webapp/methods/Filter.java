/*
 * Declares an abstract filter whose subclasses decide through accept whether a value matches,
 * alongside operator names and their integer codes.
 */
package com.valvatia.builders.webapp.methods;

/**
 * This class represents a way of filtering up on some sort property with a
 * value.
 */
public abstract class Filter
{
    private static final String EQUALS = "equals";

    private static final String GREATER_THAN = "greaterThan";

    private static final String LESS_THAN = "lessThan";

    private static final String GREATER_THAN_OR_EQUAL_TO = "greaterThanOrEqualTo";

    private static final String LESS_THAN_OR_EQUAL_TO = "lessThanOrEqualTo";

    private static final String NOT_EQUAL = "notEqual";

    /**
     * Integer codes 0 to 5 match the operator names above in the same order.
     */
    public static final int EQ = 0;

    public static final int GT = 1;

    public static final int LT = 2;

    public static final int GT_EQ = 3;

    public static final int LT_EQ = 4;

    public static final int NOT_EQ = 5;

    public static final String MATCH_ALL = "*";

    /**
     * Subclasses return true when the given value passes this filter.
     */
    public abstract boolean accept(Object valueToMatch);
}
