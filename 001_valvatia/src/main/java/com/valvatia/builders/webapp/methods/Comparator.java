/*
 * Compares strings under a chosen ordering: date, number, case-insensitive, case-sensitive, or a
 * named type loaded from a properties file. The static initializer fills a shared map of those
 * extra types once per class load. setCompareType picks the ordering, setDateFormat picks the
 * preferred date pattern, and compare(String, String) dispatches on both. Subclasses supply
 * compare(Object, Object). Dates go through DateParser, which tries the explicit pattern, then
 * Date.parse, then a fixed list of shared formats.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.DynamicClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * This class is used to compare Strings with respect to a
 * given paradigm, ie, date comparison, numeric comparison,
 * case-insensitive comparison, etc.
 */
public abstract class Comparator implements java.util.Comparator {

    public static final String SORTBY_DATE = "Date";
    public static final String SORTBY_NUMBERS = "Numbers";
    public static final String SORTBY_CASEINS = "CaseInsensitive";
    public static final String SORTBY_CASESENS = "CaseSensitive";

    /**
     * Alias and canonical name pairs; setCompareType swaps an alias such as DATE for Date and
     * leaves any other name as given.
     */
    private static final String[][] TRANSFORM_TYPES = { { "NUMBER", SORTBY_NUMBERS }, { "DATE", SORTBY_DATE },
            { "STRING_CI", SORTBY_CASEINS }, { "STRING_CS", SORTBY_CASESENS } };

    /*
     * Add custom SortBy types to system.
     */
    private static HashMap additionalSortbyTypes = new HashMap();
    private static final DateFormat schemaDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateFormat schemaDate = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat schemaTime = new SimpleDateFormat("HH:mm:ss");
    private static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();
    private static final DateFormat dateFormat = DateFormat.getDateInstance();
    private static final DateFormat timeFormat = DateFormat.getTimeInstance();
    /**
     * Tried in this order after the explicit pattern and Date.parse, locale formats before the
     * fixed schema-style ones; these instances are shared by every comparator and thread.
     */
    public static DateFormat[] altDateFormats = new DateFormat[]{dateTimeFormat, dateFormat, timeFormat,
            schemaDateTime, schemaDate, schemaTime};

    static {
        FileInputStream propStream = null;

        try {
            // Each property maps a custom type name to a class name that DynamicClassLoader
            // instantiates. Any failure while reading the file or creating an instance is
            // swallowed, so a missing file or a bad entry just leaves that type unregistered.
            String filePath = BSConfig.getConfigFilePath("comparatorTypes.properties");
            File configFile = new File(filePath);
            if (configFile.exists()) {
                Properties props = new Properties();
                propStream = new FileInputStream(configFile);
                props.load(propStream);

                Enumeration keys = props.keys();
                String key = null;
                String value = null;
                while (keys.hasMoreElements()) {
                    key = (String) keys.nextElement();
                    value = props.getProperty(key);
                    try {
                        Object o = DynamicClassLoader.getClassInstance(value);
                        if (key != null && o != null)
                            additionalSortbyTypes.put(key, o);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                propStream.close();
            } catch (Exception e) {
            }
        }
    }

    // Field declarations
    private String compareType = SORTBY_CASESENS;
    /**
     * With no explicit format, parsing starts at Date.parse and then the alternate formats.
     */
    private DateParser dateParser = new DateParser(null);

    public void setDateFormat(String fmt) {
        try {
            dateParser = new DateParser(new SimpleDateFormat(fmt));
        } catch (java.lang.IllegalArgumentException badDateFormat) {
            // A pattern that SimpleDateFormat rejects is tolerated only when wrapped in square
            // brackets, e.g. "[custom]", in which case the locale's default pattern is used;
            // otherwise the IllegalArgumentException propagates.
            if (fmt == null || fmt.charAt(0) != '[' || fmt.charAt(fmt.length() - 1) != ']') {
                throw badDateFormat;
            } else {
                dateParser = new DateParser(new SimpleDateFormat());
            }
        }
    }

    /**
     * Compares two objects for order.  Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal
     * to, or greater than the second.
     *
     * @param o1 the first object to be compared.
     * @param o2 the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the
     *         first argument is less than, equal to, or greater than the
     *         second.
     * @throws ClassCastException if the arguments' types prevent them from
     *                            being compared by this Comparator.
     */
    public abstract int compare(Object o1, Object o2);

    public int compare(String str1, String str2) {
        // Nulls sort before any string, and two nulls compare equal.
        if (str1 == null) {
            if (str2 == null) {
                return 0;
            }
            return -1;
        } else if (str2 == null) {
            return 1;
        }
        int result = 0;
        if (compareType.equals(SORTBY_DATE)) {
            result = compareDate(str1, str2);
        } else if (compareType.equals(SORTBY_NUMBERS)) {
            result = compareNumbers(str1, str2);
        } else if (compareType.equals(SORTBY_CASEINS)) {
            result = str1.compareToIgnoreCase(str2);
        } else if (compareType.equals(SORTBY_CASESENS)) {
            result = str1.compareTo(str2);
        } else {
            // A name that is neither built in nor an alias is looked up among the custom types,
            // falling back to case-sensitive order; a registered object that is not a CompareTo
            // makes the cast throw.
            CompareTo compareTo = (CompareTo) additionalSortbyTypes.get(compareType);
            if (compareTo != null) {
                result = compareTo.compareTo(str1, str2);
            } else {
                result = str1.compareTo(str2);
            }
        }
        return result;
    }

    public void setCompareType(String compareType) {
        if (compareType == null) {
            compareType = SORTBY_CASESENS;
        }
        // the transform builders' inputs name the same types NUMBER, DATE, STRING_CI and STRING_CS
        for (int i = 0; i < TRANSFORM_TYPES.length; i++) {
            if (compareType.equals(TRANSFORM_TYPES[i][0])) {
                compareType = TRANSFORM_TYPES[i][1];
            }
        }
        this.compareType = compareType;
    }

    private int compareDate(String str1, String str2) {
        //create the date objects
        long longDate1 = dateParser.parseDate(str1);
        long longDate2 = dateParser.parseDate(str2);
        // Only the sign of the millisecond difference is kept, so narrowing a long to int cannot
        // distort the result; an unparseable string counts as 0, the epoch.
        long diff = longDate1 - longDate2;
        int result = 0;
        if (diff > 0) {
            result = 1;
        } else if (diff < 0) {
            result = -1;
        }
        return result;
    }

    private int compareNumbers(String str1, String str2) {
        // check for preceding $ character.
        str1 = str1.trim();
        str2 = str2.trim();
        // Only the text after the first dollar sign is parsed, so "$1,200.50" becomes "1,200.50".
        int index1 = str1.indexOf("$");
        int index2 = str2.indexOf("$");
        if (index1 >= 0) {
            str1 = str1.substring(index1 + 1);
        }
        if (str2.indexOf("$") >= 0) {
            str2 = str2.substring(index2 + 1);
        }
        // Uses the default locale's grouping and decimal symbols and parses the longest valid
        // prefix, so "12abc" reads as 12; text with no parseable prefix counts as 0.
        NumberFormat nf = NumberFormat.getInstance();
        float float1 = 0, float2 = 0;
        try {
            Number num1 = nf.parse(str1);
            float1 = num1.floatValue();
        } catch (ParseException e) {
        }
        try {
            Number num2 = nf.parse(str2);
            float2 = num2.floatValue();
        } catch (ParseException e) {
        }

        float diff = float1 - float2;
        int result = 0;
        if (diff > 0) {
            result = 1;
        } else if (diff < 0) {
            result = -1;
        }
        return result;
    }

    protected class DateParser {
        private DateFormat explicitDateFormat;

        DateParser(DateFormat dateFormat) {
            this.explicitDateFormat = dateFormat;
        }

        /**
         * Returns the millisecond time of the first successful parse, or 0 when the explicit
         * format, Date.parse and every alternate format all fail.
         */
        public long parseDate(String str) {
            Date date = null;

            if (explicitDateFormat != null) {
                date = parseDate(str, explicitDateFormat);
            }

            if (date != null) {
                return date.getTime();
            }

            date = defaultParseDate(str);
            if (date != null) {
                return date.getTime();
            }

            for (int i = 0; i < altDateFormats.length; i++) {
                date = parseDate(str, altDateFormats[i]);
                if (date != null) {
                    return date.getTime();
                }
            }
            return 0;
        }

        private Date parseDate(String str, DateFormat parser) {
            Date date = null;

            try {
                // The alternate formats are shared static instances and DateFormat keeps parse
                // state, so each parse holds that format's lock.
                synchronized (parser) {
                    date = parser.parse(str);
                }
            } catch (ParseException e) {
            }

            return date;
        }

        private Date defaultParseDate(String str) {
            Date date = null;

            try {
                // Date.parse throws on unrecognized text; catching it yields null, so the
                // alternate formats get their turn.
                date = new java.util.Date(Date.parse(str));
            } catch (Exception na) {
            }

            return date;
        }
    }

    /**
     * Returns the live shared map, so changes made through it affect every comparator.
     */
    public static HashMap getAdditionalSortByTypes() {
        return additionalSortbyTypes;
    }
}
