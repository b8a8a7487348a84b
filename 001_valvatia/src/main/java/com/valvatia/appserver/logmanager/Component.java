/*
 * Keeps a class-wide, growing list of component names whose list positions are their integer
 * codes. At class load the eleven built-ins are placed at their constants' indexes, and
 * application components read from config/component.txt under the home directory are appended. The
 * names array is a snapshot of that list and is rebuilt after each change, and every lookup uses
 * the array.
 */
package com.valvatia.appserver.logmanager;

import com.valvatia.BSConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public final class Component
{
    public static final int ALL = 0;
    public static final int SERVER = 1;
    public static final int SECURITY = 2;
    public static final int SERVICE = 3;
    public static final int MODEL = 4;
    public static final int DB = 5;
    public static final int DIR_SERVICES = 6;
    public static final int SERVLET = 7;
    public static final int ADMIN = 8;
    public static final int PROFILING = 9;
    public static final int CONFIG = 10;

    public static final int INITIALCAPACITY = 20;

    // Prefix for application components
    private static final String COMPONENT_PREFIX = "logging.component";

    // Component file name
    private static final String COMPONENT_FILE_NAME
            = BSConfig.getHomedir() + File.separator + "config/component.txt";

    // The list of all components (including application components)
    private static String[] names;

    // Counts to hold counts of each components
    protected static int[] componentCount;

    // List to hold each element of the component list, so items can be added
    // after the built-in components.
    private static ArrayList components = new ArrayList(INITIALCAPACITY);

    /**
     * Each built-in is added at its constant's index, so DB (5) is also its list position; names
     * from the file then follow from index 11 in file order.
     */
    static
    {
        components.add(ALL, "ALL");
        components.add(SERVER, "SERVER");
        components.add(SECURITY, "SECURITY");
        components.add(SERVICE, "SERVICE");
        components.add(MODEL, "MODEL");
        components.add(DB, "DB");
        components.add(DIR_SERVICES, "DIR_SERVICES");
        components.add(SERVLET, "SERVLET");
        components.add(ADMIN, "ADMIN");
        components.add(PROFILING, "PROFILING");
        components.add(CONFIG, "CONFIG");

        // Read application components from the component file
        try
        {
            // Any exception while opening or reading is caught below, so a missing file leaves
            // only the built-ins, plus any lines already read.
            BufferedReader in = new BufferedReader(new FileReader(COMPONENT_FILE_NAME));
            String str;

            while ((str = in.readLine()) != null)
            {
                str = str.trim();
                if (str.startsWith(COMPONENT_PREFIX))
                {
                    String item = str.substring(COMPONENT_PREFIX.length()).trim();
                    // Example: the line "logging.component = BILLING" leaves "= BILLING", which is
                    // added as "BILLING". A bare "=" or text not starting with "=" is skipped, and
                    // file names are neither upper-cased nor checked for duplicates.
                    if (item.length() > 1 && item.substring(0,1).equals("="))
                    {
                        components.add(item.substring(1).trim());
                    }
                }
            }
            in.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // This sits outside the try, so names is built even when reading the file fails.
        createNamesFromArrayList();
    }

    private static void createNamesFromArrayList()
    {
        names = new String[components.size()];
        for (int i=0; i<components.size(); i++)
            names[i] = (String)components.get(i);
    }

    public static void addComponent(String comp)
    {
        if (comp == null || comp.length() == 0)
            return;

        // Names are upper-cased before the duplicate check, so "billing" and "BILLING" end up as
        // one entry.
        String canonName = comp.toUpperCase();
        if (getValue(canonName) != -1)
            return;

        components.add(canonName);
        createNamesFromArrayList();
    }

    public static String getName(int compValue)
    {
        // Index 0 (ALL) and out-of-range codes give null.
        return ((compValue > 0) && (compValue < names.length)) ? names[compValue] : null;
    }

    public static String[] getNames()
    {
        return names;
    }

    public static int getValue(String name)
    {
        // The search starts at 1, so the name ALL gives -1. It is exact and case sensitive, and if
        // a name repeats, the first match wins.
        for (int i=1; i<names.length; i++)
        {
            if (name.equals(names[i]))
                return i;
        }
        return -1;
    }
}
