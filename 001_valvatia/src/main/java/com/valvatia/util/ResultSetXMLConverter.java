/*
 * Turns a JDBC result set into an IXml tree with a "RowSet" root, one row element per row and,
 * under each row, one child per column holding the column's string value and a "type" attribute
 * set to its Java class name. The constructor reads the column metadata once into parallel arrays
 * indexed from zero, and convert then uses those arrays while walking the rows. Subclasses can
 * override the element-naming methods.
 */
package com.valvatia.util;

import com.valvatia.util.xml.XmlNames;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Changes java result set into XML
 * 
 */
public class ResultSetXMLConverter {

	public ResultSetXMLConverter(ResultSet rs) {
		this.rs = rs;
		setUpMetaData();
	}

	public IXml convert() {
		return convert(0, Integer.MAX_VALUE);
	}
	
	public IXml convert(int startRow, int rowSetSize) {
		IXml rowSetData = XmlUtil.create("RowSet"); //$NON-NLS-1$
		try {
            int skipCount = 0;  // skip count is only needed if scrollable result sets are not supported
            // Both branches skip startRow rows: absolute(2) leaves the cursor on row 2, so the
            // next call to next() reads row 3, and on a forward-only set skipCount 2 uses up rows
            // 1 and 2.
            if  (startRow > 0) {
                if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY)
                    rs.absolute(startRow);
                else
                    skipCount = startRow; // use skip count if scrollable results not supported.
            } else if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
                // Rewinds the cursor so a repeated convert on the same set starts again at the
                // first row.
                rs.beforeFirst();                    
            }                
            
            int c = 0;
			// Skipped rows do not count toward rowSetSize: with startRow 2 and rowSetSize 3, five
			// rows are read and rows 3 to 5 are emitted.
			while ((skipCount > 0 || c < rowSetSize) && rs.next() ) {
                if (skipCount > 0) {
                    skipCount--;
                } else {
                    c++;
                    IXml row = rowSetData.addChildElement(getRowElementName());
                    for (int i = 0; i < cols; i++) {
                        createCell(row, i);
                    }
                }
			}
			return rowSetData;
		} catch (Exception e) {
			throw new WebAppRuntimeException(e,Messages.getString("ResultSetXMLConverter.1")); //$NON-NLS-1$
		}
	}
	
	protected void createCell(IXml rowNode, int col) throws SQLException  {
		String elName = colLabels[col];
		// JDBC columns are numbered from 1, while the label and type arrays start at 0.
		String data = rs.getString(col+1);
		IXml cell = rowNode.addChildWithText(elName, data);
		cell.setAttribute("type", colTypeNames[col]); //$NON-NLS-1$
	}
	
	protected String getRowElementName() {
		return "Row"; //$NON-NLS-1$
	}

	protected String getDefaultColumnElementName(int col) {
		return "Column_" + col; //$NON-NLS-1$
	}
	
	protected void setUpMetaData() {
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			cols = rsmd.getColumnCount();
			colNames = new String[cols];
			colLabels = new String[cols];
			colTypeNames = new String[cols];
			for (int i=0; i<cols; i++) {
				colNames[i] = rsmd.getColumnName(i+1);
				colLabels[i] = getColumnLabel(rsmd.getColumnLabel(i+1),i);
				colTypeNames[i] = rsmd.getColumnClassName(i+1);
			}
		} catch (Exception e) {
			throw new WebAppRuntimeException(e,Messages.getString("ResultSetXMLConverter.5")); //$NON-NLS-1$
		}
	
	}

	protected String getColumnLabel(String label, int col) {
		// A label that is empty or fails the XmlNames check becomes a positional name, such as
		// "Column_2" for the column at index 2.
		if (label == null || label.length() == 0 || !XmlNames.isUnqualifiedName(label)) {
			return getDefaultColumnElementName(col);
		} else {
			return label;
		}
	}
	
	protected ResultSet rs;
	protected int cols;
	protected String[] colNames;
	protected String[] colLabels;
	protected String[] colTypeNames;
	
}
