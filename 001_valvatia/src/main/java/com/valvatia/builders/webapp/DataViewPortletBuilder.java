package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.SchemaGenerator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.JSPUtils;

import java.io.File;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Set;

/**
 * Imports the data_view model unless another model name is given. It answers the imported model's
 * prefixed inputs in getInputValue, then adjusts the generated variables and the data view page.
 */
public class DataViewPortletBuilder extends ImportedModelBuilder
{
    /**
     * Only input names with this prefix are stripped and remapped in getInputValue. Other names
     * pass through unchanged.
     */
    public static String INPUT_PREFIX = "portletbase_dataview_";    //$NON-NLS-1$
	public static int INPUT_PREFIX_LENGTH = DataViewPortletBuilder.INPUT_PREFIX.length();
    public static String DEFAULT_MODEL_NAME = "factory/portletbase/data_view"; //$NON-NLS-1$
    private static String DATA_RETRIEVER_CLASS = "com.valvatia.builders.webapp.methods.DataRetriever";

	/**
	 * Reset on every doBuilderCall before the import, because getInputValue and the page and
	 * variable lookups after the import build their names from it. With the option off it stays
	 * blank.
	 */
	private String builderPrefix = "";
	private static String dataViewPageName = "DataViewPage";

    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall call, BuilderInputs inputs) {

        // First check for Database/local.  In that case we'll just create 
        // a dummy value for the output of the database so we can simulate a
        // service call
        
        if ("DEMO_Database".equals(getDataSourceType(inputs))) { //$NON-NLS-1$
            IXml resultSet;
            try {
                File htmlRoot = new File(BSConfig.getHtmlRootDir());
                
                String query = inputs.getString("DataSource_DB_Query", "select * from emp");                               //$NON-NLS-1$ //$NON-NLS-2$
                SQLQuery sql = new SQLQuery(query);
                
                // Example: the default "select * from emp" reads sample_emp.xml.
                File sampleXmlFile = new File(htmlRoot, "sample_" + sql.getTable() + ".xml");                               //$NON-NLS-1$ //$NON-NLS-2$
                FileReader freader =  new FileReader(sampleXmlFile);
                IXml sampleXml;
                try {
                    sampleXml = XmlUtil.parseXml(freader);
                } finally {
                    freader.close();
                }
                resultSet = XmlUtil.create(sampleXml.getName());
                for (IXml row = sampleXml.getFirstChildElement(); row != null; row = row.getNextSiblingElement()) {
                    IXml resultRow = resultSet.addChildElement(row.getName());
                    for (IXml col = row.getFirstChildElement(); col != null; col = col.getNextSiblingElement()) {
                        if (sql.isColumnIncluded(col.getName())) {
                            IXml resultCol = resultRow.addChildElement(col.getName());
                            resultCol.setText(col.getText());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultSet = null;
            }
                
            Variable results = webApp.addVariable("ResultSet", "XMLData");  //$NON-NLS-1$ //$NON-NLS-2$
            results.setValue(resultSet);
            
            // Call schemagen builder to create the schema (if needed)
            
            SchemaGenerator schemaBuilder = new SchemaGenerator(call, genContext);
            schemaBuilder.setName("ResultSetSchema");
            schemaBuilder.setSampleData("ResultSet");
            schemaBuilder.setModifyVariable(true);
            schemaBuilder.setTargetNamespacePrefix("tns");
            schemaBuilder.setTargetNamespaceURI("http://valvatia.com/2002/10/generatedschema");
            schemaBuilder.invokeBuilder();

        }
        
		// All builder artifacts must have this replacement pattern value in them   
        inputs.setString("UniquePattern", "__DataView_PatternToReplace__");               //$NON-NLS-1$ //$NON-NLS-2$
        // The superclass imports the model named by the ModelName input; without one, the default
        if (inputs.getString("ModelName", null) == null)                                  //$NON-NLS-1$
            inputs.setString("ModelName", DEFAULT_MODEL_NAME);                             //$NON-NLS-1$
		if (inputs.getBoolean( "Add_builder_name_to_artifacts", false)) {                                              //$NON-NLS-1$ 
			// If the checkbox is selected, blank replacement should be false and the builder name should
			// be added to the artifacts
			inputs.setBoolean("UniquePatternBlankReplacement", false );                   //$NON-NLS-1$ 
			String builderName = inputs.getString("Name", null);                          //$NON-NLS-1$ 
			if (builderName != null) {
				builderPrefix = builderName;
			}
         }
		else {
			// The checkbox is not selected, blank replacement should be true and the builder name should not
			// be added to the artifacts
			inputs.setBoolean("UniquePatternBlankReplacement", true );                    //$NON-NLS-1$ 
			builderPrefix = "";
		}
		
        // Import the model - catch exceptions here to display on an error page
        Exception exc = null;                                                             
        // The exception is held, not thrown, so the error page can be built before the failure is
        // reported.
        try {
            super.doBuilderCall(genContext, webApp, call, inputs);
        } catch (Exception x) {
            exc = x;
        }

		// if an error happened during import, the target page we are going to post-process won't
		// exist.  If it doesn't exist, call method to create an error page, display error, and return
		if (null == webApp.getPage(builderPrefix + dataViewPageName)) {
			buildErrorPage(webApp, call, exc);
			if (exc != null) {
				throw new WrappedException(exc);
			}
			return;
		}
		if (exc != null) {
			throw new WrappedException(exc);
		}


         
        // Now do cleanup on certain values, depending on what input values were chosen
        
        // Handle the "reply" variable, if present.  If it's the convertURLs option, then
        // make the initialize section of that variable be "ConvertIncomingURLs" rather than
        // the default
        
        Variable reply = webApp.getVariable("ServiceCall_reply");   //$NON-NLS-1$
        // The reply variable exists only when the imported model generated it. Its instantiate
        // method is reset on every call.
        if (reply != null) {
            String postProcessType = getHTMLPostProcessingType(inputs);
            if ("convertURLs".equals(postProcessType)) {     //$NON-NLS-1$
                reply.setInstantiateMethod("ConvertIncomingURLs");  //$NON-NLS-1$
            } else {
                reply.setInstantiateMethod("ServiceCall.invoke");   //$NON-NLS-1$
            }
        }
        
       
        String sourceVariableName = getVariableName(inputs);
        Variable sourceVariable = null;
        if (sourceVariableName != null && sourceVariableName.length() > 0) {
            sourceVariable = webApp.getVariable(sourceVariableName);
        } 
        
        // Handle the "pagerdata" variable.  There are two possibilities
        // - If Database, the "TransformType" parameter gives us the schema
        //   - This also means setting setting the type of the Database
        //     variable to be "Object" with a classname of DataRetriever, so
        //     we don't have to generate code
        // - If not Database, we can use the same schema as the source variable
        Variable pagerVariable = webApp.getVariable(builderPrefix + "DataSource_PagerData"); //$NON-NLS-1$
        
        if (pagerVariable != null) {
            String dataSourceType = getDataSourceType(inputs);
            // For a database source, the pager takes its schema from the transform. The result set
            // is retyped as a plain DataRetriever object, so no typed code is generated for it.
            if ("Database".equals(dataSourceType)) { //$NON-NLS-1$
                pagerVariable.setSchemaPath("Database_TransformSchema/RowSet");     //$NON-NLS-1$
                Variable dbResultSet = webApp.getVariable("Database_ResultSet");    //$NON-NLS-1$
                if (dbResultSet != null) {
                    dbResultSet.setType("Object");  //$NON-NLS-1$
                    dbResultSet.setObjectClassName(DataViewPortletBuilder.DATA_RETRIEVER_CLASS);
                }
            } else {
                if (sourceVariable != null) {
                    pagerVariable.setSchemaPath(sourceVariable.getSchemaPath());
                }
            }
        }

        // Handle the display "stylesheet".  If non-blank, add it as an HTML link
        // to the data display page.
        
        String stylesheetURL = inputs.getString("Display_StylesheetURL", null);     //$NON-NLS-1$
        if (stylesheetURL != null && stylesheetURL.length()> 0) {                
            // A value containing "${" is turned into a JSP expression that is resolved at request
            // time. Any other value is linked as a literal URL.
            if (stylesheetURL.indexOf("${") >= 0) {                                 //$NON-NLS-1$
                stylesheetURL = webApp.generateIndirectReference(stylesheetURL, "String"); //$NON-NLS-1$
                stylesheetURL = "<%= " + stylesheetURL + " %>";     //$NON-NLS-1$ //$NON-NLS-2$
            }
         
            Page dataPage = webApp.getPage(builderPrefix + dataViewPageName);
            if (dataPage != null) {
                JSPUtils.addStylesheet(dataPage, stylesheetURL);
            }
        }   

    }

    /**
     * Answers input lookups for the imported model. A prefixed name is stripped, then either
     * derived from this builder's own inputs or renamed to one of them. A null or empty name
     * yields null.
     */
    protected Object getInputValue(BuilderInputs inputs, String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        
        // If no model name is given for this builder, use the default one
        if ("ModelName".equals(name)) {   //$NON-NLS-1$
            Object val = super.getInputValue(inputs, name);
            if (val == null) {
                return DEFAULT_MODEL_NAME;
            }
        }
        // All other names start with the input prefix - check and strip
        if (!name.startsWith(DataViewPortletBuilder.INPUT_PREFIX)) {
			return super.getInputValue(inputs, name);
        }
        // Example: "portletbase_dataview_Display_Type" becomes "Display_Type".
        String stripName = name.substring(DataViewPortletBuilder.INPUT_PREFIX_LENGTH);
        
        String dsType = getDataSourceType(inputs);
        // "Select one" choice was given for one choice - convert to true/false
        if ("DataSource_UseWebService".equals(stripName)) {  //$NON-NLS-1$
            if ("HTTP".equals(dsType)  //$NON-NLS-1$
                    || "WSDL".equals(dsType)  //$NON-NLS-1$
					|| "LOCAL".equalsIgnoreCase(dsType)) { //$NON-NLS-1$
                return "true"; //$NON-NLS-1$
            }
            return "false"; //$NON-NLS-1$
        }
        // If blank, make the "paging" value equal to false
        if ("Display_Structure_Complex_AddPagingButtons".equals(stripName)) { //$NON-NLS-1$
            // Any value other than "true" or "false", compared case-insensitively, is treated as
            // "false".
            String val = inputs.getString(stripName, "false");                    //$NON-NLS-1$
            if (val == null || val.length() == 0 ||
                ((!val.equalsIgnoreCase("true")) && (!val.equalsIgnoreCase("false")))) { //$NON-NLS-1$ //$NON-NLS-2$
                val = "false";
            }   
            return val;
        }

        // If the user provides a name for the JSP to use when creating the resource bundle, use it
		// and then reset InputValue to blank.  Otherwise, it's a generated resource bundle file.
        if ("Display_Structure_Complex_CreateResourceBundle".equals(stripName)) { //$NON-NLS-1$
        	// A non-blank value is cleared from the inputs once it is read, so only the first
        	// lookup after it is set returns it.
        	String useFirst = inputs.getString(stripName, null);
        	if (useFirst != null && useFirst.length() > 0) {
        		inputs.setString(stripName, null);
        	}
        	return useFirst;
        }
        
        if ("DataSource_UseDatabase".equals(stripName)) {       //$NON-NLS-1$
            if ("Database".equals(dsType)) { //$NON-NLS-1$
                return "true"; //$NON-NLS-1$
            }
            return "false"; //$NON-NLS-1$            
        }
        if ("DataSource_Database_TransformType".equals(stripName)) {  //$NON-NLS-1$
            if (useDataPaging(inputs)) {
                return "PagedXmlDataRetriever"; //$NON-NLS-1$
            }
            
            return "CompleteXmlDocument"; //$NON-NLS-1$
        }

        // The error page is used only when an error page URL is given
        if ("Display_UseErrorPage".equals(stripName)) {       //$NON-NLS-1$
            String url = inputs.getString("Display_ErrorPageURL", null);     //$NON-NLS-1$
            if (url == null || url.length() == 0) {
                return "false"; //$NON-NLS-1$
            }
            return "true"; //$NON-NLS-1$
        }
        
        // These are either Service or Database names
        
        if ("DataSource_WSDL_EndpointURL".equals(stripName)) {  //$NON-NLS-1$
             if ("HTTP".equals(dsType)) { //$NON-NLS-1$
                stripName = "DataSource_HTTP_URL";                          //$NON-NLS-1$
            }             
        } else if ("Display_RawDataReference".equals(stripName)) { //$NON-NLS-1$
            return buildDataReference(inputs);
        } else if ("Display_DataReference".equals(stripName)) {    //$NON-NLS-1$
            String dataRef;
            if (useDataPaging(inputs)) {
                // Use the pager_data value.  This has the same name for the DataView builder for both the DB and WS cases.  It's
                // been created as a prefixed value, so we need the prefix
                dataRef = "${Variables/" + builderPrefix + "DataSource_PagerData" + "}";     //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
                dataRef = buildDataReference(inputs);
            } 
            return dataRef;
        } else if ("Display_UseDefaultPage".equals(stripName)) {   //$NON-NLS-1$
            // The "use default page" just represents the absence of a value for
            // the "existing page URL" input
            if (inputs.getString("Display_Page_Existing_PageURL", null) == null) {    //$NON-NLS-1$
                return "true";          //$NON-NLS-1$
            } 
            return "false";             //$NON-NLS-1$
        } else if ("Display_UseImportedPage".equals(stripName)) {  //$NON-NLS-1$
            // The "use imported page" just represents the presence of a value for
            // the "existing page URL" input
            if (inputs.getString("Display_Page_Existing_PageURL", null) == null) {     //$NON-NLS-1$
                return "false";           //$NON-NLS-1$
            } 
            return "true";                //$NON-NLS-1$
        } else if ("Display_UseSimpleView".equals(stripName)) {    //$NON-NLS-1$
            String simpleDef = "simple";   //$NON-NLS-1$
            if (simpleDef.equalsIgnoreCase(inputs.getString("Display_Type", simpleDef))) { //$NON-NLS-1$
                return "true";   //$NON-NLS-1$
            } 
            return "false";      //$NON-NLS-1$
        } else if ("Display_UseComplexView".equals(stripName)) {  //$NON-NLS-1$
            String simpleDef = "simple";   //$NON-NLS-1$
            if (simpleDef.equalsIgnoreCase(inputs.getString("Display_Type", simpleDef))) { //$NON-NLS-1$
                return "false";  //$NON-NLS-1$
            } 
            return "true";       //$NON-NLS-1$
        } else if ("DataSource_ServiceCall_Type".equals(stripName)) { //$NON-NLS-1$
           stripName = "DataSource_Type";                                  //$NON-NLS-1$
        } else if ("DataSource_WSDL_Arguments".equals(stripName)) { //$NON-NLS-1$
            if ("HTTP".equals(dsType)) { //$NON-NLS-1$
                stripName = "DataSource_HTTP_Arguments";                                 //$NON-NLS-1$
            } else if ("LOCAL".equalsIgnoreCase(dsType)) {
            	stripName = "DataSource_LOCAL_Arguments";
            }
        } else if ("DataSource_WSDL_Operation".equals(stripName)) { //$NON-NLS-1$
            if ("HTTP".equals(dsType)) { //$NON-NLS-1$
                stripName = "DataSource_HTTP_Operation";                                 //$NON-NLS-1$
            } else if ("LOCAL".equalsIgnoreCase(dsType)) {
            	stripName = "DataSource_LOCAL_Operation";
            }
            String desc = inputs.getString(stripName, null);
            if (desc == null) {
                return null;
            }
            // Example: "orders.wsdl getOrders" returns "getOrders", while a single token such as
            // "getOrders" is returned whole.
            String[] names = StringUtil.tokenize(desc, " ", false); //$NON-NLS-1$
			// Operation name is second token, if present (meaning that a multiple-operation file is being used).
			// Otherwise, use full parameter as it is the name.
			if (names.length > 1) {
	           	return names[1];
			}
			return desc;
        } else if ( ("DataSource_Variable_Name".equals(stripName)) ||   //$NON-NLS-1$
                    ("DataSource_Variable_ProcessedName".equals(stripName))) { //$NON-NLS-1$
            if ("DataSource_Variable_ProcessedName".equals(stripName) && //$NON-NLS-1$
                useDataPaging(inputs)) {
                return builderPrefix + "DataSource_PagerData"; //$NON-NLS-1$
            } 
            return getVariableName(inputs);
        } else if ("Database_DB_Statement_FetchSize".equals(stripName)) {  //$NON-NLS-1$
            // When not paging, this falls through to the plain lookup of the stripped name.
            if (useDataPaging(inputs)) {
                return inputs.getString("Display_Structure_Complex_PageSize", null); //$NON-NLS-1$
            }
        } else if ("DataSource_DB_UseColumnLabels".equals(stripName)) { //$NON-NLS-1$
            String val = inputs.getString(stripName, "false");                    //$NON-NLS-1$
            if (val == null || val.length() == 0) {
                val = "false";
            }   
            return val;
        
        } else if (("DataSource_DB_InputParameters".equals(stripName)) ||     //$NON-NLS-1$
              ("DataSource_DB_OutputParameters".equals(stripName))) {     //$NON-NLS-1$
			Object parmEntry = super.getInputValue(inputs, stripName);
			// A parameter list with no child elements is reported as null, the same as an absent
			// one.
			if (parmEntry != null && 
					parmEntry instanceof IXml &&
					((IXml)parmEntry).getChildren().size() != 0) {
				return parmEntry;
			}
			return null;
        }

        // If we got here, none of the special cases applied, so just return the value.
        
        return super.getInputValue(inputs, stripName);
    }

    /**
     * Parses only the shape "select <columns> from <table>", split on spaces: token 1 holds the
     * columns and token 3 the table. Example: "select name,sal from emp" gives columns name and
     * sal and table emp. On malformed SQL the error is printed, no columns are kept and the table
     * stays null.
     */
    static class SQLQuery { 
        private String table;
        private Set columns = new HashSet();
        
        public SQLQuery(String sql) {
            String toks[] = StringUtil.tokenize(sql, " ", false);     //$NON-NLS-1$
            try {
                String columnTokens[];
                // A comma anywhere after the first character splits the column token. Otherwise
                // the token is taken as a single column or "*".
                if (toks[1].indexOf( ',')>0) {
                    columnTokens = StringUtil.tokenize(toks[1], ", ", false);   //$NON-NLS-1$
                } else {
                    columnTokens = new String[] {toks[1]};
                }
                for (int i=0; i<columnTokens.length; i++) {
                    columns.add(columnTokens[i]);
                }
                
                table = toks[3];
            } catch (Exception e) {
                // process invalid sql
                e.printStackTrace();
            }
        }
        
        public String getTable() {
            // A blank table after a failed parse makes the caller look for "sample_.xml".
            if (table == null) {
                return "";                                              //$NON-NLS-1$
            }
            return table;
        }
        
        public boolean isColumnIncluded(String name) {
            if (columns.contains(name)) { 
                return true;
            }
            // A "*" in the select list includes every column.
            return columns.contains("*");     //$NON-NLS-1$
        }
    }
    
    /**
     * HTML post-processing applies only to HTTP sources. Every other type reports "none".
     */
    private String getHTMLPostProcessingType(BuilderInputs inputs) {
        String sourceType = inputs.getString("DataSource_Type", "");      //$NON-NLS-1$
        if (!"HTTP".equals(sourceType)) {          //$NON-NLS-1$
            return "none";                                          //$NON-NLS-1$
        }
        return inputs.getString("DataSource_HTTP_PostProcessHTML", "none");   //$NON-NLS-1$
    }
    
    /**
     * Database sources flagged for alternate local access are reported as "DEMO_Database", which
     * selects the sample-file path.
     */
    private String getDataSourceType(BuilderInputs inputs) {
        String sourceType =  inputs.getString("DataSource_Type", "");     //$NON-NLS-1$
        
        if ("Database".equals(sourceType) && //$NON-NLS-1$
            inputs.getBoolean("DataSource_DB_UseAlternateLocalAccess", false)) {//$NON-NLS-1$
            sourceType = "DEMO_Database";  //$NON-NLS-1$
        }
        return sourceType;
    }

    /**
     * Builds "${Variables/<name><subPath>}". Example: a Database source with no variable name and
     * subpath "RowSet/Row" gives "${Variables/Database_ResultSet/RowSet/Row}". A subpath without a
     * leading "/" gets one.
     */
    private String buildDataReference(BuilderInputs inputs) {
        String vname = inputs.getString("DataSource_Variable_Name", null);       // specified in the inputs //$NON-NLS-1$
        String dataSourceType = getDataSourceType(inputs);
        String subPath = inputs.getString("DataSource_SubPath", "");      //$NON-NLS-1$
        if (subPath.length() > 0) {
            if (subPath.charAt(0) != '/' ||
                subPath.startsWith("//")) {
                subPath = StringUtil.strcat("/", subPath);
            }
        }
        String dataRef = null;
        if (!"HTTP".equals(dataSourceType) && //$NON-NLS-1$
			!"WSDL".equals(dataSourceType) &&
			!"LOCAL".equalsIgnoreCase(dataSourceType)) { //$NON-NLS-1$
            if (vname == null || vname.length() == 0) {
                if ("DEMO_Database".equals(dataSourceType)) { //$NON-NLS-1$
                    dataRef = "${Variables/ResultSet";     //$NON-NLS-1$
                } else {
                    dataRef = "${Variables/Database_ResultSet";     //$NON-NLS-1$
                }
            } else {
                dataRef = "${Variables/" + vname; //$NON-NLS-1$
            }
        } else {
            dataRef = "${Variables/ServiceCall_reply"; //$NON-NLS-1$
        }
        dataRef = StringUtil.strcat(dataRef, subPath, "}"); //$NON-NLS-1$
        return dataRef;  
    }
    
    /**
     * Null, zero, negative or unparsable sizes all mean no paging. Example: "10" or
     * "${Variables/Size}" enables it, while "0" or "ten" does not.
     */
    private boolean useDataPaging(BuilderInputs inputs) {
        // Returns true when the "Display_Structure_Complex_PageSize" is present and is
        // either non-zero or represents a variable reference.  In either
        // case, we use the "paging" variable rather than the entire retrieved object.
        String pgSizeStr = inputs.getString("Display_Structure_Complex_PageSize", null); //$NON-NLS-1$
        if (pgSizeStr == null) {
            return false;
        }
        if (pgSizeStr.indexOf("${") >= 0) { //$NON-NLS-1$
            return true;
        }
        int pgSize = 0;
        try {
            pgSize = Integer.parseInt(pgSizeStr);
        } catch (Exception e) {
        }
        return (pgSize > 0);
    }
    
    /**
     * Source types that generate their own variable override the DataSource_Variable_Name input.
     * That input is used only for other source types.
     */
    private String getVariableName(BuilderInputs inputs) {
        String dataSourceType = getDataSourceType(inputs);
        if ("HTTP".equals(dataSourceType) || //$NON-NLS-1$
			"WSDL".equals(dataSourceType) || //$NON-NLS-1$
			"LOCAL".equalsIgnoreCase(dataSourceType)) { //$NON-NLS-1$
            return "ServiceCall_reply";      //$NON-NLS-1$
        } else if ("Database".equals(dataSourceType)) { //$NON-NLS-1$
            return "Database_ResultSet";      //$NON-NLS-1$      
        } else if ("DEMO_Database".equals(dataSourceType)) { //$NON-NLS-1$
            return "ResultSet";
        } 
        return inputs.getString("DataSource_Variable_Name", null);     //$NON-NLS-1$
    }

	/**
	 * Method buildErrorPage.  If an error occurred during the import,
	 * create a page with the name of the target page being post-processed.  Doing this ensures that
	 * we discover that the target page doesn't exist in any regen cases as well.
	 */
	protected void buildErrorPage(WebApp webApp, BuilderCall call, Exception exc) {
		// create a page named for the target whose deployment we are postprocessing.
		Page errorPage = webApp.addPage(builderPrefix + dataViewPageName);		           
		// The error text is the call's message 1, with the exception message appended on a new
		// line when there is one.
		String builderErrMsg = call.getMessage(1);
		String msg;
		if (exc != null) {
			Exception e = exc;
			msg = builderErrMsg + "\n" + e.getMessage();                 
		}
		else {
			msg = builderErrMsg;
		}
		// Newlines and double quotes are replaced so the message fits inside the Java string
		// literal of the generated scriptlet.
		msg = msg.replace('\n', ' ').replace('"', '\'');
		// The page throws only when it is rendered with a webAppAccess present.
		String errorLine = StringUtil.strcat("<% if (webAppAccess != null) throw new com.valvatia.model.ModelRegenException(\"",msg,"\"); %>");                     //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		IXml errorFragment = XmlUtil.createRawTextElement(errorLine);
		errorPage.addContents(errorFragment);
	}

    
    public Object newInstance() {
        return new DataViewPortletBuilder();
    }
    
}
