/*
 * Stands in for another Element, handing data-save code and data source strings to it, while
 * property lookups check this alias's own local properties before the wrapped element's.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;

import java.util.Map;

/**
 * Place to implement PageReference aliasing
 */
public abstract class ElementAlias extends Element {
	Element alias;

	public ElementAlias(Element alias, BuilderCall builderCall, Container parent) {
		// Name and type come from the wrapped element, so the alias reports the same identity; its
		// properties are not copied here.
		super(alias.getWebApp(), builderCall, parent, alias.getName(), alias.getType());

		this.alias = alias;
	}

	/**
	 * @see com.valvatia.builders.webapp.pageautomation.content.Element#addDataSaveCode(com.valvatia.builders.webapp.pageautomation.content.CodeGenerationContext, java.lang.String, java.lang.String)
	 */
	public boolean addDataSaveCode(CodeGenerationContext context, String dataRootName, String requestInputsSuffix) {
		return alias.addDataSaveCode(context, dataRootName, requestInputsSuffix);
	}

	/**
	 * @see com.valvatia.builders.webapp.pageautomation.content.Element#getAppliedDataSourceString()
	 */
	public String getAppliedDataSourceString() {
		return alias.getAppliedDataSourceString();
	}

	public String getDataSourceString() {
		return alias.getDataSourceString();
	}

	/**
	 * Lookup order is this alias's local map, then the wrapped element's local map, then the
	 * inherited lookup.
	 */
	public Object getProperty(String key) {
		Object result = null;

		if (localProperties != null) {
			result = localProperties.get(key);
		}
		if (result == null) {
			Map aliasProps = alias.getLocalProperties();
			if (aliasProps != null) {
				result = aliasProps.get(key);
			}
		}
		// The inherited lookup runs only when a parent exists; with no parent and no local hit,
		// the result is null.
		if (result == null && parent != null) {
			result = super.getProperty(key);
		}

		return result;
	}

}
