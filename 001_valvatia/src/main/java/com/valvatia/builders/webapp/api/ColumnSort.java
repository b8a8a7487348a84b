package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Typed wrapper for the ColumnSortBuilder call. Every value is kept in builderInputs under the
 * names defined below.
 */
public class ColumnSort extends BaseBuilderAPI 
{ 
  public ColumnSort( BuilderCall parent, GenContext gc )
  {
    // This ID must match BuilderStaticValues.BuilderDefId.
    super( parent, gc, "com.valvatia.builders.webapp.ColumnSortBuilder" );
    // No inputs are required; getters return null when an input is unset.
    setRequiredInputNames( new String[] {  } );
  }
  // get accessors for the Name builder input
  public String getName() 
  { return builderInputs.getString( BuilderStaticValues.Name, null ); }
  // standard set accessor for the Name builder input
  public void setName( String inputStringName )
  { setStringInput( BuilderStaticValues.Name, inputStringName ); }

  // get accessors for the PageLocation builder input
  public Object getPageLocation() 
  { return builderInputs.getObject( BuilderStaticValues.PageLocation, null ); }
  // standard set accessor for the PageLocation builder input
  public void setPageLocation( Object inputObject )
  { setObjectInput( BuilderStaticValues.PageLocation, inputObject ); }

  // get accessors for the DataToSort builder input
  public String getDataToSort() 
  { return builderInputs.getString( BuilderStaticValues.DataToSort, null ); }
  // standard set accessor for the DataToSort builder input
  public void setDataToSort( String inputStringDataToSort )
  { setStringInput( BuilderStaticValues.DataToSort, inputStringDataToSort ); }

  // get accessors for the CollectionBeanClassName builder input
  public String getCollectionBeanClassName() 
  { return builderInputs.getString( BuilderStaticValues.CollectionBeanClassName, null ); }
  // standard set accessor for the CollectionBeanClassName builder input
  public void setCollectionBeanClassName( String inputStringCollectionBeanClassName )
  { setStringInput( BuilderStaticValues.CollectionBeanClassName, inputStringCollectionBeanClassName ); }

  // get accessors for the CollectionBeanGetter builder input
  public String getCollectionBeanGetter() 
  { return builderInputs.getString( BuilderStaticValues.CollectionBeanGetter, null ); }
  // standard set accessor for the CollectionBeanGetter builder input
  public void setCollectionBeanGetter( String inputStringCollectionBeanGetter )
  { setStringInput( BuilderStaticValues.CollectionBeanGetter, inputStringCollectionBeanGetter ); }

  // get accessors for the Column builder input
  public String getColumn() 
  { return builderInputs.getString( BuilderStaticValues.Column, null ); }
  // standard set accessor for the Column builder input
  public void setColumn( String inputStringColumn )
  { setStringInput( BuilderStaticValues.Column, inputStringColumn ); }

  // get accessors for the ColumnText builder input
  public String getColumnText() 
  { return builderInputs.getString( BuilderStaticValues.ColumnText, null ); }
  // standard set accessor for the ColumnText builder input
  public void setColumnText( String inputStringColumnText )
  { setStringInput( BuilderStaticValues.ColumnText, inputStringColumnText ); }

  // get accessors for the DataType builder input
  public String getDataType() 
  { return builderInputs.getString( BuilderStaticValues.DataType, null ); }
  // standard set accessor for the DataType builder input
  public void setDataType( String inputStringDataType )
  { setStringInput( BuilderStaticValues.DataType, inputStringDataType ); }

  // get accessors for the DateFormat builder input
  public String getDateFormat() 
  { return builderInputs.getString( BuilderStaticValues.DateFormat, null ); }
  // standard set accessor for the DateFormat builder input
  public void setDateFormat( String inputStringDateFormat )
  { setStringInput( BuilderStaticValues.DateFormat, inputStringDateFormat ); }

  public interface BuilderStaticValues 
  {
    String BuilderDefId = "com.valvatia.builders.webapp.ColumnSortBuilder";
    String Name = "Name";
    String PageLocation = "PageLocation";
    String DataToSort = "DataToSort";
    String CollectionBeanClassName = "CollectionBeanClassName";
    String CollectionBeanGetter = "CollectionBeanGetter";
    String Column = "Column";
    String ColumnText = "ColumnText";
    String DataType = "DataType";
    /**
     * DTVAL_ values go with DataType and must be passed with their exact case, for example
     * "CaseInsensitive" rather than "caseinsensitive".
     */
    String DTVAL_CaseInsensitive = "CaseInsensitive";
    String DTVAL_CaseSensitive = "CaseSensitive";
    String DTVAL_Date = "Date";
    String DTVAL_Numbers = "Numbers";
    /**
     * DateFormat is a plain string input. This class does not check it against any date pattern.
     */
    String DateFormat = "DateFormat";
    /**
     * DateSample has a name constant but no getter or setter in this class.
     */
    String DateSample = "DateSample";
  }
}
