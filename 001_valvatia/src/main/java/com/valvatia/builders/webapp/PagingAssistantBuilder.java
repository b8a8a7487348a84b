package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;

import java.util.Iterator;

/**
 * This builder generates the code necessary to give a webapp some paging capability. It adds a PagingAssistant
 * variable, a data variable (a Collection or XMLData) that can be bound to a repeater, and a hidden
 * data-retriever variable, along with the methods that create them.
 */
public class PagingAssistantBuilder implements WebAppBuilder, IExemplar
{
    public static final String PAGING_REFERENCE_PROPERTY = "valvatia.PagingReference";
    public static final String IS_DATA_VARIABLE_PROPERTY = "valvatia.IsPagingDataVariable";
    public static final String IS_RETRIEVER_VARIABLE_PROPERTY = "valvatia.IsPagingDataRetrieverVariable";
    public static final String IS_SOURCE_VARIABLE_PROPERTY = "valvatia.IsPagingSourceVariable";
    public static final String LJO_CLASS = "com.valvatia.builders.webapp.methods.PagingAssistant";
    public static final String VARIABLE_APPEND_TEXT = "Data";

    public static final String RETRIEVER_APPEND_TEXT = "Retriever";
    public static final String DEFAULT_TOP_LEVEL_TAG = "RowSet";
    public static final String RETRIEVER_INTERFACE_NAME =
            "com.valvatia.builders.webapp.methods.DataRetriever";
    public static final String DEFAULT_RETRIEVER_CLASS_NAME =
            "com.valvatia.builders.webapp.methods.XmlDataRetriever";

    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
        // BEGIN: Process builder inputs
        String name = builderInputs.getString("Name", "");
        String dataSource = builderInputs.getString("DataSource", "");
        boolean autoReset = builderInputs.getBoolean("AutomaticReset", false);
        // END: Process builder inputs

        // Get the name of the source variable or method, if the source-data is of that ilk
        String sourceArtifactName = dataSource;

        // "${Variables/Orders}" yields "Orders": the prefix is 12 characters and end drops the
        // closing "}". For "${Variables/}", end is not past start, so the whole dataSource is kept
        // as the name.
        if (dataSource != null && dataSource.startsWith("${Variables/"))
        {
            int start = "${Variables/".length();
            int end = dataSource.length() - 1;

            if (end > start)
            {
                sourceArtifactName = dataSource.substring(start, end);
            }
        }
        else
        if (dataSource != null && dataSource.startsWith("${MethodCall/"))
        {
            int start = "${MethodCall/".length();
            int end = dataSource.indexOf('(');

            if (end == -1)
            {
                end = dataSource.length() - 1;
            }

            if (end > start)
            {
                sourceArtifactName = dataSource.substring(start, end);
            }
        }

        // Get reference to database variable or collection-retriever variable (if applicable)
        Variable sourceVar = webApp.getVariable(sourceArtifactName);
        // Both lookups are made because the name may denote a variable, a method, or neither.
        // Either result may be null.
        Method sourceMethod = webApp.getMethod(sourceArtifactName);

        // Create the paging assistant
        IXml sampleData = null;

        if (genContext.isDesignTime())
        {
            // This must run before this call marks the source variable and sets
            // PAGING_REFERENCE_PROPERTY on its own assistant. Otherwise the check would find this
            // builder's own marks and always warn.
            checkForAlreadyPagedDataSource(dataSource, sourceArtifactName, webApp, builderCall);
        }

        Variable ljo = webApp.addLinkedObjectVariable(name, LJO_CLASS);

        // This property is what later builder calls compare against to detect a source that is
        // already paged.
        if (ljo != null && dataSource != null)
        {
            ljo.putProperty(PAGING_REFERENCE_PROPERTY, dataSource);
        }

        String srcRef = webApp.generateIndirectReference(dataSource, "Object");
        String autoInit = builderInputs.getBoolean("AutomaticInitialization", true)
                ? "true"
                : "false";
        // Builds text such as "PagingAssistant.findDataRetriever(webAppAccess, <srcRef>, true,
        // false);\n". It is only used further down, in the retriever's method body.
        String getRetrieverCode =
                StringUtil.strcat("PagingAssistant.findDataRetriever(webAppAccess, ", srcRef,
                                  ", ", autoInit, ", ", "" + autoReset, ");\n");

        // Create the variable that will be bound to frontend UI (can hold collections [if
        //     retriever is backed by a collection] or XML (if backed by something else))
        Variable dataVar = null;
        boolean gotCollectionRetriever = false;

        // The variable's type is checked before the method's return type. Only a collection
        // retriever gives a Collection data variable fed by getCollection. Everything else gets
        // XMLData.
        if (sourceVar != null
                && isCollectionRetriever(WebAppUtils.getVariableType(webApp, sourceVar)))
        {
            dataVar = webApp.addLinkedObjectVariable(name + VARIABLE_APPEND_TEXT,
                                                     "java.util.Collection");
            dataVar.setInstantiateMethod(name + ".getCollection");
            gotCollectionRetriever = true;
        }
        else
        if (sourceMethod != null
                && isCollectionRetriever(WebAppUtils.getMethodReturnType(webApp, sourceMethod)))
        {
            dataVar = webApp.addLinkedObjectVariable(name + VARIABLE_APPEND_TEXT,
                                                     "java.util.Collection");
            dataVar.setInstantiateMethod(name + ".getCollection");
            gotCollectionRetriever = true;
        }
        else
        {
            dataVar = webApp.addVariable(name + VARIABLE_APPEND_TEXT, "XMLData");
            if (autoReset) dataVar.setInstantiateMethod(name + ".getUpdatedData");
            else dataVar.setInstantiateMethod(name + ".getData");
        }

        // The instantiate method runs on every fetch, so the data is taken from the assistant each
        // time.
        dataVar.setInitializeEveryFetch(true);
        dataVar.putProperty(IS_DATA_VARIABLE_PROPERTY, name);

        String topLevelTagName = DEFAULT_TOP_LEVEL_TAG;
        String schemaPath = null;
        boolean hasSchemaOrSample = false; // prevent messages from being created whenever a schema or
                                           // a sample doc (with at least one row) exists

        if (sourceVar != null)
        {
            // Mark the source variable, then see whether it has either sample data or a schema.
            // (If so, then we don't have to warn about the top-level tag of the data.)
            sourceVar.putProperty(IS_SOURCE_VARIABLE_PROPERTY, name);

            if ("XMLData".equals(sourceVar.getType()))
            {
                IXml sourceData = (IXml) sourceVar.getValue();

                if (sourceData != null && sourceData.getName() != null)
                {
                    // copy the root tag and up to two rows of the source data into our variable
                    topLevelTagName = sourceData.getName();
                    sampleData = XmlUtil.create(sourceData.getName());

                    // At most the first two rows are copied as sample data. A source with a root
                    // tag but no rows sets the tag name but does not count as a sample, so the
                    // warning below can still appear.
                    IXml row = sourceData.getFirstChildElement();

                    if (row != null)
                    {
                        IXml sibling = row.getNextSiblingElement();
                        sampleData.addChildElement(row.cloneElement());

                        if (sibling != null)
                        {
                            sampleData.addChildElement(sibling.cloneElement());
                        }
                        dataVar.setValue(sampleData);
                        hasSchemaOrSample = true;
                    }
                }
            }

            // The schema path is read even when a sample was found. It is still applied to the
            // data variable below.
            schemaPath = sourceVar.getSchemaPath();
        }

        if (schemaPath != null && schemaPath.length() != 0)
        {
            // Source has schema
            hasSchemaOrSample = true;
        }
        else
        {
            // See if the user has specified a variable type that also defines the source-schema.
            // (But check for variable types like "XMLData(sdkaosdf9ks)" which provide an anonymous
            // structure but do not have a schema.)
            String type = builderInputs.getString("VariableType", "XML");

            // Only a type containing '/' after its first character counts as a schema. "ns/Order"
            // gives schemaPath "ns/Order" and top-level tag "Order", while "XML" or "XMLData" keep
            // the defaults.
            if (type != null && type.indexOf('/') > 0)
            {
                // type defined an actual schema (not a simple type like XML or XMLData)
                hasSchemaOrSample = true;

                // Is this a type followed by a structure, ala "WorkflowDocument(sdf09slsdf)"? (if so, strip off the structure
                //     to determine the top-level tag name and schema path)
                int i = type.indexOf("(");
                if (i != -1) {
                	type = type.substring(0, i).trim();
                }
                
                schemaPath = type;
                topLevelTagName = schemaPath.substring(schemaPath.lastIndexOf('/') + 1);
            }
        }

        if (schemaPath != null && schemaPath.length() > 0)
        {
            dataVar.setSchemaPath(schemaPath);
        }

        // do we have to warn them that the top-level tag of the data may need to be updated?
        if (!hasSchemaOrSample && !dataSource.startsWith("${") && !gotCollectionRetriever)
        {
            String msg = Messages.getString("PagingAssistantBuilder.No_schema_or_sample_data_available__if_necessary,__29"); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }

        // Create the page-size for the paging assistant
        String rowsPerPage = builderInputs.getString("PageSize", "5");
        // The page size becomes an Integer-typed expression. If its intValue() throws at run time,
        // the generated code uses 1 row per page.
        rowsPerPage = webApp.generateIndirectReference(rowsPerPage, "Integer");

        String constructorMethodName = name + "_createHelper";
        Method method = webApp.addMethod(constructorMethodName);
        boolean preserveLocation = builderInputs.getBoolean("ResetPreservesLocation", false);
        String methodBody =
                StringUtil.strcat("{\n" +
                                  "    PagingAssistant asst;\n" +
                                  "    asst = new PagingAssistant();\n" +
                                  "    asst.preserveLocation(" + preserveLocation + ");\n" + "    asst.setName(\"",
                                  name, "\");\n" +
                                  "    asst.setTopLevelTagName(\"",
                                  topLevelTagName,
                                  "\");\n" +
                                  "    asst.reset(webAppAccess);\n" +
                                  "    int rowsPerPage;\n" + "    try { rowsPerPage = ", rowsPerPage,
                                  ".intValue(); }\n" + "    catch (Exception badValue) { rowsPerPage = 1; }\n" +
                                  "    asst.setRowsPerPage(rowsPerPage);\n" + "    return asst;\n" + "}");

        method.setReturnType(LJO_CLASS);
        method.setBody(methodBody);
        method.setHidden(true); //On designer, keep builder-generated things hidden
        method.addImport("com.valvatia.builders.webapp.methods.*");
        // ljo still refers to the assistant variable here. It is reassigned to the retriever
        // variable below, so this must come first.
        ljo.setInstantiateMethod(constructorMethodName);

        // Create the retriever
        String retrieverClass = null;
        String dataSourceType = builderInputs.getString("SourceData_Type", null);

        // Database and Custom sources use the source variable's class, or the DataRetriever
        // interface when there is no such variable. A Reference source uses the method's return
        // type only when it is a collection retriever.
        if ("Database".equals(dataSourceType) || "Custom".equals(dataSourceType))
        {
            // If provided by user, use the specific retriever class name they provided, otherwise use
            // the generic DataRetriever type
            if (sourceVar != null)
            {
                retrieverClass = sourceVar.getObjectClassName();
            }
            else
            {
                retrieverClass = RETRIEVER_INTERFACE_NAME;
            }
        }
        else
        if ("Reference".equalsIgnoreCase(dataSourceType) && sourceMethod != null
                && gotCollectionRetriever)
        {
            // Retriever class returns a collection, so make it our class
            retrieverClass = sourceMethod.getReturnType();
        }

        // At this point, we don't know. Default is XmlDataRetriever
        if (retrieverClass == null || retrieverClass.length() == 0)
        {
            retrieverClass = DEFAULT_RETRIEVER_CLASS_NAME;
        }

        ljo = webApp.addLinkedObjectVariable(name + RETRIEVER_APPEND_TEXT, retrieverClass);
        ljo.setHidden(true);
        ljo.putProperty(IS_RETRIEVER_VARIABLE_PROPERTY, name);
        // Create a CST_Method to initialize the retriever
        methodBody = StringUtil.strcat("{\n" + "    return (DataRetriever)", getRetrieverCode,
                                       "}");
        constructorMethodName = name + "_createRetriever";
        method = webApp.addMethod(constructorMethodName);
        method.setReturnType("DataRetriever");
        method.setBody(methodBody);
        method.setHidden(true); //On designer, keep builder-generated things hidden
        method.addImport("com.valvatia.builders.webapp.methods.*");
        ljo.setInstantiateMethod(constructorMethodName);

        // With automatic reset, the retriever is looked up again on every fetch, matching the data
        // variable's getUpdatedData.
        if (autoReset)
        {
            // re-create the retriever on every fetch
            ljo.setInitializeEveryFetch(true);
        }
    }

    /**
     * Returns true if the given class directly implements CollectionDataRetriever.
     */
    private boolean isCollectionRetriever(Class c)
    {
        // Only directly declared interfaces are checked. A class that gets CollectionDataRetriever
        // through a superclass or a superinterface returns false. A null class returns false.
        try
        {
            if (c == null)
            {
                return false;
            }

            Class[] interfaces = c.getInterfaces();

            if (interfaces == null)
            {
                return false;
            }

            for (int i = 0; i < interfaces.length; i++)
            {
                if (interfaces[i].getName().equals("com.valvatia.builders.webapp.methods.CollectionDataRetriever"))
                {
                    return true;
                }
            }

            return false;
        }
        catch (Exception e)
        {
            // Any exception from the interface check is rethrown unchecked.
            throw new WrappedException(e);
        }
    }

    /**
     * Adds a warning to the builder call if the data source is already paged.
     */
    private void checkForAlreadyPagedDataSource(String dataSource, String sourceVarName,
                                                WebApp webApp, BuilderCall builderCall)
    {
        boolean alreadyPaged = false;

        if (dataSource == null)
        {
            // No data source, nothing to check
            return;
        }

        // First, is the source variable (if there be one) a paging assistant variable?
        //    (If so, either we've been applied to a coll-retriever or we're trying to take
        //     the paged XML data and page it again.)
        // note: sourceVarName will be "VarName" or "VarName/PropertyName" (in which case we
        //       should strip off the "/Property" portion)
        if (sourceVarName != null)
        {
            // "Orders/Rows" is reduced to "Orders". A leading slash (index 0) is left in place.
            int iSlash = sourceVarName.indexOf('/');

            if (iSlash > 0)
            {
                sourceVarName = sourceVarName.substring(0, iSlash);
            }

            Variable sourceVar = webApp.getVariable(sourceVarName);

            // The variable was marked by an earlier paging assistant as its source.
            if (sourceVar != null && sourceVar.getProperty(IS_SOURCE_VARIABLE_PROPERTY) != null)
            {
                alreadyPaged = true;
            }
        }

        // Second, is there an existing paging assistant variable whose source variable is the same
        //    as our source variable?
        for (Iterator i = webApp.getVariables(); !alreadyPaged && i.hasNext();)
        {
            Variable var = (Variable) i.next();
            // This is an exact string match on the data source text, so differently written
            // references to the same data are not detected.
            String varProp = (String) var.getProperty(PAGING_REFERENCE_PROPERTY);

            if (dataSource.equals(varProp))
            {
                alreadyPaged = true;
                break;
            }
        }

        if (alreadyPaged)
        {
            // This is only a warning. Generation continues and the assistant is still created.
            String msg = Messages.getString("PagingAssistantBuilder.already_paged_warning"); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }
    }

    public Object newInstance()
    {
        return new PagingAssistantBuilder();
    }
}
