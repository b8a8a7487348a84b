/*
 * Turns one builder call's inputs into WebApp parts for a SOAP, HTTP, WSDL or local service-model
 * call. doBuilderCall checks the name and creates a data service and a hidden data variable
 * holding a ServiceCallMethodsData. It also creates an LJO variable and an OnWebAppLoad handler
 * whose generated code fills that LJO, then passes the data object to the set*Inputs method chosen
 * by the call type. Those methods read inputs through getBuilderInputString and report problems
 * through addError, which sets the shared _error flag; most of them throw when the flag is set, so
 * doBuilderCall's catch reports the failure. WSDL and LOCAL calls then load schemas through
 * processSchemas, which records _replyVname, and the input and reply variables are typed from
 * those schemas; _args, filled by the argument readers, drives createInputVars. Static helpers
 * build URL locations, the known-WSDL list, automatic argument names, type-to-class mappings and
 * element path lookups.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.ServiceCallMethodsData;
import com.valvatia.builders.webapp.methods.ServiceCallMethodsDataArg;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.IndirectRefsHelper;
import com.valvatia.webapp.util.SchemaSampleData;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

/**
 * A Builder that generates a service call (SOAP, HTTP, WSDL or local service model) into a WebApp:
 * a data service, a helper LJO with its data variable, the schemas from the WSDL and the reply variables.
 * Generation code takes inputs based on the service call type and fills in the ServiceCallMethodsData.
 */
public class ServiceCallBuilder implements WebAppBuilder, IExemplar
{
  /**
   * Input names read through getBuilderInputString; this group holds the call type and shared
   * controls, and the group below holds the WSDL and LOCAL call inputs.
   */
  static public final String TAG_UI_STATE = "hidden_UIState";
  static public final String TAG_SERVICE_CALL_TYPE = "ServiceCallType";
  static public final String TAG_MAIN_EXAMINE_WSDL = "Main_ExamineWSDLButton";
  static public final String TAG_WSDL_REFRESH = "WSDL_Refresh";
  static public final String TAG_DEBUG_CHECKBOX = "DebugCheckBox";
  static public final String TAG_BACK_TO_MAIN = "BackToMain";

  /**
   * Inputs read for WSDL calls; LOCAL calls also read several of them, such as the method name,
   * the bindings, the argument inputs, the schema and the reply class, type, namespace and count.
   */
  static public final String TAG_WSDL_SERVICE_DOC = "ExamineWSDL_ServiceDoc";
  static public final String TAG_WSDL_BINDINGS = "ExamineWSDL_Bindings";
  static public final String TAG_WSDL_GET_OPERATIONS = "ExamineWSDL_GetOperationInfo";
  static public final String TAG_WSDL_WSDL_URL = "WSDL_URL";
  static public final String TAG_WSDL_ENDPOINT_URL = "ExamineWSDL_URL";
  static public final String TAG_TIMEOUT = "Timeout";
  static public final String TAG_STUB_RESULT = "StubResult";
  static public final String TAG_WSDL_METHOD_NAME = "ExamineWSDL_MethodName";
  static public final String TAG_WSDL_METHOD_DOC = "ExamineWSDL_MethodDoc";
  static public final String TAG_WSDL_METHOD_NAMESPACE = "ExamineWSDL_MethodNamespaceURI";
  static public final String TAG_WSDL_IS_SOAP = "hidden_ExamineWSDL_isSOAP";
  static public final String TAG_WSDL_SOAP_ACTION = "ExamineWSDL_SOAPAction";
  static public final String TAG_WSDL_SOAP_STYLE = "ExamineWSDL_SOAPStyle";
  static public final String TAG_WSDL_SOAP_ENCODING = "ExamineWSDL_SOAPEncoding";
  static public final String TAG_WSDL_SCHEMA_NAMESPACE = "hidden_ExamineWSDL_SchemaNamespace";
  /**
   * Tags ending in an underscore are prefixes: the 1-based argument or header index is appended,
   * so argument 2's name is read from ExamineWSDLargname_2.
   */
  static public final String TAG_WSDL_ARG_NAME = "ExamineWSDLargname_";
  static public final String TAG_WSDL_ARG_NAMESPACE = "hidden_ExamineWSDLargnamespace_";
  static public final String TAG_WSDL_ARG_TYPE = "ExamineWSDLargtype_";
  static public final String TAG_WSDL_ARG_CLASS = "hidden_ExamineWSDLargclass_";
  static public final String TAG_WSDL_ARG_VALUE = "ExamineWSDLargval_";
  static public final String TAG_WSDL_ARG_SCHEMA_TYPE_NAME = "hidden_WSDL_argschematypename_";
  /**
   * Count inputs are read through getBuilderInputInt, where a null or empty value counts as zero
   * and no arguments or headers are read.
   */
  static public final String TAG_WSDL_ARG_COUNT = "hidden_WSDL_argcount";
  static public final String TAG_WSDL_ARG_DOC = "ExamineWSDLargdoc_";
  static public final String TAG_WSDL_SOAPHEADER_NAME = "ExamineWSDLsoaphdrname_";
  static public final String TAG_WSDL_SOAPHEADER_NAMESPACE = "hidden_ExamineWSDLsoaphdrnamespace_";
  static public final String TAG_WSDL_SOAPHEADER_TYPE = "ExamineWSDLsoaphdrtype_";
  static public final String TAG_WSDL_SOAPHEADER_CLASS = "hidden_ExamineWSDLsoaphdrclass_";
  static public final String TAG_WSDL_SOAPHEADER_VALUE = "ExamineWSDLsoaphdrval_";
  static public final String TAG_WSDL_SOAPHEADER_SCHEMA_TYPE_NAME = "hidden_WSDL_soaphdrschematypename_";
  static public final String TAG_WSDL_SOAPHEADER_COUNT = "hidden_WSDL_soaphdrcount";
  static public final String TAG_WSDL_SOAPHEADER_DOC = "ExamineWSDLsoaphdrdoc_";
  static public final String TAG_WSDL_INPUT_VARS = "ExamineWSDL_createInputVariables";
  static public final String TAG_WSDL_REPLY_DOC = "ExamineWSDL_replydoc";
  static public final String TAG_WSDL_REPLY_NAME = "ExamineWSDL_replyname";
  static public final String TAG_WSDL_REPLY_TYPE = "ExamineWSDL_replytype";
  static public final String TAG_WSDL_REPLY_SCHEMA = "hidden_ExamineWSDL_replySchema";
  static public final String TAG_WSDL_SCHEMA = "hidden_ExamineWSDL_Schema";
  static public final String TAG_WSDL_OPERATION_INFO = "hidden_ExamineWSDL_OperationInfo";
  static public final String TAG_WSDL_REPLY_NAMESPACE = "ExamineWSDL_replynamespace";
  static public final String TAG_WSDL_REPLY_CLASS = "hidden_ExamineWSDL_replyclass";
  static public final String TAG_WSDL_WSDL_DOC = "hidden_ExamineWSDL_wsdldoc";
  static public final String TAG_WSDL_REPLY_COUNT = "hidden_WSDL_replycount";
  static public final String TAG_WSDL_OVERRIDE = "ExamineWSDL_override";
  static public final String TAG_WSDL_OVERRIDE_URL = "ExamineWSDL_overrideURL";
  static public final String TAG_WSDL_OVERRIDE_HOST = "ExamineWSDL_overrideHost";
  static public final String TAG_WSDL_OVERRIDE_PORT = "ExamineWSDL_overridePort";
  static public final String TAG_WSDL_ADDITIONAL_SOAP_HEADERS = "ExamineWSDL_AdditionalSOAP_headers";
  static public final String TAG_SOAP_TARGET_URL = "DoNiceSOAP_URL";

  /**
   * Inputs of the SOAP call type, read by setSOAPInputs; TAG_SOAP_HEADERS is also read by
   * setWsdlInputs, which prefers it over the additional-headers input.
   */
  static public final String TAG_SOAP_METHOD_NAME = "DoNiceSOAP_Method";
  static public final String TAG_SOAP_METHOD_NAMESPACE = "DoNiceSOAP_MethodNamespace";
  static public final String TAG_SOAP_SOAP_ACTION = "DoNiceSOAP_SOAPAction";
  static public final String TAG_SOAP_SCHEMA_NAMESPACE = "DoNiceSOAP_SchemaNamespace";
  static public final String TAG_SOAP_LITERAL_CHECKBOX = "DoNiceSOAP_LiteralCheckBox";
  static public final String TAG_SOAP_ARGS = "DoNiceSOAP_args";
  static public final String TAG_SOAP_HEADERS = "DoNiceSOAP_headers";
  static public final String TAG_SOAP_REPLY_CLASS = "DoNiceSOAP_replyclass";
  static public final String TAG_SOAP_ENCODING_STYLE = "DoNiceSOAP_encodingStyle";
  /**
   * Inputs of the HTTP call type, read by setHTTPInputs; the header input is also read for SOAP
   * and WSDL calls through setHTTPHeaders.
   */
  static public final String TAG_HTTP_URL = "DoHTTP_URL";
  static public final String TAG_HTTP_REQUEST_TYPE = "DoHTTP_RequestType";
  static public final String TAG_HTTP_DO_REDIRECT = "DoHTTP_Redirect";
  static public final String TAG_HTTP_FORCE_CONTENT_TYPE = "DoHTTP_ForceContentType";
  static public final String TAG_HTTP_PARSE_ALL_TAGS = "DoHTTP_ParseAllTags";
  static public final String TAG_HTTP_WRAP_REPLY = "DoHTTP_WrapReplyInHtmlDocumentTag";
  static public final String TAG_HTTP_ARGS = "DoHTTP_args";
  static public final String TAG_HTTP_HEADERS = "DoHTTP_headers";
  static public final String TAG_HTTP_COOKIES = "DoHTTP_cookies";
  /**
   * Basic authentication inputs, read by setBasicAuth for the SOAP, WSDL and HTTP call types; the
   * password is read only when a user input exists.
   */
  static public final String TAG_BASIC_AUTH_USER = "BasicAuth_Username";
  static public final String TAG_BASIC_AUTH_PASSWORD = "BasicAuth_Password";
  // Builder tag strings for Proxy Settings 
  static public final String TAG_PROXY_HOST = "ProxyHost";
  static public final String TAG_PROXY_PORT = "ProxyPort";
  static public final String TAG_PROXY_USER = "ProxyUser";
  static public final String TAG_PROXY_PASSWORD = "ProxyPassword";

  static public final String TAG_HTTP_REDIRECT = "DoHTTPRedirect";
  static public final String TAG_HTTP_CONTENT_TYPE = "DoHTTPContentType";
  static public final String TAG_HTTP_PARSE_ALL = "DoHTTPParseAllTags";

  /**
   * Inputs of the LOCAL call type: the path is the base for imported schemas in processSchema, the
   * relative file name becomes the model name, and the profile goes to the data object.
   */
  static public final String TAG_LOCAL_SERVICE_MODEL_PATH = "LocalServiceModelPath";
  static public final String TAG_LOCAL_SERVICE_MODEL_RELATIVE_FILENAME = "hidden_LocalServiceModelRelativeFileName";
  static public final String TAG_LOCAL_SERVICE_MODEL_PROFILE = "hidden_LocalServiceModelProfile";

  /**
   * Read once when the class is loaded; when true, createInputVars gives sample data for complex
   * arguments no namespace prefix.
   */
  static boolean compatFallback = BSConfig.getPropertyBoolean("valvatia.schema.generation.CompatibilityFallback");
  
  /**
   * Set by addError and cleared only at the start of doBuilderCall; setWsdlInputs,
   * setLocalServiceInputs and setHTTPInputs test it and throw to stop generation.
   */
  private boolean _error;
  /**
   * Kept so that addError and addWarning can report messages without being passed the call.
   */
  private BuilderCall _builderCall;
  /**
   * Inputs of the current call; every getBuilderInputString reads from here, so this must be set
   * before any input is read.
   */
  private BuilderInputs _builderInputs;
  private String _builderName;
  /**
   * Set by setWSDLArgs when an argument's class is com.valvatia.util.IXml; if no schemas are
   * found, this flag causes a warning.
   */
  private boolean _hasComplexArgs = false;
  private Vector _args = null;  // lets createInputVars look at the args

  private String _callType = ""; // SOAP, HTTP, WSDL or LOCAL

  /**
   * The data service generated for this builder call.
   */
  private DataService dataService = null;

  /**
   * Generates the service call: a data service with an "execute" operation, a hidden data variable
   * holding the ServiceCallMethodsData, a ServiceCallMethods LJO named after the builder (set up by an
   * OnWebAppLoad handler), the schemas from the WSDL and the reply variables.
   */
  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
  {
    // Every exception below lands in the catch at the end, including the RuntimeExceptions that
    // set*Inputs methods throw when _error is set; the catch logs it and adds its message as an
    // error.
    try 
    {
      // Per-call state is reset here so that values from an earlier call on this instance do not
      // carry over.
      _error = false;
      _builderCall = builderCall;
      _builderInputs = builderInputs;
      _hasComplexArgs = false;
      _webapp = webApp;
      // Filled by setWSDLArgs or setLocalArgs and read by createInputVars; the SOAP and HTTP call
      // types leave it empty.
      _args = new Vector();// store copy of args for createVars to look at

      // A missing name, or a name containing a space, stops generation with an error before
      // anything is added, since every generated name is built from it.
      _builderName = _builderInputs.getString("Name", null);
      if (_builderName == null)
      {
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ServiceCallBuilder.Builder_name_is_required_!_85"));
        return;
      }
      if (_builderName.indexOf(" ") != -1)
      {
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ServiceCallBuilder.Builder_Name_cannot_contain_spaces_!_87"));
        return;
      }

      // Derived names: for example, a builder named Quote gives Quote_reply, Quote_replyHeaders,
      // Quote_data and an LJO variable named Quote.
      String replyVariableName = _builderName + "_reply";
      String replyHeadersVariableName = _builderName + "_replyHeaders";
      String dataVariableName = _builderName + "_data";
      String ljoname = _builderName;

      // Created before the call-type branch, because the set*Inputs methods and
      // checkOperationSpecified write properties on it.
      dataService = webApp.addDataService(_builderName);
      // The execute operation names the LJO's invoke method, for example Quote.invoke.
      ServiceOperation serviceOperation = dataService.addOperation("execute", ljoname + ".invoke");

      // Binds the results parameter to the reply variable; input parameters are added later by
      // createInputVars, and only when that is requested.
      serviceOperation.addParameter("results", replyVariableName, 1);

      // first get data var for the ljo
      Variable v = null;
      // A clash with an existing variable throws, so the call ends with one error instead of
      // replacing that variable.
      if (webApp.variableExists(dataVariableName))
        throw new Exception(StringUtil.printf(Messages.getString("ServiceCallBuilder.a_Variable_with_the_name__91"), dataVariableName));
      // Hidden Object variable whose value becomes the ServiceCallMethodsData below; the generated
      // handler passes its name to helper.init.
      v = webApp.addVariable(dataVariableName, "Object");
      v.setHidden(true);

      // now get LJO

      if (webApp.variableExists(ljoname))
        throw new Exception(StringUtil.printf(Messages.getString("ServiceCallBuilder.a_Variable_with_the_name__93"), ljoname));


      // add the onload handler.

      String onLoadHandlerBody = "{\n" +
      "  // This method is an OnModelLoad event handler, and it's how we make sure \n" +
      "  // that every user (every session thread) gets their own unique \n" +
      "  // service call LJO so it can be stateful - so runtime code can call \n" +
      "  // setTimeout etc and the object can hold the value safely until \n" +
      "  // the invoke is called. Instantiating the LJO in the regen would mean \n" +
      "  // that it would have to be stateless since there would be one instance \n" +
      "  // shared by all users of that profile. \n" +
      "  com.valvatia.builders.webapp.methods.ServiceCallMethods helper = new com.valvatia.builders.webapp.methods.ServiceCallMethods();\n" +
      "  helper.init( webAppAccess, \"" + dataVariableName + "\", \"" + replyVariableName +"\", \"" + replyHeadersVariableName +"\");\n" +

      "  com.valvatia.webapp.Variable ljo = webAppAccess.getVariables().getVariable(\"" + ljoname + "\");\n" +
      "  ljo.setValue(helper);\n" +
      "}\n";

      // The handler is named after the builder, for example QuoteOnLoadHandler, and is registered
      // for OnWebAppLoad so that its generated body runs on each web app load.
      String onLoadHandler = _builderName + "OnLoadHandler";
      Method m = webApp.addMethod(onLoadHandler);
      m.setBody(onLoadHandlerBody);
      m.setHidden(true);
      // add LJO Variable
      Variable ljo = webApp.addLinkedObjectVariable(ljoname, "com.valvatia.builders.webapp.methods.ServiceCallMethods");
      ljo.putProperty("Information", StringUtil.printf(Messages.getString("ServiceCallBuilder.Helper_for__101"), _builderName));

      // add listener.
      webApp.addEventListener("OnWebAppLoad", onLoadHandler);


      //create object for storing the values.
      ServiceCallMethodsData scmd = new ServiceCallMethodsData();
      // The data object becomes the variable's value before the call-type branch fills it and
      // records the LJO name.
      v.setValue(scmd);
      v.setPersistFlag(2);
      // the data object keeps the name of the LJO
      scmd.setLJOName(ljoname);
      // get CallType
      _callType = getBuilderInputString(TAG_SERVICE_CALL_TYPE);

      // Java class of the reply; getVariableTypeForClass turns it into the reply variable's type.
      String replyClass = null;
      // Stays null except for WSDL calls that carry operation info; only then are extra reply
      // variables added.
      IXml opInfo = null;

      // Labels the data service with the call type, for example WSDL Service Call.
      dataService.putProperty("Type", _callType + " Service Call");

      // Each branch sets the request type, fills the data object from its own inputs and picks the
      // reply class; an unknown type throws.
      if (_callType.equals("SOAP"))
      {
        scmd.setRequestType("SOAP");
        setSOAPInputs(webApp, scmd);
        replyClass =  getBuilderInputString(TAG_SOAP_REPLY_CLASS);
      }
      else if (_callType.equals("HTTP"))
      {
        scmd.setRequestType("HTTP");
        setHTTPInputs(webApp, scmd);
        // HTTP replies are IXml, so the reply variable becomes XMLData.
        replyClass = "com.valvatia.util.IXml";
      }
      else if (_callType.equals("WSDL"))
      {
        // A null isSOAP input counts as SOAP; any other value except "true" makes an HTTP request.
        String tmp = getBuilderInputString(TAG_WSDL_IS_SOAP);
        boolean isSoap = (tmp == null || tmp.equals("true"));
        if (isSoap)
          scmd.setRequestType("SOAP");
        else
          scmd.setRequestType("HTTP");
        setWsdlInputs(webApp, scmd);
        replyClass =  getBuilderInputString(TAG_WSDL_REPLY_CLASS);

        // keep the operation info; it also describes any additional replies
        tmp = getBuilderInputString(TAG_WSDL_OPERATION_INFO);
        // Operation info is parsed only when present; it goes into the data object and later
        // drives addAdditionalReplyVars.
        if (tmp != null && tmp.length() > 0)
        {
          opInfo = XmlUtil.parseXml(tmp);
          scmd.setOperationInfo(opInfo);
        }
        // Runs after the inputs have been read, so a missing operation only warns and generation
        // continues.
        checkOperationSpecified(genContext, builderCall);

      }
      else if (_callType.equals("LOCAL"))
      {
        // LOCAL calls use the call type itself as the request type and reuse the WSDL reply-class
        // input.
        scmd.setRequestType(_callType);
        setLocalServiceInputs(webApp, scmd);
        replyClass =  getBuilderInputString(TAG_WSDL_REPLY_CLASS);
        checkOperationSpecified(genContext, builderCall);
      }
      else
        throw new Exception(StringUtil.printf(Messages.getString("ServiceCallBuilder.unknown_call_type_<_110"), _callType));

      // NOW DO SCHEMA
      IXml schemasFromWSDL = null;

      // Only WSDL and LOCAL calls read schemas; for SOAP and HTTP, schemasFromWSDL stays null and
      // the code below does nothing for them.
      if (_callType.equals("WSDL") || _callType.equals("LOCAL"))
      {
        // now examine schemas.
        String s = getBuilderInputString(TAG_WSDL_SCHEMA);
        if (s != null)
        {
          // try to clean out things wrapped up in the wsdl:types tag.
          if (s.startsWith("<wsdl:types>") && s.endsWith("</wsdl:types>"))
          {
            // Strips the wrapper: "<wsdl:types>" is 12 characters and "</wsdl:types>" is 13, so
            // substring(12, length - 13) keeps the inner schemas, which are then wrapped in a
            // schemas element.
            s = StringUtil.strcat("<schemas>", s.substring(12, s.length() - 13), "</schemas>");
          }

          // A parse failure throws out to the catch of doBuilderCall.
          schemasFromWSDL = XmlUtil.parseXml(s);
        }
      }

      // A missing or empty schemas input matters only when there are complex arguments, which need
      // schemas for their sample data; in that case it warns.
      if (schemasFromWSDL == null || schemasFromWSDL.getFirstChildElement() == null)
      {
        if (_callType.equals("WSDL") || _callType.equals("LOCAL"))
        {
          if (_hasComplexArgs)
          {
            //no schemas no good
            addWarning(Messages.getString("ServiceCallBuilder.ServiceCall_has_complex_args_but_no_schemas_found_in_WSDL_122"));
          }
        }
      }
      else
      {
        // The reply namespace lets processSchemas record, in _replyVname, which schema defines the
        // reply.
        if (_callType.equals("WSDL") || _callType.equals("LOCAL"))
          processSchemas(webApp, schemasFromWSDL, getBuilderInputString(TAG_WSDL_REPLY_NAMESPACE));
      }


      // now if createVars, create input vars. otherwise must be done be user later.
      String createVars = getBuilderInputString(TAG_WSDL_INPUT_VARS);
      // Input variables are created only when the input is exactly "true", and only after
      // processSchemas, so that complex arguments can find their schemas.
      if (createVars != null && createVars.equals("true"))
      {
        createInputVars(webApp, serviceOperation);
      }

      // now create output var
      // the reply var is typed from the reply class.
      // If the return type is complex, it is XMLData and references a loaded schema.
      v = null;
      // A clash throws, as with the data variable; the type then comes from the reply class, so
      // java.lang.String gives String and com.valvatia.util.IXml gives XMLData.
      if (webApp.variableExists(replyVariableName))
        throw new Exception(StringUtil.printf(Messages.getString("ServiceCallBuilder.A_Variable_with_the_name__124"), replyVariableName));
      v = webApp.addVariable(replyVariableName, "Object");
      String varType = getVariableTypeForClass(replyClass);
      v.setType(varType);
      v.putProperty("Information", StringUtil.printf(Messages.getString("ServiceCallBuilder.Output_result_for__126"), _builderName));
      // getVariableTypeForClass returns string literals, so this identity comparison matches its
      // XMLData result.
      if (varType == "XMLData")
      {
        String replyType = getBuilderInputString(TAG_WSDL_REPLY_TYPE);
        // Uses the schema that processSchemas matched by namespace; otherwise uses the schema of
        // this builder that defines the reply type, or "" when no schema does.
        if (_replyVname == null || _replyVname.equals(""))
          _replyVname = findWSDLSchemaForType(replyType);
        // The schema path joins the schema name and the type, for example
        // Quote_WSDLSchema/QuoteResponse; with no reply type input the path is empty.
        if (replyType != null)
          v.setSchemaPath(_replyVname + "/" + replyType);
        else
          v.setSchemaPath("");
      }
      // in the case of wsdl that has multiple returns, add a Variable for each one.
      if (opInfo != null)
      {
        // Only WSDL calls reach here with opInfo; each reply after the first becomes Quote_reply1,
        // Quote_reply2 and so on.
        addAdditionalReplyVars(webApp, opInfo, replyVariableName);
      }

      // for HTTP, the reply may be given a schema
      if (_callType.equals("HTTP"))
      {
        // An HTTP reply with a reply-type input is retyped as XMLData and takes that value as its
        // schema path, replacing what was set above.
        String schematype = getBuilderInputString("DoHTTP_ReplyType");
        if (schematype != null && !schematype.equals(""))
        {
          v.setType("XMLData");
          v.setSchemaPath(schematype);
        }
      }

      //  add a variable to hold soap headers
      if (_callType.equals("WSDL") || _callType.equals("SOAP"))
      {
        // WSDL and SOAP calls get an XMLData variable such as Quote_replyHeaders, the name the
        // generated handler passes to helper.init for every call type.
        v = webApp.addVariable(replyHeadersVariableName, "XMLData");
      }
    }
    catch (Exception e)
    {
      // Logs the exception text and reports its message as a builder error, which also sets
      // _error.
      LogEvent.writeLogEntry(Severity.ERROR,Component.ALL,e.toString());
      addError(e.getMessage());
    }
  }

  /**
   * Adds one XMLData variable for each reply after the first: the first reply is the element at
   * outputs/body, and each following sibling gets a numbered variable.
   */
  private void addAdditionalReplyVars(WebApp webApp, IXml opInfo, String replyVariableName) throws Exception
  {
    // With no outputs/body element, the loop below does not run and nothing is added.
    IXml reply = opInfo.findElement("outputs/body");

    int i = 1;
    // The assignment in the condition moves to the next sibling before each pass, so the body
    // element itself is skipped; a body with two siblings yields Quote_reply1 and Quote_reply2.
    while (reply != null && (reply = reply.getNextSiblingElement()) != null)
    {
      Variable v = webApp.addVariable(replyVariableName + i , "Object");
      v.setType("XMLData");
      String type = reply.getText("type");
      // The schema path is set only when one of this builder's schemas defines the sibling's type;
      // otherwise it is empty.
      String schema = findWSDLSchemaForType(type);
      if (schema != null && schema.length() > 0 && type != null)
        v.setSchemaPath(schema + "/" + type);
      else
        v.setSchemaPath("");

      i ++;
    }
  }


  /**
   * At design time, records the selected operation on the data service, or warns when none is selected.
   */
  private void checkOperationSpecified(GenContext genContext, BuilderCall builderCall)
  {
    // Runs only at design time; at other times nothing is checked or recorded.
    if (genContext.isDesignTime())
    {
      // The bindings input is stored as the Operation property; a null or empty value gives a
      // warning, not an error.
      String bdgs = getBuilderInputString(TAG_WSDL_BINDINGS);
      if (bdgs == null || bdgs.length() == 0)
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("ServiceCallBuilder.Operation_Required"));
      else
       dataService.putProperty("Operation", bdgs);
    }
  }

  /**
   * Creates one input variable for each argument saved in _args, adds it as an operation parameter
   * and types it from the argument's class; complex arguments also get a schema path and sample
   * XML.
   */
  private void createInputVars(WebApp webApp, ServiceOperation serviceOperation) throws Exception
  {
    // _args holds, in input order, only the arguments read before setWSDLArgs or setLocalArgs
    // stopped, so index i matches input number i + 1.
    int argc = _args.size();
    for (int i = 0; i < argc; i ++)
    {
      String argVariableName;
      String argname = getBuilderInputString(TAG_WSDL_ARG_NAME + (i + 1));
      // For example, builder Quote with argument 1 named symbol gives Quote_arg1_symbol; a blank
      // name gives Quote_arg1.
      argVariableName = getAutoInputArgname(_builderName, i + 1, argname);

      if (webApp.variableExists(argVariableName))
        throw new Exception(StringUtil.printf(Messages.getString("ServiceCallBuilder.A_Variable_with_the_name__133"), argVariableName));
      Variable v = webApp.addVariable(argVariableName, "Object");
      // The operation parameter takes the argument's input name and is bound to the new variable.
      serviceOperation.addParameter(argname, argVariableName, 0);

      // for a complex argument, the schema is used to create sample xml which becomes
      // the variable's value.

      ServiceCallMethodsDataArg arg = (ServiceCallMethodsDataArg)_args.elementAt(i);
      // if class = IXml, it's complex
      String argClass = arg.getClassname();
      // Only com.valvatia.util.IXml, or IXml in any case, gives XMLData; other classes give a
      // simple type or Object and get no schema.
      String varType = getVariableTypeForClass(argClass);
      v.setType(varType);
      if (varType == "XMLData")
      {
        // For a complex arg, create default xml via schema. If there is no schema, nothing will be used as the default.

        String argType = arg.getSchemaType();
        // The schema type was chosen when the argument was read, preferring the schema type name
        // input over the type input.
        if (argType != null)
        {
          String s = findWSDLSchemaForType(argType);
          // When no schema defines the type, s is "" and the path becomes "/" followed by the
          // type; no sample data is made.
          v.setSchemaPath(s + "/" + argType);

          String tns = "";

          // create prefix info for generating sample data
          if (s != null && s.length() > 0)
          {

            // The target namespace of the matched schema qualifies the sample XML.
            tns = webApp.getSchema(s).getSchema().getTargetNamespace();
            String nsPrefix = "";
            // For example, argument 1 with a target namespace gets the prefix arg1ns; with
            // compatFallback on, or with no namespace, the prefix stays empty.
            if (tns != null && tns.length() > 0 && !compatFallback)
              nsPrefix = "arg" + (i + 1) + "ns";

            // Sample XML is built from the variable's schema path; removeChildren is then applied
            // to it before it becomes the variable's value.
            IXml data = SchemaSampleData.create(webApp, v.getSchemaPath(), tns, nsPrefix);

            // now erase any data
            data.removeChildren();
            v.setValue(data);
          }

        }
        else
          v.setSchemaPath("");
      }

    }
  }


  /**
   * Looks through this builder's schemas for a type or element with the given name.
   * Returns the name of the schema that defines it, or "" if none does.
   */
  private String findWSDLSchemaForType(String type) throws Exception
  {
    // A null or empty type matches no schema.
    if (type == null || type.equals(""))
      return "";
    
    Iterator iter = _webapp.getSchemas();
    while (iter.hasNext())
    {
      Schema s = (Schema)iter.next();
      // Only schemas whose names start with the builder name are searched, which covers the
      // _WSDLSchema and _import_ names made by processSchema; another builder's schema whose name
      // starts with the same text is searched too.
      if (!s.getName().startsWith(_builderName))
        continue;
      com.valvatia.xml.schema.Schema schema = s.getSchema();
      // Entries without a parsed schema are skipped.
      if (schema != null)
      {
        // we look for types and elements - args may be simple types and global elements.
        if (schema.isAType(type) || schema.isAnElement(type))
        {
          // The first matching schema, in the web app's iteration order, wins.
          return s.getName();
        }
      }
    }
    return "";
  }

  /**
   * Name of the schema whose target namespace matches the reply namespace.
   */
  private String _replyVname = "";

  /**
   * Adds each schema (and its imports) to the WebApp. Schemas that fail with a parser error
   * are retried while other schemas are still being added, so that schemas referring to each
   * other can be resolved.
   *
   * @param replynamespace used to pick the schema that defines the reply type
   */
  private void processSchemas(WebApp webApp, IXml schemasX, String replynamespace)
  {
    // Any exception ends in one reported error, whether a schema fails for a reason other than a
    // parser error or some schemas stay unparsed; _processingImports picks the wording.
    try {
      String tmp = schemasX.getName();
      // A lone schema element, with or without a prefix, is wrapped in a schemas element so that
      // the loop below sees a list.
      if (tmp.equals("schema") || tmp.endsWith(":schema"))
      {
        IXml tmpxml = XmlUtil.create("schemas");
        tmpxml.addChildElement(schemasX);
        schemasX = tmpxml;
      }

      Iterator schemas = schemasX.getChildren().iterator();
      // No child schemas means nothing is added.
      if (!schemas.hasNext())
        return;

      // Sources and results share indexes; a null result marks a schema that has not been added
      // yet.
      int nSchemas = schemasX.getChildren().size();
      com.valvatia.xml.schema.Schema[] parsedSchemas = new com.valvatia.xml.schema.Schema[nSchemas];
      IXml[] schemaSources = new IXml[nSchemas];
      for (int i = 0; i < nSchemas; i++)
      {
        schemaSources[i] = (IXml)schemas.next();
        parsedSchemas[i] = null;
      }

      // keep passing over the unparsed schemas until a pass parses none

      boolean noneParsed = true;
      Exception lastFailure = null;
      // Each pass tries every schema not yet added and the loop ends after a pass that adds none.
      // For example, if B needs A but is listed first, pass 1 adds A only, pass 2 adds B with A
      // passed in, and pass 3 finds nothing left to add.
      do {
        noneParsed = true;
        for (int i = 0; i < nSchemas; i++)
        {
          try
          {
            if (parsedSchemas[i] == null)
            {
              com.valvatia.xml.schema.Schema s= processSchema(webApp, i, schemaSources[i], parsedSchemas, replynamespace);
              noneParsed = false;
              parsedSchemas[i] = s;
            }
          }
          catch (Exception se)
          {
            String s = se.toString();
            // Only failures whose text contains "Parser error" are retried; any other failure
            // stops the whole process at once.
            if (s.indexOf("Parser error") == -1)
            {
              throw se;
            }
            // Keeps the latest parser failure so that it can be reported if retries never succeed.
            lastFailure = se;
          }
        }
      } while (!noneParsed);

      // A null entry left after the last pass means a parser error that no later pass resolved;
      // the last such failure is thrown to the catch.
      if (!allParsed(parsedSchemas))
      {
        throw lastFailure;
      }
    }
    catch (Exception e)
    {
      if (_processingImports)
        addError(StringUtil.printf(Messages.getString("ServiceCallBuilder.Error_processing_schema_import__150"), e.toString()));
      else
        addError(StringUtil.printf(Messages.getString("ServiceCallBuilder.Error_processing_schema__151"), e.toString()));
    }
  }
  /**
   * Set to true while processSchema walks imports and cleared before each main schema is added, so
   * an error message tells whether an import was being loaded.
   */
  boolean _processingImports = false;

  /**
   * True only when no entry is null; an empty array counts as all parsed.
   */
  private boolean allParsed(com.valvatia.xml.schema.Schema[] v)
  {
    for (int i = 0; i < v.length; i++)
    {
      if (v[i] == null)
        return false;
    }
    return true;
  }

  /**
   * Adds one schema source under a name derived from its index, then adds each of its imports and
   * returns the parsed schema; schemas already parsed are handed to addSchema so that references
   * to them can resolve.
   */
  private com.valvatia.xml.schema.Schema processSchema(WebApp webApp, int i, IXml schemaIXml,
                                   com.valvatia.xml.schema.Schema[] schemasParsed, String replynamespace)
  {
      // Relative imports are resolved against the folder of the service model path for LOCAL
      // calls, or of the WSDL URL otherwise.
      String schemaURL = null;
      if (_callType.equals("LOCAL"))
        schemaURL = getBuilderInputString(TAG_LOCAL_SERVICE_MODEL_PATH);
      else
        schemaURL = getBuilderInputString(TAG_WSDL_WSDL_URL);

      String schemaImportsLoc = getLocationFromURL(schemaURL);

      String schemaSource = schemaIXml.toString();
      String suffix = "";
      // Index 0 gives a name such as Quote_WSDLSchema, and index 2 gives Quote_WSDLSchema_2.
      if (i == 0)
        suffix = "_WSDLSchema";
      else
        suffix = "_WSDLSchema_" + i;
      String vname = _builderName + suffix;

      Vector vec = new Vector();
      // Collects the schemas added in earlier passes or earlier in this pass.
      for (int m = 0; m < schemasParsed.length; m++)
      {
        if (schemasParsed[m] != null)
          vec.add(schemasParsed[m]);
      }


      // Cleared so that an exception from adding the main schema is reported as a schema error
      // rather than an import error.
      _processingImports = false;
      // If addSchema throws, processSchemas either retries this index on a later pass or fails,
      // depending on the exception text.
      com.valvatia.xml.schema.Schema schema =  webApp.addSchema(vname, schemaSource, schemaImportsLoc, vec).getSchema();
      String tns = schema.getTargetNamespace();
      // The schema whose target namespace equals the reply namespace becomes _replyVname, which is
      // later used for the reply variable's schema path; a later match replaces an earlier one.
      if (tns != null && replynamespace != null && tns.equals(replynamespace))
      {
        _replyVname = vname;
      }

      // Each import location of the added schema is loaded as a separate schema, except a location
      // equal to the WSDL or model location itself.
      Iterator importIter = schema.getSchemaImportURIs();

      int j = 1;
      _processingImports = true;
      while (importIter.hasNext())
      {
        String loc = (String)importIter.next();
        if (!loc.equals(schemaURL))  // don't re-import
        {

          // Import names count from 1 for each schema, for example Quote_WSDLSchema_import_1;
          // skipped locations do not use up a number.
          String impvname = vname + "_import_" + j;
          URL url = null;
          try
          {
            // An import location that is not a valid URL adds an error and ends processing of this
            // schema's remaining imports, but the main schema is still returned as parsed.
            url = new URL(loc);
          }
          catch (MalformedURLException e)
          {
            addError(StringUtil.printf(Messages.getString("ServiceCallBuilder.Invalid_URL_processing_schema_import__149"), loc));
            return schema;
          }
          // Imported schemas are loaded from their URL, not from inline source.
          com.valvatia.xml.schema.Schema importedSchema = webApp.addSchema(impvname, url).getSchema();
          tns = importedSchema.getTargetNamespace();
          if (tns != null && replynamespace != null && tns.equals(replynamespace))
          {
            // An import can also be the schema that defines the reply namespace.
            _replyVname = impvname;
          }
          j ++;
        }
      }
      return schema;
  }

  public static String getLocationFromURL(String url)
  {

    // A null URL gives an empty location.
    if (url == null)
      return "";

    // cut everything after the last "/" or "\"
    int pos = url.lastIndexOf("/");
    // Both separators are considered and the later one wins, so a mixed path such as
    // dir/sub\a.wsdl is cut at the backslash.
    int index2 = url.lastIndexOf("\\");
    if (index2 > pos)
      pos = index2;

    // No separator at all, as with a bare file name, gives an empty location.
    if (pos == -1)
      return "";

    String res = url.substring(0, pos + 1);

    if (!res.startsWith("http://") && !res.startsWith("https://") && !res.startsWith("file://"))
    {
      // treat anything else as a location under the html root
      res = "file://" + BSConfig.getHtmlRootDir() + File.separator + res;
    }

    return res;
  }

  private void addWarning(String msg)
  {
    _builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
  }

  /**
   * Also sets _error, which the set*Inputs methods check before aborting.
   */
  private void addError(String msg)
  {
    _builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    _error = true;
  }

  /**
   * Name of the hidden String variable that holds the comma-separated list of known WSDL URLs.
   */
  private static String SHARED_WSDL_URLS = "ServiceCall_WSDL_URLs";

  /**
   * This methods adds the given wsdl url to a list of known wsdls stored in
   * a variable by the name SHARED_WSDL_URLS, separated by commas.
   * @param wsdl to add - added only if not already present and is a valid string 
   * @return String of saved wsdls with this new on added. if the passed in wsdl is empty or null, or already in the list, null is returned.
   */
  public static String addWsdlToKnownWsdls(String wsdl, WebApp webapp)
  {
    // Nothing is stored for a null or empty URL or a null web app.
    if (wsdl == null || wsdl.equals("") || webapp == null)
      return null;
    
    // The shared variable is created, hidden, on first use.
    Variable v = webapp.getVariable(SHARED_WSDL_URLS);
    if (v == null)
    {
      v = webapp.addVariable(SHARED_WSDL_URLS, "String");
      v.setHidden(true);
    }
    String knownWsdls = (String)v.getValue();
    // The check is a substring search, so a URL found anywhere in the stored text, including
    // inside a longer URL, counts as already known.
    if (knownWsdls != null && knownWsdls.indexOf(wsdl) != -1)
      return null;
    
    // For example, stored a.wsdl plus b.wsdl gives a.wsdl,b.wsdl; the first URL is stored without
    // a comma.
    if (knownWsdls == null || knownWsdls.length() == 0)
      knownWsdls = wsdl;
    else
      knownWsdls = knownWsdls + ","+ wsdl;
    
    v.setValue(knownWsdls);
    
    return knownWsdls;
  }

  private void setSOAPStyle(ServiceCallMethodsData scmd, String soapStyle)
  {
    // Only the exact value "document" changes the style; any other value leaves the data object as
    // it was.
    if (soapStyle != null && soapStyle.equals("document"))
    {
      scmd.setSOAPDocumentStyle();
    }
  }

  private void setSOAPEncoding(WebApp webApp, ServiceCallMethodsData scmd, String soapEncoding)
  {
    // A null encoding leaves the style unset; any other value, even an empty one, is stored as a
    // java.lang.String reference.
    if (soapEncoding != null)
      scmd.setSOAPEncodingStyle(IndirectRefsHelper.makeGetReferenceMethod(webApp, soapEncoding, "java.lang.String"));
  }

  private void setSOAPAction(WebApp webApp, ServiceCallMethodsData scmd, String soapAction)
  {
    // a missing or quoted-empty action becomes an empty string
    if (soapAction == null || soapAction.equals("\"\""))
      soapAction = "";

    // Unlike the method name and namespace, an empty action is accepted.
    scmd.setSOAPAction(IndirectRefsHelper.makeGetReferenceMethod(webApp, soapAction, "java.lang.String"));
  }

  private void setSOAPMethodName(WebApp webApp, ServiceCallMethodsData scmd, String method)
  {
    // A null or empty method name is an error; it sets _error, so the caller's next _error check
    // throws.
    if (method != null && !method.equals(""))
      scmd.setMethodName(IndirectRefsHelper.makeGetReferenceMethod(webApp, method, "java.lang.String"));
    else
      addError(Messages.getString("ServiceCallBuilder.method_is_required_168"));
  }

  private void setSOAPMethodNamespace(WebApp webApp, ServiceCallMethodsData scmd, String methodNamespace)
  {
    // if empty, then must be error
    if (methodNamespace != null && !methodNamespace.equals(""))
      scmd.setMethodNamespace(IndirectRefsHelper.makeGetReferenceMethod(webApp, methodNamespace, "java.lang.String"));
    else
      addError(Messages.getString("ServiceCallBuilder.methodNamespace_is_required_171"));
  }

  private void setWsdlInputs(WebApp webApp, ServiceCallMethodsData scmd)
  {
    // The endpoint may be empty when an override URL is given; a warning is given only when both
    // are missing, and it does not stop generation.
    String url = getBuilderInputString(TAG_WSDL_ENDPOINT_URL);

    // the endpoint may be left blank when an override URL is given.
    String overrideURL = getBuilderInputString(TAG_WSDL_OVERRIDE_URL);
    
    if ((url == null || url.equals("")) && (overrideURL == null || overrideURL.equals("")))
      addWarning(Messages.getString("ServiceCallBuilder.URL_is_required_(does_the_WSDL_have_a_<service>_entry_)_175"));

    // A null endpoint is stored as an empty string.
    if (url == null)
      url = "";
    // Input values reach the data object through IndirectRefsHelper.makeGetReferenceMethod,
    // together with the Java type the value should have, here java.lang.String.
    scmd.setURL(IndirectRefsHelper.makeGetReferenceMethod(webApp, url, "java.lang.String"));

    // The endpoint is also shown as the WSDL URL property of the data service.
    dataService.putProperty("WSDL URL", url);
    
    String timeout = getBuilderInputString(TAG_TIMEOUT);
    // Timeout is optional; a null or empty value sets none.
    if (timeout != null && !timeout.equals(""))
      scmd.setTimeout(IndirectRefsHelper.makeGetReferenceMethod(webApp, timeout, "java.lang.String"));

    setSOAPMethodName(webApp, scmd, getBuilderInputString(TAG_WSDL_METHOD_NAME));
    setSOAPMethodNamespace(webApp, scmd, getBuilderInputString(TAG_WSDL_METHOD_NAMESPACE));

    // A missing method name or namespace stops here, before the remaining inputs are read.
    if (_error)
      throw new RuntimeException(Messages.getString("ServiceCallBuilder.MissingBuilderInputs(fetchWSDL)"));

    String debug = getBuilderInputString(TAG_DEBUG_CHECKBOX);
    // Any debug value other than "false" is passed on as the log level.
    if (debug != null && !debug.equals("false"))
      scmd.setLogLevel(debug);

    // a missing input means SOAP, as in doBuilderCall
    String isSoapInput = getBuilderInputString(TAG_WSDL_IS_SOAP);
    boolean isSoap = isSoapInput == null || isSoapInput.equals("true");
    // SOAPAction, style and encoding apply only to SOAP requests.
    if (isSoap)
    {
      setSOAPAction(webApp, scmd, getBuilderInputString(TAG_WSDL_SOAP_ACTION));
      
      setSOAPStyle(scmd, getBuilderInputString(TAG_WSDL_SOAP_STYLE));
      
      setSOAPEncoding(webApp, scmd, getBuilderInputString(TAG_WSDL_SOAP_ENCODING));
    }

    String schemaNamespace = getBuilderInputString(TAG_WSDL_SCHEMA_NAMESPACE);
    // Stored whenever the schema namespace input is present, even if it is empty.
    if (schemaNamespace != null)
      scmd.setSchemaNamespace(IndirectRefsHelper.makeGetReferenceMethod(webApp, schemaNamespace, "java.lang.String"));

    // Reads the argument inputs into the data object and into _args for createInputVars.
    setWSDLArgs(webApp, scmd);

    // Headers given per WSDL header number come first; the SOAP header list follows, taken from
    // the SOAP headers input when present and otherwise from the additional-headers input.
    setWSDLSOAPHeaders(webApp, scmd);
    String s =  getBuilderInputString(TAG_SOAP_HEADERS);
    if (s != null)
      setSOAPHeaders(webApp, scmd, s);
    else
      setSOAPHeaders(webApp, scmd, getBuilderInputString(TAG_WSDL_ADDITIONAL_SOAP_HEADERS));

    // HTTP headers, basic authentication and proxy settings are read the same way for the WSDL,
    // SOAP and HTTP call types.
    setHTTPHeaders(webApp, scmd);

    setBasicAuth(webApp, scmd);


    setProxyStuff(webApp, scmd);


    // A reply count that is not a number throws NumberFormatException, which ends in
    // doBuilderCall's catch.
    int replycount = getBuilderInputInt(TAG_WSDL_REPLY_COUNT);
    String replyName = getBuilderInputString(TAG_WSDL_REPLY_NAME);
    if (replyName != null && replyName.length() > 0)
      scmd.setReplyName(replyName);
    String replyType = getBuilderInputString(TAG_WSDL_REPLY_TYPE);
    if (replyType != null && replyType.length() > 0)
      scmd.setReplyType(replyType);

    // need for parsing rpc encoded complex things. the namespace that the returned elements are in
    String replyNamespace = getBuilderInputString(TAG_WSDL_REPLY_NAMESPACE);

    // The reply is treated as complex only when the reply count is positive and the reply type is
    // not simple.
    if (replycount > 0 && !isSimpleType(replyType))
    {
      scmd.setComplexReplyType(replyType);
      scmd.setComplexReplyNamespace(replyNamespace);
    }


    // The stub result takes the reply type as its type, so a java.lang.String reply gives a String
    // stub.
    setDummyResult(webApp, scmd, replyType);


    // Override URL, host and port are each optional and set only when non-empty.
    if (overrideURL != null && !overrideURL.equals(""))
      scmd.setOverrideURL(IndirectRefsHelper.makeGetReferenceMethod(webApp, overrideURL, "java.lang.String"));
    String overrideHost = getBuilderInputString(TAG_WSDL_OVERRIDE_HOST);
    if (overrideHost != null && !overrideHost.equals(""))
      scmd.setOverrideHost(IndirectRefsHelper.makeGetReferenceMethod(webApp, overrideHost, "java.lang.String"));
    String overridePort = getBuilderInputString(TAG_WSDL_OVERRIDE_PORT);
    if (overridePort != null && !overridePort.equals(""))
      scmd.setOverridePort(IndirectRefsHelper.makeGetReferenceMethod(webApp, overridePort, "java.lang.String"));

    // Errors added while reading arguments, headers or settings abort here, after every input has
    // been tried.
    if (_error)
      throw new RuntimeException(Messages.getString("ServiceCallBuilder.error_in_inputs_189"));
  }

  private void setProxyStuff(WebApp webApp, ServiceCallMethodsData scmd)
  {
    // All four proxy values come from inputs, and each may be stored obscured, marked by a {obs}
    // prefix.
    String hostval = getBuilderInputString(TAG_PROXY_HOST);
    String portval = getBuilderInputString(TAG_PROXY_PORT);
    String userval = getBuilderInputString(TAG_PROXY_USER);
    String pwdval = getBuilderInputString(TAG_PROXY_PASSWORD);
    // if host setting is blank, make sure others aren't either
    if (hostval == null || "".equals(hostval))
    {
      // Without a host the proxy is not set up; each other value that was given only raises a
      // warning, and generation goes on.
      if (portval != null && portval.length()>0)
        addWarning(Messages.getString("ServiceCallBuilder.proxy_port_requires_proxy_host")); // needs to also have proxy host set
      if (userval != null && userval.length()>0)
        addWarning(Messages.getString("ServiceCallBuilder.proxy_user_requires_proxy_host")); // needs to also have proxy host set
      if (pwdval != null && pwdval.length()>0)
        addWarning(Messages.getString("ServiceCallBuilder.proxy_passwd_requires_proxy_host")); // needs to also have proxy host set
      return;
    }
    // unobscure values if obscured
    if (hostval.startsWith("{obs}"))
      hostval = BSConfig.unObscureValue(hostval.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
    // An obscured value has BSConfig.OBSCURED_VALUE_PREFIX_LEN characters cut from its front, and
    // the rest is passed to BSConfig.unObscureValue before it is stored.
    scmd.setProxyHost(IndirectRefsHelper.makeGetReferenceMethod(webApp, hostval, "java.lang.String"));
    
    // The port is read whenever a host is given and is unobscured the same way.
    if (portval.startsWith("{obs}"))
      portval = BSConfig.unObscureValue(portval.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
    scmd.setProxyPort(IndirectRefsHelper.makeGetReferenceMethod(webApp, portval, "java.lang.String"));
    // user and password are only set when a user is given
    if (userval == null || "".equals(userval))
      return;
    if (userval.startsWith("{obs}"))
      userval = BSConfig.unObscureValue(userval.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
    scmd.setProxyUser(IndirectRefsHelper.makeGetReferenceMethod(webApp, userval, "java.lang.String"));
    // do same for pwd   
    if (pwdval != null && pwdval.startsWith("{obs}"))
      pwdval = BSConfig.unObscureValue(pwdval.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
    // The password is stored only when a user was given; a null password is passed on as null.
    scmd.setProxyPassword(IndirectRefsHelper.makeGetReferenceMethod(webApp, pwdval, "java.lang.String"));
  }

  private void setWSDLArgs(WebApp webApp, ServiceCallMethodsData scmd)
  {
    // Arguments are numbered from 1 up to the count input; the first missing name ends the loop
    // early.
    int argcount = getBuilderInputInt(TAG_WSDL_ARG_COUNT);
    for (int i = 1; i <= argcount; i++)
    {
      String argName = getBuilderInputString(TAG_WSDL_ARG_NAME + i);
      if (argName == null)
        break;
      String argNameSpace = getBuilderInputString(TAG_WSDL_ARG_NAMESPACE +i);
      String argClass = getBuilderInputString(TAG_WSDL_ARG_CLASS + i);
      // Once any argument's class is exactly com.valvatia.util.IXml, the flag stays true for the
      // rest of the call.
      if (!_hasComplexArgs)
      {
        _hasComplexArgs = argClass.equals("com.valvatia.util.IXml");
      }
      // argType - more descriptive name from the schemas
      String argtype = getBuilderInputString(TAG_WSDL_ARG_TYPE + i);
      String argValue = getBuilderInputString(TAG_WSDL_ARG_VALUE + i);

      // A blank value is an error and stops reading further arguments; setWsdlInputs then throws
      // at its final _error check.
      if (argValue == null || argValue.equals(""))
      {
        addError(Messages.getString("ServiceCallBuilder.argument_values_cannot_be_left_blank_!_270"));
        break;
      }
      String argSchemaType = getBuilderInputString(TAG_WSDL_ARG_SCHEMA_TYPE_NAME + i);

      // The value becomes a reference typed by the argument's class, for example
      // java.lang.Integer.
      ServiceCallMethodsDataArg arg = new ServiceCallMethodsDataArg(argName, argNameSpace, argClass,
          IndirectRefsHelper.makeGetReferenceMethod(webApp, argValue, argClass));
      if (argSchemaType != null && !argSchemaType.equals(""))
        arg.setSchemaType(argSchemaType); // prefer the schema type name
      else if (argtype != null)
        arg.setSchemaType(argtype); // otherwise, the "more descriptive" name
        
      // Each argument goes both into the data object and into _args, in the same order, so
      // createInputVars sees exactly the arguments that were read.
      scmd.addArg(arg);
      _args.add(arg);  // save for use in createVars

    }
  }

  private void setWSDLSOAPHeaders(WebApp webApp, ServiceCallMethodsData scmd)
  {
    // Each header number from 1 to the count whose value input exists becomes an IXml-typed
    // header; missing values are skipped, not reported as errors.
    int hdrcount = getBuilderInputInt(TAG_WSDL_SOAPHEADER_COUNT);
    for (int i = 1; i <= hdrcount; i++)
    {
      String s = getBuilderInputString(TAG_WSDL_SOAPHEADER_VALUE + i);
      if (s != null)
        scmd.addSOAPHeader(IndirectRefsHelper.makeGetReferenceMethod(webApp, s, "com.valvatia.util.IXml"));
    }
  }

  /**
   * Adds the package to short class names. "String" gives "java.lang.String" and "IXml" gives
   * "com.valvatia.util.IXml"; unknown names are returned unchanged.
   */
  private String prefix(String classname)
  {
    // Names that already start with java.lang pass through unchanged.
    if (classname.startsWith("java.lang"))
      return classname;
    // The match is case-sensitive, so "string" is not matched here and is returned as it is.
    if (classname.equals("String") || classname.equals("Boolean") || classname.equals("Integer") || classname.equals("Double") ||
        classname.equals("Float") || classname.equals("Long") || classname.equals("Short"))
      return"java.lang." + classname;
    if (classname.equals("IXml"))
      return"com.valvatia.util.IXml";
    return classname;
  }

  private void setLocalServiceInputs(WebApp webApp, ServiceCallMethodsData scmd)
  {
    // Method name and model name are both required; a missing one adds an error, and the method
    // throws at the end, after all inputs have been read.
    String method = getBuilderInputString(TAG_WSDL_METHOD_NAME);
    if (method != null && !method.equals(""))
      scmd.setMethodName(IndirectRefsHelper.makeGetReferenceMethod(webApp, method, "java.lang.String"));
    else
      addError(Messages.getString("ServiceCallBuilder.Method_name_input_is_required_202"));

    String modelName = getBuilderInputString(TAG_LOCAL_SERVICE_MODEL_RELATIVE_FILENAME);
    if (modelName != null && !modelName.equals(""))
    {
      scmd.setModelName(IndirectRefsHelper.makeGetReferenceMethod(webApp, modelName, "java.lang.String"));
    }
    else
      addError(Messages.getString("ServiceCallBuilder.Model_name_is_required_205"));

    // The Model Name property is set even when the name is missing.
    dataService.putProperty("Model Name", modelName);
    
    String debug = getBuilderInputString(TAG_DEBUG_CHECKBOX);
    if (debug != null && !debug.equals("false"))
      scmd.setLogLevel(debug);

    // A null profile input is stored as null rather than as a reference.
    String profile = getBuilderInputString(TAG_LOCAL_SERVICE_MODEL_PROFILE);
    if (profile == null)
      scmd.setProfile(null);
    else
      scmd.setProfile(IndirectRefsHelper.makeGetReferenceMethod(webApp, profile, "java.lang.String"));


    // Unlike setWSDLArgs, this does not reject blank argument values.
    setLocalArgs(webApp, scmd);

    // Same complex-reply rule as in setWsdlInputs: a positive count and a reply type that is not
    // simple.
    int replycount = getBuilderInputInt(TAG_WSDL_REPLY_COUNT);
    String replyType = getBuilderInputString(TAG_WSDL_REPLY_TYPE);
    // need for parsing rpc encoded complex things. the namespace that the returned elements are in
    String replyNamespace = getBuilderInputString(TAG_WSDL_REPLY_NAMESPACE);

    if (replycount > 0 && !isSimpleType(replyType))
    {
      scmd.setComplexReplyType(replyType);
      scmd.setComplexReplyNamespace(replyNamespace);
    }

    setDummyResult(webApp, scmd, replyType);

    if (_error)
      throw new RuntimeException(Messages.getString("ServiceCallBuilder.error_in_inputs_209"));
  }

  /**
   * Adds the arguments of a local service call to the data object and keeps a copy of each
   * for createInputVars.
   */
  private void setLocalArgs(WebApp webApp, ServiceCallMethodsData scmd)
  {
    // Arguments are read from 1 up to the count input and stop at the first missing name.
    int argcount = getBuilderInputInt(TAG_WSDL_ARG_COUNT);
    for (int i = 1; i <= argcount; i++)
    {
      String argName = getBuilderInputString(TAG_WSDL_ARG_NAME + i);
      if (argName == null)
        break;
      String argNameSpace = getBuilderInputString(TAG_WSDL_ARG_NAMESPACE +i);
      String argClass = getBuilderInputString(TAG_WSDL_ARG_CLASS + i);
      String argValue = getBuilderInputString(TAG_WSDL_ARG_VALUE + i);
      // The data object gets the argument through the indexed addArg form, while a separate
      // ServiceCallMethodsDataArg with the same values is kept in _args for createInputVars.
      scmd.addArg(i, argName, argNameSpace, argClass, IndirectRefsHelper.makeGetReferenceMethod(webApp, argValue, argClass), null);

      ServiceCallMethodsDataArg arg = new ServiceCallMethodsDataArg(argName, argNameSpace, argClass,
          IndirectRefsHelper.makeGetReferenceMethod(webApp, argValue, argClass));

      // the schema type is used by createInputVars
      String argSchemaType = getBuilderInputString(TAG_WSDL_ARG_SCHEMA_TYPE_NAME + i);
      String argtype = getBuilderInputString(TAG_WSDL_ARG_TYPE + i);
      if (argSchemaType != null && !argSchemaType.equals(""))
        arg.setSchemaType(argSchemaType); // prefer the schema type name
      else if (argtype != null)
        arg.setSchemaType(argtype); // otherwise, the "more descriptive" name
      
      _args.add(arg);
    }
  }

  private void setDummyResult(WebApp webApp, ServiceCallMethodsData scmd, String replyType)
  {
    String stubResult = getBuilderInputString(TAG_STUB_RESULT);
    // A stub result is stored only when given; its reference takes the caller's type, which is
    // java.lang.Object for SOAP and HTTP and the reply type for WSDL and LOCAL.
    if (stubResult != null && !stubResult.equals(""))
      scmd.setStubResult(IndirectRefsHelper.makeGetReferenceMethod(webApp, stubResult, replyType));
  }

  static public String getAutoInputPrefix(String builderName, int i)
  {
    // For example, builder Quote with index 3 gives Quote_arg3.
    return builderName + "_arg" + i;
  }

   static public String getAutoInputArgname(String builderName, int i, String argname)
   {
     String name = null;
     // A non-empty argument name is appended after an underscore; otherwise the bare prefix is the
     // name.
     if (argname != null && !argname.equals(""))
       name = getAutoInputPrefix(builderName, i) + "_" + argname;
     else
       name = getAutoInputPrefix(builderName, i);
     return name;
   }

  /**
   * Returns the variable type to use for a value of the given java class.
   */
  private String getVariableTypeForClass(String classname)
  {
    // A null class gives Object.
    if (classname == null) // just in case
      return "Object";

    // Full Java names match exactly and short names match in any case; short and java.lang.Short
    // map to Integer, and an unknown class such as java.util.Date maps to Object.
    if (classname.equals("java.lang.String") || classname.equalsIgnoreCase("string"))
      return "String";
    else if (classname.equals("com.valvatia.util.IXml") || classname.equalsIgnoreCase("IXml"))
      return "XMLData";
    else if (classname.equals("java.lang.Boolean") || classname.equalsIgnoreCase("boolean"))
      return "Boolean";
    else if (classname.equals("java.lang.Integer") || classname.equalsIgnoreCase("int") || classname.equalsIgnoreCase("integer") || classname.equalsIgnoreCase("java.lang.Short") || classname.equalsIgnoreCase("short"))
      return "Integer";
    else if (classname.equals("java.lang.Float") || classname.equalsIgnoreCase("float"))
      return "Float";
    else if (classname.equals("java.lang.Double") || classname.equalsIgnoreCase("double"))
      return "Double";
    else if (classname.equals("java.lang.Long") || classname.equalsIgnoreCase("long"))
      return "Long";
    else if (classname.equals("java.lang.Object") || classname.equalsIgnoreCase("object"))
      return "Object";
    else
      return "Object";
  }

  /**
   * Returns true if the type is a string, boolean, integer, short, float, double,
   * BigDecimal or long, by java class or by type name. Anything else is complex.
   */
  public boolean isSimpleType(String typename)
  {
    // Full class names must match exactly and short names match in any case, except BigDecimal,
    // which matches only as written; a name such as IXml or QuoteResponse counts as complex.
    if (typename.equals("java.lang.String") || typename.equalsIgnoreCase("string") ||
               typename.equals("java.lang.Boolean") || typename.equalsIgnoreCase("boolean") ||
               typename.equals("java.lang.Integer") || typename.equalsIgnoreCase("int") || typename.equalsIgnoreCase("integer") || typename.equalsIgnoreCase("java.lang.Short") || typename.equalsIgnoreCase("short") ||
                typename.equals("java.lang.Float") || typename.equalsIgnoreCase("float") ||
                typename.equals("java.lang.Double") || typename.equalsIgnoreCase("double") ||
                typename.equals("java.math.BigDecimal") || typename.equals("BigDecimal") ||
                typename.equals("java.lang.Long") || typename.equalsIgnoreCase("long")
                ) 
    	        
      return true; // simple
    else
      return false; // complex
  }

  private void setSOAPInputs(WebApp webApp, ServiceCallMethodsData scmd)
  {
    // A missing URL adds an error; the SOAP URL property below is set either way.
    String url = getBuilderInputString(TAG_SOAP_TARGET_URL);
    if (url != null && !url.equals(""))
      scmd.setURL(IndirectRefsHelper.makeGetReferenceMethod(webApp, url, "java.lang.String"));
    else
      addError(Messages.getString("ServiceCallBuilder.URL_is_required_252"));

    dataService.putProperty("SOAP URL", url);
    
    String timeout = getBuilderInputString(TAG_TIMEOUT);
    if (timeout != null && !timeout.equals(""))
      scmd.setTimeout(IndirectRefsHelper.makeGetReferenceMethod(webApp, timeout, "java.lang.String"));

    String debug = getBuilderInputString(TAG_DEBUG_CHECKBOX);
    if (debug != null && !debug.equals("false"))
      scmd.setLogLevel(debug);

    String replyType = getBuilderInputString(TAG_SOAP_REPLY_CLASS);
    // A reply class of IXml makes the reply complex with a fixed namespace; any other non-empty
    // class becomes the reply type. The reply name is set only when a reply class is given.
    if (replyType != null && replyType.length() > 0)
    {
      if ("IXml".equals(replyType))
      {
        scmd.setComplexReplyNamespace("http://valvatia.rawSOAP.com");
        scmd.setComplexReplyType("IXml");
      }
      else
        scmd.setReplyType(replyType);
      scmd.setReplyName("return");    // the reply name is always "return" here
    }
    
    // Method name and namespace are required and add errors when blank; the action may be blank.
    setSOAPMethodName(webApp, scmd, getBuilderInputString(TAG_SOAP_METHOD_NAME));
    setSOAPMethodNamespace(webApp, scmd, getBuilderInputString(TAG_SOAP_METHOD_NAMESPACE));
    setSOAPAction(webApp, scmd, getBuilderInputString(TAG_SOAP_SOAP_ACTION));

    String schemaNamespace = getBuilderInputString(TAG_SOAP_SCHEMA_NAMESPACE);
    if (schemaNamespace != null)
      scmd.setSchemaNamespace(IndirectRefsHelper.makeGetReferenceMethod(webApp, schemaNamespace, "java.lang.String"));

    String literal = getBuilderInputString(TAG_SOAP_LITERAL_CHECKBOX);
    // Only the exact value "true" switches to document style.
    if (literal != null && literal.equals("true"))
    {
      scmd.setSOAPDocumentStyle();
    }

    String encodingStyle = getBuilderInputString(TAG_SOAP_ENCODING_STYLE);
    if (encodingStyle != null)
      scmd.setSOAPEncodingStyle(IndirectRefsHelper.makeGetReferenceMethod(webApp, encodingStyle, "java.lang.String"));


    // SOAP stubs are typed java.lang.Object, and SOAP arguments are read with their declared
    // classes.
    setDummyResult(webApp, scmd, "java.lang.Object");
    setArgs(webApp, scmd, TAG_SOAP_ARGS, true);

    // SOAP calls read headers only from the SOAP header input; WSDL calls fall back to the
    // additional-headers input.
    setSOAPHeaders(webApp, scmd, getBuilderInputString(TAG_SOAP_HEADERS));
    setHTTPHeaders(webApp, scmd);

    setBasicAuth(webApp, scmd);

    setProxyStuff(webApp, scmd);
  }

  /**
   * @param withTypes whether the class of each arg is read from its Class element;
   *                  otherwise every arg is a java.lang.String.
   */
  private void setArgs(WebApp webApp, ServiceCallMethodsData scmd, String defname, boolean withTypes)
  {
    String s =  getBuilderInputString(defname);
    // No args input means no arguments, not an error.
    if (s == null)
      return;
    IXml args = null;

    try {  
      // XML that cannot be parsed adds an error, and no argument is added.
      args = XmlUtil.parseXml(s);
    }
    catch (IOException ioe)
    {
      addError(Messages.getString("ServiceCallBuilder.exception_caught_parsing_argument_inputs_!_261"));
      return;
    }

    // <arg>
    //   <Name></Name>
    //   <Class></Class>
    //   <Value>${}</Value>
    // </arg>
    Iterator iter = args.getChildren().iterator();

    // Arguments are numbered from 1 in document order; the first blank name or value adds an error
    // and ends the loop, keeping the arguments already added.
    int i = 1;
    while (iter.hasNext())
    {
      IXml arg = (IXml)iter.next();
      String argName = arg.getText("Name");
      if (argName == null || argName.equals(""))
      {
        addError(Messages.getString("ServiceCallBuilder.argument_names_cannot_be_left_blank_!_264"));
        break;
      }
      // Arguments from this list have no namespace.
      String argNamespace = "";
      String argClass = "java.lang.String";
      if (withTypes)
      {
        // With types, short class names are qualified, so Integer gives java.lang.Integer; without
        // types, as for HTTP, every value is a String.
        argClass = prefix(arg.getText("Class"));
      }
      String argValue = arg.getText("Value");
      if (argValue == null || argValue.equals(""))
      {
        addError(Messages.getString("ServiceCallBuilder.argument_values_cannot_be_left_blank_!_270"));
        break;
      }

      scmd.addArg(i++, argName, argNamespace, argClass, IndirectRefsHelper.makeGetReferenceMethod(webApp, argValue, argClass), null);

    }
  }

  private void setSOAPHeaders(WebApp webApp, ServiceCallMethodsData scmd, String s)
  {
    // A null list adds no headers.
    if (s == null)
      return;

    if (s.startsWith("${"))
    {
      // a single reference supplies all the headers
      scmd.addSOAPHeader(IndirectRefsHelper.makeGetReferenceMethod(webApp, s, "com.valvatia.util.IXml"));
      return;
    }

    IXml headers = null;

    try {
      // A parse failure adds an error, and no header is added.
      headers = XmlUtil.parseXml(s);
    }
    catch (IOException ioe)
    {
      addError(Messages.getString("ServiceCallBuilder.exception_caught_parsing_SOAP_Header_inputs_!_273"));
      return;
    }

    // <header>
    //   <Value>${}</Value>
    // </header>

    Iterator iter = headers.getChildren().iterator();

    // Counts only headers whose value is literal XML, so the hidden variable names stay
    // consecutive; for builder Quote, headers with text, XML and XML produce _Quote_soaphdr1 and
    // _Quote_soaphdr2.
    int i = 0;
    while (iter.hasNext())
    {
      IXml header = (IXml)iter.next();

      String headerValue = header.getText("Value");
      // A header with text in its Value is taken as a value or reference of type IXml.
      if (headerValue != null && !headerValue.equals(""))
      {
        scmd.addSOAPHeader(IndirectRefsHelper.makeGetReferenceMethod(webApp, headerValue, "IXml"));
      }
      else
      {
        // literal xml in the value is stored in a hidden variable
        i ++;
        String vname = "_" + _builderInputs.getString("Name", null) + "_soaphdr" + i;
        Variable v = createVariableForXMLValue(_webapp, vname, header);

        // No XML under Value, or no Value element at all, is an error that stops reading the
        // remaining headers.
        if (v == null)
        {
          addError(Messages.getString("ServiceCallBuilder.header_values_cannot_be_left_blank_!_281") + header);
          return;
        }

        // The header then refers to the hidden variable, for example ${Variables/_Quote_soaphdr1}.
        scmd.addSOAPHeader("${Variables/" + vname + "}");
      }
      header = headers.getNextSiblingElement();
    }
  }

  static Variable createVariableForXMLValue(WebApp webapp, String vname, IXml xmlBuilderData)
  {
    try {
      // A NullPointerException while reaching the value is caught and gives null, as does a Value
      // with no child element; only the first child element is stored.
      IXml vv = xmlBuilderData.findElement("Value");
      IXml vdata = vv.getFirstChildElement();
      if (vdata == null)
        return null;

      // The variable is created only after XML has been found, and it is hidden and typed XMLData.
      Variable v = webapp.addVariable(vname, "XMLData");
      v.setValue(vdata);
      v.setHidden(true);
      return v;
    }
    catch (NullPointerException npe)
    {
      return null;
    }
  }

  private void setHTTPHeaders(WebApp webApp, ServiceCallMethodsData scmd)
  {
    // The HTTP header input is shared by the SOAP, WSDL and HTTP call types.
    String s =  getBuilderInputString(TAG_HTTP_HEADERS);
    if (s == null)
      return;

    if (s.startsWith("${"))
    {
      // A single reference supplies all the headers and is stored with an empty header name.
      scmd.addHTTPHeader("", IndirectRefsHelper.makeGetReferenceMethod(webApp, s, "com.valvatia.util.IXml"));
      return;
    }

    IXml hdrs = null;

    try {
      hdrs = XmlUtil.parseXml(s);
    }
    catch (IOException ioe)
    {
      addError(Messages.getString("ServiceCallBuilder.exception_caught_parsing_HTTP_header_inputs_!_287"));
      return;
    }

    // <header>
    //   <Name>User-Agent</Name>
    //   <Class>java.lang.String</Class>
    //   <Value>${Variables/myvalue}</Value>
    // </header>

    Iterator iter = hdrs.getChildren().iterator();
    while (iter.hasNext())
    {
      IXml hdr = (IXml)iter.next();
      String hdrName = hdr.getText("Name");
      // Each header needs a name and a value; the first blank one adds an error and ends the loop,
      // keeping the headers already added.
      if (hdrName == null || hdrName.equals(""))
      {
        addError(Messages.getString("ServiceCallBuilder.header_names_cannot_be_left_blank_!_290"));
        break;
      }
      String hdrValue = hdr.getText("Value");
      if (hdrValue == null || hdrValue.equals(""))
      {
        addError(Messages.getString("ServiceCallBuilder.header_values_cannot_be_left_blank_!_293"));
        break;
      }
      // Header values are typed java.lang.String.
      scmd.addHTTPHeader(hdrName, IndirectRefsHelper.makeGetReferenceMethod(webApp, hdrValue, "java.lang.String"));
    }
  }

   /**
   * This method is used to populate the cookie values for the request.
   *
   * @param webApp The WebApp object used for calling the references helper.
   * @param scmd The ServiceCallMethodsData object used to store all the inputs
   *             for the service call.
   */
  private void setCookies(WebApp webApp, ServiceCallMethodsData scmd)
  {
    // Gets the string value for the cookie list
    String s =  getBuilderInputString(TAG_HTTP_COOKIES);
    // No cookie input means no cookies.
    if (s == null)
      return;


    if (s.startsWith("${"))
    {
      // If someone uses a reference for all of the cookie values, pass that reference on.
      scmd.addCookie(IndirectRefsHelper.makeGetReferenceMethod(webApp, s, "com.valvatia.util.IXml"));
      return;
    }

    IXml cookies = null;

    try
    {
      // Parse the string into an IXml object (containing multiple cookies).
      cookies = XmlUtil.parseXml(s);
    }
    catch (IOException ioe)
    {
      // A parse failure adds an error, and no cookie is added.
      addError("exception caught parsing HTTP cookie inputs!");
      return;
    }

    // <header>
    //   <Name>cookie_name</Name>
    //   <Value>${_builderName_cookie_1}</Value>
    // </header>

    Iterator iter = cookies.getChildren().iterator();
    while (iter.hasNext())
    {
      IXml cookie = (IXml)iter.next();

      String cookieValue = cookie.getText("Value");
      // The first blank cookie value adds an error and ends the loop; cookie names are not read
      // here.
      if (cookieValue == null || cookieValue.equals(""))
      {
        addError(Messages.getString("ServiceCallBuilder.cookie_values_cannot_be_left_blank_!_300"));
        break;
      }

      // A referenced cookie value is typed Object, a literal one String.
      if (cookieValue.startsWith("${"))
        scmd.addCookie(IndirectRefsHelper.makeGetReferenceMethod(webApp, cookieValue, "java.lang.Object"));
      else
        scmd.addCookie(IndirectRefsHelper.makeGetReferenceMethod(webApp, cookieValue, "java.lang.String"));
    }
  }

  private void setHTTPInputs(WebApp webApp, ServiceCallMethodsData scmd)
  {
    // A missing URL is an error; the Http URL property below is set either way.
    String url = getBuilderInputString(TAG_HTTP_URL);
    if (url != null && !url.equals(""))
      scmd.setURL(IndirectRefsHelper.makeGetReferenceMethod(webApp, url, "java.lang.String"));
    else
      addError(Messages.getString("ServiceCallBuilder.URL_is_required_305"));

    dataService.putProperty("Http URL", url);
    
    String timeout = getBuilderInputString(TAG_TIMEOUT);
    if (timeout != null && !timeout.equals(""))
      scmd.setTimeout(IndirectRefsHelper.makeGetReferenceMethod(webApp, timeout, "java.lang.String"));

    String debug = getBuilderInputString(TAG_DEBUG_CHECKBOX);
    if (debug != null && !debug.equals("false"))
      scmd.setLogLevel(debug);

    String wrap = getBuilderInputString(TAG_HTTP_WRAP_REPLY);
    // Wrapping the reply in an HTML document tag is on unless the input is exactly "false".
    scmd.setAddHtmlDocTagWrapper(true);
    if (wrap != null && wrap.equals("false"))
      scmd.setAddHtmlDocTagWrapper(false);

    String getPost = getBuilderInputString(TAG_HTTP_REQUEST_TYPE);
    // The request type is stored as given, not as a reference.
    if (getPost != null && !getPost.equals(""))
      scmd.setHTTPRequestType(getPost);

    String ctype = getBuilderInputString(TAG_HTTP_FORCE_CONTENT_TYPE);
    if (ctype != null && !ctype.equals(""))
      scmd.setContentType(IndirectRefsHelper.makeGetReferenceMethod(webApp, ctype, "java.lang.String"));

    // HTTP arguments are read without types, so every value is a String.
    setDummyResult(webApp, scmd, "java.lang.Object");
    setArgs(webApp, scmd, TAG_HTTP_ARGS, false);

    // Cookies are read only for HTTP calls.
    setCookies(webApp, scmd);

    setHTTPHeaders(webApp, scmd);

    setBasicAuth(webApp, scmd);

    setProxyStuff(webApp, scmd);

    // Any error added while reading the HTTP inputs aborts generation here.
    if (_error)
      throw new RuntimeException(Messages.getString("ServiceCallBuilder.error_in_inputs_314"));
  }

  private void setBasicAuth(WebApp webApp, ServiceCallMethodsData scmd)
  {
    String val = getBuilderInputString(TAG_BASIC_AUTH_USER);
    // Authentication is set only when a user input exists, even an empty one; the password is then
    // read and stored, and a null password is passed on as null.
    if (val != null)
    {
      // unobscure values if obscured
      if (val != null && val.startsWith("{obs}"))
        val = BSConfig.unObscureValue(val.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
      // Obscured values are unobscured before they are stored, as in setProxyStuff.
      scmd.setBasicAuthUser(IndirectRefsHelper.makeGetReferenceMethod(webApp, val, "java.lang.String"));

      val = getBuilderInputString(TAG_BASIC_AUTH_PASSWORD);
      if (val != null && val.startsWith("{obs}"))
        val = BSConfig.unObscureValue(val.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
      scmd.setBasicAuthPassword(IndirectRefsHelper.makeGetReferenceMethod(webApp, val, "java.lang.String"));

    }
  }

  private String getBuilderInputString(String tagname)
  {
    // Every input read goes through here; a missing input comes back as the null default.
    return _builderInputs.getString(tagname, null);
  }

  private int getBuilderInputInt(String tagname)
  {
    String s = getBuilderInputString(tagname);
    // A missing or empty value gives 0; other text that is not a number throws
    // NumberFormatException to the caller.
    if (s == null || s.equals(""))
      return 0;
    return Integer.parseInt(s);
  }


  /**
   * Creates a new instance, as required of an exemplar used by the Builder framework.
   */
  public Object newInstance()
  {
    // Gives a separate instance whose fields start at their defaults.
    return new ServiceCallBuilder();
  }

  /** @param type the type name, ie what would follow after ":" in an XML schema type name */
   public static String getClassForType(String type)
   {
     // Matches schema type names in any case, so Int gives java.lang.Integer and decimal gives
     // java.math.BigDecimal.
     if (type.equalsIgnoreCase("string"))
       return "java.lang.String";
     else if (type.equalsIgnoreCase("boolean"))
       return "java.lang.Boolean";
     else if (type.equalsIgnoreCase("int") || type.equalsIgnoreCase("integer"))
       return "java.lang.Integer";
     else if (type.equalsIgnoreCase("float"))
       return "java.lang.Float";
     else if (type.equalsIgnoreCase("double"))
       return "java.lang.Double";
     else if (type.equalsIgnoreCase("long"))
       return "java.lang.Long";
     else if (type.equalsIgnoreCase("short"))
       return "java.lang.Short";
     else if (type.equalsIgnoreCase("decimal"))
       return "java.math.BigDecimal";
     else
     {
       // anyType, arrays and hex types map to Object; any other type is treated as complex.
       if (type.equalsIgnoreCase("anytype") || type.startsWith("ArrayOf") || type.startsWith("hex"))
         return "java.lang.Object";
       // ArrayOfString and hexBinary give java.lang.Object, while a name such as Address gives
       // com.valvatia.util.IXml.
       return "com.valvatia.util.IXml";
     }
   }

  /**
   * Returns the schema path of the given element in the schemas matching the reply namespace.
   * If the element is not found, the original name passed in is returned.
   */
  public static String fixupElementPath(IXml schemasX, String elementname, String replynamespace, String wsdlUrl)
  {
      // A null schemas element returns the name unchanged; any exception while parsing a schema or
      // an import is logged, and the name is also returned unchanged.
      try
        {

          // NOTE: don't call processSchemas since we don't want to create the webApp's schemas yet.

          if (schemasX == null)
                return elementname;

          // Schemas are parsed locally with the WSDL folder as their import base; nothing is added
          // to a web app.
          Iterator schemas = schemasX.getChildren().iterator();

          String toplevelLoc = getLocationFromURL(wsdlUrl);

          while (schemas.hasNext())
          {
              IXml schemaIXml = (IXml)schemas.next();
              com.valvatia.xml.schema.Schema schema = new com.valvatia.xml.schema.Schema(schemaIXml.toString(),
                                                                              toplevelLoc);

              String schemaNamespace = schema.getTargetNamespace();

              // A null reply namespace accepts every schema; otherwise only schemas with exactly
              // that target namespace are searched.
              if (replynamespace == null || (schemaNamespace != null && schemaNamespace.equals(replynamespace)))
              {
                  // The first schema, in document order, that finds the element name supplies the
                  // path.
                  String path = schema.findName(elementname);
                  if (path != null)
                  {
                      return path;
                  }
                  else
                  {
                      // When the schema itself lacks the name, its imports are searched, skipping
                      // any whose location equals the WSDL folder; the same namespace rule applies
                      // to each import.
                      Iterator importIter = schema.getSchemaImportURIs();
                      while (importIter.hasNext())
                      {
                          String loc = (String)importIter.next();
                          if (!loc.equals(toplevelLoc))
                          {
                              String source = schema.getSchemaImportSource(loc);
                              schemaIXml = XmlUtil.parseXml(source);
                              com.valvatia.xml.schema.Schema importedSchema = new com.valvatia.xml.schema.Schema(schemaIXml.toString(),
                                                                              toplevelLoc);
                              schemaNamespace = importedSchema.getTargetNamespace();
                              if (replynamespace == null || (schemaNamespace != null && schemaNamespace.equals(replynamespace)))
                              {
                                  path = importedSchema.findName(elementname);
                                  if (path != null)
                                  {
                                      return path;
                                  }
                              }
                          }
                      }
                  }
              }
          }
          // With no match anywhere, the name is returned as it was passed in.
          return elementname;
      }
      catch (Exception e)
      {
          LogEvent.writeLogEntry(Severity.ERROR,Component.ALL,e);
          return elementname;
      }
  }


  // the web app that the service application is written for.
  private WebApp _webapp = null;
}
