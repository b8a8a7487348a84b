/*
 * Domain-object wrapper for a Schema; getSchema casts back the object the superclass holds.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.Schema;
import com.valvatia.webapp.WebApp;

public class SchemaDomainObject extends WebAppDomainObject {

	public SchemaDomainObject(WebApp webApp, Schema schema) {
		super(webApp, schema);
	}

	/**
	 * @return schema object
	 */
	public Schema getSchema() {
		return (Schema) getWebAppObject();
	}

}
