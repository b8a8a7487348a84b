package com.valvatia.services.base;

import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * Mimic the methods of a PreparedStatement used for returning results,
 * parsing a TaggedData set returned from a procedure.
 */
public class TDPreparedStatement
  implements StatementEnumeration
{
  private TaggedData td;

  /**
   * The current ResultSet or UpdateCount child, or null once none remain.
   */
  private TaggedData curReturn;

  /*
   * Position curReturn on the first ResultSet or UpdateCount child.
   */
  TDPreparedStatement(TaggedData tdDataSet)
  {
    this.td = tdDataSet;
    this.curReturn = td.getFirstElementChild();
    // Other children are skipped, so the cursor only ever rests on a result element.
    skipGarbage();
  }

  public boolean isResultSet() throws SQLException
  {
    // Needs a current element. Call it only while execute() returns false.
    if (curReturn.getElementName().equals("ResultSet")) {
      return true;
    } else {
      return false;
    }
  }

  public ResultSet getResultSet() throws IllegalStateException
  {
    if (curReturn.getElementName().equals("ResultSet")) {
      TaggedData tdRS = curReturn;
      return TDResultSetFactory.getTDResultSet(tdRS);
    } else {
        throw new IllegalStateException(Messages.getString("TDPreparedStatement.0"));
    }
  }

  public int getUpdateCount() throws IllegalStateException
  {
    if (
        curReturn != null &&
        curReturn.getElementName().equals("UpdateCount")) {
      TaggedData tdCount = curReturn.getFirstElementChild();
      // The count is read from the first child of the UpdateCount element.
      return tdCount.getElementInteger("Count");
    } else {
      // -1 both when nothing remains and when the current element is a ResultSet.
      return -1;
    }
  }

  /*
   * Returns true when no result element remains.
   */
    public boolean execute()
    {
        return curReturn == null;
    }
  /*
   * Advance to the next result element and return true if it is a result set.
   */
    public boolean getMoreResults()
    {
        // Must not be called once the end is reached, because curReturn is then null.
        curReturn = curReturn.getNextElementSibling();
        skipGarbage();
        // False both for an UpdateCount and for the end. Use execute() or getUpdateCount() to tell
        // them apart.
        return (curReturn != null && curReturn.getElementName().equals("ResultSet"));
    }

    void skipGarbage()
    {
        while (curReturn != null && !curReturn.getElementName().equals("ResultSet") && !curReturn.getElementName().equals("UpdateCount"))
            curReturn = curReturn.getNextElementSibling();
    }
}
