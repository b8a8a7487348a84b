package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.xml.schema.SchemaCreator;
import com.valvatia.xml.schema.SchemaCreatorComponent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.BooleanCell;
import jxl.Cell;
import jxl.CellType;
import jxl.DateCell;
import jxl.ErrorCell;
import jxl.LabelCell;
import jxl.NumberCell;
import jxl.Range;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/**
 * Reads workbooks through the JXL library and visits a rectangular cell range to build selections,
 * schemas and XML content.
 */
public class JXL_ExcelUtil extends ExcelUtil {
		
	/**
	 * Constructor
	 */
	public JXL_ExcelUtil(String fName) throws FileNotFoundException {
		super(fName);	
	}
	
	/***************************************************************************
	 * The content selection.
	 */
	protected class ContentSelectionImpl implements ContentSelection {
		protected Workbook workBook = null;
		protected Sheet sheet = null;
		protected boolean hasHeaderRow = false;
		protected boolean preserveEmptyRows = false;
		protected int firstSelectedRow = -1;	// Row number of first row of range
		protected int lastSelectedRow = -1;		// Row number of last row of range
		protected int leftMostColumn = -1;		// Column number of upper left cell
		protected int rightMostColumn = -1;		// Column number of lower right cell
		
		/**
		 * When the selection is empty, all four getters return -1, even if some bounds were set.
		 */
		public int getFirstColumn() 	{ return isEmpty() ? -1 : this.leftMostColumn; }
		public int getLastColumn()		{ return isEmpty() ? -1 : this.rightMostColumn; }
		public int getFirstRow()		{ return isEmpty() ? -1 : this.firstSelectedRow; }
		public int getLastRow()			{ return isEmpty() ? -1 : this.lastSelectedRow; }
		
		/**
		 * Searches a sheet from the top to the bottom row for the row with the 
		 * first content entry.
		 * @param sheet
		 * @return The row number or -1 if none found.
		 */
		protected int findFirstRow(Sheet sheet) {
			int firstRow = 0;
			int lastRow = sheet.getRows() - 1;
			// A row counts as content when getRow returns a non-empty array. Cell types are not
			// examined here, unlike findFirstCell.
			for (; firstRow <= lastRow; firstRow++) {
				Cell[] row = sheet.getRow(firstRow);
				if (row != null && row.length > 0) break;
			}
			return (firstRow <= lastRow) ? firstRow : -1;
		}
		
		/**
		 * Searches a sheet from the bottom to the top row for the row with the 
		 * last content entry.
		 * @param sheet
		 * @return The row number or -1 if none found.
		 */
		protected int findLastRow(Sheet sheet) {
			int lastRow = sheet.getRows() - 1;
			for (; lastRow >= 0; lastRow--) {
				Cell[] row = sheet.getRow(lastRow);
				if (row != null && row.length > 0) break;
			}
			return lastRow;
		}
		
		/**
		 * Find the first (leftmost) non-empty cell in a given row.
		 * @param row
		 * @return The column or -1 if not found.
		 */
		protected int findFirstCell(Cell[] row) {
			int firstCell = -1;
			if (row != null && row.length > 0) {
				for (int i = 0; i < row.length; i++) {
					// EMPTY cells are skipped. The result is the cell's own column, not its array
					// position.
					if (row[i].getType() != CellType.EMPTY) {
						firstCell = row[i].getColumn();
						break;
					}
				}
			}
			return firstCell;
		}
		
		
		/**
		 * Find the last (rightmost) non-empty cell in a given row.
		 * @param row
		 * @return The column or -1 if not found.
		 */
		protected int findLastCell(Cell[] row) {
			int lastCell = -1;
			if (row != null && row.length > 0) {
				for (int i = row.length - 1; i >= 0; i--) {
					if (row[i].getType() != CellType.EMPTY) {
						lastCell = row[i].getColumn();
						break;
					}
				}
			}
			return lastCell;
		}
		
		/**
		 * Get a column index from a cell address.
		 * @param cellAddress A cell address (e.g. 'A2', 'AF255').
		 * @return The value of the column in the string or -1 in case of error.
		 */
		protected int getColumnIndex(String cellAddress) {
			int columnIndex = -1;
			// try the simple case first
			if (cellAddress != null && cellAddress.length() > 1) {
				char c1 = Character.toUpperCase(cellAddress.charAt(0));
				char c2 = Character.toUpperCase(cellAddress.charAt(1));
				if (Character.isLetter(c1) && Character.isLetter(c2)) {
					// Reads at most two leading letters. "AF255" gives 26*1 + 5 = 31 and "A2"
					// gives 0. getColumnId(31) turns the index back into "AF".
					columnIndex = 26 * (c1 - 'A' + 1) + (c2 - 'A');
				} else if (Character.isLetter(c1)) {
					columnIndex = c1 - 'A';
				}
			}
			return columnIndex;
		}
		
		/**
		 * Get a row (zero-based) index from a cell address.
		 * @param cellAddress A cell address (e.g. 'A2', 'AF255').
		 * @return The value of the row in the string or -1 in case of error.
		 * @throws NumberFormatException If the string does not contain a parsable int.
		 */
		protected int getRowIndex(String cellAddress) throws NumberFormatException {
			int rowIndex = -1;
			if (cellAddress != null && cellAddress.length() > 1) {
				int split = 0;
				while (split < cellAddress.length() && 
						Character.isLetter(cellAddress.charAt(split)))
					split++;
				if (split < cellAddress.length()) {
					// Everything after the leading letters must parse as an int, else
					// NumberFormatException. "AF255" yields 255 - 1 = 254, a zero-based row. An
					// all-letter address leaves -1.
					rowIndex = Integer.parseInt(cellAddress.substring(split)) - 1;
				}
			}
			return rowIndex;
		}
		
		/**
		 * Set the range of cells that is described by this content selection.
		 * @param ulf True if the upper left cell is to be determined.
		 * @param lrf True if the lower right cell is to be determined.
		 */
		protected void setContentRange(boolean ulf, boolean lrf) {
			if (ulf) firstSelectedRow = findFirstRow(sheet);
			// If no row has content, or a given upper-left row parsed to -1, every bound stays as
			// it was and isEmpty() reports true.
			if (firstSelectedRow > -1) {
				Cell[] row = (firstSelectedRow < sheet.getRows()) ? 
								sheet.getRow(firstSelectedRow) : null;
				if (ulf && row != null) {
					leftMostColumn = findFirstCell(row);
				}
				if (lrf && row != null) {
					rightMostColumn = findLastCell(row);
				}
				// lastSelectedRow bounds the loop below, so it must be known first. When lrf is
				// false it was already set from the lower-right address.
				if (lrf) lastSelectedRow = findLastRow(sheet);
				
				// now that the limiting rows and columns are known, 
				// find the right column limits for the intermediate rows
				for (int i = firstSelectedRow + 1; i <= lastSelectedRow; i++) {
					row = (i < sheet.getRows()) ? sheet.getRow(i) : null;
					if (row != null) {
						int candidateLeftMost = findFirstCell(row);
						int candidateRightMost = findLastCell(row);
						if (ulf && candidateLeftMost > -1) {
							leftMostColumn = Math.min(leftMostColumn, candidateLeftMost);
						}
						if (lrf && candidateRightMost > -1) {
							rightMostColumn = Math.max(rightMostColumn, candidateRightMost);
						}
					}
				} // for each intermediate row
			} // if selected rows found
		}
		
		/**
		 * Standard constructor. Range is automatically detected.
		 * @param workBook
		 * @param sheet
		 * @param hasHeaderRow
		 * @param preserveEmptyRows
		 */
		public ContentSelectionImpl(Workbook workBook, Sheet sheet, 
									boolean hasHeaderRow, 
									boolean preserveEmptyRows) {
			this(workBook, sheet, null, null, hasHeaderRow, preserveEmptyRows);
		}
		
		/**
		 * Explicit range constructor.
		 * @param workBook
		 * @param sheet
		 * @param upperLeftCell Can be null => unspecified
		 * @param lowerRightCell Can be null => unspecified
		 * @param hasHeaderRow
		 * @param preserveEmptyRows
		 */
		public ContentSelectionImpl(Workbook workBook, Sheet sheet, 
									String upperLeftCell, String lowerRightCell, 
									boolean hasHeaderRow, 
									boolean preserveEmptyRows) {
			String message;
			this.workBook = workBook;
			this.sheet = sheet;
			this.hasHeaderRow = hasHeaderRow;
			this.preserveEmptyRows = preserveEmptyRows;
			upperLeftCell = ExcelUtil.normalize(upperLeftCell);
			lowerRightCell = ExcelUtil.normalize(lowerRightCell);
			
			// Addresses are checked after normalize(). A non-null address that fails the check
			// aborts construction with a RuntimeException carrying the localized message.
			if (upperLeftCell != null && !isValidCellAddress(upperLeftCell)) {
				message = Messages.getString("ExcelImportBuilder.InvalidUpperLeftAddress");
				throw new RuntimeException(StringUtil.printf(message, upperLeftCell));
			}
			if (lowerRightCell != null && !isValidCellAddress(lowerRightCell)) {
				message = Messages.getString("ExcelImportBuilder.InvalidLowerRightAddress");
				throw new RuntimeException(StringUtil.printf(message, lowerRightCell));
			}

			// auto-detect whichever corners were not given
			if (upperLeftCell == null && lowerRightCell == null) {
				setContentRange(true, true);
			} else if (upperLeftCell == null && lowerRightCell != null) {
				rightMostColumn = getColumnIndex(lowerRightCell);
				lastSelectedRow = getRowIndex(lowerRightCell);
				setContentRange(true, false);
			} else if (upperLeftCell != null && lowerRightCell == null) {
				leftMostColumn = getColumnIndex(upperLeftCell);
				firstSelectedRow = getRowIndex(upperLeftCell);
				setContentRange(false, true);
			} else {
				leftMostColumn = getColumnIndex(upperLeftCell);
				firstSelectedRow = getRowIndex(upperLeftCell);
				rightMostColumn = getColumnIndex(lowerRightCell);
				lastSelectedRow = getRowIndex(lowerRightCell);
			}
		}
		
		/**
		 * Determine whether a selection was found. A selection is non-null if 
		 * the first and the last selected rows as well as the left-most and 
		 * right-most column are found.
		 * @return True if no selected range of cells was found, false otherwise.
		 */
		public boolean isEmpty() {
			// Any unset bound or an inverted range counts as empty, and accept() then visits
			// nothing.
			return (firstSelectedRow == -1 || lastSelectedRow == -1 ||
					firstSelectedRow > lastSelectedRow || 
					leftMostColumn == -1 || rightMostColumn == -1 || 
					leftMostColumn > rightMostColumn);
		}
		
		/**
		 * Visit the range of cells that is described by this content selection.
		 * @param abstractVisitor
		 */
		public void accept(ExcelUtil.ContentSelectionVisitor abstractVisitor) {
			// The visitor must extend this class's ContentSelectionVisitor. Any other
			// ExcelUtil.ContentSelectionVisitor makes this cast throw ClassCastException.
			ContentSelectionVisitor visitor = (ContentSelectionVisitor)abstractVisitor;
			// scan through each row in the range
			boolean continueVisit = true;
			if (isEmpty()) return;
			// The visit stops as soon as a visitor returns false, even in the middle of a row.
			for (int rowIndex = firstSelectedRow; 
					continueVisit && rowIndex <= lastSelectedRow; 
					rowIndex++) {
				// Rows past the end of the sheet, which an explicit lower-right corner can reach,
				// are treated like rows without cells.
				Cell[] row = (sheet != null && rowIndex < sheet.getRows()) ? 
								sheet.getRow(rowIndex) : null;
				if (row != null && row.length > 0) {
					// scan through each cell in this row
					for (int columnIndex = leftMostColumn; 
							continueVisit && columnIndex <= rightMostColumn; 
							columnIndex++) {
						// Only the first selected row is a header, and it is visited before any
						// data cell. This fills columnIdMap before data cells look names up.
						if (rowIndex == firstSelectedRow && hasHeaderRow) {
							continueVisit = 
								visitor.visitHeaderCell(workBook, sheet, row, columnIndex, rowIndex);
						} else {
							continueVisit = 
								visitor.visitDataCell(workBook, sheet, row, columnIndex, rowIndex);
						}
					}
				} else if (preserveEmptyRows) {
					// Rows without cells are reported only when preserveEmptyRows is set.
					// Otherwise they are left out of the output.
					continueVisit = visitor.emptyRow(workBook, sheet, rowIndex);
				}
			} // for each row
		} // accept()
		
		/**
		 * An overridden <code>toString</code> method.
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Workbook    = [").append(workBook == null ? 
					null : workBook.toString()).append("]\n");
			buffer.append("Sheet       = [").append(sheet == null ? 
					null : sheet.toString()).append("]\n");
			buffer.append("Upper Left  = [").append(leftMostColumn).
					append(',').append(firstSelectedRow).append("]\n");
			buffer.append("Lower Right = [").append(rightMostColumn).
					append(',').append(lastSelectedRow).append("]\n");
			buffer.append("Header Row  = ").append(hasHeaderRow);
			return buffer.toString();
		}
		
	} // class ContentSelectionImpl

	/***************************************************************************
	 * Abstract visitor class
	 */
	protected abstract class ContentSelectionVisitor implements ExcelUtil.ContentSelectionVisitor {
		protected Workbook workBook = null;
		/**
		 * Keys are column ids such as "AB", and values are element names from the header row. Only
		 * visitHeaderCell fills this map.
		 */
		protected Map columnIdMap = new HashMap(); // (column id, element name)
		protected boolean preserveCellFormatting = true;
		
		
		/**
		 * Set the Cell Formatting flag
		 * @param flag
		 */
		public void setPreserveCellFormatting(boolean flag) {
			preserveCellFormatting = flag;
		}
		
		/**
		 * Fix string so it conforms to syntactic rules for identifiers and names
		 * in XML.
		 * @param value String to normalize
		 * @return Safe name, can be null (but only if name is null).
		 */
		protected String getSafeXMLName(String value) {
			String safeName = null;
			value = ExcelUtil.normalize(value);
			if (value != null) {
				StringBuffer buffer = new StringBuffer();
				int i = 0;
				char c = value.charAt(i);
				boolean isSafeCharacter = (Character.isLetter(c) || c == '_');
				// If the first character cannot start an XML name, '_' is prepended and the loop
				// re-checks that character from i = 0. For example, "1st Qtr" becomes "_1st_Qtr".
				// Character.isLetter also accepts non-ASCII letters.
				if (isSafeCharacter) {
					buffer.append(c);
					i = 1;
				} else {
					buffer.append('_');
					i = 0;
				}
				for (; i < value.length(); i++) {
					c = value.charAt(i);
					isSafeCharacter = (Character.isLetterOrDigit(c) || c == '_');
					buffer.append(isSafeCharacter ? c : '_');
				}
				safeName = buffer.toString();
			}
			return safeName;
		}
		
		/**
		 * Get the element name from a cell, which is done as follows:
		 * <ol>
		 * <li>If the cell is a string, use the (syntactically valid) cell 
		 * content with spaces and reserved characters replaced by '_'.
		 * <li>Otherwise use the column letter, followed by the zero-based row
		 * number if a row is given.
		 * </ol>
		 * @param sheet
		 * @param row
		 * @param cell
		 * @return
		 */
		protected String getElementName(Sheet sheet, Cell[] row, Cell cell) {
			String elementName = null;
			if (cell instanceof LabelCell) {
				// Only text (LabelCell) cells supply their content as a name. Numbers, dates and
				// blanks fall back to the column id.
				elementName = getSafeXMLName(cell.getContents());
			} 
			if (elementName == null) {
				String columnId = getColumnId(cell.getColumn());
				// With a row, the id is followed by the zero-based cell.getRow(), so column B of
				// the third row gives "B2". With row null, only "B" is used.
				elementName = row == null ? columnId : (new StringBuffer().
						append(columnId).append(cell.getRow()).toString());
			}
			return elementName;
		}
		
		/**
		 * A method to generate an xsd type from a data cell. Cell data types 
		 * are mapped to XML Schema types as follows:
		 * <table>
		 *   <tr><td>BOOLEAN, BOOLEAN_FORMULA</td><td>boolean</td></tr>
		 *   <tr><td>DATE, DATE_FORMULA</td><td>dateTime</td></tr>
		 *   <tr><td>LABEL, STRING_FORMULA</td><td>string</td></tr>
		 *   <tr><td>NUMBER, NUMBER_FORMULA</td><td>double</td></tr>
		 * </table>
		 * All other values default to 'anyType'.
		 */
		protected String getXSDType(Sheet sheet, Cell[] row, Cell cell) {
			// A null cell, or any type not listed, maps to anyType.
			String xsdType = "anyType";
			if (cell != null) {
				CellType cellType = cell.getType();
				if (cellType == CellType.BOOLEAN || cellType == CellType.BOOLEAN_FORMULA) {
					xsdType = "boolean";
				} else if (cellType == CellType.DATE || cellType == CellType.DATE_FORMULA) {
					xsdType = "dateTime";
				} else if (cellType == CellType.LABEL || cellType == CellType.STRING_FORMULA) {
					xsdType = "string";
				} else if (cellType == CellType.NUMBER || cellType == CellType.NUMBER_FORMULA) {
					xsdType = "double";
				}
			}
			return xsdType;
		}
		
		/**
		 * Safe access to content itself
		 * @param cell
		 * @return content as string
		 */
		protected String getCellValue(Cell cell) {
			String cellValue = null;
			if (cell != null) {
				// With formatting, the cell's display string is used. Without it,
				// getUnformattedCellValue supplies the typed value as text.
				cellValue = (preserveCellFormatting) 
									? cell.getContents()
									: getUnformattedCellValue(cell);

				// A formatted amount such as "$"12.50 becomes $12.50.
				if (cell.getType() == CellType.NUMBER || 
						cell.getType() == CellType.NUMBER_FORMULA) {
					// remove double quotes around currency amounts
					cellValue = StringUtil.replace(cellValue, "\"$\"", "$");
				}
			}
			return cellValue;
		}
	
		/**
		 * Return the raw content of the cell without any formatting. The cell
		 * type is taken into account when preparing the raw content; a boolean
		 * cell, for example, yields "true" or "false".
		 * @param cell A non-null worksheet cell.
		 * @return The raw content of the cell without formatting.
		 */
		private String getUnformattedCellValue(Cell cell) {
			Object cellValue = null;
			if (cell != null) {
				if (cell instanceof BooleanCell) {
					// Booleans become "true" or "false".
					cellValue = new Boolean(((BooleanCell)cell).getValue());
				} else if (cell instanceof DateCell) {
					// Dates are rendered with Date.toString, which uses the JVM's default time
					// zone.
					cellValue = ((DateCell)cell).getDate();
				} else if (cell instanceof ErrorCell) {
					cellValue = new Integer(((ErrorCell)cell).getErrorCode());
				} else if (cell instanceof ErrorCell) {
					cellValue = new Integer(((ErrorCell)cell).getErrorCode());
				} else if (cell instanceof LabelCell) {
					cellValue = ((LabelCell)cell).getString();
				} else if (cell instanceof NumberCell) {
					// Numbers go through Double.toString, so 5 becomes "5.0" and 10000000 becomes
					// "1.0E7".
					cellValue = new Double(((NumberCell)cell).getValue());
				} else {
					cellValue = cell.getContents();
				}
			}
			return cellValue == null ? null : cellValue.toString();
		}
		
		/**
		 * A method to be executed for each blank row of cells. It can be used 
		 * to generate a row entry in the XML representation of the content.
		 * @return False to stop the visit, true to continue.
		 */
		public abstract boolean emptyRow(Workbook workBook, Sheet sheet, int rowIndex);
		
		/**
		 * A default implementation for handling a header cell. The column label
		 * is taken from the header row. If the header value is present, it is
		 * sanitized to contain characters that are compatible with XML naming 
		 * rules. Otherwise, the columnId is used.
		 */
		public boolean visitHeaderCell(Workbook workBook, Sheet sheet, Cell[] row, 
										int columnIndex, int rowIndex) {
			// row[columnIndex] relies on the array position matching the column number.
			Cell cell = row != null && columnIndex < row.length ? 
											row[columnIndex] : null;
			// A column past the end of the row array has no cell, so its column id becomes its
			// name.
			if (cell == null) {
				String columnId = getColumnId(columnIndex);
				columnIdMap.put(columnId, columnId);
			} else {
				String columnId = getColumnId(cell.getColumn());
				String elementName = getElementName(null, null, cell);
				// Duplicate header names get the column id appended, so two "Name" headers in B
				// and D give "Name" and "Name_D".
				if (columnIdMap.containsValue(elementName)) {
					elementName = StringUtil.strcat(elementName, "_", columnId);
				}
				columnIdMap.put(columnId, elementName);
			}
			return true;
		}
		
		/**
		 * A method to be executed for each data cell. It can be used to 
		 * generate statistics for each column of data, for example, column
		 * width, data range, and formatting.
		 * @return False to stop the visit, true to continue.
		 */
		public abstract boolean visitDataCell(Workbook workBook, Sheet sheet, Cell[] row, 
											int columnIndex, int rowIndex);
		
	}


	/**
	 * A schema generator.
	 */
	protected class SchemaGenerator extends ContentSelectionVisitor {
		public final static String rootElementName = "ExcelContent";
		public final static String rowElementName = "Row";
		
		protected String namespacePrefix = null;
		protected String namespaceURI = null;
		protected SchemaCreator mainSchema = null;
		protected SchemaCreatorComponent rootElement = null;
		protected SchemaCreatorComponent rowElement = null;
		protected int lastVisitedDataRow = -1;
		
		public SchemaGenerator(String nsPrefix, String nsURI) {
			super();
			namespacePrefix = nsPrefix;
			namespaceURI = nsURI;
		}

		/**
		 * A nop for skipping over empty rows.
		 */
		public boolean emptyRow(Workbook workBook, Sheet sheet, int rowIndex) {
			// lastVisitedDataRow is left untouched, so empty rows before or within the first data
			// row do not end the scan.
			return true;
		}
		
		/**
		 * Add a schema element for each cell of the first data row; the visit
		 * stops once the next row is reached.
		 */
		public boolean visitDataCell(Workbook workBook, Sheet sheet, Cell[] row, int columnIndex, int rowIndex) {
			boolean continueVisit = false;
			if (lastVisitedDataRow == -1) {
				// The schema is created on the first data cell. A selection with no data rows, or
				// only a header row, leaves getSchema() returning null.
				mainSchema = new SchemaCreator(namespacePrefix, namespaceURI);
				rootElement = mainSchema.addComplexType(rootElementName);
				// "1" and "unbounded" are the Row element's minimum and maximum occurrences.
				rowElement = rootElement.addComplexType(rowElementName, "1", "unbounded");
			}
			// Elements are added only for cells of the first data row. The first cell of any later
			// row returns false, which ends accept(). Column types therefore come from that row
			// alone, and a cell missing from it yields anyType.
			if (lastVisitedDataRow == -1 || lastVisitedDataRow == rowIndex) {
				String columnId = getColumnId(columnIndex);
				String elementName = (String)columnIdMap.get(columnId);
				// Without a header row, the column id itself is the element name.
				elementName = (elementName != null) ? elementName : getColumnId(columnIndex);
				Cell cell = row != null && columnIndex < row.length 
									? row[columnIndex] : null;
				String xsdType = getXSDType(sheet, row, cell);
				rowElement.addSimpleElement(elementName, xsdType);	
				continueVisit = true;
			}
			lastVisitedDataRow = rowIndex;
			return continueVisit;
		}
		
		/**
		 * The generated XML schema. Call this method after the visit is 
		 * complete.
		 * @return The schema (can by null if visit is not complete).
		 */
		public String getSchema() {
			return mainSchema == null ? null : mainSchema.getXML();
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Namespace Prefix  = ").append(namespacePrefix).append("\n");
			buffer.append("Namespace URI     = ").append(namespaceURI).append("\n");
			buffer.append("Root Element Name = ").append(rootElementName).append("\n");
			buffer.append("Row Element Name  = ").append(rowElementName).append("\n");
			buffer.append("Last Visited Row  = ").append(lastVisitedDataRow).append("\n");
			buffer.append("Current Schema    = ").append(getSchema());
			return buffer.toString();
		}

	} // class SchemaGenerator
	

	/***************************************************************************
	 * A Content Generator
	 */
	protected class XMLGenerator extends ContentSelectionVisitor {
		protected IXml xmlRoot = null;
		protected IXml xmlRow = null;
		protected int lastVisitedDataRow = -1;
		
		public XMLGenerator() {
			super();
			xmlRoot = XmlUtil.create(SchemaGenerator.rootElementName);
		}
		
		/**
		 * An empty row is represented as empty Row element. It is
		 * semantically equivalent to an optional minOccurs="0" element 
		 * missing from an XML instance.
		 */
		public boolean emptyRow(Workbook workBook, Sheet sheet, int rowIndex) {
			xmlRow = xmlRoot.addChildElement(SchemaGenerator.rowElementName);
			// The next data row has a different index, so it opens its own Row element.
			lastVisitedDataRow = rowIndex;
			return true;
		}
		
		/**
		 * Populate the content model. It is assumed that the visit starts at
		 * the left-most column and increments in ascending order to the 
		 * right-most column.
		 */
		public boolean visitDataCell(Workbook workBook, Sheet sheet, Cell[] row, int columnIndex, int rowIndex) {
			// A new Row element starts with the first cell of each row. This relies on accept()
			// visiting the cells of one row consecutively.
			if (lastVisitedDataRow != rowIndex) {
				xmlRow = xmlRoot.addChildElement(SchemaGenerator.rowElementName);
			}
			String columnId = getColumnId(columnIndex);
			String elementName = (String)columnIdMap.get(columnId);
			elementName = (elementName != null) ? elementName : getColumnId(columnIndex);
			
			// A column beyond the cells returned for this row adds no child, so a Row element may
			// lack trailing columns.
			if (row != null && columnIndex < row.length) {
				Cell cell = row[columnIndex];
				String cellValue = getCellValue(cell);
				xmlRow.addChildWithText(elementName, cellValue);
			}
			lastVisitedDataRow = rowIndex;
			return true;
		}
		
		/**
		 * Return the entire content of a spreadsheet from the top of the upper 
		 * left cell to the bottom of the lower right cell.
		 * @return The content of the spreadsheet as an IXml document.
		 */
		public IXml getContent() {
			return xmlRoot;
		}
		
		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Root Element Name = ").append(SchemaGenerator.rootElementName).
					append("\n");
			buffer.append("Row Element Name  = ").append(SchemaGenerator.rowElementName).
					append("\n");
			buffer.append("Last Visited Row  = ").append(lastVisitedDataRow).append("\n");
			buffer.append("Current Content   = ").append(getContent()).append("\n");
			buffer.append("Current Row       = ").append(xmlRow);
			return buffer.toString();
		}
	
	} // class XMLGenerator
	
	/**
	 * Return a content selection for a specific sheet.
	 * @param sheetName 
	 * @param hasHeaderRow
	 * @param preserveEmptyRows
	 * @return
	 */
	public ContentSelection 
			getContentSelection(String sheetName, boolean hasHeaderRow, boolean preserveEmptyRows) 
			throws IOException {
		// Each call opens and parses excelFile again. The result is null when no sheet has this
		// name.
		Workbook workBook = getWorkbook(excelFile);
		Sheet sheet = workBook.getSheet(sheetName);
		return (sheet == null) ? null : 
			(new ContentSelectionImpl(workBook, sheet, hasHeaderRow, preserveEmptyRows));
	}
	
	/**
	 * Return a content selection by explicitly specifying the range over which
	 * the content is to be retrieved.
	 * @param sheetName
	 * @param upperLeftCell
	 * @param lowerRightCell
	 * @param hasHeaderRow
	 * @param preserveEmptyRows
	 * @return
	 */
	public ContentSelection 
			getBoundedContentSelection(String sheetName, String upperLeftCell, 
										String lowerRightCell, 
										boolean hasHeaderRow, 
										boolean preserveEmptyRows) throws IOException {
		Workbook workBook = getWorkbook(excelFile);
		Sheet sheet = workBook.getSheet(sheetName);
		return (sheet == null) ? null : 
			(new ContentSelectionImpl(workBook, sheet, upperLeftCell, lowerRightCell,
					hasHeaderRow, preserveEmptyRows));
	}
	
	/**
	 * Return a content selection from a bounded range that was defined in the 
	 * original workbook. 
	 * @param rangeName The name as given in the ranges map.
	 * @param hasHeaderRow
	 * @param preserveEmptyRows
	 * @return
	 * @throws IOException
	 */
	public ContentSelection 
			getContentSelectionByRange(String rangeName, boolean hasHeaderRow, boolean preserveEmptyRows) 
				throws IOException {
		// The stored range, e.g. "Sheet1!A1:F10", is split back into a sheet name and two corners.
		// Those corners then bypass auto-detection.
		String absoluteRange = (String)getWorkbookRanges().get(rangeName);
		Workbook workBook = getWorkbook(excelFile);
		Sheet sheet = workBook.getSheet(getSheetNameFromRange(absoluteRange));
		String upperLeftCell = getUpperLeftCellFromRange(absoluteRange);
		String lowerRightCell = getLowerRightCellFromRange(absoluteRange);
		return (sheet == null) ? null :
			(new ContentSelectionImpl(workBook, sheet, upperLeftCell, lowerRightCell,
					hasHeaderRow, preserveEmptyRows));
	}
	
	/**
	 * A method for getting a schema representation of the data content. The
	 * the namespace prefix and the namespace URI must be supplied. Any of these
	 * values can be null.
	 * @param contentSelection The range of cells over which the schema is to be generated.
	 * @param namespacePrefix (OPTIONAL) For example, ":ss".
	 * @param namespaceURI (OPTIONAL)
	 */
	public String getSchema(ContentSelection contentSelection, 
							String namespacePrefix, String namespaceURI) {
		SchemaGenerator schemaGenerator = 
				new SchemaGenerator(namespacePrefix, namespaceURI);
		contentSelection.accept(schemaGenerator);
		return schemaGenerator.getSchema();
	}
	
	/**
	 * A method for getting the data content as a set of IXml elements within 
	 * a root element tag.
	 * @param contentSelection
	 * @return The root element IXml object
	 */
	public IXml getContent(ContentSelection contentSelection, boolean preserveCellFormatting) {
		XMLGenerator xmlGenerator = new XMLGenerator();
		// Must be set before accept(), because getCellValue reads the flag during the visit.
		xmlGenerator.setPreserveCellFormatting(preserveCellFormatting);
		contentSelection.accept(xmlGenerator);
		return xmlGenerator.getContent();
	}
	
	/**
	 * Get a list of the sheetNames
	 * @return
	 * @throws IOException
	 */
	public List getSheetNames() throws IOException {
		List sheetList = new ArrayList();
		Workbook workBook = getWorkbook(excelFile);
		if (workBook != null) {
			String[] sheetNames = workBook.getSheetNames();
			for (int i = 0; i < sheetNames.length; i++) {
				sheetList.add(sheetNames[i]);
			}
		}
		return sheetList;
	}
	
	/**
	 * Get a map of the ranges (Name objects) as defined in the workbook. The 
	 * hash key is the range name and the associated value is the range (a
	 * string of the form sheetName!columnLetter-rowNumber:columnLetter-rowNumber).
	 * @return A map with names as keys and ranges as values. Names are unique.
	 * @throws IOException
	 */
	public Map getWorkbookRanges() throws IOException {
		Map rangeMap = new HashMap();
		Workbook workBook = getWorkbook(excelFile);
		if (workBook != null) {
			String[] rangeNames = workBook.getRangeNames();
			for (int i = 0; i < rangeNames.length; i++) {
				// Only the first Range of each name is used. A name with no ranges maps to null.
				Range[] ranges = workBook.findByName(rangeNames[i]);
				rangeMap.put(rangeNames[i], getRangeString(workBook, ranges));
			}
		}
		return rangeMap;
	}
	
	/**
	 * Extract a sheet name from an absolute range.
	 * @param range A range of the form sheet!X0:Y0 (e.g., "Sheet1!A1:F10")
	 * @return The sheet name
	 */
	public static String getSheetNameFromRange(String range) {
		String sheetName = null;
		if (range != null) {
			// Without '!', the sheet name is null.
			int split = range.indexOf('!');
			sheetName = (split > -1) ? range.substring(0, split) : null;
		}
		return sheetName;
	}
	
	/******************************************************************************
	 * Helper methods.
	 ******************************************************************************/
	
	/**
	 * Get a workbook from a file.
	 * @param file A file representing a workbook.
	 * @return A workbook instance.
	 * @throws IOException 
	 */
	protected static Workbook getWorkbook(File file) throws IOException {
		Workbook workBook = null;
		try {
			workBook = Workbook.getWorkbook(file);
		} catch (BiffException e) {
			// Only the BiffException's message is carried into the IOException.
			throw new IOException(e.getMessage());
		}
		return workBook;
	}
	
	/**
	 * Create the column id from a column index.
	 * @param cellIndex A zero-based column index.
	 * @return The column Id (null if cellIndex < 0 or cellIndex > 255)
	 */
	protected static String getColumnId(int cellIndex) {
		String id = null;
		// Outside 0..255 the result is null.
		if (0 <= cellIndex && cellIndex <= 255) {
			id = "";
			if (cellIndex >= 26) {
				// 27 gives 'A' + 1 - 1 = 'A', then 27 % 26 = 1 gives 'B', so "AB". The ceiling 255
				// gives "IV".
				id = (new StringBuffer()).append(id).
						append((char)('A' + cellIndex/26 - 1)).toString();
				cellIndex = cellIndex % 26;
			}
			id = (new StringBuffer()).append(id).append((char)('A' + cellIndex)).toString();
		}
		return id;
	}
	
	/**
	 * Create an absolute range from an array of Range objects. If the array
	 * has several elements, only the first Range is used.
	 * @param book A valid workbook.
	 * @param ranges An array of Range objects.
	 * @return An absolute range (e.g., "Sheet1!A1:F10").
	 */
	protected static String getRangeString(Workbook book, Range[] ranges) {
		String rangeString = null;
		if (ranges != null && ranges.length > 0) {
			Sheet sheet = book.getSheet(ranges[0].getFirstSheetIndex());
			Cell upperLeftCell = ranges[0].getTopLeft();
			Cell lowerLeftCell = ranges[0].getBottomRight();
			// JXL rows are zero-based, so 1 is added to get spreadsheet row numbers. A top-left
			// cell at (0,0) gives "A1".
			rangeString = (new StringBuffer()).append(sheet.getName()).
								append('!').
								append(getColumnId(upperLeftCell.getColumn())).
								append(upperLeftCell.getRow() + 1).
								append(':').
								append(getColumnId(lowerLeftCell.getColumn())).
								append(lowerLeftCell.getRow() + 1).toString();
		}
		return rangeString;
	}
	
	
}
