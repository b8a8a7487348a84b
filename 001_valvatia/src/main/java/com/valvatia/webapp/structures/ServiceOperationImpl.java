/*
 * Describes one service operation: a name, the name of the method that runs it, an ordered list of
 * parameters and an optional set of properties. addParameter creates and stores parameters, and
 * getParameter finds them by linear search. Properties live in a Hashtable that is made on the
 * first putProperty.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ServiceOperationImpl implements ServiceOperation {

	private String name;
	private String description;
	private String executionMethodName;
	private List parameters = new ArrayList();
	/**
	  * Properties of this operation
	  */
	 protected Map properties;

	/**
	 * Shared iterator over an empty Vector, returned by getProperties while no property has been
	 * set.
	 */
	private static final Iterator emptyIterator = new Vector().iterator();

	public ServiceOperationImpl(String name, String executionMethodName) {
		
		setName(name);
		setExecutionMethodName(executionMethodName);

	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getExecutionMethodName() {
		return executionMethodName;
	}
	
	public void setExecutionMethodName(String executionMethodName)
	{
		this.executionMethodName = executionMethodName;
	}

	public Iterator getParameters() {
		return parameters.iterator();
	}

	/**
	 * Returns the first parameter whose name equals the argument, or null if none does;
	 * addParameter allows duplicate names, so the earliest added wins.
	 */
	public ServiceParameter getParameter(String name) {
		Iterator iter = parameters.iterator();

		while (iter.hasNext()) {
			ServiceParameter parameter = (ServiceParameter) iter.next();

			if (parameter.getName().equals(name)) {
				return parameter;
			}
		}
		return null;
	}

	public ServiceParameter addParameter(String name, String variableName, int direction) {
		ServiceParameter parameter = new ServiceParameterImpl(name, variableName, direction);
		parameters.add(parameter);
		return parameter;
	}

	public Iterator getProperties() {
		if (properties == null)
			return emptyIterator;

		return properties.keySet().iterator();
	}

	/**
	 * Get a property.
	 * @param key is the key for the property
	 * @return the raw property object (set via putProperty) null if there's nothing
	 */
	public Object getProperty(String key) {
		if (properties == null)
			return null;

		return properties.get(key);
	}

	public void putProperty(String key, Object value) {
		if (properties == null) {
			// Created on demand; as a Hashtable it rejects null keys and values with a
			// NullPointerException.
			properties = new Hashtable();
		}

		properties.put(key, value);
	}


}
