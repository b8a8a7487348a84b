/*
 * Holds the portlet action and resource-text metadata gathered for one webapp, which C2AWDSLDoc
 * later reads to build its document. createC2AInfo stores a new instance as the value of the
 * webapp variable named by C2A_INFO_VARIABLE, and getC2AInfo reads it back from there, so the two
 * must be called on the same WebApp. Actions are keyed by name and each ActionInfo carries at most
 * one input ParameterInfo and a list of output ParameterInfo objects. Resource strings are kept as
 * properties and turned into a Properties/Property/Key/Value element tree by getResourceXml.
 */
package com.valvatia.builders.webapp.adapters.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 *  Holds the C2A action and resource information for a webapp.
 */
public class C2AInfo {

	public static final String WSDL_RESOURCES = "WSDLResourceProperty";
	public static final String PROPERTIES_ELEMENT = "Properties";
	public static final String PROPERTY_ELEMENT = "Property";
	public static final String KEY_ELEMENT = "Key";
	public static final String VALUE_ELEMENT = "Value";
	/**
	 * Name of the webapp variable that holds the <code>C2AInfo</code>
	 * instance for the webapp.
	 */
	public static final String C2A_INFO_VARIABLE = "_gen_c2a_info";

	private String name = null;
	private String targetNameSpace = null;
	/**
	 * Keyed by action name, so a second action with the same name replaces the first; HashMap
	 * gives no fixed iteration order.
	 */
	private Map actions = new HashMap();
	private Properties properties = new Properties();

	public C2AInfo(String name, String targetNameSpace) {
		this.name = name;
		this.targetNameSpace = targetNameSpace;
	}

	/**
	 * Returns null until createC2AInfo has set the variable on this webapp; the cast expects the
	 * variable's value to be a C2AInfo.
	 */
	public static C2AInfo getC2AInfo(WebApp webapp) {
		C2AInfo c2aInfo = null;
		Variable variable = webapp
				.getVariable(C2AInfo.C2A_INFO_VARIABLE);
		if (variable != null) {
			c2aInfo = (C2AInfo) variable.getValue();
		}
		return c2aInfo;
	}

	/**
	 * Builds a fresh instance and makes it the variable's value, so later getC2AInfo calls on this
	 * webapp return it.
	 */
	public static C2AInfo createC2AInfo(WebApp webapp, String name,
			String targetNameSpace) {
		Variable variable = webapp.addVariable(C2AInfo.C2A_INFO_VARIABLE,
				"Object");
		C2AInfo c2aInfo = new C2AInfo(name, targetNameSpace);
		variable.setValue(c2aInfo);
		return c2aInfo;
	}
	
	/**
	 * Values that contain a space or no dot are turned into a generated key and stored; others are
	 * returned as is and nothing is stored. For example, "Order Details" is lowercased to "order
	 * details", spaces become dots giving "order.details", and StringUtil.strcat joins ".key", so
	 * "order.details.key" maps to "Order Details". "Submit" has no dot and becomes "submit.key";
	 * "order.title" is returned unchanged; null returns null.
	 */
	public String addResourceValue(String value) {
		String property = value;
		if (value != null && (value.indexOf(' ') != -1 || value.indexOf('.') == -1)) {
			property = value.toLowerCase();
			property = property.replace(' ', '.');
			property = StringUtil.strcat(property, ".key");
			addResource(property, value);
		}
		return property;
	}
	
	public ActionInfo addActionInfo(String actionName, String caption, String description) {
		ActionInfo actionInfo = new ActionInfo(actionName,caption,description);
		 actions.put(actionName, actionInfo);
		return actionInfo;
	}
	
	public ActionInfo getActionInfo(String actionName){
		return (ActionInfo) actions.get(actionName);
	}
	
	/**
	 * Iterates the live map values, in the HashMap's unspecified order.
	 */
	public Iterator getActions() {
		return actions.values().iterator();
	}
	
	
	public String getName() {
		return name;
	}
	
	public String getTargetNameSpace() {
		return targetNameSpace;
	}
	
	/**
	 * Returns the live Properties object, so changes made through it show up in getResourceXml.
	 */
	public Properties getResources() {
		return properties;
	}
	
	/**
	 * Returns null when there are no properties. The Property element is added before the value
	 * check, so a key whose getProperty returns null leaves an empty Property element.
	 */
	public IXml getResourceXml() {
		IXml root = null;
		if (properties.size() > 0) {
			Iterator keys = properties.keySet().iterator(); 
			root = XmlUtil.create(PROPERTIES_ELEMENT);
			while(keys.hasNext()) {
				IXml child = root.addChildElement(PROPERTY_ELEMENT);
				String key = (String) keys.next(); 
				String value = properties.getProperty(key); 
				if (value != null) {
					child.addChildWithText(KEY_ELEMENT,key);
					child.addChildWithText(VALUE_ELEMENT,value);
				}
			}
		}
		return root;
	}

	/**
	 * Properties is a Hashtable, so a null key or value throws NullPointerException; an existing
	 * key is overwritten.
	 */
	public void addResource(String key, String value) {
		this.properties.setProperty(key,value);
	}

	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setTargetNameSpace(String targetNameSpace) {
		this.targetNameSpace = targetNameSpace;
	}
	
	/**
	 * In C2AWDSLDoc, typeName becomes a named xsd:simpleType and type becomes its restriction
	 * base.
	 */
	public static class ParameterInfo {
		private String name = null;
		private String type = null;
		private String typeName = null;
		private String caption = null;
		
		public ParameterInfo(String name, String type, String typeName, String caption) {
			this.name = name;
			this.type = type;
			this.typeName = typeName;
			this.caption = caption;
		}
		
		
		public String getCaption() {
			return caption;
		}
		public void setCaption(String caption) {
			this.caption = caption;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getTypeName() {
			return typeName;
		}
		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}
		
		
	}
	
	
	public static class ActionInfo {
		private String actionName = null;
		private String caption = null;
		private String description = null;
		private ParameterInfo inputParam = null;
		private List outputParams = null;
		
		public ActionInfo(String actionName, String caption, String description){
			this.actionName = actionName;
			this.caption = caption;
			this.description = description;
		}
		
		public String getCaption() {
			return caption;
		}
		public String getDescription() {
			return description;
		}
		public String getActionName() {
			return actionName;
		}
		public void setCaption(String caption) {
			this.caption = caption;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public void setActionName(String actionName) {
			this.actionName = actionName;
		}
		
		public ParameterInfo getInputParam() {
			return inputParam;
		}
		
		/**
		 * Replaces the input parameter only when name, type and typeName are all non-null;
		 * otherwise returns the current one, which may be null.
		 */
		public ParameterInfo addInputParam(String name, String type, String typeName, String caption) {
			if (name != null && type != null && typeName != null) 	
			{
				this.inputParam = new ParameterInfo(name,type,typeName,caption);
			}
			return inputParam;
		}

		public void setInputParam(ParameterInfo inputParam) {
			this.inputParam = inputParam;
		}
		/**
		 * Only the first output parameter, or null when none were added.
		 */
		public ParameterInfo getOutputParam() {
			if (outputParams != null && outputParams.size() > 0) {
				return (ParameterInfo) outputParams.get(0);
			}
			return null;
		}
		/**
		 * Null until the first successful addOutputParam call.
		 */
		public List getOutputParams() {
			return outputParams;
		}
		
		/**
		 * Returns null and adds nothing if name, type or typeName is null; the list is created on
		 * the first successful add.
		 */
		public ParameterInfo addOutputParam(String name, String type, String typeName, String caption) {
			ParameterInfo parameterInfo = null;

			if (name != null && type != null && typeName != null) 	{
				parameterInfo = new ParameterInfo(name,type,typeName,caption);
				if (outputParams == null){
					outputParams = new ArrayList();
				}
				outputParams.add(parameterInfo);
			}
			return parameterInfo;
		}
		
	}

}
