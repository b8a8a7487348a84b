/*
 * Maps the five comparison operators to the codes 0 to 4 and back, with a fallback for unknown
 * text and a shorter operator list for events.
 */
package com.valvatia.appserver.logmanager;

public final class Comparator
{
    public static final int GE = 0;
    public static final int GT = 1;
    public static final int EQ = 2;
    public static final int LT = 3;
    public static final int LE = 4;
    /**
     * Indexed by the codes above, so the order must match GE, GT, EQ, LT, LE.
     */
    private static String[] names =
    {
        ">=",
        ">",
        "=",
        "<",
        "<="
    };

    public static final int getValue(String comp)
    {
        if (comp.equals(">="))
        {
            return GE;
        }
        else
            if (comp.equals(">"))
            {
                return GT;
            }
            else
                if (comp.equals("="))
                {
                    return EQ;
                }
                else
                    if (comp.equals("<"))
                    {
                        return LT;
                    }
                    else
                        if (comp.equals("<="))
                        {
                            return LE;
                        }
        // Any string not matched above, such as "!=" or " >=" with a space, yields GT rather than
        // an error code.
        return GT;
    }

    public static final String[] getNamesForEvent()
    {
        // A new array is built on each call and holds only the first three operators.
        String[] names =
        {
            ">=",
            ">",
            "="
        };
        return names;
    }

    public static final String[] getNames()
    {
        return names;
    }

    public static final String getName(int compValue)
    {
        // Codes outside 0 to 4, such as -1 or 5, give the empty string.
        return (compValue >= 0 && compValue < names.length) ? names[compValue] : "";
    }

    private Comparator()
    {}

}
