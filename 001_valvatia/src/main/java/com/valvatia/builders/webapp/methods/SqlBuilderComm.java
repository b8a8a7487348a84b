package com.valvatia.builders.webapp.methods;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
  * This class contains constants and static helper methods that allow the web
  * app builders for SQL support to communicate among each other.  That is,
  * this class abstracts away the details of how one SQL builder can find 
  * another SQL builder's settings encoded in an application at build time.
  */
public class SqlBuilderComm {

	/**
	  * Static constants used in communicating among the various SQL builders.
	  */
	public static class Constants {

		/**
		  * The value bound to this property key is a <code>java.util.Set</code> of
		  * <code>java.lang.String</code> names of the builders that depend on a web app object.
		  */
		public static final String DependentSqlBuildersKey = "DependentSqlBuilders";

		/**
		  * This suffix defines the encoding of a string property that is used to store the inputs
		  * from a builder that has been exported into a web application.  
		  */
		public static final String BuilderInputsSuffix  = "ExportedInputs";

		/**
		  * This defines the top-level XML element name for the builder inputs that
		  * are exported into an application for access by other builders at build time.
		  */
		public static final String BuilderInputsTopElementName = "Inputs";
	}

	/**
	  * Locates helper variables in an application by the class name of the
	  * helper object they hold.
	  */
	protected static class SqlVariableLocator {

		/**
		 * Compared with equals against the variable's object class name, so only an exact match
		 * counts. A subclass name does not match.
		 */
		private String helperObjectClassName = null;

		/**
		 * Private, so the five locator constants below are the only instances.
		 */
		private SqlVariableLocator(String helperObjectClassName) {
			this.helperObjectClassName = helperObjectClassName;
		}

		/**
		  * Determines whether the supplied web app variable is a helper variable
		  * whose object class name matches the one for which this instance of the 
		  * <code>SqlVariableLocator</code> was constructed.
		  *
		  * @param	variable the web app variable to check
		  * @return	true if the supplied web app variable's object class name matches
		  *			the helper object class name of this <code>SqlVariableLocator</code>,
		  *			false otherwise
		  */
		public boolean isHelperVariable(Variable variable) {
			String objectClassName = (variable == null) ? null : variable.getObjectClassName();
			return (objectClassName != null && objectClassName.equals(helperObjectClassName));
		}

		/**
		  * Gets a list of the names of the helper variables found in the supplied
		  * web application.
		  *
		  * @param	webApp the web app to check
		  * @return	a <code>java.util.List</code> of the names of the helper
		  *			variables for this <code>SqlVariableLocator</code> 
		  */
		public List getHelperVariableNames(WebApp webApp) {
			// A new mutable list is built on every call. getTransformVariableNames relies on this
			// when it appends to the returned list.
			List helperVariableNames = new ArrayList();
			// A null web app gives an empty list, never null.
			if (webApp != null && helperObjectClassName != null) {
				Iterator variableIterator = webApp.getVariables();
				while (variableIterator != null && variableIterator.hasNext()) {
					Variable variable = (Variable) variableIterator.next();
					String variableName = variable.getName();
					if (isHelperVariable(variable)) {
						helperVariableNames.add(variableName);
					}
				}
			}
			return helperVariableNames;
		}
	}

	public static final SqlVariableLocator dataSourceLocator    = new SqlVariableLocator("com.valvatia.builders.webapp.methods.SqlDataSource");

	public static final SqlVariableLocator statementLocator     = new SqlVariableLocator("com.valvatia.builders.webapp.methods.SqlStatement");

	public static final SqlVariableLocator transformLocator     = new SqlVariableLocator("com.valvatia.builders.webapp.methods.SqlTransform");

	public static final SqlVariableLocator cachingTransformLocator = new SqlVariableLocator("com.valvatia.builders.webapp.methods.SqlTransformForCaching");

	public static final SqlVariableLocator transactionLocator   = new SqlVariableLocator("com.valvatia.builders.webapp.methods.SqlTransaction");

	/**
	  * Marks the supplied webAppObject as being dependent upon the corresponding builder identified
	  * by the supplied builder name.  This marking is used to determine whether the 
	  * web app object is being shared.
	  *
	  * @param	builderName the name of the dependent builder that is to be associated with the
	  *			supplied web app object
	  * @param	webAppObject the web app object being used by the corresponding builder
	  */
	public static void markAsDependent(String builderName, WebAppObject webAppObject) {
		if (builderName != null && webAppObject != null) {
			// Duplicate names are absorbed by the set, so one builder marking the same object
			// twice still counts once. For example, "A" then "A" is not shared, but "A" then "B"
			// is.
			Set builderNames = (Set) webAppObject.getProperty(Constants.DependentSqlBuildersKey);
			if (builderNames == null) {
				builderNames = new HashSet();
				builderNames.add(builderName);
				webAppObject.putProperty(Constants.DependentSqlBuildersKey, builderNames);
			}
			else {
				builderNames.add(builderName);
			}
		}
	}

	/**
	  * Determines whether the supplied webAppObject is being shared with other builders.
	  *
	  * @param	webAppObject the web app object to be tested
	  * @return	true if the supplied webAppObject has been marked as dependent by two or more builders
	  */
	public static boolean artifactIsShared(WebAppObject webAppObject) {
		boolean isShared = false;
		if (webAppObject != null) {
			Set builderNames = (Set) webAppObject.getProperty(Constants.DependentSqlBuildersKey);
			// Needs at least two distinct builder names. An object that was never marked has no
			// set and is reported as not shared.
			isShared = (builderNames != null && builderNames.size() > 1);
		}
		return isShared;
	}

	protected static String suppressBlankString(String value) {
		// Only all-whitespace text becomes null. Other text is returned untrimmed, so "  " gives
		// null and " a " stays " a ".
		return (value != null && value.trim().length() == 0) ? null : value;
	}

	/**
	 * For example, builder "Orders" and suffix "ExportedInputs" give the property name
	 * "Orders.ExportedInputs".
	 */
	protected static String getPropertyName(String builderName, String suffix) {
		return StringUtil.strcat(builderName, ".", suffix);
	}

	protected static IXml toXml(BuilderInputs builderInputs) {
		// The top element is created even when builderInputs is null, so callers always get an
		// <Inputs> element back.
		IXml builderInputsXml = XmlUtil.create(Constants.BuilderInputsTopElementName);
		if (builderInputs != null) {
			Iterator builderInputNameIterator = builderInputs.getIterator();
			while (builderInputNameIterator != null && builderInputNameIterator.hasNext()) {
				String name = (String) builderInputNameIterator.next();
				Object value = builderInputs.getObject(name, null);
				// Inputs whose value is null get no child element, so a later lookup of that name
				// finds nothing rather than an empty element.
				if (value != null) {
					IXml inputXml = builderInputsXml.addChildElement(name);
					if (value instanceof IXml) {
						// The result of cloneElement is attached, not the input's own element.
						inputXml.addChildElement(((IXml) value).cloneElement());
					}
					else {
						// Any other value is stored as its toString() text, so its type is not
						// kept. For example, an Integer 5 comes back as "5".
						inputXml.setText(value.toString());
					}
				}
			}
		}
		return builderInputsXml;
	}

	/**
	  * Converts a <code>com.valvatia.generation.BuilderInputs</code> object into XML and
	  * stores the resulting value as a property within an application.  The stored value is
	  * retrievable via its builder name within the same application.  This method is used to
	  * export builder inputs for use by related builders.
	  *
	  * @param	webApp the web app in which the builder inputs are to be stored
	  * @param	builderName the name of the builder whose builder inputs are being exported
	  * @param	builderInputs the <code>com.valvatia.generation.BuilderInputs</code> object holding the
	  *			input data to be stored
	  * @return	XML containing the builder inputs (simplified to only contain strings or XML values
	  *			as element text) that was stored with the application
	  */
	public static IXml export(WebApp webApp, String builderName, BuilderInputs builderInputs) {
		IXml builderInputsXml = null;
		// With no web app or builder name nothing is stored and null is returned.
		if (webApp != null && builderName != null) {
			builderInputsXml = toXml(builderInputs);
			// Stored under "<builderName>.ExportedInputs". getExportedInput reads it back with the
			// same key.
			webApp.putProperty(getPropertyName(builderName, Constants.BuilderInputsSuffix), builderInputsXml); 
		}
		return builderInputsXml;
	}

	/**
	  * Modifies the state of the supplied xmlToUpdate by finding the element identified by the
	  * supplied <code>xPath</code> and removing its children, or creating that path if it does
	  * not exist, then setting the supplied value on it.
	  *
	  * @param	xmlToUpdate the XML document at the point where the element is to be added.  No
	  *			elements at level zero are created.  That is, if the supplied <code>xmlToUpdate</code>
	  *			is <i>&lt;Inputs/></i>, the supplied <code>xPath</code> must be <i>"Inputs/foo"</i>.
	  * @param	xPath the path to be created
	  * @param	value the value to be assigned for the resulting path found (if it is an IXml object,
	  *			a clone of the supplied IXml object is added to the document starting at
	  *			<code>xPath</code>; otherwise its string value is set as the element text).
	  * @return	the supplied <code>xmlToUpdate</code>
	  */
	public static IXml export(IXml xmlToUpdate, String xPath, Object value) {
		if (xmlToUpdate != null && xPath != null) {
			IXml iXml = xmlToUpdate.findElement(xPath);
			if (iXml == null) {
				// createPath is used only when the path is missing. An existing element is reused
				// and emptied instead.
				iXml = xmlToUpdate.createPath(xPath);
			}
			else {
				iXml.removeChildren();
			}
			// A null value leaves the element present but emptied or newly created.
			if (value instanceof IXml) {
				iXml.addChildElement(((IXml) value).cloneElement());
			}
			else if (value != null) {
				iXml.setText(value.toString());
			}
		}
		return xmlToUpdate;
	}

	/**
	  * Modifies the state of the supplied xmlToUpdate by finding the element identified by the
	  * supplied <code>xPath</code> and removing its children, or creating that path if it does
	  * not exist, then adding the supplied values to it.
	  *
	  * @param	xmlToUpdate the XML document at the point where the element is to be added.  No
	  *			elements at level zero are created.  That is, if the supplied <code>xmlToUpdate</code>
	  *			is <i>&lt;Inputs/></i>, the supplied <code>xPath</code> must be <i>"Inputs/foo"</i>.
	  * @param	xPath the path to be created
	  * @param	value a <code>java.util.List</code> of values that will be added in order as child
	  *			elements on the supplied <code>xPath</code>.  If the item in the list is an IXml
	  *			object, a clone of the object is added to the resulting path (it is not attached
	  *			directly); otherwise, the item is added as text.
	  * @return	the supplied <code>xmlToUpdate</code>
	  */
	public static IXml export(IXml xmlToUpdate, String xPath, List value) {
		if (xmlToUpdate != null && xPath != null) {
			IXml iXml = xmlToUpdate.findElement(xPath);
			if (iXml == null) {
				iXml = xmlToUpdate.createPath(xPath);
			}
			else {
				iXml.removeChildren();
			}
			// A null or empty list leaves the element emptied. Null items are skipped, and the
			// other items are added in list order.
			if (value != null && !value.isEmpty()) {
				Iterator listIterator = value.iterator();
				while (listIterator != null && listIterator.hasNext()) {
					Object item = listIterator.next();
					if (item instanceof IXml) {
						iXml.addChildElement(((IXml) item).cloneElement());
					}
					else if (item != null) {
						// addText is used here rather than setText, so successive non-XML items
						// are added one after another on the same element.
						iXml.addText(item.toString());
					}
				}
			}
		}
		return xmlToUpdate;
	}

	/**
	  * Retrieves the builder inputs properties maintained with an application in XML format.  If the
	  * optional xPath is not null, only the XML element corresponding to the supplied xPath is
	  * returned.
	  *
	  * @param	webApp the web app from which the XML value is to be retrieved
	  * @param	builderName the name of the builder whose input values are requested.  If the correct
	  *			builder name is not supplied, the returned XML value will be null.
	  * @param	xPath an optional XML path delineating the XML value to be returned.  If null, the
	  *			XML will contain elements corresponding to the top-level element name specified in
	  *			<code>SqlBuilderComm.Constants.BuilderInputsTopElementName</code>
	  * @return	the XML element identified by this method call
	  */
	public static IXml getExportedInput(WebApp webApp, String builderName, String xPath) {
		IXml xmlValue = null;
		if (webApp != null && builderName != null) {
			// A builder that never exported anything has no property, and the result is then null.
			xmlValue = (IXml) webApp.getProperty(getPropertyName(builderName, Constants.BuilderInputsSuffix));
			if (xmlValue != null && xPath != null) {
				// The path is resolved by findElement on the stored <Inputs> element.
				xmlValue = xmlValue.findElement(xPath);
			}
		}
		return xmlValue;
	}

	/**
	  * Retrieves the value from the builder inputs properties maintained with an application in XML format
	  * as text, if it exists.
	  *
	  * @param	webApp the web app from which the XML value is to be retrieved
	  * @param	builderName the name of the builder whose input values are requested.  If the correct
	  *			builder name is not supplied, the returned value will be null.
	  * @param	xPath an optional XML path delineating the XML value to be returned.  If null, the
	  *			top-level element specified in
	  *			<code>SqlBuilderComm.Constants.BuilderInputsTopElementName</code> is used
	  * @return	the text of the identified element, or null if it is missing or blank
	  */
	public static String getExportedInputText(WebApp webApp, String builderName, String xPath) {
		IXml inputXml = getExportedInput(webApp, builderName, xPath);
		// Blank text is reported as null, so callers can treat "missing" and "blank" the same way.
		return (inputXml == null) ? null : suppressBlankString(inputXml.getText());
	}

	/**
	  * Determines whether the supplied <code>webAppVariable</code> found in an application is a
	  * data source helper variable, that is, a variable whose object class is
	  * <code>com.valvatia.builders.webapp.methods.SqlDataSource</code>.
	  * 
	  * @param	webAppVariable the application variable to be checked
	  * @return	true if the supplied variable is a data source helper variable,
  	  *			false otherwise
	  */
	public static boolean isDataSourceHelperVariable(Variable webAppVariable) {
		return dataSourceLocator.isHelperVariable(webAppVariable);
	}

	/**
	  * Determines whether the supplied <code>webAppVariable</code> found in an application is a
	  * statement helper variable, that is, a variable whose object class is
	  * <code>com.valvatia.builders.webapp.methods.SqlStatement</code>.
	  * 
	  * @param	webAppVariable the application variable to be checked
	  * @return	true if the supplied variable is a statement helper variable,
  	  *			false otherwise
	  */
	public static boolean isStatementHelperVariable(Variable webAppVariable) {
		return statementLocator.isHelperVariable(webAppVariable);
	}

	/**
	  * Determines whether the supplied <code>webAppVariable</code> found in an application is a
	  * transform helper variable, that is, a variable whose object class is
	  * <code>com.valvatia.builders.webapp.methods.SqlTransform</code>.
	  * 
	  * @param	webAppVariable the application variable to be checked
	  * @return	true if the supplied variable is a transform helper variable,
  	  *			false otherwise
	  */
	public static boolean isTransformHelperVariable(Variable webAppVariable) {
		return transformLocator.isHelperVariable(webAppVariable);
	}

	/**
	  * Determines whether the supplied <code>webAppVariable</code> found in an application is a
	  * cachable transform helper variable, that is, a variable whose object class is
	  * <code>com.valvatia.builders.webapp.methods.SqlTransformForCaching</code>.
	  * 
	  * @param	webAppVariable the application variable to be checked
	  * @return	true if the supplied variable is a cachable transform helper variable,
  	  *			false otherwise
	  */
	public static boolean isCachableTransformHelperVariable(Variable webAppVariable) {
		return cachingTransformLocator.isHelperVariable(webAppVariable);
	}

	/**
	  * Determines whether the supplied <code>webAppVariable</code> found in an application is a
	  * transaction helper variable, that is, a variable whose object class is
	  * <code>com.valvatia.builders.webapp.methods.SqlTransaction</code>.
	  * 
	  * @param	webAppVariable the application variable to be checked
	  * @return	true if the supplied variable is a transaction helper variable,
  	  *			false otherwise
	  */
	public static boolean isTransactionHelperVariable(Variable webAppVariable) {
		return transactionLocator.isHelperVariable(webAppVariable);
	}

	/**
	  * Retrieves a <code>java.util.List</code> containing the names of the data source
	  * helper variables found in the supplied webApp.
	  *
	  * @param	webApp the web app being tested
	  * @return	a <code>java.util.List</code> containing the <code>java.lang.String</code>
	  *			names of the data source helper variables (if any) in the supplied web app.
	  *			An empty list will be returned if the supplied web app contains no instances
	  *			of such variables.
	  */
	public static List getDataSourceVariableNames(WebApp webApp) {
		return dataSourceLocator.getHelperVariableNames(webApp);
	}

	/**
	  * Retrieves a <code>java.util.List</code> containing the names of the statement
	  * helper variables found in the supplied webApp.
	  *
	  * @param	webApp the web app being tested
	  * @return	a <code>java.util.List</code> containing the <code>java.lang.String</code>
	  *			names of the statement helper variables (if any) in the supplied web app.
	  *			An empty list will be returned if the supplied web app contains no instances
	  *			of such variables.
	  */
	public static List getStatementVariableNames(WebApp webApp) {
		return statementLocator.getHelperVariableNames(webApp);
	}

	/**
	  * Retrieves a <code>java.util.List</code> containing the names of the transform and
	  * caching transform helper variables found in the supplied webApp.
	  *
	  * @param	webApp the web app being tested
	  * @return	a <code>java.util.List</code> containing the <code>java.lang.String</code>
	  *			names of the transform helper variables followed by the caching transform
	  *			helper variables (if any) in the supplied web app.  An empty list will be
	  *			returned if the supplied web app contains no instances of such variables.
	  */
	public static List getTransformVariableNames(WebApp webApp) {
		List cachable = transformLocator.getHelperVariableNames(webApp);
		// Plain transform names come first, then caching transform names.
		cachable.addAll(cachingTransformLocator.getHelperVariableNames(webApp));
		return cachable;
	}

	/**
	  * Retrieves a <code>java.util.List</code> containing the names of the transaction
	  * helper variables found in the supplied webApp.
	  *
	  * @param	webApp the web app being tested
	  * @return	a <code>java.util.List</code> containing the <code>java.lang.String</code>
	  *			names of the transaction helper variables (if any) in the supplied web app.
	  *			An empty list will be returned if the supplied web app contains no instances
	  *			of such variables.
	  */
	public static List getTransactionVariableNames(WebApp webApp) {
		return transactionLocator.getHelperVariableNames(webApp);
	}

	/**
	  * Determine whether the supplied <code>com.valvatia.webapp.Method</code>
	  * object is a "transform" method.  Transform methods return void and take
	  * exactly these argument types:
	  * <blockquote>
	  * (String, String, Object, IXml, Boolean)
	  * </blockquote>
	  *
	  * @param	methodToCheck the <code>com.valvatia.webapp.Method</code> that is
	  *			to be checked for this type of signature
	  * @return	true if the supplied <code>methodToCheck</code> represents a transform
	  *			method as defined above; false otherwise
	  */
	public static boolean isTransformMethod(Method methodToCheck) {
		// The return type and each argument's type name are compared case-insensitively as simple
		// names. Each argument value must be a String. For example, void f(String, String, Object,
		// IXml, Boolean) qualifies, but a boolean return or a sixth argument does not.
		if (methodToCheck == null) {

			return false;

		} else if (!methodToCheck.getReturnType().equalsIgnoreCase("void")) {

			return false;

		} else {

			Iterator argumentIterator = methodToCheck.getArguments();
			NameValuePair argumentName = null;

			// A method with no arguments is rejected at the else branch below.
			if (argumentIterator != null && argumentIterator.hasNext()) {

				argumentName = (NameValuePair) argumentIterator.next();
				if (!((String) argumentName.getValue()).equalsIgnoreCase("String")) {

					return false;

				} else if (!argumentIterator.hasNext()) {

					return false;

				} else {

					argumentName = (NameValuePair) argumentIterator.next();
					if (!((String) argumentName.getValue()).equalsIgnoreCase("String")) {

						return false;

					} else if (!argumentIterator.hasNext()) {

						return false;

					} else {

						argumentName = (NameValuePair) argumentIterator.next();
						if (!((String) argumentName.getValue()).equalsIgnoreCase("Object")) {

							return false;

						} else if (!argumentIterator.hasNext()) {

							return false;

						} else {

							argumentName = (NameValuePair) argumentIterator.next();
							if (!((String) argumentName.getValue()).equalsIgnoreCase("IXml")) {

								return false;

							} else if (!argumentIterator.hasNext()) {

								return false;

							} else {

								argumentName = (NameValuePair) argumentIterator.next();
								if (!((String) argumentName.getValue()).equalsIgnoreCase("Boolean")) {

									return false;

								} else if (argumentIterator.hasNext()) {

									return false;
								}
							}
						}
					}
				}
			} else {

				return false;
			}
		}

		return true;
	}

	/**
	  * Retrieves the <code>java.lang.String</code> names of any transform methods found in
	  * the supplied <code>com.valvatia.webapp.WebApp</code> object.  Transform methods are
	  * defined according to the criteria enumerated in the isTransformMethod method.
	  *
	  * @param	webApp the web app to check for transform methods
	  * @return	a <code>java.util.List</code> containing the names of transform methods in
	  * 		the supplied <code>webApp</code> according to the criteria enumerated in the
	  *			isTransformMethod method
	  */
	public static List getTransformMethodNames(WebApp webApp) {
		List transformMethodNames = new ArrayList();
		if (webApp != null) {
			Iterator methodIterator = webApp.getMethods();
			while (methodIterator != null && methodIterator.hasNext()) {
				Method method = (Method) methodIterator.next();
				String methodName = method.getName();
				if (isTransformMethod(method)) {
					transformMethodNames.add(methodName);
				}
			}
		}
		return transformMethodNames;
	}

	/**
	  * Retrieves the <code>java.lang.String</code> names of any variables whose contents
	  * are XML and which are results of query transforms found in the supplied web
	  * application.
	  *
	  * @param	webApp the web app to be checked
	  * @return	a <code>java.util.List</code> of the <code>java.lang.String</code> names
	  *			of the results (if any) of query transforms that contain XML.  That is,
	  *			if the value specified in the <code>XmlVariableName</code> input of any
	  *			query transform is not blank, it is included in the returned list.  If
	  * 		the application contains no query transforms, no such <code>XmlVariableName</code>
	  *			values, or if all such values are blank, the returned <code>java.util.List</code>
	  *			may be empty.
	  */
	public static List getXmlResultVariableNames(WebApp webApp) {
		List xmlResultVariableNames = new ArrayList();
		if (webApp != null) {
			List transformNames = getTransformVariableNames(webApp);
			Iterator transformNameIterator = transformNames.iterator();
			while (transformNameIterator != null && transformNameIterator.hasNext()) {
				String transformName = (String) transformNameIterator.next();
				// Reads the "XmlVariableName" input that each transform builder exported under its
				// own variable name.
				String xmlVariableName = getExportedInputText(webApp, transformName, "XmlVariableName");
				// Blank values were already turned into null and are skipped. Duplicate names are
				// not removed.
				if (xmlVariableName != null) {
					xmlResultVariableNames.add(xmlVariableName);
				}
			}
		}
		return xmlResultVariableNames;
	}
}
