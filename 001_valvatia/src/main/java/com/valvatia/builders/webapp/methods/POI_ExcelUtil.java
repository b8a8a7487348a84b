package com.valvatia.builders.webapp.methods;

import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFName;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
*  Excel Utility Class using Jakarta POI/HSSF
*/
public class POI_ExcelUtil extends ExcelUtil {

	/**
	*  Constructor.
	*  @param fileName the Excel file name
	*/
	public POI_ExcelUtil(String fileName) throws FileNotFoundException {
		super(fileName);
	}

	/**
	* Check if the excel file has a separate time stamp from last been checked.
   *  @return true if it has changed
	*/
	public boolean fileHasChanged() {
		// Stores the new timestamp, so a second call with no file change in between returns false.
		long newLastModified = excelFile.lastModified();
		boolean fileHasChanged = lastModified != newLastModified;
		lastModified = newLastModified;
		return fileHasChanged;
	}

	private HSSFWorkbook readWorkbook() throws IOException {
		FileInputStream in = new FileInputStream(excelFile);
		try {
			return new HSSFWorkbook(in);
		} finally {
			in.close();
		}
	}

	/**
	* Get the content selection for the specified sheet name.
	* If the sheet name was not found return null.
	* @param sheetName sheet name
	* @param hasHeaderRow header row exists 
	* @param preserveEmptyRows retain empty rows
	* @return content selection
	*/
	public ContentSelection getContentSelection(String sheetName, boolean hasHeaderRow, boolean preserveEmptyRows) throws IOException {
		// Each call parses the whole file into a new workbook. A missing sheet gives null.
		HSSFWorkbook workBook = readWorkbook();
		HSSFSheet sheet = workBook.getSheet(sheetName);
		return sheet == null ? null : new ContentSelectionImpl(workBook, sheet, hasHeaderRow, preserveEmptyRows);
	}

	/**
	* Get the content selection for the specified sheet name,
	* upper-left and lower-right cell addresses.
	* If the sheet name was not found return null.
	* @param sheetName sheet name
	* @param upperLeftCell the upper left cell address
	* @param lowerRightCell the lower right cell address
	* @param hasHeaderRow header row exists 
	* @param preserveEmptyRows retain empty rows
	* @return content selection
	*/
	public ContentSelection getBoundedContentSelection(String sheetName,
		String upperLeftCell, String lowerRightCell,	boolean hasHeaderRow,
		boolean preserveEmptyRows) throws IOException {
		HSSFWorkbook workBook = readWorkbook();
		HSSFSheet sheet = workBook.getSheet(sheetName);
		return sheet == null ? null : new ContentSelectionImpl(workBook, sheet,
			upperLeftCell, lowerRightCell,	hasHeaderRow, preserveEmptyRows);
	}

	/**
	* Get the content selection for the specified range string.
	* If the sheet name was not found return null.
	* @param range the range string
	* @param hasHeaderRow header row exists 
	* @param preserveEmptyRows retain empty rows
	* @return the content selection
	*/
	public ContentSelection getContentSelectionByRange(String range,
		boolean hasHeaderRow,	boolean preserveEmptyRows) throws IOException {
		// The callers give the name of a range, as JXL_ExcelUtil takes it: its address comes from
		// the workbook's names.
		String address = (String) getWorkbookRanges().get(range);
		if (address != null)
			range = address;
		HSSFWorkbook workBook = readWorkbook();
		HSSFSheet sheet = workBook.getSheet(getSheetNameFromRange(range));
		String upperLeftCell = getUpperLeftCellFromRange(range);
		String lowerRightCell = getLowerRightCellFromRange(range);
		return sheet == null ? null : new ContentSelectionImpl(workBook, sheet,
			upperLeftCell, lowerRightCell, hasHeaderRow, preserveEmptyRows);
	}

	/**
	* Get the schema for the specified content selection.
	* @param contentSelection the content selection
	* @param nsPrefix the namespace prefix
	* @param nsURI the namespace URI
	* @return the schema text
	*/
	public String getSchema(ContentSelection contentSelection,  String nsPrefix, String nsURI) {
		SchemaGenerator schemaGenerator = new SchemaGenerator(nsPrefix, nsURI);
		contentSelection.accept(schemaGenerator);
		return schemaGenerator.getSchema();
	}

	/**
	* Get the XML for the specified content selection.
	* @param contentSelection the content selection
	* @param preserveCellFormatting cell formatting applied
	* @return the xml
	*/
	public IXml getContent(ContentSelection contentSelection, boolean preserveCellFormatting) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		xmlGenerator.setPreserveCellFormatting(preserveCellFormatting);
		contentSelection.accept(xmlGenerator);
		return xmlGenerator.getContent();
	}

	/**
	* Get the sheet names for this Excel file.
	* @return list of sheet name Strings
	*/
	public List getSheetNames() throws IOException {
		List sheetList = new ArrayList();
		HSSFWorkbook workBook = readWorkbook();
		if (workBook != null) {
			int sheetCount = workBook.getNumberOfSheets();
			for (int i = 0; i < sheetCount; i++)
				sheetList.add(workBook.getSheetName(i));
		}
		return sheetList;
	}

	/**
	* Get the workbook ranges for this Excel file.
	* @return Map of range names (key) and address (value)
	*/
	public Map getWorkbookRanges() throws IOException {
		Map rangeMap = new HashMap();
		HSSFWorkbook workBook = readWorkbook();
		if (workBook != null) {
			int nameCount = workBook.getNumberOfNames();
			for (int i = 0; i < nameCount; i++)	{
				HSSFName name = workBook.getNameAt(i);
				// A later name with the same text replaces the earlier entry.
				rangeMap.put(name.getNameName(), name.getReference());
			}
		}
		return rangeMap;
	}
				
	/**
	*	Normalize a string by trimming leading and trailing white space.
	*	@param	value String to modify
	*	@return		String normalized or null if empty
	*/
	public static String normalize(String value) {
		// Whitespace-only input gives null.
		return value == null || value.trim().length() == 0 ?
			null : value.trim();
	}

	/** get the format string for the specified cell
	* @param cell the cell
	* @param dataFormat the data formatting object
	* @return format string or null if cell not formatted		
	*/
	public static String getCellFormatString(HSSFCell cell, HSSFDataFormat dataFormat) {
		String cellFormat = null;
		try {
			// Any failure inside POI yields null, which is treated as an unformatted cell.
			cellFormat = normalize(dataFormat.getFormat(cell.getCellStyle().getDataFormat()));
		} catch (Throwable t) {
			// POI library error
		}
		return cellFormat;
	}

	/**
	* The cell formatter class name configuration key.
	*/
	public static final String FORMATTER_CLASS_NAME = "ExcelImportFormatterClassName";

	/**
	* Default cell formatter class name.
	*/
	protected String cellFormatterClass = (defaultCellFormatterClass == null ?
		(defaultCellFormatterClass = classLiteral("com.valvatia.builders.webapp.methods.POI_ExcelUtil$DefaultCellFormatter")) :
		defaultCellFormatterClass).getName();

	protected Class formatterClass = null;
	
	protected Method dateFormatMethod = null;

	protected Method numberFormatMethod = null;
	
	/**
	 * A new formatter instance is created for every value. Any reflective or formatter exception
	 * is rethrown wrapped in WrappedException.
	 */
	protected String formatDateValue(Object dateObj, String formatString) {
		try {
			if (formatterClass == null)
				loadFormatterClass();
			if (dateFormatMethod == null)
				dateFormatMethod = formatterClass.getMethod("formatDateValue",
					new Class[] { objectClass == null ? (objectClass = classLiteral("java.lang.Object")) : objectClass, 
					stringClass == null ? (stringClass = classLiteral("java.lang.String")) : stringClass});
			Object formatter = formatterClass.newInstance();
			return (String) dateFormatMethod.invoke(formatter, new Object[] { dateObj, formatString });
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	protected String formatNumericValue(double num, String formatString) {
		try {
			if (formatterClass == null)
				loadFormatterClass();
			if (numberFormatMethod == null)
				numberFormatMethod = formatterClass.getMethod("formatNumericValue",
					new Class[] { objectClass == null ? (objectClass = classLiteral("java.lang.Object")) : objectClass,
					stringClass == null ? (stringClass = classLiteral("java.lang.String")) : stringClass});
			Object formatter = formatterClass.newInstance();
			// The double is boxed because the looked-up method takes Object; DefaultCellFormatter
			// formats only Double values.
			return (String) numberFormatMethod.invoke(formatter, new Object[] { new Double(num), formatString });
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	/**
	 * The override class name is read from the web app property only on the first format call per
	 * instance. Without a current WebAppAccess or the property, the default formatter is kept. A
	 * replacement class needs a public no-argument constructor and public formatDateValue(Object,
	 * String) and formatNumericValue(Object, String) methods that return String. Class-load
	 * failures are not caught here.
	 */
	private void loadFormatterClass() {
		WebAppAccess wa = null;
		try {
			wa = CurrentWebAppAccessStack.peek();
			String overrideClass = (String) wa.getWebApp().getProperty(FORMATTER_CLASS_NAME);
			if (!StringUtil.isEmpty(overrideClass))
				cellFormatterClass = overrideClass;
		} catch (Exception e) {
			// override class not specified
		}
		formatterClass = DynamicClassLoader.loadClass(cellFormatterClass);
	}

	/**
	* Locale of the current request, or the default locale if there is none.
	*/
	protected static Locale getCurrentLocale() {
		// Without a current request, or if it cannot be read, the JVM default locale is used.
		try {
			WebAppAccess wa = CurrentWebAppAccessStack.peek();
			if (wa != null)
				return wa.getHttpServletRequest().getLocale();
		} catch (Exception e) {
			// no current request
		}
		return Locale.getDefault();
	}

	/**
	* Decimal format for the pattern using the symbols of the current locale.
	*/
	protected static DecimalFormat getDecimalFormat(String pattern) {
		// The pattern is parsed with default-locale symbols, so '.' and ',' in it always mean
		// decimal point and grouping; only the output symbols come from the request locale. With a
		// German request locale, "#,##0.00" turns 1234.5 into "1.234,50".
		NumberFormat numberFormat = NumberFormat.getNumberInstance(getCurrentLocale());
		DecimalFormat fmt = new DecimalFormat(pattern);
		fmt.setDecimalFormatSymbols(((DecimalFormat) numberFormat).getDecimalFormatSymbols());
		return fmt;
	}

	/**
	* Default cell formatter class
	* used if no override is provided in webapp config.
	*/
	public static class DefaultCellFormatter {

		/**
		* The default numeric format string
		* used for the General cell format.
		*/
		public static final String DEFAULT_NUMBER_FORMAT_PATTERN =
			"0.#########;-0.########";

		/**
		 * DecimalFormat accepts at most a positive and a negative subpattern, so Excel's zero and
		 * text sections are cut. "0;-0;\"none\";@" becomes "0;-0".
		 */
		private static String stripExtraSegments(String s) {
			int iSemi = s.indexOf(';');
			if (iSemi < 0)
				return s;
			iSemi = s.indexOf(';', iSemi + 1);
			if (iSemi < 0)
				return s;
			return s.substring(0, iSemi);
		}

		/**
		 * With distinct delimiters, each delimited span is dropped including its delimiters, so
		 * "[Red]0.00" becomes "0.00". An unclosed opener drops the rest of the string. With equal
		 * delimiters, only each occurrence of that character is deleted.
		 */
		private String cleanString(String s, char firstChar, char endChar) {
			if (s.indexOf(firstChar) < 0)
				return s;
			StringBuffer cleaned = new StringBuffer(s.length());
			char chars[] = s.toCharArray();
			boolean skip = false;
			for(int i = 0; i < chars.length; i++) {
				char c = chars[i];
				if (c == firstChar)
					skip = true;
				else if (c == endChar)
					skip = false;
				else {
					if (skip) {
						if (firstChar != endChar)
							continue;
						skip = false;
					}
					cleaned.append(c);
				}
			}
			return cleaned.toString();
		}
						
		/**
		 * Skips the rest of the letter-or-digit run that holds pos, then returns the first letter
		 * or digit beyond it, or 0 when there is none. In "hh:mm", starting at index 3 and going
		 * backward, this gives 'h'.
		 */
		private char getNearbyLetter(char[] chars, int pos, int incr) {
			while(pos < chars.length && pos >= 0) {
				char c = chars[pos];
				pos += incr;
				if (!Character.isLetterOrDigit(c))
					break;
			}
			while(pos < chars.length && pos >= 0) {
				char c = chars[pos];
				pos += incr;
				if (Character.isLetterOrDigit(c))
					return c;
			}
			return 0;
		}

		/**
		 * Excel uses "m" for both month and minute, but SimpleDateFormat needs "M" for month. A
		 * run of m stays minutes when the token after it starts with s or the token before it ends
		 * with h or H. Otherwise it becomes M, capped at five. "yyyy-mm-dd hh:mm" becomes
		 * "yyyy-MM-dd hh:mm".
		 */
		private String handleDateTimeM(String s) {
			char[] chars = s.toCharArray();
			StringBuffer sb = new StringBuffer(chars.length + 4);
			for(int i = 0; i < chars.length;) {
				char c = chars[i];
				if (c == 'm') {
					char after = getNearbyLetter(chars, i, 1);
					char before = getNearbyLetter(chars, i, -1);
					if (after == 's' || before == 'h' || before == 'H') {
						sb.append(c);
						for(i++; i < chars.length && chars[i] == 'm'; i++)
							sb.append(c);
					}
					else {
						sb.append('M');
						i++;
						for(int nM = 1; i < chars.length && chars[i] == 'm'; i++, nM++)
							if (nM < 5)
								sb.append('M');
					}
				}
				else {
					sb.append(c);
					i++;
				}
			}
			return sb.toString();
		}

		/**
		 * Returns the index of the first character past the run of chars, and past the whitespace
		 * after it when asked. On the backward side the caller adds 1 to get the run's start.
		 */
		private int getNeighborhood(StringBuffer sb, int i, int incr, char[] chars, boolean includeWhitespace) {
			for(; i >= 0 && i < sb.length(); i += incr) {
				char c = sb.charAt(i);
				boolean found = false;
				for(int ic = 0; ic < chars.length; ic++) {
					if (chars[ic] == c) {
						found = true;
						break;
					}
				}
				if (!found)
					break;
			}
			if (!includeWhitespace)
				return i;
			for(; i >= 0 && i < sb.length(); i += incr) {
				char c = sb.charAt(i);
				if (!Character.isWhitespace(c))
					break;
			}
			return i;
		}

		/**
		 * DecimalFormat has no fraction form, so the digit placeholders around each '/' (and any
		 * whitespace before them) are replaced by eight optional decimals. "# ?/?" becomes
		 * "#.########", and 1.5 prints as "1.5" instead of "1 1/2".
		 */
		private String handleFractionPattern(String s, double d) {
			char[] fmtChars = { '#', '?' };
			StringBuffer sb = new StringBuffer(s);
			for (int iPrevSlash = 0, iSlash; (iSlash = sb.toString().indexOf("/", iPrevSlash)) >= 0; iPrevSlash = iSlash + 1) {
				int start = getNeighborhood(sb, iSlash - 1, -1, fmtChars, true) + 1;
				int end = getNeighborhood(sb, iSlash + 1, 1, fmtChars, false);
				if (start < iSlash && end > iSlash)
					sb.replace(start, end, ".########");
			}
			return sb.toString();
		}

		/**
		 * Reduces each "[$...]" to the single character after "[$", so "[$€]#,##0" becomes
		 * "€#,##0". An unclosed sequence stops the loop and is left as is.
		 */
		private String convertCurrencySequences(String s) {
			for(int iCur, iCurEnd; (iCur = s.indexOf("[$")) >= 0; s = new StringBuffer().append(s.substring(0, iCur)).append(s.charAt(iCur + 2)).
				append(s.substring(iCurEnd + 1)).toString()) {
				if ((iCurEnd = s.indexOf(']', iCur + 1)) < 0)
					break;
			}
			return s;
		}
		
		protected Character[] specialCharArray = {
			new Character('0'), new Character('#'), new Character('.'), new Character('-'), 
			new Character(','), new Character('E'), new Character('%'), new Character('\'')
		};
		protected List specialChars = Arrays.asList(specialCharArray);

		/**
		 * Excel marks literals with double quotes. Here the quotes are dropped, and
		 * pattern-special characters inside them are put in single quotes. Outside quotes, "_x"
		 * becomes a space (Excel pads by the width of x). A sign right after E or e is dropped, so
		 * "0.00E+00" becomes "0.00E00".
		 */
		private String convertSpecialCharacters(String s) {
			char[] chars = s.toCharArray();
			StringBuffer sb = new StringBuffer(chars.length + 8);
			boolean inQuote = false;
			char prevChar = 0;
			int quoteEnd = -1;
			for(int i = 0; i < chars.length; i++) {
				char c = chars[i];
				if (c == '"')
					inQuote = !inQuote;
				else {
					if (inQuote) {
						if (specialChars.contains(new Character(c))) {
							// adjacent ones share one quoted run: "'.''-'" would read as ".'-"
							if (sb.length() == quoteEnd)
								sb.setLength(quoteEnd - 1);
							else
								sb.append('\'');
							sb.append(c == '\'' ? "'''" : c + "'");
							quoteEnd = sb.length();
							prevChar = c;
							continue;
						}
					}
					else {
						if (c == '\\') {
							prevChar = c;
							continue;
						}
						if (prevChar == '\\' && specialChars.contains(new Character(c)))
							sb.append('\\');
						if (c == '_' || c == '*') {
							prevChar = c;
							continue;
						}
						if (prevChar == '*')
							continue;
						if (prevChar == '_')
							c = ' ';
						if ((prevChar == 'E' || prevChar == 'e') && (c == '+' || c == '-'))
							continue;
					}
					sb.append(c);
					prevChar = c;
				}
			}
			return sb.toString();
		}
  
		/**
		* Format numeric (Double) value according to Excel format.
		* @param numObj Double or invalid (non-numeric) cell value
		* @param cellFormat cell format string
		* @return content string
		*/
		public String formatNumericValue(Object numObj, String cellFormat) {
			// An empty format, or a value that is not a Double (an invalid cell), returns the
			// value's toString, or "" for null.
			if (StringUtil.isEmpty(cellFormat) || !(numObj instanceof Double))
				return numObj == null ? "" : numObj.toString();

			double d = ((Double)numObj).doubleValue();
			String strVal = Double.toString(d);
			if ("General".equals(cellFormat))
				cellFormat = DEFAULT_NUMBER_FORMAT_PATTERN;
			// Order matters. Sections are cut first, so later steps see at most
			// "positive;negative". Currency sequences are reduced before bracketed text is
			// removed; otherwise the currency symbol would be deleted along with its brackets.
			cellFormat = stripExtraSegments(cellFormat);
			cellFormat = convertCurrencySequences(cellFormat);
			cellFormat = cleanString(cellFormat, '[', ']');
			cellFormat = handleFractionPattern(cellFormat, d);
			cellFormat = convertSpecialCharacters(cellFormat);
			// DecimalFormat cannot handle the text placeholder '@', so it is replaced with the
			// default pattern.
			if (cellFormat.indexOf('@') >= 0)
				cellFormat = StringUtil.replace(cellFormat, "@", DEFAULT_NUMBER_FORMAT_PATTERN);
			try { 
				// If DecimalFormat rejects the converted pattern, strVal keeps Double.toString(d),
				// for example "1234.5".
				DecimalFormat fmt = getDecimalFormat(cellFormat);
				strVal = fmt.format(d);
			} catch (Exception e) {
			}
			return strVal;
		}

		/**
		* Format date value according to Excel format.
		* @param dateObj Date or invalid (non-date) cell value
		* @param cellFormat cell format string
		* @return content string
		*/
		public String formatDateValue(Object dateObj, String cellFormat) {
			if (StringUtil.isEmpty(cellFormat) || !(dateObj instanceof Date))
				return dateObj == null ? "" : dateObj.toString();

			Date date = (Date)dateObj;
			try {
				cellFormat = cleanString(cellFormat, '[', ']');
				// The same character is used on both sides, so these calls just remove every '@',
				// backslash and ';'.
				cellFormat = cleanString(cellFormat, '@', '@');
				cellFormat = cleanString(cellFormat, '\\', '\\');
				cellFormat = cleanString(cellFormat, ';', ';');
				// This must be decided before AM/PM is replaced by "a". The h-to-k swap must run
				// after handleDateTimeM, which looks for h to tell minutes from months.
				// SimpleDateFormat's k counts hours 1 to 24, so midnight shows as 24.
				boolean use24hourClock = (cellFormat.indexOf("AM/PM") < 0);
				cellFormat = StringUtil.replace(cellFormat, "AM/PM", "a");
				// "dddd" is replaced before "ddd"; otherwise a full weekday would turn into
				// "EEEd".
				cellFormat = StringUtil.replace(cellFormat, "dddd", "EEEE");
				cellFormat = StringUtil.replace(cellFormat, "ddd", "EEE");
				cellFormat = handleDateTimeM(cellFormat);
				if (use24hourClock)
					cellFormat = StringUtil.replace(cellFormat, "h", "k");
				SimpleDateFormat fmt = new SimpleDateFormat(cellFormat);
				return fmt.format(date);
			} catch (Exception e) {
				// Any pattern that SimpleDateFormat rejects falls back to Date.toString().
				return date.toString(); 
			}
		}
	}
 
	protected abstract class ContentSelectionVisitor implements ExcelUtil.ContentSelectionVisitor {

		protected HSSFWorkbook workBook = null;

		protected HSSFDataFormat dataFormat = null;

		protected Map columnIdMap = new HashMap();
			
		/**
		 * The data format object is cached per workbook. It is recreated only when a workbook not
		 * equal to the cached one is passed; a null workbook returns the cached value.
		 */
		protected HSSFDataFormat getDataFormat(HSSFWorkbook workBook) {
			if (workBook != null && !workBook.equals(this.workBook)) {
				this.workBook = workBook;
				dataFormat = workBook.createDataFormat();
			}
			return dataFormat;
		}

		/**
		 * Maps a 0-based index from 0 to 255 to a column letter id: 27 gives "AB" and 255 gives
		 * "IV". Other values give null.
		 */
		protected String getColumnId(int cellIndex) {
			String id = null;
			if (0 <= cellIndex && cellIndex <= 255) {
				id = "";
				if (cellIndex >= 26) {
					id = id + ((char)('A' + (cellIndex / 26) - 1));
					cellIndex = cellIndex % 26;
				}
				id = id + ((char)('A' + cellIndex));
			}
			return id;
		}
		
		/**
		 * "Unit Price" becomes "Unit_Price". "1st" becomes "_1st", because when '_' is prefixed
		 * the first character is kept and checked by the loop. Blank input gives null.
		 */
		protected String getSafeXMLName(String value) {
			String safeName = null;
			value = normalize(value);
			if (value != null) {
				StringBuffer buffer = new StringBuffer();
				
				// Validate the initial character
				int i = 0;
				char c = value.charAt(i);
				boolean isSafeCharacter = Character.isLetter(c) || (c == '_');
				if (isSafeCharacter) {
					buffer.append(c);
					i++;
				} else {
					buffer.append('_');
				}
			
				// Append each safe remaining character to the buffer
				for (; i < value.length(); i++) {
					c = value.charAt(i);
					isSafeCharacter = Character.isLetterOrDigit(c) || c == '_';
					buffer.append(isSafeCharacter ? c : '_');
				}
				safeName = buffer.toString();
			}
			return safeName;
		}

		/**
		 * Non-string or blank cells fall back to the column id plus POI's 0-based row number, such
		 * as "B3" for row index 3. With a null row, only the column id is used.
		 */
		protected String getElementName(HSSFSheet sheet, HSSFRow row, HSSFCell cell) {
			String elementName = null;
			if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
				elementName = getSafeXMLName(cell.getStringCellValue());
			}
			if (elementName == null) {
				String columnId = getColumnId(cell.getCellNum());
				elementName = (row == null) ? columnId :
					new StringBuffer().append(columnId).append(row.getRowNum()).toString();
			}
			return elementName;
		}

		/**
		 * Falls back to a check on the lowercased format string. A date separator ('/' or '-')
		 * together with y, m or d counts as a date, as does ':' together with h, mm or ss. So
		 * "dd-mmm" and "h:mm" count as dates.
		 */
		protected boolean isCellDateFormatted(HSSFDataFormat dataFormat, HSSFCell cell) {
			boolean isDateFormatted = false;
			if (cell != null) {
				// First check the existing cell to see if it is formatted
				// as a date.
				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					isDateFormatted = true;
				}
				// Next, check format string for typical
				// date formatting/pattern characters.
				else {
					String cellFormat =	normalize(dataFormat.getFormat(
						cell.getCellStyle().getDataFormat()));
					if (cellFormat != null) {
						cellFormat = cellFormat.toLowerCase();
						cellFormat = cellFormat.replaceAll("\\[[^\\]]*\\]", "");
						if (cellFormat.indexOf('/') > -1 || cellFormat.indexOf('-') > -1) {
							isDateFormatted =
								cellFormat.indexOf('y') > -1 || cellFormat.indexOf('m') > -1 || cellFormat.indexOf('d') > -1;
						}
						else if (cellFormat.indexOf(':') > -1) {
							isDateFormatted =
								cellFormat.indexOf('h') > -1 || cellFormat.indexOf("mm") > -1 || cellFormat.indexOf("ss") > -1;
						}
					}
				}
			}
			return isDateFormatted;
		}
		
		/**
		 * An empty string value means the formula result is not text. getBooleanCellValue is
		 * called only as a probe: if it throws, the result is typed double. getFormulaCellValue
		 * uses the same probe, so the two must stay in step.
		 */
		protected String getFormulaCellXSDType(HSSFDataFormat dataFormat, HSSFCell cell) {
			String xsdType = "anyType";
			if (cell != null) {
				if (isCellDateFormatted(dataFormat, cell))
					xsdType = "dateTime";
				else if ("".equals(cell.getStringCellValue())) {
					try {
						boolean b = cell.getBooleanCellValue();
						xsdType = "boolean";
					} catch (Exception e) {
						xsdType = "double";
					}
				}
				else
					xsdType = "string";
			}
			return xsdType;
		}
		
		protected String getNumericCellXSDType(HSSFDataFormat dataFormat, HSSFCell cell) {
			String xsdType = "double";
			if (cell != null && isCellDateFormatted(dataFormat, cell))
				xsdType = "dateTime";
			return xsdType;
		}
		
		protected String getXSDType(HSSFDataFormat dataFormat, HSSFSheet sheet, HSSFRow row, HSSFCell cell) {
			String xsdType = "anyType";
			if (cell != null) {
				switch (cell.getCellType()) {
					case HSSFCell.CELL_TYPE_NUMERIC:
						xsdType =	getNumericCellXSDType(dataFormat, cell);
  					break;
					case HSSFCell.CELL_TYPE_STRING:
						xsdType = "string";
  					break;
					case HSSFCell.CELL_TYPE_FORMULA:
						xsdType =	getFormulaCellXSDType(dataFormat, cell);
					break;
					case HSSFCell.CELL_TYPE_BLANK:
						xsdType = "anyType";
  					break;
					case HSSFCell.CELL_TYPE_BOOLEAN:
						xsdType = "boolean";
  					break;
					// Error cells are typed "byte" to match Byte.toString(getErrorCellValue()) in
					// getCellValue.
					case HSSFCell.CELL_TYPE_ERROR:
						xsdType = "byte";
  					break;
				}
			}
			return xsdType;
		}

		protected String getFormulaCellValue(HSSFDataFormat dataFormat, HSSFCell cell) {
			String cellValue = null;
			// Obtain the format string before obtaining the cell value
			// because the format string is needed to format the cell value.
			String cellFormat = getCellFormatString(cell, dataFormat);
			if (cell != null) {
				Date date = null;
				if (isCellDateFormatted(dataFormat, cell)	&&
					(date = cell.getDateCellValue()) != null) {
					// HSSFDateUtil recognizes cell as a date.
					// Go ahead and access the value.
					if (preserveCellFormatting)
						cellValue = formatDateValue(date, cellFormat);
					else
						cellValue = date.toString();
				}
				else if (StringUtil.isEmpty(cell.getStringCellValue())) {
					try {
						boolean b = cell.getBooleanCellValue();
						cellValue = b ? "TRUE" : "FALSE";
					} catch (Exception e) {
						// Default POI formula evaluation for
						// cells that evaluate to double.
						if (preserveCellFormatting)
							cellValue =	formatNumericValue(cell.getNumericCellValue(), cellFormat);
						else
							cellValue = Double.toString(cell.getNumericCellValue());
					}
				}
				else
					cellValue = cell.getStringCellValue();
			}
			return cellValue;
		}
		
		protected String getNumericCellValue(HSSFDataFormat dataFormat, HSSFCell cell) {
			String cellValue = null;
			// Obtain the format string before obtaining the cell value.
			String cellFormat = getCellFormatString(cell, dataFormat);
			if (cell != null) {
				Date date = null;
				if (isCellDateFormatted(dataFormat, cell) &&
					(date = cell.getDateCellValue()) != null) { 
					// HSSFDateUtil recognizes cell as a date.
					if (preserveCellFormatting)
						cellValue = formatDateValue(date, cellFormat);
					else
						cellValue = date.toString();
				}
				else {
					if (preserveCellFormatting)
  					cellValue = formatNumericValue(cell.getNumericCellValue(), cellFormat);
					else
  					cellValue = Double.toString(cell.getNumericCellValue());
				}
			}
			return cellValue;
		}
		
		protected String getCellValue(HSSFDataFormat dataFormat, HSSFCell cell) {
			String cellValue = null;
			if (cell != null) {
				switch (cell.getCellType()) {
					case HSSFCell.CELL_TYPE_NUMERIC:
						cellValue =	getNumericCellValue(dataFormat, cell);
  					break;
					case HSSFCell.CELL_TYPE_STRING:
						cellValue = cell.getStringCellValue();
  					break;
					case HSSFCell.CELL_TYPE_FORMULA:
						cellValue =	getFormulaCellValue(dataFormat, cell);
					break;
					case HSSFCell.CELL_TYPE_BLANK:
						cellValue = null;
  					break;
					case HSSFCell.CELL_TYPE_BOOLEAN:
						boolean b = cell.getBooleanCellValue();
						cellValue = b ? "TRUE" : "FALSE";
  					break;
					case HSSFCell.CELL_TYPE_ERROR:
						cellValue = Byte.toString(cell.getErrorCellValue());
  					break;
				}
			}
			return cellValue;
		}
		
		/**
		 * Records an element name for each column letter, so data cells in the same column reuse
		 * it. A missing header cell maps the letter to itself. row must not be null; accept only
		 * passes rows that exist.
		 */
		public boolean visitHeaderCell(HSSFWorkbook workBook,	HSSFSheet sheet, HSSFRow row, int columnIndex) {
			HSSFCell cell = row.getCell((short)columnIndex);
			if (cell == null) {
				String columnId = getColumnId(columnIndex);
				columnIdMap.put(columnId, columnId);
			}
			else {
				String columnId = getColumnId(cell.getCellNum());
				String elementName = getElementName(null, null, cell);
				columnIdMap.put(columnId, elementName);
			}
			return true;
		}

		public abstract boolean visitDataCell(HSSFWorkbook workBook,	HSSFSheet sheet,
			HSSFRow row, int columnIndex, int rowIndex);

		public abstract boolean emptyRow(HSSFWorkbook workBook,	HSSFSheet sheet, int rowIndex);

		/**
		 * Preserve cell formatting when getting cell values.
		 */
		protected boolean preserveCellFormatting = true;
		
	} // end of class POI_ExcelUtil.ContentSelectionVisitor

	protected class ContentSelectionImpl implements ContentSelection {

		protected HSSFWorkbook workBook = null;

		protected HSSFSheet sheet = null;

		/**
		 * Assume that selected ranges exclude the header row.
		 */
		protected boolean hasHeaderRow = false;

		/**
		 * Assume that empty rows within a selected range
		 * should be ignored, i.e. not visited by the ContentSelectionVisitor.
		 */
		protected boolean preserveEmptyRows = false;

		/**
		 * Negative values are invalid.  Not visitable.
		 */
		protected int firstSelectedRow = -1;
		protected int lastSelectedRow = -1;
		protected int leftMostColumn = -1;
		protected int rightMostColumn = -1;

		/**
		 * Abstraction for the selected range.
		 *
		 * @return the column index.  Minus One if the range is empty or undefined.
		 */
		public int getFirstColumn() {
			return isEmpty() ? -1 : leftMostColumn;
		}

		/**
		 * Abstraction for the selected range.
		 *
		 * @return the column index.  Minus One if the range is empty or undefined.
		 */
		public int getLastColumn() {
			return isEmpty() ? -1 : rightMostColumn;
		}

		/**
		 * Abstraction for the selected range.
		 *
		 * @return the row index.  Minus One if the range is empty or undefined.
		 */
		public int getFirstRow() {
			return isEmpty() ? -1 : firstSelectedRow;
		}

		/**
		 * Abstraction for the selected range.
		 *
		 * @return the row index.  Minus One if the range is empty or undefined.
		 */
		public int getLastRow() {
			return isEmpty() ? -1 : lastSelectedRow;
		}

		/**
		 * Find the first existing row of the sheet, -1 if there is none.
		 */
		protected int findFirstRow(HSSFSheet sheet) {
			int firstRow = sheet.getFirstRowNum();
			int lastRow = sheet.getLastRowNum();
			while (firstRow <= lastRow && sheet.getRow(firstRow) == null)
				firstRow++;
			return firstRow <= lastRow ? firstRow : -1;
		}

		/**
		 * Find the last existing row of the sheet, -1 if there is none.
		 */
		protected int findLastRow(HSSFSheet sheet) {
			int lastRow = sheet.getLastRowNum();
			while (lastRow >= 0 && sheet.getRow(lastRow) == null)
				lastRow--;
			return lastRow;
		}

		/**
		 * Find the first existing cell of the row, -1 if there is none.
		 */
		protected int findFirstCell(HSSFRow row) {
			int firstCell = row.getFirstCellNum();
			int lastCell = row.getLastCellNum();
			while (firstCell <= lastCell && row.getCell((short)firstCell) == null)
				firstCell++;
			return firstCell <= lastCell ? firstCell : -1;
		}

		/**
		 * Find the last existing cell of the row, -1 if there is none.
		 */
		protected int findLastCell(HSSFRow row) {
			int lastCell = row.getLastCellNum();
			while (lastCell >= 0 && row.getCell((short)lastCell) == null)
				lastCell--;
			return lastCell;
		}

		/**
		 * Get Excel column index for cell address.
		 * -1 for invalid cell address.
		 */
		protected int getColumnIndex(String cellAddress) {
			// Reads only the first two characters, enough for HSSF's two-letter columns. "AB3"
			// gives 26*1+1 = 27, and "C5" gives 2. An address shorter than two characters gives
			// -1.
			int columnIndex = -1;
			if (cellAddress != null && cellAddress.length() > 1)	{
				char c1 = Character.toUpperCase(cellAddress.charAt(0));
				char c2 = Character.toUpperCase(cellAddress.charAt(1));
				if (Character.isLetter(c1) && Character.isLetter(c2))
					columnIndex = 26 * (c1 - 'A' + 1) + (c2 - 'A');
				else if (Character.isLetter(c1))
					columnIndex = c1 - 'A';
			}
			return columnIndex;
		}

		/**
		 * Get Excel row index for cell address.
		 * -1 for invalid cell address.
		 */
		protected int getRowIndex(String cellAddress) throws NumberFormatException {
			// Converts Excel's 1-based row number to 0-based, so "B10" gives 9. A letters-only
			// address gives -1, and a non-numeric tail throws NumberFormatException.
			int rowIndex = -1;
			if (cellAddress != null && cellAddress.length() > 1) {
				int split;
				for (split = 0; split < cellAddress.length(); split++)	{
					if (!Character.isLetter(cellAddress.charAt(split)))
						break;
				}
				if (split < cellAddress.length())	{
					rowIndex =
						Integer.parseInt(cellAddress.substring(split)) - 1;
				}
			}
			return rowIndex;
		}

		/**
		 * Search the entire sheet for which cells actually exist.
		 */
		protected void setContentRange(
			boolean unconstrainedUpperLeftCell, boolean unconstrainedLowerRightCell) {
			HSSFRow row = null;
			if (unconstrainedUpperLeftCell) {
				firstSelectedRow = findFirstRow(sheet);
			}
			if (firstSelectedRow > -1) {
				row = sheet.getRow(firstSelectedRow);
				if (unconstrainedUpperLeftCell && row != null)
					leftMostColumn = findFirstCell(row);
				if (unconstrainedLowerRightCell && row != null)
					rightMostColumn = findLastCell(row);
				if (unconstrainedLowerRightCell)
					lastSelectedRow = findLastRow(sheet);
				for (int i = firstSelectedRow + 1; i <= lastSelectedRow; i++) {
					row = sheet.getRow(i);
					if (row != null) {
						int candidateLeftMost = findFirstCell(row);
						int candidateRightMost = findLastCell(row);
						if (unconstrainedUpperLeftCell && candidateLeftMost > -1)
							leftMostColumn = Math.min(leftMostColumn, candidateLeftMost);
						if (unconstrainedLowerRightCell && candidateRightMost > -1)
							rightMostColumn = Math.max(rightMostColumn, candidateRightMost);
					}
				}
			}
		}

		/**
		 * Constructor for getting all non-empty cells for the sheet.
		 */
		public ContentSelectionImpl(HSSFWorkbook wb, HSSFSheet ws, boolean hasHeaderRow, boolean preserveEmptyRows) {
			this(wb, ws, null, null, hasHeaderRow, preserveEmptyRows);
		}

		/**
		 * Constructor for getting a subset of the non-empty cells within bounds.
		 */
		public ContentSelectionImpl(HSSFWorkbook wb, HSSFSheet ws,
			String upperLeftCell, String lowerRightCell, boolean hasHeaderRow, boolean preserveEmptyRows) {
			this.workBook = wb;
			this.sheet = ws;
			this.hasHeaderRow = hasHeaderRow;
			this.preserveEmptyRows = preserveEmptyRows;
			upperLeftCell = POI_ExcelUtil.normalize(upperLeftCell);
			lowerRightCell = POI_ExcelUtil.normalize(lowerRightCell);
			if (upperLeftCell != null && !POI_ExcelUtil.isValidCellAddress(upperLeftCell)) {
				String message = Messages.getString("ExcelImportBuilder.InvalidUpperLeftAddress");
				throw new RuntimeException(StringUtil.printf(message, upperLeftCell));
			}
			if (lowerRightCell != null && !POI_ExcelUtil.isValidCellAddress(lowerRightCell)) {
				String message = Messages.getString("ExcelImportBuilder.InvalidLowerRightAddress");
				throw new RuntimeException(StringUtil.printf(message, lowerRightCell));
			}
			// If upperLeftCell and lowerRightCell are both null,
			// we must search the entire sheet for populated cells.
			if (upperLeftCell == null && lowerRightCell == null)
				setContentRange(true, true);
			else if (upperLeftCell == null && lowerRightCell != null) {
				rightMostColumn = getColumnIndex(lowerRightCell);
				lastSelectedRow = getRowIndex(lowerRightCell);
				setContentRange(true, false);
			}
			else if (upperLeftCell != null && lowerRightCell == null) {
				leftMostColumn = getColumnIndex(upperLeftCell);
				firstSelectedRow = getRowIndex(upperLeftCell);
				setContentRange(false, true);
			}
			else {
				leftMostColumn = getColumnIndex(upperLeftCell);
				firstSelectedRow = getRowIndex(upperLeftCell);
				rightMostColumn = getColumnIndex(lowerRightCell);
				lastSelectedRow = getRowIndex(lowerRightCell);
			}
		}

		/**
		 * Test if the range is empty
		 * @return true if the range is empty
		 */
		public boolean isEmpty() {
			// Any -1 bound or an inverted range makes the selection empty, so accept visits
			// nothing.
			return	firstSelectedRow == -1 || lastSelectedRow == -1 ||
				firstSelectedRow > lastSelectedRow || leftMostColumn == -1 ||
				rightMostColumn == -1 || leftMostColumn > rightMostColumn;
		}

		/**
		 * Implement the visitor pattern. Visit all of the selected cells.
		 *
		 * @param abstractVisitor the visitor to call on each cell within the selection
		 */
		public void accept(ExcelUtil.ContentSelectionVisitor abstractVisitor)	{
			// Only visitors derived from this class's ContentSelectionVisitor are accepted; others
			// fail the cast. Bounds are inclusive. The first selected row goes to visitHeaderCell
			// only when hasHeaderRow is set. Missing rows are skipped, or reported through
			// emptyRow. A false return from the visitor stops the whole visit.
			ContentSelectionVisitor visitor =	(ContentSelectionVisitor)abstractVisitor;
			boolean continueVisit = (isEmpty() ? false : true);
			if (isEmpty())
				return;
			for (int rowIndex = firstSelectedRow; continueVisit && rowIndex <= lastSelectedRow; rowIndex++)	{
				HSSFRow row = sheet.getRow(rowIndex);
				if (row != null)	{
					for (int columnIndex = leftMostColumn; continueVisit && columnIndex <= rightMostColumn; columnIndex++)	{
						if (rowIndex == firstSelectedRow && hasHeaderRow)
							continueVisit = visitor.visitHeaderCell(workBook, sheet, row, columnIndex);
						else
							continueVisit = visitor.visitDataCell(workBook, sheet, row, columnIndex, rowIndex);
					}
				} else if (preserveEmptyRows) {
					continueVisit = visitor.emptyRow(workBook, sheet, rowIndex);
				}
			}
		}

		/**
		 * Return a printable dump for this object
		 */
		public String toString()	{
			StringBuffer buffer = new StringBuffer();
			buffer.append("Workbook    = [").append(workBook == null ? null : workBook.toString()).append("]\n");
			buffer.append("Sheet       = [").append(sheet == null ? null : sheet.toString()).append("]\n");
			buffer.append("Upper Left  = [").append(leftMostColumn).append(',').append(firstSelectedRow).append("]\n");
			buffer.append("Lower Right = [").append(rightMostColumn).append(',').append(lastSelectedRow).append("]\n");
			buffer.append("Header Row  = ").append(hasHeaderRow);
			return buffer.toString();
		}

	} // end of class POI_ExcelUtil.ContentSelectionImpl


	/**
	* A ContentSelectionVisitor implementation for generating an Excel schema.
	*/
	protected class SchemaGenerator extends ContentSelectionVisitor {

		/**
		* Root element name of the generated content.
		*/
		public static final String rootElementName = "ExcelContent";

		/**
		* Row element name of the generated content.
		*/
		public static final String rowElementName = "Row";

		protected String namespacePrefix = null;

		protected String namespaceURI = null;

		protected SchemaCreator mainSchema = null;

		protected SchemaCreatorComponent rootElement = null;

		protected SchemaCreatorComponent rowElement = null;

		protected HSSFRow lastVisitedRow = null;

		protected int lastVisitedDataRow = -1;

		public boolean emptyRow(HSSFWorkbook workBook, HSSFSheet sheet, int rowIndex) {
			return true;
		}

		/**
		 * Only the first data row shapes the schema. The first call creates the schema, and each
		 * column of that row adds one element. The first cell of any later row returns false,
		 * which ends the whole visit. With data rows 1 to 100, only row 1's cell types are used.
		 */
		public boolean visitDataCell(HSSFWorkbook workBook,
			HSSFSheet sheet, HSSFRow row, int columnIndex, int rowIndex) {
			boolean continueVisit = false;
			if (lastVisitedDataRow == -1) {
				mainSchema = new SchemaCreator(namespacePrefix, namespaceURI);
				rootElement = mainSchema.addComplexType(rootElementName);
				// The Row element may occur from once to an unbounded number of times under the
				// root.
				rowElement = rootElement.addComplexType(rowElementName, "1", "unbounded");
				lastVisitedRow = row;
			} 
			if (lastVisitedDataRow == -1 || lastVisitedDataRow == rowIndex) {
				HSSFCell cell = row.getCell((short)columnIndex);
				String elementName = (String)columnIdMap.get(getColumnId(columnIndex));
				if (elementName == null)
					elementName = getColumnId(columnIndex);
				String xsdType = getXSDType(getDataFormat(workBook), sheet, row, cell);
				rowElement.addSimpleElement(elementName, xsdType);
				lastVisitedRow = row;
				continueVisit = true;
			} 
			lastVisitedDataRow = rowIndex;
			return continueVisit;
		}

		/**
		 * null when no data cell was visited, such as for an empty selection or one holding only
		 * the header row.
		 */
		public String getSchema() {
			return mainSchema == null ? null : mainSchema.getXML();
		}

		public String toString()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("Namespace Prefix  = ").append(namespacePrefix).append("\n");
			buffer.append("Namespace URI     = ").append(namespaceURI).append("\n");
			buffer.append("Root Element Name = ").append(rootElementName).append("\n");
			buffer.append("Row Element Name  = ").append(rowElementName).append("\n");
			buffer.append("Last Visited Row  = ").append(lastVisitedRow == null ? -1 : lastVisitedRow.getRowNum()).append("\n");
			buffer.append("Current Schema    = ").append(getSchema());
			return buffer.toString();
		}
		
		/**
		* Constructor.
		* @param namespacePrefix the namespace prefix used in the schema
		* @param namespaceURI the namespace URI used in the schema
		*/
		public SchemaGenerator(String namespacePrefix, String namespaceURI) {
			super();
			this.namespacePrefix = namespacePrefix;
			this.namespaceURI = namespaceURI;
		}
		
	} // end of class SchemaGenerator


	/**
	* A ContentSelectionVisitor implementation to extract Excel data as XML.
	*/
	protected class XMLGenerator extends ContentSelectionVisitor {

		protected IXml xmlRoot = null;

		protected IXml xmlRow = null;

		protected HSSFRow lastVisitedRow = null;

		protected int lastVisitedDataRow = -1;

		public boolean visitDataCell(HSSFWorkbook workBook,
			HSSFSheet sheet, HSSFRow row, int columnIndex, int rowIndex) {
			// A new Row element starts whenever the row index changes, so each sheet row yields
			// one Row element.
			if (lastVisitedDataRow != rowIndex) {
				xmlRow = xmlRoot.addChildElement(SchemaGenerator.rowElementName);
				lastVisitedRow = row;
			} 
			String elementName = (String)columnIdMap.get(getColumnId(columnIndex));
			if (elementName == null)
				elementName = getColumnId(columnIndex);
			String cellValue = getCellValue(getDataFormat(workBook), row.getCell((short)columnIndex));
			xmlRow.addChildWithText(elementName, cellValue);
			lastVisitedDataRow = rowIndex;
			return true;
		}

		/**
		 * Adds an empty Row element so that row positions in the XML match the sheet when empty
		 * rows are preserved.
		 */
		public boolean emptyRow(HSSFWorkbook workBook, HSSFSheet sheet, int rowIndex) {
			xmlRow = xmlRoot.addChildElement(SchemaGenerator.rowElementName);
			lastVisitedDataRow = rowIndex;
			return true;
		}

		public IXml getContent() {
			return xmlRoot;
		}

		public String toString()
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("Root Element Name = ").append(SchemaGenerator.rootElementName).append("\n");
			buffer.append("Row Element Name  = ").append(SchemaGenerator.rowElementName).append("\n");
			buffer.append("Last Visited Row  = ").append(lastVisitedRow == null ? -1 : lastVisitedRow.getRowNum()).append("\n");
			buffer.append("Current Content   = ").append(getContent()).append("\n");
			buffer.append("Current Row       = ").append(xmlRow);
			return buffer.toString();
		}

		/**
		* Constructor.
		*/
		public XMLGenerator() {
			super();
			xmlRoot = XmlUtil.create(SchemaGenerator.rootElementName);
		}

		public void setPreserveCellFormatting(boolean preserveCellFormatting) {
			// SchemaGenerator never reads cell values, so this flag matters only for XML content.
			this.preserveCellFormatting = preserveCellFormatting;
		}

	} // end of class XMLGenerator

	// lazily resolved class literals
	static Class defaultCellFormatterClass = null;
	static Class objectClass = null;
	static Class stringClass = null;

	/**
	 * A missing class surfaces as NoClassDefFoundError rather than as a checked exception.
	 */
	static Class classLiteral(String s) {
	  try {
		return Class.forName(s);
	  } catch (ClassNotFoundException cnfe) {
		throw new NoClassDefFoundError( cnfe.getMessage() );
	  }
	}
}
