/*
 * A string Leaf bound to a node inside an XML variable. The constructor splits a slash path into
 * variable, top node and remaining path, and points the data source at Variables/ followed by the
 * full path. addAssignmentCode writes a runtime.setXmlVariableNode call that stores a value there.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.WebApp;

public class ShallowXmlVariableReference extends Leaf {

	protected String variableName;
	protected String topNodeName;
	protected String pathName;
	
	public ShallowXmlVariableReference(WebApp webApp, BuilderCall builderCall, Container parent, String name, String fullPathName) {
		super(webApp, builderCall, parent, name, "string");
		
		// Split into variable name, top node name and remaining path
		int pos = fullPathName.indexOf('/');
		if ( pos == -1 ) {
			variableName = fullPathName;
			topNodeName  = name;
			pathName     = null;
		}
		else {
			variableName=fullPathName.substring(0, pos);
			pathName=fullPathName.substring(pos+1);
			pos = pathName.indexOf('/');
			if ( pos == -1 ) {
				topNodeName = name;
				pathName = null;
			}
			else {
				topNodeName=pathName.substring(0,pos);
				pathName = pathName.substring(pos+1);
			}
		}
		dataSourceOverride = new StringBuffer().append("Variables/").append(fullPathName).toString();
	}

	protected void addAssignmentCode( StringBuffer buffer, String dataRootName, String valueStr )

	{
		// Writes, for example, runtime.setXmlVariableNode("Cust", "Addr", "Street/No", value);
		// with a literal null when there is no path. valueStr is inserted as given, and
		// dataRootName is not used here.
		buffer.append("runtime.setXmlVariableNode(\"");
				buffer.append(variableName);
			buffer.append("\", \"");
			buffer.append(topNodeName);
			buffer.append("\", ");
			if ( pathName == null )
				buffer.append("null");
			else {
				buffer.append('"');
				buffer.append(pathName);
				buffer.append('"');
			}
			buffer.append(", ");
			buffer.append(valueStr);
		buffer.append(");\n");
	}

	/**
	 * dataDef must be an Element, or the cast throws ClassCastException. The result has no builder
	 * call or parent, takes the definition's name, and then receives its copied state.
	 */
	public static ShallowXmlVariableReference createFromDataDef(DataDefinitionElement dataDef, String fullPathName) {
		Element element = (Element)dataDef;			
		ShallowXmlVariableReference result = new ShallowXmlVariableReference( element.getWebApp(),
																	null,
																	null,
																	element.getName(),
																	fullPathName );
		element.copyTo(result); 
		return result;
	}
}
