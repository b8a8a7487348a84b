/*
 * Holds the inputs and the outcome of one service method call: the endpoint and its overrides, the
 * timeout, the SOAP method and namespace details, the SOAP style and encoding, the arguments, HTTP
 * and SOAP headers, cookies, authentication and proxy settings, and the reply typing. Callers fill
 * it through the public setters, and code in this package reads it back through the mostly
 * package-private getters and records success, an error message or an exception. clear() resets
 * most fields so that one instance can serve another call, but the authentication, proxy, SOAP
 * style, stub result, LJO name and HTML wrapper settings keep their values. The log flag and the
 * log level are kept in step by their two setters.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Vector;

public class ServiceCallMethodsData
{
    private String _URL = null;
    private String _timeout = null;
    private String _modelName = null;
    private String _profile = null;
	private String _methodName = null;
	private String _methodNamespace = null;
	private String _schemaNamespace = null;
	private String _SOAPAction = null;
	private boolean _logRequest = false;
	/**
	 * The log level is a string: "false" (compared ignoring case) means logging is off, and any
	 * other value means it is on and stays in force as the level.
	 */
	private String _logLevel = "false";
	private boolean _isSOAPDocumentStyle = false;
	/**
	 * Holds ServiceCallMethodsDataArg entries in the order they were added; dumpState casts every
	 * element to that type.
	 */
	private Vector _args = new Vector();
	private Vector _cookies = new Vector();
	private Vector _soapHeaders = new Vector();
	/**
	 * Keyed by header name, so adding a header name a second time replaces the earlier value,
	 * whereas SOAP headers and cookies keep every duplicate.
	 */
	private HashMap _httpHeaders = new HashMap();
	private String _requestType = null;
	private String _httpRequestType = null;
	private String _replyName = null;
	private String _replyType = null;
	private String _complexReplyType = null;
	private String _complexReplyNamespace = null;
	private WebApp _webApp = null;
	private Exception _exception = null;
	private String _errorMessage = null;
	private boolean _success = false;
	private String _basicAuthUser = null;
	private String _basicAuthPassword = null;
	private String _proxyHost = null;
	private String _proxyPort = null;
	private String _proxyUser = null;
	private String _proxyPassword = null;
	private String _contentType = null;
	/**
	 * Defaults to true, and clear() restores true rather than false.
	 */
	private boolean _parseAll = true;
	/**
	 * Defaults to true, and clear() leaves it unchanged.
	 */
	private boolean _addHtmlDocTagWrapper = true;
	private boolean _followRedirect = true;
	private String _overrideURL = null;
	private String _overrideHost = null;
	private String _overridePort = null;

	private String _stubResult = null;
	private String _SOAPEncodingStyle = null;
	private String _ljoName = null;
	private IXml _operationInfo = null;

    /** SOAP Encoding style constants. */
    public static final String SOAP_LITERAL_ENCODING = "literal";
	
	public ServiceCallMethodsData()
	{	
	}

	/**
	 * The collections are emptied in place rather than replaced, so a Vector or map obtained
	 * earlier from getArgs or getHTTPHeaders is emptied as well.
	 */
	public void clear()
	{
        _webApp = null;
        _URL = null;
        _timeout = null;
        _modelName = null;
        _profile = null;
        _methodName = null;
        _methodNamespace = null;
        _schemaNamespace = null;		
        _SOAPAction = null;
        _args.clear();
        _httpHeaders.clear();
        _soapHeaders.clear();
        _cookies.clear();
        _requestType = null;
        _httpRequestType = null;
        _replyName = null;
        _replyType = null;
        _complexReplyType = null;
        _complexReplyNamespace = null;
        _webApp = null;
        // The previous call's exception, message and success flag are dropped so that no earlier
        // outcome carries over to the next call.
        setException(null);
        setErrorMessage(null);
        _success = false;
        _contentType = null;
        _parseAll = true;
        _followRedirect = true;
        _overrideURL = null;
        _overrideHost = null;
        _overridePort = null;
        _SOAPEncodingStyle = null;
        // The flag and the level are reset together to the same off state that
        // setLogRequest(false) produces.
        _logRequest = false;
        _logLevel = "false";
        _operationInfo = null;
	}

	/**
	 * Prints to standard output one line per field and then one line per argument, for example
	 * "arg0 city java.lang.String Boston" for a first argument named city.
	 */
	public void dumpState()
	{
		System.out.println("ServiceCallMethodsData.dumpState():\n_URL=" + _URL + "\n_timeout=" + _timeout + "\n_methodName=" + _methodName +
				"\n_methodNamespace=" + _methodNamespace + 
				"\n_schemaNamespace=" + _schemaNamespace +
				"\n_complexReplyType=" + _complexReplyType +
				"\n_complexReplyNamespace=" + _complexReplyNamespace +
				"\n_schemaNamespace=" + _schemaNamespace + 
                "\n_SOAPAction=" + _SOAPAction +
                "\n_requestType=" + _requestType +
                "\n_SOAPEncodingStyle=" + _SOAPEncodingStyle +
                "\n_overrideURL=" + _overrideURL +
                "\n_overrideHost=" + _overrideHost +
                "\n_overridePort=" + _overridePort +
                "\n_ljoName=" + _ljoName +
                "\n_httpRequestType=" + _httpRequestType);
        
		// If an element is not a ServiceCallMethodsDataArg, the cast throws a ClassCastException.
		for (int i = 0; i < _args.size(); i++)
		{
			ServiceCallMethodsDataArg a = (ServiceCallMethodsDataArg)_args.elementAt(i);
			System.out.println("arg" + i + " " + a.getName() + " " + a.getClassname() + " " + a.getValue());
		}
	}

	/**
	 * The style defaults to RPC (false), and clear() does not reset it.
	 */
	public void setSOAPDocumentStyle()
	{
		_isSOAPDocumentStyle = true;
	}

	public void setSOAPRPCStyle()
	{
		_isSOAPDocumentStyle = false;
	}

	public boolean isSOAPDocumentStyle()
	{
		return _isSOAPDocumentStyle;
	}

	public void setSchemaNamespace(String schemaNamespace)
	{
		_schemaNamespace = schemaNamespace;	
	}

	public void setRequestType(String type)
	{
		_requestType = type;
	}
	public void setReplyName(String name)
	{
		_replyName = name;
	}

	public void setReplyType(String type)
	{
		_replyType = type;
	}

	public void setComplexReplyType(String type)
	{
		_complexReplyType = type;
	}

	public void setComplexReplyNamespace(String namespace)
	{
		_complexReplyNamespace = namespace;
	}

	/** 
	 * Set the HTTP request type (e.g. GET or POST).
	 */
	public void setHTTPRequestType(String type)
	{
		_httpRequestType = type;
	}
	
	/**
	 * Returns the HTTP request type.
	 */
	public String getHTTPRequestType()
	{
		return _httpRequestType;
	}
	public void setSOAPAction(String name)
	{
		_SOAPAction = name;
	}

	public void setMethodNamespace(String name)
	{
		_methodNamespace = name;
	}

	public void setModelName(String name)
	{
		_modelName = name;
	}

    public void setProfile(String name)
    {
        _profile = name;
    }

	public void setMethodName(String name)
	{
		_methodName = name;
	}

	public void setURL(String url)
	{
		_URL = url;
	}

	public void setTimeout(String timeout)
	{
		_timeout = timeout;
	}

	/**
	 * Calling this again with the same name overwrites the earlier value.
	 */
	public void addHTTPHeader(String name, String value)
	{
		_httpHeaders.put(name, value);
	}

	/**
	 * Adds to the end, so the SOAP headers keep their insertion order and any duplicates.
	 */
	public void addSOAPHeader(String value)
	{
		_soapHeaders.add(value);
	}

	public void addCookie(String cookie)
	{
		_cookies.add(cookie);
	}

	/** Add an argument for the method call, with an optional schema type. */
	public void addArg(int argnum, String argName, String argNamespace, String argClass, String argValue, String argSchemaType)
	{
		// argnum is unused.
		
		ServiceCallMethodsDataArg arg = new ServiceCallMethodsDataArg(argName, argNamespace, argClass, argValue);
		// With a null schema type the argument keeps its own default of null.
		if (argSchemaType != null)
			arg.setSchemaType(argSchemaType);
		_args.add(arg);
	}

	/** Add an argument for the method call. */
	public void addArg(ServiceCallMethodsDataArg arg)
	{
		_args.add(arg);
	}

	public void setOverrideURL(String url)
	{
		_overrideURL = url;
	}
	public void setOverrideHost(String host)
	{
		_overrideHost = host;
	}
	public void setOverridePort(String port)
	{
		_overridePort = port;
	}

	public void setLJOName(String name)
	{
		_ljoName = name;		
	}	

	/**
	 * These outcome accessors are package-private, so only code in this package records or reads a
	 * call's result.
	 */
	void setSuccess(boolean success)
	{
		_success = success;
	}

	boolean getSuccess()
	{
		return _success;
	}

	void setException(Exception e)
	{
		_exception = e;
	}

	void setErrorMessage(String msg)
	{
		_errorMessage = msg;	
	}

	String getErrorMessage()
	{
		return _errorMessage;
	}

	Exception getException()
	{
		return _exception;
	}

	String getSchemaNamespace()
	{
		return _schemaNamespace;
	}

	String getRequestType()
	{
		return _requestType;		
	}

	String getReplyName()
	{
		return _replyName;
	}

	String getReplyType()
	{
		return _replyType;
	}

	String getComplexReplyType()
	{
		return _complexReplyType;
	}

	String getComplexReplyNamespace()
	{
		return _complexReplyNamespace;
	}

	String getSOAPAction()
	{
		return _SOAPAction;
	}

	String getMethodNamespace()
	{
		return _methodNamespace;
	}

	String getModelName()
	{
		return _modelName;
	}

    String getProfile()
    {
        return _profile;
    }

	String getMethodName()
	{
		return _methodName;
	}

	String getURL()
	{
		return _URL;
	}

	String getOverrideURL()
	{
		return _overrideURL;
	}

	String getOverrideHost()
	{
		return _overrideHost;
	}

	String getOverridePort()
	{
		return _overridePort;
	}

	String getTimeout()
	{
		return _timeout;
	}

	/**
	 * Returns the live Vector, so anything a caller adds or removes changes this object's
	 * arguments.
	 */
	Vector getArgs()
	{
		return _args;
	}

	Vector getCookies()
	{
		return _cookies;
	}

	Vector getSOAPHeaders()
	{
		return _soapHeaders;
	}

	HashMap getHTTPHeaders()
	{
		return _httpHeaders;
	}

	String getLJOName()
	{
		return _ljoName;
	}

	public void setBasicAuthUser(String name)
	{
		_basicAuthUser = name;
	}

	String getBasicAuthUser()
	{
		return _basicAuthUser;
	}

	String getBasicAuthPassword()
	{
		return _basicAuthPassword;
	}

	public void setProxyHost(String val)
	{
		_proxyHost = val;
	}
	public void setProxyPort(String val)
	{
		_proxyPort = val;
	}
	public void setProxyUser(String val)
	{
		_proxyUser = val;
	}
	public void setProxyPassword(String val)
	{
		_proxyPassword = val;
	}

	String getProxyHost()
	{
		return _proxyHost;
	}

	String getProxyPort()
	{
		return _proxyPort;
	}

	String getProxyUser()
	{
		return _proxyUser;
	}

	String getProxyPassword()
	{
		return _proxyPassword;
	}

	public void setContentType(String contentType)
	{
		_contentType = contentType;
	}

	String getContentType()
	{
		return _contentType;
	}

	public void setParseAll(boolean b)
	{
		_parseAll = b;
	}

	boolean getParseAll()
	{
		return _parseAll;
	}
	
	public void setAddHtmlDocTagWrapper(boolean b)
	{
		_addHtmlDocTagWrapper = b;
	}

	boolean getAddHtmlDocTagWrapper()
	{
		return _addHtmlDocTagWrapper;
	}

	/**
	 * Trace: true with level "false" or null sets "true"; true with level "debug" keeps "debug";
	 * false always sets "false".
	 */
	public void setLogRequest(boolean b)
	{
		_logRequest = b;
		if (b && (_logLevel == null || "false".equalsIgnoreCase(_logLevel)))
			_logLevel = "true";
		if (!b)
			_logLevel = "false";
	}

	boolean getLogRequest()
	{
		return _logRequest;
	}
	
	/**
	 * The flag is derived from the level: "FALSE" turns logging off, while "debug" or null turns
	 * it on, because "false".equalsIgnoreCase(null) is false.
	 */
	public void setLogLevel(String s)
	{
		_logLevel = s;
		_logRequest = (! "false".equalsIgnoreCase(s));
	}
	
	String getLogLevel()
	{
		return _logLevel;
	}

	public void setFollowRedirect(boolean b)
	{
		_followRedirect = b;
	}

	boolean getFollowRedirect()
	{
		return _followRedirect;
	}

    public void setBasicAuthPassword(String pass)
    {
        _basicAuthPassword = pass;
    }

    /**
     * The stub result has public accessors and survives clear().
     */
    public void setStubResult(String res)
    {
        _stubResult = res;
    }

    public String getStubResult()
    {
        return _stubResult;
    }

    public void setSOAPEncodingStyle(String style)
    {
        _SOAPEncodingStyle = style;
    }

    public String getSOAPEncodingStyle()
    {
        return _SOAPEncodingStyle;
    }

    /**
     * Set XML containing information about the operation being called.
     */
    public void setOperationInfo(IXml operationInfo)
    {
        _operationInfo = operationInfo;
    }

    /**
     * Get XML containing information about the operation being called.
     */
    public IXml getOperationInfo()
    {
        return _operationInfo;
    }
}
