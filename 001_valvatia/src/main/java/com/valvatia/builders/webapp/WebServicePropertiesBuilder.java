package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

/**
 * @class WebServicePropertiesBuilder.java
 * @base WebAppBuilder
 * @override public void doBuilderCall(GenContext context, WebApp app, BuilderCall builderCall,BuilderInputs inputs)
 * @input <string name="Description" /> 
 * @input <string name="Namespace" /> 
 * @description Stores the web service properties (description and namespace) in the
 * {@link #VARIABLE_WSDLPROPERTIES _wsdlDocProperties} XML variable of the WebApp.
 * @input-description {name: 'Description', caption: 'Description', displayName: "Description",
 * description: 'Description of the Input Data Model', datatype : 'string', opttype: 'textarea'}.<br/>
 * {name: 'Namespace', caption: "Namespace", datatype: 'string' }. 
 */

public class WebServicePropertiesBuilder implements WebAppBuilder, IExemplar {


	// WebApp Variables
	public static final String VARIABLE_WSDLPROPERTIES = "_wsdlDocProperties";

	// xml tag constants
	private static final String XMLTAG_WSDLDOC = "wsdlDocProperties";

	/**
	 * Adds a variable of {@link #VARIABLE_WSDLPROPERTIES _wsdlDocProperties} to the WebApp.  The variable contains
	 * an {@link IXml} object that holds the wsdl doc descriptions.  The {@link IXml} document contains
	 * nodes in the following structure:
	 * description
	 * namespace
	 * 
	 */
	public void doBuilderCall(GenContext context, WebApp webapp, BuilderCall builderCall, BuilderInputs builderInputs) {
		try {
			String description = builderInputs.getString("Description", null);
			String namespace = builderInputs.getString("Namespace", null);

			// Only the first builder call in a WebApp creates these properties. Any later call
			// leaves the existing variable untouched and only reports a message.
			Variable variable = webapp.getVariable(VARIABLE_WSDLPROPERTIES);
			if (variable != null) {
				// keep the original values
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("WebServicePropertiesBuilder.Web_Service_Properties_variable___5"), VARIABLE_WSDLPROPERTIES)); //$NON-NLS-1$
				return;
			}else{
				variable = webapp.addVariable(VARIABLE_WSDLPROPERTIES, "XMLData");
			}

			// root element of the document is <wsdlDocProperties/>
			IXml doc = XmlUtil.create(XMLTAG_WSDLDOC);

			// A null input adds no child, so with neither input set the document is just an empty
			// wsdlDocProperties root.
			if (description != null) {
				doc.addChildWithText("description", description);
			}
			if (namespace != null) {
				doc.addChildWithText("namespace", namespace);
			}

			variable.setValue(doc);

		} catch (Exception ex) {
			// Any failure while reading inputs or building the document is reported on the builder
			// call instead of stopping generation.
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("WebServicePropertiesBuilder.WebServiceProperties_error___9"),ex)); //$NON-NLS-1$
		}
	}

	/*
	 * Added for instance Factory
	 */
	/* (non-Javadoc)
	 * @see com.valvatia.util.IExemplar#newInstance()
	 */
	public Object newInstance() {
		// Each request gets a fresh instance; the builder keeps no state between calls.
		return new WebServicePropertiesBuilder();
	}
}
