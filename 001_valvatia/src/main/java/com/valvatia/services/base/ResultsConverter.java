package com.valvatia.services.base;

import java.sql.ResultSet;
import java.util.Vector;

import org.w3c.dom.DOMException;

/**
 * Turns TaggedData into Results/ResultSet trees with the same shape as database query output.
 */
public class ResultsConverter {

  // *** ACTIONS TIER TAGS ***
  public static final String tagResults = "Results";
  public static final String tagResultSet = "ResultSet";
  public static final String tagUpdateCount = "UpdateCount";
  public static final String tagCount = "Count";
  public static final String tagResultSetMetaData = "ResultSetMetaData";
  public static final String tagColumnMetaData = "ColumnMetaData";
  public static final String tagTableName = "TableName";
  public static final String tagName = "Name";
  public static final String tagLabel = "Label";
  public static final String tagTypeName = "TypeName";
  public static final String tagType = "Type";
  public static final String tagPrecision = "Precision";
  public static final String tagScale = "Scale";
  public static final String tagDisplaySize = "DisplaySize";
  public static final String tagDataTable = "DataTable";
  public static final String tagRow = "Row";
  public static final String tagExpressionName = "Expr";
  public static final String tagNull = "null";

  /*
   * Convert a generic, arbitrary TaggedData tree into an actions-like tree.
   */
  public static void
  genericResultIfy(TaggedData out, TaggedData in)
  throws IllegalArgumentException, DOMException {
    // Each child of in is a row and each grandchild a column. Column names come from the first row
    // only.
    if (in == null || out == null) {
      throw new IllegalArgumentException(Messages.getString("ResultsConverter.18"));
    }

    TaggedData results = out.addElement(tagResults);
    TaggedData resultSet = results.addElement(tagResultSet);
    resultSet.setAttribute("DataType", "ResultSet");
    ReturnVal retVal = new ReturnVal();


    // next generate the <ResultSetMetaData>
    createMetaData(resultSet, in, retVal);

    // Next do the rows and cache the size of each column
    TaggedData dataTable = resultSet.addElement(tagDataTable);
    TaggedData curRowIn = in.getFirstElementChild();
    // Holds the longest text seen for each column. A column that is null in every row stays 0.
    int[] Lengths  = new int[retVal.attNames.length]; // Default all to zeros
    while (curRowIn != null) {
      // for each Row
      TaggedData curRowOut = dataTable.addElement(tagRow);
      TaggedData attIn = curRowIn.getFirstElementChild();
      // Matching is in order because attIn moves only when a column matches. With columns
      // A,B,C and a row holding A,C: A matches, B meets C and is null, then C matches.
      // Extra children are ignored.
      for (int i = 0; i < retVal.attNames.length; i++) {
        if (attIn != null && retVal.attNames[i].equals(attIn.getElementName())) {
          String s = attIn.getElementTextValue();
          curRowOut.addElementWithText(retVal.attNames[i], s);
          if (s.length() > Lengths[i]) {
            Lengths[i] = s.length();
          }
        }
        else {
          TaggedData attOut = curRowOut.addElement(retVal.attNames[i]);
          // An absent value is written as an empty element marked null="1", so every row has every
          // column.
          attOut.setAttribute(tagNull, "1");
        }
        if (attIn != null && retVal.attNames[i].equals(attIn.getElementName())) {
          attIn = attIn.getNextElementSibling();
        }
      }
      curRowIn = curRowIn.getNextElementSibling();
     }

    // Now go back and update the Columns MetaData
    for (int i =0; i < Lengths.length; i++) {
      TaggedData td = (TaggedData)retVal.dispSize.elementAt(i);
      td.addText(Integer.toString(Lengths[i]));
    }
  }

  // return a ResultSet created from a TaggedData set.
  public static ResultSet getResultSet(TaggedData in)
  {
      ResultSet rs;
      String dataType = in.getAttribute("DataType");
      // Input already tagged DataType="ResultSet" is read as is. Anything else gets metadata built
      // in a detached tree first.
      if (dataType != null && dataType.equals("ResultSet"))
      {
        rs = TDResultSetFactory.getTDResultSet(in);
      }
      else
      {
        TaggedData tdRSMD = createMetaData(null, in, null);
        rs = TDResultSetFactory.getTDResultSet(tdRSMD, in);
      }
      return rs;
  }
  static class ReturnVal {
    String[] attNames;
    Vector dispSize;
  }

  /*
   * @return The TaggedData representing the Meta Data
   */
  public static TaggedData
  createMetaData(TaggedData out, TaggedData in, ReturnVal retVal) {
    if (retVal == null) {
      retVal = new ReturnVal();
    }
    // A null out gives the metadata a fresh holder, and a null retVal keeps the names and sizes
    // local.
    if (out == null)
    {
      out = new TaggedData();
    }
    TaggedData rsMetaData = out.addElement(tagResultSetMetaData);
    TaggedData curRowIn = in.getFirstElementChild();
    if (curRowIn != null)
    {
      // Figure out metadata
      retVal.attNames = curRowIn.getChildrenElementNames();
      retVal.dispSize = setupMetadata(in.getElementName(), rsMetaData, retVal.attNames);
    }
    else
    {
      // With no rows there are zero columns, and the metadata element stays empty.
      retVal.attNames = new String[0];
      retVal.dispSize = new Vector();
    }
    return rsMetaData;
  }

  /*
   * Create a <ColumnMetaData> element for each name in attributes
   * @param tableName The name of the table for which this metadata is being created
   * @param rsMetaData All columns will be added as children of this tagged data
   * @return The DisplaySize tagged data elements created, one for each name in attributes
   */
 static Vector
  setupMetadata(
    String tableName, TaggedData rsMetaData, String attributes[])
  {
    Vector v = new Vector();
    for (int i = 0; i < attributes.length; i++) {
      TaggedData colMetaData = rsMetaData.addElement(tagColumnMetaData);
      colMetaData.addElementWithText(tagTableName, tableName);
      colMetaData.addElementWithText(tagName, attributes[i]);
      colMetaData.addElementWithText(tagLabel, attributes[i]);
    // Every column is typed as varchar
      colMetaData.addElementWithText(tagTypeName, "varchar");
      // 12 is the value of java.sql.Types.VARCHAR, matching the varchar type name.
      colMetaData.addElementWithText(tagType  , "12");
      colMetaData.addElementWithText(tagPrecision, "0");
      colMetaData.addElementWithText(tagScale, "0");

      // Finally create the Display Size for this element
      v.addElement(colMetaData.addElement(tagDisplaySize));
    }
    return v;
  }
}
