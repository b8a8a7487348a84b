package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * This class contains 2 major pieces. An inner interface, ContentSelection, and a
 * static factory method, getExcelUtil(), for retrieving implementations of this
 * class. The ContentSelection object contains bounds of a selection of Excel
 * workbook content. After you have filled in the ContentSelection with bounds, you can
 * invoke getSchema and getContent on this same util to get out an IXml
 * representation of the schema or data in the contentSelection.
 */
public abstract class ExcelUtil
{
    public static final String TYPE_JXL = "JXL";

    public static final String TYPE_POI = "POI";

    public static String implementationType = null;

    public static ExcelUtil getExcelUtil(String fileName)
        throws FileNotFoundException
    {
        // The test is by reference, so only the TYPE_JXL and TYPE_POI constants themselves pick an
        // implementation directly. Any other value, even an equal string built elsewhere, goes to
        // the trial below.
        if (implementationType == TYPE_JXL)
            return new JXL_ExcelUtil(fileName);
        else if (implementationType == TYPE_POI)
            return new POI_ExcelUtil(fileName);
        else
        {
            // Always try first JXL if we haven't yet set the implementationType
            // to
            // one or the other. If JXL throws an exception while being loaded,
            // then
            // set the active implemenationType to POI
            try
            {
                ExcelUtil util = new JXL_ExcelUtil(fileName);
                // Set only after construction succeeds, so a failed JXL attempt never leaves
                // TYPE_JXL recorded.
                implementationType = TYPE_JXL;
                return util;
            }
            catch (Throwable t)
            {
                // Any Throwable from the JXL attempt switches to POI for this call, whether it is a
                // class-loading error or a FileNotFoundException for a missing file. Only a
                // class-loading error is recorded in the static field, so POI is then used for
                // every later call.
                if (t instanceof LinkageError)
                    implementationType = TYPE_POI;
                return new POI_ExcelUtil(fileName);
            }
        }
    }

    /**
     * File handle for the excel spreadsheet.
     */
    protected File excelFile = null;

    /**
     * Time that the excel file was last modified. Used to detect a change in
     * the excel file contents ...
     */
    protected long lastModified = -1;

    protected ExcelUtil(String fileName)
        throws FileNotFoundException
    {
        this.excelFile = new File(fileName);
        // File.lastModified gives 0 for a missing file; the existence check below throws before
        // that value is used.
        this.lastModified = excelFile.lastModified();

        if (!excelFile.exists())
        {
            String message = Messages.getString("ExcelImportBuilder.ExcelFileNotFound");
            throw new FileNotFoundException(StringUtil.printf(message, fileName));
        }
    }

    /**
     * @return Returns true if the last modified time stamp of the excel file we
     *         are referencing has changed.
     */
    public boolean fileHasChanged()
    {
        // Get the timestamp of the file passed to the constructor and compare
        // it to the timestamp that we saved last time this method was invoked.

        long newLastModified = excelFile.lastModified();
        // The stored stamp is replaced on every call, so a second call returns false until the
        // file is touched again.
        boolean fileHasChanged = (this.lastModified != newLastModified);
        this.lastModified = newLastModified;

        return fileHasChanged;
    }

    public abstract ContentSelection getContentSelection(String startAt, boolean firstRowHeaders, boolean firstColumnHeaders)
        throws IOException;

    public abstract ContentSelection getBoundedContentSelection(String sheetName, String upperLeft, String lowerRight, boolean firstRowHeaders, boolean firstColumnHeaders)
        throws IOException;

    /**
     * Given a range of the form SHEETNAME!NAME1:NAME2 returns the Selection
     * identified by these elements
     * 
     * @param name
     *            The name of the range
     */
    public abstract ContentSelection getContentSelectionByRange(String name, boolean firstRowHeaders, boolean firstColumnHeaders)
        throws IOException;

    public abstract String getSchema(ContentSelection s, String docTag, String rowTag);

    public abstract IXml getContent(ContentSelection s, boolean useDateFormatting);

    /**
     * Return a list of all the sheet names
     */
    public abstract List getSheetNames()
        throws IOException;

    /**
     * Return a map of Range names to regions
     */
    public abstract Map getWorkbookRanges()
        throws IOException;

    protected interface ContentSelectionVisitor
    {

    }

    public static interface ContentSelection
    {
        int getFirstColumn();

        int getLastColumn();

        int getFirstRow();

        int getLastRow();

        boolean isEmpty();

        void accept(ContentSelectionVisitor visitor);
    }

    public static String getSheetNameFromRange(String rangeName)
    {
        String sheetName = null;
        if (rangeName != null)
        {
            // Example: "Sales!A1:C9" gives "Sales". A name with no '!' gives null, and "!A1" gives
            // an empty string.
            int split = rangeName.indexOf('!');
            sheetName = (split > -1) ? rangeName.substring(0, split) : null;
        }
        return sheetName;

    }

    public static String getUpperLeftCellFromRange(String rangeName)
    {
        String cellAddress = null;
        if (rangeName != null)
        {
            int start = rangeName.indexOf('!');
            int stop = rangeName.indexOf(':');
            // Needs a '!' followed by at least one character before the first ':'. Only letters
            // and digits are kept, so "Sales!$A$1:$C$9" gives "A1".
            if (start > -1 && stop > -1 && start + 1 < stop)
            {
                StringBuffer buffer = new StringBuffer();
                for (int i = start + 1; i < stop; i++)
                {
                    if (Character.isLetterOrDigit(rangeName.charAt(i)))
                        buffer.append(rangeName.charAt(i));
                }
                cellAddress = buffer.toString();
            }
        }
        return cellAddress;

    }

    public static String getLowerRightCellFromRange(String rangeName)
    {
        String cellAddress = null;
        if (rangeName != null)
        {
            int split = rangeName.indexOf(':');

            // Takes everything after the first ':' and keeps only letters and digits, with no '!'
            // required. For example, "A1:$C$9" gives "C9", and a trailing ':' gives null.
            if (split > -1 && (split + 1 < rangeName.length()))
            {
                StringBuffer buffer = new StringBuffer();
                for (int i = split + 1; i < rangeName.length(); i++)
                {
                    if (Character.isLetterOrDigit(rangeName.charAt(i)))
                        buffer.append(rangeName.charAt(i));
                }
                cellAddress = buffer.toString();
            }
        }
        return cellAddress;
    }

    // Cleanup strings - use if workbookCell has a string value
    public static String normalize(String workbookCell)
    {
        // Blank or whitespace-only input becomes null; anything else is returned trimmed, e.g. "
        // Q1 " gives "Q1".
        return (workbookCell == null || workbookCell.trim().length() == 0) ? null : workbookCell.trim();
    }

    /**
     * This method checks the cell address.
     * 
     * @param cell
     *            the cell address, e.g., A1, for the excel cell
     * @return true means the cell address is ok, false means the cell address
     *         is not ok.
     */
    public static boolean isValidCellAddress(String cell)
    {
        boolean ok = false;
        boolean colValid = false;
        boolean rowValid = false;
        int index = 0;

        // At least two characters are needed, one column letter and one row digit, so "A" alone is
        // rejected.
        if (cell != null && cell.length() > 1)
        {
            cell = cell.toUpperCase();
            // Counts the leading letters; index stops on the first non-letter, where the row
            // number starts.
            for (index = 0; (index < cell.length() && Character.isLetter(cell.charAt(index))); index++);

            // col characters have to be from A to IV
            if (0 < index && index <= 2)
            {
                if (index == 1)
                {
                    colValid = true;
                }
                else if (index == 2)
                {
                    char firstColChar = cell.charAt(0);
                    char secondColChar = cell.charAt(1);

                    // first check range is A->H
                    if (('A' <= firstColChar) && (firstColChar < 'I')) colValid = true;

                    // now check range is IA->IV
                    else if (firstColChar == 'I') colValid = ('A' <= secondColChar && secondColChar <= 'V');

                }

            }

            if (colValid == true && index < cell.length())
            {
                try
                {
                    // The rest must parse as a whole integer, so "A1B" fails. The row must be 1 to
                    // 65536: "B65536" passes, while "B65537" and "A0" fail.
                    int rowIndex = Integer.parseInt(cell.substring(index));
                    rowValid = (1 <= rowIndex && rowIndex <= 65536);
                }
                catch (NumberFormatException ex)
                {
                    rowValid = false;
                }
            }
        }
        ok = colValid && rowValid;

        return ok;
    }
}
