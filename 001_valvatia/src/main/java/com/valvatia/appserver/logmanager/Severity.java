package com.valvatia.appserver.logmanager;

/**
 * Logging severity levels and their names.
 */

public final class Severity {




    public final static  int ALL =           0;
    public final static  int SEVERE =        1;
    public final static  int ERROR =         2;
    public final static  int WARNING =       3;
    public final static  int INFORMATION =   4;
    public final static  int DEBUG =         5;


    /**
     * Each name's index equals its constant's value, so the order must match the constants.
     */
    private static final String[] names = {
    "ALL",
	"SEVERE",
	"ERROR",
	"WARNING",
	"INFORMATION",
	"DEBUG"
    };

    public static String getName(int value) {

	if (value >= 0 && value < names.length) {
	    return names[value];
	} else {
	    return "unknown severity";
	}
    }



    /**
     * Gets the names of all severities in an array of java.lang.String. 
     * The index of each name in the array is its severity value.
     *
     * @return An array of severities that can be used by other utilities.
     */


    public static String[] getNames () {
	// Returns the internal array itself, so a caller's change also changes what getName returns.
	return names;
    }

    /**
     * Case-sensitive. "ALL" is not matched and returns -1, the same as an unknown name; a null
     * name throws NullPointerException.
     */
    public static int getValue(String name) {
	if (name.equals("SEVERE")) 
	    return SEVERE;
	if (name.equals("ERROR"))
	    return ERROR;
	if (name.equals("WARNING"))
	    return WARNING;
	if (name.equals("INFORMATION"))
	    return INFORMATION;
	if (name.equals("DEBUG"))
	    return DEBUG;
	return -1;
    }


}
