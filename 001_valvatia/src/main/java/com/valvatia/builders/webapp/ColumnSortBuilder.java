/*
 * Adds a server method that sorts a list of data by one column, plus a form link that runs it.
 * doBuilderCall first stores the call's context and inputs in fields, since the later steps read
 * them. addMethod runs before addLink because it sets sortAction, the generated method name that
 * the link invokes. The method body sorts a bean collection when a CollectionBeanGetter input is
 * given, and otherwise sorts XML data, first offering the sort to PagingAssistant.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.ReferenceGenerator;

import java.text.SimpleDateFormat;

/**
 *
 * builds a "Link" that when clicked modifies the order of a list of data
 */
public class ColumnSortBuilder implements WebAppControlBuilder {

	/**
	 * Names of the builder inputs this builder reads.
	 */
	public interface Fields {
		String DATA_TYPE ="DataType";
		String DATE_FORMAT ="DateFormat" ;
		String DATE_SAMPLE ="DateSample" ;
		String DATA_TO_SORT ="DataToSort" ;
		String COLUMN ="Column" ;
		String COLUMN_TEXT = "ColumnText";
		String BEAN_GETTER = "CollectionBeanGetter";
		String BEAN_CLASSNAME = "CollectionBeanClassName";
	}	

	private BuilderCall builderCall;
	private GenContext genContext;
	private BuilderInputs builderInputs;
	private WebApp webApp;
	private PageLocation pageLocation;
	
	private String builderName;
	private String dataType;
	private String dateFormat;
	private String dataToSort;
	private String sortAction;
	private String column;
	private String columnText;
	private String variableName;
	/**
	 * Stays null unless the CollectionBeanGetter input is given, and its presence selects the bean
	 * sort over the XML sort.
	 */
	private String getter = null;
	private String classname = null;

	public ColumnSortBuilder() {
	}
	/**
	 * 
	 * @see com.valvatia.builders.webapp.foundation.WebAppControlBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs, com.valvatia.builders.webapp.pagelocation.PageLocation)
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs,
			PageLocation pageLocation) {
		setMemberVariables(genContext, webApp, builderCall, builderInputs, pageLocation);
		addMethod();
		addLink();

	}
	
	private void setMemberVariables(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs,
			PageLocation pageLocation)
	{
		this.genContext = genContext;
		this.builderCall = builderCall;
		this.webApp = webApp;
		this.pageLocation = pageLocation;
		this.builderInputs = builderInputs;
		
		// The name falls back from the Name input to the call's readable name and then to "Sort".
		// It prefixes the method ("SortSortAction", made unique) and the link ("SortLink").
		builderName = builderInputs.getString("Name", null);
		if (builderName == null || builderName.length() == 0)
			builderName = builderCall.getReadableName();
		if (builderName == null || builderName.length() == 0)
			builderName = "Sort";
		
		dataType = builderInputs.getString(Fields.DATA_TYPE, null);
		dateFormat = builderInputs.getString(Fields.DATE_FORMAT, "");
		// An invalid format only adds a warning and is still used.
		if (!testFormat(dateFormat)) {
			String msg = Messages.getString("ColumnSortBuilder._is_an_invlaid_date_format_10");
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(msg, dateFormat));
        }
		// The raw format is tested first and only then turned into a String expression, because
		// the test needs the literal input text.
		dateFormat = webApp.generateIndirectReference(dateFormat, "String");
		dataToSort = builderInputs.getString(Fields.DATA_TO_SORT, null);
		variableName = ReferenceGenerator.parseVariableName(dataToSort);
		getter = builderInputs.getString(Fields.BEAN_GETTER, null);
		classname = builderInputs.getString(Fields.BEAN_CLASSNAME, null);
		// When a getter is given the data is referenced as an Object.
		// Otherwise it is referenced as XMLData.
		if (getter != null)
			dataToSort = webApp.generateIndirectReference(dataToSort, "Object");
		else
			dataToSort = webApp.generateIndirectReference(dataToSort, "XMLData");

		column = builderInputs.getString(Fields.COLUMN, null);
		columnText = builderInputs.getString(Fields.COLUMN_TEXT, null);				
	}
    /* If the date format contains symbolic substitution parts,
     * it will not be tested.
     * We should to check that a simple format appears to be
     * valid, reporting any exception that occurs.
     * But we should not fail a more complex format that
     * does not happen to be valid but contains a substitution reference.
     */
    public static boolean testFormat(String dateFormat) {
        // "yyyy-MM-dd" is valid; "${Variables/Fmt}" and "[The Server's Default]" are accepted
        // untested; a pattern with a letter that SimpleDateFormat does not define makes the
        // constructor throw, which gives false.
        boolean isValid = true;
               
        if (dateFormat.indexOf("${") == -1
            && !dateFormat.equals("[The Server's Default]")) {
            try {
                new SimpleDateFormat(dateFormat);
            }
            catch (Exception e) {
                // The format is CERTAINLY invalid.
                isValid = false;
            }
        }
        return isValid;
    }



	private void addLink() {
		// The link posts the form as a model action, keeps the page, renders the outer page and
		// shows ColumnText only when it is non-empty.
		Link link = new Link(builderCall, genContext);
		link.setAction(sortAction);
		link.setPageLocation(pageLocation);
		link.setActionType("form");
		link.setIsModelAction(true);
		link.setName(builderName + "Link");
		if (columnText != null && columnText.length() != 0)
			link.setText(columnText);
		link.setRenderOuterPage(true);
		link.setPreservePage(true);
		link.invokeBuilder();
	}
	
	private String getBeanSortMethod() {
		StringBuffer buffer = new StringBuffer();
		// The generated bean sort asks PageAutomationRuntime for the original variable name of the
		// data, loads that variable and sorts it as a Collection by the column's getter. dataType
		// is quoted as a literal, while dateFormat is inserted as an expression.
		buffer.append("{ \n    PageAutomationRuntime par = new PageAutomationRuntime(webAppAccess);");
		buffer.append("\n    String originalVar = par.getOriginalBeanCollectionVarname(");						
		buffer.append(dataToSort);
		buffer.append(");");
		buffer.append("\n    Object data = webAppAccess.getVariables().getObject(originalVar);");
		buffer.append("\n    String getter = ");
		buffer.append(webApp.generateIndirectReference(column, "String"));
		buffer.append(";");
		buffer.append("\n    PageAutomationRuntime.sortBeanCollection((java.util.Collection)data, getter,\"");
		buffer.append(dataType);
		buffer.append("\",");				
		buffer.append(dateFormat);
		buffer.append(");");
		buffer.append("\n}");
		return buffer.toString();
	}
	
	private String getXmlSortMethod() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("{ \n    IXml data = ");
		buffer.append(dataToSort);
		buffer.append(";");
		buffer.append("\n    String column = ");
		buffer.append(webApp.generateIndirectReference(column, "String"));
		buffer.append(";");
		// The raw DataToSort input is embedded as a string literal so that PagingAssistant can
		// locate the paged variable by its reference.
		buffer.append("\n    String ref = \"");
		buffer.append(builderInputs.getString(Fields.DATA_TO_SORT, ""));
		buffer.append("\";");
		// PageAutomationRuntime.sortXml runs only when sortPagingVariable returns false.
		buffer.append("\n    if (!PagingAssistant.sortPagingVariable(webAppAccess, ref, column, \"");
		buffer.append(dataType);
		buffer.append("\",");				
		buffer.append(dateFormat);
		buffer.append("))");
		buffer.append("\n        PageAutomationRuntime.sortXml(data, column,\"");
		buffer.append(dataType);
		buffer.append("\",");				
		buffer.append(dateFormat);
		buffer.append(");");
		buffer.append("\n}");	
		return buffer.toString();
	}
	/**
	 * creates the method that sorts the data into the variable
	 */
	private void addMethod() {
		// A null getter selects the XML sort body.
		String buffer = (getter == null) ? getXmlSortMethod() : getBeanSortMethod();
		// generateUniqueName keeps two sort builders with the same name from colliding, and the
		// result is stored for addLink.
		sortAction = webApp.generateUniqueName(builderName + "SortAction");
		Method nextAction = webApp.addMethod(sortAction);
		nextAction.setBody(buffer);
		// The generated body uses short class names, so these imports are required.
		nextAction.addImport("com.valvatia.builderutilities.PageAutomationRuntime");
		nextAction.addImport("com.valvatia.builders.webapp.methods.PagingAssistant");
	}
}
