/*
 * Turns this builder's own inputs into a fresh BuilderInputs keyed the way ServiceCallBuilder
 * expects, then hands generation over to that builder through genContext.invokeBuilder.
 * doBuilderCall picks one input mapper by the ServiceCallType input: WSDL, SOAP, HTTP or Local.
 * The WSDL and Local paths first get an IXml description of the operation from WSDLInfo. The
 * mappers share the webApp and builder inputs through the two instance fields, so they only work
 * after doBuilderCall has set those fields. If anything throws, the error is logged and added to
 * the builder call. At design time or with ContinueOnError it is kept in generated variables by
 * saveErrorInfo; otherwise it is rethrown as a RuntimeException.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.wsdl.WSDLInfo;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.util.Iterator;

/** This builder looks at the ServiceCallType builder input and
  * calls the service call builder with inputs prepared for that type.
  * 
  * When the service call fails and generation is allowed to go on,
  * it adds a linked java object variable named after the builder call,
  * an OnWebAppLoad handler that creates a
  * com.valvatia.builders.webapp.methods.ServiceCallAntiMethods helper
  * for each user and stores it in that variable, and a session
  * reply variable ("name_reply") that holds the error.
  * The generated handler looks like this:
  * <PRE>
  * helper.init( webAppAccess, "foobar_reply" );
  * com.valvatia.webapp.Variable ljo = webAppAccess.getVariables().getVariable("foobar");
  * ljo.setValue(helper);
  * </PRE>
  * In the example above, 'foobar' is the linked java object variable
  * that holds the method helper. The 'foobar_reply' is the name
  * of the reply variable.
  */
public class ProfiledServiceCallBuilder implements WebAppBuilder, IExemplar {

  /**
   * Overwritten at the start of each doBuilderCall; resolveVariable reads variables from it and
   * setWSDLArgs creates variables in it.
   */
  private WebApp _webApp = null;
  /**
   * The caller's inputs, also overwritten on each call; every set* mapper and
   * getResolvedBuilderInput reads source values from here rather than taking them as parameters.
   */
  private BuilderInputs _builderInputs = null;

    /**
     * Handler body only up to the opening quote of the reply-variable argument of helper.init.
     * saveErrorInfo appends the reply name, closes that call, adds the line that declares ljo, and
     * then appends the trailer. The comment text inside the string ends up as a comment in the
     * generated handler.
     */
    private static final String ONLOADHANDLER_HEADER =
        "{\n"
      + "  // this is an OnModelLoad event handler, and it's how we make sure \n"
      + "  // that every user (every session thread) gets their own unique \n"
      + "  // service call LJO so it can be stateful - so runtime code can call \n"
      + "  // setTimeout etc and the object can hold the value safely until \n"
      + "  // the invoke is called. Instantiating the LJO in the regen would mean \n"
      + "  // that it would have to be stateless since there would be one instance \n"
      + "  // shared by all users of that profile. \n"
      + "  com.valvatia.builders.webapp.methods.ServiceCallAntiMethods helper = new com.valvatia.builders.webapp.methods.ServiceCallAntiMethods();\n"
      + "  helper.init( webAppAccess, \""; // foobar_reply
    /**
     * Closes the quoted variable name passed to getVariable, stores the helper in the variable and
     * closes the block. For builder name "foobar" the assembled body calls
     * helper.init(webAppAccess, "foobar_reply"), looks up variable "foobar" and sets the helper
     * into it.
     */
    private static final String ONLOADHANDLER_TRAILER =
        "\");\n"
      + "  ljo.setValue(helper);\n"
      + "}\n"
      ;

  /**
   * Entry point: builds targetInputs from this call's inputs by service type, then invokes
   * ServiceCallBuilder with the same builderCall.
   */
  public void doBuilderCall(
    GenContext      genContext,
    WebApp          webApp,
    BuilderCall     builderCall,
    BuilderInputs   builderInputs
  ) {
    _webApp = webApp;
    _builderInputs = builderInputs;

    // Declared outside the try so the catch can pass it to saveErrorInfo; it is still null if the
    // failure happens before makeBuilderInputs returns.
    BuilderInputs targetInputs = null;
    try {
      // Type names are matched case-sensitively, except "Local", which uses equalsIgnoreCase.
      String type = getResolvedBuilderInput( "ServiceCallType", null );
      targetInputs = genContext.makeBuilderInputs();

      if ( type.equals( "WSDL" )) {
        IXml wsdlInfo = null;
        // The WSDL is fetched when generating at design time, or at any time if DesignTimeOnly is
        // false; otherwise the IXml saved earlier under "wsdlinfo" is reused and no fetch is made.
        if (genContext.isDesignTime() 
            || !builderInputs.getBoolean("DesignTimeOnly", false)) {
          // fetch the WSDL info and keep it in the builder inputs
          String WSDL_URL = getResolvedBuilderInput( "WSDL_URL", null );
          // Tracing output is printed only when the webApp has a valvatia.DebugTracing property,
          // whatever its value.
          if (_webApp.getProperty("valvatia.DebugTracing") != null) {
            System.out.println("fetching WSDL: " + WSDL_URL);
          }
          String basicAuthUser = getResolvedBuilderInput( "WSDL_BasicAuthUser", null );
          String basicAuthPasswd = getResolvedBuilderInput( "WSDL_BasicAuthPasswd", null );
          String desiredOperation = getResolvedBuilderInput( "WSDL_DesiredOperation", null );
          WSDLInfo wi = new WSDLInfo();
          wsdlInfo = wi.getInfoFromURL(WSDL_URL,basicAuthUser,basicAuthPasswd,desiredOperation);
          // Saving the fetched description in the caller's inputs is what the DesignTimeOnly
          // branch reads back on later generations.
          builderInputs.setObject("wsdlinfo", wsdlInfo);
        } else {
          // design-time-only WSDL: use the info saved at design time
          wsdlInfo = (IXml) builderInputs.getObject("wsdlinfo", null);
        }
        setWSDLInputs(targetInputs, wsdlInfo);
      }
      else if ( type.equals( "SOAP" )) {
        setSOAPInputs(targetInputs);
      }
      else if ( type.equals( "HTTP" )) {
        setHTTPInputs(targetInputs);
      }
      else if ( type.equalsIgnoreCase( "Local" )) {
        // For a local service the description comes from a model path rather than a URL;
        // getInfoForModel fills relModelPath as an out-parameter.
        String path = getResolvedBuilderInput("LocalServiceModelPath", null);
        String desiredOperation = getResolvedBuilderInput( "WSDL_DesiredOperation", null );
        WSDLInfo wi = new WSDLInfo();
        StringBuffer relModelPath = new StringBuffer();
        IXml wsdlInfo = wi.getInfoForModel(path,desiredOperation,relModelPath);
        // Passes the model's relative file name, as filled in by getInfoForModel, through to the
        // target builder.
        targetInputs.setString("hidden_LocalServiceModelRelativeFileName", relModelPath.toString());
        setLocalInputs(targetInputs, wsdlInfo);
      }
      else
        throw new Exception( StringUtil.printf( 
          Messages.getString( "ProfiledServiceCallBuilder.Unexpected_service_call_type__16" ), // found "{0}"
          type ));

      // add these two regardless, which servicecallbuilder
      // should go look at them
      targetInputs.setString( 
        "ExamineWSDL_createInputVariables", 
        builderInputs.getString( "ExamineWSDL_createInputVariables", "false" ));

      // This input and ExamineWSDL_createInputVariables (default "false") are set for every
      // service type, after the type-specific mapping; ExamineWSDL_Bindings is always a single
      // space.
      targetInputs.setString( 
        "ExamineWSDL_Bindings", " " );

      // NOTE: here's the key call to the base service call builder - 
      // we're back to good old ServiceCallBuilder after
      // ProfiledServiceCallBuilder is done with making its 
      // BuilderInputs. 
      genContext.invokeBuilder( 
        builderCall, 
        "com.valvatia.builders.webapp.ServiceCallBuilder", 
        targetInputs );

    } catch ( Throwable e ) {
      // Any Throwable is caught, including errors thrown by ServiceCallBuilder itself, and the
      // first two steps run in every case.
      LogEvent.writeLogEntry(Severity.ERROR,Component.ALL, e);
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR, e.getMessage() );
      // Generation continues with patched-in error variables at design time or when
      // ContinueOnError is true; otherwise the failure propagates.
      if ( genContext.isDesignTime() || builderInputs.getBoolean( "ContinueOnError", false )) {
        saveErrorInfo( genContext, webApp, builderInputs, targetInputs, e );
      } else {
        RuntimeException re;
        // RuntimeExceptions are rethrown unchanged; checked exceptions and Errors are wrapped in a
        // WebAppRuntimeException with a localized message.
        if ( e instanceof RuntimeException ) {
          re = (RuntimeException) e;
        } else {
          re = new WebAppRuntimeException( e,
            Messages.getString( "ProfiledServiceCallBuilder.ProfiledServiceCallBuilder_builder_call_error.__22" ));
        }
        throw re;
      }
    }
  }

  /** Patch up enough so that the reply variable exists and holds
   * the error, and the helper variable and its load handler exist.
   */
  private void saveErrorInfo( 
    GenContext    genContext,
    WebApp        webApp,
    BuilderInputs builderInputs,
    BuilderInputs targetInputs,
    Throwable     e
  ) {
    // The raw Name input is used, not the ${Variables/...}-resolved one, so variable names follow
    // the literal input text.
    String _builderName = _builderInputs.getString( "Name", null );
    String ljoname = _builderName;
    String replyVariableName = _builderName + "_reply";

    // The helper variable, its handler and the listener are added only when no variable with the
    // builder name exists yet; the reply variable below is handled either way.
    if ( !webApp.variableExists( _builderName )) {
      // create a LJO with the builder call's name,
      // and then add in the load handler needed
      String onLoadHandlerBody = 
          ONLOADHANDLER_HEADER
        + replyVariableName
        + "\");\n"
        + "  com.valvatia.webapp.Variable ljo = webAppAccess.getVariables().getVariable(\""
        + ljoname
        + ONLOADHANDLER_TRAILER;

      // Handler method name is the builder name plus a suffix, for example "foobarOnLoadHandler".
      String onLoadHandler = _builderName+"OnLoadHandler";
      Method m = webApp.addMethod( onLoadHandler );
      m.setBody( onLoadHandlerBody );
      m.setHidden( true );

      // The linked object variable's class matches the helper class that the generated handler
      // instantiates.
      Variable ljo
        = webApp.addLinkedObjectVariable( ljoname,
          "com.valvatia.builders.webapp.methods.ServiceCallAntiMethods" );
      ljo.putProperty( "Information",
        StringUtil.printf( 
          Messages.getString( "ProfiledServiceCallBuilder.Helper_for__42" ),_builderName ));

      // Registering on OnWebAppLoad makes the handler run on each load, so each user gets a
      // separate helper instance in the variable.
      webApp.addEventListener( "OnWebAppLoad", onLoadHandler );
    }

    // make sure there's a reply variable
    Variable rv;
    // An existing reply variable is reused as is; a new one is created with type Object and
    // persist flag 2.
    if ( webApp.variableExists( replyVariableName )) {
      rv = webApp.getVariable( replyVariableName );
    } else {
      rv = webApp.addVariable( replyVariableName, "Object" );
      rv.setPersistFlag( 2 );
    }
    // The Throwable itself becomes the reply value, so runtime code reading the reply variable
    // sees the error.
    rv.setValue( e );
  }

  /** In order to have an exemplar.
    */
  public Object newInstance()
    { return new ProfiledServiceCallBuilder(); }

  /** ONLY resolve if it's a ${Variables/...} reference; such a
    * value is replaced by the value of the named variable.
    * Other values are returned as they are.
    */
  private String getResolvedBuilderInput( String name, String defaultval ) {

    // Only a value that starts with the "${Variables/" prefix is treated as a reference; null and
    // all other values, including other ${...} forms, come back unchanged.
    String val = _builderInputs.getString( name, defaultval );
    if ( val != null && val.startsWith( "${Variables/" )) {
        val = resolveVariable(val);
    }

    return val;
  }


  private String resolveVariable( String varexpr ) {
      // Reads the named variable's current value in _webApp and casts it to String.
      return (String) _webApp.getVariable(getVarName(varexpr)).getValue();
  }

  /**
   * Takes the text after the first "/" and drops the last character. For "${Variables/foo}" the
   * slash is at index 11, so substring(12, length-1) gives "foo". Text with no slash is returned
   * whole.
   */
  private String getVarName( String varexpr ) {
    int i = varexpr.indexOf( "/" );
    if ( i == -1 )
      return varexpr;
    return varexpr.substring( i+1, varexpr.length() -1 );
  }

  /**
   * Fills the WSDL-type inputs from the fetched description. Name is resolved through variables,
   * while ServiceCallType, WSDL_URL and the Override* inputs are copied raw; the Override* inputs
   * are renamed to ExamineWSDL_override*.
   */
  private void setWSDLInputs(
    BuilderInputs targetInputs,
    IXml wsdlInfo
  ) {
    targetInputs.setString("Name", 
      getResolvedBuilderInput( "Name", null ));
    targetInputs.setString("ServiceCallType", 
      _builderInputs.getString("ServiceCallType", null));

    targetInputs.setString("ExamineWSDL_URL", 
      wsdlInfo.getText("ExamineWSDL_URL"));
    targetInputs.setString("ExamineWSDL_MethodName", 
      wsdlInfo.getText("ExamineWSDL_MethodName"));
    targetInputs.setString("ExamineWSDL_MethodNamespaceURI", 
      wsdlInfo.getText("ExamineWSDL_MethodNamespaceURI"));

    targetInputs.setString("hidden_ExamineWSDL_isSOAP", 
      wsdlInfo.getText("hidden_ExamineWSDL_isSOAP"));
    targetInputs.setString("ExamineWSDL_SOAPStyle", 
      wsdlInfo.getText("ExamineWSDL_SOAPStyle"));

    setWSDLArgs(targetInputs,wsdlInfo);

    // The schema element is looked up before setWSDLReply runs, so that method receives null when
    // the description has no schemas.
    IXml schemas = wsdlInfo.findElement("hidden_ExamineWSDL_Schema");
    setWSDLReply(schemas,targetInputs,wsdlInfo);
    if (schemas != null)
      targetInputs.setObject("hidden_ExamineWSDL_Schema", schemas);
    else {
      // An empty "schemas" element is stored instead, so the target input always holds an IXml.
      targetInputs.setObject("hidden_ExamineWSDL_Schema", XmlUtil.create("schemas"));
    }

    targetInputs.setString("WSDL_URL", 
      _builderInputs.getString("WSDL_URL", null));
    targetInputs.setString("hidden_ExamineWSDL_SchemaNamespace", 
      wsdlInfo.getText("hidden_ExamineWSDL_SchemaNamespace"));
    targetInputs.setString("ExamineWSDL_SOAPAction", 
      wsdlInfo.getText("ExamineWSDL_SOAPAction"));

    // Headers, cookies and the advanced inputs share their mappers with the SOAP and HTTP paths.
    setSOAPHeaders(targetInputs);
    setHTTPHeaders(targetInputs);
    setCookies(targetInputs);
    setAdvancedInputs(targetInputs);

    targetInputs.setString("ExamineWSDL_overrideURL", 
      _builderInputs.getString("OverrideURL", null));

    targetInputs.setString("ExamineWSDL_overrideHost", 
      _builderInputs.getString("OverrideHost", null));
    targetInputs.setString("ExamineWSDL_overridePort", 
      _builderInputs.getString("OverridePort", null));
  }

  /**
   * Copies the reply namespace and name. The reply type and class are set only when
   * outputs/body/type is present; hidden_WSDL_replycount is copied in every case.
   */
  private void setWSDLReply(IXml schemas, BuilderInputs targetInputs, IXml wsdlInfo) {

      targetInputs.setString("ExamineWSDL_replynamespace", 
			     wsdlInfo.getText("outputs/body/namespace"));
    targetInputs.setString("ExamineWSDL_replyname", 
			   wsdlInfo.getText("outputs/body/name"));

      String replynamespace = wsdlInfo.getText("outputs/body/namespace");
      String replytype = wsdlInfo.getText("outputs/body/type");
      if (replytype != null) {
	  String replyclass = ServiceCallBuilder.getClassForType(replytype);
	  // Only types that map to the IXml class get their element path rewritten against the
	  // schemas, using the raw WSDL_URL input; the class is then computed again from the possibly
	  // rewritten type.
	  if (replyclass.equals("com.valvatia.util.IXml"))
	      replytype = ServiceCallBuilder.fixupElementPath(schemas, replytype,
							      replynamespace,
							      _builderInputs.getString("WSDL_URL", null));
	  targetInputs.setString("ExamineWSDL_replytype", replytype);
	  targetInputs.setString("hidden_ExamineWSDL_replyclass", 
				 ServiceCallBuilder.getClassForType(replytype));
      }

      targetInputs.setString("hidden_WSDL_replycount", 
      wsdlInfo.getText("hidden_WSDL_replycount"));
  }

  /**
   * Maps the generic inputs (URL, MethodName, MethodNamespaceURI, SchemaNamespaceURI, SOAPAction,
   * ReplyType) onto the DoNiceSOAP_* names.
   */
  private void setSOAPInputs(
    BuilderInputs targetInputs
  ) {
    targetInputs.setString("Name", 
      getResolvedBuilderInput( "Name", null ));

    targetInputs.setString("ServiceCallType", 
      _builderInputs.getString("ServiceCallType", null));
    targetInputs.setString("DoNiceSOAP_URL", 
      _builderInputs.getString("URL", null));
    targetInputs.setString("DoNiceSOAP_Method",
      _builderInputs.getString("MethodName", null));
    targetInputs.setString("DoNiceSOAP_MethodNamespace",
      _builderInputs.getString("MethodNamespaceURI", null));
    targetInputs.setString("DoNiceSOAP_SchemaNamespace", 
      _builderInputs.getString("SchemaNamespaceURI", null));
    targetInputs.setString("DoNiceSOAP_SOAPAction", 
      _builderInputs.getString("SOAPAction", null));
    targetInputs.setString("DoNiceSOAP_replyclass", 
      _builderInputs.getString("ReplyType", null));

    // The LiteralData input is copied under the check-box key as a string.
    targetInputs.setString("DoNiceSOAP_LiteralCheckBox",
      _builderInputs.getString("LiteralData", null));

    setSOAPArgs(targetInputs);
    setSOAPHeaders(targetInputs);
    setHTTPHeaders(targetInputs);

    setCookies(targetInputs);
    setAdvancedInputs(targetInputs);
  }

  /**
   * Maps URL, HTTP_RequestType and ForceContentType onto DoHTTP_* names. There are no SOAP headers
   * on this path.
   */
  private void setHTTPInputs(
    BuilderInputs targetInputs
  ) {
    targetInputs.setString("Name", 
      getResolvedBuilderInput( "Name", null ));

    targetInputs.setString("ServiceCallType", 
      _builderInputs.getString("ServiceCallType", null));

    targetInputs.setString("DoHTTP_URL", 
      _builderInputs.getString("URL", null));
    targetInputs.setString("DoHTTP_RequestType", 
      _builderInputs.getString("HTTP_RequestType", null));
    targetInputs.setString("DoHTTP_ForceContentType", 
      _builderInputs.getString("ForceContentType", null));

    setHTTPArgs(targetInputs);
    setHTTPHeaders(targetInputs);

    setCookies(targetInputs);
    setAdvancedInputs(targetInputs);
  }

  /**
   * Local services get a subset of the WSDL mapping: no URL, SOAP action, headers, cookies or
   * override inputs, only the advanced inputs.
   */
  private void setLocalInputs(
          BuilderInputs targetInputs,
          IXml wsdlInfo
  ) {
    targetInputs.setString("Name", 
                           getResolvedBuilderInput( "Name", null ));
    targetInputs.setString("ServiceCallType", 
                           _builderInputs.getString("ServiceCallType", null));

    targetInputs.setString("ExamineWSDL_MethodName", 
                           wsdlInfo.getText("ExamineWSDL_MethodName"));

    setWSDLArgs(targetInputs,wsdlInfo);

    IXml schemas = wsdlInfo.findElement("hidden_ExamineWSDL_Schema");
    setWSDLReply(schemas,targetInputs,wsdlInfo);
    if (schemas != null)
      targetInputs.setObject("hidden_ExamineWSDL_Schema", schemas);
    else
      targetInputs.setObject("hidden_ExamineWSDL_Schema", XmlUtil.create("schemas"));

    targetInputs.setString("hidden_ExamineWSDL_SchemaNamespace", 
                           wsdlInfo.getText("hidden_ExamineWSDL_SchemaNamespace"));

    setAdvancedInputs(targetInputs);
  }

  /** WSDL Args are passed as a separate IXml. 
   * In the target BuilderInputs, they're:
    * hidden_WSDL_argcount
    * ExamineWSDLargname_1
    * ExamineWSDLargtype_1
    * hidden_ExamineWSDLargclass_1
    * ExamineWSDLargdoc_1
    * hidden_WSDL_argschematypename_1
    * hidden_ExamineWSDLargnamespace_1
    * ExamineWSDLargval_1
    */
  private void setWSDLArgs(
    BuilderInputs targetInputs,
    IXml wsdlInputs
  ) {
    // The count is copied as text; "0" skips all argument inputs.
    String argcount = wsdlInputs.getText( "hidden_WSDL_argcount" );
    targetInputs.setString( "hidden_WSDL_argcount", argcount );
    if ( argcount.equals( "0" ))
      return;
    IXml wsdlargs = wsdlInputs.findElement( "inputs" );

    // the custom UI provides these - format is:
    // <Args>
    //   <Argument>
    //     <Name>foobar</Name>
    //     <Type>IXml</Type>
    //     <Value>
    //       ... xml of some type ...
    //   </Argument>
    //   ... or for scalars ...
    //   <Argument>
    //     <Name>foobar</Name>
    //     <Value type="String">some value here</Value>
    //   </Argument>
    // <Args>
    IXml argvalues = (IXml) _builderInputs.getObject("Args",null);
    // With no Args input, only the count is set and no per-argument inputs are written.
    if ( argvalues == null )
        return;

    // i is 1-based and follows the order of the description's input children; the second child
    // yields ExamineWSDLargname_2, ExamineWSDLargtype_2 and so on.
    Iterator wsdliter = wsdlargs.getChildren().iterator();
    int i = 0;
    while ( wsdliter.hasNext() ) {
      i++;
      IXml wsdlarg = (IXml) wsdliter.next();
      String argname = wsdlarg.getText( "name" );
      targetInputs.setString( "ExamineWSDLargname_"+i, argname );

      String argtype = wsdlarg.getText( "type" );
      targetInputs.setString( "ExamineWSDLargtype_"+i, argtype );
      targetInputs.setString( "hidden_ExamineWSDLargclass_"+i, 
        ServiceCallBuilder.getClassForType(argtype));
      targetInputs.setString( "ExamineWSDLargdoc_"+i, wsdlarg.getText( "doc" ));

      targetInputs.setString( 
          "hidden_WSDL_argschematypename_"+i, 
          wsdlarg.getText( "schemaTypeName" ));

      targetInputs.setString( 
          "hidden_ExamineWSDLargnamespace_"+i, 
          wsdlarg.getText( "namespace" ));

      // <Argument>
      //   <Name>quoteTo</Name>
      //   <Value type="String">${Variables/someVariable}</Value>
      // </Argument>
      IXml val = argvalues.findElement( "Argument/[Name="+argname+"]/.." );
      // Args are matched to WSDL inputs by name. An input with no matching Argument gets no
      // ExamineWSDLargval_i entry.
      if ( val != null ) {
          String s = val.getText("Value");
        // Non-empty Value text is used as is, so a ${Variables/...} reference passes through
        // unresolved.
        if (s != null && !s.equals("")) {
            targetInputs.setString("ExamineWSDLargval_"+i, s);
        }
        else {
            // no text value: put the XML value in a variable and reference it
            String vname = "_"+ _builderInputs.getString( "Name", null )+"_"+argname;
            // An Argument without text is stored in a new variable, and the value becomes a
            // reference to it. For builder "quote" and argument "quoteTo" the variable is
            // "_quote_quoteTo" and the value is "${Variables/_quote_quoteTo}".
            Variable v = ServiceCallBuilder.createVariableForXMLValue(_webApp,vname,val);
            // When no variable is returned, the argument value is left unset.
            if (v != null) {
                targetInputs.setString("ExamineWSDLargval_"+i, 
                                       "${Variables/"+vname+"}");
		}
	}
      }
    }
  }

  /**
   * The whole Args element is cloned into one input rather than split per argument.
   */
  private void setSOAPArgs(
    BuilderInputs targetInputs
  ) {
    IXml x = (IXml) _builderInputs.getObject("Args",null);
    if ( x != null ) {
      targetInputs.setObject( "DoNiceSOAP_args", x.cloneElement());
    }
  }

  private void setSOAPHeaders(
    BuilderInputs targetInputs
  ) {
    // Style defaults to "Table": Table style copies a clone of the IXml; any other style copies
    // the raw string input. A missing source leaves the target unset.
    String style = _builderInputs.getString("SOAPHeadersInputStyle","Table");
    if ( style.equals( "Table" )) {
      IXml x = (IXml) _builderInputs.getObject("SOAPHeaders",null);
      if ( x != null )
        targetInputs.setObject( "DoNiceSOAP_headers", x.cloneElement());
    } else {
      String s = _builderInputs.getString("SOAPHeaders_String",null);
      if ( s != null )
        targetInputs.setObject( "DoNiceSOAP_headers", s );
    }
  }

  private void setHTTPArgs(
    BuilderInputs targetInputs
  ) {
    IXml x = (IXml) _builderInputs.getObject("Args",null);
      if ( x != null )
        targetInputs.setObject( "DoHTTP_args", x.cloneElement());
  }

  private void setHTTPHeaders(
    BuilderInputs targetInputs
  ) {
    // Uses the same Table-versus-string rule as the SOAP headers, keyed by HTTPHeadersInputStyle.
    String style = _builderInputs.getString("HTTPHeadersInputStyle","Table");
    if ( style.equals( "Table" )) {
      IXml x = (IXml) _builderInputs.getObject("HTTPHeaders",null);
      if ( x != null )
        targetInputs.setObject( "DoHTTP_headers", x.cloneElement());
    } else {
      String s = _builderInputs.getString("HTTPHeaders_String",null);
      if ( s != null )
        targetInputs.setObject( "DoHTTP_headers", s );
    }
  }

  private void setCookies(
    BuilderInputs targetInputs
  ) {
    // Cookies go to DoHTTP_cookies for the WSDL, SOAP and HTTP paths alike, using the same
    // Table-versus-string rule.
    String style = _builderInputs.getString("CookiesInputStyle","Table");
    if ( style.equals( "Table" )) {
      IXml x = (IXml) _builderInputs.getObject("Cookies",null);
      if ( x != null ) {
        targetInputs.setObject( "DoHTTP_cookies", x.cloneElement());
      }
    } else {
      String s = _builderInputs.getString("Cookies_String",null);
      if ( s != null ) {
        targetInputs.setObject( "DoHTTP_cookies", s );
      }
    }
  }

  /**
   * Copied as strings under the same names; an input that is not set is passed on as null.
   */
  private void setAdvancedInputs(
    BuilderInputs targetInputs
  ) {
    targetInputs.setString("DebugCheckBox", 
      _builderInputs.getString("DebugCheckBox", null));
    targetInputs.setString("StubResult", 
      _builderInputs.getString("StubResult", null));
    targetInputs.setString("Timeout", 
      _builderInputs.getString("Timeout", null));
    targetInputs.setString( "BasicAuth_Username", 
      _builderInputs.getString("BasicAuth_Username", null));
    targetInputs.setString( "BasicAuth_Password", 
      _builderInputs.getString("BasicAuth_Password", null));
  }

  /**
   * Empty; the body does nothing and nothing in this class calls it.
   */
  protected void checkOperationSpecified(GenContext genContext, BuilderCall builderCall) {
  }
}
