/*
 * Generates test pages for one data service: an index page that links to each operation, a
 * view-and-form pair per operation, a generated test method per operation, and optionally
 * input-override methods, a main action list, a WSDL link and inserted documentation.
 * doBuilderCall drives everything, adding one Operation element with Name and Action children to
 * an XML variable for each operation; the index page's repeated region iterates that variable to
 * render the links. Parameters are sorted by their direction value: 0 counts as input for
 * hasInputs, 1 marks the output variable, and 0 or 2 are eligible for overrides. Each operation's
 * test method name is recorded in a map stored as a property on the data service. Generated names
 * pass through cleanName so they are unique in the web app.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.ViewAndForm;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.service.ServiceBuilderRuntimeUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.model.ModelRegenException;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.ModelActionAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The builder that generates the service test pages.
 */
public class ServiceTestBuilder implements WebAppBuilder {

    /**
     * Constant for operation to test method map.
     */
    public static final String TEST_METHOD_MAP_PROPERTY_NAME
        = "Operation Test Methods";

    /**
     * Child element names inside each Operation entry; the link's text and action expressions read
     * these same names from the loop variable.
     */
    private static final String NAME = "Name";
    private static final String ACTION = "Action";
    /**
     * Fully qualified static helper; the generated override method calls it by this name, so it
     * needs no import for it.
     */
    private static final String HELPER_ASSIGN_METHOD =
        "com.valvatia.builders.webapp.methods.ServiceTestHelper.assignInputToVar";

    /**
     * Create the service test pages.
     *
     * @param context  The context of generation.
     * @param webApp  The web app API for this call.
     * @param bcall The builder call.
     * @param inputs The builder inputs.
     */
    public void doBuilderCall(GenContext context, WebApp webApp, BuilderCall bcall, BuilderInputs inputs) {

        // Read with a null default; a null name is replaced below before any concatenation.
        String name = inputs.getString(Constants.Name, null);
        String serviceName = inputs.getString(Constants.ServiceName, null);
        inputs.getString(Constants.Operation, null);
        boolean createMain = inputs.getBoolean(Constants.CreateMain, false);
        boolean overrideInputs = inputs.getBoolean(Constants.OverrideInputs, false);
        boolean includeDocumentation = inputs.getBoolean(Constants.IncludeDocumentation, false);
        IXml overridenInputData = inputs.getXml(Constants.OperationInputs, XmlUtil.create("Empty"));

        // ensure non null name
        if (name == null) {
            // Without this, Java string concatenation would yield names like "nullIndexPage".
            name = "";
        }

        // put the index page together
        String indexPageName = cleanName(webApp, name + "IndexPage");

        // find the data service for the specified data source
        DataService service = webApp.getDataService(serviceName);
        // An unknown service aborts regeneration with an exception before any page, variable or
        // method has been added.
        if (service == null) {
            String msg = Messages.getString("ServiceTestBuilder.0"); //$NON-NLS-1$
            throw new ModelRegenException(StringUtil.printf(msg, serviceName));
        }

        // create index page
        ImportedPage indexPage = new ImportedPage(bcall, context);
        // Later builders target the elements operations, operationTestLink, title, wsdlLink and
        // documentation by NameSearch, so this template must contain them.
        indexPage.setURL("/factory/pages/service_test_index_page.html");
        indexPage.setName(indexPageName);
        indexPage.setAbsoluteURLs(true);
        indexPage.invokeBuilder();

        // create the operation data
        Variable operationDataVariable = webApp.addVariable(name + "OperationData", "XMLData");
        IXml operationData = XmlUtil.create("Operations");
        operationDataVariable.setValue(operationData);

        // create the repeated region
        String loopVariableName = cleanName(webApp, name + "LoopVariable");
        RepeatedRegion repeat = new RepeatedRegion(bcall, context);
        repeat.setName(StringUtil.lcFirstChar(name + "RepeatedRegion"));
        // The source list is the whole Operations element, so each Operation child becomes one
        // iteration bound to the loop variable.
        repeat.setSourceList("${Variables/" + operationDataVariable.getName() + "}");
        repeat.setLoopVariable(loopVariableName);
        repeat.setPageLocation("Page " + indexPageName + " NameSearch operations");
        repeat.invokeBuilder();

        // create the link
        Link link = new Link(bcall, context);
        link.setPageLocation("Page " + indexPageName + " NameSearch operationTestLink");
        // Resolves to the current entry's Name, so an operation getOrders shows the link text
        // getOrders.
        link.setText("${Variables/" + loopVariableName + "/" + NAME + "}");
        link.setActionType("link");
        link.setIsModelAction(true);
        // Resolves to the current entry's Action, which is the name of that operation's goto
        // action list.
        link.setAction("${Variables/" + loopVariableName + "/" + ACTION + "}");
        link.invokeBuilder();

        // create the title
        Text title = new Text(bcall, context);
        title.setPageLocation("Page " + indexPageName + " NameSearch title");
        String msg = Messages.getString("ServiceTestBuilder.2"); //$NON-NLS-1$
        title.setText(StringUtil.printf(msg, serviceName));
        title.invokeBuilder();

        // Prepared before the loop because callViewAndFormBuilder uses it as the view variable for
        // any operation without an output parameter.
        String noResultsVariableName = cleanName(webApp, name + "NoResults");
        Variable noResultsVariable = webApp.addVariable(noResultsVariableName, "XMLData");
        try {
            String noResultsMsg = Messages.getString("ServiceTestBuilder.1"); //$NON-NLS-1$
            noResultsVariable.setValueFromString("<ResultData>" + noResultsMsg + "</ResultData>");
        } catch (Exception e) {
            // ignored
        }

        // generate pages and controllers for each operation
        for (Iterator iter = service.getOperations(); iter.hasNext();) {
            ServiceOperation servOp = (ServiceOperation)iter.next();

            // One entry per operation, in the order the service's iterator returns them.
            IXml operationInfo = operationData.addChildElement("Operation");

            // create the Views and Forms for the operation
            boolean createInputPage = hasInputs(servOp);

            // For example, name "cust" and operation "getOrders" give "custGetOrders"; an empty
            // name gives "getOrders". This prefix names the view-and-form and starts the
            // _InputPage, _ShowResults and _ViewPage names used below.
            String opPfx = StringUtil.lcFirstChar(StringUtil.strcat(name, StringUtil.ucFirstChar(servOp.getName())));

            callViewAndFormBuilder(context, bcall, service, servOp, createInputPage, opPfx, noResultsVariableName);

            // The name is reserved even when overrides are off, but it is only referenced when
            // overrideInputs is true.
            String setInputsMethodName = cleanName(webApp, opPfx + "SetInputOverrides");
            if (overrideInputs) {
                createSetInputsMethod(webApp, servOp, overridenInputData, setInputsMethodName);
            }

            // create test method, which calls execution method
            String testMethodName = cleanName(webApp, opPfx + "TestMethod");
            // Later calls for the same operation name replace the earlier entry in the service's
            // map.
            addTestMethodAnnotation(service, servOp.getName(), testMethodName);
            Method testMethod = webApp.addMethod(testMethodName);
            testMethod.setReturnType("IXml");
            // The body optionally applies overrides, runs the operation's execution method, reads
            // its output variable, passes the data to ServiceTestHelper.cleanSampleData and
            // returns it.
            testMethod.
                setBody("{\n" + (overrideInputs ? ("    webAppAccess.callMethod(\"" + setInputsMethodName + "\");\n") : "")
                        + "    webAppAccess.callMethod(\"" + servOp.getExecutionMethodName() + "\");\n"
                        + "    IXml data = webAppAccess.getVariables().getXml(\"" + getOutputVariableName(servOp)
                        + "\");\n" + "    ServiceTestHelper.cleanSampleData(data);\n" + "    return data;\n" + "}");
            // Required because the generated body refers to ServiceTestHelper by its simple name.
            testMethod.addImport("com.valvatia.builders.webapp.methods.ServiceTestHelper");

            // Registering it as a model action lets it be invoked by name like the other actions.
            ModelActionAccess.addModelAction(webApp, testMethodName);

            // add the gotoOperation action
            // first executes the overrides
            String gotoOperationName = cleanName(webApp, opPfx + "GotoOperation");
            // Runs the override method first when enabled, so inputs are set before the page it
            // then shows.
            ActionList gotoOperation = webApp.addActionList(gotoOperationName);
            if (overrideInputs) {
                gotoOperation.addAction(setInputsMethodName);
            }
            operationInfo.setText(NAME, servOp.getName());
            String action;

            // Operations with at least one direction-0 parameter open their input page first; all
            // others go straight to the results action.
            if (createInputPage) {
                action = opPfx + "_InputPage";
                // add back link to input page
                Button btn = new Button(bcall, context);
                btn.setLabel("Cancel");
                // Places the cancel button right after the input page's submit button; it links
                // back to the index page.
                btn.setPageLocation("Page " + action + " NameSearch submit_button InsertAfter cancel_button");
                btn.setAction(indexPageName);
                btn.setActionType("link");
                btn.setIsModelAction(true);
                btn.invokeBuilder();
            } else {
                action = opPfx + "_ShowResults";
            }
            gotoOperation.addAction(action);
            // The Action text is the action list name, which the index link resolves as a model
            // action.
            operationInfo.setText(ACTION, gotoOperationName);

            // add back link to index page for result page
            Button btn = new Button(bcall, context);
            btn.setLabel("Back");
            // Every operation gets a back button on its view page, whether or not it has an input
            // page.
            btn.setPageLocation("Page " + opPfx + "_ViewPage" + " NameSearch back_button");
            btn.setAction(indexPageName);
            btn.setActionType("link");
            btn.setIsModelAction(true);
            btn.invokeBuilder();
        }

        // The main action list simply shows the index page.
        if (createMain) {
            ActionList main = webApp.addActionList("main");
            main.addAction(indexPageName);
        }

        // Compares against the string "true", so a missing property or any other value skips the
        // WSDL link.
        if ("true".equals(service.getProperty("Generate WSDL"))) {
            Link l = new Link(bcall, context);
            l.setPageLocation("Page " + indexPageName + " NameSearch wsdlLink");
            l.setText("View WSDL");
            l.setActionType("link");
            l.setIsModelAction(false);

            // The link is not a model action; its URL is a JSP expression evaluated at page render
            // time.
            String actionName = BaseWebAppControlBuilder.getJavaFromJSP("getWSDL");
            String url = StringUtil.strcat("<%= JSPSupport.getActionURL(webAppAccess, ", actionName, ") %>");
            l.setAction(url);

            l.invokeBuilder();
        }

        if (includeDocumentation) {
            // Runs the documentation builder for this one service only, producing a page named
            // docName plus "DocumentationPage".
            ServiceDocumentationAPI api = new ServiceDocumentationAPI(bcall, context);
            String docName = StringUtil.lcFirstChar(name + "Info");
            api.setName(docName);
            api.setModelSelection("ThisModel");
            api.setServiceModelName("Unused");
            api.setReportType("Used");
            api.setSingleServiceName(serviceName);
            api.setModelName("factory/portletbase/service_documentation_base");
            api.setCreateMain(false); // don't create an action list that
                                      // displays the documentation
            api.invokeBuilder();

            String docPage = docName + "DocumentationPage";

            InsertedPage ip = new InsertedPage(bcall, context);
            // The generated documentation page is inserted into the index page's documentation
            // element.
            ip.setPageLocation("Page " + indexPageName + " NameSearch documentation");
            ip.setName(docName);
            ip.setPage(docPage);
            ip.invokeBuilder();
        }

    }

    /**
     * Generates a hidden void method that assigns override values into the operation's input
     * variables.
     */
    private void createSetInputsMethod(WebApp webApp, ServiceOperation servOp, IXml overridenInputData,
        String method) {
        Method setInputsMethod = webApp.addMethod(method);
        setInputsMethod.setReturnType("void");
        setInputsMethod.setHidden(true);
        // Finds the element whose Operation child equals this operation's name, then takes its
        // parent; the entry's "top" element below holds the mappings.
        String operationFinderXPath = StringUtil.strcat("//[Operation=", servOp.getName(), "]/..");
        IXml opDataEntry = overridenInputData.findElement(operationFinderXPath);
        // If no entry matches, the body stays "{\n}", so the method still exists for the test
        // method and action list to call.
        if (opDataEntry != null) {
            opDataEntry = opDataEntry.findElement("//top");
        }
        String body = "{\n";
        if (opDataEntry != null) {
            body += "    IXml value = XmlUtil.create(\"Value\");\n";
            setInputsMethod.addImport("com.valvatia.builderutilities.PageAutomationRuntime");
            setInputsMethod.addImport("com.valvatia.util.XmlUtil");
            for (Iterator paramIter = servOp.getParameters(); paramIter.hasNext();) {
                ServiceParameter sp = (ServiceParameter)paramIter.next();
                // Direction values 0 and 2 are both considered here, unlike hasInputs, which
                // checks only 0.
                if (sp.getDirection() == 0 || sp.getDirection() == 2) {
                    Variable inputVar = webApp.getVariable(sp.getVariableName());
                    List paths = new ArrayList();
                    // Fills paths with this input variable's input paths prefixed by the operation
                    // name and a dot; only mappings whose Name matches one of them are applied.
                    ServiceBuilderRuntimeUtil.collectInputs(webApp, paths, inputVar, servOp.getName() + ".", true);
                    // override must contain one of the paths
                    for (IXml mapping = opDataEntry.getFirstChildElement(); mapping != null; mapping =
                    mapping.getNextSiblingElement()) {
                        String path = mapping.getText("Name");
                        String searchpath = servOp.getName() + "." + path;
                        if (paths.contains(searchpath)) {

                            /*
                             * drop the leading path segment and assign the value through the helper:
                             */
                            path = path.substring(path.indexOf('.') + 1);
                            // Mappings with an empty value are skipped, leaving that input
                            // unchanged.
                            String val = mapping.getText("Value");
                            if (!StringUtil.isEmpty(val)) {
                                // Turns the stored value into a generated expression of type
                                // Object.
                                val = webApp.generateIndirectReference(val, "Object");
                                // Example: operation getOrders with mapping Name "in.Customer.Id"
                                // matches "getOrders.in.Customer.Id"; dropping the first segment
                                // gives "Customer.Id", then "Customer/Id".
                                path = path.replace('.', '/');
                                body += StringUtil.strcat("    ", HELPER_ASSIGN_METHOD, "(webAppAccess, \"",
                                    inputVar.getName(), "\", ", val, ", \"", path, "\");\n");
                            }
                        }
                    }
                }
            }
        }
        // Closes the body whether or not any assignments were added.
        body += "}";
        setInputsMethod.setBody(body);

    }

    /**
     * Call the view and form builder for the given service operation.
     *
     * @param context The generation context.
     * @param bcall The builder call.
     * @param service The data service.
     * @param servOp The service operation.
     * @param createInputPage do we need an input page for the operation?
     * @param opPfx The operation prefix for generated view and form elements.
     * @param noResultsVariableName empty data variable, needed in case when operation has no output
     */
    private void callViewAndFormBuilder(GenContext context, BuilderCall bcall, DataService service,
        ServiceOperation servOp, boolean createInputPage, String opPfx, String noResultsVariableName) {
        // Null when the operation has no direction-1 parameter.
        String outputVariable = getOutputVariableName(servOp);
        ViewAndForm vf = new ViewAndForm(bcall, context);
        vf.setName(opPfx);
        // The view calls the operation through its DataServices path.
        vf.setViewMethod("DataServices/" + service.getName() + "/" + servOp.getName());
        // Operations without an output view the no-results variable instead.
        if (outputVariable == null) {
            vf.setViewVariable(StringUtil.strcat("Variables/", noResultsVariableName));
        }
        vf.setCreateInputPage(createInputPage);
        // Paging and main creation are turned off; the index page is the only entry point.
        vf.setCreateMain(false);
        vf.setEnableDataPaging(false);
        vf.setInputPageURL("/factory/pages/view_and_form_inputform.html");
        vf.setViewPageURL("/factory/pages/view_and_form_view.html");
        vf.setInputPageHTMLTemplate("/factory/html_templates/gridtable.html");
        vf.setViewPageHTMLTemplate("/factory/html_templates/gridtable.html");
        vf.invokeBuilder();
    }

    /**
     * Check if the given operation has any inputs.
     *
     * @param servOp The service operation.
     * @return True if the operation has inputs.
     */
    private boolean hasInputs(ServiceOperation servOp) {
        // Returns at the first direction-0 parameter; direction-2 parameters alone do not create
        // an input page.
        for (Iterator iter = servOp.getParameters(); iter.hasNext();) {
            ServiceParameter sp = (ServiceParameter)iter.next();
            if (sp.getDirection() == 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the name of the output variable of the given operation.
     *
     * @param servOp The service operation.
     * @return The name of the output variable of the operation.
     */
    private String getOutputVariableName(ServiceOperation servOp) {
        // Only the first direction-1 parameter counts; later ones are ignored.
        for (Iterator iter = servOp.getParameters(); iter.hasNext();) {
            ServiceParameter sp = (ServiceParameter)iter.next();

            if (sp.getDirection() == 1) {
                return sp.getVariableName();
            }
        }

        return null;
    }

    private static void addTestMethodAnnotation(DataService dataService, String operation, String method) {
        // The map is created lazily and kept on the service as a TreeMap, so entries are ordered
        // by operation name.
        Map m = (Map)dataService.getProperty(TEST_METHOD_MAP_PROPERTY_NAME);
        if (m == null) {
            m = new TreeMap();
            dataService.putProperty(TEST_METHOD_MAP_PROPERTY_NAME, m);
        }
        m.put(operation, method);
    }

    /**
     * Example: name "" gives "IndexPage", lowered to "indexPage", then generateUniqueName makes it
     * unique within the web app.
     */
    private static String cleanName(WebApp wapp, String baseName) {
        String n = StringUtil.lcFirstChar(baseName);
        return wapp.generateUniqueName(n);
    }

    /**
     * Builder inputs.
     */
    public interface Constants {
        /**
         * Keys read from BuilderInputs in doBuilderCall.
         */
        String Name = "Name"; //$NON-NLS-1$
        String ServiceName = "ServiceName"; //$NON-NLS-1$
        String OverrideInputs = "OverrideInputs";
        String Operation = "Operation"; //$NON-NLS-1$
        String CreateMain = "CreateMain"; //$NON-NLS-1$
        String OperationInputs = "OperationInputs";
        String IncludeDocumentation = "IncludeDocumentation";
    }

    /**
     * Sets the documentation builder's inputs by name; the super call names which builder
     * invokeBuilder runs.
     */
    static class ServiceDocumentationAPI extends BaseBuilderAPI {

        public ServiceDocumentationAPI(BuilderCall bcall, GenContext context) {
            super(bcall, context, "com.valvatia.builders.webapp.ServiceDocumentationBuilder");
        }

        public void setName(String value) {
            builderInputs.setString("Name", value);
        }

        public void setModelSelection(String value) {
            builderInputs.setString("ModelSelection", value);
        }

        public void setReportType(String value) {
            builderInputs.setString("ReportType", value);
        }

        public void setSingleServiceName(String value) {
            builderInputs.setString("SingleServiceName", value);
        }

        public void setServiceModelName(String value) {
            builderInputs.setString("ServiceModelName", value);
        }

        public void setModelName(String value) {
            builderInputs.setString("ModelName", value);
        }

        /**
         * Stored as a boolean input, unlike the string setters above.
         */
        public void setCreateMain(boolean value) {
            builderInputs.setBoolean("CreateMain", value);
        }
    }

}
