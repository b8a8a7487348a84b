/*
 * Builds a WSDL definitions document for a web application model from its "_wsdlDoc" XML
 * description, where each service element describes one callable method. The constructor creates
 * the definitions root with its namespace declarations and target namespace. getWsdl(modelId,
 * wsdlDocVar) turns each service into request, response and header messages plus an operation,
 * collects them in a WsdlDoc, and then has it append messages, port types, bindings and the
 * service to the root. Schema types are added on demand to one shared wsdl:types element. The
 * static getWsdl overloads find the web app and its description and log any failure.
 */
package com.valvatia.xml.wsdl;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.factory.model.implementation.FileModelManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.engine.WebAppUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WebAppWSDL
{
    /**
     * Names of the child elements read from each service element of the description, plus the
     * style and use values they are compared against; defaults fall back to rpc and encoded.
     */
    public static final String METHOD = "method";
    public static final String NAMESPACE = "namespace";
    public static final String STYLE = "style";
    public static final String STYLE_RPC = "rpc";
    public static final String STYLE_DOC = "document";
    public static final String ENCODING_STYLE = "encodingStyle";
    public static final String ENCODING_STYLE_ENCODED = "encoded";
    public static final String ENCODING_STYLE_LITERAL = "literal";
    public static final String CONTENT_LENGTH_ZERO = "contentLengthZero";
    public static final String DESCRIPTION = "description";
    public static final String ARG_TYPE = "argtype";
    public static final String ARG_DESCRIPTION = "argdescription";
    public static final String RETURN_NAME = "returnname";
    public static final String RETURN_TYPE = "returntype";
    public static final String RETURN_DESCRIPTION = "returndescription";
    public static final String ANNOTATED_METHOD_INFO = "annotatedMethodInfo";
    public static final String REAL_ARG_NAME = "realargname";

    /**
     * Attribute names read from a returntype or argtype element: the schema path to merge and the
     * element within that schema to reference.
     */
    public static final String SCHEMA_PATH = "SchemaPath";
    public static final String SCHEMA_ELEMENT = "SchemaElement";

	
	/**
	 * Namespace URIs declared on the definitions root by the constructor so the wsdl, xsd, soap
	 * and soapenc prefixes used in generated elements resolve.
	 */
	public static final String XML_SCHEMA_URI =
    "http://www.w3.org/2001/XMLSchema";

	
	public static final String XML_SOAP_URI =
    "http://schemas.xmlsoap.org/wsdl/soap/";

	
	public static final String XML_WSDL_URI =
    "http://schemas.xmlsoap.org/wsdl/";

	
	public static final String SOAP_ENC_URI =
    "http://schemas.xmlsoap.org/soap/encoding/";
	/**
	 * SOAP_ENC_ARRAY is the restriction base of every generated array complex type in
	 * includeArraySchema.
	 */
	public static final String SOAP_ENC_PREFIX = "soapenc";
	public static final String SOAP_ENC_PREFIX_DEFN = "xmlns:soapenc";
	public static final String SOAP_ENC_ARRAY = SOAP_ENC_PREFIX + ":Array";
	/**
	 * Read once when the class loads; the model id is appended to it to form the default target
	 * namespace and the default rpc body namespace.
	 */
	public static final String URI_PREFIX =
    BSConfig.getProperty("valvatia.soap.targetModelURIPrefix");
	/**
	 * Root that every generated element is attached to; created in the constructor, so the types
	 * element and schema prefix declarations can be added to it before fillInWsdlDefinitions runs.
	 */
	protected IXml wsdlDefinitions;
	
	/**
	 * Prefix for XML Schema built-ins, also the stem of generated schema prefixes xsd1, xsd2 and
	 * so on.
	 */
	private static final String XSD_PREFIX = "xsd";
	
	/**
	 * Holds one wsdl:message element built on its own; it joins the definitions only when
	 * fillInWsdlDefinitions calls addMessage, so parts can be added until then.
	 */
	class WsdlMessage
	{
		IXml message;
		String name;
		
		boolean isInput = false;
		
		public WsdlMessage(String name, boolean isInput)
		{
			this.name = name;
			this.isInput = isInput;
			
			message = XmlUtil.create("wsdl:message");
			message.setAttribute("name", this.name);
		}
		
		/**
		 * isaType chooses the part attribute: "type" for a type reference (all simple types),
		 * "element" for a schema element reference; documentation is added only for a non-empty
		 * description.
		 */
		public void addPart(String name, String type, boolean isaType,
            String description)
		{
			IXml part = message.addChildElement("wsdl:part");
			part.setAttribute("name", name);
			if (isaType)
			{
				part.setAttribute("type", type);
			}
			else
			{
				part.setAttribute("element", type);	
			}
			if (description != null && description.length() > 0)
			{
				part.addChildWithText("wsdl:documentation", description);	
			}
		}
		
		public boolean getIsInput()
		{
			return isInput;
		}
		
		public String getName()
		{
			return name;
		}

		public String toString()
		{
			return message.toString();
		}

		public void addMessage(IXml definitions)
		{
			definitions.addChildElement(message);
		}
	}
	
	/**
	 * Keeps the abstract operation element for a port type plus what the binding needs later:
	 * style, use, namespace and the request and response header elements.
	 */
	class WsdlOperation
	{
		WsdlMessage request;
		WsdlMessage response;
		String opName;
		String namespace = null;
		String style = STYLE_RPC;
		String encodingStyle = ENCODING_STYLE_ENCODED;
		IXml operation;
		
		IXml headers = null;
		IXml responseHeaders = null;
		/**
		 * Null style or encodingStyle keeps the rpc and encoded defaults; a null namespace is
		 * resolved to URI_PREFIX plus the service name when the binding is written.
		 */
		public WsdlOperation(String opname, String ns, String style,
            String encodingStyle, String description, WsdlMessage request,
            WsdlMessage response)
		{
			setOpName(opname);
			this.request = request;
			this.response = response;
			
			namespace = ns;
			if (style != null)
			{
				this.style = style;
			}
			if (encodingStyle != null)
			{
				this.encodingStyle = encodingStyle;
			}
			operation = XmlUtil.create("wsdl:operation");
			operation.setAttribute("name", opname);
			if (description != null && description.length() > 0)
			{
				operation.addChildWithText("wsdl:documentation", description);	
			}
			
			// Input and output refer to their messages as "tns:" plus the message name, so they
			// resolve only if the same WsdlMessage is also added to the WsdlDoc.
			if (request != null)
			{
				IXml input = operation.addChildElement("wsdl:input");
				input.setAttribute("message", "tns:" + request.getName());
				input.setAttribute("name", request.getName());
			}

			if (response != null)
			{
				IXml output = operation.addChildElement("wsdl:output");
				output.setAttribute("message", "tns:" + response.getName());
				output.setAttribute("name", response.getName());
			}
			
		}
		private void setOpName(String opname)
		{
			opName = opname;
		}
		
		/**
		 * The argument is a "headers" wrapper whose soap:header children fillInWsdlDefinitions
		 * copies into the binding's wsdl:input.
		 */
		void setHeaders(IXml inHeaders)
		{
			headers = inHeaders;
		}
		
		IXml getHeaders()
		{
			return headers;
		}

		void setResponseHeaders(IXml inHeaders)
		{
			responseHeaders = inHeaders;
		}
		
		IXml getResponseHeaders()
		{
			return responseHeaders;
		}
		
		/**
		 * Builds an operation with no input or output; namespace stays null and style and encoding
		 * keep their defaults.
		 */
		public WsdlOperation(String opname, String description)
		{
			setOpName(opname);
			request = null;
			response = null;
			
			operation = XmlUtil.create("wsdl:operation");
			operation.setAttribute("name", opname);
			if (description != null && description.length() > 0)
			{
				operation.addChildWithText("wsdl:documentation",
					description);	
			}

		}
		public String getNamespace()
		{
			return namespace;
		}
		public WsdlMessage getRequest()
		{
			return request;
		}
		
		public WsdlMessage getResponse()
		{
			return response;
		}
		
		public String getOpName()
		{
			return opName;
		}
		
		public String getStyle()
		{
			return style;
		}
		
		public String getEncodingStyle()
		{
			return encodingStyle;
		}
		
		public String toString()
		{
			return operation.toString();
		}
		
		public void addOperation(IXml parent)
		{
			parent.addChildElement(operation);
		}
		
	}
	
	/**
	 * Collects the messages and operations of one getWsdl call and records which styles occur, so
	 * fillInWsdlDefinitions emits port types, bindings and ports only for rpc or document when an
	 * operation uses that style.
	 */
	class WsdlDoc
	{
		String svcName = null;
		String modelPath = null;
		String modelName = null;
		String ns = null;
		
		String servletRPCURL = null;
		String servletDOCURL = null;
		
		Vector messages = new Vector();
		Vector operations = new Vector();
		
		boolean hasRPC = false;
		boolean hasDOC = false;
		
		/**
		 * Example: name "a/b/Orders" gives modelName "Orders" and modelPath "a/b"; a name with no
		 * slash gives modelPath "". modelName prefixes the port type, binding, port and service
		 * names.
		 */
		public WsdlDoc(String servletRPCURL, String servletDOCURL,
            String name, String ns)
		{
			int pos;
			svcName = name;
			
			pos = name.indexOf("/");
			if (pos == -1)
			{
				modelName = name;
				modelPath = "";
			}
			else
			{
				modelName = name.substring(name.lastIndexOf("/") + 1);
				modelPath = name.substring(0, name.lastIndexOf("/"));
			}
			
			this.ns = ns;
			
			this.servletRPCURL = servletRPCURL;
			this.servletDOCURL = servletDOCURL;
			
		}
		
		/**
		 * Style is compared with equals, so it must not be null; WsdlOperation defaults it to rpc.
		 * A style that is neither rpc nor document sets neither flag.
		 */
		public void addOperation(WsdlOperation operation)
		{
			if (!hasRPC && operation.getStyle().equals(STYLE_RPC))
			{
				hasRPC = true;
			}
			if (!hasDOC && operation.getStyle().equals(STYLE_DOC))
			{
				hasDOC = true;
			}
			
			operations.add(operation);	
		}
		
		public void addMessage(WsdlMessage msg)
		{
			messages.add(msg);
		}
		
		/**
		 * Writes in the order messages, port types, bindings, service. Bindings refer to port type
		 * names and ports refer to binding names, all derived from modelName, so each name here
		 * must match the one built in the earlier step.
		 */
		public void fillInWsdlDefinitions(IXml definitions)
			throws java.io.IOException
		{
			int i = 0;
			
			// Definitions is created fully by now
			for (i = 0; i < messages.size(); i++)
			{
				((WsdlMessage) messages.get(i)).addMessage(definitions);
			}
			
			IXml rpcPortType = null;
			IXml docPortType = null;
			String			rpcPortTypeName = null;
			String			docPortTypeName = null;
			
			// The flags are read through the enclosing instance's wsdlDoc field, which getWsdl
			// sets to this collector before calling this method.
			if (wsdlDoc.hasRPC)
			{
				rpcPortType = XmlUtil.create("wsdl:portType");
				rpcPortTypeName = modelName + "RPCPortType";
				rpcPortType.setAttribute("name", rpcPortTypeName);
				definitions.addChildElement(rpcPortType);				
			}
			if (wsdlDoc.hasDOC)
			{
				docPortType = XmlUtil.create("wsdl:portType");
				docPortTypeName = modelName + "DOCPortType";
				docPortType.setAttribute("name", docPortTypeName);
				definitions.addChildElement(docPortType);				
			}

			for (i = 0; i < operations.size(); i++)
			{
				WsdlOperation op = (WsdlOperation) operations.get(i);
				String style = op.getStyle();

				// Any style other than document, null included, lands in the rpc port type.
				IXml portType = rpcPortType;
				if ((style != null) && (style.equals(STYLE_DOC)))
				{
					portType = docPortType;
				}

				op.addOperation(portType);
			}
			
			IXml rpcBinding = null;
			IXml docBinding = null;
			if (wsdlDoc.hasRPC)
			{
				rpcBinding = XmlUtil.create("wsdl:binding");
				rpcBinding.setAttribute("name", modelName + "RPCBinding");
				rpcBinding.setAttribute("type", "tns:" + rpcPortTypeName);
				
				definitions.addChildElement(rpcBinding);
				
				IXml soapBinding = rpcBinding.addChildElement("soap:binding");
				soapBinding.setAttribute("style", STYLE_RPC);
				soapBinding.setAttribute("transport",
                    "http://schemas.xmlsoap.org/soap/http");
			}
			if (wsdlDoc.hasDOC)
			{
		 		docBinding = XmlUtil.create("wsdl:binding");
		 		docBinding.setAttribute("name", modelName + "DOCBinding");
		 		docBinding.setAttribute("type", "tns:" + docPortTypeName);

		 		definitions.addChildElement(docBinding);
				
				IXml soapBinding = docBinding.addChildElement("soap:binding");
				soapBinding.setAttribute("style", STYLE_DOC);
				soapBinding.setAttribute("transport",
                    "http://schemas.xmlsoap.org/soap/http");
	
			}

			// Binding operations
			for (i = 0; i < operations.size(); i++)
			{
				WsdlOperation op = (WsdlOperation) operations.get(i);
				String namespace = op.getNamespace();
				// Example: with URI_PREFIX "P" and service name "a/Orders", an operation without
				// its own namespace gets "Pa/Orders" on its rpc soap:body elements.
				if (namespace == null)
				{
					namespace = URI_PREFIX + svcName;	
				}
				
				String style = op.getStyle();
				IXml binding = rpcBinding;
				if ((style == null) || (!style.equals(STYLE_DOC)))
				{
					binding = rpcBinding;
				}
				else
				{
					binding = docBinding;
				}

				IXml wsdlOp = binding.addChildElement("wsdl:operation");
				wsdlOp. setAttribute("name", op.getOpName());
				
				IXml soapOp = wsdlOp.addChildElement("soap:operation");
				// soapAction is always written empty, and the soap:operation repeats the
				// operation's own style.
				soapOp.setAttribute("soapAction","");
				soapOp.setAttribute("style", op.getStyle());
				
				// Use defaults to encoded. Only the value "literal" clears isEncoded, so any other
				// value is written as given and still gets the SOAP encoding style attribute
				// below.
				String useType = ENCODING_STYLE_ENCODED;
				boolean isEncoded = true;
				
				String tmp = op.getEncodingStyle();
				if (tmp != null)
				{
					useType = tmp;
					if (useType.equals(ENCODING_STYLE_LITERAL))
					{				
						isEncoded = false;
					}
				}
				IXml wsdlIn = wsdlOp.addChildElement("wsdl:input");
				IXml soapBodyIn = wsdlIn.addChildElement("soap:body");
				soapBodyIn.setAttribute("use", useType);
				/* 
				 * If the binding style is document, no namespace is necessary.
				 * If the binding style is rpc, set the namespace 
				 * attribute on the operation.
				 */
				if (!op.getStyle().equals(STYLE_DOC))
				{
					soapBodyIn.setAttribute("namespace", namespace);
				}
				
				IXml headers = op.getHeaders();
				if (headers != null)
				{
					// Copies the soap:header elements gathered by processHeaders into this binding
					// input, after the soap:body.
					wsdlIn.copyContent(headers);
				}				
				IXml wsdlOut = wsdlOp.addChildElement("wsdl:output");
				IXml soapBodyOut = wsdlOut.addChildElement("soap:body");
				
				soapBodyOut.setAttribute("use", useType);
				/* 
				 * If the binding style is document, no namespace is necessary.
				 * If the binding style is rpc, set the namespace 
				 * attribute on the operation.
				*/
				if (!op.getStyle().equals(STYLE_DOC))
				{
					soapBodyOut.setAttribute("namespace", namespace);
				}
				IXml responseHeaders = op.getResponseHeaders();
				if (responseHeaders != null)
				{
					wsdlOut.copyContent(responseHeaders);
				}
				if (isEncoded)
				{
					soapBodyIn.setAttribute("encodingStyle",
                        WebAppWSDL.SOAP_ENC_URI);
					soapBodyOut.setAttribute("encodingStyle",
                        WebAppWSDL.SOAP_ENC_URI);
				}
				
			}

			//
			// service section 
			//
			IXml service = XmlUtil.create("wsdl:service");
			service.setAttribute("name", modelName);
			definitions.addChildElement(service);
			
			if (wsdlDoc.hasRPC)
			{
				String rpcBindingName = modelName + "RPCBinding";
				String rpcPortName = modelName + "SOAPRPC";
				IXml wsdlPort = service.addChildElement("wsdl:port");
				wsdlPort.setAttribute("name", rpcPortName);
				wsdlPort.setAttribute("binding", "tns:" + rpcBindingName);
				
				IXml soapAddr = wsdlPort.addChildElement("soap:address");
				soapAddr.setAttribute("location", servletRPCURL);
			}
			if (wsdlDoc.hasDOC)
			{
				String docBindingName = modelName + "DOCBinding";
				String docPortName = modelName + "SOAPDocument";
				IXml wsdlPort = service.addChildElement("wsdl:port");
				wsdlPort.setAttribute("name", docPortName);
				wsdlPort.setAttribute("binding", "tns:" + docBindingName);
				
				IXml soapAddr = wsdlPort.addChildElement("soap:address");
				soapAddr.setAttribute("location", servletDOCURL);
			}
		}
	}
	
	private WsdlDoc wsdlDoc = null;
	private WebApp webApp = null;
	private String servletRPCURL = null;
	private String servletDOCURL = null;
	private String modelId = null;

	/**
	 * Both endpoint URLs are serverURL plus the same servlet path, so rpc and document ports get
	 * the same address.
	 */
	public WebAppWSDL(String name, WebApp webApp, String serverURL,
	    String soapRPCPath, String soapDOCPath, String modelName)
	{
		this.webApp = webApp;
		this.servletRPCURL = serverURL + "/servlet/AxisServlet";
		this.servletDOCURL = serverURL + "/servlet/AxisServlet";
		this.modelId = name;
		
		wsdlDefinitions = XmlUtil.create("definitions", "wsdl", XML_WSDL_URI);
		// name is not required, but we pass it ...
		wsdlDefinitions.setAttribute("name", name.replace('/','_'));
		wsdlDefinitions.setAttribute("xmlns:xsd", XML_SCHEMA_URI);
		wsdlDefinitions.setAttribute("xmlns:soap", XML_SOAP_URI);
		wsdlDefinitions.setAttribute("xmlns:soapenc",SOAP_ENC_URI);
		
		// If a namespace is specified in the wsdl doc properties, 
		// use it as the target namespace.
		IXml props = null;
		// Optional variable holding XML whose description and namespace children add root
		// documentation and override the target namespace.
		Variable v = webApp.getVariable("_wsdlDocProperties");
		if (v != null)
	    {   		
	    	props = (IXml)v.getValue();		
		}
		// Default target namespace is URI_PREFIX plus the model id; only a non-empty namespace
		// property replaces it. The same value is bound to the tns prefix that all message, port
		// type and binding references use.
		String targetNamespace = URI_PREFIX + name;
		String description = null;
		if (props != null)
		{
			description = props.getText(DESCRIPTION);	
			if (description != null)
			{
				wsdlDefinitions.addChildWithText("wsdl:documentation", description);
			}
			
			String tmp = props.getText(NAMESPACE);
			if (tmp != null && tmp.length() > 0)
			{
				targetNamespace = tmp;
			}
		}
		wsdlDefinitions.setAttribute("xmlns:tns", targetNamespace);
		wsdlDefinitions.setAttribute("targetNamespace", targetNamespace);		
	}
	
	// === Response handling
	protected String getXsdType(String java)
	{
		if (java == null || java.equals("void"))
		{
			return "xsd:any";
		}
		else if (java.equals("byte[]"))
		{
			return "xsd:base64Binary";
		}
		else if (java.endsWith("[]"))
		{
			String type = java.substring(0, java.length() - 2);
			includeArraySchema (type);
			return StringUtil.strcat(ARRAY_SCHEMA_PREFIX,":ArrayOf", type);
		}
		
		return StringUtil.strcat(XSD_PREFIX, ":", java);
	}

	// schema for arrays of simple types
	protected IXml types = null;
	/**
	 * Counter behind the xsd1, xsd2 prefixes; incremented only when a new schema path has a target
	 * namespace.
	 */
	protected int complexTypes = 0;
	protected IXml arraySchema = null;
	private static final String ARRAY_SCHEMA_PREFIX = "simpletypearray";
	private static final String ARRAY_SCHEMA_PREFIX_DEFN = 
		"xmlns:simpletypearray";
	private static final String ARRAY_SCHEMA_URI =
	"http://schemas.example/2002/07/schemas/ArrayOfSimpleTypes";
	
	/**
	 * The first call creates the array schema, and the types element if missing, and declares its
	 * prefix on both the schema and the root. Each element type then gets one complexType
	 * restricting soapenc:Array; for "int" that is ArrayOfint with wsdl:arrayType "xsd:int[]".
	 */
	private void includeArraySchema (String type)
	{
		boolean isNewSchema = false;
		if (arraySchema == null)
		{
			if (types == null)		
			{
				types = XmlUtil.create("wsdl:types");
				wsdlDefinitions.addChildElement(types);			
			}
			arraySchema = XmlUtil.create("schema");
			types.addChildElement(arraySchema);
			arraySchema.setAttribute("xmlns", XML_SCHEMA_URI);
			arraySchema.setAttribute("targetNamespace", ARRAY_SCHEMA_URI);
			arraySchema.setAttribute(ARRAY_SCHEMA_PREFIX_DEFN, 
				ARRAY_SCHEMA_URI);
			wsdlDefinitions.setAttribute(ARRAY_SCHEMA_PREFIX_DEFN, 
				ARRAY_SCHEMA_URI);
			isNewSchema = true;
		}
	
		String arraytype = StringUtil.strcat("ArrayOf", type);
		IXml complexType = null;
		// A schema created in this call is still empty, so the lookup is skipped; later calls
		// search by name so a type repeated across methods is defined once.
		if (!isNewSchema )
		{
			complexType = arraySchema.findElement("complexType" + "[@name=" + 
				arraytype + "]");
		}
		if (complexType == null)
		{
			complexType = arraySchema.addChildElement("complexType");
			complexType.setAttribute("name", arraytype);
			IXml complexContent = complexType.addChildElement("complexContent");
			IXml restriction = complexContent.addChildElement("restriction");
			restriction.setAttribute("base", SOAP_ENC_ARRAY);
			IXml attr = restriction.addChildElement("attribute");
			attr.setAttribute("ref", SOAP_ENC_PREFIX + ":arrayType");
			attr.setAttribute("wsdl:arrayType", XSD_PREFIX + ":" + type + 
				"[]");
		}
	}
	
	/**
	 * Keeps the prefixes used for the schemas being 
	 * merged with the soap wsdl, keyed by schema path.
	 */
	private Hashtable schemas = new Hashtable();

	/**
	 * Merges the schema into the wsdl types element, once per schema path,
	 * and returns the schema element qualified with a unique xml element
	 * prefix for the schema namespace.
	 */
	protected String addComplexType(String schemaPath,
	    String schemaElement)
	    throws java.io.IOException
	{   
		if (types == null)
		{
			types = XmlUtil.create("wsdl:types");
			wsdlDefinitions.addChildElement(types);			
		}
		// Only the last path step names the element: "types/Order" becomes "Order".
		if (schemaElement.indexOf("/") != -1)
		{
			schemaElement = schemaElement.substring(
			    schemaElement.lastIndexOf("/") + 1);			
		}
		
		// The cache maps schema path to prefix: missing means not yet merged, "" means merged
		// without a target namespace, any other value is the prefix to apply.
		String schemaTNSPrefix = (String) schemas.get(schemaPath);
		if (schemaTNSPrefix == null)
		{
			// get the schema and its targetnamespace
			Schema schema = webApp.getSchema(schemaPath);
			if (schema == null)
			{
				throw new WebAppRuntimeException(
				    StringUtil.printf(Messages.getString("WebAppWSDL.153"),
				    schemaPath));
			}
			// The whole schema source is parsed and appended under wsdl:types, so every type it
			// defines becomes available, not only the referenced element.
			String tmp = schema.getSchema().getSchemaSource();
			IXml schemaTypes = XmlUtil.parseXml(tmp);      
			
			//Remove the import schemaLocation attribute of the
			//soap encoding import element.
			removeSchemaLocationFromSOAPImport(schemaTypes);
			
			types.addChildElement(schemaTypes);
			// Recorded as "" first so a schema without a target namespace is still treated as
			// merged on later calls; the prefix replaces it below when there is a namespace.
			schemas.put(schemaPath, "");
			String schemaTNS = schemaTypes.getAttribute("targetNamespace");
			if (schemaTNS != null && schemaTNS.length() > 0)
			{
				// Each schema path with a target namespace gets its own prefix, numbered in call
				// order: the first is xsd1, the next xsd2, and each is declared on the definitions
				// root. A schema without a target namespace is cached with an empty prefix, and its
				// element name is returned without a prefix.
				String complexTypePrefix = XSD_PREFIX + (++complexTypes);
				schemaElement = complexTypePrefix + ":" + schemaElement;
				wsdlDefinitions.setAttribute("xmlns:" + complexTypePrefix, 
					schemaTNS);
				schemas.put(schemaPath, complexTypePrefix);
			}        
		}
		else if (schemaTNSPrefix.length() > 0)
		{
			// Reuses the prefix chosen when this path was first merged, so "Order" becomes, for
			// example, "xsd1:Order" again.
			schemaElement = schemaTNSPrefix + ":" + schemaElement;
		}
		return schemaElement;

	}
	/**
	 *  Remove the import schemaLocation attribute of the
	 *  soap encoding import element.
	 * @param schema -- element to check
	 */
	private void removeSchemaLocationFromSOAPImport(IXml schema) 
	{
		List l = schema.getChildren ();
		if (l == null || l.isEmpty ())
		    return;
		Iterator iter = l.iterator ();
		while (iter.hasNext ())
	    {
	    	IXml importEl = (IXml)iter.next ();
	    	if (importEl.getName ().endsWith ("import"))
	    	{
	    		if (SOAP_ENC_URI.equals(
	    		    importEl.getAttribute ("namespace")))
	    		{
	    			importEl.removeAttribute ("schemaLocation");
	    			return;
	    		}
	    	}
	    }
	}
	/**
	 * A new WsdlDoc is made on each call. Messages and operations are collected first and written
	 * to the root only after every service has been processed. Errors are logged; a
	 * WebAppRuntimeException is rethrown as is and any other exception is wrapped in one.
	 */
	public IXml getWsdl(String modelId, IXml wsdlDocVar)
	{
		try
		{
			String ns = URI_PREFIX;
			wsdlDoc = new WsdlDoc(servletRPCURL, servletDOCURL, modelId, ns);
			
			// Starting at the first service child, every following sibling element is handled as a
			// service.
			for (IXml service = wsdlDocVar.findElement("service");
				service != null;
				service = service.getNextSiblingElement())
			{
				generateWsdlOperation(service);
			}
			wsdlDoc.fillInWsdlDefinitions(wsdlDefinitions);

		    return wsdlDefinitions;
		}
		catch (Exception e)
		{
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVICE, e);
			if (e instanceof WebAppRuntimeException)
			{
				throw (WebAppRuntimeException)e;
			}
			else
			{
				throw new WebAppRuntimeException(e);
			}
		}
	}
	
	/**
	 * True only when the isaType attribute is exactly "true".
	 */
	private boolean isaType(IXml el)
	{		
		return el.getAttribute("isaType").equals("true");
		
	}
	
	/**
	 * Builds "<method>Response" and "<method>Request" messages and the operation, and adds them to
	 * wsdlDoc in that order. Header messages, if any, are added while the operation is built.
	 */
	private void generateWsdlOperation(IXml service)
	    throws java.io.IOException
	{
		String methodName = service.getText(METHOD);
		String namespace = service.getText(NAMESPACE);
		String description = service.getText(DESCRIPTION);
		String returnType = service.getText(RETURN_TYPE);
		IXml returnElem = service.findElement(RETURN_TYPE);
		String returndesc = service.getText(RETURN_DESCRIPTION);	
		String returnName = service.getText(RETURN_NAME);
		String style =  service.getText(STYLE);
		
		if (style == null)
		{
			style = STYLE_RPC;
			
		}
		String encodingStyle = service.getText(ENCODING_STYLE);
		if (encodingStyle == null)
		{
			encodingStyle = ENCODING_STYLE_ENCODED;
		}

		//
		// output args
		//
		WsdlMessage wsdlOutputMessage = new WsdlMessage(methodName + 
			"Response", false);
		
		String actualReturnType = null;
		String returnTypeSchema = null;
		boolean istype = false;
		// A return type ending in IXml or Element, with or without [], that has a non-empty
		// SchemaPath uses the merged schema element; every other return type, including XML
		// without a schema, goes through normalizearg and getXsdType.
		if ((returnType.endsWith("IXml")
			|| returnType.endsWith("IXml[]")
			|| returnType.endsWith("Element")
			|| returnType.endsWith("Element[]"))
			&& ((returnTypeSchema = returnElem.getAttribute(SCHEMA_PATH))
				!= null)
			&& (returnTypeSchema.length() > 0))
		{
			String schemaElement = returnElem.getAttribute(SCHEMA_ELEMENT);
			// set the return name if we haven't already got one, 
			// we can transform a schema element into one
			if (schemaElement != null && returnName == null)
			{
				// With no explicit return name, the schema element's last path step is used:
				// "types/Order" gives "Order".
				if (schemaElement.indexOf ('/') == -1)
				{
					returnName = schemaElement;
				}
				else
				{
					returnName = schemaElement.substring(
					    schemaElement.lastIndexOf('/') + 1);			
				}
				
			}
			
			istype = isaType(returnElem);
			actualReturnType = addComplexType(returnTypeSchema, 
				schemaElement);			
		}
		else
		{
			// "void" normalizes to null, so no part is added; the response message is still
			// registered with no parts.
			returnType = normalizearg(returnType);
			if (returnType != null)
			{
				actualReturnType = getXsdType(returnType);
				istype = true;
			}
		}
		// A missing or empty name becomes "return".
		if (returnName == null || returnName.length() == 0)
		{
			returnName = "return";
		}
        if (returnType != null)
			wsdlOutputMessage.addPart(returnName, actualReturnType, istype,
				returndesc);

		wsdlDoc.addMessage(wsdlOutputMessage);

		//
		// input args
		//
		IXml ami = service.findElement(ANNOTATED_METHOD_INFO);
		WsdlMessage wsdlInputMessage = new WsdlMessage(methodName + 
			"Request", true);
		// Each child of annotatedMethodInfo is one argument. Its element name is the fallback part
		// name when realargname is blank, and a blank description gets placeholder text.
		for (Iterator i = ami.getChildren().iterator(); i.hasNext();)
		{
			IXml arg = (IXml)i.next();
			String argx = arg.getName();
			
			String argName = arg.getText(REAL_ARG_NAME);
			if (argName == null || argName.trim().equals(""))
				argName = argx;
			
			String argDescription = arg.getText(ARG_DESCRIPTION);
			if (argDescription == null || argDescription.trim().equals(""))
				argDescription = "[no description supplied]";
			
			String actualArgType = null;
			String argTypeSchema = null;
			IXml argTypeElem = arg.findElement(ARG_TYPE);
			String argType = arg.getText(ARG_TYPE);
			// Reset for each argument so a value left by the return type or the previous argument
			// does not carry over.
			istype = false;
			if ((argType.endsWith("IXml")
				|| argType.endsWith("IXml[]")
				|| argType.endsWith("Element")
				|| argType.endsWith("Element[]"))
				&& ((argTypeSchema = argTypeElem.getAttribute(SCHEMA_PATH))
					!= null)
				&& (argTypeSchema.length() > 0))
			{
				String schemaElement = argTypeElem.getAttribute(SCHEMA_ELEMENT);
				actualArgType = addComplexType(argTypeSchema, schemaElement);
				istype = isaType(argTypeElem);
			}
			else
			{
				argType = normalizearg(argType);
				if (argType != null)
				{
					actualArgType = getXsdType(argType);
					istype = true;
				}
			}
			if (argType != null)
				wsdlInputMessage.addPart(argName, actualArgType, istype,
					argDescription);
		}
		wsdlDoc.addMessage(wsdlInputMessage);
		
		WsdlOperation op = new WsdlOperation(methodName, namespace,
			style, encodingStyle, description, wsdlInputMessage, wsdlOutputMessage);

		
		//
		// if there are headers, 
		// add them to the operation
		//		
		IXml headers = 
		    service.findElement("Headers");
		if (headers != null)
		{
			processHeaders(headers, methodName, op);			
		}
		// test for and process response headers if present.
		IXml responseHeaders = 
		    service.findElement("ResponseHeaders");
		if (responseHeaders != null)
		{
			processResponseHeaders(responseHeaders, methodName, op);			
		}
		wsdlDoc.addOperation(op);
	}
	
	/**
	 * Process the request headers of an operation that are marked
	 * for WSDL.
	 */	
	private void processHeaders(IXml headers, String method,
	    WsdlOperation op) throws java.io.IOException
	{
		// Only children whose WSDL text is "true" are included. All of them become parts of one
		// "<method>Header" message, which, like the operation's headers, is registered only if at
		// least one header qualified.
		boolean foundOne = false;
		// all headers go into a single header message
		String hdrMsgName = StringUtil.strcat(method, "Header");
		WsdlMessage hdrMessage = new WsdlMessage(hdrMsgName, true);
		
		List l = headers.getChildren();
		Iterator i = l.iterator();
		IXml opHeaders = XmlUtil.create("headers");
		while (i.hasNext())
		{
			IXml svchdr = (IXml)i.next();
			String wsdl = svchdr.getText("WSDL");
			if (wsdl != null && "true".equals(wsdl))
			{
				foundOne = true;
				processHeader(op, hdrMessage, opHeaders, 
					svchdr, hdrMsgName);
			}
		}
		if (foundOne)
		{
			wsdlDoc.addMessage(hdrMessage);
			op.setHeaders(opHeaders);
		}
	}
	/**
	 * Process the response headers of an operation.
	 */
	private void processResponseHeaders(IXml responseHeaders,
	   String method, WsdlOperation op) throws java.io.IOException
	{
		// Unlike request headers, every child is included, with no WSDL check. The parts go into
		// one "<method>OutputHeader" message.
		boolean foundOne = false;
		// all headers go into a single header message
		String hdrMsgName = StringUtil.strcat(method, "OutputHeader");
		WsdlMessage hdrMessage = new WsdlMessage(hdrMsgName, true);
		
		List l = responseHeaders.getChildren();
		Iterator i = l.iterator();
		IXml opHeaders = XmlUtil.create("headers");
		while (i.hasNext())
		{
			IXml svchdr = (IXml)i.next();
			foundOne = true;
			processHeader(op, hdrMessage, opHeaders, 
				svchdr, hdrMsgName);
		}
		if (foundOne)
		{
			wsdlDoc.addMessage(hdrMessage);
			op.setResponseHeaders(opHeaders);
		}
	}
	/**
	 * Adds one part to the shared header message and a matching soap:header to opHeaders; the
	 * header's part attribute is the part name, so both stay paired.
	 */
	private void processHeader(WsdlOperation op,
			WsdlMessage hdrMessage,
			IXml opHeaders,
			IXml svchdr,
			String hdrMsgName) throws IOException {
		String name = svchdr.getText("Name");
		String uri = svchdr.getText("Namespace");
		IXml typeElem = svchdr.findElement("Type");
		String type = typeElem.getText();
		String reqd = svchdr.getText("Required");
		String use = svchdr.getText("Use");
		String encodingStyle;
		// Only use "encoded" gets the SOAP encoding URI; any other use writes an empty
		// encodingStyle attribute.
		if ("encoded".equals(use))
		{
			encodingStyle = SOAP_ENC_URI;
		}
		else
		{
			encodingStyle = "";			
		}
		boolean istype = isaType(typeElem);
		// A type not starting with "xsd:" must be "schemaPath/element", split at the first slash:
		// "s/types/Order" gives path "s" and element "types/Order", which addComplexType reduces
		// to a prefixed "Order". A type with no slash throws.
		if (!type.startsWith("xsd:"))
		{
			// add the schema (since that's where the header references it)
			int pos = type.indexOf("/");
			if (pos == -1)
			{
				throw new WebAppRuntimeException(
				    StringUtil.printf(Messages.getString("WebAppWSDL.196"),
				    type));
			}
			
			String schemaPath = type.substring(0, pos);
			String schemaElement = type.substring(pos + 1);
			type = addComplexType(schemaPath, schemaElement);
		}
		
		// add the header part to the header message
		hdrMessage.addPart(name, type, istype, null);
		// build the soap:header element for the 
		// wsdl:operation's wsdl:input or wsdl:output
		IXml header = XmlUtil.create("soap:header");
		header.setAttribute("message", "tns:" + hdrMsgName);
		header.setAttribute("part", name);
		header.setAttribute("namespace", uri);
		header.setAttribute("use", use);
		header.setAttribute("encodingStyle", encodingStyle);
		// wsdl:required is written only for "true"; any other value omits it.
		if ("true".equals(reqd))
		{
			header.setAttribute("wsdl:required", "true");
		}
		opHeaders.addChildElement(header);
	}
	/**
	 * this function normalizes a java argument or return type
	 * into the xsd type name used in the wsdl
	 * 
	 */
	private String normalizearg(String arg) throws RuntimeException
	{
		boolean isArray = arg.endsWith("[]");
			if (isArray)
			{
				arg = arg.substring(0, arg.length() - 2); 
			}
			
			// Starts as the unprefixed input, so names that are already simple xsd types are
			// returned unchanged.
			String argType = arg;
			if (arg.startsWith("java.lang.") ||
			    arg.startsWith("java.util."))
			{
				arg = arg.substring(10);
			}
			if (arg.equals("Integer"))
			{
				argType = "int";
			}
			else if (arg.equals("Double"))
			{
				argType = "double";
			}
			else if (arg.equals("Float"))
			{
				argType = "float";
			}
			else if (arg.equals("Long"))
			{
				argType = "long";
			}
			else if (arg.equals("Boolean"))
			{
				argType = "boolean";
			}
			else if (arg.equals("Short"))
			{
				argType = "short";
			}
			else if (arg.equals("Byte"))
			{
				argType = "byte";
			}
			else if (arg.equals("String"))
			{
				argType = "string";
			}
			else if (arg.equals("void"))
			{
				argType = null;
			}
			else if (arg.endsWith("BigDecimal"))
			{
				argType = "decimal";
			}
			else if (arg.endsWith("Hex"))
			{
				argType = "hexBinary";
			}
			else if (arg.equals("Date"))
			{
				argType = "dateTime";
			}
			else if (arg.endsWith("IXml") || arg.endsWith("Element"))
			{
				// xml without a schema
				argType = "any";
			}
			else if (arg.equals("string")
				|| arg.equals("byte")
				|| arg.equals("short")
				|| arg.equals("int")
				|| arg.equals("long")
				|| arg.equals("float")
				|| arg.equals("double")
				|| arg.equals("boolean") || arg.equals("short") || arg.equals("byte"))
			{ 
				// already a simple xsd type
			}
			else
			{
				String msg = StringUtil.printf(Messages.getString("WebAppWSDL.152"), //$NON-NLS-1$
				arg);
				throw new WebAppRuntimeException(msg);
			}
			
			if (isArray) argType = argType + "[]";
		
		return argType;			
	}
	
	/**
	 * Empty body; calls have no effect.
	 */
	public void debug (String method, String data)
	{
	}
	
	
	// ====================
	// Static methods
	// 
	public static String argCommonName(String arg)
	{
		int index = arg.lastIndexOf(".");
		String newArg;
		
		if (index > -1)
		{
			newArg = arg.substring(index + 1);
		}
		else
		{
			newArg = arg;
		}
		return newArg;
	}
	
	
	/**
	 * @param modelId - model id of service
	 * @return Generated WSDL
	 */
	public static IXml getWsdl(WebApp webApp, String modelId,
	    String serverURL,
	    String soapRPCPath, String soapDocPath)
	{
		// A placeholder root is made first so that, if generation fails, the error text can be
		// returned inside it as documentation. On success it is replaced by the generator's root.
		// Exceptions are logged and not rethrown, so callers get a document in both cases.
		IXml result = null ;
		try 
		{		
			result = XmlUtil.create("wsdl:definitions");
			result.setAttribute("xmlns:wsdl",
			    "http://schemas.xmlsoap.org/wsdl/");
			
			Variable varWsdlDoc = 
			    webApp.getVariable("_wsdlDoc");
			
			// Without a "_wsdlDoc" variable the app has no service description, so this throws and
			// the placeholder carries the message.
			if (varWsdlDoc == null)
			{
				throw new WebAppRuntimeException(
				    StringUtil.printf(Messages.getString("WebAppWSDL.252"),
				    modelId));
			}
			IXml wsdlDoc = (IXml)varWsdlDoc.getValue();
			
			WebAppWSDL wsdl = new WebAppWSDL(modelId, webApp,
					serverURL, soapRPCPath, soapDocPath, modelId);
			result = wsdl.getWsdl(modelId, wsdlDoc);
		} 
		catch (Exception e) 
		{
			LogEvent.writeLogEntry(Severity.ERROR,
			Component.SERVICE,"Wsdl:getWsdl: "+e);
			
			// we have place to add the root of a documentation element
			if ( result != null )
				result.addChildWithText("wsdl:documentation",e.toString());
		}
		
		return result;
	}

	
	/**
	 * Return the WSDL for the file at the specified path.
	 * If the model is a Web Service, a WSDL will be returned, otherwise,
	 * null will be returned.
	 * @param filepath - Full filepath to the model, or the modelId of the model
	 * @return Generated WSDL
	 */
	public static IXml getWsdl(String filepath)
	{
		// With "WEB-INF" in the path, the model name is taken from 15 characters past where it
		// starts, and null is returned if the path ends before that point. Otherwise the whole
		// argument is used as the model id.
		int i = filepath.indexOf("WEB-INF");
		String modelname = null;
		if (i != -1)
		{			
			if (i + 15> filepath.length())
				return null;
			modelname= filepath.substring(i+15);
		}
		else
		{
			modelname = filepath;
		}
		
		// Removes the ".model" extension using FileModelManager.EXT_LENGTH, so the name matches
		// the model id the web app lookup expects.
		if (modelname.endsWith(".model"))
			modelname = modelname.substring(
			    0, modelname.length()-FileModelManager.EXT_LENGTH);
		
		WebApp wapp = WebAppUtils.getWebApp(modelname,null);
		IXml data = WebAppWSDL.getWsdl(wapp,modelname,
		        "local:LocalService","","");
		IXml res = null;
		// A result is only returned when the generated root has a target namespace and at least
		// one child element.
		if (data != null && data.getAttribute("targetNamespace") != null
			&& data.getFirstChildElement () != null)
			res = data;
		
		return res;
	}
	
	
	/**
	 * Return an XML document that corresponds to the element from
	 * the wsdlDoc hash that corresponds to the passed in methodName.
	 * @param wsdl
	 * @param methodName
	 * @return the service element for the method, or null
	 */
	public static IXml getService(IXml wsdl, String methodName)
	{
		// Searches the description for a service element whose method child equals methodName and
		// returns null if none matches.
		return wsdl.findElement("wsdlDoc/service"+"[method='"+methodName+"']");
	}
	
}
