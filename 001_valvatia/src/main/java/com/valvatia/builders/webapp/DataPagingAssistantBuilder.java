package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

/**
 * <b>DEPRECATED</b> - please use the {@link PagingAssistantBuilder} instead.
 * <p>
 * Builder that generates a DataPagingAssistant LinkedObject.
 * The pager's variable will be linked to by the Data variable that
 * this builder creates.  In addition, a method is created to instantiate
 * the pager.
 */
public class DataPagingAssistantBuilder implements WebAppBuilder, IExemplar
{
    // The data paging assistant is the paging assistant under its older name, so its class serves.
    public static final String LJO_CLASS = "com.valvatia.builders.webapp.methods.PagingAssistant";
    public static final String VARIABLE_APPEND_TEXT = "Data";

    /**
     * Generates three artifacts from the inputs: a linked-object pager variable named by Name, an
     * XMLData variable named Name plus "Data" whose value comes from the pager's getData, and a
     * hidden method Name_createHelper that builds the pager.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall call, BuilderInputs inputs) {
        
        // This message is added on every call, so the deprecation notice appears each time the
        // builder regenerates, even though generation still goes ahead.
        call.addMessage(BuilderCall.SEVERITY_ERROR,
                Messages.getString("DataPagingAssistantBuilder.Data_Paging_Assistant_is_deprecated__please_use_the_Paging_Assistant_builder_instead_3")); //$NON-NLS-1$
        
        String variableName = inputs.getString("Name", "");
        String dataSourceVariableName = inputs.getString("DataSource", "");
        
        Variable pagerLJO = webApp.addLinkedObjectVariable(variableName, LJO_CLASS);
        
        // Get the variable you're "wrapping"
        
        Variable sourceVariable = webApp.getVariable(dataSourceVariableName);
        IXml rowSetExemplar = null;
        
        // The generated helper code reads the source variable as an Object through this reference,
        // not through a typed accessor.
        String recordsetRetrievalReference = webApp.generateIndirectReference(dataSourceVariableName, "Object");
        String autoInit = inputs.getBoolean("AutomaticInitialization", true) ? "true" : "false";
        String createHelperCode = StringUtil.strcat(
            "PagingAssistant.findDataRetriever(webAppAccess, ", 
            recordsetRetrievalReference, ", ", autoInit, ");\n");
        
        // Add the variable
        
        Variable datavar = webApp.addVariable(variableName + VARIABLE_APPEND_TEXT, "XMLData");
        datavar.setInstantiateMethod(variableName + ".getData");
        // The data variable is re-instantiated through getData on every fetch, so it reflects the
        // pager's current position instead of a cached value.
        datavar.setInitializeEveryFetch(true);
        
        String sourceSchemaPath = null; 
        
        // Set its value to look like the exemplar for the variable given
        
        if (sourceVariable != null &&
            "XMLData".equals(sourceVariable.getType())) {
            IXml theValue = (IXml)sourceVariable.getValue();
            
            if (theValue != null &&
                theValue.getName() != null) {
                // The exemplar keeps the source root name but only a copy of its first row, so the
                // data variable gets the source's shape without its data. If the source has no
                // rows, the value is left unset.
                rowSetExemplar = XmlUtil.create(theValue.getName());
                
                IXml row = theValue.getFirstChildElement();
                if (row != null) {
                    rowSetExemplar.addChildElement(row.cloneElement());
                    datavar.setValue(rowSetExemplar);
                }
            }
            
            sourceSchemaPath = sourceVariable.getSchemaPath();
        }
        
        // If we don't have a schema by now, we'll use the builders "VariableType" field, if non-blank
        if (sourceSchemaPath == null || sourceSchemaPath.length() == 0) {
            String filePicked = inputs.getString("VariableType", "XML");
            if (filePicked != null && filePicked.indexOf("/") > 0) {
                int i = filePicked.indexOf("("); 
                if (i != -1) {
                    // Cuts from the character before "(" onward, so "schemas/emp.xsd (Employees)"
                    // becomes "schemas/emp.xsd". The VariableType input is used only when it
                    // contains "/" after the first character.
                    filePicked = filePicked.substring(0, i-1);
                }
                sourceSchemaPath = filePicked;
            }
        }
        
        // Set the schema
        
        if (sourceSchemaPath != null && sourceSchemaPath.length() > 0) {
            datavar.setSchemaPath(sourceSchemaPath);
        }
        
        // Add the method that sets up the pager
        
        String pageSize = inputs.getString("PageSize", "5");
        // PageSize may be a literal or a reference. It is resolved as an Integer, which is why the
        // generated code calls intValue(). Example: the default "5" yields five rows per page.
        pageSize = webApp.generateIndirectReference(pageSize, "Integer");
        
        String methodName = variableName + "_createHelper";
        Method createMethod = webApp.addMethod(methodName);
        String methodCode = StringUtil.strcat(
                "{\n" +
                "    PagingAssistant asst;\n" +
                "    DataRetriever source;\n" +
                "    source = ", createHelperCode, ";\n" +
                "    asst = new PagingAssistant(source);\n" +
                "    asst.setRowsPerPage(", pageSize, ".intValue());\n" +
                "    return asst;\n" + 
                "}"
            );
        createMethod.setReturnType(LJO_CLASS);
        createMethod.setBody(methodCode);
        createMethod.setHidden(true);
        createMethod.addImport("com.valvatia.builders.webapp.methods.*");
        
        // Links the pager to the method just added, so the pager is built by Name_createHelper.
        pagerLJO.setInstantiateMethod(methodName);
    }
    
    public Object newInstance() {
        return new DataPagingAssistantBuilder();
    }
}
