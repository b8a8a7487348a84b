/*
 * Holds a service parameter's name, variable name and integer direction, plus descriptions keyed
 * by parameter element, all of which can be changed through setters.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.ServiceParameter;

import java.util.HashMap;
import java.util.Map;

public class ServiceParameterImpl implements ServiceParameter {
	
	private String name;
	private String variableName;
	private int direction;
	
	/**
	 * Maps a parameter element to its description; getDescription returns null for a key that is
	 * not present.
	 */
	private Map descriptionMap = new HashMap();
	
	public ServiceParameterImpl(String name, String variableName, int direction) {
		setName(name);
		setVariableName(variableName);
		setDirection(direction);
	}
		

	public String getName() {
		return name;
	}

	/*
	 * Return null if not defined.
	 */
	public String getDescription(String paramElement) {
		return (String) descriptionMap.get(paramElement);
	}

	public void setDescription(String paramElement, String description) {
		descriptionMap.put(paramElement, description);
	}
		
	/**
	 * Returns the map itself, so changes made through it alter this parameter's descriptions.
	 */
	public Map getDescriptionsMap() {
		return descriptionMap;
	}

	public int getDirection() {
		return direction;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	public void setName(String name){
		this.name = name;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

}
