/*
 * Gives typed access to the inputs of a com.valvatia.builders.webapp.TableBuilder call, kept in
 * the inherited builderInputs. Apart from the Object PageLocation and the boolean
 * GroupByFirstColumn, every input is read and written as a string, including the counts and
 * widths. String and Object getters fall back to null and the boolean getter to false. The
 * constructor binds the instance to its BuilderCall and GenContext and declares no required
 * inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class Table extends BaseBuilderAPI
{
  /**
   * Unlike the other builder APIs in this package, every constant here is an input key; none lists
   * allowed values. The accessors spell the same keys as literals.
   */
  public interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.TableBuilder";

    public static final String Name = "Name";

    public static final String PageLocation = "PageLocation";

    public static final String SourceData = "SourceData";

    public static final String Columns = "Columns";

    public static final String RowIndex = "RowIndex";

    public static final String RowCount = "RowCount";

    public static final String GroupByFirstColumn = "GroupByFirstColumn";

    public static final String DataRowIndent = "DataRowIndent";

    public static final String TableWidth = "TableWidth";

    public static final String BorderWidth = "BorderWidth";

    public static final String TableStyleClass = "TableStyleClass";

    public static final String TitleBarStyleClass = "TitleBarStyleClass";

    public static final String TitleBarColor = "TitleBarColor";

    public static final String AlternatingRowClasses = "AlternatingRowClasses";

    public static final String AlternatingRowColors = "AlternatingRowColors";

    public static final String HiddenRowIDTag = "HiddenRowIDTag";

    public static final String HTMLPage = "HTMLPage";

    public static final String MaximumColumnCount = "MaximumColumnCount";
  }

  public String getName()
  {
    return builderInputs.getString("Name", null);
  }

  public void setName(String value)
  {
    setStringInput("Name", value);
  }

  /**
   * PageLocation is the only untyped input, read with getObject and a null fallback.
   */
  public Object getPageLocation()
  {
    return builderInputs.getObject("PageLocation", null);
  }

  public void setPageLocation(Object value)
  {
    setObjectInput("PageLocation", value);
  }

  public String getSourceData()
  {
    return builderInputs.getString("SourceData", null);
  }

  public void setSourceData(String value)
  {
    setStringInput("SourceData", value);
  }

  /**
   * Columns is a single string, not a list, and is returned exactly as stored.
   */
  public String getColumns()
  {
    return builderInputs.getString("Columns", null);
  }

  public void setColumns(String value)
  {
    setStringInput("Columns", value);
  }

  public String getRowIndex()
  {
    return builderInputs.getString("RowIndex", null);
  }

  public void setRowIndex(String value)
  {
    setStringInput("RowIndex", value);
  }

  /**
   * RowCount is stored and returned as a String, as are RowIndex, DataRowIndent, TableWidth,
   * BorderWidth and MaximumColumnCount. Nothing here parses them, so a non-numeric value passes
   * through unchanged.
   */
  public String getRowCount()
  {
    return builderInputs.getString("RowCount", null);
  }

  public void setRowCount(String value)
  {
    setStringInput("RowCount", value);
  }

  /**
   * GroupByFirstColumn is the only boolean input and falls back to false when unset.
   */
  public boolean getGroupByFirstColumn()
  {
    return builderInputs.getBoolean("GroupByFirstColumn", false);
  }

  public void setGroupByFirstColumn(boolean value)
  {
    setBooleanInput("GroupByFirstColumn", value);
  }

  public String getDataRowIndent()
  {
    return builderInputs.getString("DataRowIndent", null);
  }

  public void setDataRowIndent(String value)
  {
    setStringInput("DataRowIndent", value);
  }

  public String getTableWidth()
  {
    return builderInputs.getString("TableWidth", null);
  }

  public void setTableWidth(String value)
  {
    setStringInput("TableWidth", value);
  }

  public String getBorderWidth()
  {
    return builderInputs.getString("BorderWidth", null);
  }

  public void setBorderWidth(String value)
  {
    setStringInput("BorderWidth", value);
  }

  public String getTableStyleClass()
  {
    return builderInputs.getString("TableStyleClass", null);
  }

  public void setTableStyleClass(String value)
  {
    setStringInput("TableStyleClass", value);
  }

  public String getTitleBarStyleClass()
  {
    return builderInputs.getString("TitleBarStyleClass", null);
  }

  public void setTitleBarStyleClass(String value)
  {
    setStringInput("TitleBarStyleClass", value);
  }

  public String getTitleBarColor()
  {
    return builderInputs.getString("TitleBarColor", null);
  }

  public void setTitleBarColor(String value)
  {
    setStringInput("TitleBarColor", value);
  }

  /**
   * AlternatingRowClasses and AlternatingRowColors are each one string; any splitting into per-row
   * values happens outside this class.
   */
  public String getAlternatingRowClasses()
  {
    return builderInputs.getString("AlternatingRowClasses", null);
  }

  public void setAlternatingRowClasses(String value)
  {
    setStringInput("AlternatingRowClasses", value);
  }

  public String getAlternatingRowColors()
  {
    return builderInputs.getString("AlternatingRowColors", null);
  }

  public void setAlternatingRowColors(String value)
  {
    setStringInput("AlternatingRowColors", value);
  }

  public String getHiddenRowIDTag()
  {
    return builderInputs.getString("HiddenRowIDTag", null);
  }

  public void setHiddenRowIDTag(String value)
  {
    setStringInput("HiddenRowIDTag", value);
  }

  public String getHTMLPage()
  {
    return builderInputs.getString("HTMLPage", null);
  }

  public void setHTMLPage(String value)
  {
    setStringInput("HTMLPage", value);
  }

  public String getMaximumColumnCount()
  {
    return builderInputs.getString("MaximumColumnCount", null);
  }

  public void setMaximumColumnCount(String value)
  {
    setStringInput("MaximumColumnCount", value);
  }

  /**
   * Passes parent, gc and an id equal to BuilderDefId to BaseBuilderAPI.
   */
  public Table(BuilderCall parent, GenContext gc)
  {
    super(parent, gc, "com.valvatia.builders.webapp.TableBuilder");
    // The empty array declares none of the table inputs required.
    setRequiredInputNames(new String[] {});
  }
}
