package com.valvatia.builders.webapp.methods;

import com.valvatia.builders.webapp.TableBuilder;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;

import java.util.StringTokenizer;

public class TableMethods {

	/**
	 * Performs the following:
	 * -puts the IXml in a variable with the specified output name.
	 * -If column names are not specified at design time, read all of them from 
	 *   the source model and put them in a variable.
	 * -If grouping is specified, evaluate each row of the source model to
	 *   see if its leftmost column value differs from the value in the
	 *   previous row.
	 *   If so, output a "true"; otherwise, output "false".
	 *   (Only the results of the latter operation are saved, in a variable.)   
	 * 
	 * @param webAppAccess
	 * @param sourceData
	 * @param builderName
	 * @param outputVariableName
	 */
	public void processSourceData(
		WebAppAccess webAppAccess,
		IXml sourceData,
		String builderName,
		String outputVariableName) {
		
		// With no source data nothing is stored, not even the output variable.
		if (sourceData == null) return;
		
		if (outputVariableName != null	&& outputVariableName.length() > 0) {
			webAppAccess.getVariables().setXml(outputVariableName, sourceData);
		}

		// capture wanted column names in case they are not specified, 
		// and map leftmost column source values to NodeList number
		IXml tableMetadata = getTableMetadata(webAppAccess, builderName);
		// Metadata is the TableBuilder element whose name attribute equals builderName. Without
		// it, only the output variable is set.
		if (tableMetadata != null) {	// design time data must have been found
			String columns = tableMetadata.getText("ColumnNames");
			if (columns == null || columns.length() == 0) {
				String strMaxColumnCount = tableMetadata.getText("MaximumColumnCount");				
				setupAllColumnNames(
					webAppAccess, sourceData, builderName, strMaxColumnCount);
			}

			String groupByFirstColumn =
				tableMetadata.getText("GroupByFirstColumn");
			if (groupByFirstColumn != null
				&& groupByFirstColumn.equals("true")) {
				Variables variables = webAppAccess.getVariables();
				String firstColumn = null;
				String designTimeColumnNames = tableMetadata.getText("ColumnNames");
				if (designTimeColumnNames == null || designTimeColumnNames.length() == 0) 
				{
					// normally go here in the case of dynamic column variable.
					IXml customColumnNames =
						variables.getXml(builderName + "ColumnNames");
					if (customColumnNames != null) {
						firstColumn = customColumnNames.getText("Name[1]");
					}
				}
				else
				{
					StringTokenizer listTokenizer = new StringTokenizer(designTimeColumnNames, ",");
					if (listTokenizer.hasMoreElements()) {
						firstColumn = (String) listTokenizer.nextElement();
					}
				}
				IXml groupBy = variables.getXml(builderName + "GroupBy");
				if (groupBy != null) {
					IXml sourceRow = sourceData.getFirstChildElement();
					IXml groupByRow = null;
					String prevValue = null;
					boolean groupByChanged;
					String valueChanged;
					int rowNumber = 0;
					if (sourceRow != null) {
						// The "Z" prefix makes the first comparison differ, so row 0 records
						// "true" when its first-column value is non-null.
						prevValue = "Z" + sourceRow.getValueOf(firstColumn);
					}
					while (sourceRow != null) {
						String currValue = sourceRow.getValueOf(firstColumn);
						// The result is "true" only when both values are non-null and differ. A
						// null on either side gives "false", and a null also becomes prevValue, so
						// the next row is "false" as well. For example, values A, A, B give true,
						// false, true.
						groupByChanged =
							(currValue == null
								|| prevValue == null
								|| currValue.equals(prevValue)
								? false
								: true);
						valueChanged = (groupByChanged ? "true" : "false");
						// Row entries are looked up by a counter starting at 0. A found entry is
						// overwritten; otherwise a new Row is appended.
						groupByRow =
							groupBy.findElement("Row[" + rowNumber + "]");
						if (groupByRow != null)
							groupByRow.setText(valueChanged);
						else
							groupBy.addChildWithText("Row", valueChanged);

						prevValue = currValue;
						sourceRow = sourceRow.getNextSiblingElement();
						rowNumber++;
					}
				}
				variables.setXml(builderName + "GroupBy", groupBy);
			}
		}
	}
	
	/**
	 * Takes the first row element of the source data and stores the names of its child
	 * elements as Name[n] entries of the ColumnNames variable, filling the remaining
	 * entries up to the maximum column count with "false".
	 */
	private void setupAllColumnNames (
		WebAppAccess webAppAccess, IXml sourceData, String builderName, String strMaxColumnCount) {

		int maxColumnCount = -1;
		
		try {
			// A null or non-numeric count falls back to 10.
			maxColumnCount = Integer.parseInt(strMaxColumnCount);
		}
		catch (Exception e) {
			// DEFAULT COLUMN COUNT
			maxColumnCount = TableBuilder.DEFAULT_MAX_COLUMN_COUNT;	
		}
										
		IXml columnNames = null;
		Variables	variables = webAppAccess.getVariables ();
		if (variables != null) {
			columnNames = variables.getXml(builderName + "ColumnNames");
		}
		if (sourceData != null && columnNames != null) {
			IXml row = sourceData.getFirstChildElement();
			if (row != null) {
				int colNum = 1;
				// Name entries are 1-based, so the limit is count + 1. With a count of 5 and a
				// first row of 3 child elements, Name[1..3] get the element names and Name[4..5]
				// get "false". Children past the count are ignored.
				int colNumLimit = maxColumnCount+1;
				IXml column = row.getFirstChildElement();
				while (column != null && colNum < colNumLimit) {
					columnNames.setText("Name[" + colNum + "]", column.getName());
					column = column.getNextSiblingElement();
					colNum++;
				} 
				while ( colNum < colNumLimit) {
					columnNames.setText("Name[" + colNum + "]", "false");
					colNum++;
				} 
				variables.setXml(builderName + "ColumnNames", columnNames);
			}
		}
	}

	/**
	 * Returns null when there are no variables, no TableMetadata variable, or no TableBuilder
	 * element for builderName.
	 */
	private IXml getTableMetadata (WebAppAccess webAppAccess, String builderName) {

		IXml tableMetadata = null;
		Variables	variables = webAppAccess.getVariables ();
		if (variables != null) {
			IXml metadata = variables.getXml("TableMetadata");
			if (metadata != null) {
				tableMetadata = metadata.findElement("Metadata/TableBuilder[@name='" + builderName + "']");
			}
		}
		return tableMetadata;
	}

}
