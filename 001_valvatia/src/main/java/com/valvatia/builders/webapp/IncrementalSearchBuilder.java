/*
 * Builds an incremental-search control by registering a helper object in the web app and wiring a
 * page element to it. makeHelper must run before the attribute setter is built, because it sets
 * the uniqued helperName that the onkeyup value refers to. doBuilderCall first adds an onkeyup
 * attribute to the element at the given page location, then imports a support script inserted just
 * before that element. The raw Name input names both the setter and the script builder calls.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

public class IncrementalSearchBuilder implements WebAppControlBuilder {

    /**
     * Input keys read from BuilderInputs by both methods and passed to the helper as property
     * names.
     */
    public interface Constants {
        public final static String Name = "Name";
        public final static String PageLocation = "PageLocation";
        public final static String Values = "Values";
        public final static String ValueElement = "ValueElement";
        public final static String FilterMode = "FilterMode";
		public final static String MaxResults = "MaxResults";
        public final static String LookupTable = "LookupTable";
    }

    /**
     * Set by makeHelper on each call and read right after in doBuilderCall, so it only holds the
     * name from the latest call.
     */
    private String helperName;

    // constructor does nothing.
    public IncrementalSearchBuilder() {
    }

    // create the helper methods.
    private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
        // always ensure name is created.
        helperName = builderInputs.getString(
            Constants.Name,
            "incrementalSearch");
        // Guards against a null or empty Name so generateUniqueName always gets a usable base.
        if (helperName == null || helperName.length() == 0) {
            helperName = "incrementalSearch";
        }
        // Uniqueness comes from the web app, so two search builders with the same Name get
        // distinct helper names.
        helperName = webApp.generateUniqueName(helperName);

		BuilderHelperUtil helperUtils =
			new BuilderHelperUtil(
				webApp,
				helperName,
				"com.valvatia.builders.webapp.methods.IncrementalSearchHelper",
								  builderInputs);

        // Values is passed as an indirect reference of type Object, while the other inputs are
        // copied as plain helper properties.
        helperUtils.addIndirectReference(Constants.Values, "Object");
        helperUtils.setHelperProperty(Constants.Name);
        helperUtils.setHelperProperty(Constants.ValueElement);
        helperUtils.setHelperProperty(Constants.FilterMode);
        helperUtils.setHelperProperty(Constants.MaxResults);
        helperUtils.setHelperProperty(Constants.LookupTable);
    }

    // create user-callable attribute setter.
    public void doBuilderCall(
        GenContext gc,
        WebApp webApp,
        BuilderCall builderCall,
        BuilderInputs builderInputs,
        PageLocation pageLocation) {

        // This raw Name falls back to the helper's default and is not made unique; it names the
        // generated setter and script, while the helper uses helperName.
        String nameResult = builderInputs.getString(Constants.Name, "incrementalSearch");
        String valueResult = builderInputs.getString(Constants.Values, null);
        String elementProperty =
            builderInputs.getString(Constants.ValueElement, null);
        String filterMode = builderInputs.getString(Constants.FilterMode, null);
        String maxMatches = builderInputs.getString(Constants.MaxResults, null);

        // use helper util to create it.
        makeHelper(builderInputs, webApp);

        AttributeSetter as = new AttributeSetter(builderCall, gc);

        as.setName(nameResult);
        as.setPageLocation(pageLocation);
        as.setAttributeName("onkeyup");
        // With helperName "incrementalSearch" this yields
        // "${MethodCall/incrementalSearch.getScriptAttribute}", so each key-up runs the helper's
        // getScriptAttribute.
        as.setAttributeValue(
            new StringBuffer().append("${MethodCall/").append(
                helperName).append(
                ".getScriptAttribute}").toString());

        as.invokeBuilder();

        ClientJavaScript cjs = new ClientJavaScript(builderCall, gc);

        cjs.setName(nameResult);
        cjs.setPageLocationType("Explicit");

        // The script goes in an insert placed before the target, named with a "Script" suffix; for
        // example "incrementalSearch" gives "incrementalSearchScript".
        PageLocation location = PageLocationConstructor.addInsert(pageLocation, "Before", new StringBuffer().append(nameResult).append("Script").toString());

        cjs.setPageLocation(location);
        // The script is imported from a fixed external path rather than inlined, so every search
        // control on a page shares one file.
        cjs.setScriptSourceType("Import");
        cjs.setScriptExternalLocation("/factory/clientjavascript/incrementalsearch/support.js");

        cjs.invokeBuilder();

    }
}
