package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.BSConfig;
import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.methods.IInputFieldFormatter;
import com.valvatia.util.StringUtil;
import com.valvatia.util.locale.LocaleSelector;
import com.valvatia.webapp.WebAppAccess;

import java.sql.Time;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/*
 *
 * A JavaBean which provides methods to format, translate and validate data based on
 * the data type.  This bean uses short expressions as schemes by which data
 * is either validated, translated or formatted.  The available expressions
 * are returned by getFormatExpressionList(), getTranslateExpressionList() and
 * getValidateExpressionList():
 *
 * <i>expression</i>/<i>description</i>
 *
 * - Boolean/The formatted values are either the string true or false.  Values
 *                  of true or 1 become true, anything else false.  Translation
 *                  also accepts yes.

 * - DateTime/A date with a time.  The untranslated format is the schema
            format "yyyy-MM-dd'T'HH:mm:ss" unless configured otherwise.

 * - Date Only/Same as DateTime, but only deals with the date, not the time.

 * - Time Only/Same as DateTime, but only deals with the time, not the date.

 * - NumberFormat(<i>format</i>)/Formats a number with the format string format.

 * - DateTimeFormat(<i>format</i>)/Formats a date with the format string format.

 * - integer - blank becomes zero / Floating Point - blank becomes zero
                Translates blank fields to 0, otherwise translates the number.

 * - Required <i>type</i>/Used to indicate that a value of the type is required.

 * - Optional <i>type</i>/Allows blank fields, otherwise validates the type.

 * - Required Date(<i>format</i>)/Used to indicate that the date field is required.

 * - Optional Date(<i>format</i>)/Used to indicate that the date field is optional.

 * - Credit Card ####-####-####-####/Formats the data for displays being
                used for credit card numbers.

 * - Credit Card 16 digits/Translates data to the digits only, no dashes.

 * - Format(<i>data format</i>$<i>display format</i>)/Takes a date from the data
                format and displays it in the display format.
 *                  There is also a format named long, which is defined
                    as the number of milliseconds since the Epoch (Jan 1 1970 00:00:00).

                    Some examples:  Format(dd/MM/yyyy$yyyy-MM-dd) -- take a european-
                    formatted date and convert to ISO format.
                                    Format(long$MM/dd/yyyy HH:mm) -- take the long
                    format, find the date, and display as month/day/year Hours:minutes.

 * - Translate(<i>data format</i>$<i>display format</i>)/ Exactly analogous to
                Format(), but converts from the display format back to the data format.

 * - RegularExpression(<i>regex</i>)/Validates the data against an Apache
                regular expression.

 * - Compare Date <i>condition</i> today
                Compares the date with today's date.  The condition is one of = > >= < <=.
 *
 */
public class StandardFormatter implements IInputFieldFormatter
{
    private static final String VALVATIA_TIMEZONE_TRANSLATE = "valvatia.timezone.translate.";
	public final static String BOOLEAN = "Boolean";
	public final static String DATETIME = "DateTime";
	public final static String DATEONLY = "Date Only";
	public final static String TIMEONLY = "Time Only";
	public final static String STRING = "String";
	public final static String INTEGER = "integer";
    public final static String FLOATINGPOINT = "Floating Point Number";
    public final static String LONG = "long";
	public final static String BYTE = "byte";
	public final static String EXP_GT = ">";
	public final static String EXP_GE = ">=";
	public final static String EXP_EQ = "=";
	public final static String EXP_LT = "<";
	public final static String EXP_LE = "<=";
	public final static String TODAY = " today";
	public final static String CREDITCARD = "Credit Card";
	public final static String CARD4x4 = " ####-####-####-####";
	public final static String CARD_NODASH = " 16 digits";
	public final static String INTEGER_BBZ = "integer - blank becomes zero";
	public final static String FLOATINGPOINT_BBZ = "Floating Point - blank becomes zero";
	public final static String PREFIX_OPTIONAL = "Optional ";
	public final static String PREFIX_REQUIRED = "Required ";
	public final static String SUFFIX_FORMAT_STRING = "FormatString)";

	public final static String PREFIX_ISDATE = "Compare Date ";
	public final static String REGULAR_EXPRESSION = "RegularExpression" + "(" + "RegExString)";
	public final static String REGULAR_EXPRESSION_PREFIX = "RegularExpression" + "(";
	public final static String NUMBER_FORMAT = "NumberFormat" + "(" + SUFFIX_FORMAT_STRING;
	public final static String NUMBER_FORMAT_PREFIX = "NumberFormat" + "(";
	public final static String DATETIME_FORMAT = "DateTimeFormat" + "(" + SUFFIX_FORMAT_STRING;
	public final static String DATETIME_FORMAT_PREFIX = "DateTimeFormat" + "(";
	public final static String FORMAT_DATA_DISPLAY_PREFIX = "Format" + "(";
	public final static String TRANSLATE_DATA_DISPLAY_PREFIX = "Translate" + "(";
	public final static String VALIDATE_DATA_DISPLAY = "Date" + "(";
	public final static String DATA_DISPLAY = "Data$Display" + ")";
    public final static String ERROR_REQUIRED = PageAutomationRuntime.REQUIRED_MESSAGE;
	public final static String ERROR_BOOLEAN = Res.getString("Not_recognized_as_a");
	public final static String ERROR_INTEGER = Res.getString("Not_recognized_as_an");
	public final static String ERROR_FLOATINGPOINT = Res.getString("Not_recognized_as_a1");
	public final static String ERROR_DATETIME = Res.getString("Not_recognized_as_a2");
	public final static String ERROR_BYTE = Res.getString("Not_recognized_as_a_byte");
    public final static String ERROR_LONG = Res.getString("Not_recognized_as_a_long");
	public final static String ERROR_DATECOMPARE = Res.getString("Date_failed_comparison");

	protected String errorMessage = null;
	protected WebAppAccess webApp = null;
	protected Locale locale = null;
	protected String requiredFieldErrorMessage = ERROR_REQUIRED;
	protected String booleanErrorMessage = ERROR_BOOLEAN;
	protected String integerErrorMessage = ERROR_INTEGER;
	protected String floatingPointErrorMessage = ERROR_FLOATINGPOINT;
	protected String dateTimeErrorMessage = ERROR_DATETIME;
	protected String byteErrorMessage = ERROR_BYTE;
    protected String longErrorMessage = ERROR_LONG;
	protected String dateCompareErrorMessage = ERROR_DATECOMPARE;

    protected SimpleDateFormat dataFormat = null;      // formats used by data, display
	protected SimpleDateFormat displayFormat = null;
	protected DateFormat dateTimeFormat = null;    // 'display' date formats
	protected DateFormat dateOnlyFormat = null;
	protected DateFormat timeFormat = null;
	// default display formats, taken from the configuration
	protected static DateFormat defaultDateTimeFormat = null;
	protected static DateFormat defaultDateOnlyFormat = null;
	protected static DateFormat defaultTimeFormat = null;
	// formats which we know how to parse, but do not use as normal outputs.
	protected static DateFormat databaseDateTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    protected static DateFormat dominoDateTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a z");
	protected static DateFormat dominoDateTime24 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z");
	protected static DateFormat sapDate = new SimpleDateFormat("yyyy-MM-dd");
	// schema formats
	protected static DateFormat schemaDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	protected static DateFormat schemaDate = new SimpleDateFormat("yyyy-MM-dd");
	protected static DateFormat schemaTime = new SimpleDateFormat("HH:mm:ss");
	protected static DateFormat defaultSchemaDateTime = null;
	protected static DateFormat defaultSchemaDate = null;
	protected static DateFormat defaultSchemaTime = null;
	// numeric format
	protected static NumberFormat dataNumberFormat = new DecimalFormat("#.##################");

	public static String dateTimeData = null;           // external dateTime format
	public static String dateTimeDisplay = null;
	public static String dateData = null;               // external date format
	public static String dateDisplay = null;
	public static String timeData = null;               // external time format
	public static String timeDisplay = null;
	public static int yearAdjustCutoff = -1;

	static
	{
		dateData = BSConfig.getProperty("valvatia.pageautomation.date.data");
		dateDisplay = BSConfig.getProperty("valvatia.pageautomation.date.display");
		dateTimeData = BSConfig.getProperty("valvatia.pageautomation.dateTime.data");
		dateTimeDisplay = BSConfig.getProperty("valvatia.pageautomation.dateTime.display");
        timeData = BSConfig.getProperty("valvatia.pageautomation.time.data");
        timeDisplay = BSConfig.getProperty("valvatia.pageautomation.time.display");
		// The default of -1 disables two-digit year adjustment in fixupDate.
		yearAdjustCutoff = BSConfig.getPropertyInt("valvatia.pageautomation.date.yearAdjustCutoff", -1);

		// The schema (data) formats always end up non-null because they fall back to the built-in
		// patterns. The display formats stay null when the setting is not configured.
		defaultSchemaDate = testFormat(dateData);
		if (defaultSchemaDate == null)
			defaultSchemaDate = schemaDate;

		defaultDateOnlyFormat = testFormat(dateDisplay);

		defaultSchemaDateTime = testFormat(dateTimeData);
		if (defaultSchemaDateTime == null)
		defaultSchemaDateTime = schemaDateTime;

		defaultDateTimeFormat = testFormat(dateTimeDisplay);

		defaultSchemaTime = testFormat(timeData);
		if (defaultSchemaTime == null)
		defaultSchemaTime = schemaTime;

		defaultTimeFormat = testFormat(timeDisplay);
	}

	private static DateFormat testFormat(String formatString)
	{
	    DateFormat df = null;

	    // Returns null for a missing or empty setting so the caller can fall back. An invalid
	    // pattern throws from the SimpleDateFormat constructor during class initialization.
	    if (formatString == null || formatString.length() == 0)
			return null;

		if (formatString.equals(LONG))    // "long"
			df = new LongDateFormat();
		else
			df = new SimpleDateFormat(formatString);
		
		return df;
	}

	protected Vector formatList = new Vector();

    protected static List formatExpressionList = null;
    protected static List translateExpressionList = null;
    protected static List validateExpressionList = null;

    /**
     * These arrays are what the static block turns into the lists returned by the
     * get...ExpressionList methods. Entries ending in "FormatString)", "RegExString)" or
     * "Data$Display)" show the shape of the argument, not literal values.
     */
    private static final String[] formatExpressions =
    {
        BOOLEAN,
        DATETIME,
        DATEONLY,
        TIMEONLY,
        NUMBER_FORMAT,
        DATETIME_FORMAT,
        FORMAT_DATA_DISPLAY_PREFIX + DATA_DISPLAY,
        CREDITCARD + CARD4x4
    };

	private static final String[] translateExpressions =
	{
		BOOLEAN,
		DATETIME,
		DATEONLY,
		TIMEONLY,
		INTEGER_BBZ,
		FLOATINGPOINT_BBZ,
		TRANSLATE_DATA_DISPLAY_PREFIX + DATA_DISPLAY,
		CREDITCARD + CARD_NODASH
	};

	private static final String[] validateExpressions =
    {
        PREFIX_REQUIRED + STRING,
        PREFIX_REQUIRED + BOOLEAN,
        PREFIX_REQUIRED + INTEGER,
        PREFIX_REQUIRED + FLOATINGPOINT,
        PREFIX_REQUIRED + DATETIME,
        PREFIX_REQUIRED + DATEONLY,
        PREFIX_REQUIRED + TIMEONLY,
        PREFIX_REQUIRED + BYTE,
        PREFIX_REQUIRED + LONG,
        PREFIX_REQUIRED + VALIDATE_DATA_DISPLAY + SUFFIX_FORMAT_STRING,
        PREFIX_OPTIONAL + BOOLEAN,
        PREFIX_OPTIONAL + INTEGER,
        PREFIX_OPTIONAL + FLOATINGPOINT,
        PREFIX_OPTIONAL + DATETIME,
        PREFIX_OPTIONAL + DATEONLY,
        PREFIX_OPTIONAL + TIMEONLY,

        REGULAR_EXPRESSION,
        PREFIX_OPTIONAL + VALIDATE_DATA_DISPLAY + SUFFIX_FORMAT_STRING,
        PREFIX_ISDATE + EXP_GT + TODAY,
        PREFIX_ISDATE + EXP_GE + TODAY,
        PREFIX_ISDATE + EXP_EQ + TODAY,
        PREFIX_ISDATE + EXP_LE + TODAY,
        PREFIX_ISDATE + EXP_LT + TODAY,
    };

    static
    {
        formatExpressionList = makeList(formatExpressions);
        translateExpressionList = makeList(translateExpressions);
        validateExpressionList = makeList(validateExpressions);
    }

    /**
     * Sets the current error message.
     */
    public void setErrorMessage(String msg)
    {
        errorMessage = msg;
    }

	public String getErrorMessage()
	{
		return errorMessage;
	}

    /**
     * This sets the WebAppAccess in the formatter.  It is used to determine
     * the locale when none has been set.
     */
	public void setWebAppAccess(WebAppAccess webApp)
	{
		this.webApp = webApp;
	}

	/**
	 * Get the WebAppAccess previously set with setWebAppAccess().
	 * @return the WebAppAccess previously set with setWebAppAccess().
	 */
	public WebAppAccess getWebAppAccess()
	{
		return webApp;
	}

	/**
	 * Ignored; this formatter always reports a successful translation.
	 * @param flag ignored.
	 *
	 */
	public void setTranslateSuccessFlag(boolean flag)
	{
	}

	public boolean getTranslateSuccessFlag()
	{
	    return true;
	}

    /**
     * Returns the string name of the expressions that can be passed to <code>format()</code>.
     *
     * @return list containing the expressions that can be passed to <code>format()</code>.
     */
    public List getFormatExpressionList()
    {
        return formatExpressionList;
    }

    /**
     * Returns the string name of the expressions that can be passed to <code>translate()</code>.
     *
     * @return list containing the expressions that can be passed to <code>translate()</code>.
     */
    public List getTranslateExpressionList()
    {
        return translateExpressionList;
    }

    /**
     * Returns the string name of the expressions that can be passed to <code>validate()</code>.
     *
     * @return list containing the expressions that can be passed to <code>validate()</code>.
     */
    public List getValidateExpressionList()
    {
        return validateExpressionList;
    }

    public void setRequiredFieldErrorMessage(String message)
    {
        requiredFieldErrorMessage = message;
    }

    public void setBooleanErrorMessage(String message)
    {
        booleanErrorMessage = message;
    }

    public void setIntegerErrorMessage(String message)
    {
        integerErrorMessage = message;
    }

    public void setFloatingPointErrorMessage(String message)
    {
        floatingPointErrorMessage = message;
    }

    public void setDateTimeErrorMessage(String message)
    {
        dateTimeErrorMessage = message;
    }

	public void setLongErrorMessage(String message)
	{
        longErrorMessage = message;
	}

    public void setByteErrorMessage(String message)
    {
        byteErrorMessage = message;
    }

    public StandardFormatter()
    {
        // These go into formatList first, so parseDateTime tries them before anything added later
        // with addFormat. The list belongs to each instance, but the format objects are shared
        // statics.
        this.addFormat(databaseDateTime);
		this.addFormat(dominoDateTime);
		this.addFormat(dominoDateTime24);
		this.addFormat(sapDate);

		// detail: initialize formats with the (possibly) configured defaults
		schemaDateTime = defaultSchemaDateTime;
        // The static schema fields are reassigned on every construction. The values come from the
        // configuration, so each instance writes the same ones.
        dateTimeFormat = defaultDateTimeFormat;

		schemaDate = defaultSchemaDate;
        dateOnlyFormat = defaultDateOnlyFormat;

		schemaTime = defaultSchemaTime;
		timeFormat = defaultTimeFormat;

        // Only the date-only display format gets a fallback here. The date-time and time display
        // formats may stay null.
        if (dateOnlyFormat == null)   // if that doesn't work, use some sane default
            dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");

    }

    /**
     * A simple method to take a string array and return a List.
     * @param array the array to convert.
     * @return a List containing what was in the array.
     */
    protected static List makeList(String[] array)
    {
        List list = new ArrayList(array.length);
        for (int i = 0; i < array.length; i++)
            list.add(array[i]);
        return list;
    }

	/**
	 * Used to set the name format input/output strings.  Currently supports
	 * DATEONLY, DATETIME and TIMEONLY patterns.
	 */
	public void setFormatString(String which, String pattern)
	{
	    DateFormat format = null;
	    // A null, empty or "[The Server's Default]" pattern gives the default SimpleDateFormat for
	    // the default locale. Any other pattern is non-lenient.
	    if (pattern == null || pattern.length() == 0 ||
	        pattern.equals("[The Server's Default]"))
	        format = new SimpleDateFormat();
	    else if (!pattern.equals(""))
	        format = getSimpleDateFormat(pattern);

		// An unknown value of which is ignored, and the built format is discarded.
		if (DATETIME.equalsIgnoreCase(which))
			dateTimeFormat = format;
		else if (DATEONLY.equalsIgnoreCase(which))
			dateOnlyFormat = format;
		else if (TIMEONLY.equalsIgnoreCase(which))
			timeFormat = format;
	}

	/**
	 * Translate data from untranslated form to presentation form.
	 * @param value the String containing the data
	 * @param expression the String containing the translation expression
	 */
	public String format(String value, String expression)
	{
		// A null value yields "false" for Boolean and falls through to the final fallback for
		// every other expression.
		if (value != null)
			value = value.trim();

		String result = null;
		if (BOOLEAN.equals(expression))
		{
			if ("true".equalsIgnoreCase(value) || "1".equals(value))
				result = "true";
			else
				result = "false";
		}
		else if (value != null && DATETIME.equals(expression))
		{
			result = formatDateTime(value, schemaDateTime, dateTimeFormat);
		}
		else if (value != null && DATEONLY.equals(expression))
		{
			// formatDateTime hands back its input when nothing parses, so an unchanged result
			// means the date-time parse failed. In that case the date-only schema is tried.
			result = formatDateTime(value, schemaDateTime, dateOnlyFormat);
			if (value.equals(result))
		    	result = formatDateTime(value, schemaDate, dateOnlyFormat);
		}
		else if (value != null && TIMEONLY.equals(expression))
		{
		    // Only the time display format has a lazy default. A null dateTimeFormat makes
		    // DateTime formatting return the value unchanged.
		    if (timeFormat == null)
		        timeFormat = getSimpleDateFormat("HH:mm:ss");

			result = formatDateTime(value, schemaDateTime, timeFormat);
			if (value.equals(result))
			    result = formatDateTime(value, schemaTime, timeFormat);
		}
		else if (value != null && expression.startsWith(CREDITCARD))
			result = formatCard(value, expression.substring(CREDITCARD.length()));
		else if (value != null && expression.startsWith(NUMBER_FORMAT_PREFIX))
		{
			result = formatNumber(value, getDecimalFormatInstance(getArgument(expression)));
		}
		else if (getArgument(expression).equals(""))	// we don't know how to parse this
		{
			// Reached when no earlier branch matched and the parentheses are empty, as in
			// "DateTimeFormat()". The value is passed through unchanged. Credit card and
			// NumberFormat expressions are tested before this point, so they never get here.
			result = value;
		}
		else if(value != null && expression.startsWith(DATETIME_FORMAT_PREFIX))
		{
            result = formatDateTime(value, schemaDateTime, getSimpleDateFormat(getArgument(expression)));
		}
		else if(value != null && expression.startsWith(FORMAT_DATA_DISPLAY_PREFIX))
			result = formatDataDisplay(value, getArgument(expression));

        // can't do anything, might as well just return something
        if (result == null || result.equals(""))
            result = value;

		return result;
	}

	/**
	 * Add a new date format to be parsed.  This is *separate* from the
	 * format used to format data for external viewing.  This is intended
	 * to handle cases where external systems are using other formats.
	 * Example date formats would be "yyyy-MM-dd HH:mm:ss" (the database
	 * date format) or "dd/MM/yyyy hh:mm:ss a z" (the domino notes date format).
	 * The added formats are tried first when parsing dates.
	 */
	public void addFormat(String format)
	{
		try
		{
		    // An invalid pattern is silently dropped and nothing is added.
		    DateFormat df = getSimpleDateFormat(format);
			addFormat(df);
		} catch (Exception ex) { }  // eat exceptions
	}

	public void addFormat(DateFormat format)
	{
		// A null format is accepted. The parse loop in parseDateTime skips null entries.
		formatList.add(format);
	}

    /**
     * Parse a the given string into a Date.  If the string is empty
     * return null.  Try to parse the date string into a <code>java.util.Date</code>
     * with either one of the formats registered for parsing, the specified
     * DateFormat or the system default parser.
     *
     * @param value the string to parse into a date
     * @param parser a DateFormat described above
     * @return the date represented by the String, or null.
     */
	Date parseDateTime(String value, DateFormat parser)
	{
	    // The time zone name is translated before any parser runs, so a value ending in "MEZ" is
	    // parsed as if it ended in "CET". The value must be non-null here, because translate trims
	    // it before any null check.
	    value = translate(value);
	    Date date = null;
	    if (value == null || value.length() == 0)
	        return null;

	    DateFormat dateFormat = null;
	    // try the Vector - configure outside
        Iterator iter = formatList.iterator();
        // The first format that parses wins. Formats from the constructor come first, then those
        // from addFormat, then the caller's parser, then Date.parse. A plain "yyyy-MM-dd" value is
        // therefore always taken by the built-in date format before the requested parser sees it.
        while (date == null && iter.hasNext())
        {
			dateFormat = (DateFormat) iter.next();
            // alternate formats don't have to be there
            if (date == null && dateFormat != null)
            {
                try {
                    synchronized (dateFormat) { date = dateFormat.parse(value); }
                } catch (Exception e) { }  //consume exceptions
            }
        }

		// try the requested date format
		if (date == null && parser != null)
		{
			try {
				synchronized (parser) { date = parser.parse(value); }
            } catch (Exception ex)
            { }	// consume exceptions
		}

		// now try the system default-ish parser, which is deprecated.
		if (date == null)
		{
			try {
			    // This is the last resort. It accepts many loose forms, and its failure is
			    // swallowed so that the method returns null.
			    date = new Date(Date.parse(value));
			} catch (Exception ex) { } // most likely exception is a parsing failure
		}

		return fixupDate(date);
	}

	Date fixupDate(Date date)
	{
		if (date != null && yearAdjustCutoff > 0)
		{
			// Only active when the configured cutoff is positive; the default of -1 switches it
			// off. Date.setYear takes the year minus 1900. With a cutoff of 50, a parsed year of 3
			// becomes setYear(103), i.e. 2003. A parsed year of 70 stays setYear(70), i.e. 1970.
			int year = date.getYear() + 1900;
			// only two-digit years are adjusted
			if (year < 0 || year >= 100)
				return date;

			if (year < yearAdjustCutoff)
				year += 100;

			date.setYear(year);
		}

		return date;
	}

    /**
     * Parse the value with the parser to determine a Date and return
     * the value with the formatter format.
     *
     * @param value the string to parse
     * @param parser to parse the input value
     * @param formatter to format the input value
     * @return a string formatted with formatter based on the parsed input value
     */
	String formatDateTime(String value, DateFormat parser, DateFormat formatter)
	{
		// Returns the input itself when there is nothing to do or the value cannot be parsed.
		// Callers compare against the input to detect that case.
		String result = value;
		Date date = null;

		// bail early to save time
		if (formatter == null || value == null || value.length() == 0)
			return result;

		date = parseDateTime(value, parser);
		if (date != null && formatter != null)
			synchronized (formatter) { result = formatter.format(date); }	// 'date' was parsed before

		return result;
	}

    /**
     * Convert string to a double and then format with the given formatter.
     */
	String formatNumber(String value, NumberFormat formatter)
	{
		String result = value;

		// bail early to save time
		if (formatter == null || value == null || value.length() == 0)
			return result;

        Number number = null;
        try {
	        // Double.parseDouble handles plain data such as "100.123" or "1e3". Grouped or
	        // localized input such as "10,000.123" only parses through the locale's number format.
	        // If both fail, the value is returned unchanged.
	        double dVal = Double.parseDouble(value);
	        number = new Double(dVal);
		} catch (NumberFormatException ex)
		{
			try {
                // fall back to the locale's number format
			    number = parseNumber(value);
			} catch (ParseException e)
			{ }
		}

		if (number != null)
			result = formatter.format(number);

		return result;
	}

	// parses with the locale's number format
	private Number parseNumber(String value)
		throws ParseException
	{
	    NumberFormat parser = getNumberFormatInstance();
		return parser.parse(value);
	}

	// parses the whole value with the locale's number format; integerOnly refuses a fraction
	private Number parseWholeNumber(String value, boolean integerOnly)
		throws ParseException
	{
	    NumberFormat parser = getNumberFormatInstance();
	    parser.setParseIntegerOnly(integerOnly);
	    ParsePosition position = new ParsePosition(0);
	    Number number = parser.parse(value, position);
	    if (number == null || position.getIndex() < value.length())
	        throw new ParseException(value, position.getIndex());
	    return number;
	}

	// strips formatting characters out before formatting
	String numberStripChars(String value, String chars)
	{
		// Every character in chars acts as a delimiter and is dropped. "1234-5678 9" with "- "
		// gives "123456789", and a value made only of delimiters gives "".
		StringTokenizer tokenizer = new StringTokenizer(value, chars);
		value = "";

		while (tokenizer.hasMoreTokens())
			value = value + tokenizer.nextToken();

		return value;
	}

	String formatCard(String value, String expression)
	{
		// Dashes and spaces are removed before the numeric check. NumberFormat.parse only needs a
		// number at the start and ignores what follows. Input that does not start with a number is
		// returned exactly as given.
		String result = numberStripChars(value, "- ");
		try {
			getNumberFormatInstance().parse(result);
		} catch (Exception e) { return value; }

		if (expression.equals(CARD4x4))
		{
			// Splits into groups of four from the left, so the last group is never empty and no
			// trailing dash appears. "1234567812345678" becomes "1234-5678-1234-5678". Seventeen
			// digits end in "-9", and eight digits give "1234-5678".
			String v = result;
			result = "";

			// not optimal, but we know the dangers of string appending.
			while (v.length() > 4)
			{
				result = result + v.substring(0,4) + "-";
				v = v.substring(4);
			}

			result = result + v;
		}

		return result;
	}

	String formatLong(String value, String expression)
	{
        return "";
	}

    /**
     * Formats a date given in the data format (the part before the $) into the
     * display format (the part after the $).  Either part may be 'long', the
     * number of milliseconds since the Epoch.  The whole argument is trimmed
     * before it is split at the $.  Without a $ after the first character the
     * value is returned unchanged.
     */
    String formatDataDisplay(String value, String dataDisplay)
    {
        String result = value;
        Date date = null;
        String dataString = "";
        String displayString = "";

        // too bad if it fails, it fails.
        if (value == null || value.equals(""))
	        return result;

		int separatorIndex = -1;
	    if (dataDisplay != null)
	    {
		    dataDisplay = dataDisplay.trim();
            separatorIndex = dataDisplay.indexOf("$");
		}
	    // The separator must come after at least one character. "$yyyy" or an argument without a
	    // '$' returns the value unchanged.
	    if (separatorIndex > 0)
        {
            dataString = dataDisplay.substring(0, separatorIndex);
            displayString = dataDisplay.substring(separatorIndex+1);

		    // With "long", the value must be whole milliseconds since the Epoch. "0" gives the
		    // Epoch itself, and a non-numeric value leaves date null and the value unchanged.
		    if (dataString.equals(LONG))
		    {
				try {
			        long longDate = Long.parseLong(value);
					date = new Date(longDate);
				} catch (NumberFormatException e) {}
		    }
		    else
		    {
	            try
	            {
	                dataFormat = getSimpleDateFormat(dataString);
	            } catch (Exception ex) { return result; }

	    	    try {
	                date = dataFormat.parse(value);
				} catch (ParseException e) {}
		    }

			// Two-digit years are adjusted before display, including dates that came from a long
			// value.
			if (date != null)
			{
		        date = fixupDate(date);

				if (displayString.equals(LONG))
					result = String.valueOf(date.getTime());
				else
				{
					try {
						displayFormat = getSimpleDateFormat(displayString);
						result = displayFormat.format(date);
					} catch (Exception ex) { };
				}
			}
        }

	    return result;
    }

    /**
     * Parses a date given in the display format (the part after the $) and
     * returns it in the data format (the part before the $).  Either part may
     * be 'long', the number of milliseconds since the Epoch (Jan 1 1970 00:00:00 GMT).
     * Without a $ after the first character the value is returned unchanged.
     */
    String translateDataDisplay(String value, String dataDisplay)
    {
        String result = value;
        Date date = null;
        String dataString = "";
        String displayString = "";

	    // too bad if it fails, it fails.
        if (value == null || value.equals(""))
            return result;

		int separatorIndex = -1;
		if (dataDisplay != null)
		{
			dataDisplay = dataDisplay.trim();
	        separatorIndex = dataDisplay.indexOf("$");
		}
        if (separatorIndex > 0)
	    {
	        dataString = dataDisplay.substring(0, separatorIndex);
	        displayString = dataDisplay.substring(separatorIndex+1);

		    // The roles are reversed compared with formatDataDisplay: the value is read with the
		    // display part and written with the data part.
		    if (displayString.equals(LONG))
		    {
				try {
			        long longDate = Long.parseLong(value);
					date = new Date(longDate);
				} catch (NumberFormatException e) {}
		    }
		    else
		    {
	            try
	            {
	                displayFormat = getSimpleDateFormat(displayString);
	            } catch (Exception ex) { };

	    	    try {
	                date = displayFormat.parse(value);
				} catch (ParseException e) {}
		        // Year adjustment applies only to values parsed with a pattern, not to long
		        // values.
		        date = fixupDate(date);
		    }

			if (date != null)
			{
				if (dataString.equals(LONG))
					result = String.valueOf(date.getTime());
				else
				{
					try {
						dataFormat = getSimpleDateFormat(dataString);
						result = dataFormat.format(date);
					} catch (Exception ex) { };
				}
			}
	    }
	    return result;
    }

    /**
     * Translate data from a presentation form back to untranslated form.
	 * @param value the String containing the data
	 * @param expression the String containing the translation expression
     */
	public String translate(String value, String expression)
	{
		// A null or blank value becomes "0" for the blank-becomes-zero expressions. It then goes
		// through formatNumber and comes back as "0".
		if (value != null)
			value = value.trim();
		if ((value == null || value.length() == 0) && (INTEGER_BBZ.equals(expression) || FLOATINGPOINT_BBZ.equals(expression)))
		    value = "0";

		String result = value;

		// presume that if data has not been set, there's nothing to change.
		if (value == null || value.length() == 0)
			return result;

		if (BOOLEAN.equals(expression))
		{
			result = "false";
			if (value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes"))
				result = "true";
		}
		else if (DATETIME.equals(expression))
		{
			result = formatDateTime(value, dateTimeFormat, schemaDateTime);
		}
		else if (DATEONLY.equals(expression))
		{
			result = formatDateTime(value, dateOnlyFormat, schemaDate);
		}
		else if (TIMEONLY.equals(expression))
		{
		    // Time.valueOf accepts only the JDBC escape form HH:mm:ss and throws
		    // IllegalArgumentException for anything else.
		    try
		    {
		        // first try the JDBC time escape format
                Time time = Time.valueOf(value);
                synchronized (schemaTime) { result = schemaTime.format(time); }
		    } catch (Exception ex)
		    {
				// try SimpleDateFormat if toString fails.
		        try {
		            // A fixed date is put in front so that a date-time display pattern can parse a
		            // bare time. Only the time part survives formatting with schemaTime.
		            result = formatDateTime("1/1/01 " + value, dateTimeFormat, schemaTime);
		        } catch (Exception ex1)
		        {
		            // maybe it is already in the right format?
		            result = formatDateTime(value, dateTimeFormat, schemaTime);
		        }
		    }
		}
		else if (expression.startsWith(CREDITCARD))
			result = translateCard(value, expression.substring(CREDITCARD.length()));
		else if (expression.startsWith(TRANSLATE_DATA_DISPLAY_PREFIX))
		    result = translateDataDisplay(value, getArgument(expression));
		else if(INTEGER_BBZ.equals(expression) || FLOATINGPOINT_BBZ.equals(expression))
		    result = formatNumber(value, dataNumberFormat);

		return result;
	}

	String translateCard(String value, String expression)
	{
		// Any other credit card variant returns the value as given.
		if (expression.equals(CARD_NODASH))
			return numberStripChars(value, "- ");

		return value;
	}

	/**
	 * Validate  the given string by examining it to see if it corresponds
	 * to the expected data type.
	 * @param value the String containing the data
	 * @param expression the String containing the validation expression
	 */
	public boolean validate(String value, String expression)
	{
		if (value != null)
			value = value.trim();

		boolean result = false;

		// Regular expressions are checked before the blank-value rule, so an empty value is judged
		// only by the pattern.
		if (expression.startsWith(REGULAR_EXPRESSION_PREFIX))
			result = evaluateRegularExpression(value, getArgument(expression));
		else
		{
			// Blank means null or empty after trimming. Only the "Optional " prefix lets a blank
			// value pass. Everything else, including the Compare Date forms, fails with the
			// required-field message.
			if ( value == null || value.length() == 0)
			{
				// if it is required, we fail.  Otherwise, pass.
				result = expression.startsWith(PREFIX_OPTIONAL);

				if (!result)
					setErrorMessage(requiredFieldErrorMessage);
				return result;
			}

			if (expression.startsWith(PREFIX_ISDATE))
			{
				expression = expression.substring(PREFIX_ISDATE.length())
					.trim();
				Date datetime = null;
				// The value is parsed with the date-only display format, after the built-in
				// formats have had their turn.
				datetime = parseDateTime(value, dateOnlyFormat);

				// false if datetime can't be parsed
				if (datetime == null)
				{
					result = false;
					setErrorMessage(dateTimeErrorMessage);
					return result;
				}

				// compare the days only: clear the time of both dates.
				Calendar c = Calendar.getInstance();
				Calendar today = Calendar.getInstance();
				c.setTime(datetime);
				// Both calendars are reset to midnight so that only the day counts. A value parsed
				// with a time of day compares equal to today when the day matches.
				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				// Calendar.set(year, month, day, h, m, s) leaves the milliseconds alone. Without
				// this line two instants on the same day could still differ.
				c.set(Calendar.MILLISECOND, 0);
				today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				today.set(Calendar.MILLISECOND, 0);
				boolean equal = today.equals(c);
				// "today before c" means the entered date is later than today. If it is tomorrow,
				// before is true and both ">" and ">=" pass. If it is today, only equal is true.
				boolean before = today.before(c);

				// ">=" has to be tested before ">", and "<=" before "<". Both pairs share a first
				// character, and startsWith would otherwise take the shorter operator. An unknown
				// operator leaves result false and reports a comparison failure.
				if (expression.startsWith(EXP_GE))			// date >= today
					result = (before || equal);
				else if (expression.startsWith(EXP_GT))		// date > today
					result = before;
				else if (expression.startsWith(EXP_LE))		// date <= today
					result = !before;
				else if (expression.startsWith(EXP_LT))		// date < today
					result = !before && !equal;
				else if (expression.startsWith(EXP_EQ))		// date = today
					result = equal;

				if (!result)
				{
					// At this point the expression has lost its "Compare Date " prefix, so the
					// message ends with the operator and the word today, e.g. ">= today".
					setErrorMessage(dateCompareErrorMessage + expression);
					return result;
				}
			}
			else
			{
				// get rid of option, fall to case below
				// we don't do anything with option here.
				expression = expression.substring(9);
				// The substring(9) above drops "Required " or "Optional ". Both are exactly nine
				// characters, so any new prefix must keep that length. The remainder is then
				// matched against the bare type names.
				if (BOOLEAN.equals(expression))
				{
					result = "true".equalsIgnoreCase(value)
							|| "false".equalsIgnoreCase(value)
							|| "1".equals(value)
							|| "0".equals(value);
                    if (!result)
                        setErrorMessage(booleanErrorMessage);
				}
				else if (STRING.equals(expression))
					result = true;
				else if (INTEGER.equals(expression))
				{
					// When Integer.parseInt fails, the value still passes if the locale's number
					// format reads all of it as a whole number. This is how "1,234" is accepted.
					try
					{
						Integer.parseInt(value);
						result = true;
					}
					catch (NumberFormatException ex)
					{
						try
						{
							parseWholeNumber(value, true);
							result = true;
						}
						catch (ParseException e)
						{
                            result = false;
                            setErrorMessage(integerErrorMessage);
						}
					}
				}
				else if (LONG.equals(expression))
				{
					try
					{
						// Falls back to the locale's number format in the same way as the integer
						// check.
						Long.parseLong(value);
						result = true;
					}
					catch (NumberFormatException ex)
					{
						try
						{
							parseWholeNumber(value, true);
							result = true;
						}
						catch (ParseException e)
						{
                            result = false;
                            setErrorMessage(longErrorMessage);
						}
					}
				}
				else if (BYTE.equals(expression))
				{
					try
					{
						// Byte.parseByte accepts only -128 to 127.
						Byte.parseByte(value);
						result = true;
					}
					catch (NumberFormatException ex)
					{
						try
						{
							Number number = parseWholeNumber(value, true);
							result = number.doubleValue() >= Byte.MIN_VALUE && number.doubleValue() <= Byte.MAX_VALUE;
							if (!result)
								setErrorMessage(byteErrorMessage);
						}
						catch (ParseException e)
						{
                            result = false;
                            setErrorMessage(byteErrorMessage);
						}
					}
				}
				else if (FLOATINGPOINT.equals(expression))
				{
					try
					{
						// Falls back to the locale's number format in the same way as the integer
						// check.
						Double.parseDouble(value);
						result = true;
					}
					catch (NumberFormatException ex)
					{
						try
						{
							parseWholeNumber(value, false);
							result = true;
						}
						catch (ParseException e)
						{
                            result = false;
                            setErrorMessage(floatingPointErrorMessage);
						}
					}
				}
				else if (DATETIME.equals(expression))
				{
		            result = validateDateTime(value, schemaDateTime);
				}
				else if (DATEONLY.equals(expression))
				{
		            result = validateDateTime(value, schemaDate);
				}
				else if (TIMEONLY.equals(expression))
				{
		            result = validateDateTime(value, schemaTime);
				}
				else if (expression.startsWith(VALIDATE_DATA_DISPLAY))
				{
					String inputString = getArgument(expression);
					// The argument is a non-lenient SimpleDateFormat pattern, so an impossible day
					// or month fails validation. An invalid pattern throws
					// IllegalArgumentException out of validate.
					dataFormat = getSimpleDateFormat(inputString);

					try {
						dataFormat.parse(value);
						result = true;
					}
					catch (ParseException ex)
					{
						result = false;
						setErrorMessage(dateTimeErrorMessage);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Sets the error message only on failure. A passing check leaves any earlier message in place.
	 */
	private boolean validateDateTime(String value, DateFormat parser)
	{
	    Date d = parseDateTime(value, parser);
	    boolean result = false;

	    if (d == null)
		{
			result = false;
			setErrorMessage(dateTimeErrorMessage);
		}
	    else
	        result = true;

	    return result;
	}

	/**
	 * Takes the given regular expression and value, and determines
	 * if the given value matches the regular expression.  If the expression
	 * is not a valid regular expression the method returns false.
	 */
	protected boolean evaluateRegularExpression(String value, String regexExpression)
	{
		boolean result = false;
		try
		{
			// An invalid pattern is reported through the error message and yields false. An
			// unanchored pattern matches anywhere in the value, so use ^ and $ to require the
			// whole value.
			RE regexp = new RE(regexExpression);
			result = regexp.match(value);
			if (!result)
			{
				String message = StringUtil.printf(Res.getString("StandardFormatter.The_value___{0}___did_not_match_the_regular_expression___{1}__47"), value, regexExpression);
				setErrorMessage(message);
			}
		}
		catch (RESyntaxException e)
		{
			String message = StringUtil.printf(Res.getString("StandardFormatter.The_regular_expression___{0}___is_not_valid_48"), regexExpression);
			setErrorMessage(message);
		}

		return result;
	}

	/**
	 * Returns the portion of the expression inside the parentheses corresponding to
	 * the first opening parenthesis and the last closing parenthesis in the expression string.  This
	 * means that any parentheses inside the argument, as long as they are matched, can be sent
	 * in the arguments.
	 *
	 * @param expression the full expression, including parentheses.
	 * @return just what was inside the parentheses.  If there were no parentheses, returns
	 *          the original expression.
	 */
	protected static String getArgument(String expression)
	{
		// "NumberFormat(#,##0.00)" gives "#,##0.00". "Format(a(b)c)" gives "a(b)c" because the
		// last ')' is used. Without a matching pair the whole expression comes back.
		int open = expression.indexOf('(');
		int close = expression.lastIndexOf(')');
		if (open >= 0 && close > open)
		{
			expression = expression.substring(open + 1, close);
		}

    	return expression;
	}

	/**
	 * Replaces only the last space-separated word, and only when the map knows it. For example,
	 * "19/5/2003 12:00:00 MEZ" becomes "19/5/2003 12:00:00 CET". A string without a space after
	 * its first character is returned trimmed but otherwise unchanged.
	 */
	private static String translate(String from)
	{
		from = from.trim();

		// no spaces?  Nothing to do.
		int index = from.lastIndexOf(' ');
		if (index > 0)
		{
			String lastWord = from.substring(index + 1);
			Object to = timeZoneTranslator.get(lastWord);

			if (to != null)
				from = from.substring(0, index + 1) + to;
		}
		return from;
	}

	/**
	 * Adds a prefix to a format to bring it into the style of one of our new
	 * format strings.
	 *
	 * @param expression the current format string.
	 * @param required add a prefix indicating this is required or not required.
	 * @return an altered string.  Doesn't do really rigorous checking.
	 */

	public static String addPrefix(String expression, boolean required)
	{
		// The map keys carry the surrounding double quotes, so the expression must be quoted too.
		// "\"Date(dd/MM/yyyy)\"" looks up "\"Date(" and yields "\"Required Date(dd/MM/yyyy)\"". A
		// '(' in the first position is not treated as a call.
		Map map = required? requiredPrefixMap: optionalPrefixMap;
		String result;
		String lookupValue = expression;
		int pos = lookupValue.indexOf('(');

		if (pos > 0)
		{
			lookupValue = lookupValue.substring(0, pos + 1);
			result = (String) map.get(lookupValue);
			if (result != null)
				result += expression.substring(pos + 1);
		}
		else
			result = (String) map.get(lookupValue);

		// The reference comparison works because the map stores this very constant. An expression
		// that no map knows is returned unchanged.
		if (result == null)
			result = expression;
		else if (result == SPECIAL_NULL_VALUE)
			result = null;

		return result;
	}

	private static Map timeZoneTranslator;
	private static Map requiredPrefixMap;
	private static Map optionalPrefixMap;
	private static final String SPECIAL_NULL_VALUE = "NULL_THIS_OUT";

	static
	{
		// timezone translation map
		Map t = new HashMap();
		t.put("WEDT", "WEST");
		t.put("MEZ", "CET");
		t.put("CEDT", "CEST");
		t.put("MESZ", "CEST");
		t.put("EEDT", "EEST");
		t.put("HNT", "NST");
		t.put("HAT", "NDT");
		t.put("HNA", "AST");
		t.put("HAA", "ADT");
		t.put("HNE", "EST");
		t.put("HAE", "EDT");
		t.put("HNC", "CST");
		t.put("HAC", "CDT");
		t.put("HNR", "MST");
		t.put("HAR", "MDT");
		t.put("HNP", "PST");
		t.put("HAP", "PDT");
		t.put("HNY", "AKST");
		t.put("HAY", "AKDT");
		t.put("AEST", "ChST");
		t.put("AEDT", "SBT");
		t.put("AWST", "SGT");
		t.put("ZW12", "MHT");
		t.put("YST", "AKST");
		t.put("YDT", "AKDT");
		t.put("ZW3", "ART");
		t.put("ZW2", "GST");
		t.put("YW2", "AZOT");
		t.put("ZW1", "AZOT");
		t.put("YW1", "GMT");
		t.put("ZE2", "EET");
		t.put("ZE3", "MSK");
		t.put("ZE3B", "IRT");
		t.put("ZE4", "GST");
		t.put("ZE4B", "AFT");
		t.put("ZE5", "PKT");
		t.put("LET", "BDT");
		t.put("ZE6", "BDT");
		t.put("ZE7", "ICT");
		t.put("ZE8", "SGT");
		t.put("ZE9", "JST");
		t.put("ZE10", "ChST");
		t.put("ZE11", "SBT");
		t.put("ZE12", "FJT");
		t.put("ZE13", "NZDT");

		// Configured entries are merged after the built-in ones, so a configured key replaces a
		// built-in translation with the same key.
		Map map = BSConfig.getPropertiesList(VALVATIA_TIMEZONE_TRANSLATE);
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String from = (String)entry.getKey();
            t.put(from, entry.getValue());
        }

		timeZoneTranslator = t;

		// prefix map
		Map m = new HashMap();
		// Keys and values include the double quotes around the expression.
		m.put("\"String\"", "\"Required String\"");
		m.put("\"Boolean\"", "\"Required Boolean\"");
		m.put("\"integer\"", "\"Required integer\"");
		m.put("\"Floating Point Number\"",
			"\"Required Floating Point Number\"");
		m.put("\"DateTime\"", "\"Required DateTime\"");
		m.put("\"Date Only\"", "\"Required Date Only\"");
		m.put("\"Time Only\"", "\"Required Time Only\"");
		m.put("\"Date(", "\"Required Date(");

		requiredPrefixMap = m;

		m = new HashMap();
		// No "Optional String" appears among the validate expressions, so the optional form of
		// String becomes null through addPrefix.
		m.put("\"String\"", SPECIAL_NULL_VALUE);
		m.put("\"Boolean\"", "\"Optional Boolean\"");
		m.put("\"integer\"", "\"Optional integer\"");
		m.put("\"Floating Point Number\"",
			"\"Optional Floating Point Number\"");
		m.put("\"DateTime\"", "\"Optional DateTime\"");
		m.put("\"Date Only\"", "\"Optional Date Only\"");
		m.put("\"Time Only\"", "\"Optional Time Only\"");
		m.put("\"Date(", "\"Optional Date(");

		optionalPrefixMap = m;
	}

	protected SimpleDateFormat getSimpleDateFormat(String pattern)
	{
	    // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
	    // into the next year.
	    SimpleDateFormat fmt = new SimpleDateFormat(pattern);
		// do NOT allow lenient parsing.
		fmt.setLenient(false);
		return fmt;
	}

	/**
	 * Get a number format using the current locale.
	 */
	protected NumberFormat getNumberFormatInstance()
	{
		return NumberFormat.getNumberInstance(getLocale());
	}

	/**
	 * Get a decimal format using the current locale and a pattern.
	 *
	 * @param pattern is given to applyLocalizedPattern()
	 */
	protected NumberFormat getDecimalFormatInstance(String pattern)
	{
		NumberFormat fmt = getNumberFormatInstance();

		// The NumerFormat returned from this locale may not be an instance of DecimalFormat
		if(!(fmt instanceof DecimalFormat))
		{
			return fmt;
		}

		// A second instance is fetched; the one from the instanceof check is not reused.
		DecimalFormat df = (DecimalFormat)getNumberFormatInstance();

		try
		{
			// The pattern is first read with the locale's own symbols, for example a comma as the
			// decimal separator in locales that use one.
			df.applyLocalizedPattern(pattern);
		}
		catch(IllegalArgumentException iae)
		{
			// apply the pattern raw
			df = (DecimalFormat)getNumberFormatInstance();
			// If the localized reading rejects the pattern, it is applied with the standard
			// symbols. If that also fails, the IllegalArgumentException reaches the caller.
			df.applyPattern(pattern);
		}

		return df;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	public Locale getLocale()
	{
		if(locale != null)
		{
			return locale;
		}

		WebAppAccess webAppAccess = getWebAppAccess();

		// The locale found here is kept in the field. Once it is set, later calls to
		// setWebAppAccess no longer change it, and only setLocale does.
		locale = LocaleSelector.getLocale(webAppAccess);

		return locale;
	}

	public static void main(String[] args)
	{
		// A demonstration. The second number contains a grouping comma, so its translation depends
		// on the locale's number format.
		StandardFormatter formatter = new StandardFormatter();

		String number1 = "100.123";
		String result = formatter.translate(number1, FLOATINGPOINT_BBZ);
		System.out.println(number1 + " translated = " + result);
		result = formatter.format(number1, NUMBER_FORMAT_PREFIX + "##,###.00)");
		System.out.println(number1 + " formatted = " + result);

		number1 = "10,000.123";
		result = formatter.translate(number1, FLOATINGPOINT_BBZ);
		System.out.println(number1 + " translated = " + result);
		result = formatter.format(number1, NUMBER_FORMAT_PREFIX + "##,###.00)");
		System.out.println(number1 + " formatted = " + result);

		Date today = new Date();
		System.out.println(dominoDateTime.format(today));
	}

	private static final String[] testDates =
	{
		"19/5/2003 12:00:00 MHT", "19/5/2003 12:00:00 BST", "19/5/2003 12:00:00 HST",
		"19/5/2003 12:00:00 AKST", "19/5/2003 12:00:00 YST", "19/5/2003 12:00:00 AKDT",
		"19/5/2003 12:00:00 YDT", "19/5/2003 12:00:00 PST", "19/5/2003 12:00:00 MST", "19/5/2003 12:00:00 CST",
		"19/5/2003 12:00:00 COT", "19/5/2003 12:00:00 EST", "19/5/2003 12:00:00 AST", "19/5/2003 12:00:00 VET",
		"19/5/2003 12:00:00 NST", "19/5/2003 12:00:00 BRST", "19/5/2003 12:00:00 NDT", "19/5/2003 12:00:00 ART",
		"19/5/2003 12:00:00 GST", "19/5/2003 12:00:00 AZOT", "19/5/2003 12:00:00 GMT", "19/5/2003 12:00:00 CET",
		"19/5/2003 12:00:00 EET", "19/5/2003 12:00:00 CAT", "19/5/2003 12:00:00 IST", "19/5/2003 12:00:00 AST",
		"19/5/2003 12:00:00 MSK", "19/5/2003 12:00:00 EAT", "19/5/2003 12:00:00 IRT", "19/5/2003 12:00:00 GST",
		"19/5/2003 12:00:00 GET", "19/5/2003 12:00:00 AFT", "19/5/2003 12:00:00 YEKT", "19/5/2003 12:00:00 PKT",
		"19/5/2003 12:00:00 IST", "19/5/2003 12:00:00 BDT", "19/5/2003 12:00:00 LET", "19/5/2003 12:00:00 ICT",
		"19/5/2003 12:00:00 CST", "19/5/2003 12:00:00 SGT", "19/5/2003 12:00:00 WST", "19/5/2003 12:00:00 JST",
		"19/5/2003 12:00:00 KST", "19/5/2003 12:00:00 YAKT", "19/5/2003 12:00:00 EST",
		"19/5/2003 12:00:00 ChST", "19/5/2003 12:00:00 VLAT", "19/5/2003 12:00:00 SBT",
		"19/5/2003 12:00:00 NZDT", "19/5/2003 12:00:00 FJT", "19/5/2003 12:00:00 GMT", "19/5/2003 12:00:00 UTC",
		"19/5/2003 12:00:00 BST", "19/5/2003 12:00:00 IST", "19/5/2003 12:00:00 WET", "19/5/2003 12:00:00 WEST",
		"19/5/2003 12:00:00 WEDT", "19/5/2003 12:00:00 CET", "19/5/2003 12:00:00 MEZ",
		"19/5/2003 12:00:00 CEST", "19/5/2003 12:00:00 CEDT", "19/5/2003 12:00:00 MESZ",
		"19/5/2003 12:00:00 EET", "19/5/2003 12:00:00 EEST", "19/5/2003 12:00:00 EEDT",
		"19/5/2003 12:00:00 NST", "19/5/2003 12:00:00 HNT", "19/5/2003 12:00:00 NDT", "19/5/2003 12:00:00 HAT",
		"19/5/2003 12:00:00 AST", "19/5/2003 12:00:00 HNA", "19/5/2003 12:00:00 ADT", "19/5/2003 12:00:00 HAA",
		"19/5/2003 12:00:00 EST", "19/5/2003 12:00:00 HNE", "19/5/2003 12:00:00 EDT", "19/5/2003 12:00:00 HAE",
		"19/5/2003 12:00:00 CST", "19/5/2003 12:00:00 HNC", "19/5/2003 12:00:00 CDT", "19/5/2003 12:00:00 HAC",
		"19/5/2003 12:00:00 MST", "19/5/2003 12:00:00 HNR", "19/5/2003 12:00:00 MDT", "19/5/2003 12:00:00 HAR",
		"19/5/2003 12:00:00 PST", "19/5/2003 12:00:00 HNP", "19/5/2003 12:00:00 PDT", "19/5/2003 12:00:00 HAP",
		"19/5/2003 12:00:00 AKST", "19/5/2003 12:00:00 HNY", "19/5/2003 12:00:00 AKDT",
		"19/5/2003 12:00:00 HAY", "19/5/2003 12:00:00 HAST", "19/5/2003 12:00:00 HADT",
		"19/5/2003 12:00:00 NFT", "19/5/2003 12:00:00 EST", "19/5/2003 12:00:00 AEST",
		"19/5/2003 12:00:00 AEDT", "19/5/2003 12:00:00 CST", "19/5/2003 12:00:00 ACST",
		"19/5/2003 12:00:00 ACDT", "19/5/2003 12:00:00 WST", "19/5/2003 12:00:00 AWST",
		"19/5/2003 12:00:00 CXT", "19/5/2003 12:00:00 ZW12", "19/5/2003 12:00:00 YST", "19/5/2003 12:00:00 YDT",
		"19/5/2003 12:00:00 ZW3", "19/5/2003 12:00:00 ZW2", "19/5/2003 12:00:00 YW2", "19/5/2003 12:00:00 ZW1",
		"19/5/2003 12:00:00 YW1", "19/5/2003 12:00:00 ZE2", "19/5/2003 12:00:00 ZE3", "19/5/2003 12:00:00 ZE3B",
		"19/5/2003 12:00:00 ZE4", "19/5/2003 12:00:00 ZE4B", "19/5/2003 12:00:00 ZE5",
		"19/5/2003 12:00:00 ZE5B", "19/5/2003 12:00:00 ZE5C", "19/5/2003 12:00:00 ZE6",
		"19/5/2003 12:00:00 ZE6B", "19/5/2003 12:00:00 ZE7", "19/5/2003 12:00:00 ZE8", "19/5/2003 12:00:00 ZE9",
		"19/5/2003 12:00:00 ZE9B", "19/5/2003 12:00:00 ZE10", "19/5/2003 12:00:00 ZE11",
		"19/5/2003 12:00:00 ZE12", "19/5/2003 12:00:00 ZE13"
	};

}
