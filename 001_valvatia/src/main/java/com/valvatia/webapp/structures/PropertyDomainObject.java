package com.valvatia.webapp.structures;

import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.Iterator;

/**
 * Class that is used to display properties on the design tab
 * 
 * 
 */
public class PropertyDomainObject extends WebAppDomainObject {
	protected String propertyName;
	protected Object propertyValue;

	/**
	 * Constructor for PropertyDomainObject.
	 * 
	 * @param webApp
	 * @param name
	 * @param value
	 */
	public PropertyDomainObject(WebApp webApp, String name, Object value) {
		// A property has no WebAppObject behind it, so null is passed.
		super(webApp, null);
		propertyValue = value;
		propertyName = name;
	}

	/**
	 * @return Returns the propertyValue.
	 */
	public Object getPropertyValue() {
		return propertyValue;
	}

	/**
	 * @return Returns the propertyName.
	 */
	public String getPropertyName() {
		return propertyName;
	}

	public boolean isHidden() {
		// Always hidden, whatever the base class decides.
		return true;
	}

	public String toString() {

		// Each element of a collection is on its own line, each followed by "\n". A null value
		// prints as "null".
		if (propertyValue instanceof Collection) {
			StringBuffer sb = new StringBuffer();
			Collection collection = (Collection) propertyValue;
			Iterator i = collection.iterator();
			while (i.hasNext()) {
				sb.append(i.next().toString());
				sb.append("\n");
			}
			return sb.toString();

		}

		return propertyValue + "";
	}
}
