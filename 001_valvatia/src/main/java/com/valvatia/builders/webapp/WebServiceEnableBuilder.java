/*
 * Collects web-service descriptions of a web application's methods as "service" elements inside an
 * XML document stored in the model variable _wsdlDoc. doBuilderCall defers itself from the
 * Construction phase to PostConstruction. It then either adds an entry for every supported model
 * method and linked-object method (when the method name is empty or "all"), or builds one detailed
 * entry for a chosen signature from per-argument builder inputs, schema paths and SOAP header
 * settings. The builder inputs, builder call, web app, style and element namespace are instance
 * fields set during doBuilderCall and read by the helpers, so the helpers rely on that call having
 * stored them first. The public static helpers build "returnType name(argTypes)" signature strings
 * and filter methods down to supported parameter and return types.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.model.ModelRegenException;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.structures.WebAppImpl;
import com.valvatia.webapp.util.WebAppUIHelper;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builder that records web-service entries; as an IExemplar it also hands out fresh instances
 * through newInstance.
 */
public class WebServiceEnableBuilder implements WebAppBuilder, IExemplar {

	/**
	 * Name of the model variable that holds the accumulated service document across builder calls.
	 */
	private static final String VARIABLE_WSDLDOC = "_wsdlDoc";
	/**
	 * Root element name used when the _wsdlDoc variable is first created.
	 */
	private static final String XMLTAG_WSDLDOC = "wsdlDoc";

	/** Method Web Service SOAP Header builder input identifiers */
	public static final String HEADERS = "Headers";
	/**
	 * Element name under which actor inputs are copied into a service entry, next to the HEADERS
	 * copy.
	 */
	public static final String ACTORS =  "Actors";
	public static final String ACTORURI = "Actor/actorURI";
	public static final String HEADERNAME = "Name";
	public static final String HEADERURI = "Namespace";
	public static final String REQUIRED = "Required";

	public static final String RESPONSE_HEADERS = "ResponseHeaders";

	/** API property name for overriding the target namespace of a webservice */
	public static final String XMP_WSE_NAMESPACE = "WSE_Namespace";
	/**
	 * External model property set to "true" whenever a call gets through its input checks.
	 */
	public static final String XMP_WEB_SERVICE_ENABLED = "WebServiceEnabled";
	
	//Save this away so we don't have to pass it around so much
	WebApp _webApp = null;
	/**
	 * Static switch read by debug; while false, debug prints nothing.
	 */
	private static boolean debugEnabled = false;

	/**
	 * Stored by doBuilderCall so the helpers can resolve builder-input names found in the
	 * WSDLMethodDetails XML.
	 */
	private BuilderInputs builderInputs;
	/**
	 * Stored by doBuilderCall so the helpers can add error and warning messages without receiving
	 * the call as a parameter.
	 */
	private BuilderCall builderCall;
	
	/**
	 * Entry point. It rejects a blank Name, checks the header inputs, then adds either all methods
	 * or one method to _wsdlDoc and publishes external model properties. Regeneration and other
	 * exceptions become error messages; outside design time they are rethrown wrapped in
	 * WebAppRuntimeException.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) 
	{
		// Called in the Construction phase for setting up
		if (genContext.getGenerationPhase().equals("Construction"))
		{
			// defer construction to Post construction phase		
			genContext.deferBuilderCall("PostConstruction", builderCall);
			// The deferred call comes back in PostConstruction, so the rest of this method runs
			// only in later phases.
			return;
		}
		
		// Kept in a field because processComplexTypeInfo looks up schemas on it.
		_webApp = webApp;
		
		try
		{
		    this.builderInputs = builderInputs;
		    this.builderCall   = builderCall;
			
			//Make sure all the builderInputs are there
			String name = builderInputs.getString("Name", null);
			if (name == null || name.trim().equals(""))
			{
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, WebAppRes.res().getString("BUILDER_NAME_REQUIRED") );
				return;
			}
			else
			{
				name = name.trim();
			}
			
			// Reset before any complex-type processing, because processComplexTypeInfo fills it
			// only for document style and a value left over from an earlier call would otherwise
			// be published.
			docStyleElementNamespace = null;

			//Make sure all of the Model Objects are there
			createModelObjects(webApp);

			String methodName = builderInputs.getString("MethodName", "");
			String namespace = builderInputs.getString("Namespace", null);
			IXml headerInfo = builderInputs.getXml( "SOAPHeaders", null ); 
			IXml actorInfo = null; 
			if ( headerInfo != null ) {
				// A header missing its namespace, type or use stops the whole call here; the error
				// message has already been added.
				if ( !processHeaderInfo(headerInfo, builderCall ) ) {
					return;
				}
				// Actors are read only when request headers exist, so actor input on its own is
				// ignored.
				actorInfo = builderInputs.getXml( "SOAPActors", null );
			} 
			String mustUnderstand = builderInputs.getString( "MustUnderstand", "false");
			IXml responseHeaderInfo = builderInputs.getXml( "SOAPResponseHeaders", null );
			if ( responseHeaderInfo != null  ) {
				if ( ! processResponseHeaderInfo( responseHeaderInfo, builderCall ) ) {
					return;
				}
			}

			String contentLengthZero = builderInputs.getString( "ContentLengthZero", "false" );
			// An empty name or the literal "all" selects the bulk path; any other value is taken
			// as a full signature such as "String orders.getName(int)".
			if  ( methodName == null || methodName.length() == 0 ||
					methodName.equals("all") ) {
				addToWsdlDoc( webApp, namespace, headerInfo, responseHeaderInfo, actorInfo, mustUnderstand, contentLengthZero );
			} else {
				// Stored in the field as well as passed on, because processComplexTypeInfo reads
				// the field to pick its document or rpc rules.
				style = builderInputs.getString("Style", "rpc");
				String encodingStyle = builderInputs.getString("EncodingStyle", "encoded");
				// The warning is only issued at design time; the document/encoded combination is
				// still passed through unchanged.
				if (genContext.isDesignTime() && "document".equals(style) && "encoded".equals(encodingStyle)) {
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, WebAppRes.res().getString("WebServiceEnable.DOC_USES_LITERAL"));
				}
				addToWsdlDoc(webApp, methodName, genContext, namespace, style, encodingStyle, builderCall, headerInfo, responseHeaderInfo, actorInfo, mustUnderstand, contentLengthZero);
			}
			
			// Reached only when neither header check failed and no exception was thrown.
			genContext.addExternalModelProperty(XMP_WEB_SERVICE_ENABLED, "true");
            if (docStyleElementNamespace != null) {
				// The property key carries the method name, e.g. method "orders.get" gives
				// "WSE_Namespace_orders.get".
				genContext.addExternalModelProperty(XMP_WSE_NAMESPACE + "_" + methodName, docStyleElementNamespace);
            }

            // For rpc style or the bulk path, the namespace input is stored under the same key,
            // which replaces any element namespace stored just before it.
            if ("rpc".equals(style) || "all".equals(methodName)) {
				genContext.addExternalModelProperty(XMP_WSE_NAMESPACE + "_" + methodName, namespace);
            }		
		}
		catch(ModelRegenException mre)
		{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, mre.toString());
			debug("onRegen", "MRE:" + mre.getMessage());
			if(!genContext.isDesignTime())
				throw new WebAppRuntimeException(mre);
		}
		catch(Exception e)
		{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.toString());
			debug("onRegen", e.getMessage());
			if(!genContext.isDesignTime())
				throw new WebAppRuntimeException(e);
		}
	}

	/**
	 * Returns the second token after splitting on spaces and '(': "String orders.getName(int)"
	 * yields "orders.getName". Input with fewer than two tokens, such as "getName", yields "".
	 */
	private String parseMethodNameFromSignature(String methodName)
	{
		StringTokenizer st = new StringTokenizer(methodName, " (");
		if (st.countTokens() < 2)
			return "";
		st.nextElement();
		return (String)st.nextElement();
	}

	/**
	 * Bulk path. Each model method and each method of each linked object that passes
	 * validateMethodTypes with IXml excluded is passed to addMethod or addLJOMethod, which skip
	 * signatures already present.
	 */
	private void addToWsdlDoc(WebApp webApp, String namespace, IXml headerInfo, IXml responseHeaderInfo, IXml actorInfo, String mustUnderstand, String contentLengthZero) throws ClassNotFoundException
	{
		Variable wsdlDocVar = webApp.getVariable(VARIABLE_WSDLDOC);

		//add BS methods
		Iterator methods = webApp.getMethods();
		while (methods.hasNext())
		{
			Method m = (Method)methods.next();
			int retval = validateMethodTypes(m, true);
			// Methods using IXml anywhere, or any unsupported type, are left out of the bulk
			// listing.
			if (retval != VALID_METHOD)
				continue;

			addMethod( m, wsdlDocVar, namespace, headerInfo, responseHeaderInfo, actorInfo, mustUnderstand, contentLengthZero );
		}

		//add Java methods
		WebAppUIHelper wah = new WebAppUIHelper(webApp);
		Iterator iter = webApp.getVariables();
		while (iter.hasNext())
		{
			Variable v = (Variable)iter.next();
			// Only variables with an object class name are linked objects whose reflected methods
			// can be listed.
			if (v.getObjectClassName() == null)
				continue;
			
			String ljoName = v.getName();
			Iterator ljoMethods = wah.getLinkedObjectMethods(ljoName).iterator();
			while (ljoMethods.hasNext())
			{
				java.lang.reflect.Method m = (java.lang.reflect.Method)ljoMethods.next();
				int retval = validateMethodTypes(m, true);
				if (retval != VALID_METHOD)
					continue;

				// Linked-object methods are named "variable.method" so methodExists can later
				// split them on the first '.'.
				addLJOMethod(m, ljoName + "." + m.getName(), wsdlDocVar, namespace, headerInfo, responseHeaderInfo, actorInfo, mustUnderstand, contentLengthZero);
			}
		}
	}

    /**
     * Shared between doBuilderCall and processComplexTypeInfo; it is only assigned on the
     * single-method path.
     */
    private String style = null;
    /**
     * Element namespace of the document-style argument, set by processComplexTypeInfo and
     * published by doBuilderCall.
     */
    private String docStyleElementNamespace = null;
    
	/**
	 * Single-method path. It builds one service element from the signature and the
	 * WSDLMethodDetails input, enforces the document-style limits (one XML argument, XML or void
	 * return), checks at design time that the method exists, then replaces or adds the entry in
	 * _wsdlDoc.
	 */
	private void addToWsdlDoc(WebApp webApp, String fullMethodName, GenContext genContext, String namespace, String style, 
            String encodingStyle, BuilderCall builderCall, IXml headers, IXml responseHeaders, IXml actorInfo, String mustUnderstand, String clzero) throws ClassNotFoundException
	{
		boolean docStyle = false;
		// The comparison ignores case, while processComplexTypeInfo compares the style field with
		// "document" exactly.
		if(style != null && style.equalsIgnoreCase("document"))
			docStyle = true;

		Variable wsdlDocVar = webApp.getVariable(VARIABLE_WSDLDOC);

		IXml service = XmlUtil.create("service");
		service.setAttribute("methodSignature", fullMethodName);
        // The method child holds the bare name, e.g. "orders.getName", while the methodSignature
        // attribute keeps the full signature used for lookup.
        String methodName = parseMethodNameFromSignature(fullMethodName);
		service.addChildWithText("method", methodName);

		if (namespace != null)
			service.addChildWithText("namespace", namespace);

		if (style != null)
			service.addChildWithText("style", style.toLowerCase());

		if (encodingStyle == null)
			encodingStyle = "encoded";
		service.addChildWithText("encodingStyle", encodingStyle);
        
		IXml ami = service.addChildElement("annotatedMethodInfo");

		// The details XML does not hold values itself: its attributes name other builder inputs
		// whose values are read through builderInputs.
		IXml details = builderInputs.getXml("WSDLMethodDetails", null);
		String descriptionBIName = details.getAttribute("ServiceDescriptionBIName");
		String wsDescription = builderInputs.getString(descriptionBIName, "");
		service.addChildWithText("description", wsDescription);

		//process details, including: arg types and other goodies
		int arg = 0;
		IXml entry = details.getFirstChildElement();
		String returnType = null;
		Vector args = new Vector();
		// Walks the detail children in order. "Returns" fills return info, and each child starting
		// with "Arg" adds one numbered argument; other children are skipped.
		while (entry != null)
		{
			String entryName = entry.getName();
			if(entryName.equals("Returns"))
			{
				returnType = entry.getAttribute("type");
				descriptionBIName = entry.getAttribute("descriptionBIName");
				String retDescription = builderInputs.getString(descriptionBIName, "");

				IXml argTypeXml = service.addChildWithText("returntype", returnType);
				service.addChildWithText("returndescription", retDescription);

				if(returnType != null && returnType.equals("void"))
				{
					// Only void methods get a contentLengthZero child, defaulting to "false".
					if (clzero == null)
						clzero = "false";
					service.addChildWithText("contentLengthZero", clzero);
				}
				//Complex types
				if(returnType != null)
				{
					// Substring test, so "IXml[]" and "org.jdom.Element" count as complex here,
					// unlike the exact-name test used for arguments.
					if(returnType.indexOf("IXml") > -1 || returnType.indexOf("Element") > -1)
                    {
                        appendComplexInfo(entry, argTypeXml, false);
    
                        // Array returns also record the component schema path so the element type
                        // of the array is described.
                        if (returnType.endsWith("[]"))
                        	appendComplexArrayElemInfo(entry, argTypeXml);
	                }
                    else if(docStyle && !returnType.equals("void"))
					{
						throw new ModelRegenException(Message.format(WebAppRes.res(),"WSE_UNSUPPORTED_DOCSTYLE_RETURN_TYPE", returnType));
					}
				}

				//return value name
				String returnValueBIName = descriptionBIName.substring(0, descriptionBIName.length() - "Description".length()) + "ValueName";
				String returnValueName = builderInputs.getString(returnValueBIName, null);
				if(returnValueName != null && returnValueName.length() > 0)
				{
					// An invalid name is reported but still written, so the entry is built and the
					// error message marks the problem.
					if(!WebAppImpl.isValidName(returnValueName))
					{
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Message.format(WebAppRes.res(),"WSE_INVALID_RETURN_VALUE_NAME", returnValueName));
					}
					service.addChildWithText("returnname", returnValueName);
				}
			}
			else if(entryName.startsWith("Arg"))
			{
				String argType = entry.getAttribute("type");
				args.addElement(argType);
				String nameBI = entry.getAttribute("nameBIName");
				String descriptionBI = entry.getAttribute("descriptionBIName");
				String realName = builderInputs.getString(nameBI, "");
				String argDescription = builderInputs.getString(descriptionBI, "");
				
				// Arguments are numbered from 1 in detail order: arg1, arg2, and so on. The final
				// counter is the argument count checked below.
				String argx = "arg" + (++arg);
				IXml argument = ami.addChildElement(argx);
				IXml argTypeXml = argument.addChildWithText("argtype", argType);
				argument.addChildWithText("argdescription", argDescription);
				argument.addChildWithText("realargname", realName);
				if(!WebAppImpl.isValidName(realName))
				{
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Message.format(WebAppRes.res(),"WSE_INVALID_ARG_NAME", realName));
				}

				//Complex types
				if(argType != null)
				{
					// Only these four exact spellings count as XML arguments; any other type is
					// rejected for document style.
					if(argType.equals("IXml") || argType.equals("IXml[]") || argType.equals("Element") || argType.equals("Element[]"))
                    {
                        appendComplexInfo(entry, argTypeXml, true);

						// for document style rpc, if argname doesn't match elementname, log warning
						if (genContext.isDesignTime() && docStyle && !argNameMatchesElement(realName, argTypeXml)) 
						{
							builderCall.addMessage(
								BuilderCall.SEVERITY_WARNING, 
								Message.format(
									WebAppRes.res(),
									"WSE_DOCSTYLE_ARG_NAME_MISMATCH", 
									realName, 
									argTypeXml.getAttribute("SchemaElement")));
						}

                    }
					else if(docStyle)
					{
						throw new ModelRegenException(Message.format(WebAppRes.res(),"WSE_DOCSTYLE_UNSUPPORTED_ARG_TYPE", argType));
					}
				}
			}
			entry = entry.getNextSiblingElement();
		}
		// Document style needs exactly one argument, so zero or two Arg entries abort with an
		// exception that doBuilderCall turns into a message.
		if(docStyle && arg != 1)
		{
			throw new ModelRegenException(Message.format(WebAppRes.res(),"WSE_DOCSTYLE_UNSUPPORTED_NUM_ARGS", arg + ""));
		}

		//During designtime, ensure the selected method actually exists		
		String retType = service.getText("returntype");
		
		if(genContext.isDesignTime())
		{
			// The check runs only at design time, so at runtime the entry is written without
			// confirming the method exists.
			if (!methodExists(webApp, methodName, retType, args)) {
				throw new ModelRegenException(Message.format(WebAppRes.res(), "WSE_METHOD_NOT_FOUND", fullMethodName));
			}
		}
		
		if ( headers != null ) {
			addHeaders( service, headers, actorInfo );
		} 
		if  ( responseHeaders != null ) {
			addResponseHeaders( service, responseHeaders );
		}
		// Set on every service entry, including ones without headers.
		service.setAttribute( "mustUnderstand", mustUnderstand );

		//replace any existing service with this signature in the wsdlDoc variable
		IXml wsdlDoc = (IXml)wsdlDocVar.getValue();
		// Looking up by signature lets a rebuild replace its own previous entry instead of adding
		// a second one.
		IXml existingService = wsdlDoc.findElement("service[@methodSignature=" + fullMethodName + "]");
		if (existingService != null)
		{
			wsdlDoc.replaceChild(service, existingService);
		}
		else
		{
			wsdlDoc.addChildElement(service);
		}
		wsdlDocVar.setValue(wsdlDoc);
		
	}

	/**
	 * Tries a model method named method first and compares its return type and arguments.
	 * Otherwise a dotted name is split into linked object and method, and reflected methods are
	 * searched. The first one whose name and return type match decides the result through its
	 * argument types.
	 */
	private boolean methodExists(WebApp webApp, String method, String retType, Vector args) {
		Method mthd;

		if ((mthd = webApp.getMethod(method)) != null) {
			if (!equivalentTypes(retType, mthd.getReturnType()))
				return false;
			
			Vector margs = getMethodArgTypes(mthd);
			if (args.size() != margs.size())
				return false;

			for (int i=0; i<args.size(); i++) {
				if (!equivalentTypes((String)args.elementAt(i), (String)margs.elementAt(i)))
					return false;
			}
			return true;
		}

		int tmpIdx;
		// Only the first '.' separates the linked-object name, so "a.b.c" looks for method "b.c"
		// on "a".
		if ((tmpIdx = method.indexOf(".")) != -1) 
		{
			String ljoName = method.substring(0, tmpIdx);
			method = method.substring(tmpIdx + 1);

			WebAppUIHelper wah = new WebAppUIHelper(webApp);
			Iterator ljoMethods = null;

			try {	
				ljoMethods = wah.getLinkedObjectMethods(ljoName).iterator();			
			} catch (ClassNotFoundException cnfe) {
				// A linked object whose class cannot be loaded is treated as having no matching
				// method.
				return false;
			}
			
			while (ljoMethods.hasNext()) 
			{
				java.lang.reflect.Method m = (java.lang.reflect.Method)ljoMethods.next();
				String thisMethodName = m.getName();
				if (!method.equals(thisMethodName))
					continue;

				if (!equivalentTypes(retType, getReturnType(m)))
					continue;

				Vector margs = getMethodArgTypes(m);
				if (args.size() != margs.size())
					return false;
				for (int j=0; j<args.size(); j++) {
					if (!equivalentTypes((String) args.elementAt(j), (String) margs.elementAt(j)))
						return false;
				}
				return true;
			}
		}
		return false;
	}

	// this is to get around a discrepancy between web app types like
	// java.util.Date and wsdl types like Date
	private boolean equivalentTypes(String t1, String t2) {
		if (t1.equals(t2))
			return true;
		if (t1.endsWith(t2) || t2.endsWith(t1))
			return true;
		return false;
	}

	/**
	 * Reads the schema path input named by the entry's SchemaPathBIName attribute; entries without
	 * that attribute get no schema info.
	 */
	private void appendComplexInfo(IXml entry, IXml argTypeXml, boolean setElementNamespaceProperty)
	{
		//ComplexType information from the builderInputs
		String schemaPathBIName = entry.getAttribute("SchemaPathBIName");
		if(schemaPathBIName != null)
		{
			String schemaPath = builderInputs.getString(schemaPathBIName, "");
			processComplexTypeInfo(schemaPath, argTypeXml, setElementNamespaceProperty);
		}
	}

	/**
	 * Returns true for schema types (isaType "true") without comparing names; otherwise compares
	 * argName with the last '/' segment of SchemaElement, so "orders/Order" matches "Order".
	 */
	private boolean argNameMatchesElement(String argName, IXml argTypeXml)
	{
		if (argTypeXml == null || argName == null)
			return false;

		String isaType = argTypeXml.getAttribute("isaType");
		if (isaType != null && isaType.equals("true"))
			return true;

		String schemaElement = argTypeXml.getAttribute("SchemaElement");
		if (schemaElement == null)
			return false;

		// compare only the last path segment of the element
		int idx = schemaElement.lastIndexOf("/");
		if (idx != -1)
			schemaElement = schemaElement.substring(idx + 1);

		return (schemaElement.equals(argName));
	}

	/**
	 * Splits "schema/element" into SchemaPath and SchemaElement attributes, marks isaType, and for
	 * document style may set docStyleElementNamespace. It also warns when the element is not
	 * found. Example: "OrderSchema/Order" gives SchemaPath "OrderSchema" and SchemaElement
	 * "Order".
	 */
	private void processComplexTypeInfo(String schemaPath, IXml argTypeXml, boolean getElementNamespace)
	{
		// An empty path skips all schema handling and leaves isaType unset.
		if ( schemaPath == null || schemaPath.equals("") )
			return;

		//schemaPath has the form "schemaName/element"
		int pos = schemaPath.indexOf("/");
		// A path with no '/' is an error and leaves the type element unchanged.
		if(pos == -1)
		{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Message.format(WebAppRes.res(),"WSE_SCHEMA_PATH_ERROR", schemaPath));
			return;
		}
		String schemaElement = pos == -1 ? null : schemaPath.substring(pos + 1);
		if(schemaElement != null)
			argTypeXml.setAttribute("SchemaElement", schemaElement);
		schemaPath = pos == -1  ? schemaPath : schemaPath.substring(0, pos);
		argTypeXml.setAttribute("SchemaPath", schemaPath);
		
		Schema schema = null;
		com.valvatia.webapp.Schema webAppSchema = null;
		if(schemaPath != null)
			webAppSchema = _webApp.getSchema(schemaPath);
		if(webAppSchema != null)
			schema = webAppSchema.getSchema();

		//Determine if the schemaPath is IsA
		if(schema != null && schema.isAType(schemaElement))
		{
			argTypeXml.setAttribute("isaType", "true");
			if ("document".equals(style))
			{
				// Only argument processing asks for the namespace; header types pass false so they
				// do not overwrite it.
				if (getElementNamespace) 
					docStyleElementNamespace = schema.getElementPathData(schemaElement).getNamespace();
				if(schema.isAnElement(schemaElement))
			    	argTypeXml.setAttribute("isaType", "false");
			    else
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, WebAppRes.res().getString("WebServiceEnable.DOC_USES_ELEMENT"));
			}
		}
		else
		{
			argTypeXml.setAttribute("isaType", "false");
			// Under rpc style a schema element in place of a type only produces a warning.
			if(!"document".equals(style))
			{
				builderCall.addMessage(
					BuilderCall.SEVERITY_WARNING, 
					WebAppRes.res().getString("WebServiceEnable.RPC_USES_TYPE"));
			}
			else if (schema != null && getElementNamespace)
			{
				docStyleElementNamespace = schema.getElementPathData(schemaElement).getNamespace();
			}
		}
		// Warns when the schema is missing or the name is neither a type nor an element in it.
		if(schema == null || webAppSchema == null || ! (schema.isAType(schemaElement) || schema.isAnElement(schemaElement)))
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Message.format(WebAppRes.res(), "WSE_SCHEMA_NOT_FOUND", schemaPath, schemaElement));
	}
	
	// returns false if a WSDL header is missing required info
	private boolean processHeaderInfo( IXml headerInfo, BuilderCall builderCall ) {
		List children = headerInfo.getChildren();
		Iterator iter = children.iterator();
		while ( iter.hasNext() ) {
			IXml svc = (IXml)iter.next();
			String wsdl = svc.getText( "WSDL" );
			if ( wsdl != null && "true".equals( wsdl ) ) {
				String uri = svc.getText( HEADERURI );
				IXml typeElem = svc.findElement("Type");
				String type = null;
				if ( typeElem != null ) {
					type = typeElem.getText();
				}
				String use = svc.getText( "Use" );
				if ( uri == null || type == null || type.length() == 0 || use == null ) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Message.format(WebAppRes.res(),"WSE_HEADER_WSDL_MISSING_REQUIRED_INFO", uri, type, use));
					return false;
				}

				if ( !type.startsWith("xsd:") ) {
					processComplexTypeInfo( type, typeElem, false );
				} else {
					typeElem.setAttribute("isaType", "true");
				}

				String reqd = svc.getText( REQUIRED );
				if ( "true".equals( reqd ) ) {
					// The flag goes on the header root, so one required header marks the whole
					// set.
					headerInfo.setAttribute( "hasRequiredHeader", "true" );
				}
			}
		}
		return true;
	}
	
	// returns false if a response header is missing required info
	private boolean processResponseHeaderInfo( IXml headerInfo, BuilderCall builderCall ) {
		List children = headerInfo.getChildren();
		Iterator iter = children.iterator();
		while ( iter.hasNext() ) {
			IXml svc = (IXml)iter.next();
			String uri = svc.getText( HEADERURI );
			IXml typeElem = svc.findElement("Type");
			String type = null;
			if ( typeElem != null ) {
				type = typeElem.getText();
			}
			String use = svc.getText( "Use" );
			if ( uri == null || type == null || type.length() == 0 || use == null ) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Message.format(WebAppRes.res(),"WSE_HEADER_WSDL_MISSING_REQUIRED_INFO", uri, type, use));
				return false;
			}

			if ( !type.startsWith("xsd:") ) {
				processComplexTypeInfo( type, typeElem, false );
			} else {
				typeElem.setAttribute("isaType", "true");
			}
		}
		return true;
	}
	
	//If it's an Complex Array, then find it's ComponentType
	private void appendComplexArrayElemInfo(IXml entry, IXml argTypeXml)
	{
		//ComplexType information from the builderInputs
		String schemaPathBIName = entry.getAttribute("ComponentSchemaPathBIName");
		// Same "schema/element" split as processComplexTypeInfo, but written to the Component*
		// attributes and with no schema lookup.
		if(schemaPathBIName != null)
		{
			String schemaPath = builderInputs.getString(schemaPathBIName, "");
			if ( schemaPath == null || schemaPath.equals("") )
				return;
		
			//schemaPath has the form "schemaName/element"
			int pos = schemaPath.indexOf("/");
			if(pos == -1)
			{
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Message.format(WebAppRes.res(),"WSE_ARRAY_SCHEMA_ERROR", schemaPath));
				return;
			}
			String schemaElement = pos == -1 ? null : schemaPath.substring(pos + 1);
			if(schemaElement != null)
				argTypeXml.setAttribute("ComponentSchemaElement", schemaElement);
			schemaPath = pos == -1  ? schemaPath : schemaPath.substring(0, pos);
			argTypeXml.setAttribute("ComponentSchemaPath", schemaPath);
		}
	}


	/**
	 * Builds a service entry for a reflected linked-object method. The signature is "R ljo.m(A,B)"
	 * with WebAppAccess parameters left out, and the entry is added only if no entry with that
	 * signature exists.
	 */
	private void addLJOMethod(java.lang.reflect.Method m, String methodName, Variable wsdlDocVar, String namespace, IXml headers, IXml responseHeaders, IXml actorInfo, String mustUnderstand, String contentLengthZero)
	{
		IXml service = XmlUtil.create("service");

		String returnType = getReturnType(m);

		service.addChildWithText("method", methodName);
		service.addChildWithText("returntype", returnType);
		if(returnType.equals("void"))
		{
			service.addChildWithText("contentLengthZero", contentLengthZero);
		}
		if (namespace != null)
			service.addChildWithText("namespace", namespace);

		StringBuffer fullMethodName =
			new StringBuffer(
				WebAppWSDL.argCommonName(returnType) + " " + methodName 
					+ "(");
		boolean needComma = false;


		IXml ami = service.addChildElement("annotatedMethodInfo");

		//args
		Class[] argtypes = m.getParameterTypes();
		for (int j = 0; j < argtypes.length; j++)
		{
			// WebAppAccess parameters are left out of both the signature and the argument list
			// wherever they appear.
			if (!argtypes[j].getName().equals("com.valvatia.webapp.WebAppAccess"))
			{
				if (needComma)
					fullMethodName.append(",");
				else
					needComma = true;

				fullMethodName.append(WebAppWSDL.argCommonName(getTypeString(argtypes[j])));
				
				// Numbering follows the parameter position, so after a leading WebAppAccess the
				// first listed argument is arg2.
				String argx = "arg" + (j + 1);
				IXml arg = ami.addChildElement(argx);
				arg.addChildWithText("argtype", getTypeString(argtypes[j]));
			}
		}
		fullMethodName.append(")");

		if ( headers != null ) {
			addHeaders( service, headers, actorInfo );
		} 
		// Written with a capital M here, while the single-method path uses "mustUnderstand".
		service.setAttribute( "MustUnderstand", mustUnderstand);

		if ( responseHeaders != null ) {
			addResponseHeaders( service, responseHeaders );
		}

		//add the service to the wsdlDoc variable unless one with this signature exists
		IXml wsdlDoc = (IXml)wsdlDocVar.getValue();
		IXml existingService = wsdlDoc.findElement("service[@methodSignature=" + fullMethodName.toString() + "]"); 
		// An existing entry is kept as it is; the methodSignature attribute is only set when the
		// new entry is added.
		if (existingService == null)
		{
			service.setAttribute("methodSignature", fullMethodName.toString());
			wsdlDoc.addChildElement(service);
			wsdlDocVar.setValue(wsdlDoc);
		}
	}

	/**
	 * Model-method counterpart of addLJOMethod. Arguments come from name/type pairs, so each argN
	 * also records realargname, and existing entries with the same signature are kept.
	 */
	private void addMethod(Method m, Variable wsdlDocVar, String namespace, IXml headers, IXml responseHeaders, IXml actorInfo, String mustUnderstand, String contentLengthZero)
	{
		IXml service = XmlUtil.create("service");

		String returnType = m.getReturnType();

		service.addChildWithText("method", m.getName());
		
		service.addChildWithText("returntype", returnType);
		
		if( returnType.equals( "void" ) ) {
			service.addChildWithText("contentLengthZero", contentLengthZero );
		}
		if (namespace != null)
			service.addChildWithText("namespace", namespace);

		IXml ami = service.addChildElement("annotatedMethodInfo");


		StringBuffer fullMethodName =
			new StringBuffer(WebAppWSDL.argCommonName(returnType) + " " + m.getName() + "(");
		boolean needComma = false;

		//args
		int j = 0;
		Iterator args = m.getArguments();
		while (args.hasNext())
		{
			NameValuePair argInfo = (NameValuePair)args.next();

			if (needComma)
				fullMethodName.append(",");
			else
				needComma = true;
			fullMethodName.append(WebAppWSDL.argCommonName((String)argInfo.getValue()));

			String argx = "arg" + (j + 1);
			IXml arg = ami.addChildElement(argx);
			arg.addChildWithText("realargname", argInfo.getName());
			arg.addChildWithText("argtype", (String)argInfo.getValue());
			j++;
		}
		fullMethodName.append(")");

		if ( headers != null ) {
			addHeaders( service, headers, actorInfo );
		}
		
		service.setAttribute( "MustUnderstand", mustUnderstand );

		if ( responseHeaders != null ) {
			addResponseHeaders( service, responseHeaders );
		}
		
		//add the service to the wsdlDoc variable unless one with this signature exists
		IXml wsdlDoc = (IXml)wsdlDocVar.getValue();
		IXml existingService = wsdlDoc.findElement("service[@methodSignature=" + fullMethodName.toString() + "]"); 
		if (existingService == null)
		{
			service.setAttribute("methodSignature", fullMethodName.toString());
			wsdlDoc.addChildElement(service);
			wsdlDocVar.setValue(wsdlDoc);
		}
	}	
	
	/**
	 * Copies the raw header inputs, plus actors when present, into child elements of the service
	 * entry.
	 */
	private void addHeaders( IXml service, IXml headerInputs, IXml actorInputs ) {
		IXml hdrs = service.addChildElement( HEADERS );
		hdrs.copyContent( headerInputs );
		if ( actorInputs != null ) {
			IXml actors = service.addChildElement( ACTORS ); 
			actors.copyContent( actorInputs );
		}
	}
	
	private void addResponseHeaders( IXml service, IXml responseHeaderInputs ) {
		IXml hdrs = service.addChildElement( RESPONSE_HEADERS );
		hdrs.copyContent( responseHeaderInputs );
	}
	/**
	 * Create the objects in our model that we'll need.
	 */
	private void createModelObjects(WebApp webApp) throws Exception
	{
		try
		{
			//Create the _wsdlDoc variable
			createVariableIfNotThere(webApp, VARIABLE_WSDLDOC, "XMLData", XmlUtil.create(XMLTAG_WSDLDOC));
		}
		catch(Exception e)
		{
			debug("createModelObjects", e.toString());
			throw e;
		}
	}

	/**
	 * Returns an existing variable untouched, so its current value survives and the service
	 * document accumulates across calls. The value is set only on a newly added variable.
	 */
	private Variable createVariableIfNotThere(WebApp webApp, String name, String type, Object value)
	{
		Variable v = webApp.getVariable(name);
		if (v == null)
		{
			v = webApp.addVariable(name, type);
			if (value != null)
			{
				v.setValue(value);
			}
		}
		return v;
	}

	private void debug(String method, String text)
	{
		if(!debugEnabled)
		   return;

		System.out.println("[" + method + "] " + text);
	}

	/**
	 * Keeps only characters above ',' except '/' and the range ';' to '@'. For example, "int
	 * get(String x)" becomes "intgetStringx": spaces, parentheses and commas are dropped, while
	 * letters, digits, '.', ':', '-' and brackets remain.
	 */
	public static String makeBuilderInputName(String name)
	{
		StringBuffer newName = new StringBuffer(name.length());
		for(int index = 0; index < name.length(); index++)
		{
			char ch = name.charAt(index);
			if(ch > ',' && ch != '/' && !(ch > ':' && ch < 'A'))
			{
				newName.append(ch);
			}
		}
		return newName.toString();
	}

	/**
	 * Lists signatures of visible model methods and of linked-object methods that pass validation
	 * with IXml allowed. Variables of the ServiceCallMethods class are skipped.
	 */
	public static List getMethodSignatures(WebApp webApp) 
	throws ClassNotFoundException 
	{
		List sig = new Vector();
		Iterator methods = webApp.getMethods();
		while (methods.hasNext())
		{
			Method m = (Method)methods.next();
			if (m.isHidden())
				continue;
			int retval = validateMethodTypes(m, false);
			if (retval != VALID_METHOD)
				continue;
			
			sig.add(getBSMethodSig(m));
		}
		
		WebAppUIHelper wah = new WebAppUIHelper(webApp);
		Iterator iter = webApp.getVariables();
		while (iter.hasNext())
		{
			Variable v = (Variable)iter.next();
			String className = v.getObjectClassName();
			if (className == null || className.equals("com.valvatia.builders.webapp.methods.ServiceCallMethods"))
				continue;
				
			String ljoName = v.getName();
			Iterator ljoMethods = wah.getLinkedObjectMethods(ljoName).iterator();
			while (ljoMethods.hasNext())
			{
				java.lang.reflect.Method m = (java.lang.reflect.Method)ljoMethods.next();
				int retval = validateMethodTypes(m, false);
				if (retval != VALID_METHOD)
					continue;
					
				sig.add(getLJOMethodSig(m, ljoName + "." + m.getName()));
			}
		}
		return sig;
	}

	/**
	 * Builds "R name(A,B)" from the common names of the return and argument types, with no spaces
	 * after commas; the lookups in addMethod use the same format.
	 */
	public static String getBSMethodSig(Method m)
	{
		StringBuffer sig = new StringBuffer(200);
		sig.append(WebAppWSDL.argCommonName(m.getReturnType()));
		sig.append(" " + m.getName() + "(");
		boolean needComma = false;
		Iterator args = m.getArguments();
		while (args.hasNext())
		{
			NameValuePair argInfo = (NameValuePair)args.next();
			if (needComma)
				sig.append(",");
			else
				needComma = true;
			sig.append(WebAppWSDL.argCommonName((String)argInfo.getValue()));
		}
		sig.append(")");
		return sig.toString();
	}

	/**
	 * Same format as getBSMethodSig with a caller-supplied, usually "variable.method", name. Any
	 * WebAppAccess parameter is left out.
	 */
	public static String getLJOMethodSig(java.lang.reflect.Method m, String methodName)
	{
		StringBuffer sig = new StringBuffer(200);
		sig.append(WebAppWSDL.argCommonName(getReturnType(m)));
		sig.append(" " + methodName + "(");
		boolean needComma = false;
		Class[] argtypes = m.getParameterTypes();
		for (int j = 0; j < argtypes.length; j++)
		{
			if (!argtypes[j].getName().equals("com.valvatia.webapp.WebAppAccess"))
			{
				if (needComma)
					sig.append(",");
				else
					needComma = true;
					
				sig.append(WebAppWSDL.argCommonName(getTypeString(argtypes[j])));
			}
		}
		sig.append(")");
		return sig.toString();
	}

	/**
	 * Result codes of validateMethodTypes; only 0 means the method is usable.
	 */
	public static final int VALID_METHOD = 0;
	public static final int UNSUPPORTED_RETURNTYPE = 1;
	public static final int UNSUPPORTED_ARGUMENTTYPE = 2;

	/**
	 * return = 0 means okay
	 * 
	  */
	private static int validateMethodTypes(java.lang.reflect.Method m, boolean ignoreIXml)
	{
		//return values
		Class cls = m.getReturnType();
		if (cls.isArray())
			cls = cls.getComponentType();
		String retType = cls.getName();
		if (!supportedReturnType(retType))
			return UNSUPPORTED_RETURNTYPE;
		if ("IXml".equals(retType) || "com.valvatia.util.IXml".equals(retType))
			if (ignoreIXml)
				return UNSUPPORTED_ARGUMENTTYPE;


		//args
		Class[] argtypes = m.getParameterTypes();
		// Array parameters are checked by component type against supportedArrayType, and scalars
		// against supportedType.
		for (int j = 0; j < argtypes.length; j++)
		{
			//skip
			if ((j == 0) && (argtypes[j].getName().equals("com.valvatia.webapp.WebAppAccess")))
				continue;
				
			if ( argtypes[j].isArray() ) {
				String argtype = argtypes[j].getComponentType().getName();
				if ( ! supportedArrayType( argtype ) ) {
					return UNSUPPORTED_ARGUMENTTYPE;
				}
				if ( "IXml".equals( argtype ) || "com.valvatia.util.IXml".equals( argtype ) ) {
					if ( ignoreIXml ) {
						return UNSUPPORTED_ARGUMENTTYPE;
					}
				}
			} else {
				String argtype = argtypes[j].getName();
				if ( ! supportedType(argtype) ) {
					return UNSUPPORTED_ARGUMENTTYPE;
				}
				if ( "IXml".equals( argtype ) || "com.valvatia.util.IXml".equals( argtype ) ) {
					if ( ignoreIXml ) {
						return UNSUPPORTED_ARGUMENTTYPE;
					}
				}
			} 
		}
		return VALID_METHOD;
	}
	
	
	/**
	 * String-typed counterpart for model methods. The "[]" suffix is cut off, so "String[]" is
	 * checked as "String" against the array list.
	 */
	private static int validateMethodTypes(Method m, boolean ignoreIXml)
	{
		//return values
		String retType = m.getReturnType();
		int i;
		if ((i = retType.indexOf("[]")) != -1)
			retType = retType.substring(0, i);
		if (!supportedReturnType(retType))
			return UNSUPPORTED_RETURNTYPE;
		if ("IXml".equals(retType) || "com.valvatia.util.IXml".equals(retType))
		{
			if (ignoreIXml)
				return UNSUPPORTED_ARGUMENTTYPE;
		}


		//args
		int j = 0;
		Iterator args = m.getArguments();
		while (args.hasNext())
		{
			NameValuePair argInfo = (NameValuePair)args.next();
			String argType = (String)argInfo.getValue();
			// The skip goes through continue before j++, so j stays 0 and any further WebAppAccess
			// arguments are skipped too.
			if ((j == 0) && (argType.equals("com.valvatia.webapp.WebAppAccess")))
				continue;

			int idx;
			if ((idx = argType.indexOf("[]")) != -1)
			{
				argType = argType.substring(0, idx);
				if (!supportedArrayType(argType))
					return UNSUPPORTED_ARGUMENTTYPE;
				if ("IXml".equals(argType) || "com.valvatia.util.IXml".equals(argType))
					if (ignoreIXml)
						return UNSUPPORTED_ARGUMENTTYPE;
			}
			else
			{
				if (!supportedType(argType))
					return UNSUPPORTED_ARGUMENTTYPE;
				if ("IXml".equals(argType) || "com.valvatia.util.IXml".equals(argType))
					if (ignoreIXml)
						return UNSUPPORTED_ARGUMENTTYPE;
			}

			j++;
		}
		return VALID_METHOD;
	}
	
	
	/**
	 * Type strings of reflected parameters, with a leading WebAppAccess dropped, in the "name[]"
	 * form that methodExists compares against builder-input types.
	 */
	private static Vector getMethodArgTypes(java.lang.reflect.Method m)
	{
		Class[] argtypes = m.getParameterTypes();
		Vector retTypes = new Vector();
		for (int j = 0; j < argtypes.length; j++)
		{
			if ((j == 0) && (argtypes[j].getName().equals("com.valvatia.webapp.WebAppAccess")))
				continue;
			retTypes.addElement(getTypeString(argtypes[j]));
		}
		return retTypes;
	}
	
	
	/**
	 * Type strings of model-method arguments; as in validateMethodTypes, WebAppAccess entries are
	 * skipped while j is still 0.
	 */
	private static Vector getMethodArgTypes(Method m)
	{
		Vector retval = new Vector();
		int j = 0;
		Iterator args = m.getArguments();
		while (args.hasNext())
		{
			NameValuePair argInfo = (NameValuePair)args.next();
			if ((j == 0) && (argInfo.getValue().equals("com.valvatia.webapp.WebAppAccess")))
				continue;
				
			retval.addElement(argInfo.getValue());
			j++;
		}
		return retval;
	}

	private static String getReturnType(java.lang.reflect.Method m)
	{
		Class cls = m.getReturnType();
		return getTypeString(cls);
	}
	
	
	/**
	 * Converts a class to its name plus "[]" for one-dimensional arrays, e.g. String[] gives
	 * "java.lang.String[]".
	 */
	private static String getTypeString(Class cls)
	{
		boolean isArray= cls.isArray();
		if (isArray)
			cls = cls.getComponentType();
		String returnType = cls.getName();
		if (isArray)
			returnType = returnType + "[]";
		return returnType;
	}


	/**
	 * Accepts short and fully qualified spellings of the simple types, primitives, IXml,
	 * BigDecimal, Date and JDOM Element. "void" is allowed here so that void returns pass.
	 */
	private static boolean supportedType(String classname)
	{
		//simple types
		if (classname.equals("java.lang.String") || classname.equals("String")) return true;
		if (classname.equals("void")) return true;
		
		//java wrapper objects to simple types
		if (classname.equals("java.lang.Integer")) return true;
		if (classname.equals("java.lang.Long")) return true;
		if (classname.equals("java.lang.Float")) return true;
		if (classname.equals("java.lang.Double")) return true;
		if (classname.equals("java.lang.Boolean")) return true;
		if (classname.equals("java.lang.Short")) return true;
		if (classname.equals("java.lang.Byte")) return true;

		if (classname.equals("Integer")) return true;
		if (classname.equals("Long")) return true;
		if (classname.equals("Float")) return true;
		if (classname.equals("Double")) return true;
		if (classname.equals("Boolean")) return true;
		if (classname.equals("Short")) return true;
		if (classname.equals("Byte")) return true;

		if (classname.equals("int")) return true;
		if (classname.equals("long")) return true;
		if (classname.equals("float")) return true;
		if (classname.equals("double")) return true;
		if (classname.equals("boolean")) return true;
		if (classname.equals("short")) return true;
		if (classname.equals("byte")) return true;
		
		//complex types
		if (classname.equals("IXml")) return true;
		if (classname.equals("java.math.BigDecimal")) return true;
		if (classname.equals("java.util.Date") || classname.equals("Date")) return true;
		
		//generic JDOM element
		if (classname.equals("org.jdom.Element")) return true;
		if (classname.equals("com.valvatia.util.IXml")) return true;
		
		return false;
	}


	/**
	 * Same list as supportedType except "void", which cannot be an array component.
	 */
	private static boolean supportedArrayType(String classname)
	{
		//simple types		
		//java wrapper objects to simple types
		if (classname.equals("java.lang.String") || classname.equals("String")) return true;

		if (classname.equals("java.lang.Integer")) return true;
		if (classname.equals("java.lang.Long")) return true;
		if (classname.equals("java.lang.Float")) return true;
		if (classname.equals("java.lang.Double")) return true;
		if (classname.equals("java.lang.Boolean")) return true;
		if (classname.equals("java.lang.Short")) return true;
		if (classname.equals("java.lang.Byte")) return true;

		if (classname.equals("Integer")) return true;
		if (classname.equals("Long")) return true;
		if (classname.equals("Float")) return true;
		if (classname.equals("Double")) return true;
		if (classname.equals("Boolean")) return true;
		if (classname.equals("Short")) return true;
		if (classname.equals("Byte")) return true;

		if (classname.equals("byte")) return true;
		if (classname.equals("int")) return true;
		if (classname.equals("long")) return true;
		if (classname.equals("float")) return true;
		if (classname.equals("double")) return true;
		if (classname.equals("boolean")) return true;
		if (classname.equals("short")) return true;
		
		//complex types
		if (classname.equals("IXml")) return true;
		if (classname.equals("java.math.BigDecimal")) return true;
		if (classname.equals("java.util.Date") || classname.equals("Date")) return true;
		
		//generic JDOM element
		if (classname.equals("org.jdom.Element")) return true;
		if (classname.equals("com.valvatia.util.IXml")) return true;
		
		return false;
	}

	/**
	 * Return types supported are the same as the supported argument types
	 */
	private static boolean supportedReturnType(String classname)
	{
		return supportedType(classname);
	}

	/**
	 * @return a new IExemplar object
	 */
	public Object newInstance() 
	{
		return new WebServiceEnableBuilder();
	}
}
