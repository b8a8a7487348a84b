package com.valvatia.builders.webapp.methods;

/**
 * Interface for classes that hold sortable data.
 */
public interface SortableData
{
    // --------------------------------------------------
    // static members
    // --------------------------------------------------

    /** Standard type used to sort by Strings */
    public static final String DEFAULT_TYPE = "Default";

    /** Sorted ignoring case */
    public static final String CASE_INSENSITIVE = "CaseInsensitive";

    /** Types that need to be handled differently */
    public static final String NUMBERS = "Numbers";
    /**
     * These strings are the accepted values of the how argument of sort. Callers pass the string
     * values themselves.
     */
    public static final String DATES = "Dates";

    /** Sort the data.
     *
     * @param key      key to sort on.
     * @param how      DEFAULT_TYPE, CASE_INSENSITIVE, NUMBERS or DATES.
     * @param ascending true if return results sorted ascending.
     *
     * @return true if data was sorted successfully.
     */
    public boolean sort(String key, String how, boolean ascending);
}
