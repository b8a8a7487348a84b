/*
 * Places a server-generated chart image on pages in two passes of one builder call. In the
 * Construction phase it clones the inputs, caches common inputs in fields, registers runtime
 * helper methods, checks the chart style and data, and defers itself to PostConstruction. In any
 * other phase it writes a JSP scriptlet that gets a chart description from the helper's
 * generateChart and prints its image tag. When HasAction is true it also adds a hidden
 * click-values variable and, for action types, a JavaScript click handler that navigates with the
 * clicked values. The second pass reads fields set by the first, so both must run on the same
 * instance in that order.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.Variable;
import com.valvatia.builders.webapp.foundation.ActionPlatformSupport;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.WebAppRuntimeActionPlatformSupport;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pagelocation.InsertAdjacentModifier;
import com.valvatia.builders.webapp.pagelocation.ModifiedPageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.JSPUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builder that places a chart image on a page, backed by runtime helpers
 * that generate the chart and handle clicks on it.
 * 
 */
public class WebChartsBuilder implements WebAppControlBuilder, IExemplar {
    /**
     * MACRO_NAMES used to create the JS method signature and will correlate 1
     * to 1 between the JS method and JSP method
     */
    public static final String[] webChartMacros = { "rowIndex", "colIndex", "rowLabel", "colLabel", "value", "valueTitle" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    /**
     * Extra macro name added to the macros set alongside webChartMacros; unlike those six, it is
     * not a parameter of the generated click function.
     */
    public static final String MACRO_ROWDATA = "rowData"; //$NON-NLS-1$

    /**
     * Child element names of each ActionInputs mapping row: Name and Type are read when the click
     * helper registers its references, and Value holds the mapped expression.
     */
    public static final String ACTIONINPUT_NAME = "Name"; //$NON-NLS-1$

    public static final String ACTIONINPUT_TYPE = "Type"; //$NON-NLS-1$

    public static final String ACTIONINPUT_VALUE = "Value"; //$NON-NLS-1$

    /**
     * Mapping values starting with either prefix are chart-click macros that get their values at
     * click time, so getInputMap and the click-helper loop skip them instead of resolving them
     * during generation; e.g. a Value of ${ChartValues/rowLabel} is skipped.
     */
    public static final String MACRO_PREFIX = "${ChartValues/"; //$NON-NLS-1$

    public static final String MACRO_ALT_PREFIX = "${Arguments/"; //$NON-NLS-1$

    /**
     * Prefixes for per-item helper reference keys built in makeHelpers. Dial ranges and columns
     * get the item index appended (DialRange_0, ColumnName_1), while axis entries get the axis
     * name (AxisFormat_X).
     */
    public static final String PREFIX_DIALRANGE = "DialRange_"; //$NON-NLS-1$

    public static final String PREFIX_COLUMNNAME = "ColumnName_"; //$NON-NLS-1$
    
    public static final String PREFIX_AXIS_FORMAT = "AxisFormat_"; //$NON-NLS-1$
    
    public static final String PREFIX_AXIS_PARSE = "AxisParse_"; //$NON-NLS-1$
    
    public static final String PREFIX_AXIS_SCALEMIN = "AxisScaleMin_"; //$NON-NLS-1$
    
    public static final String PREFIX_AXIS_SCALEMAX = "AxisScaleMax_"; //$NON-NLS-1$
    
    /** javascript single or double quoting */
    protected String JS_QUOTE = BSConfig.getPropertyBoolean("valvatia.alternate.action.javascript") ? "'" : "\""; //$NON-NLS-1$ //$NON-NLS-2$

    /** the name of the action input */
    public static final String NORMALIZE_ACTION_JSP_INPUT = "_NormalizeActionJSP"; //$NON-NLS-1$
    
    private static final String CHARTSTYLE_NOT_XML = Messages
            .getString("WebChartsBuilder.2"); //$NON-NLS-1$

    private static final String CHARTDATA_NOT_XML = Messages
            .getString("WebChartsBuilder.3"); //$NON-NLS-1$

    //Member vars for common parameters used by many methods
    String name;
    /**
     * These fields are set only in the Construction pass and are read by makeHelpers and by the
     * later PostConstruction pass; hasaction and argEval hold raw strings that are compared
     * against "true".
     */
    String actiontype;
    String hasaction;
    String actionName;
    String argEval;
    boolean customStyle;
    String styleData;
    IXml actionInputs;
    WebApp webApp;
    BuilderInputs builderInputs;
    ActionPlatformSupport actionPlatformSupport;
    GenContext genContext;
    /**
     * Filled with the six webChartMacros names plus rowData on each Construction pass; because it
     * is a set, repeated passes add no duplicates.
     */
    Set macros = new HashSet();
    /**
     * Copy of every builder input made in the Construction pass, with XML inputs replaced by their
     * cloneElement result.
     */
    BuilderInputs clonedInputs;

    public void doBuilderCall(GenContext genContext, WebApp webApp,
            BuilderCall builderCall, BuilderInputs builderInputs,
            PageLocation pageLocation) {

        //IndirectReference support to get runtime info to generated code
        //Building variables is costly.  Looping through the 
        //possible indirect references is costly.  Since we only need
        //the references when we get to generation, determine phase

        if (genContext.getGenerationPhase().equals(
                "Construction")) { //$NON-NLS-1$
            //Store off macro list
            for (int i = 0; i < webChartMacros.length; i++) {
                macros.add(webChartMacros[i]);
            }
            macros.add(MACRO_ROWDATA);

            // Copies every input by name into a fresh BuilderInputs; XML values are stored as the
            // result of cloneElement rather than as the original element.
            clonedInputs = genContext.makeBuilderInputs();
            Iterator it = builderInputs.getIterator();

            while (it.hasNext()) {
                // This local name shadows the field, which is only assigned further down from the
                // Name input.
                String name = it.next().toString();

                Object o = builderInputs.getObject(name, null);
                if (o instanceof IXml) {
                    o = ((IXml) o).cloneElement();
                }
                clonedInputs.setObject(name, o);
            }

            // The context is cached in fields before makeHelpers, getHelperName and the URL
            // methods run, because they read these fields rather than parameters.
            this.webApp = webApp;
            this.builderInputs = builderInputs;
            this.genContext = genContext;

            name = builderInputs.getString(Constants.Name, ""); //$NON-NLS-1$
            actiontype = builderInputs.getString(Constants.ActionType, ""); //$NON-NLS-1$
            // HasAction counts as off unless the input is exactly "true". A missing Name leaves
            // the name field empty, so the generated JSP variables become just Server and Desc.
            hasaction = builderInputs.getString(Constants.HasAction, "false"); //$NON-NLS-1$
            actionName = builderInputs.getString(Constants.Action, ""); //$NON-NLS-1$
            argEval = builderInputs
                    .getString(Constants.EarlyArgumentEvaluation, ""); //$NON-NLS-1$
            actionInputs = builderInputs.getXml(Constants.ActionInputs, null);
            // Only the exact string true enables a custom style; anything else, including TRUE,
            // leaves it false.
            customStyle = "true".equals(builderInputs.getString( //$NON-NLS-1$
                    Constants.CustomStyle, "false")); //$NON-NLS-1$
            styleData = builderInputs.getString(Constants.StyleData, null);

            // This support object builds the click action URL later in getActionURLWithoutArgs, so
            // it needs the inputs and web app that are set here.
            actionPlatformSupport = new WebAppRuntimeActionPlatformSupport();
            actionPlatformSupport.setBuilderInputs(builderInputs);
            actionPlatformSupport.setWebApp(webApp);

            // Must run after the fields above are assigned, because makeHelpers reads
            // builderInputs, webApp, genContext, hasaction and actiontype.
            makeHelpers();

            // ChartStyle should be a URL to a file on the server
            String chartstyle = builderInputs.getString(
                    Constants.ChartStyle, ""); //$NON-NLS-1$
            // With a custom style, a literal path (one with no ${ reference) is registered as a
            // file dependency, while a referenced path gets none. An empty style path is an error.
            if (customStyle) {
                if (chartstyle != null && chartstyle.indexOf("${") < 0) { //$NON-NLS-1$
                    genContext.addDependency("File", chartstyle); //$NON-NLS-1$
                }

                if (chartstyle == null || chartstyle.length() == 0) {
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                            Messages.getString("WebChartsBuilder.0")); //$NON-NLS-1$
                }
            }

            String chartdata = builderInputs.getString(Constants.ChartData, null); 

            // Missing chart data only produces a warning, and only when the style is custom or the
            // type is not dial; e.g. ChartType dial with CustomStyle false stays silent, while
            // ChartType bar warns.
            if ((chartdata == null || chartdata.length() == 0)) {
                String chartType = builderInputs
                        .getString(Constants.ChartType, null);
                //styleData field is always filled for non-custom dials
                if (customStyle || !"dial".equals(chartType)) { //$NON-NLS-1$
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING,
                            Messages.getString("WebChartsBuilder.1")); //$NON-NLS-1$
                }
            }

            // Queues this same call for PostConstruction. That later run falls into the else
            // branch and relies on the fields set above.
            genContext.deferBuilderCall(
                    "PostConstruction", //$NON-NLS-1$
                    builderCall);
        }
        else {
            //Generation of callto JSP for display, if action add link & functions

            //Add required directives to the page
            
            StringBuffer sb = new StringBuffer();
            // Every page in the location gets both JSP import directives, because the scriptlet
            // below refers to those two classes.
            Iterator pages = pageLocation.getPages().iterator();
            while (pages.hasNext()) {
                Page page = (Page) pages.next();
                JSPUtils.addContentToPageHeader(page, "<%@ page import = \"com.gp.api.jsp.MxServerComponent\" %>\n"); //$NON-NLS-1$
                JSPUtils.addContentToPageHeader(page, "<%@ page import = \"com.gp.api.jsp.MxChartDescription\" %>\n"); //$NON-NLS-1$
            }

            // Per-chart JSP variable names are derived from the chart name; e.g. Name sales gives
            // salesServer and salesDesc, so charts with different names get distinct variables.
            String serverComp = new StringBuffer().append(this.name).append("Server") //$NON-NLS-1$
                            .toString();
            String descVar = new StringBuffer().append(this.name).append("Desc") //$NON-NLS-1$
            .toString();
            
            // The generated scriptlet fetches the default server component and calls the chart
            // helper's generateChart through webAppAccess.callMethod (e.g.
            // salesbuilderHelper.generateChart), passing that component. It then writes the image
            // tag, whose image URL comes from the static wcgetimage.jsp path.
            sb.append("\n <% \n"); //$NON-NLS-1$
            sb.append("\tMxServerComponent ").append(serverComp).append(" = MxServerComponent.getDefaultInstance(application);\n"); //$NON-NLS-1$
            sb.append("\tMxChartDescription ").append(descVar).append(" = (MxChartDescription)webAppAccess.callMethod("); //$NON-NLS-1$
            sb.append("\"").append(this.getHelperName()).append(".generateChart\", ").append(serverComp).append(");\n"); //$NON-NLS-1$
            
            String jspPath = "webAppAccess.getURLMapper().getStaticContentURL(\"/factory/util/wcgetimage.jsp?image=\", null)"; //$NON-NLS-1$
            sb.append("\tout.write(").append(serverComp).append(".getImageTag(").append(descVar).append(", ").append(jspPath).append("));\n");  //$NON-NLS-1$
            sb.append("%> \n"); //$NON-NLS-1$
            
            // The scriptlet is placed at the builder's page location through a Text builder named
            // after the chart.
            Text textBuilder = new Text(builderCall, genContext);
            textBuilder.setPageLocation(pageLocation);
            textBuilder.setText(sb.toString());
            textBuilder.setName(this.name);
            textBuilder.invokeBuilder();
            
            //If an action is associated with the chart
            if ("true".equals(hasaction)) { //$NON-NLS-1$

                //Create a hidden variable
                String varName = new StringBuffer().append(name).append(
                        "ClickValues").toString(); //$NON-NLS-1$
                // Hidden XMLData variable, e.g. salesClickValues, whose initial value has empty
                // rowLabel, rowIndex, colLabel and colIndex elements.
                Variable varClick = new Variable(builderCall, genContext);
                varClick.setName(varName);
                varClick.setType("XMLData"); //$NON-NLS-1$
                varClick
                        .setValue("<top><rowLabel /><rowIndex /><colLabel /><colIndex /></top>"); //$NON-NLS-1$
                varClick.invokeBuilder();

                // Only the action and WebAppAction types get a generated click function, named
                // e.g. salesOnClick and inserted next to the head.
                if ("action".equals(actiontype) //$NON-NLS-1$
                        || "WebAppAction".equals(actiontype)) { //$NON-NLS-1$
                    String scriptName = new StringBuffer().append(name).append(
                            "OnClick").toString(); //$NON-NLS-1$
                    InsertAdjacentModifier mod = new InsertAdjacentModifier(
                            true,/* head */scriptName);
                    ModifiedPageLocation scriptPageLoc = new ModifiedPageLocation(
                            pageLocation, mod);

                    ClientJavaScript js = new ClientJavaScript(builderCall,
                            genContext);
                    js.setPageLocation(scriptPageLoc);
                    js.setName(scriptName);
                    // The script body comes from getActionJavaScript, which builds its URL through
                    // the actionPlatformSupport set in the Construction pass.
                    js.setScript(getActionJavaScript(scriptName));
                    js.invokeBuilder();
                }
            }

        }
    }

    /**
     * Name of the chart-generation helper: the Name input plus builderHelper, so sales gives
     * salesbuilderHelper, and no Name input gives just builderHelper. Both makeHelpers and the
     * generated JSP use this method, so they always agree on the name.
     */
    private String getHelperName() {
        String helperName = builderInputs.getString("Name", null); //$NON-NLS-1$
        if (helperName == null) {
            helperName = "builderHelper"; //$NON-NLS-1$
        } else {
            helperName = new StringBuffer().append(helperName).append(
                    "builderHelper").toString(); //$NON-NLS-1$
        }
        return helperName;
    }

    /**
     * Same scheme for the click helper, e.g. salesclickBuilderHelper; the action URL targets its
     * handleChartClick method.
     */
    private String getClickHelperName() {
        String helperName = builderInputs.getString("Name", null); //$NON-NLS-1$
        if (helperName == null) {
            helperName = "clickBuilderHelper"; //$NON-NLS-1$
        } else {
            helperName = new StringBuffer().append(helperName).append(
                    "clickBuilderHelper").toString(); //$NON-NLS-1$
        }
        return helperName;
    }

    /**
     * Prefixes an action name with _gen_call_; e.g. submit gives _gen_call_submit.
     */
    public static String getWrapperName(String actionName) {
        return new StringBuffer().append("_gen_call_") //$NON-NLS-1$
                .append(actionName).toString();
    }

    /**
     * Joins every ActionInputs mapping as Name=Value, with & between mappings and the values
     * unencoded. For example, mappings (a,1) and (b,2) give a=1&b=2, and no mappings give an empty
     * string. If getText returns null, concatenation writes the text null.
     */
    private String getQueryString() {
        String query = ""; //$NON-NLS-1$

        IXml inputMappings = builderInputs.getXml("ActionInputs", null); //$NON-NLS-1$

        String sep = ""; //$NON-NLS-1$

        if (inputMappings != null) {
            List mappings = inputMappings.getChildren();
            Iterator it = mappings.iterator();
            while (it.hasNext()) {
                IXml mapping = (IXml) it.next();

                String inputName = mapping.getText("Name"); //$NON-NLS-1$
                String value = (mapping.getText("Value")); //$NON-NLS-1$

                String java = inputName + "=" + value; //$NON-NLS-1$

                query = query + sep + java;
                sep = "&"; //$NON-NLS-1$

            }
        }

        return query;
    }

    /**
     * Returns an empty map unless EarlyArgumentEvaluation is exactly true. Otherwise each
     * non-macro input name maps to a JSP expression that URL-encodes the runtime value of its
     * indirect reference.
     */
    private Map getInputMap() {
        Map map = new HashMap();

        if (!"true".equals(argEval)) { //$NON-NLS-1$
            return map;
        }

        IXml inputMappings = builderInputs.getXml(Constants.ActionInputs, null);

        String sep = ""; //$NON-NLS-1$

        if (inputMappings != null) {
            List mappings = inputMappings.getChildren();
            Iterator it = mappings.iterator();
            while (it.hasNext()) {
                IXml mapping = (IXml) it.next();

                String inputName = mapping.getText("Name"); //$NON-NLS-1$
                String value = (mapping.getText("Value")); //$NON-NLS-1$

                // Macro values are left out here, because the click function appends the chart
                // values from its own parameters.
                boolean isMacro = value != null
                        && value.startsWith(MACRO_PREFIX);

                boolean isAltMacro = value != null
                && value.startsWith(MACRO_ALT_PREFIX);
                
                if (isMacro || isAltMacro) {
                    continue;
                }

            // A missing or empty Type defaults to String for the indirect reference.
            String type = mapping.getText(ACTIONINPUT_TYPE);
            if(type == null || type.length() == 0){
            	type = "String"; //$NON-NLS-1$
            }
                //IndirectReference support
                value = webApp.generateIndirectReference(value, type);
                // The "" + prefix turns the runtime value into a string before encoding; e.g.
                // reference expr becomes <%= java.net.URLEncoder.encode("" + expr) %>.
                value = StringUtil.strcat("<%= java.net.URLEncoder.encode(\"\" + ", //$NON-NLS-1$
                        value, ") %>"); //$NON-NLS-1$

                map.put(inputName, value);

            }
        }

        return map;
    }

    /**
     * Builds the click URL for the click helper's handleChartClick as a quoted JavaScript string
     * literal. IsModelAction defaults to true, and in that case arguments come from getInputMap
     * through addArgumentsToURL; otherwise the raw query string is appended.
     */
    protected String getActionURLWithoutArgs() {

        boolean isModelAction = builderInputs.getBoolean("IsModelAction", //$NON-NLS-1$
                true);

        String url = actionPlatformSupport
                .buildActionURL(getClickHelperName() + ".handleChartClick"); //$NON-NLS-1$

        //The url sans arguments
        if (!isModelAction) {
            String queryString = getQueryString();
            if (queryString != null && queryString.length() > 0) {
                // Appends with & when the URL already has a ? after its first character, and
                // otherwise starts a query; e.g. /x?y=1 plus a=1 gives /x?y=1&a=1, and /x gives
                // /x?a=1.
                if (url.indexOf("?") > 0) { //$NON-NLS-1$
                    url = url + "&"; //$NON-NLS-1$
                } else {
                    url = url + "?"; //$NON-NLS-1$
                }
                url = url + queryString;
            }

            // Both branches wrap the URL in double quotes so the generated script can assign it
            // directly.
            return StringUtil.strcat("\"", url, "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        Map inputMap = getInputMap();
        String java = actionPlatformSupport.addArgumentsToURL(url, inputMap);
        java = StringUtil.strcat("\"", java, "\""); //$NON-NLS-1$ //$NON-NLS-2$
        return java;
    }

    /** Builds the client-side click handler that appends the chart values to the action URL */
    String getActionJavaScript(String scriptName) {
        // The generated function takes the six webChartMacros as parameters in order, e.g.
        // function salesOnClick(rowIndex, colIndex, rowLabel, colLabel, value, valueTitle) {.
        StringBuffer script = new StringBuffer();

        script.append("function ").append(scriptName).append("("); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        for (int i = 0; i < webChartMacros.length; ++i) {
            script.append(webChartMacros[i]);

            if (i < webChartMacros.length - 1) {
                script.append(", "); //$NON-NLS-1$
            }
        }
        //Easier to move the sig to a new line
        script.append(") {").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        script.append("url = "); //$NON-NLS-1$

        String actionURL = getActionURLWithoutArgs();

        script.append(actionURL);

        script.append("\n");
        // The generated script picks ? or & depending on whether the URL already has a query, then
        // splits off any #fragment so the values go before it; e.g. a?x=1#top becomes
        // a?x=1&rowIndex=...#top.
        script.append("var sep = url.indexOf('?') > 0 ? \"&\" : \"?\"\n"); //$NON-NLS-1$ //$NON-NLS-2$

        //Add the query string parts to the javascript

        script.append("var iHash = url.indexOf('#');\n"); //$NON-NLS-1$
        script.append("var head = url, tail = \"\"\n");//$NON-NLS-1$

        script.append("if (iHash >= 0) {\n"); //$NON-NLS-1$
        script.append("head = url.substring(0, iHash);\n"); //$NON-NLS-1$
        script.append("tail = url.substring(iHash);\n"); //$NON-NLS-1$
        script.append("}\n"); //$NON-NLS-1$

        // Each macro is appended as name=escape(value). Only the first uses the computed
        // separator; after it, sep is forced to & so the rest are joined correctly.
        script.append("var qsx = \"\";\n"); //$NON-NLS-1$
        for (int i = 0; i < webChartMacros.length; ++i) {
            script.append("qsx += sep + \""); //$NON-NLS-1$
            script.append(webChartMacros[i]);
            script.append("=\" + escape("); //$NON-NLS-1$
            script.append(webChartMacros[i]);
            script.append("); \n"); //$NON-NLS-1$

            if (i == 0) {
                script.append("sep = \"&\"; \n"); //$NON-NLS-1$
            }
        }
        script.append("url = head + qsx + tail;\n");//$NON-NLS-1$

        // Setting location.href sends the browser to the built URL, which delivers the click to
        // the server action.
        script.append("location.href = "); //$NON-NLS-1$
        script.append("url"); //$NON-NLS-1$
        script.append("\n}\n"); //$NON-NLS-1$
        return script.toString();
    }

    /**
     * Returns an empty string for null and the input unchanged when it has no ${. Otherwise it
     * returns the generated indirect reference wrapped as a JSP expression <%= ... %>, so the page
     * prints its runtime value.
     */
    public String resolvePageIndirectReference(String input, String runtimeType) {
        if (input == null) {
            return ""; //$NON-NLS-1$
        }

        boolean hasIndirect = false;

        hasIndirect = input.indexOf("${") >= 0; //$NON-NLS-1$

        if (hasIndirect != true) {
            return input;
        }

        input = webApp.generateIndirectReference(input, runtimeType);

        return StringUtil.strcat("<%= ", input, " %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /** 
     * Creates a helper to be called at runtime to get the data for the chart
     * (or generate out the data at generation time
     * Also creates a helper for handling the click action
     */
    private void makeHelpers() {
    	// The chart helper is backed by WebChartsHelper under getHelperName(), the same name the
    	// generated JSP calls. Two kinds of registration follow: setHelperProperty names an input,
    	// while addIndirectReference also gives a runtime type, String or Object, for inputs that
    	// may hold references.
    	BuilderHelperUtil util = new BuilderHelperUtil(webApp, getHelperName(), "com.valvatia.builders.webapp.methods.WebChartsHelper", builderInputs); //$NON-NLS-1$
        
        util.setHelperProperty(Constants.Name);

        //Properties not dependent on var
        //Direct data, axis info, tags, etc.
        //Eliminate our fields dependent on static information
        util.setHelperProperty(Constants.ChartType);
        util.setHelperProperty(Constants.ImageType);
        util.setHelperProperty(Constants.Is3D);
        util.setHelperProperty(Constants.HasAction);
        util.setHelperProperty(Constants.ActionType);
        util.setHelperProperty(Constants.WebAppAction);
        util.setHelperProperty(Constants.AxisTable);
        util.setHelperProperty(Constants.HasLegend);
        util.setHelperProperty(Constants.Popup);
        util.setHelperProperty(Constants.DataSourceFormat);
        util.setHelperProperty(Constants.LabelPlacement);
        util.setHelperProperty(Constants.LabelStyle);
        util.setHelperProperty(Constants.LabelMultiline);
        util.setHelperProperty(Constants.LabelDecoration);
        util.setHelperProperty(Constants.LogData);
        util.setHelperProperty(Constants.ColumnListType);

        util.setHelperProperty(Constants.LocalizedResource);
        util.setHelperProperty(Constants.LocalizedPrefix);
        util.setHelperProperty(Constants.CustomStyle);

        util.setHelperProperty(Constants.ColumnList);

        util.setHelperProperty(Constants.Action);
        util.setHelperProperty(Constants.ActionInputs);
        util.setHelperProperty(Constants.EarlyArgumentEvaluation);
        util.setHelperProperty(Constants.ExcludeBadColumns);

        //Indirect references used during runtime generation
        //for the parameters we always can handle
        util.addIndirectReference(Constants.DialValue, "String"); //$NON-NLS-1$
        util.addIndirectReference(Constants.DialUpperLimit, "String"); //$NON-NLS-1$
        // Chart style and chart data are registered with type Object, unlike the String references
        // around them.
        util.addIndirectReference(Constants.ChartStyle, "Object"); //$NON-NLS-1$
        util.addIndirectReference(Constants.ChartData, "Object"); //$NON-NLS-1$
        util.addIndirectReference(Constants.ChartWidth, "String"); //$NON-NLS-1$
        util.addIndirectReference(Constants.ChartHeight, "String"); //$NON-NLS-1$
        util.addIndirectReference(Constants.XAxisTag, "String"); //$NON-NLS-1$
        util.addIndirectReference(Constants.LabelPattern, "String"); //$NON-NLS-1$
        util.addIndirectReference(Constants.JavaScriptAction, "String"); //$NON-NLS-1$
        util.addIndirectReference(Constants.ChartTitle, "String"); //$NON-NLS-1$

        //The indirect references will be written with strange variable names
        //so we have to determine what the fields are
        util.setHelperProperty(Constants.StyleSource);
        util.setHelperProperty(Constants.StyleData);
        util.setHelperProperty(Constants.StyleVariable);

        //This should always be null now, but just in case we 
        //make it a valid value
        util.addIndirectReference(Constants.ColumnsToInclude, "String"); //$NON-NLS-1$
        util.addIndirectReference(Constants.ColumnsToSkip, "String"); //$NON-NLS-1$

        //Dynamic values for helper that are related and predefined that we
        //want to pass to the helper

        util.setHelperProperty(Constants.DialRanges);

        //And cast with the given type
        int i = 0;
        // Each column gets a positional key with its element text as the value; e.g. the third
        // column becomes ColumnName_2. The counter i is shared by the following loops, and each
        // for resets it.
        IXml columnList = builderInputs.getXml(Constants.ColumnList, null);
        if (columnList != null) {
            List list = columnList.getChildren();
            for (i = 0; i < list.size(); ++i) {
                IXml column = (IXml) list.get(i);
                util.addIndirectReference((PREFIX_COLUMNNAME + i), column.getText(), "String"); //$NON-NLS-1$
            }

        }

        IXml ranges = builderInputs.getXml(Constants.DialRanges, null);
        if (ranges != null) {
            List list = ranges.getChildren();
            for (i = 0; i < list.size(); ++i) {
                IXml range = (IXml) list.get(i);
                // Each dial range contributes only the text of its percentage child, keyed
                // DialRange_0, DialRange_1 and so on.
                util.addIndirectReference((PREFIX_DIALRANGE + i), range.getText("percentage"), "String"); //$NON-NLS-1$
            }

        }

        IXml axisTable = builderInputs.getXml(Constants.AxisTable, null);
        if (axisTable != null) {
            List list = axisTable.getChildren();
            for (i = 0; i < list.size(); ++i) {
                IXml axis = (IXml) list.get(i);
                // Axis entries are keyed by their Axis text, not by position. An entry with Axis X
                // registers AxisFormat_X, AxisParse_X, AxisScaleMin_X and AxisScaleMax_X from its
                // pattern and scale children.
                String axisName = axis.getText("Axis");
                String axisFormatPattern = axis.getText("FormatPattern");
                String axisParsePattern = axis.getText("ParsePattern");
                String axisScaleMin = axis.getText("ScaleMin");
                String axisScaleMax = axis.getText("ScaleMax");
                
                util.addIndirectReference((PREFIX_AXIS_FORMAT + axisName), axisFormatPattern, "String"); //$NON-NLS-1$
                util.addIndirectReference((PREFIX_AXIS_PARSE + axisName), axisParsePattern, "String"); //$NON-NLS-1$
                util.addIndirectReference((PREFIX_AXIS_SCALEMIN + axisName), axisScaleMin, "String"); //$NON-NLS-1$
                util.addIndirectReference((PREFIX_AXIS_SCALEMAX + axisName), axisScaleMax, "String"); //$NON-NLS-1$
            }
        }

        //Create a helper to handle the action if one is present defined
        if (("true".equals(hasaction)) && //$NON-NLS-1$
            ("action".equals(actiontype))) { //$NON-NLS-1$
            //Pass the action method and input mappings
            //only -- the reference to the helper will handle the rest
            
            BuilderInputs clickInputs = genContext.makeBuilderInputs();
            
            // This click-helper block runs only when HasAction is true and ActionType is exactly
            // action. Its inputs receive the cloneElement result of the mappings rather than the
            // original element, along with Action, EarlyArgumentEvaluation and ChartData.
            IXml inputMappings = builderInputs.getXml(Constants.ActionInputs, null);
            if (inputMappings != null) {
                inputMappings = inputMappings.cloneElement();
            }
            clickInputs.setXml(Constants.ActionInputs, inputMappings);

            clickInputs.setString(Constants.Action, builderInputs.getString(
                    Constants.Action, null));
            clickInputs.setString(Constants.EarlyArgumentEvaluation, builderInputs
                    .getString(Constants.EarlyArgumentEvaluation, null));

            //Pass the chart data along to the click inputs
            String chartdata = builderInputs
                    .getString(Constants.ChartData, null);                        
            clickInputs.setString(Constants.ChartData, chartdata);

            // Click helper backed by WebChartsClickHelper under getClickHelperName(), the name the
            // action URL points at.
            BuilderHelperUtil clickUtil = new BuilderHelperUtil(webApp, getClickHelperName(), "com.valvatia.builders.webapp.methods.WebChartsClickHelper", builderInputs); //$NON-NLS-1$
            
            clickUtil.setHelperProperty(Constants.Action);
            clickUtil.setHelperProperty(Constants.ActionInputs);
            clickUtil.setHelperProperty(Constants.EarlyArgumentEvaluation);
            clickUtil.setHelperProperty(Constants.DataSourceFormat);

            clickUtil.addIndirectReference(Constants.ChartData, "Object"); //$NON-NLS-1$
            clickUtil.addIndirectReference(Constants.XAxisTag, "String"); //$NON-NLS-1$

            
            if (inputMappings != null) {
                List mappings = inputMappings.getChildren();
                Iterator it = mappings.iterator();
                while (it.hasNext()) {
                    IXml mapping = (IXml) it.next();

                    String value = (mapping.getText("Value")); //$NON-NLS-1$

                    boolean isMacro = value != null
                            && value.startsWith(MACRO_PREFIX);
                    
                    boolean isAltMacro = value != null
                    && value.startsWith(MACRO_ALT_PREFIX);
                    // Skips absent values and click-time macros. Each remaining mapping is stored
                    // in clickInputs under its Name and registered as a reference of its Type,
                    // which defaults to String; e.g. Name id, Value ${Variables/id} and an empty
                    // Type give an id reference of type String.
                    if (value == null || isMacro || isAltMacro) {
                        continue;
                    }
                    String type = mapping.getText(ACTIONINPUT_TYPE);
                    if(type == null || type.length() == 0){
                    	type = "String"; //$NON-NLS-1$
                    }
                    // This local name shadows the chart name field.
                    String name = (mapping.getText(ACTIONINPUT_NAME)); //$NON-NLS-1$
                    clickInputs.setString(name,value);
                
                    clickUtil.addIndirectReference(name, value, type);
                    
                }
            }
        }
    }

    /**
     * Each instance keeps per-call state in fields, so returning a fresh instance keeps separate
     * uses from sharing that state.
     */
    public Object newInstance() {
        return new WebChartsBuilder();
    }

    /**
     * Input names read from BuilderInputs and handed to the helpers; each constant's value is the
     * same as its name.
     */
    public interface Constants {
        String Name = "Name"; //$NON-NLS-1$

   
        String ChartType = "ChartType";
        String CustomStyle = "CustomStyle";
        String ChartStyle = "ChartStyle";
        String DialUpperLimit = "DialUpperLimit";
        String DialValue = "DialValue";
        String DialRanges = "DialRanges";
        String ChartData = "ChartData";
        String ChartTitle = "ChartTitle";
        String ImageType = "ImageType";
        String ChartWidth = "ChartWidth";
        String ChartHeight = "ChartHeight";

        String Is3D = "Is3D";
        String HasAction = "HasAction";
        String ActionType = "ActionType";

        public String JavaScriptAction = "JavaScriptAction";
        public String WebAppAction = "WebAppAction";
        public String AxisTable = "AxisTable";

        String HasLegend = "HasLegend";

        String Popup = "Popup";
        String DataSourceFormat = "DataSourceFormat";
        String XAxisTag = "XAxisTag";
        String ColumnListType = "ColumnListType";
        String ColumnsToInclude = "ColumnsToInclude";
        String ColumnsToSkip  = "ColumnsToSkip";

        String ColumnList = "ColumnList";	

        String LabelPlacement = "LabelPlacement";
        String LabelStyle = "LabelStyle";
        String LabelMultiline = "LabelMultiline";
        String LabelDecoration = "LabelDecoration";
        String LabelPattern = "LabelPattern";
        String LocalizedResource = "LocalizedResource";
        String LocalizedPrefix = "LocalizedPrefix";
        String LogData="LogData";

        String Action = "Action";
        String ActionInputs = "ActionInputs";
        String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
        String ExcludeBadColumns="ExcludeBadColumns";

        String StyleSource = "StyleSource";
        String StyleVariable = "StyleVariable";
        String StyleData = "StyleData";
    }
}
