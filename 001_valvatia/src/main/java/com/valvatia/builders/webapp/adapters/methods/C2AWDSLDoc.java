/*
 * Builds an in-memory WSDL-style XML tree describing portlet actions, rooted at a definitions
 * element whose namespace attributes are set by the constructor. Each addAction call adds the
 * action's schema types, request/response messages, a portType operation and a binding operation
 * holding a portlet:action with input and output params. The helper methods mostly look for an
 * existing element before creating one, so all actions share a single types section, portType and
 * binding. write and toString serialize the tree with an XML declaration in front.
 */
package com.valvatia.builders.webapp.adapters.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;

/**
 * 
 * C2A WSDL document built from action information.
 * 
 *
 */
public class C2AWDSLDoc
{
	/**
	 * Written by write just before the serialized tree.
	 */
	private String XML_VERSION_1_0 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	/**
	 * Namespace URIs declared as attributes on the root element by the first constructor.
	 */
	public String XMLNS = "http://schemas.xmlsoap.org/wsdl/";
	public String XMLNS_PORTLET = "http://www.ibm.com/wps/c2a";
	public String XMLNS_SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";
	public String XMLNS_XSD = "http://www.w3.org/2001/XMLSchema";
	public String XMLNS_XSI = "http://www.w3.org/2001/XMLSchema-instance";
	
	/**
	 * The root element; every add method mutates this tree.
	 */
	private IXml definitions = null;
	private String name = null;
	private String serviceName = null;
	private String bindingName = null;
	private String targetNameSpace = null;
	
	/**
	 * The names are derived from the given name: "OrderDetails" gives serviceName
	 * "OrderDetails_Service", used for the root name and portType, and bindingName
	 * "OrderDetailsBinding".
	 */
	public C2AWDSLDoc(String name, String targetNameSpace) {
		this.name = name;
		this.targetNameSpace = targetNameSpace;
		this.serviceName = name + "_Service";
		this.bindingName = name + "Binding";
		
		definitions = XmlUtil.create("definitions");
		definitions.setAttribute("name", serviceName);
		definitions.setAttribute("targetNamespace", targetNameSpace);
		definitions.setAttribute("xmlns", XMLNS);
		definitions.setAttribute("xmlns:portlet", XMLNS_PORTLET);
		definitions.setAttribute("xmlns:soap", XMLNS_SOAP);
		definitions.setAttribute("xmlns:tns", targetNameSpace);
		definitions.setAttribute("xmlns:xsi", XMLNS_XSI);
		definitions.setAttribute("xmlns:xsd", XMLNS_XSD);
	}
	
	
	/**
	 * Actions are added in the order of C2AInfo's HashMap iterator.
	 */
	public C2AWDSLDoc(C2AInfo c2aInfo) {
		this(c2aInfo.getName(), c2aInfo.getTargetNameSpace());
		
		// add actions
		Iterator itr = c2aInfo.getActions();
		while (itr.hasNext()) {
			C2AInfo.ActionInfo actionInfo = (C2AInfo.ActionInfo)itr.next();
			addAction(actionInfo);
		}
	}
		
	public IXml addAction(C2AInfo.ActionInfo actionInfo) {
		
		// portlet operation request/response messages
		String messageRequest = null;
		// A request message exists only when there is an input param: action "showOrder" gives
		// "showOrderRequest" and "tns:showOrderRequest". Null names make addMessage skip the
		// message and addPortType omit the input element.
		String messageTnsRequest = null;
		if (actionInfo.getInputParam() != null) {
			messageRequest = actionInfo.getActionName() + "Request";
			messageTnsRequest = "tns:" + messageRequest;
		}
		
		String messageResponse = null;
		String messageTnsResponse = null;
		// Only the first output param gets a Response message and portType output, although every
		// output param gets a binding output element below.
		if (actionInfo.getOutputParam() != null) {
			messageResponse = actionInfo.getActionName() + "Response";
			messageTnsResponse = "tns:" + messageResponse;
		}

		// type
		addType(actionInfo.getInputParam());		
		addType(actionInfo.getOutputParam());		
		
		// message section
		addMessage(actionInfo.getInputParam(), messageRequest);
		addMessage(actionInfo.getOutputParam(), messageResponse);

		//<portType name="Service">
		//-<operation name="operation">
		//    <input message="tns:operationRequest"/>
		//    <output message="tns:operationResponse"/>
		//</operation>
		//</portType>
		addPortType(serviceName, actionInfo.getActionName(), messageTnsRequest, messageTnsResponse);

		//-<binding name="BindingName" type="tns:Service">
		//    <portlet:binding/>
		//-<operation name="operation">
		//    <portlet:action name="operation"/>
		//    <input/>
		//    <output/>
		//  </operation>

		IXml binding = addBinding(bindingName,"tns:" + serviceName);
		IXml operation = addOperation(binding,actionInfo.getActionName());
		addAction(operation, actionInfo);
		addInput(operation, actionInfo.getInputParam());
		if (actionInfo.getOutputParams() != null) {
			Iterator itr = actionInfo.getOutputParams().iterator();
			while (itr.hasNext()) {
				C2AInfo.ParameterInfo outputParam = (C2AInfo.ParameterInfo) itr.next();
				addOutput(operation, outputParam);
			}
		}
		
		// Returns the whole root tree, not the elements added for this action.
		return definitions;
	}

	public IXml getDefinitions() {
		return definitions;
	}
		
	/**
	 * Null when no simpleType with this name exists yet, which is how addType decides whether to
	 * add one.
	 */
	protected String getSchemaType(String name) {
		return definitions.getValueOf("definitions/types/xsd:schema/xsd:simpleType[@name=" + name + "]/xsd:restriction/@base");
	}
	

	
	/**
	 * ioType is the portType operation child to read, such as "input" or "output". Its message
	 * attribute, e.g. "tns:showOrderRequest", has the prefix stripped to "showOrderRequest", and
	 * the part name of that message is returned; null when the attribute is absent.
	 */
	protected String getName(String ioType) {
		String inputName = null;
		String message = definitions.getValueOf("definitions/portType/operation/" + ioType + "/@message");
		if (message != null) {
			if (message.startsWith("tns:"))
				message = message.substring("tns:".length());
			inputName = definitions.getValueOf("definitions/message[@name=" + message + "]/part/@name");
		}
		return inputName;
	}
	
	/**
	 * The IOException is rethrown inside WrappedException; since the method declares no checked
	 * exceptions, WrappedException cannot be a checked exception.
	 */
	public void write(Writer writer) {
		try {
			writer.write(XML_VERSION_1_0);
			writer.write("\n");
			definitions.writeXml(writer);
		} catch (IOException ex)
		{
			throw new WrappedException(ex);
		}
	}
	
	/**
	 * Serializes through write into a StringWriter.
	 */
	public String toString() {
		Writer writer = null;
		
		writer = new StringWriter();
		write(writer);
		
		return writer.toString();
	}

	//
	// Internal Processing
	//
	protected void addType(C2AInfo.ParameterInfo parameterInfo) {
		
		if (parameterInfo == null)
			return;
		
		// Types are keyed by type name, so the first type registered for a name wins and
		// later types are ignored.
		String type = getSchemaType(parameterInfo.getTypeName());
		if (type == null) {
			IXml schema = getSchemaTypeSection();
			IXml simpleType = schema.addChildElement("xsd:simpleType");
			simpleType.setAttribute("name", parameterInfo.getTypeName());
			IXml restriction = simpleType.addChildElement("xsd:restriction");
			restriction.setAttribute("base", parameterInfo.getType());
		}
	}
	/**
	 * Finds or creates definitions/types and its xsd:schema; targetNamespace is set only when the
	 * schema is first created.
	 */
	protected IXml getSchemaTypeSection() {
		IXml types = definitions.findElement("definitions/types");
		if (types == null)
			types = definitions.addChildElement("types");
		IXml schema = types.findElement("xsd:schema");
		if (schema == null) {
			schema = types.addChildElement("xsd:schema");
			schema.setAttribute("targetNamespace", targetNameSpace);
		}
		return schema;
	}
	
	//<message name="operationRequest">
	//	<part name="param_name" type="tns:param_type"/>
	//</message>
	//<message name="operationResponse">
	//	<part name="return" type="tns:Order"/>
	//</message>
	//
	protected IXml addMessage(C2AInfo.ParameterInfo parameterInfo, String messageName) {
		
		// A message that already exists with this name is returned unchanged. A new one is
		// inserted before portType when that exists, which keeps messages ahead of portType once
		// an earlier action has created it.
		if (messageName == null || parameterInfo == null)
			return null;
		
		IXml message = definitions.findElement("definitions/message[@name=" + messageName + "]");
		if (message == null) {
			IXml refChild = definitions.findElement("portType");
			if (refChild != null) {
				message = XmlUtil.create("message");
				definitions.insertBefore(message,refChild);
			} else {
				message = definitions.addChildElement("message");
			}
			message.setAttribute("name", messageName);
			IXml part = message.addChildElement("part");
			part.setAttribute("name",parameterInfo.getName());
			part.setAttribute("type","tns:" + parameterInfo.getTypeName());
		}
		
		return message;
	}

	//<portType name="Service">
	//-<operation name="operation">
	//    <input message="tns:operationRequest"/>
	//    <output message="tns:operationResponse"/>
	//</operation>
	//</portType>
	protected IXml addPortType(String serviceName, String operationName, String inputMessage, String outputMessage) {
		// One portType per document, named by the first serviceName passed; an operation that
		// already exists by name is left untouched, including its input and output.
		IXml portType = definitions.findElement("definitions/portType");
		if (portType == null) {
			portType = definitions.addChildElement("portType");
			portType.setAttribute("name",serviceName);
		}
		IXml operation = portType.findElement("portType/operation[@name=" + operationName + "]");
		if (operation == null) {
			operation = portType.addChildElement("operation");
			operation.setAttribute("name",operationName);
			
			if (inputMessage != null) {
				IXml input = operation.addChildElement("input");
				input.setAttribute("message",inputMessage);
			}
			
			if (outputMessage != null) {
				IXml output = operation.addChildElement("output");
				output.setAttribute("message",outputMessage);						
			}
		}
		return portType;
	}
	//-<binding name="BindingName" type="tns:Service">
	//    <portlet:binding/>
	//-<operation name="operation">
	//    <portlet:action name="operation"/>
	//    <input/>
	//    <output/>
	//  </operation>
	protected IXml addBinding(String name, String type) {
		IXml binding = definitions.findElement("definitions/binding");
		if (binding == null) {
			binding = definitions.addChildElement("binding");
			binding.setAttribute("name",name);
			binding.setAttribute("type",type);
			binding.addChildElement("portlet:binding");
		}
		return binding;
	}

	/**
	 * Reuses an operation with this name when the search finds one; otherwise appends a new
	 * operation to the given binding.
	 */
	protected IXml addOperation(IXml binding, String name) {
		IXml operation = definitions.findElement("binding/operation[@name=" + name + "]");
		if (operation == null) {
			operation = binding.addChildElement("operation");
			operation.setAttribute("name",name);
		}
		return operation;
	}

	/**
	 * Attributes are set only when the action is first created; caption and description are
	 * optional, while type and actionNameParameter are fixed values.
	 */
	private IXml addAction(IXml operation, C2AInfo.ActionInfo actionInfo) {
		
		IXml action = operation.findElement("operation/portlet:action[@name=" + actionInfo.getActionName() + "]");
		if (action == null) {
			action = operation.addChildElement("portlet:action");
			action.setAttribute("name",actionInfo.getActionName());
			if (actionInfo.getCaption() != null)
				action.setAttribute("caption", actionInfo.getCaption());
			if (actionInfo.getDescription() != null)
				action.setAttribute("description", actionInfo.getDescription());
			action.setAttribute("type","standard");
			action.setAttribute("actionNameParameter","ACTION_NAME");
		}
		return action;
	}
	

	/**
	 * name and partname both take the parameter name; nothing is added when a portlet:param with
	 * that name is already under an input element.
	 */
	protected IXml addInput(IXml operation, C2AInfo.ParameterInfo parameterInfo) {
		IXml input = null;
		if (parameterInfo != null) {
			input = operation.findElement("operation/input/portlet:param[@name=" + parameterInfo.getName() + "]");

			if (input == null && name != null) {					
				input = operation.addChildElement("input");
				IXml portletParam = input.addChildElement("portlet:param");
				portletParam.setAttribute("name",parameterInfo.getName());
				portletParam.setAttribute("partname",parameterInfo.getName());
				if (parameterInfo.getCaption() != null)
					portletParam.setAttribute("caption", parameterInfo.getCaption());					
			}
		}
		return input;
	}

	/**
	 * No lookup is made first, so each call appends a new output element, with its param bound to
	 * a request attribute.
	 */
	protected IXml addOutput(IXml operation, C2AInfo.ParameterInfo parameterInfo) {
		IXml output = null;
		if (parameterInfo != null) {
			
			output = operation.addChildElement("output");
			IXml portletParam = output.addChildElement("portlet:param");
			portletParam.setAttribute("name",parameterInfo.getName());
			portletParam.setAttribute("partname",parameterInfo.getName());
			portletParam.setAttribute("boundTo","request-attribute");
			if (parameterInfo.getCaption() != null)
				portletParam.setAttribute("caption", parameterInfo.getCaption());					
		}
		return output;
	}
	

	
	/**
	 * Builds a document with no actions and prints the root, which carries only the namespace
	 * attributes.
	 */
	public static void main(String args[]) {
		C2AWDSLDoc doc = new C2AWDSLDoc("OrderDetails", "http://models.example/c2a/models");
		System.out.println("Doc 1 \n" + doc.toString());

	}
}
