package com.valvatia.webapp.structures;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.ExemplarManager;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataContainer;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Map;

/**
 * Associates WebApp variables with page data containers.
 * 
 * 
 */
public abstract class PageVariableAssociator {

	/**
	 * Create an instance of the page variable associator implementation.
	 */

	public static PageVariableAssociator createPageVariableAssociator() {
		// The implementation is found by class name at run time, so nothing in this package refers
		// to it at compile time.
		return (PageVariableAssociator) ExemplarManager
				.getClassInstance("com.valvatia.builders.webapp.pageautomation.PageVariableAssociatorImpl");
	}

	/**
	 * associates a variable with a page Creates a new
	 * PDContainer and sets the variable property for it.
	 * 
	 * @param variableName =
	 *            the name of a webapp variable
	 * @param page =
	 *            the page
	 * @param dataPageReferenceName =
	 *            The name of the node for the default data page
	 * @param namedNode =
	 *            The name of a node in the default data page that corresponds to
	 *            this datanode reference
	 */
	public abstract PageDataContainer associateVariable(String variableName,
			Page page, String dataPageReferenceName, String namedNode);

	/**
	 * associates a variable with a page Creates a new
	 * PDContainer and sets the variable property for it.
	 * 
	 * @param variable =
	 *            a webapp variable
	 * @param page =
	 *            the page
	 * @param dataPageReferenceName =
	 *            The name of the node for the default data page
	 * @param namedNode =
	 *            The name of a node in the default data page that corresponds to
	 *            this datanode reference
	 */
	public abstract PageDataContainer associateVariable(Variable variable,
			Page page, String dataPageReferenceName, String namedNode);

	/**
	 * Looks up the data definition for a variable's schema path. A null variable or path gives
	 * null.
	 */
	public static DataDefinitionElement getDataDefinition(WebApp webapp,
			Variable variable) {
		DataDefinitionElement result = null;
		if (variable != null) {
			String type = variable.getSchemaPath();
			if (type != null) {
				String subType = "";
				// let's parse the type to get the main type and subtype
				int pos = type.indexOf('/');
				// Splits at the first "/". Example: "Orders/Order/Item" gives schema "Orders" and
				// subtype "Order/Item". With no "/", the subtype is "".
				if (pos != -1) {
					subType = type.substring(pos + 1);
					type = type.substring(0, pos);
				}
				Schema schema = webapp.getSchema(type);
				result = schema.findDataDefinition(subType);
			}
		}
		return result;
	}

	public abstract void setWebApp(WebApp webapp);

	public abstract void setPage(Page page);

	public abstract void setPageReference(PageDataContainer pageData);

	public abstract void setBuilderCall(BuilderCall call);

	/**
	 * properties related to the current page. This has a webApp property, a
	 * builder call property, and a pageReference property.
	 */

	/*
	 * @see WebApp#getBuilderCall()
	 */
	public abstract BuilderCall getBuilderCall();

	/*
	 * @see WebApp#getWebApp()
	 */
	public abstract WebApp getWebApp();

	public abstract Page getPage();

	public abstract void setElementNames(Map elementsNames);

	/*
	 * create a reference to all the 'nodes' connected to a webapp page.
	 * 
	 * @see Page#getPageReference()
	 */
	public abstract PageDataContainer createPageReference(WebApp webapp,
			BuilderCall call, Page page);
}
