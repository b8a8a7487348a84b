/*
 * Runs one configured service call for a web application, as a SOAP request, a plain HTTP request
 * or a call to a local model, and stores the reply in the webapp's variables. init copies the
 * settings from a ServiceCallMethodsData object held in a webapp variable, and it must run before
 * invoke. Most settings are names of webapp methods, and each call runs them through
 * webapp.callMethod, so URLs, arguments, headers and credentials are read fresh every time. invoke
 * clears the previous reply state and calls invokeInternal by name through the webapp.
 * invokeInternal then picks doSOAPRequest, doHTTPRequest or doLocalServiceRequest by _requestType,
 * and invoke publishes the result and any SOAP reply headers. When a stub result method is set,
 * its value replaces the real request on every path.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.ParserException;
import com.valvatia.util.soap.SOAPRequest;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.util.LocalServiceCall;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * An instance holds one configured call, and its reply fields are overwritten on each invocation,
 * so they describe only the most recent call.
 */
public class ServiceCallMethods {

  /**
   * Variable that receives the main result. Extra SOAP reply values go to this name with 1, 2, …
   * appended.
   */
  private String _replyVariableName= null;
  private String _replyHeadersVariableName= null;

  public static final String SOAP_REQUEST= "SOAP";
  public static final String HTTP_REQUEST= "HTTP";
  public static final String LOCAL_REQUEST= "LOCAL";

  /**
   * A method name when _isURLaMethodName is true, which init sets for SOAP and HTTP, and then
   * evaluated per call. doSOAPRequest evaluates it as a method name in every case.
   */
  private String _url= null;
  /**
   * Method names that take precedence over _url in SOAP calls. The host and port overrides are
   * applied after the URL is set.
   */
  private String _UIoverrideURL= null;
  private String _UIoverrideHost= null;
  private String _UIoverridePort= null;
  /**
   * Method name yielding the timeout string. When it is null, both SOAP and HTTP requests get "0".
   */
  private String _timeout= null;
  private String _modelName= null;
  private String _profile= null;
  private String _methodName= null;
  private String _methodNamespace= null;
  private String _schemaNamespace= null;
  private String _SOAPAction= null;
  private boolean _isSOAPDocumentStyle= false;
  /**
   * ServiceCallMethodsDataArg entries in call order. In all three request paths a null entry ends
   * argument processing.
   */
  private Vector _args= new Vector();
  /**
   * Each entry is a method name whose result may be an IXml "top" list, a single cookie string or
   * a List of cookie strings; see addCookies.
   */
  private Vector _cookies= new Vector();
  /**
   * Filled only by a real (non-stub) HTTP call, and returned by getCookies.
   */
  private Vector _responseCookies= null;
  private Vector _SOAPheaders= new Vector();
  /**
   * Maps a header name to the method that produces its value. An IXml result instead supplies its
   * own names; see addHTTPHeaders.
   */
  private HashMap _HTTPheaders= new HashMap();
  private String _requestType= null;
  private String _httpRequestType= null;
  private String _basicAuthUser= null;
  private String _basicAuthPassword= null;
  private String _proxyHost= null;
  private String _proxyPort= null;
  private String _proxyUser= null;
  private String _proxyPassword= null;
  private String _contentType= null;
  private String _responseContentType= null;
  private boolean _parseAll= true;
  private boolean _followRedirect= true;

  /**
   * Reset at the start of each HTTP call, so a failed call does not leave the previous document
   * behind.
   */
  private IXml _htmlDocument= null;
  private Object _replyObject= null;
  private boolean _isURLaMethodName= false;
  /**
   * Method name. When it is non-null, every request path returns that method's value and sends
   * nothing.
   */
  private String _stubResult= null;

  private String _SOAPEncodingStyle= null;

  private String _replyName= null;
  private String _replyType= null;
  private String _complexReplyType= null;
  private String _complexReplyNamespace= null;

  /**
   * Set only by a non-stub SOAP call and cleared by invoke, so stale headers are never
   * republished.
   */
  private IXml _replyHeaders= null;

  /**
   * Captured only after a real SOAP invoke. Stub calls leave the previous envelopes in place.
   */
  private String _requestEnvelope= null;
  private String _responseEnvelope= null;
  private String _ljoName=null;
  // default add the html system wrapper
  private boolean _addHtmlDocTagWrapper= true;

  /**
   * Only handed to SOAPRequest. The HTTP and local paths ignore it.
   */
  private boolean _forceStringReturnToIXML= false;
  
  private IXml _operationInfo = null;
    
  /**
   * Logging is controlled by _logLevel: "false" logs nothing extra, "all" adds detailed tracing.
   */
    private String _logLevel = "false";
    
  /**
   * Both helpers are obtained again on every invokeInternal call. The debug helper exists only
   * when _logLevel is "all".
   */
  private LogCategory logInfoTracingHelper= null;
  private LogCategory logDebugTracingHelper= null;

  public ServiceCallMethods() {}

  /**
   * Reads the ServiceCallMethodsData stored under dataVariableName; that variable must hold one.
   * The two reply names are stored as given, and the call settings are copied by reference from
   * scmd.
   */
  public void init(WebAppAccess webapp, String dataVariableName, String replyVariableName, String replyHeadersVariableName) {
    ServiceCallMethodsData scmd= (ServiceCallMethodsData) webapp.getVariables().getObject(dataVariableName);
    this._replyVariableName= replyVariableName;
    this._replyHeadersVariableName= replyHeadersVariableName;
    this._requestType= scmd.getRequestType();
    // A LOCAL call needs only a model name and profile. Every other type reads the remote
    // settings, and invokeInternal later rejects types other than SOAP and HTTP.
    if (!_requestType.equals(LOCAL_REQUEST)) {
      this._url= scmd.getURL();
      // Remote URLs are always treated as method names once init runs. The literal-URL branch in
      // doHTTPRequest is reached only when init was not called for that value.
      this._isURLaMethodName= true;
      this._timeout= scmd.getTimeout();
      this._schemaNamespace= scmd.getSchemaNamespace();
      this._methodNamespace= scmd.getMethodNamespace();
      this._SOAPAction= scmd.getSOAPAction();
      this._cookies= scmd.getCookies();
      this._SOAPheaders= scmd.getSOAPHeaders();
      this._HTTPheaders= scmd.getHTTPHeaders();
      this._httpRequestType= scmd.getHTTPRequestType();
      this._basicAuthUser= scmd.getBasicAuthUser();
      this._basicAuthPassword= scmd.getBasicAuthPassword();
      this._proxyHost= scmd.getProxyHost();
      this._proxyPort= scmd.getProxyPort();
      this._proxyUser= scmd.getProxyUser();
      this._proxyPassword= scmd.getProxyPassword();
      this._contentType= scmd.getContentType();
      this._parseAll= scmd.getParseAll();
      this._followRedirect= scmd.getFollowRedirect();
      this._isSOAPDocumentStyle= scmd.isSOAPDocumentStyle();

      _addHtmlDocTagWrapper= scmd.getAddHtmlDocTagWrapper();

      _SOAPEncodingStyle= scmd.getSOAPEncodingStyle();

      this._UIoverrideURL= scmd.getOverrideURL();
      this._UIoverrideHost= scmd.getOverrideHost();
      this._UIoverridePort= scmd.getOverridePort();

      this._replyName= scmd.getReplyName();
      this._replyType= scmd.getReplyType();
      this._complexReplyType= scmd.getComplexReplyType();
      this._complexReplyNamespace= scmd.getComplexReplyNamespace();
      this._operationInfo = scmd.getOperationInfo();
    }
    else {
      this._modelName= scmd.getModelName();
      this._profile= scmd.getProfile();
    }
    
    // These settings apply to all request types, so they are read outside the branch.
    _logLevel = scmd.getLogLevel();
    this._methodName= scmd.getMethodName();
    this._args= scmd.getArgs();
    this._stubResult= scmd.getStubResult();

    this._ljoName = scmd.getLJOName();
  }

    
  /**
   * Turning logging on raises only null or "false" to "true", so an existing "all" is kept.
   * Turning it off always forces "false": for example "all" followed by setLogRequest(false) gives
   * "false".
   */
  public void setLogRequest(boolean b) {
    if(b && (_logLevel == null || _logLevel.equalsIgnoreCase("false")))
      _logLevel="true";
    if (!b)
      _logLevel="false";
  }
    
    public void setLogLevel(String level) {
        _logLevel = level;
    }


  public void setForceStringReturnToIXML(boolean b) {
    _forceStringReturnToIXML= b;
  }

  /**
   *If set will be used as the operation result and no ServiceCall actually made.
   */
  public void setStubResult(String stubMethod) {
    _stubResult= stubMethod;
  }

  public void setAddHtmlDocumentWrapper(boolean b) {
    _addHtmlDocTagWrapper = b;
  }

  /**
   * Dispatches on _requestType and returns the raw result. Any exception, including the
   * unsupported-type error, leaves as a WrappedException. Elapsed time is logged only at level
   * "all".
   */
  public Object invokeInternal(WebAppAccess webapp) {
    Object o = null;
    try {

      long tm1= System.currentTimeMillis();
      
      logInfoTracingHelper = LogCategory.getInfoLevelInstance("valvatia.system.webservice.serviceCall");
      logDebugTracingHelper = null;

      // Level "all" adds session, model and URL tracing. logIt writes to whichever helper it finds
      // first, checking the info helper before the debug one.
      if(_logLevel.equals("all")) {
	logDebugTracingHelper = LogCategory.getInfoLevelInstance("valvatia.system.debugTracing");
	StringBuffer sb = new StringBuffer();
	// getSession(true) creates a session when none exists, so this tracing can itself start one.
	sb.append(StringUtil.strcat("SERVICE_CALL_METHODS.INVOKE:\nSession ID=", webapp.getHttpServletRequest().getSession(true).getId()));
	sb.append(StringUtil.strcat("\ncalling Model=", webapp.getModelName()));
	logIt(sb.toString());
	if(_url==null)
	  logIt("target URL is null");
	else 
	  logIt(StringUtil.strcat("target URL=",_isURLaMethodName ? (String) webapp.callMethod(_url) : _url));
      }

      if (_requestType.equals("SOAP")) {
	o = doSOAPRequest(webapp);
      }
      else if (_requestType.equals("HTTP")) {
	o = doHTTPRequest(webapp);
      }
      else if (_requestType.equals(LOCAL_REQUEST)) {
	o = doLocalServiceRequest(webapp);
      }
      else {
	// Any value other than SOAP, HTTP or LOCAL ends up here. The comparison is case-sensitive, so
	// "soap" is rejected.
	String errorMessage = 
	  StringUtil.printf(Messages.getString("ServiceCallMethods.unsupported_request_type"),
		      _requestType);
	throw new UnsupportedOperationException(errorMessage);
      }

      if(_logLevel.equals("all"))
	logIt(new StringBuffer().append("Elapsed=").append(System.currentTimeMillis()-tm1).toString());

      return o;

    }
    catch (Exception e) {
      throw new WrappedException(e);
    }
  }

  /**
   * Goes through webapp.callMethod on "<ljoName>.invokeInternal" instead of calling invokeInternal
   * directly. The reply object and headers are cleared first, so nothing from an earlier call
   * leaks into this one.
   */
  public Object invoke(WebAppAccess webapp)
    throws ClassNotFoundException, MalformedURLException, UnknownHostException, ParserException, IOException, Exception {
    _replyObject= null;
    _replyHeaders= null;

    Object o = webapp.callMethod(new StringBuffer().append(_ljoName).append(".invokeInternal").toString());

    // A null result leaves the reply variable holding whatever it held before.
    if (o != null) {
      _replyObject= o;
      webapp.getVariables().setObject(_replyVariableName, o);
    }
    // Non-null only if a real SOAP call on this object has run since the reset above.
    if (_replyHeaders != null)
      webapp.getVariables().setObject(_replyHeadersVariableName, _replyHeaders);

    return o;
  }

  /**
   * Set only by the HTTP path: from the server's MIME type, or "text/html" or "text/xml" for stub
   * results.
   */
  public String getResponseContentType(WebAppAccess webAppAccess) {
    return _responseContentType;
  }

  public List getCookies() {
    return _responseCookies;
  }

  /**
   * Clears the buffer after logging, so each logged section starts empty and text is not repeated
   * in the next log.
   */
  private void logIt(StringBuffer sb) {
    logIt(sb.toString());
    sb.setLength(0);
  }

  /**
   * Every message gets the "ServiceCall: " prefix. Nothing is written when neither helper exists,
   * for example before the first invokeInternal.
   */
  private void logIt(String msg) {

    msg=StringUtil.strcat("ServiceCall: ", msg);

    if(logInfoTracingHelper!=null)
      logInfoTracingHelper.info(msg);
    else if(logDebugTracingHelper!=null)
      logDebugTracingHelper.info(msg);

  }

  /**
   * Used for RPC-style complex arguments. It makes the top-level element carry the argument name,
   * accepting either an exact match or a prefixed one.
   */
  private IXml fixupRpcStyleComplexArg(IXml iXml, String argname, String typename) {
    String el = iXml.getName();

    // keep only the part of the type name after the last "/"
    int i = typename.lastIndexOf("/");
    if(i!=-1)
      typename=typename.substring(i+1);

    if(_logLevel.equals("all"))
      logIt(new StringBuffer().append("fixupRpcStyleComplexArg: argname=")
	    .append(argname).append(" IXml=").append(iXml.toString())
	    .append(" element=").append(el).append(" typename=").append(typename).toString());

    // Example: an element "tns:customer" with argname "customer" matches the ":customer" suffix
    // and is returned as is. An element "Address" with argname "addr" matches neither test and is
    // renamed to "addr".
    if(!el.equals(argname) && !el.endsWith(StringUtil.strcat(":",argname))) {
      // rename the top level element to the argument name
      IXml clone = iXml.cloneElement();
      clone.setName(argname);

      if(_logLevel.equals("all"))
	logIt(new StringBuffer()
	      .append("fixupRpcStyleComplexArg:rpcstyle complex input defined by schema Type - switched toplevel element.\nBefore:")
	      .append(iXml.toString()).append("\nAfter:").append(clone.toString()).toString());

      return clone;
    }

    return iXml;
  }

  /**
   * Builds a SOAPRequest from the configured method names in a fixed order: endpoint, timeout,
   * operation and reply settings, arguments, SOAP then HTTP headers, credentials, proxy. It then
   * invokes the request, or the stub, and copies any extra reply values into numbered variables.
   */
  private Object doSOAPRequest(WebAppAccess webapp)
    throws ClassNotFoundException, MalformedURLException, Exception, UnknownHostException {

    SOAPRequest s= new com.valvatia.util.soap.SOAPRequest();

    // SETUP url
    if (_url == null && _UIoverrideURL == null) {
      // At least one of the configured URL and the override URL must be present. The override wins
      // when both are set.
      throw new java.lang.IllegalArgumentException(Messages.getString("ServiceCallMethods.url_must_be_supplied"));
    }
    // use UI override method if specified
    if (_UIoverrideURL != null)
      s.setURL(new URL((String) webapp.callMethod(_UIoverrideURL)));
    else
      s.setURL(new URL((String) webapp.callMethod(_url)));
    // SETUP override host
    if (_UIoverrideHost != null)
      s.overrideHost((String) webapp.callMethod(_UIoverrideHost));
    // SETUP override port
    if (_UIoverridePort != null)
      s.overridePort((String) webapp.callMethod(_UIoverridePort));

    // SETUP timeout
    if (_timeout == null) {
      s.setTimeout("0");
    }
    else {
      s.setTimeout((String) webapp.callMethod(_timeout));
    }

    // SETUP method name 
    String methodName= (String) webapp.callMethod(_methodName);
    // The evaluated name is kept because the missing-input error below reports it.
    s.setMethodName(methodName);
    // SETUP reply name
    if (_replyName != null) {
      s.setReplyName(_replyName);
    }
    // SETUP reply type
    if (_replyType != null) {
      s.setReplyType(_replyType);
    }
    // SETUP complex reply type
    if (_complexReplyType != null) {
      s.setComplexReplyType(_complexReplyType);
    }
    // SETUP complex reply namespace
    if (_complexReplyNamespace != null) {
      s.setComplexReplyNamespace(_complexReplyNamespace);
    }

    if (_operationInfo != null) {
      s.setOperationInfo(_operationInfo);
    }
    // SETUP method namespace 
    if (_methodNamespace != null)
      s.setMethodNamespaceURI((String) webapp.callMethod(_methodNamespace));
    // SETUP schema namespace if desired
    if (_schemaNamespace != null)
      s.setSchemaNamespaceURI((String) webapp.callMethod(_schemaNamespace));
    // SETUP SOAPAction
    s.setSOAPAction(_SOAPAction == null ? "" : (String) webapp.callMethod(_SOAPAction));
    // SETUP LOGGING
    s.setLogLevel(_logLevel);
    // SETUP should we ALWAYS return XML protocol objects, even if the result
    // does not have any complex element 
    s.setForceStringReturnToIXML(_forceStringReturnToIXML);

    // Document style changes the argument handling below: missing IXml inputs become errors, and
    // single IXml arguments get no xsi:type.
    if (_isSOAPDocumentStyle)
      s.setStyle("DOCUMENT");
    else
      s.setStyle("RPC");

    if (_SOAPEncodingStyle != null) {
      String estyle= (String) webapp.callMethod(_SOAPEncodingStyle);
      s.setEncodingStyle(estyle);
    }
    // Stays null unless _logLevel is "all". Every append into it, here and in the header helpers,
    // is guarded by that same test.
    StringBuffer debugbuffer= null;

    if (_logLevel.equals("all"))
      debugbuffer= new StringBuffer("SOAPRequest args:");

    // add parameters to the request
    ServiceCallMethodsDataArg a= null;
    // Each argument value comes from calling its configured method, then is converted, reshaped
    // and typed before it is added to the request.
    for (int i= 0; i < _args.size(); i++) {
      a= (ServiceCallMethodsDataArg) _args.elementAt(i);

      if (a == null)
	break;

      Object obj= webapp.callMethod(a.getValue());

      // Strings are converted to the declared type unless that type ends with "String". For
      // example "42" declared as java.lang.Integer becomes Integer 42.
      if (obj != null && obj instanceof String && !a.getClassname().endsWith("String")) {
	obj= fixupObjectType(a, (String) obj);
      }

      if (_logLevel.equals("all")) {
	debugbuffer.append(new StringBuffer().append("\nargname=").append(a.getName()).toString());
	debugbuffer.append(new StringBuffer().append(" class=").append(a.getClassname()).toString());
	debugbuffer.append(new StringBuffer().append(" schematype=").append(a.getSchemaType()).toString());
	debugbuffer.append(new StringBuffer().append(" value=").append(obj).toString());
	if (obj != null) {
	  debugbuffer.append(new StringBuffer().append(" value type=").append(obj.getClass().getName()).toString());
	}
	logIt(debugbuffer);
      }

      IXml[] tmparray= null;
      if (obj != null && obj instanceof IXml) {
	String stype= a.getSchemaType();
	// For a schema type such as "ArrayOfItem" the element's children are sent as an IXml[].
	// List.toArray allocates a larger array when there is more than one child.
	if (stype != null && (stype.startsWith("ArrayOf"))) {
	  tmparray= new com.valvatia.util.IXml[1];
	  obj= ((IXml) obj).getChildren().toArray(tmparray);
	}
      }

      // A missing value for an IXml argument is replaced by an empty element named by the schema
      // type in document style, or by the argument name otherwise.
      if (obj == null && a.getClassname().equals("com.valvatia.util.IXml")) {

        if (_isSOAPDocumentStyle && a.getSchemaType() != null) {
          obj= XmlUtil.create(a.getSchemaType());
	}
        else {
	  obj= XmlUtil.create(a.getName());
        }

        // In document style a missing input is an error naming the operation and the argument
        // namespace. In RPC style the element is sent with xsi:nil="true".
        if (_isSOAPDocumentStyle) {
	  String fmt= Messages.getString("ServiceCallMethods.need_input_param");
	  String msg= StringUtil.printf(fmt, methodName, a.getNamespace());
	  throw new java.lang.IllegalArgumentException(msg);
	}
        else {
	  // if input for rpc/enc service null object seen, then mark as soap/enc null
	  ((IXml) obj).setAttribute("xsi:nil", "true");        
	}
      }

      String argname= a.getName();

      // Only RPC calls with a schema type get their top-level element renamed to the argument
      // name.
      if (!_isSOAPDocumentStyle && obj != null && obj instanceof IXml && a.getSchemaType() != null) {
        obj= fixupRpcStyleComplexArg((com.valvatia.util.IXml) obj, argname, a.getSchemaType());
      }

      // Arrays get xsi:type on each element whatever the style, while a single element gets it
      // only in RPC style. Existing xsi:type values are left alone.
      if (obj != null) {
        if (obj.getClass().isArray()) {
	  if (obj instanceof com.valvatia.util.IXml[])
	    checkAddTypeAttribute((com.valvatia.util.IXml[]) obj, a.getNamespace(), a.getSchemaType());
        }
        else if (obj instanceof com.valvatia.util.IXml && !_isSOAPDocumentStyle)
          checkAddTypeAttribute((com.valvatia.util.IXml) obj, a.getNamespace(), a.getSchemaType());
      }

      // The declared class name is loaded by reflection, so an unknown name ends the call with
      // ClassNotFoundException.
      s.addArgument(argname, a.getNamespace(), obj, Class.forName(a.getClassname()));
    }

    // Each header helper appends to debugbuffer, and the logIt after it flushes that section.
    addSOAPHeaders(s, debugbuffer, webapp);

    if (_logLevel.equals("all"))
      logIt(debugbuffer);

    addHTTPHeaders(s, debugbuffer, webapp);
    if (_logLevel.equals("all"))
      logIt(debugbuffer);

    // The password method is evaluated only when a user method is configured. The same holds for
    // proxy port and credentials, which depend on the proxy host.
    if (_basicAuthUser != null) {
      s.setUsername((String) webapp.callMethod(_basicAuthUser));
      s.setPassword((String) webapp.callMethod(_basicAuthPassword));
    }

    if (_proxyHost != null) {
      s.setProxyHost((String) webapp.callMethod(_proxyHost));
      s.setProxyPort((String) webapp.callMethod(_proxyPort));
      if (_proxyUser != null) {
        s.setProxyUser((String) webapp.callMethod(_proxyUser));
        s.setProxyPassword((String) webapp.callMethod(_proxyPassword));
      }
    }

    Object o= null;
    // A stub skips s.invoke, so reply headers and envelopes are not refreshed.
    if (_stubResult == null) {
      o= s.invoke();
      _replyHeaders= s.getReplyHeaders();
      _requestEnvelope= s.getRequestEnvelope();
      _responseEnvelope= s.getResponseEnvelope();
    }
    else {
      logIt("Using STUB result, NOT making real ServiceCall!");
      o= webapp.callMethod(_stubResult);
    }

    _replyObject= o;
    if (!_logLevel.equals("false"))
      logIt(new StringBuffer().append("SOAP.Response=").append(o).toString());

    // Values past the main result are stored in order under the reply name plus 1, 2, …. For
    // example, with reply name "reply" two extras go to "reply1" and "reply2".
    List l= s.getAdditionalReplyValues();
    Iterator i= l == null ? null : l.iterator();
    int j= 1;
    while (i != null && i.hasNext()) {
      Object aro= i.next();
      webapp.getVariables().setObject(new StringBuffer().append(_replyVariableName).append(j).toString(), aro);
      if (!_logLevel.equals("false"))
	logIt(new StringBuffer().append("SOAP.AdditionalResponse ").append(j).append("=").append(aro).toString());
      j++;
    }
    return o;
  }

  public String getRequestEnvelope() {
    return _requestEnvelope;
  }

  public String getResponseEnvelope() {
    return _responseEnvelope;
  }

  /**
   * Each configured method may return an IXml or an XML string. A "top" element is treated as a
   * list whose items each wrap one header.
   */
  private void addSOAPHeaders(SOAPRequest s, StringBuffer debugbuffer, WebAppAccess webapp) {
    if (_logLevel.equals("all"))
      debugbuffer.append("\n\nSOAPRequest SOAP headers:");
    Iterator iter= _SOAPheaders.iterator();
    while (iter.hasNext()) {
      Object o= webapp.callMethod((String) iter.next());
      if (o == null)
        continue;
      IXml x= null;
      // may or may not be stored as XML string
      try {
	if (o instanceof String) {
          // A null or empty-string result adds no header. Parse failures end the call as a
          // WrappedException.
          if (((String) o).length() == 0)
	    continue;
          x= XmlUtil.parseXml((String) o);
	}
	else {
          x= (IXml) o;
	}
      } 
      catch (Exception e) {
        throw new WrappedException(e);
      }

      IXml top= x;
      // For a list, only each item's first child element is sent, and items without one are
      // skipped.
      if (top.getName().equals("top")) {
        Iterator iter2= top.getChildren().iterator();
        while (iter2.hasNext()) {
	  IXml item= (IXml) iter2.next();
	  IXml hdr= item.getFirstChildElement();
	  if (hdr != null) {
	    if (_logLevel.equals("all"))
	      debugbuffer.append(x.toString());
	    s.addHeader(hdr);
	  }
        }
      }
      else {
        if (_logLevel.equals("all"))
          debugbuffer.append(x.toString());
        s.addHeader(x);
      }
    }
  }

  /**
   * Declares the namespace under the first free "bnsN" prefix and points xsi:type at it. For
   * example, if xmlns:bns1 is already set, it writes xmlns:bns2=namespace and
   * xsi:type="bns2:Address".
   */
  private void addTypeAttribute(IXml obj, String namespace, String type) {
    if (namespace != null && !namespace.equals("")) {
      int i= 1;
      String ns;
      // find the first unused "bnsN" prefix
      while (true) {
        ns= new StringBuffer().append("bns").append(i).toString();
        String x= obj.getAttribute(new StringBuffer().append("xmlns:").append(ns).toString());
        if (x == null || x.equals(""))
          break;
        i++;
      }

      obj.setAttribute(new StringBuffer().append("xmlns:").append(ns).toString(), namespace);
      obj.setAttribute("xsi:type", new StringBuffer().append(ns).append(":").append(type).toString());
      if (_logLevel.equals("all"))
	logIt(new StringBuffer().append("addTypeAttribute (modified):").append(obj.toString()).toString());
    }
    else {
      // With no namespace the type cannot be qualified, so only a warning is logged and obj stays
      // unchanged.
      LogEvent.writeLogEntry(Severity.WARNING, Component.ALL, "ServiceCallMethods:addTypeAttribute: attribute cannot be added, namespace is null or empty!");
      if (_logLevel.equals("all"))
	logIt("ServiceCallMethods:addTypeAttribute: attribute cannot be added, namespace is null or empty!");
    }
  }

  private void checkAddTypeAttribute(IXml obj, String namespace, String type) {
    if (_logLevel.equals("all"))
      logIt(new StringBuffer().append("checkAddTypeAttribute: obj=").append(obj.toString()).append(" namespace=")
	    .append(namespace).append(" type=").append(type).toString());
    // A non-empty xsi:type already on the element is kept as supplied.
    String attr= obj.getAttribute("xsi:type");
    if (attr == null || attr.equals("")) {
      addTypeAttribute(obj, namespace, type);
    }
  }

  private void checkAddTypeAttribute(IXml[] list, String namespace, String type) {
    if (_logLevel.equals("all"))
      logIt(new StringBuffer().append("checkAddTypeAttribute (IXml[]) namespace=").append(namespace)
	    .append(" type=").append(type).toString());
    // Strips the seven-character "ArrayOf" prefix so each element gets the item type. For example
    // "ArrayOfAddress" gives "Address".
    if (type.startsWith("ArrayOf"))
      type= type.substring(7);
    for (int i= 0; i < list.length; i++) {
      checkAddTypeAttribute(list[i], namespace, type);
    }
  }

  /**
   * Turns each configured cookie method's result into Cookie entries on the HTTP request. An IXml
   * not named "top", and any other type, adds nothing.
   */
  private void addCookies(HTTPRequest h, StringBuffer debugbuffer, WebAppAccess webapp) {
    if (_logLevel.equals("all"))
      debugbuffer.append("\n\nCookies:");
    Iterator iter= _cookies.iterator();
    while (iter.hasNext()) {
      String methodName= (String) iter.next();
      // A null method name stops the loop, so later cookie entries are not used.
      if (methodName == null)
        break;

      Object cookieval= webapp.callMethod(methodName);
      if (cookieval == null) {
        continue;
      }
      if (cookieval instanceof IXml) {
        IXml top= (IXml) cookieval;
        // Each child of "top" contributes the text of its Value element, and children without a
        // Value element are skipped.
        if (top.getName().equals("top")) {
	  Iterator iter2= top.getChildren().iterator();
	  while (iter2.hasNext()) {
            IXml item= (IXml) iter2.next();
            String cookie= item.getText("Value");
            if (cookie != null) {
	      if (_logLevel.equals("all"))
		debugbuffer.append(new StringBuffer().append("\n").append(cookie).toString());
	      h.addCookie(cookie);
            }
	  }
        }
      }
      else if (cookieval instanceof String) {
        String cookie= (String) cookieval;
        if (_logLevel.equals("all"))
          debugbuffer.append(new StringBuffer().append("\n").append(cookie).toString());
        h.addCookie(cookie);
      }
      else if (cookieval instanceof List) {
        // a list of cookie strings; only the part before the first ';' is sent
        Iterator i= ((List) cookieval).iterator();
        while (i.hasNext()) {
	  String cookie= (String) i.next();
	  int idx;
	  // Example: "id=abc; Path=/" is sent as "id=abc", dropping the attributes that follow the
	  // first semicolon.
	  if ((idx= cookie.indexOf(';')) != -1) {
            cookie= cookie.substring(0, idx);
	  }
	  if (_logLevel.equals("all"))
	    debugbuffer.append(new StringBuffer().append("\n").append(cookie).toString());
	  h.addCookie(cookie);
	}
      }
    }
  }

  /**
   * The o parameter must be either a SOAPRequest or an HTTPRequest, and each header goes through
   * that class's own setter.
   */
  private void addHTTPHeaders(Object o, StringBuffer debugbuffer, WebAppAccess webapp) {
    if (_logLevel.equals("all"))
      debugbuffer.append("\n\nHTTP headers:");
    Iterator iter= _HTTPheaders.keySet().iterator();
    while (iter.hasNext()) {
      String key= (String) iter.next();
      // A null key stops processing of the remaining headers. HashMap iteration order decides
      // which headers come before it.
      if (key == null)
        break;
      String hdr= (String) _HTTPheaders.get(key);
      Object hvalue= webapp.callMethod(hdr);

      // An IXml list supplies its own names and values from Header/Name and Header/Value in each
      // child, and the map key is ignored. Results that are neither IXml nor String, including
      // null, add nothing.
      if (hvalue instanceof IXml) {
        IXml top= (IXml) hvalue;
        if (top.getName().equals("top")) {
	  Iterator iter2= top.getChildren().iterator();
	  while (iter2.hasNext()) {
            IXml item= (IXml) iter2.next();
            try {
	      String hdrname= item.findElement("Header/Name").getText();
	      String hdrvalue= item.findElement("Header/Value").getText();
	      if (_logLevel.equals("all"))
		debugbuffer.append(new StringBuffer().append("\n").append(hdrname).append(" ").append(hdrvalue).toString());
	      if (o instanceof com.valvatia.util.soap.SOAPRequest) {
		((com.valvatia.util.soap.SOAPRequest) o).setHTTPHeader(hdrname.toString(), hdrvalue.toString());
	      }
	      else {
		((com.valvatia.util.HTTPRequest) o).setHeader(hdrname.toString(), hdrvalue.toString());
	      }
            }
            catch (Exception e) {
	      // incomplete header entries are skipped
            }
	  }
        }
      }
      else if (hvalue instanceof String) {
        // A plain string result is sent under the map key as the header name.
        String hvalueStr= (String) hvalue;
        if (_logLevel.equals("all"))
          debugbuffer.append(new StringBuffer().append("\n").append(key).append(" ").append(hvalueStr).toString());
        if (o instanceof com.valvatia.util.soap.SOAPRequest) {
          ((com.valvatia.util.soap.SOAPRequest) o).setHTTPHeader(key, hvalueStr);
        }
        else {
          ((com.valvatia.util.HTTPRequest) o).setHeader(key, hvalueStr);
        }
      }
    }
  }

  /**
   * Builds and sends an HTTP request, or uses the stub. The result is an IXml document, normally
   * wrapped in an htmlDocument element, or a plain string for a non-XML stub.
   */
  private Object doHTTPRequest(WebAppAccess webapp) throws MalformedURLException, UnknownHostException, IOException, ParserException {
    _htmlDocument= null;
    HTTPRequest h= new com.valvatia.util.HTTPRequest();
    if (_url == null) {
      throw new java.lang.IllegalArgumentException(Messages.getString("ServiceCallMethods.url_must_be_supplied"));
    }

    // Uses _url as a literal address only when it was not marked as a method name.
    if (_isURLaMethodName) {
      h.setURL(new URL((String) webapp.callMethod(_url)));
    }
    else {
      h.setURL(new URL(_url));
    }

    if (_timeout == null) {
      h.setTimeout("0");
    }
    else {
      h.setTimeout((String) webapp.callMethod(_timeout));
    }

    StringBuffer debugbuffer= null;
    // Created for any level except "false", but its contents are written out only at level "all".
    if (!_logLevel.equals("false"))
      debugbuffer= new StringBuffer("");

    addCookies(h, debugbuffer, webapp);
    addHTTPHeaders(h, debugbuffer, webapp);

    Iterator iter= _args.iterator();

    // Logs and clears the cookie and header sections before the argument section starts.
    if (_logLevel.equals("all")) {
      logIt(debugbuffer);
      debugbuffer.append("\n\nHTTPRequest args:");
    }

    while (iter.hasNext()) {
      ServiceCallMethodsDataArg arg= (ServiceCallMethodsDataArg) iter.next();
      if (arg == null)
        break;
      // Every HTTP argument method must return a String or null, and each result is sent as a
      // request parameter under the argument's name.
      String avalue= (String) webapp.callMethod(arg.getValue());
      if (_logLevel.equals("all"))
        debugbuffer.append(new StringBuffer().append("\n").append(arg.getName()).append(" ").append(avalue).toString());
      h.addParam(arg.getName(), avalue);
    }

    if (_logLevel.equals("all"))
      logIt(debugbuffer);

    if (_basicAuthUser != null) {
      h.setUsername((String) webapp.callMethod(_basicAuthUser));
      h.setPassword((String) webapp.callMethod(_basicAuthPassword));
    }

    logIt(StringUtil.strcat("HTTP.REQUEST_TYPE=", _httpRequestType));
    // request type 2 is GET, 1 is POST
    if (_httpRequestType.equals("GET"))
      h.setRequestType(2);
    else
      h.setRequestType(1);

    if (_contentType != null) {
      h.setContentType((String) webapp.callMethod(_contentType));
    }

    // _parseAll, _followRedirect and the logging flag are passed through unchanged. Their effects
    // lie inside HTTPRequest.
    h.setParseAll(_parseAll);
    h.setFollowRedirect(_followRedirect);
    h.setLogRequest(!_logLevel.equals("false"));

    // Only a real call updates the response content type and cookies from the server.
    if (_stubResult == null) {
      _htmlDocument= h.invoke();
      _responseContentType= h.getMimeType();
      _responseCookies= h.getCookies();
    }
    else {
      logIt("Using STUB result, NOT making real ServiceCall!");
      Object o= webapp.callMethod(_stubResult);

      // A non-IXml stub value is returned straight away as "<htmlDocument>…</htmlDocument>" text.
      // This skips the wrapper option below and leaves _htmlDocument null.
      if (!(o instanceof IXml)) {
        String resp= new StringBuffer().append("<htmlDocument>").append(o.toString()).append("</htmlDocument>").toString();
        _responseContentType= "text/html";
        if (!_logLevel.equals("false"))
	  logIt(new StringBuffer().append("HTTP.Response=").append(resp).toString());
        return resp;
      }
      // An IXml stub is placed under a new htmlDocument element, as a real response is, so the
      // wrapper removal below works the same way.
      _htmlDocument= XmlUtil.create("htmlDocument");
      _htmlDocument.addChildElement((IXml) o);
      _responseContentType= "text/xml";
    }

    // Without the wrapper the first child element is returned: for an IXml stub that is the stub's
    // own element.
    if(!_addHtmlDocTagWrapper && _htmlDocument !=null)
      _htmlDocument=_htmlDocument.getFirstChildElement();

    if (!_logLevel.equals("false"))
      logIt(new StringBuffer().append("HTTP.Response=").append(_htmlDocument).toString());
    return _htmlDocument;
  }

  /**
   * Evaluates the model, method, arguments and optional profile through webapp methods, then runs
   * LocalServiceCall.invoke, or the stub, with them.
   */
  private Object doLocalServiceRequest(WebAppAccess webapp) {
    String modelName= (String) webapp.callMethod(_modelName);
    String methodName= (String) webapp.callMethod(_methodName);

    if (!_logLevel.equals("false"))
      logIt(new StringBuffer().append("Local Service=").append(modelName).append(":").append(methodName).toString());

    // The array is sized for every configured argument. When a null entry stops the loop, the
    // remaining slots stay null and are still passed.
    Object[] args= new Object[_args.size()];
    for (int i= 0; i < _args.size(); i++) {
      ServiceCallMethodsDataArg a= (ServiceCallMethodsDataArg) _args.elementAt(i);
      // A null entry ends the argument list, as for SOAP and HTTP calls.
      if (a == null)
        break;
      Object avalue= webapp.callMethod(a.getValue());

      if (!_logLevel.equals("false"))
        logIt(new StringBuffer().append("arg name=").append(a.getName()).append(" class=").append(a.getClassname()).append(" val=").append(avalue).toString());

      args[i]= avalue;
    }

    // The profile is optional. When no profile method is configured, null is passed.
    String profile= _profile == null ? null : (String) webapp.callMethod(_profile);

    Object o= null;
    if (_stubResult == null) {
      o= LocalServiceCall.invoke(webapp, modelName, profile, methodName, args);
    }
    else {
      logIt("Using STUB result, NOT making real ServiceCall!");
      o= webapp.callMethod(_stubResult);
    }

    _replyObject= o;
    if (!_logLevel.equals("false"))
      logIt(new StringBuffer().append("Local.Response=").append(o).toString());
    return o;
  }
  
  /**
   * Picks the target type by the suffix of the declared class name and parses val with it. A class
   * name matching none of the suffixes returns the string unchanged.
   */
  private Object fixupObjectType(ServiceCallMethodsDataArg arg, String val) {
    String classname= arg.getClassname();
    Object obj= val;
    try {
      
      // Numeric parsing failures, for example "abc" for an Integer, go to the catch below.
      if (classname.endsWith("Integer")) {
        obj= new Integer(val);
      }
      else if (classname.endsWith("Float")) {
        obj= new Float(val);
      }
      else if (classname.endsWith("Double")) {
        obj= new Double(val);
      }
      else if (classname.endsWith("Boolean")) {
        // The Boolean constructor does not fail on odd input: any string other than "true", in any
        // case, gives false.
        obj= new Boolean(val);
      }
      else if (classname.endsWith("Long")) {
        obj= new Long(val);
      }
      else if (classname.endsWith("Short")) {
        obj= new Short(val);
      }
      else if (classname.endsWith("BigDecimal")) {
        obj= new BigDecimal(val);
      }
    }
    catch (Exception e) {
      // The error message names the declared class. The original parse exception is kept as the
      // cause.
      String fmt= Messages.getString("ServiceCallMethods.conversion_error");
      throw new WebAppRuntimeException(e, StringUtil.printf(fmt, classname));
    }
    return obj;
  }

}
