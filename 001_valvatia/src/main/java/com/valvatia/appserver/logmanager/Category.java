/*
 * Maps the four log category codes 0 to 3 to their upper-case names and to their camel-case names,
 * and maps names back to codes. The constants double as array indexes, so the two arrays must stay
 * in the same order as ACCESS through NOTIFICATION.
 */
package com.valvatia.appserver.logmanager;

public final class Category
{
    public static final int ACCESS = 0;
    public static final int SERVER = 1;
    public static final int EVENT = 2;
    public static final int NOTIFICATION = 3;
    public static final String BLANK = "";

    private static final String[] names =
    {
        "ACCESS",
        "SERVER",
        "EVENT",
        "NOTIFICATION"
    };
    /**
     * Same order as names; SERVER's entry here is serverStats, not server.
     */
    private static final String[] camelNames =
    {
        "access",
        "serverStats",
        "event",
        "notification"

    };

    //To convert Category enum value to its constant name
    public static String getName(int value)
    {
        // There is no range check, so a value outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return names[value];
    }

    //To convert Category enum value to camel case name
    public static String getCamelName(int value)
    {
        // The bounds test uses names, whose length matches camelNames; -1 or 4 give the empty
        // string.
        return (value >= 0 && value < names.length) ? camelNames[value] : "";
    }

    private Category()
    {}

    public static int getValue(String name)
    {
        // Matches are exact and case sensitive, and the ...LOG aliases give the same codes as
        // their short forms; for example SERVERSTATUSLOG gives 1, and server gives -1.
        if (name.equals("ACCESS"))
        {
            return ACCESS;
        }
        else if (name.equals("SERVER"))
        {
            return SERVER;
        }
        else if (name.equals("EVENT"))
        {
            return EVENT;
        }
        else if (name.equals("ACCESSLOG"))
        {
            return ACCESS;
        }
        else if (name.equals("SERVERSTATUSLOG"))
        {
            return SERVER;
        }
        else if (name.equals("EVENTLOG"))
        {
            return EVENT;
        }
        else if (name.equals("NOTIFICATION"))
        {
            return NOTIFICATION;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Returns a list of the category names.
     *
     * @return Category Names.
     */
    public static String[] getNames()
    {
        return names;
    }

}
