package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The SQL Transform To XML Base Helper class consolidates common logic in the SQL
 * Transform To XML Builder methods.
 */

public class SqlTransformToXmlBaseHelper {
	/* Result Set scrollability*/
	public static final int FIRST_ROW = 1;
	/**
	 * toXml treats a lastRow of exactly -1 as all remaining rows. FIRST_ROW is 1 because JDBC
	 * numbers rows from 1.
	 */
	public static final int LAST_ROW = -1;
	
	/* Properties */
	protected String nameSpacePrefix            = "cns";
	protected String builderName                = null;
	protected String topElementName             = null;
	protected String rowElementName             = null;
	protected boolean useColumnLabels           = false;
	protected String schemaTargetNameSpace      = null;
	protected String refreshMethodName          = null;
	protected String xmlVariableName            = null;
	protected boolean createVerboseXml          = false;
	protected boolean generateSchema            = false;
	protected String schemaVariableName         = null;
	protected boolean generateMetaData          = false;
	protected String metaDataVariableName       = null;
	protected boolean logSqlWarnings            = false;
	protected boolean logServerStats            = false;
	protected boolean fireExecutionEvents       = false;
	protected SqlDataSource dataSourceHelper    = null;
	protected SqlStatement statementHelper      = null;
	protected int builderStatsIndex             = -1;

	/*---------------------------[ Utility Methods ]-------------------------*/

	/**
	 * Suppresses (i.e. converts to null) a blank (including all spaces,
	 * tabs, etc.) string.
	 * 
	 * @param value A string (possibly blank) to suppress.
	 * @return A non-blank string or null.
	 */
	protected String suppressBlankString(String value) {
		// A non-blank value is returned untrimmed, so "  Employee " keeps its spaces.
		return (((value == null) || (value.trim().length() == 0)) ? 
			null : value);
	}

	/**
	 * Internal method that defines a meaningful name suitable to display
	 * in error messages to the developer.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param builderName A meaningful name suitable to display in error messages 
	 * to the developer.
	 */
	public void setName(String builderName) {
		this.builderName = suppressBlankString(builderName);
	}
	   
	/**
	 * XML element name of the top of the document, encapsulating the
	 * entire result set.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param topElementName XML element name of the top of the document.
	 */
	public void setTopElementName(String topElementName) {
		this.topElementName = suppressBlankString(topElementName);
	}
	
	/**
	 * XML element name to be used for the items listed directly under the
	 * TopElementName, which means immediately beneath the top of the doc.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param rowElementName The XML element name of the row items.
	 */
	public void setRowElementName(String rowElementName) {
		this.rowElementName = suppressBlankString(rowElementName);
	}
	
	/**
	 * Determines if the Builder should use SQL aliases rather than the
	 * underling database names to derive the user understandable element
	 * names.  For example using the Employees table, if UseColumnLabels is FALSE the
	 * Builder would use the actual catalog lookup name: Employees.Name,
	 * while if UseColumnLabels is TRUE the builder would use the SQL
	 * aliased name: [Name == PersonName] which would contain the
	 * string value: PersonName.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param useColumnLabels True indicates column labels should be used.
	 */
	public void setUseColumnLabels(Boolean useColumnLabels) {
		// A null Boolean counts as false, as in every other flag setter here.
		this.useColumnLabels =
			((useColumnLabels == null) ? false :
			 useColumnLabels.booleanValue());
	}
	
	/**
	 * Location used during generation of the XSD Schema for the 
	 * SQL Transform To XML Builder.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param schemaTargetNameSpace the Target Name Space used when
	 * generating dynamic XSD Schema.
	 */
	public void setSchemaTargetNameSpace(String schemaTargetNameSpace) {
		this.schemaTargetNameSpace = suppressBlankString(schemaTargetNameSpace);
	}
	   
	/**
	 * Name of the method to call if the XML value or its schema changes
	 * while the application is running.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param refreshMethodName Method to called when the XML Value (or its
	 * schema) changes while the application is running.
	 */
	public void setRefreshMethodName(String refreshMethodName) {
		this.refreshMethodName = suppressBlankString(refreshMethodName);
	}
   
	/**
	 * Name of the WebApp XML Variable the SQL Transform To XML Builder
	 * should use to store the content of the result set (in the form of
	 * XML).
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param xmlVariableName Name of the WebApp XML Variable where 
	 * results are to be stored.
	 */
	public void setXmlVariableName(String xmlVariableName) {
		this.xmlVariableName = suppressBlankString(xmlVariableName);
	}
	
	/**
	 * Used to toggle between short and verbose (prolific) XML results.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param createVerboseXml True indicates verbose (prolific) XML 
	 * should be created.
	 */
	public void setCreateVerboseXml(Boolean createVerboseXml) {
		this.createVerboseXml =
			((createVerboseXml == null) ? false :
			 createVerboseXml.booleanValue());
	}
	
	/**
	 * Determines whether or not the Builder should generate a DOM 
	 * representation of the XSD Schema from the build time statement.  
	 * The name of the generated variable is set using the property
	 * SchemaVariableName.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param generateSchema true indicates a schema should 
	 * also be generated.
	 */
	public void setGenerateSchema(Boolean generateSchema) {
		this.generateSchema =
			((generateSchema == null) ? false :
			 generateSchema.booleanValue());
	}
	
	/**
	 * Name of the WebApp XML Variable the SQL Transform To XML Builder 
	 * should use to store the schema of the result set (in the form of 
	 * XML.)  Required when GenerateSchema is set.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param schemaVariableName Name of the WebApp XML Variable to use to 
	 * store the schema of the result set (in the form of XML.)
	 */
	public void setSchemaVariableName(String schemaVariableName) {
		this.schemaVariableName = suppressBlankString(schemaVariableName);
	}
	
	/**
	 * Determines whether or not the Builder should generate a DOM
	 * representation of the MetaData at builder execution.  The name of 
	 * the generated variable is set using the property MetaDataVariableName.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param generateMetaData true indicates meta data should also 
	 * be generated.
	 */
	public void setGenerateMetaData(Boolean generateMetaData) {
	    this.generateMetaData =
	        ((generateMetaData == null) ? false : 
	         generateMetaData.booleanValue());
	}
	
	/**
	 * The variable name the builder will use to output any meta data related
	 * to the execution of the statement (ex. ColumnCount, JdbcType, etc.)  The
	 * WebApp XML Variable.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param metaDataVariableName The variable name (used if GenerateMetaData is
	 * set to TRUE), name used to create the resultant concrete variable 
	 * containing the DOM representation of the statement meta data.
	 */
	public void setMetaDataVariableName(String metaDataVariableName) {
		this.metaDataVariableName = suppressBlankString(metaDataVariableName);
	}
	
	/**
	 * Boolean property which determines if executing a given SQL Statement
	 * should cause a warning message to be printed to the application logger 
	 * if any SQL Warnings are triggered.  The default value is FALSE.
	 * 
	 * @param logSqlWarnings Boolean value set to true to print warnings to
	 * the log.
	 */
	public void setLogSqlWarnings(Boolean logSqlWarnings) {
	    this.logSqlWarnings = 
	        ((logSqlWarnings == null) ? false : logSqlWarnings.booleanValue());
	}
	
	/**
	 * Boolean property which determines if execution information is written
	 * to the application server log after each executing of a given SQL
	 * Statement.  The default value is FALSE.
	 * 
	 * @param logServerStats Boolean value set to true to print server statistics
	 * to the log.
	 */
	public void setLogServerStats(Boolean logServerStats) {
	    this.logServerStats = 
	        ((logServerStats == null) ? false : logServerStats.booleanValue());
	}
	
	/**
	 * Fire the SqlStatementExecuted event when true.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param fireExecutionEvents True to fire the SqlStatementExecuted event;
	 * null is treated as false.
	 */
	public void setFireExecutionEvents(Boolean fireExecutionEvents) {
	    this.fireExecutionEvents =
	        ((fireExecutionEvents == null) ?
	         false : fireExecutionEvents.booleanValue());
	}
	
	/**
	 * A Data Source Helper encapsulates information associated with 
	 * creating a new, or lookup an existing, connection within the
	 * application server's JDBC connection pool.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param dataSourceHelper Info on Data Sources required to establish.
	 */
	public void setDataSourceHelper(SqlDataSource dataSourceHelper) {
		this.dataSourceHelper = dataSourceHelper;
	}
	
	/**
	 * Sets the SQL Statement Helper, which encapsulates the logic to
	 * obtain (or create) a SQL Statement and submit that statement to
	 * the site's database to be executed.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @param statementHelper SQL statement helper.
	 */
	public void setStatementHelper(SqlStatement statementHelper) {
		this.statementHelper = statementHelper;
	}
	
	/**
	 * Wraps all of the "required" property check methods to avoid 
	 * duplicate code.  Throws a WebAppRuntimeException for the first
	 * missing required property.
	 */
	protected void validateBaseClassState() {
		/* NameSpacePrefix Check */
		if ((nameSpacePrefix == null) || (nameSpacePrefix.trim().length() == 0)) {
			// The checks run in this order and only the first failure is reported. nameSpacePrefix
			// starts as "cns" and nothing in this class changes it.
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.0")); //$NON-NLS-1$
		/* builderName Check */
		} else if ((builderName == null) || (builderName.trim().length() == 0)) {
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.1")); //$NON-NLS-1$
		/* topElementName Check */
		} else if ((topElementName == null) || (topElementName.trim().length() == 0)) {
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.2")); //$NON-NLS-1$
		/* rowElementName Check */
		} else if ((rowElementName == null) || (rowElementName.trim().length() == 0)) {
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.3")); //$NON-NLS-1$
		/* schemaTargetNameSpace Check */
		} else if ((schemaTargetNameSpace == null) || (schemaTargetNameSpace.trim().length() == 0)) {
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.4")); //$NON-NLS-1$
		/* xmlVariableName Check */
		} else if ((xmlVariableName == null) || (xmlVariableName.trim().length() == 0)) {
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.5")); //$NON-NLS-1$
		/* GenerateSchema Check */
		} else if (generateSchema && ((schemaVariableName == null) || (schemaVariableName.trim().length() == 0))) {
			// The schema and metadata variable names are required only when their generate flag is
			// on.
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.6")); //$NON-NLS-1$
		/* GenerateMetaData Check */
		} else if (generateMetaData && ((metaDataVariableName == null) || (metaDataVariableName.trim().length() == 0))) {
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.7")); //$NON-NLS-1$
		/* dataSourceHelper Check */
		} else if (dataSourceHelper == null) {
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.8")); //$NON-NLS-1$
		/* statementHelper Check */
		} else if (statementHelper == null) {
			// refreshMethodName and the logging and event flags are not checked here.
			throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.9")); //$NON-NLS-1$
		}
	}
	   
	/**
	 * Convert a string, often taken from a database metadata attribute and
	 * convert to an XML element name that contains only letters, digits and
	 * the '_' character.  Important since not all character strings are
	 * valid element names.
	 * 
	 * @param columnName A name, taken from the result set metadata that used
	 * to uniquely identify a database column.
	 * 
	 * @return A simple XML element name.
	 */
	protected static String toSimpleXmlElementName(String columnName) {
		/* Short-circuit */
		if (columnName == null) {
			// In short output getElementName keeps this null, which lets determineElementNames
			// fall back to the column name.
			return null;
		}
		
		/* Copy the characters of the input string, but translate all
		 * non-alpha-numeric characters to '_'. */
		char[] elementName = columnName.toCharArray();
		for (int i = 0; i < elementName.length; i++) {
			// Character.isLetterOrDigit accepts any Unicode letter or digit, so non-ASCII letters
			// are kept. Each char maps to exactly one char and the length is unchanged:
			// "Employees.Name" becomes "Employees_Name".
			if (! Character.isLetterOrDigit(elementName[i])) {
				elementName[i] = '_';
			}
		}
		
		/* Return the copy. */
		return new String(elementName);
	}
	
	/**
	 * Construct the element name, prefixing the given name with the XML Builder's
	 * name space designator, as long as prolific output is requested.
	 * @param createVerboseXml CreateVerboseXml flag.
	 * @param name Pure (without a namespace) name of the XML element.
	 * @return Verbose or non-verbose element name.
	 */
	protected String getElementName (boolean createVerboseXml, String name) {
        /* Check state */
        validateBaseClassState();

        // The state check above runs on every call, so building any name throws when a required
        // property is unset.
        String elementName = name;
        
        if (createVerboseXml) {
            // Example: prefix "cns" and name "Employee" give "cns:Employee". Short output leaves
            // "Employee" unprefixed and relies on the default xmlns of the top element instead.
            elementName = StringUtil.strcat(nameSpacePrefix, ":", name);
        }
        
        return elementName;
	}
	
	/**
	 * Reverse the name space transform implemented by getElementName(). If 
	 * elementName starts with the name space prefix (i.e. cns:), then
	 * remove the prefix.  Otherwise this the original elementName.  Null
	 * is acceptable for the supplied "elementName".
	 * @param elementName Element name to test whether any namespace
	 * is attached.
	 * @return element name after the namespace prefix is removed.
	 */
	protected String removeNameSpace (String elementName) {
        /* Check state */
        validateBaseClassState();
        
		String unadornedName = elementName;

		if ((elementName != null) 
		&&  elementName.startsWith(StringUtil.strcat(nameSpacePrefix, ":"))) {
		    
		    // Example: with prefix "cns", "cns:Employee" has endOfPrefix 4 and becomes "Employee".
		    // A name with another prefix, or with none, is returned unchanged.
		    int endOfPrefix = nameSpacePrefix.length() + 1;
	        unadornedName = elementName.substring(endOfPrefix);
		}
		
		return unadornedName;
	}
	
	/**
	 * Get an array of suitable element names for the current result set.
	 * The names are either column labels of column names depending upon 
	 * the setting of the useColumnLabels flag.
	 * 
	 * @return Array of suitable XML Element Names.
	 * @throws SQLException 
	 */
	protected String[] determineElementNames(boolean createVerboseXml, ResultSet resultSet) 
	throws SQLException {
        /* Check state */
        validateBaseClassState();
		
		/* Extract metadata */
		ResultSetMetaData metaData = resultSet.getMetaData();
		int columns = metaData.getColumnCount();
		
		/* Loop through the columns in the result set. */
		String[] elementNames = new String[columns];
		// JDBC columns are numbered from 1 and array slots from 0.
		for (int column = 1; column <= columns; column++) {
			if (useColumnLabels) {
				elementNames[column-1] =
                    getElementName(createVerboseXml,
                            toSimpleXmlElementName(metaData.getColumnLabel(column)));
			}
			// The column name is used when useColumnLabels is false, or when the label step left
			// the slot null.
			if (elementNames[column-1] == null) {
				/* If useColumnLabels is false -or- if the dynamically generated
				 * column label is null, use the column name instead. */
				elementNames[column-1] = 
                    getElementName(createVerboseXml,
                            toSimpleXmlElementName(metaData.getColumnName(column)));
			}
		}
		
		/* Return the array of column labels or names. */
		return elementNames;
	}
	
	/**
	 * Get an array of suitable element transforms for the current result set.
	 * 
	 * @return Array of suitable XML Element Transforms.
	 * @throws SQLException 
	 */
	protected String[] determineElementTransforms(ResultSet resultSet,
	                                              IXml statementMetaData) 
	throws SQLException {
        /* Check state */
        validateBaseClassState();
	    
		/* Default to null */
		String[] elementTransforms = null;
		
		
		/* Short-circuit */
		if ((resultSet == null) || (statementMetaData == null)) {
			// Null means no custom transforms. Callers treat a null array, like a null slot in a
			// non-null array, as the default conversion for that column.
			return elementTransforms;
		}
		
		
		/* Get element containing the transforms */
		IXml resultSetTransforms = 
		    statementMetaData.findElement("CustomTransforms");
		List transformList = (resultSetTransforms == null) ? null : 
		    resultSetTransforms.getChildren();
		
		// An empty CustomTransforms list also returns null, without reading the result set
		// metadata.
		if ((transformList != null) && (transformList.size() > 0)) {
			/* Get the column count, used to validate transforms and to
			 * allocate array, if transformList is non-empty */
			ResultSetMetaData metaData = resultSet.getMetaData();
			int columnCount = metaData.getColumnCount();
			elementTransforms = new String[columnCount];
			
			
			/* Invalid input is reported by throwing exceptions. */
			for (Iterator i = transformList.iterator(); i.hasNext();) {
				IXml transform = (IXml) i.next();
				
				String column = transform.getText("Column");
				String transformMethod = 
				    transform.getText("TransformMethod");
				
				// The blank checks use length, not trim. A column of spaces therefore reaches
				// parseInt and is reported as not a number.
				if ((column == null) || (column.length() == 0)) {
					String fmt = Messages.getString("SqlTransformToXmlBaseHelper.10");
					throw new WebAppRuntimeException(StringUtil.printf(fmt, builderName));
				} else if ((transformMethod == null) || (transformMethod.length() == 0)) {
					String fmt = Messages.getString("SqlTransformToXmlBaseHelper.11");
					throw new WebAppRuntimeException(StringUtil.printf(fmt, builderName));
				}
				
				try {
					int columnValue = Integer.parseInt(column);
					
					// Only numbers below 1 are rejected. A column past the last result column is
					// skipped without error. The exception thrown here is not a
					// NumberFormatException, so the catch below passes it through unchanged.
					if (columnValue < 1) {
						throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlBaseHelper.12"), builderName));
					} else if (columnValue <= columnCount) {
						// Transform columns are 1-based and the array is 0-based, so column 3 goes
						// in slot 2. When a column is listed twice, the last method listed wins.
						elementTransforms[columnValue-1] = transformMethod;
					}
				} catch (NumberFormatException nfe) {
					String fmt = Messages.getString("SqlTransformToXmlBaseHelper.13");
					throw new WebAppRuntimeException(StringUtil.printf(fmt, builderName));
				}
			}
		}

		/* Return the array of transform method names. */
		return elementTransforms;
	}
	
	/**
	 * Return a String version of the column NULLability.
	 * 
	 * @param metaData Result set meta data
	 * @param column Column in the result set.
	 * @return "true", "false", or "unknown"
	 * @throws SQLException 
	 */
	protected static String getNullability(ResultSetMetaData metaData, int column) 
	throws SQLException {
		// Maps the three JDBC nullability constants to text; any other value is an error.
		switch (metaData.isNullable(column)) {
			case ResultSetMetaData.columnNoNulls:
				return "false";
			case ResultSetMetaData.columnNullable:
				return "true";
			case ResultSetMetaData.columnNullableUnknown:
				return "unknown";
			default:
				/* Will only encounter this error if the JDBC driver
				 * violates the JDBC specification, it's better to
				 * explicitely signal than return an erroneous value. */
				throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlBaseHelper.14"), //$NON-NLS-1$
                    Integer.toString(metaData.isNullable(column))));

		}
	}

	/**
	 * Translate a Object (retrieved from a result set using getObject()
	 * into an XML document encapsulating the data's value.  BINARY and
	 * VARBINARY data is expected as a byte array.
	 * 
	 * @param jdbcType Expected result set data type.
	 * @param value Data element, as return by the JDBC driver.
	 * @param elementName Name given to the resultant element. 
     * @return IXml encapsulating the data element, or null for types that
     * are not serialized.
     */
    protected IXml toXml(boolean createVerboseXml, 
            int jdbcType, Object value, String elementName) {
        /* Check state. */
        validateBaseClassState();
        
        /* Default result */
		IXml resultXml = null;
		
		switch (jdbcType)
		{
			case Types.BIT:
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			// The default label sits among the text-like cases. Case labels match wherever default
			// is placed, so BINARY and the ignored types below still reach their own branches.
			// Every type named nowhere in this switch, vendor codes included, is written with
			// toString().
			default:

                resultXml = XmlUtil.create(elementName);
                if (value == null) {
                    // xsi:nil relies on the xsi prefix that the top element always declares, in
                    // verbose and short output alike.
                    resultXml.setAttribute("xsi:nil","true");
                } else {
                    resultXml.addText(value.toString());
                }
                
                if (createVerboseXml) {
                    // Only verbose output carries xsi:type. Schemas built from short sample data
                    // therefore find no type and fall back to xsd:anyType.
                    resultXml.setAttribute("xsi:type",
                        SqlUtilities.toXsdType(jdbcType));
                }
			
                break;
			
			/* Binary values are converted to text using the platform
			 * default character set. */
			case Types.BINARY:
			case Types.VARBINARY:

                resultXml = XmlUtil.create(elementName);
                if (value == null) {
                    resultXml.setAttribute("xsi:nil","true");
                } else {
                    // BINARY and VARBINARY values must arrive as byte[]; any other object fails
                    // this cast.
                    byte[] bytes = (byte[]) value;
                    String stringForBytes = new String(bytes);
                    resultXml.addText(stringForBytes);
                }
                
                if (createVerboseXml) {
                    resultXml.setAttribute("xsi:type",
                            SqlUtilities.toXsdType(jdbcType));
                }
                
                break;
			
			// These types return null, so the caller leaves the column out of its row altogether
			// rather than writing it as empty or nil.
			case Types.ARRAY:
			case Types.BLOB:
			case Types.CLOB:
			case Types.LONGVARBINARY:
			case Types.DISTINCT:
			case Types.JAVA_OBJECT:
			case Types.OTHER:
			case Types.REF:
			case Types.STRUCT:

                /* Ignore: These types are not serializable outside of their
                 * existing connection context. */
			break;
		}

		/* Return a temporary string holder */
		return resultXml;
	}
	
	/**
	 * Translate a Object (retrieved from a result set using getObject()
	 * into an XML document encapsulating the data's value, taking the 
	 * expected JDBC data type from the supplied result set metadata,
	 * or invoking the custom transform method if one is given.
     *
	 * @param webAppAccess Web Application the custom transform is invoked within.
	 * @param columnNumber Column within the result set being examined.
	 * @param columnValue Value of the column.
     * @param metaData Result set metadata extracted only when the result
     * set is first executed.
	 * @param elementName Name given to the resultant element.
	 * @param transformMethod Optional custom transform method name.
	 * @return IXml encapsulating the current column value.
	 * @throws SQLException 
	 */
	protected IXml toXml(WebAppAccess webAppAccess, boolean createVerboseXml,
	        Integer columnNumber, Object columnValue,
	        ResultSetMetaData metaData, String elementName, String transformMethod)
	throws SQLException {
	    /* Check state. */
	    validateBaseClassState();
	    
        /* Return var */
        IXml resultXml = null;
        
		// A custom transform runs only when both a WebAppAccess and a method name are present;
		// otherwise the column's JDBC type from the metadata picks the conversion. The transform
		// receives the builder name, column number, value, element name and verbose flag, in that
		// order.
		if ((webAppAccess == null) || (transformMethod == null)) {
			int jdbcType = metaData.getColumnType(columnNumber.intValue());
			resultXml = toXml(createVerboseXml, jdbcType, columnValue, elementName);
		} else {
		    /* Custom transform - invoke the specified method */
			Object transformResult =
				webAppAccess.callMethod(transformMethod,
				                        this.builderName,
				                        columnNumber, columnValue, 
				                        elementName,
				                        new Boolean(createVerboseXml));
			// A null from the transform drops the column from the row, because the caller adds
			// only non-null elements.
			if (transformResult == null) {
				resultXml = null;
			} else if (transformResult instanceof IXml) {
				resultXml = (IXml) transformResult;
			} else {
				// Any result that is not an IXml is rejected, naming the method, the column and
				// the builder; it is never converted.
				throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("SqlTransformToXmlBaseHelper.15"), //$NON-NLS-1$
	                    transformMethod, 
	                    Integer.toString(columnNumber.intValue()),
	                    builderName));
				
			}
		}
		
		return resultXml;
	}

	/**
	 * Create a set of element containing embedded elements describing all
	 * known meta data about the result set returned by a query.
	 *
     * @param metaData Result set meta data.
	 * @return IWebApp DOM tree representation of the standard JDBC result set 
	 * meta data.
	 * @throws SQLException.
	 */
	protected static IXml toXml(WebAppAccess webAppAccess, ResultSetMetaData metaData)
	throws SQLException {
		int column;
		int columns = metaData.getColumnCount();
		
		// The structure is fixed and unprefixed whatever the verbose setting: one Column child per
		// column, numbered from 1, with ColumnCount on the root.
		IXml metaDataXml = XmlUtil.create("MetaData"); //$NON-NLS-1$
		metaDataXml.setAttribute("ColumnCount", String.valueOf(columns)); //$NON-NLS-1$
		
		for (column = 1;  column <= columns;  column++) {
			IXml columnXml = metaDataXml.addChildElement("Column"); //$NON-NLS-1$
			columnXml.setAttribute("Number", String.valueOf(column)); //$NON-NLS-1$
			
			columnXml.addChildWithText("CatalogName", metaData.getCatalogName(column)); //$NON-NLS-1$
			columnXml.addChildWithText("ColumnClassName", metaData.getColumnClassName(column)); //$NON-NLS-1$
			columnXml.addChildWithText("ColumnDisplaySize", String.valueOf(metaData.getColumnDisplaySize(column))); //$NON-NLS-1$
			columnXml.addChildWithText("ColumnLabel", metaData.getColumnLabel(column)); //$NON-NLS-1$
			columnXml.addChildWithText("ColumnName", metaData.getColumnName(column)); //$NON-NLS-1$
			columnXml.addChildWithText("ColumnType", String.valueOf(metaData.getColumnType(column))); //$NON-NLS-1$
			columnXml.addChildWithText("ColumnTypeName", metaData.getColumnTypeName(column)); //$NON-NLS-1$
			columnXml.addChildWithText("Precision", String.valueOf(metaData.getPrecision(column))); //$NON-NLS-1$
			columnXml.addChildWithText("Scale", String.valueOf(metaData.getScale(column))); //$NON-NLS-1$
			columnXml.addChildWithText("SchemaName", metaData.getSchemaName(column)); //$NON-NLS-1$
			columnXml.addChildWithText("TableName", metaData.getTableName(column)); //$NON-NLS-1$
			// The flags are written as the literal text "true" or "false"; only isNullable can
			// also be "unknown".
			columnXml.addChildWithText("isAutoIncrement", (metaData.isAutoIncrement(column) ? "true" : "false")); //$NON-NLS-1$
			columnXml.addChildWithText("isCaseSensitive", (metaData.isCaseSensitive(column) ? "true" : "false"));  //$NON-NLS-1$
			columnXml.addChildWithText("isCurrency", (metaData.isCurrency(column) ? "true" : "false")); //$NON-NLS-1$
			columnXml.addChildWithText("isDefinitelyWritable", (metaData.isDefinitelyWritable(column) ? "true" : "false")); //$NON-NLS-1$
			columnXml.addChildWithText("isNullable", getNullability(metaData, column)); //$NON-NLS-1$
			columnXml.addChildWithText("isReadOnly", (metaData.isReadOnly(column) ? "true" : "false")); //$NON-NLS-1$
			columnXml.addChildWithText("isSearchable", (metaData.isSearchable(column) ? "true" : "false")); //$NON-NLS-1$
			columnXml.addChildWithText("isSigned", (metaData.isSigned(column) ? "true" : "false")); //$NON-NLS-1$
			columnXml.addChildWithText("isWritable", (metaData.isWritable(column) ? "true" : "false")); //$NON-NLS-1$
		}
		
		return metaDataXml;
	}


	/**
	 * Convert the rows firstRow through lastRow (or all remaining rows if
	 * lastRow is -1) of a result set into an XML document, using the result
	 * set's metadata.  The following example shows the content of a
	 * ResultSet which returned two rows from the Employees table using 
	 * the simple query:
	 * SELECT DISTINCT WORKDEPT124 FROM Employees.
	 * <?xml version='1.0' encoding='UTF-8'?>
	 * <EmployeeList>
	 * <Employee>
	 * <WorkDept124>B01</WorkDept124>
	 * </Employee>
	 * <Employee>
	 * <WorkDept124>K65</WorkDept124>
	 * </Employee>
	 * </EmployeeList>
	 * 
	 * @param firstRow Row associated with the first value to convert into XML.
	 * @param lastRow Last row to convert, or -1 for all rows.
	 * @param resultSet Source result set.
     * @param statementMetaData Optional model DOM containing invocation 
	 * specific meta data. 
     * @return IXml DOM encapsulating results of the executed SQL request, or
     * null if the result set is null.
	 * @throws SQLException. 
	 */
	protected IXml toXml(WebAppAccess webAppAccess, boolean createVerboseXml, int firstRow, int lastRow,
	        ResultSet resultSet, IXml statementMetaData)
	throws SQLException { 
		IXml resultSetXml = null;
		
		// Only exactly -1 means all rows, matching LAST_ROW. Any other negative lastRow is treated
		// as a bound and produces no rows.
		boolean getAllRows = (lastRow == LAST_ROW);
        boolean rowIsAvailable = true;

		if (firstRow < FIRST_ROW) {
		    throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.16"));
		}
		
		if (resultSet == null) {
			/* Short-circuit */
		} else {
			// The cursor's row is counted here as it moves: getRow() is optional on forward-only
			// cursors, and some drivers answer 0 there (MariaDB's streaming result sets).
			int row = resultSet.getRow();
			// A forward-only cursor cannot jump, so it is advanced row by row. The row is 0
			// before the first row, so for firstRow 3 on a fresh cursor next() runs three times. A
			// cursor already on row 3 is not moved.
			if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
			    // Rows a forward-only cursor has already passed cannot be read again, so asking
			    // for an earlier row is an error rather than a silent skip.
			    if (firstRow < row) {
			        throw new WebAppRuntimeException(Messages.getString("SqlTransformToXmlBaseHelper.17"));
			    }
			    while (row < firstRow && rowIsAvailable) {
			        rowIsAvailable = resultSet.next();
			        row++;
			    }
			} else {
			    // Scrollable cursors jump straight to firstRow. absolute() returns false when
			    // there are fewer rows, and then the row loop below never runs.
			    rowIsAvailable = resultSet.absolute(firstRow);
			    row = firstRow;
			}

			ResultSetMetaData metaData = resultSet.getMetaData();
			int columns = metaData.getColumnCount();
			
			/* Array of column names to used as element names.  Use the
			 * column label instead, if it exists. */
			String[] elementNames =
				determineElementNames(createVerboseXml, resultSet);

			// Custom transforms can only be called through a WebAppAccess, so without one none are
			// looked up.
			String[] elementTransforms = ((webAppAccess == null) ? null :
			    determineElementTransforms(resultSet,
				                           statementMetaData));

			/* Top of the result set, with possible NameSpace information */		
			resultSetXml = XmlUtil.create(getElementName(createVerboseXml, topElementName)); //$NON-NLS-1$
            // xsi is declared even in short output, because toXml marks SQL NULL values with
            // xsi:nil.
            resultSetXml.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$
			
            if (createVerboseXml) {
                resultSetXml.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema"); //$NON-NLS-1$
                resultSetXml.setAttribute(StringUtil.strcat("xmlns:", nameSpacePrefix), //$NON-NLS-1$
                    schemaTargetNameSpace); //$NON-NLS-1$
            } else {
                // Short output makes the target namespace the default namespace, so unprefixed row
                // and column names still belong to it.
                resultSetXml.setAttribute("xmlns", //$NON-NLS-1$ 
                    schemaTargetNameSpace); //$NON-NLS-1$
            }

	        // An empty or exhausted result set still yields the top element with its namespace
	        // attributes, but with no row children. A lastRow below firstRow, other than -1, gives
	        // the same result.
	        while (rowIsAvailable && (getAllRows || (row <= lastRow))) {
				/* Build a "row" beneath the top */
				
				IXml rowXml = resultSetXml.addChildElement(
				    getElementName(createVerboseXml, rowElementName)); 
				
				for (int column = 1;  column <= columns; column++) {
					Integer columnNumber = new Integer(column);
					Object columnValue = resultSet.getObject(column);
					String elementName = elementNames[column-1];
					String transformMethod =
						(elementTransforms == null) ? null : 
					         elementTransforms[column-1];
				
					IXml columnXml =
						toXml(webAppAccess, createVerboseXml, columnNumber, 
						      columnValue, metaData, elementName,
						      transformMethod);
				
					if (columnXml != null) {
						rowXml.addChildElement(columnXml);
					}
				}
				
				// Stopping here, before next(), leaves the cursor on lastRow instead of moving
				// past one more row. On a forward-only cursor that extra row could not be read
				// again by a later call. For firstRow 2 and lastRow 4, rows 2, 3 and 4 are
				// written.
				if (! getAllRows && (row >= lastRow)) {
				    break;
				}
				rowIsAvailable = resultSet.next();
				row++;
			}
        }
	
        return resultSetXml;
	}
	
	/**
	 * Add an element definition, for the supplied node, and each of its
	 * children.
	 *
	 * Implementation is Required: Yes
	 * 
	 * @param schema Add any new nested element definitions to this schema.
	 * @param sampleNode Name, namespace and value (possible not used)
	 * of the currently processed element.
	 */
	protected void addElementDefinition(IXml schema, IXml sampleNode) 
	throws SQLException {
		if (schema == null || sampleNode == null) { return; }
		
		/* Compute the proper name for the new element
		 * (i.e. remove any namespace prefix) */
		String elementName = removeNameSpace(sampleNode.getName());
		
		/* Get a definition of the current row element, to determine
		 * if the element already exists. */
		boolean elementUndefined = 
			(schema.findElement(StringUtil.strcat(
			    "xsd:element[@name=", elementName, "]"))== null);
		
		// Element definitions are global and looked up by name. An element that appears in several
		// places, or in many rows, is therefore defined once from its first occurrence, and later
		// samples with the same name add nothing.
		if (elementUndefined) {
			IXml newElement = schema.addChildElement("xsd:element"); //$NON-NLS-1$
			newElement.setAttribute("name", elementName); //$NON-NLS-1$

			Map attributes = sampleNode.getAttributes();
			String xsdType = (attributes == null) ? null :
				(String) attributes.get("xsi:type"); //$NON-NLS-1$

			List subElements = sampleNode.getChildren();
			boolean isLeafElement = 
			    ((subElements == null) || (subElements.size() == 0));
			
			if (isLeafElement) {
				/* Element serves as a "value" and must be a scalar type */
				if (xsdType == null) {
					// A leaf without xsi:type, which is every leaf of short output, is typed as
					// xsd:anyType.
					xsdType = "xsd:anyType"; //$NON-NLS-1$
				}
				newElement.setAttribute("type", xsdType); //$NON-NLS-1$
			} else {
				/* Element is a complex type with it's own sub-structure of 
				 * sub-elements. */
				IXml complexElement =
					newElement.addChildElement("xsd:complexType"); //$NON-NLS-1$
				IXml sequence = 
					complexElement.addChildElement("xsd:sequence"); //$NON-NLS-1$
				
				// Only the first sibling with a given name gets a reference and is recursed into.
				// Repeats are matched case-insensitively: for rows Employee, Employee, Employee,
				// one reference with minOccurs 0 and maxOccurs unbounded results.
				for (int i = 0;  i < subElements.size();  i++) {
					IXml child = (IXml) subElements.get(i);
					
					String name = removeNameSpace(child.getName());
					
					boolean childUndefined = 
                        (sequence.findElement(StringUtil.strcat(
                            "xsd:element[@ref=", nameSpacePrefix, ":", name, "]")) == null);
					
					if (childUndefined) {
						IXml elementReference = sequence.addChildElement("xsd:element");  //$NON-NLS-1$
						// References use the prefixed name. It resolves to the global element of
						// that name through the prefix binding to targetNamespace set in
						// createSkeletalSchema.
						elementReference.setAttribute("ref", StringUtil.strcat(nameSpacePrefix, ":", name)); //$NON-NLS-1$

						/* Scan the remaining siblings for a repeat of the
						 * same name, which makes the element repeatable. */
						for (int j = i+1; j < subElements.size(); j++) {
							if (removeNameSpace(((IXml) subElements.get(j)).getName())
							                                 .equalsIgnoreCase(name)) {
								elementReference.setAttribute("minOccurs", "0");  //$NON-NLS-1$
								elementReference.setAttribute("maxOccurs", "unbounded");  //$NON-NLS-1$
								
								/* Found another of the same name and may as well break! */
								break;
							}
						}							

                        // Recursion runs once per distinct child name, so its depth follows the
                        // depth of the sample document.
                        addElementDefinition(schema, child);
					}
				}
			}
		}
	}
	
	/**
	 * Add the row element definition, with one sub-element per result
	 * set column, derived from the result set metadata.
	 * 
	 * @param schema Add the row element definition to this schema.
	 * @param metaData Result set metadata describing the columns.
	 */
	protected void addElementDefinition(IXml schema, ResultSetMetaData metaData) 
	throws SQLException {
		if (schema == null || metaData == null) { return; }
			
		IXml rowElement = schema.addChildElement("xsd:element");  //$NON-NLS-1$
		// The row element is declared globally under its plain name, so the "<prefix>:<row>"
		// reference in the skeleton's top sequence resolves to it.
		rowElement.setAttribute("name", rowElementName); //$NON-NLS-1$
		IXml complexElement =
			rowElement.addChildElement("xsd:complexType"); //$NON-NLS-1$
		IXml sequence =
			complexElement.addChildElement("xsd:sequence"); //$NON-NLS-1$
		
			/*
			 * turn any string that's not limited to letters or digits 
			 * into an acceptable XSD "Simple Type". 	         */
		for (int column = 1;  column <= metaData.getColumnCount();  column++) {
			// Uses the same label-or-name choice and character mapping as determineElementNames,
			// but has no fallback when a label is null.
			String elementName = toSimpleXmlElementName(
			    useColumnLabels ? metaData.getColumnLabel(column) : 
			                      metaData.getColumnName(column));
	
			IXml newElement =
				sequence.addChildElement("xsd:element"); 
			newElement.setAttribute("name", elementName);  //$NON-NLS-1$
			newElement.setAttribute("type", SqlUtilities.toXsdType(
				metaData.getColumnType(column)));
			// In this schema each column appears exactly once per row.
			newElement.setAttribute("minOccurs", "1");  //$NON-NLS-1$
			newElement.setAttribute("maxOccurs", "1");  //$NON-NLS-1$

			switch (metaData.isNullable(column)) {
				case ResultSetMetaData.columnNoNulls:
					newElement.setAttribute("nillable", "false"); //$NON-NLS-1$
					break;
				case ResultSetMetaData.columnNullable:
					newElement.setAttribute("nillable", "true"); //$NON-NLS-1$
					break;					
				// Unknown nullability counts as nillable, so a NULL returned by the driver still
				// validates.
				case ResultSetMetaData.columnNullableUnknown:
					newElement.setAttribute("nillable", "true"); //$NON-NLS-1$
					break;
				default:
					/* Impossible result, only 3 options (enumerated
					 * as integers).
					 */					
			}
		}
	}
	
	/**
	 * Create an XML Schema that encapsulates the structure of the supplied
	 * sample data.
	 * 
	 * @param sampleData Sample XML content/data used to build the schema.
	 * @param xmlVariableName Name of the XML Variable, whose value was
	 * used to create this schema.  Null means that it was creating from
	 * a result set.
	 * @return IXml DOM representation of the schema.
	 */
	public IXml toXmlSchema(IXml sampleData, String xmlVariableName) 
	throws SQLException {
		IXml schema = createSkeletalSchema(xmlVariableName);

		/* Discover and add element definitions, based upon information
		 * contained in the already existing sample data. */
		if (sampleData != null) {
            // Definitions start from the first child element of sampleData, not from sampleData
            // itself.
            addElementDefinition(schema, sampleData.getFirstChildElement());
		}

        return schema;
	}
	
	/**
	 * Once the result set's MetaData has been retrieved, we have all of
	 * the information we need to generate the result set's XSD Schema.
	 * 
	 * @param metaData metadata used to construct the XSD Schema.
	 * @return IXml DOM representation of the schema.
	 */
	public IXml toXmlSchema(ResultSetMetaData metaData, String xmlVariableName) 
	throws SQLException {
		IXml schema = createSkeletalSchema(xmlVariableName);

		if (metaData != null) {
			addElementDefinition(schema, metaData);
		}

        return schema;
	}
	
	/**
	 * Create a skeletal schema containing the correct attributes, but
	 * only a description for the root element in the schema.
	 * 
	 * Implementation is Required: Yes
	 * 
	 * @return XSD Schema containing only the root element descriptions.
	 */
	protected IXml createSkeletalSchema(String xmlVariableName) 
	throws SQLException {
		IXml schema = null;
		schema = XmlUtil.create("xsd:schema"); //$NON-NLS-1$
        schema.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");  //$NON-NLS-1$
        schema.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");  //$NON-NLS-1$
		// The prefix is bound to the target namespace so that the prefixed type and row references
		// below resolve to definitions in this same schema.
		schema.setAttribute(StringUtil.strcat("xmlns:", nameSpacePrefix), schemaTargetNameSpace); 
		schema.setAttribute("targetNamespace", schemaTargetNameSpace); //$NON-NLS-1$
		schema.setAttribute("elementFormDefault", "unqualified"); //$NON-NLS-1$
		schema.setAttribute("attributeFormDefault", "unqualified"); //$NON-NLS-1$
		
		DateFormat dateFormat =
			DateFormat.getDateTimeInstance(DateFormat.FULL,
			                               DateFormat.FULL);
		// The annotation carries the current time in the default locale's full format, so two
		// schemas generated from the same input differ in this text.
		String timeStamp = dateFormat.format(new Date());
		String annotation =
            (xmlVariableName == null) ?
		    StringUtil.strcat("Schema automatically generated on \"", //$NON-NLS-1$
		    timeStamp, "\""): //$NON-NLS-1$
		    StringUtil.strcat("Schema automatically generated on \"", //$NON-NLS-1$
			timeStamp, 
			"\" from the content of XML Variable \"", //$NON-NLS-1$
			xmlVariableName, "\""); //$NON-NLS-1$

		IXml annotationElement = schema.addChildElement("xsd:annotation"); //$NON-NLS-1$
		IXml documentationElement = 
			annotationElement.addChildElement("xsd:documentation"); //$NON-NLS-1$
		documentationElement.setAttribute("xml:lang", "en");  //$NON-NLS-1$
		documentationElement.setText(annotation);

		IXml topElement = schema.addChildElement("xsd:element"); //$NON-NLS-1$
		topElement.setAttribute("name", topElementName);  //$NON-NLS-1$
		// Example: topElementName "EmployeeList" with prefix "cns" gives type
		// "cns:EmployeeListType", which is defined just below as "EmployeeListType".
		topElement.setAttribute("type", StringUtil.strcat(nameSpacePrefix, ":", topElementName, "Type")); 
		
		IXml topElementType = schema.addChildElement("xsd:complexType"); //$NON-NLS-1$
		topElementType.setAttribute("name", StringUtil.strcat(topElementName, "Type")); //$NON-NLS-1$
		
		IXml topElementSequence = topElementType.addChildElement("xsd:sequence"); //$NON-NLS-1$
		IXml sequenceElement = topElementSequence.addChildElement("xsd:element"); //$NON-NLS-1$
		sequenceElement.setAttribute("ref", StringUtil.strcat(nameSpacePrefix, ":", rowElementName)); 
		// minOccurs 0 allows an empty result set, which produces a top element with no rows.
		sequenceElement.setAttribute("minOccurs", "0"); //$NON-NLS-1$
		sequenceElement.setAttribute("maxOccurs","unbounded"); //$NON-NLS-1$

		return schema;
	}
    /**
     * Create a set of elements corresponding to the return results from 
     * a Callable Statement.  The format looks like:
     * 
     *  <OutputResults>
     *    <Output Type="UpdateCount">Value From An UpdateCount</Output>
     *    <Output Type="ResultSet">Value From A ResultSet</Output> 
     *  </OutputResults>
     *
     * @param statement Result of the CallableStatement execution. 
     * @param statementMetaData Instance specific meta data on the statement;
     * this DOM is used to add meta data to the user visible results.
     * @return IXml representation of the CallableStatement's return 
     * array.
     * @throws SQLException
     */
    protected IXml toXmlResults (WebAppAccess webAppAccess, boolean createVerboseXml,
	        CallableStatement statement, IXml statementMetaData)
    throws SQLException {
		IXml resultsGroupXml = 
		    XmlUtil.create(getElementName(createVerboseXml, "OutputResults"));  //$NON-NLS-1$

        // Each pass consumes one result, either an update count or a result set, in the order the
        // statement produced them.
        while (true) {
		    IXml newElement = null;
            
            int updateCount = statement.getUpdateCount(); 
            if (updateCount >= 0) {
        		newElement = resultsGroupXml.addChildWithText(
        		    getElementName(createVerboseXml, "Output"),  //$NON-NLS-1$
        		    String.valueOf(updateCount));
        		newElement.setAttribute("Type", "UpdateCount");  //$NON-NLS-1$
                // Advancing is needed after an update count. Without it getUpdateCount() would
                // keep returning the same count and the loop would never end.
                statement.getMoreResults();
            } else {
                ResultSet resultSet = statement.getResultSet();
                // An update count of -1 together with a null ResultSet means the statement has no
                // more results. This is the only exit from the loop.
                if (resultSet == null) {
                    break;
                }

        		newElement = resultsGroupXml.addChildElement(
        		    getElementName(createVerboseXml, "Output"));  //$NON-NLS-1$
                newElement.setAttribute("Type", "ResultSet");  //$NON-NLS-1$
                // Each result set is read from its first row to the end, and its own top element
                // is nested under this Output element.
                newElement.addChildElement(toXml(webAppAccess, createVerboseXml, FIRST_ROW, LAST_ROW, 
                        resultSet, statementMetaData));

                // getMoreResults() closes the current ResultSet, so the nested toXml call above
                // must have read every row before this point.
                statement.getMoreResults();
            }
        }
        
		return resultsGroupXml;
    }
    
    /**
     * Create a set of elements corresponding to the output parameters of a 
     * Callable Statement.  The format looks like:
     * 
     *  <OutputParameters>
     *    <Output Position="1" Type="Other">Value From An Output Parameter</Output>
     *  </OutputParameters>
     *  
     * @param statement Statement whose output parameters are read.
     * @param statementMetaData Instance specific meta data on the statement;
     * this DOM is used to add meta data to the user visible results.
     * @return IXml representation of the CallableStatement's output
     * parameters.
     * @throws SQLException
     */
    protected IXml toXmlOutputParameters (WebAppAccess webAppAccess, 
    		boolean createVerboseXml, CallableStatement statement,
            IXml statementMetaData)
    throws SQLException {
		IXml outputParametersGroupXml = 
		    XmlUtil.create(getElementName(createVerboseXml, "OutputParameters"));  //$NON-NLS-1$
        
        /* Short circuit */
        if (statementMetaData == null) {
            // Without statement metadata no output parameters are known, so an empty
            // OutputParameters element is returned instead of null.
            return outputParametersGroupXml;
        }
		
		IXml outputParameters =
            statementMetaData == null ? null : 
		    statementMetaData.findElement("OutputParameters"); 
		List parameterList = (outputParameters == null) ? null :
		    outputParameters.getChildren(); 
		if ((parameterList == null) || (parameterList.size() == 0)) {
			/* Short circuit */
			return outputParametersGroupXml;
		}
		
		for (Iterator i = parameterList.iterator();  i.hasNext();) {
			/* Handle any parameter identified in the metadata DOM. */
			IXml parameter = (IXml) i.next();
			String position = parameter.getText("Position");  //$NON-NLS-1$
			String typeCast = parameter.getText("TypeCast"); 
			String transformMethod = parameter.getText("TransformMethod"); //$NON-NLS-1$
		
			// TypeCast is required for every parameter, even one whose value turns out to be a
			// ResultSet or has a transform, where the cast is not used.
			if ((position == null) || (position.length() == 0)) {
                String fmt = 
                    Messages.getString("SqlTransformToXmlBaseHelper.18");//$NON-NLS-1$
                throw new WebAppRuntimeException(
                    StringUtil.printf(fmt, builderName));
			} else if ((typeCast == null) || (typeCast.length() == 0)) {
                String fmt = 
                    Messages.getString("SqlTransformToXmlBaseHelper.19");//$NON-NLS-1$
                throw new WebAppRuntimeException(
                    StringUtil.printf(fmt, builderName));
			}
			
			try {
				int positionValue = Integer.parseInt(position);
				
				// This exception is not a NumberFormatException, so the catch below passes it
				// through with its own message.
				if (positionValue < 1) {
                    String fmt = 
                        Messages.getString("SqlTransformToXmlBaseHelper.20"); //$NON-NLS-1$
                    throw new WebAppRuntimeException(StringUtil.printf(fmt, builderName));
                }
				
				/* Call the getObject() method using the explicitely
				 * supplied position. */
				Object outputValue = statement.getObject(positionValue);
				// A ResultSet output parameter is expanded in full before a custom transform is
				// considered, so a TransformMethod on such a parameter is never called.
				if( outputValue instanceof ResultSet ){

					String elementName = 
		                getElementName(createVerboseXml, "Output");  //$NON-NLS-1$

					IXml parameterXml =
						outputParametersGroupXml.addChildElement(elementName);  
					// The Position text is copied as written: "01" reads parameter 1 but is
					// reported as "01".
					parameterXml.setAttribute("Position", position);  //$NON-NLS-1$
					parameterXml.setAttribute("Type", "ResultSet");  //$NON-NLS-1$
					
		            // The whole ResultSet is read from row 1 to the end, with the same element
		            // naming and transforms as the main results.
		            parameterXml.addChildElement(toXml(webAppAccess, createVerboseXml, FIRST_ROW, LAST_ROW,
		                    (ResultSet) outputValue, statementMetaData));
			} else if ((webAppAccess != null)
					&& transformMethod != null && transformMethod.trim().length()!=0 ){
						/* 
						 * The custom transform method is expected to return
						 * a value of type IXml.
						 */

				String elementName = getElementName(createVerboseXml, 
						                                "Output");  //$NON-NLS-1$
				// The transform must return an IXml, since anything else fails this cast. The
				// returned element is used as is, apart from the two attributes added below.
				IXml parameterXml =
					(IXml) webAppAccess.callMethod(transformMethod,
						this.builderName,
						new Integer(position),        // column number
						outputValue,                  // columnValue object
						elementName,                  // element name
						new Boolean(createVerboseXml));

				parameterXml.setAttribute("Position", position);  //$NON-NLS-1$
				parameterXml.setAttribute("Type", "CustomTransform");  //$NON-NLS-1$
		            
				outputParametersGroupXml.addChildElement(parameterXml);
			} else {
				String elementName = getElementName(createVerboseXml, "Output");  //$NON-NLS-1$
				
				// The declared TypeCast, not the driver's runtime type, decides the conversion.
				// The code returned by SqlUtilities.toJdbcType is used as the JDBC type.
				IXml parameterXml =
					toXml(createVerboseXml,
						SqlUtilities.toJdbcType(typeCast).intValue(),
						outputValue,
						elementName);
				if (parameterXml == null) { continue; }
				parameterXml.setAttribute("Position", position);  //$NON-NLS-1$
				parameterXml.setAttribute("Type", "Other");  //$NON-NLS-1$

				outputParametersGroupXml.addChildElement(parameterXml);
			}
		    } catch (NumberFormatException nfe) {
                String fmt = 
                    Messages.getString("SqlTransformToXmlBaseHelper.21");//$NON-NLS-1$
                throw new WebAppRuntimeException(
                    StringUtil.printf(fmt, builderName));
		    }
		}
		
		return outputParametersGroupXml;
    }
    
    /**
     * Create an DOM Document IXml that maps closely to the returns
     * associated with a CallableStatement: the update counts and result
     * sets returned by its execution, followed by its output parameter
     * values.
     *
     * Implementation is Required: Yes
     * 
     * @param statement JDBC callable statement, already executed.
     * @param statementMetaData Instance specific meta data on the statement;
     * this DOM is used to add meta data to the user visible results.
     * @return IXml containing the results and output parameters.
     */
	protected IXml toXml(WebAppAccess webAppAccess, boolean createVerboseXml,
			CallableStatement statement,
	        IXml statementMetaData)
	throws SQLException {
		/* Top of the result data, with possible NameSpace information */		
		IXml resultXml =
			XmlUtil.create(getElementName(createVerboseXml, "CallableStatementResultData")); //$NON-NLS-1$
        // xsi is declared in both modes, because value elements may carry xsi:nil.
        resultXml.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$
		
        if (createVerboseXml) {
            resultXml.setAttribute("xmlns:xsd",  //$NON-NLS-1$
                "http://www.w3.org/2001/XMLSchema");  //$NON-NLS-1$
            resultXml.setAttribute(StringUtil.strcat("xmlns:", //$NON-NLS-1$
                nameSpacePrefix), schemaTargetNameSpace); 
        } else {
            resultXml.setAttribute("xmlns",   //$NON-NLS-1$
                schemaTargetNameSpace); 
        }

		/* Update counts and any result sets */
		resultXml.moveContent(toXmlResults(webAppAccess, createVerboseXml, statement, statementMetaData));

		/* Any output parameter values */
		resultXml.moveContent(toXmlOutputParameters(webAppAccess, createVerboseXml, statement, statementMetaData));
        
        /* Return value for the rest of the WebApp. */
		return resultXml;
	}
}
