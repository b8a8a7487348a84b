package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.LookupTable;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.Enumerator;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeSet;

/**
 * This is the builder that imports a resource bundle into our
 * server-side components.
 */

public class LocalizedResourceBuilder extends LocalizedResourceBuilderBase implements WebAppBuilder, IExemplar
{
	// Constants
	private static final String LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE = "Language";
	private static final String LOCALIZEDRESOURCE_LOCALINFO_COUNTRY = "Country";

	private boolean forceValid;

	/**
	 * Adds two XMLData variables: an info variable (language, country, locale key, bundle name)
	 * and a data variable with one child per bundle key. They are "LocaleInfo" and "LocaleData" by
	 * default, or Name + "Info" and Name when CreateVariableFromName is set.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {

		// Get inputs from the builder call.
		String language = builderInputs.getString("Language","");
		String country = builderInputs.getString("Country", "");
		String localeKey = builderInputs.getString("LocaleKey", "");
		String resourceBundleName = builderInputs.getString("ResourceBundleName",null);
		boolean createVariableFromName = builderInputs.getBoolean("CreateVariableFromName",false);
		boolean createLookupTable = builderInputs.getBoolean("CreateLookupTable", false);
		forceValid = builderInputs.getBoolean("EnsureElementValidity", false);

		// The default "LocaleInfo" variable, if it has been created yet.
		// The validation phase uses its absence to warn that no
		// Localized Resource call created the default variable.
		Variable ver = webApp.getVariable(LOCALIZEDRESOURCE_LOCALINFO_VARIABLE);

		if (genContext.isDesignTime()) {
			// At design time the call runs now and is also deferred; the second run, in the
			// Validation phase, only validates and returns.
			if (!createVariableFromName) {
				// defer a second pass of this call to the validation phase
				String current_phase = genContext.getGenerationPhase();
				if (current_phase.equals("Validation")) {
					doValidation(genContext, webApp, builderCall, builderInputs);
					return;
				}
				genContext.deferBuilderCall("Validation", builderCall);
			}
			else //createVariableFromName=true
			{
				// Only the named-variable form can leave the default "LocaleInfo" variable
				// missing.
				if(ver==null)
				{
					// signal to the validation phase the
					// possibility that the existence of the
					// "LocaleInfo" Variable is needed
					webApp.putProperty(DEFAULT_LOCALE_UNAVAILABLE, "true");
				}
			}

		}

		// if the language & country are not set, get the values out of the existing
		// language and country variable
		if(language.trim().equals("") && country.trim().equals("") && ver!=null)
		{
			// When both inputs are blank, the locale comes from an existing "LocaleInfo" variable,
			// so an earlier call sets the default for later ones.
			IXml vInfo = (IXml)ver.getValue();
			language=vInfo.getValueOf("Language");
			country=vInfo.getValueOf("Country");
		}

		String name = "LocaleData";
		String infoVar = "LocaleInfo";
		String name_from_inputs = builderInputs.getString("Name", null);
		if(createVariableFromName)
		{
			name=name_from_inputs;
			// we need to take the variable name and create
			// a second variable out of it
			if (name!=null) infoVar = name + "Info";
			else infoVar = null;
		}

		// Check to make sure that the variables we're adding aren't 
		// already on the page.  If they are, warn and stop.
		if (webApp.getVariable(name) != null || webApp.getVariable(infoVar)!=null)
		{
			// display warning
			String msg = Messages.getString("LocalizedResourceBuilder.A_variable_named____13");
			// A clash on either name stops the call after this warning, before any variable is
			// added.
			msg = StringUtil.printf(msg, name, infoVar);
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
			return;
		}

		// create localized resource information object and set it to the variables
		Variable versionVar = webApp.addVariable(infoVar, "XMLData");
		IXml versionInfo = XmlUtil.create("LocaleInfo");
		versionVar.setValue(versionInfo);
		versionInfo.setText("Language",language);
		versionInfo.setText("Country",country);
		versionInfo.setText("LocaleKey",localeKey);
		versionInfo.setText("ResourceBundleName", resourceBundleName);

		// Create the variable to hold the data;
		Variable myVariable = webApp.addVariable(name, "XMLData");
		// findLocalizedResources finds data variables through this property.
		myVariable.putProperty(LOCALIZED_RESOURCE_VARIABLE, name);
		IXml vxml = XmlUtil.create("Data");
		myVariable.setValue(vxml);

		if (resourceBundleName!=null && resourceBundleName.length() > 0) {
			try {
				// A missing bundle is only a warning at design time. At run time it propagates,
				// and the data variable stays empty.
				initLocaleData(builderCall, genContext.isDesignTime(), resourceBundleName, country, language, vxml);
			}
			catch (MissingResourceException mre) {
				// A missing resource bundle only produces a message at design time.
				String msg = Messages.getString("LocalizedResourceBuilder.Resource_bundle_not_found___22");
				msg = StringUtil.printf(msg, resourceBundleName);
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);

				// rethrow if we're not in design time
				if (!genContext.isDesignTime()) {
					throw mre;
				}
			}
		}

		// assign the initial data to the variable.
		myVariable.setPersistFlag(2);

		if(createLookupTable)
		{
			// create a LookupTable over the resource data variable
			LookupTable tableBuilder = new LookupTable(builderCall, genContext);
			// Named from the raw Name input, and reads the data variable through
			// ${Variables/name}.
			tableBuilder.setName(name_from_inputs+"LookupTable");
			tableBuilder.setDataType("XmlData");
			tableBuilder.setVariableType("ResourceBundle");
			tableBuilder.setGetDataFrom("BuilderInput");
			tableBuilder.setTablePosition("InFront");
			tableBuilder.setXmlData("${Variables/" + name + "}");
			tableBuilder.setRefreshInterval("30");
			tableBuilder.invokeBuilder();
		}
	}

	private void doValidation(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {

		// Verify that the "LocaleInfo" variable has been added to the page.
		if(webApp.getProperty(DEFAULT_LOCALE_UNAVAILABLE)!=null)
			{
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("LocalizedResourceBuilder.Should_move_this_call_to_the_top_of_the_builder_call_list_28"));

			}
	}

	/**
	 * At design time keys are sorted with the default locale's Collator for a stable, readable
	 * order. Keys that the collator ranks equal are kept only once. At run time the bundle's
	 * enumeration order is used.
	 */
	private ResourceBundle initLocaleData(BuilderCall builderCall, boolean isDesignTime, String bundleName, String country, String language, IXml vxml) throws MissingResourceException {
		ResourceBundle bundle = getResourceBundle(bundleName, language, country);
		Enumeration e = bundle.getKeys();

		Iterator i = null;
		if (isDesignTime) {
			TreeSet ts = new TreeSet(Collator.getInstance());
			while (e.hasMoreElements()) {
				String key = (String)e.nextElement();
				ts.add(key);
			}
			i = ts.iterator();
		}
		else {
			i = new Enumerator(e);
		}

		while (i.hasNext()) {
			String key = (String)i.next();
			Object value = bundle.getObject(key);
			if (value instanceof String) {
				String str = (String)value;
				// A string starting with "<?xml" is parsed and nested under an element named for
				// its key. A parse error only adds a warning, and that key is skipped.
				if (str.startsWith("<?xml")) {
					try {
						IXml v = XmlUtil.parseXml(str);
						String rootName = v.getName();
						// guard against poorly formed xml (more than one root element)
						if (XmlUtil.hasMultipleRoots(str, rootName)) {
							String msg = Messages.getString("LocalizedResourceBuilder.0");
							msg = StringUtil.printf(msg, key, rootName);
							builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
						}
						// multiple resources could have the same root name
						IXml e1 = vxml.addChildElement(forceValid ? makeXmlElementName(key): key);
						e1.addChildElement(v);
					}
					catch (IOException ex) {
						String msg = StringUtil.printf(Messages.getString("LocalizedResourceBuilder.Error_parsing_resource_XML_for__24"), key);
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
					}
				}
				else {
					vxml.addChildWithText(forceValid ? makeXmlElementName(key): key, str);
				}
			}
			else if (value instanceof IXml) {
				// IXml values always get a sanitized name, whatever EnsureElementValidity says.
				IXml e1 = vxml.addChildElement(makeXmlElementName(key));
				e1.addChildElement((IXml)value);
			}
			else {
				// Any other value type is skipped with a warning.
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, 
				StringUtil.printf(Messages.getString("LocalizedResourceBuilder.Unhandled_type_building_resource_data___key__25"),
					key, value.getClass(), value.toString()));
			}
		}
		return bundle;
	}
	//need to make sure key is valid xml element name
	private String makeXmlElementName(String strName){
		StringBuffer res = new StringBuffer(strName);
		String allowedCharachters = ".-_";
		String relaceCharacter = "_";
		if(Character.isDigit(strName.charAt(0))) res.insert(0,relaceCharacter);
		for(int i = 0; i< res.length(); i++)
		{
			char ch = res.charAt(i);
			if(Character.isLetterOrDigit(ch) == false && allowedCharachters.indexOf(ch)<0) res.replace(i,i+1,relaceCharacter);
		}
		return res.toString();
	}
	/**
	 *  Returns the value of the default locale information variable (LocaleInfo)
	 *  of a particular Webapp.
	 *
	 *@param  webapp  Webapp which is being scanned.
	 *@return         The locale information, or null if it is not available.
	 */
	public static IXml getDefaultLocalizedResourceInfo(WebApp webapp)
	{
		// When the value is missing, flags DEFAULT_LOCALE_UNAVAILABLE so that validation can warn.
		// A null webapp just returns null.
		if(webapp!=null)
		{
			Variable ver = webapp.getVariable(LOCALIZEDRESOURCE_LOCALINFO_VARIABLE);
			if(ver!=null)
			{
				IXml vInfo = (IXml)ver.getValue();
				if(vInfo!=null)
				{
					return vInfo;
				}
			}
		}
		// memorialize the missing default info so that it may be noted
		// later on in the builder's validation phase
		if(webapp!=null)
		{
			webapp.putProperty(DEFAULT_LOCALE_UNAVAILABLE, "true");
		}
		return null;
	}


	public static List findLocalizedResources(WebApp webapp) {
		return findLocalizedResources(webapp, null);
	}


	/**
	 * Collects the stored property values of marked variables, skipping the one named
	 * excludeVarName; a null excludeVarName excludes none.
	 */
	public static List findLocalizedResources(WebApp webapp, String excludeVarName) {
		List result = new ArrayList();
		if (webapp != null) {
			Iterator variables = webapp.getVariables();
			while (variables.hasNext()) {
				Variable v = (Variable)variables.next();
           		String associatedVar = (String)v.getProperty(LOCALIZED_RESOURCE_VARIABLE);
                if(associatedVar!=null && !v.getName().equals(excludeVarName)) {
                	result.add(associatedVar);
				}
			}
		}
		return result;
	}


	public Object newInstance() {
		return new LocalizedResourceBuilder();
	}
}
