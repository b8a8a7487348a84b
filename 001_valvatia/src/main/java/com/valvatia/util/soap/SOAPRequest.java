/*
 * Builds one SOAP call through Apache Axis from state that callers set with the setter methods,
 * sends it, and turns the reply into a plain value, an IXml tree, a HexBinary or a Date. The
 * constructor first copies proxy settings into AxisProperties once per class, then clear() resets
 * the request fields and takes a new Call from a Service that is kept across clears. invoke()
 * checks the required fields and configures the Call: operation name, style, type mappings for
 * each argument, reply and OUT parameters through setupReplyInfo, timeout, credentials, endpoint
 * and headers. It then sends the call and records both envelopes and the reply headers. Axis
 * faults are rethrown as SOAPFaultException.
 */
package com.valvatia.util.soap;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.axis.components.net.AxisProxyProperties;
import com.valvatia.util.BSThreadLocal;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.xml.soap.SOAPFaultException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.SOAPHeader;

import org.apache.axis.AxisFault;
import org.apache.axis.AxisProperties;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Only serverStatsIndex, initialized and the cached Class objects are static; every other field
 * belongs to one request object.
 */
public class SOAPRequest {


   /**
    * A value of -1 means the SOAP_REQUEST stats event is not registered yet. logSOAPStats sets it
    * once under a lock on the class, and all instances then share the index.
    */
   private static int serverStatsIndex = -1;

    /**
     * invoke compares _SOAPStyle with these strings using equals, so setStyle accepts only these
     * exact, case-sensitive values.
     */
    public static final String STYLE_RPC_STYLE = "RPC";
    public static final String STYLE_DOCUMENT_STYLE= "DOCUMENT";

    /**
     * setEncodingStyle accepts only these two values. invoke treats the literal value, or an empty
     * string, as literal use in RPC style; any other value leaves Axis on encoded use.
     */
    public static final String SOAP_SECTION5_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String SOAP_LITERAL_ENCODING  = "literal";

    private URL _url;

    /**
     * clear() does not reset the two override fields, so a host or port override stays in effect
     * for later requests on the same object.
     */
    private String _port = null;
    private String _host = null;
    private String _soapAction;
    /**
     * The timeout is held in milliseconds, converted by setTimeout(int), and passed to Axis as
     * axis.connection.timeout.
     */
    private int _timeout;
    private String _methodName;
    private String _methodNamespaceURI;
    private String _schemaNamespaceURI;

    /**
     * Holds Parameter objects in the order they were added. RPC style sends every value in that
     * order; document style sends only the first.
     */
    private Vector _args = new Vector();
    /**
     * Holds IXml SOAP headers. Each one is converted to a DOM element and attached to the Call in
     * invoke.
     */
    private Vector _hdrs = new Vector();
    /**
     * Created on the first setHTTPHeader call and set back to null by clear(), so invoke adds the
     * Axis HTTP-Request-Headers property only when at least one header was set.
     */
    private Hashtable _httpHeaders;

    private String _username;
    private String _password;

    /**
     * Always one of the STYLE_ constants, because clear() sets RPC and setStyle rejects any other
     * value.
     */
    private String _SOAPStyle; // DOCUMENT or RPC
    private String _SOAPEncodingStyle;

    /**
     * The reply fields feed setupReplyInfo. Namespace and complex type together select an IXml
     * reply; otherwise _replyType selects a simple XSD type; with neither, the operation is void.
     */
    private String _replyName;
    private String _replyType;
    private String _complexReplyType;
    private String _complexReplyNamespace;

    //SOAP headers of the last response
    private IXml _replyHeaders = null;

    //Output parameter values of the last call
    private List _additionalOutputValues = null;

    /**
     * Both envelopes are captured in the finally block of invoke, so they can be read after a
     * fault as well as after a success.
     */
    private SOAPEnvelope _requestEnvelope;
    private SOAPEnvelope _responseEnvelope;

    /**
     * Values read in the code are "false", "true", "all" and "envelopes". Each tracing check also
     * logs whenever the info tracing category exists, whatever this level says.
     */
    private String _logLevel;
    private boolean _forceStringReturnToIXML;

    /**
     * Both categories are looked up again at the start of each invoke, and logIt writes to
     * whichever of them is non-null.
     */
    private LogCategory logInfoTracingHelper = null;
    private LogCategory logDebugTracingHelper = null;

    /**
     * Per-request proxy settings. invoke places them in a thread-local AxisProxyProperties for the
     * length of the call, separate from the process-wide AxisProperties set by initialize.
     */
    private String _proxyHost;
    private String _proxyPort;
    private String _proxyUser;
    private String _proxyPassword;

    private boolean _doStats;

    /**
     * Operation description. Its outputs/body element may carry array item names, and the sibling
     * elements after it describe additional OUT parameters.
     */
    private IXml _operationInfo;
    /**
     * The Service is created once per object and reused; clear() replaces only the Call.
     */
    Service service = null;
    Call call = null;   

    /**
     * Static, so the proxy setup in initialize runs for the first instance only. initialize checks
     * the flag again after taking its lock.
     */
    private static boolean initialized = false;

    /**
     * Class objects resolved lazily by loadClass and cached here, shared by all instances.
     */
    static Class stringClass,ixmlClass,ixmlArrayClass,soapRequestClass;

    /**
     * Builds the multi-line text logged at the start of invoke. It reports overrides and the proxy
     * user only when they are set.
     */
    private String dump_state() {
     StringBuffer sb = new StringBuffer(1000);
     sb.append("\n== com.valvatia.util.soap.SOAPRequest state dump ==\n"); 
     sb.append("target url=" + _url + "\n");
     if (_host != null) sb.append("override host=" + _host + "\n");
     if (_port != null) sb.append("override port=" + _port + "\n");
     sb.append("soapAction=" + _soapAction + "\n");
     sb.append("timeout(ms)=" + _timeout + "\n");
     sb.append("methodName=" + _methodName + "\n");
     sb.append("methodNamespaceURI="+_methodNamespaceURI+"\n");
     sb.append("schemaNamespaceURI="+_schemaNamespaceURI+"\n");
     if (_username != null) {
      sb.append("BasicAuth username=" + _username + "\n");
      // The password is masked: it shows as null when absent and as asterisks when present, never
      // as its value.
      sb.append("BasicAuth password=" + (_password == null ? null : "********") + "\n");
     }

     if (_proxyHost != null) {
       sb.append("httpProxyHost="+_proxyHost+"\n");
       sb.append("httpProxyPort="+_proxyPort+"\n");
       if (_proxyUser != null) {
       sb.append("httpProxyUser="+_proxyUser+"\n");
     }
     }

     sb.append("SOAP Style="+_SOAPStyle+"\n");
     sb.append("SOAP EncodingStyle="+_SOAPEncodingStyle+"\n");
     sb.append("replyName="+_replyName+"\n");
     sb.append("replyType="+_replyType+"\n");
     sb.append("complexReplyType="+_complexReplyType+"\n");
     sb.append("complexReplyNamespace="+_complexReplyNamespace+"\n");

     sb.append("args:\n");
     for (int i=0; i < _args.size(); i++) {
       sb.append("argname:"+((Parameter)_args.elementAt(i)).getName()+"\n");
       sb.append("argclass:"+((Parameter)_args.elementAt(i)).getClazz()+"\n");
       sb.append("argvalue:"+((Parameter)_args.elementAt(i)).getValue()+"\n");
      Object o = ((Parameter)_args.elementAt(i)).getValue();
      // For a non-empty IXml array, only the first element is printed.
      if (o instanceof IXml[] && ((IXml[])o).length > 0) {
           IXml x = ((IXml[])o)[0];
           sb.append("IXml first element=" + x);
     }
     }

     sb.append("SOAP headers:\n");

     for (int i=0; i < _hdrs.size(); i++) {
       sb.append("header:"+_hdrs.elementAt(i)+"\n");
     }

     sb.append("HTTP headers:\n");
     if (_httpHeaders != null) {
       Iterator iter = _httpHeaders.keySet().iterator();
        while (iter.hasNext()) {
           String key = (String)iter.next();
           sb.append("header:key"+key+" value="+_httpHeaders.get(key)+"\n");
     }
     }
     sb.append("== end SOAPRequest state dump ==\n"); 
    return sb.toString();
    }

     

    /**
     * Every instance calls clear(), so each new object starts with RPC style, section 5 encoding,
     * the default timeout and a fresh Call.
     */
    public SOAPRequest () {
        if (!initialized) initialize();
    clear();
    }

    /**
     * System properties win over BSConfig. Host and port are read as a pair, and so are user and
     * password. For example, if http.proxyHost is empty, the port also comes from BSConfig even
     * when http.proxyPort is set.
     */
    private synchronized void initialize() {
      if (initialized) return;

      String proxyHost = System.getProperty("http.proxyHost");
      String proxyPort = System.getProperty("http.proxyPort");
      String proxyUser = System.getProperty("http.proxyUser");
      String proxyPassword = System.getProperty("http.proxyPassword");

      if ( (proxyHost == null) || (proxyHost.equals(""))) {
    proxyHost = BSConfig.getProperty("valvatia.soap.proxyHost", null);
    proxyPort = BSConfig.getProperty("valvatia.soap.proxyPort", null);
      }
      if ( (proxyUser == null) || (proxyUser.equals(""))) {
    proxyUser = BSConfig.getProperty("valvatia.soap.proxyUser", null);
    proxyPassword = BSConfig.getProperty("valvatia.soap.proxyPassword", null);
      }

      // A proxy is installed only when the host is non-empty. The port is copied along with it
      // even if it is null.
      if ( ( (proxyHost != null) && (!proxyHost.equals("")))) {
          AxisProperties.setProperty("http.proxyHost",proxyHost);
          AxisProperties.setProperty("http.proxyPort",proxyPort);
      }

      if ( ( (proxyUser != null) && (!proxyUser.equals("")))) {
          AxisProperties.setProperty("http.proxyUser",proxyUser);
          AxisProperties.setProperty("http.proxyPassword",proxyPassword);
      }

      initialized = true;
    }

    /**
     * Resets the request to its defaults so the object can be reused. The host and port overrides
     * and _forceStringReturnToIXML are left unchanged.
     */
    public void clear() {
        _url = null;
    _soapAction = null;
    // Zero selects the configured default timeout, which is 60000 ms when the property is missing.
    setTimeout(0);
        _methodName = null;
    _methodNamespaceURI = null;
        _schemaNamespaceURI = null;
        _args.clear();
        _hdrs.clear();
        _username = null;
        _password = null;
       _SOAPStyle = STYLE_RPC_STYLE;
       _SOAPEncodingStyle = SOAP_SECTION5_ENCODING;
       _doStats = false;
       _logLevel = "false";
 
       _operationInfo = null;

       _proxyHost = null;
       _proxyPort = null;
       _proxyUser = null;
       _proxyPassword = null;

       _httpHeaders = null;
       _additionalOutputValues = null;

       _replyName = null;
       _replyType = null;
       _complexReplyType = null;
       _complexReplyNamespace = null;

       // createCall gives a Call with no parameters or type mappings, so a request after clear()
       // does not carry over the registrations made by earlier invokes.
       try {
          if (service == null)  {
            // Get the service object
              service = new Service();
          }
          call = (Call) service.createCall();
       } catch (ServiceException se){
          // The checked ServiceException is wrapped so that the constructor and clear() throw only
          // unchecked exceptions.
          throw new WebAppRuntimeException(se);
       }
    }

    public void setURL(URL url) {
        _url = url;
    }

    public void overrideHost(String host) {
    _host = host;
    }

    /**
     * A null style throws NullPointerException from equals; an unknown style throws
     * IllegalArgumentException carrying the rejected value.
     */
    public void setStyle(String style) {
       if ( (style.equals(STYLE_RPC_STYLE)) 
            ||
            (style.equals(STYLE_DOCUMENT_STYLE))) {
          _SOAPStyle = style;
       }
       else {
          throw new IllegalArgumentException(style);
       }
    }

    /**
     * The same checks as setStyle: null gives NullPointerException and any other value gives
     * IllegalArgumentException.
     */
    public void setEncodingStyle(String style) {
        if ( (style.equals(SOAP_SECTION5_ENCODING))
             ||
         (style.equals(SOAP_LITERAL_ENCODING))) {
       _SOAPEncodingStyle = style;
        }
        else {
       throw new IllegalArgumentException(style);
    }
    }

    public void overridePort(String port) {
    _port = port;
    }

    public void setSOAPAction(String soapAction) {
    // A null action is stored as an empty string, which invoke also uses when the action was never
    // set.
    _soapAction = soapAction == null ? "" : soapAction;
    }

    /**
     * A value of 0 picks the configured default. Any other value is multiplied by 1000, so 30
     * becomes 30000 ms. Values above 2147483 seconds overflow int.
     */
    private void setTimeout(int timeoutSeconds) {
       if ( timeoutSeconds == 0 ) {
          _timeout 
        = BSConfig.getPropertyInt(
              "com.valvatia.util.soap.SOAPRequest.defaultTimeout", 60000);
       } else {
          // convert seconds to milliseconds
          _timeout 
        = timeoutSeconds * 1000;
       }
    }

    public void setLogRequest(boolean b) {
    // Passing true raises only an unset or "false" level to "true", so an existing "all" or
    // "envelopes" level stays as it is. Passing false always sets "false".
    if (b && (_logLevel == null || _logLevel.equalsIgnoreCase("false"))) _logLevel = "true"; 
    if (!b) _logLevel = "false"; 
    }

    public void setLogLevel(String level) {
    _logLevel = level;
    }

    public void setForceStringReturnToIXML(boolean b) {
    _forceStringReturnToIXML = b;
    }

    public void setDoStats(boolean b){
       _doStats = b;
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not an integer, and "0"
     * selects the configured default.
     */
    public void setTimeout(String timeoutSeconds) {
       setTimeout(Integer.parseInt(timeoutSeconds));
    }

    public void setMethodName(String methodName) {
    _methodName = methodName;
    }

    public void setMethodNamespaceURI(String uri) {
    _methodNamespaceURI = uri;
    }

    public void setSchemaNamespaceURI(String uri) {
    _schemaNamespaceURI = uri;
    }

    public void setUsername(String user) {
    _username = user;
    }

    public void setPassword(String passwd) {
    _password = passwd;
    }

    public void setProxyHost(String val) {
    _proxyHost = val;
    }
    
    public void setProxyPort(String val) {
    _proxyPort = val;
    }

    public void setProxyUser(String val) {
    _proxyUser = val;
    }

    public void setProxyPassword(String val) {
    _proxyPassword = val;
    }

    public void setReplyName (String name) {
    _replyName = name;
    }
    
    public void setReplyType (String type) {
    _replyType = type;
    }

    public void setComplexReplyType(String type) {
    _complexReplyType = type;
    }       

    public void setComplexReplyNamespace (String nsURI) {
       _complexReplyNamespace = nsURI;
    }

    public void setOperationInfo(IXml operationInfo) {
       _operationInfo = operationInfo;
    }

    /**
     * A null value is sent as an empty string typed as java.lang.String, so the parameter is still
     * present in the call.
     */
    public void addArgument(String argname,Object value) {
       if (value != null) {
         _args.add(new Parameter(argname,null,value.getClass(),value,null));
        } else {
         _args.add(new Parameter(argname,null,(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass),"",null));
        }
    }

    /**
     * For a null value, the given class supplies the type and the value stays null. For a non-null
     * value, its runtime class wins over clazz.
     */
    public void addArgument(String argname, String namespace, Object value, Class clazz) {
      if (value != null) {
        _args.add(new Parameter(argname, namespace, value.getClass(), value, null));
      } else {
        _args.add(new Parameter(argname, namespace, clazz, value, null));
      }
    }

    /** 
     * Set the QName for this Parameter (using a previously constructed QName.)
     */
    public void addArgument(String name, Object value, QName qname) {
        // The value must not be null, because this Parameter constructor calls value.getClass().
        _args.add(new Parameter(name, null, value, qname));
    }

    public void addHeader (IXml header) {
      _hdrs.add(header);
    }

    public void setHTTPHeader(String name, String value) {
        if (_httpHeaders == null)
          _httpHeaders = new Hashtable();
        // Putting a name that is already present replaces its earlier value.
        _httpHeaders.put(name,value); 
    }
    /**
     * This method invokes the service method described by the state of this
     * object.  It returns the raw reply object, an IXml component (if the
     * reply is complex), a HexBinary or a Date.
     */
   public Object invoke() throws MalformedURLException,Exception {
      // The start time is taken only when stats are on. The measured time covers validation, setup
      // and the network call.
      long startTime = 0;
      if (_doStats) {
     startTime = System.currentTimeMillis();
      }
      logInfoTracingHelper = LogCategory.getInfoLevelInstance("valvatia.system.webservice.serviceCall");
      logDebugTracingHelper = LogCategory.getInfoLevelInstance("valvatia.system.debugTracing");

      if ("true".equals(_logLevel) || "all".equals(_logLevel) || logInfoTracingHelper != null) logIt(dump_state());
      // The URL, method name and method namespace are required. A missing SOAP action falls back
      // to the empty string.
      if (_url == null)
        throw new RuntimeException(Messages.getString("SOAPRequest.86"));
      if (_soapAction == null) _soapAction = "";

      if (_methodName == null)
        throw new RuntimeException(Messages.getString("SOAPRequest.88"));

      if (_methodNamespaceURI == null)
        throw new RuntimeException(Messages.getString("SOAPRequest.89"));

      //
      // Create the QName for this operation...
      //
      call.setOperationName(new QName(_methodNamespaceURI,_methodName));

      // Add all the parameter types -- if this is RPC-style, 
      // register mapping for IXML parameters...
      //
      if (!(_SOAPStyle.equals(STYLE_DOCUMENT_STYLE))) {
        // RPC style is always set explicitly. The operation use is switched to literal only for
        // literal or empty encoding.
        call.setProperty(org.apache.axis.client.Call.OPERATION_STYLE_PROPERTY, org.apache.axis.constants.Style.RPC_STR);
      
        if (_SOAPEncodingStyle.equals(SOAP_LITERAL_ENCODING) || _SOAPEncodingStyle.equals("")) {
          call.setOperationUse(org.apache.axis.constants.Use.LITERAL_STR);
        }
      }
      else {
        call.setProperty(org.apache.axis.client.Call.OPERATION_STYLE_PROPERTY, org.apache.axis.constants.Style.DOCUMENT_STR);

        //No encoding style and no xsi:type attributes for document style
        call.setEncodingStyle(null);
        // In document style, clearing the encoding style and turning off xsi:type keeps type
        // attributes out of the body.
        call.setProperty("sendXsiTypes", Boolean.FALSE);
      }

      if (_args.size() > 0) {
        for (int i=0; i < _args.size(); i++) {
          Parameter p = (Parameter) (_args.elementAt(i));

            if (!(_SOAPStyle.equals(STYLE_DOCUMENT_STYLE))) {
                QName qn = p.getQName();

                // An explicit QName from the three-argument addArgument takes priority. Otherwise
                // the QName comes from the parameter's class through TypeMapping.
                if (p.getClazz() != null && qn == null) {
                    qn = TypeMapping.getXSDTypeForClass(p.getClazz());
                }

                // For an IXml value with no QName yet, the QName comes from the value's own
                // xsi:type attribute, and getQNameForIXml throws if that attribute is missing. The
                // serializer is then registered for that QName.
                if (p.getValue() != null && p.getValue() instanceof IXml) {
                    if(qn == null) {
                      qn = getQNameForIXml((IXml)p.getValue());
                    }

                    call.getTypeMapping().register((ixmlClass == null ? (ixmlClass = loadClass("com.valvatia.util.IXml")) : ixmlClass),
                                                   qn,
                                                   new IXmlAXISSerializerFactory((ixmlClass == null ? (ixmlClass = loadClass("com.valvatia.util.IXml")) : ixmlClass),qn),
                                                   null);
                }
                else if (p.getValue() != null && p.getValue() instanceof IXml [] ) {
                    //used for SOAP Array
                    if (qn == null)
                        qn = new QName("", p.getName());

                    call.getTypeMapping().register((ixmlArrayClass == null ? (ixmlArrayClass = loadClass("[Lcom.valvatia.util.IXml;")) : ixmlArrayClass),
                                                   qn,
                                                   new ArraySerializerFactory((ixmlArrayClass == null ? (ixmlArrayClass = loadClass("[Lcom.valvatia.util.IXml;")) : ixmlArrayClass),qn),
                                                   null);

                    //Now register the type mapping for the component
                    IXml[] xa = (IXml[]) p.getValue();
                    // Only the first element's xsi:type is used for all items. qn2 can be null
                    // only for an empty array, since getQNameForIXml throws instead of returning
                    // null; an empty array then reuses the array QName.
                    QName qn2 = xa.length > 0 ? getQNameForIXml(xa[0]) : null;
              
                    if (qn2==null)
                        qn2 = qn;

                    call.getTypeMapping().register((ixmlClass == null ? (ixmlClass = loadClass("com.valvatia.util.IXml")) : ixmlClass),
                                                   qn2,
                                                   new IXmlAXISSerializerFactory((ixmlClass == null ? (ixmlClass = loadClass("com.valvatia.util.IXml")) : ixmlClass),qn2),
                                                   null);
                }

                //If we don't have a QName by this point, and we are talking about
                //an Object array, then we need to construct a QName for it.
                //This does not apply to RPC Literal
                if (qn == null && p.getValue() instanceof Object[] && !(_SOAPEncodingStyle.equals(SOAP_LITERAL_ENCODING))) {
                    qn = TypeMapping.getQNameForArrayType(p.getClazz());
                }

                String name = p.getName();
                call.addParameter(name, qn, p.getClazz(), ParameterMode.IN);
            }
            else {
                // In document style, an IXml argument is not declared as a parameter. It is sent
                // as a raw body element later, and only a serializer keyed by its name is
                // registered.
                if (p.getValue() instanceof IXml) {
                    //just register the serializer for the IXml param
                    QName qn = new QName("",p.getName());

                    call.getTypeMapping().register((ixmlClass == null ? (ixmlClass = loadClass("com.valvatia.util.IXml")) : ixmlClass),
                                                   qn,
                                                   new IXmlAXISSerializerFactory((ixmlClass == null ? (ixmlClass = loadClass("com.valvatia.util.IXml")) : ixmlClass),qn),
                                                   null);

                }

                else {
                    call.addParameter(p.getName(), new QName("", p.getNamespace()), p.getClazz(), javax.xml.rpc.ParameterMode.IN);
                }
            }
        }
      }
      // Must run after the IN parameters are added, because setupReplyInfo appends the reply and
      // OUT parameters to the same Call.
      setupReplyInfo();

      // Multi-ref encoding is switched off, so values are written inline rather than as href
      // references.
      call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
      call.setProperty("axis.connection.timeout", new Integer(_timeout));

      // Basic auth properties are set only when a username is present. The password may still be
      // null.
      if (_username != null) {
        call.setProperty(javax.xml.rpc.Call.PASSWORD_PROPERTY, _password);
        call.setProperty(javax.xml.rpc.Call.USERNAME_PROPERTY, _username);
      }

      // See if we need to override the host and/or port
      URL url = null;
      if (_host == null && _port == null) 
        url = _url;
      else {
        String h = (_host == null) ? _url.getHost() : _host;
        int p = _port == null ? _url.getPort() : Integer.parseInt(_port);
        url = new URL(_url.getProtocol(), h, p, _url.getPath());
      }
      call.setTargetEndpointAddress(url.toExternalForm());
      
      //Add HTTP headers
      if ( _httpHeaders != null) {
          call.setProperty("HTTP-Request-Headers",_httpHeaders);
       }
      
      // Add SOAP headers
      if (_hdrs != null && !_hdrs.isEmpty()) {
        // Each header must convert to a DOM document. A NullPointerException during conversion
        // becomes a RuntimeException with a message from the bundle.
        for (int i = 0; i < _hdrs.size(); i++) {
          try {
            IXml x = (IXml) _hdrs.elementAt(i);
            Document d = com.valvatia.util.XmlUtil.createDOM(x);
            call.addHeader(new SOAPHeaderElement(d.getDocumentElement()));
          }
          catch (NullPointerException npe){
              throw new RuntimeException( Messages.getString("SOAPRequest.93"));
          }
        }
      }

      // SOAP headers added
      
      if (_soapAction != null) {
        call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", _soapAction);
      }

      Object retval = null;

      try {

        // The proxy object is put in a thread-local so that the Axis transport on this thread can
        // read it. The finally block removes it, so later calls on the same thread do not pick it
        // up.
        if ( ( (_proxyHost != null) && (!_proxyHost.equals("")))) {
           //User specified http.proxyHost, http.proxyPort
           //on the SOAP Request. In this case, we set properties
           //such that subsequent Axis calls via this thread can use these
           //settings

           AxisProxyProperties proxy = new AxisProxyProperties();
           proxy.setProxyHost(_proxyHost);
           proxy.setProxyPort(_proxyPort);
           if ((_proxyUser !=null) && (!_proxyUser.equals(""))) {
               proxy.setProxyUser(_proxyUser);
               proxy.setProxyPassword(_proxyPassword);
          }
           BSThreadLocal.put("ValvatiaAxisProxyProperties", proxy);
        }

        // Invoke the Axis call
        int sz = _args.size();
        Object[] a = null;
   
        // Document/literal sends only the first argument. An IXml argument is serialized to a
        // string, parsed into a DOM, and wrapped as the body element; any other value goes to Axis
        // unchanged.
        if (_SOAPStyle.equals(STYLE_DOCUMENT_STYLE)) {
         //Document/Literal.

           if (sz > 0) {
                 Parameter p = (Parameter) _args.elementAt(0);
                 Object val = p.getValue();
                 a = new Object[1];
                 if (val instanceof IXml) {
                   IXml x = (IXml) p.getValue();
           Document d = com.valvatia.util.XmlUtil.createDOM(x.toString());
                    a[0] = new SOAPBodyElement(d.getDocumentElement());
                 }
                 else {
                   a[0] = val;
                 }
        } else {
         //There is no input body: describe an empty document/literal operation
         a = new Object[0];
         OperationDesc oper = new OperationDesc();
         oper.setName(_methodName);
         oper.setStyle(org.apache.axis.constants.Style.DOCUMENT);
         oper.setUse(org.apache.axis.constants.Use.LITERAL);
               oper.setReturnType(call.getReturnType());
               call.setOperation(oper);
        }

        } else {
           // RPC style passes every argument value in the order it was added, matching the
           // addParameter calls above.
           a = new Object[sz];
           for (int i = 0; i < _args.size(); i++) {
                a[i] = ((Parameter) _args.elementAt(i)).getValue();
           }
        }

       // Logs the resolved endpoint, including any host or port override.
       if ("all".equals(_logLevel) || logInfoTracingHelper != null) logIt("invoking SOAP request on target URL:"+url.toExternalForm());


    retval = call.invoke(a);

    //for any OUTPUT parameter, the getOutputValues method can be used
    //to retrieve the value.
    _additionalOutputValues = call.getOutputValues();

      } catch (AxisFault af) {
        // Axis faults are wrapped into a SOAPFaultException
      
        String faultCode = af.getFaultCode().getLocalPart();
      
        SOAPFaultException sfe =
          new SOAPFaultException(faultCode, af.getFaultString(), af.getFaultActor());

        //If SOAP fault details, add to the SOAP Fault Exception
        Element [] v = af.getFaultDetails();
        if (v.length>0)
        {
           try {
           Object o = v[0];
           Document d = ((Element)o).getOwnerDocument();
           
           IXml x = com.valvatia.util.XmlUtil.createXml(d);
           sfe.addDetail(x);
           } catch (Throwable e) {
        // problems reading the fault details are ignored
           }
        }
        logIt(sfe.toString());

        throw sfe;
      } catch (Exception e) {
        // Other exceptions are logged at SEVERE level and rethrown unchanged.
        LogEvent.writeLogEntry(Severity.SEVERE, Component.ALL, e);
        throw e;
      } finally{
          //clean up any thread local changes to reset the proxy properties

          BSThreadLocal.remove("ValvatiaAxisProxyProperties");

      // Get the Request Envelope
        Message m = call.getMessageContext().getRequestMessage();
        // The message context may hold no request or response message, for example when the call
        // failed before sending, so either envelope may end up null.
        _requestEnvelope = (m == null) ? null : m.getSOAPEnvelope();

      // Same for the Response envelope.
        m = call.getMessageContext().getResponseMessage();
        _responseEnvelope = m == null ? null : m.getSOAPEnvelope();
        // The level "envelopes" logs only the two envelopes. The response line is skipped when
        // there was no response message.
        if ("all".equals(_logLevel) || "envelopes".equals(_logLevel) || logInfoTracingHelper != null) {
   logIt(StringUtil.strcat("Request Envelope:",_requestEnvelope != null ? _requestEnvelope.toString() : null));
   if (m != null) logIt(StringUtil.strcat("Response Envelope:",_responseEnvelope != null ? _responseEnvelope.toString(): null));
        }
      }

          IXml x = null;
      // Stats are recorded only when invoke gets this far, so failed calls add no timing event.
      if (_doStats){
     logSOAPStats(url.getHost()+" "+_methodName,System.currentTimeMillis()-startTime);
      }

      // _replyHeaders is replaced only when the response has a SOAP header. Otherwise the headers
      // from an earlier call on this object remain.
      MessageContext messageContext = call.getMessageContext();
      Message responseMessage = (messageContext != null) ? messageContext.getResponseMessage() : null;
      if (responseMessage != null) {
         saveResponseHeaders(responseMessage.getSOAPHeader());
      } 

      // Without a complex reply type, Axis has already deserialized the result to a Java value,
      // which is returned as is.
      if (_complexReplyType == null) {
     // If this is a SimpleType reply: String/Integer/Float/etc. return it directly
         if ("true".equals(_logLevel) || "all".equals(_logLevel) || logInfoTracingHelper != null) logIt("Response (complex):"+retval);
     return retval;
      } else { 
      // A Vector reply is taken to hold an RPCElement first; its XML text is parsed into an IXml
      // tree.
      if (retval instanceof Vector) { //is return value a Vector?
         RPCElement res = (RPCElement) ((Vector) retval).elementAt(0);
             x = com.valvatia.util.XmlUtil.parseXml(res.getAsString());
             if ("true".equals(_logLevel) || "all".equals(_logLevel) || logInfoTracingHelper != null) logIt("Response (Vector):"+retval);
         return x;
      }
       // An Element reply is cast to RPCElement and its DOM document is converted to IXml.
       if (retval instanceof Element) {
              RPCElement res = (RPCElement) retval;
              x = com.valvatia.util.XmlUtil.createXml(res.getAsDocument());
              if ("true".equals(_logLevel) || "all".equals(_logLevel) || logInfoTracingHelper != null) logIt("Response (Element):"+x);
          return x;
      }

      // An XSD hexBinary reply that Axis returns as byte[] is wrapped in a HexBinary object.
      if (retval instanceof byte[] && _complexReplyType.equals("hexBinary")
                && _complexReplyNamespace.equals("http://www.w3.org/2001/XMLSchema"))
      {
              org.apache.axis.types.HexBinary b = new  org.apache.axis.types.HexBinary((byte[]) retval);
              if ("true".equals(_logLevel) || "all".equals(_logLevel) || logInfoTracingHelper != null) logIt("Response (HexBinary):"+b);
          return b;
      }

      // An XSD dateTime reply that Axis returns as a Calendar is converted to a Date, which drops
      // the time zone field.
      if (retval instanceof Calendar && _complexReplyType.equals("dateTime")
                && _complexReplyNamespace.equals("http://www.w3.org/2001/XMLSchema"))
      {
              Calendar cal = (Calendar) retval;
              Date date = cal.getTime();
              if ("true".equals(_logLevel) || "all".equals(_logLevel) || logInfoTracingHelper != null) logIt("Response (Date):"+date);
          return date;
      }

      // Other values under a complex reply type fall through and are returned unchanged.
      if ("true".equals(_logLevel) || "all".equals(_logLevel) || logInfoTracingHelper != null) logIt("Response:"+retval);
      return retval; //just return the object (String or Integer or double or float)
      }
    }

    /**
     * Declares the expected reply on the Call. A complex type gets an OUT parameter, a return type
     * and an IXml deserializer; a known simple XSD type gets an OUT parameter and a return type;
     * anything else becomes a void return. Extra OUT parameters from the operation description
     * follow.
     */
    private void setupReplyInfo() {
    IXml outputInfo = null;
    
    // The body element holds the array item hints used by getArrayItemQName. The loop below starts
    // from its next sibling.
    if (_operationInfo != null)
      outputInfo = _operationInfo.findElement("outputs/body");

      // Set name of expected reply and expected reply type
      
      if ( (_complexReplyNamespace != null) && (_complexReplyType != null)) {
        QName qn = new QName(_complexReplyNamespace, _complexReplyType);
      call.addParameter(_replyName, qn, ParameterMode.OUT);
        call.setReturnType (qn);

        if ("true".equals(_logLevel) || "all".equals(_logLevel) || logInfoTracingHelper != null) logIt("Set expected reply name and type to: " + _replyName + " " + qn);

	// In an RPC/encoded array such as ArrayOfItem, the IXml deserializer is registered for the
	// item QName rather than the array QName, since the deserializer is applied to each item.
	if (isRPCEncodedArray(_complexReplyType)){
            qn = getArrayItemQName(_complexReplyNamespace, _complexReplyType, outputInfo);
      }

      call.getTypeMapping().register(
            (ixmlClass == null ? (ixmlClass = loadClass("com.valvatia.util.IXml")) : ixmlClass),
                               qn,
                               null,
                               new IXmlAXISDeserializerFactory((ixmlClass == null ? (ixmlClass = loadClass("com.valvatia.util.IXml")) : ixmlClass),qn));

        if ("true".equals(_logLevel) || "all".equals(_logLevel) || logInfoTracingHelper != null) logIt("Registered reply type mapping to IXml.class for: " + qn);
    }
    else if ((_replyType != null) && (_replyType.length() != 0)) {
        QName qn = TypeMapping.getXSDTypeForName(_replyType);
        // An unrecognized _replyType makes TypeMapping return null, and then no reply is declared
        // at all, not even void.
        if (qn != null) {
        call.addParameter(_replyName, qn, ParameterMode.OUT);
        call.setReturnType(qn);

        if ("true".equals(_logLevel) || "all".equals(_logLevel) || logInfoTracingHelper != null) logIt("Set expected reply name and type to: " + _replyName + " " + qn);
      }
    }
      else  {
        // No reply type - this is a void operation - set return type
      call.setReturnType(org.apache.axis.encoding.XMLType.AXIS_VOID);

      if ("true".equals(_logLevel) || "all".equals(_logLevel) || logInfoTracingHelper != null) logIt( "Set expected reply type to XMLType.AXIS_VOID");
    }

    //now setup any complex output parameter reply info
    String name, type, namespace;

    // The body element itself is skipped. Each later sibling gives one OUT parameter from its
    // name, type and namespace texts, and an IXml deserializer for that QName.
    while (outputInfo != null && (outputInfo = outputInfo.getNextSiblingElement()) != null) {
        name = outputInfo.getText("name");
        type = outputInfo.getText("type");
        namespace = outputInfo.getText("namespace");

        QName qn = new QName(namespace,type);
        if ("true".equals(_logLevel) || "all".equals(_logLevel) || logInfoTracingHelper != null) logIt("Registering additional complex reply param: " + name + " " + qn);
        call.addParameter(name, qn, ParameterMode.OUT);
        call.getTypeMapping().register((ixmlClass == null ? (ixmlClass = loadClass("com.valvatia.util.IXml")) : ixmlClass),
                                        qn,
                                        null,
                                        new IXmlAXISDeserializerFactory((ixmlClass == null ? (ixmlClass = loadClass("com.valvatia.util.IXml")) : ixmlClass),qn));
   }
    }

    /**
     * True only in RPC style with section 5 encoding and a type name starting with "ArrayOf".
     */
    private boolean isRPCEncodedArray(String type){
       return (isRPCEncoded() && (type != null) && type.startsWith("ArrayOf"));
    }
 
    private boolean isRPCEncoded() {
        return (("RPC".equals(_SOAPStyle)) &&
                ((SOAP_SECTION5_ENCODING).equals(_SOAPEncodingStyle)));
    }

    /**
     * The item QName comes from arrayItemName and arrayItemNS only when both are non-empty.
     * Otherwise it falls back to the reply type without its first seven characters, which are
     * "ArrayOf", so ArrayOfItem becomes Item in the reply namespace.
     */
    private QName getArrayItemQName(String replyNamespace, String replyType, IXml paramInfo){
        if (paramInfo!=null){
            String arrayItemName = paramInfo.getText("arrayItemName");
            String arrayItemNS = paramInfo.getText("arrayItemNS");
                if ((arrayItemName != null) && (arrayItemName.length() >0) && (arrayItemNS != null) && (arrayItemNS.length()>0))
                    return new QName(arrayItemNS,arrayItemName); 
        }

        // strip the "ArrayOf" prefix
        return new QName(_complexReplyNamespace,_complexReplyType.substring(7));
    }

    /** Retrieve the Response envelope for the last operation
     */
    public String getResponseEnvelope() {
        // Null before any invoke, after a call that produced no response message, and when
        // _responseEnvelope was never set.
        return _responseEnvelope == null ?  null : _responseEnvelope.toString();     
    }

    /** Retrieve the Request envelope for the last operation
     */
    public String getRequestEnvelope() {
        return _requestEnvelope == null ? null : _requestEnvelope.toString();     
    }

    /** Craft an expected QName for this IXML's xsi:type 
     *
     * The prefix of the xsi:type is resolved through the matching
     * xmlns:<prefix> attribute on the same element.
     *
     * If no xsi:type is specified, an IllegalArgumentException is thrown.
     */
    private QName getQNameForIXml(IXml x) {
        // For example, xsi:type "ns1:Order" with xmlns:ns1="urn:a" on the same element gives
        // QName(urn:a, Order). A prefix declared only on an ancestor element is not found here,
        // and this method throws.
        QName qn;

        // check for xsi:type.  If none, throw.
        String xsiType = x.getAttribute("xsi:type");          
        if(xsiType == null || xsiType.length() == 0) {
            throw new IllegalArgumentException(Messages.getString("SOAPRequest.151"));
        }

        //retrieve the nsURI by finding the xmlns:<prefix>
        int index = xsiType.indexOf(':');
        if (index == -1) {
            String msg = StringUtil.printf(Messages.getString("SOAPRequest.85"), xsiType);
            throw new IllegalArgumentException(msg);
        }

        String prefix = xsiType.substring(0, index);
        String localType = xsiType.substring(index + 1);

        //first check to see if the namespace is declared on the XSI:Type
        String typeURI = x.getAttribute(StringUtil.strcat("xmlns:", prefix));

        if (typeURI == null || typeURI.length() == 0) {
            String msg = StringUtil.printf(Messages.getString("SOAPRequest.84"), xsiType, x.toString());
            throw new IllegalArgumentException(msg);
        }

        //finally, construct the complete QName
        qn = new QName(typeURI,localType);
        
        return qn;
    }
    
    /**
     * Returns the OUT parameter values from Axis for the last successful call, or null until then
     * and after clear().
     */
    public List getAdditionalReplyValues() {
        return _additionalOutputValues;
    }

    public IXml getReplyHeaders () {
        return _replyHeaders;
    }

    //stores the SOAP headers of the response
    public void saveResponseHeaders(SOAPHeader hdr) {
       try {
        if (hdr == null) return;
        _replyHeaders = com.valvatia.util.XmlUtil.parseXml(hdr.toString());
    
        if("true".equalsIgnoreCase(System.getProperty("valvatia.responseHeader.getFirstChild"))) {
               _replyHeaders = _replyHeaders.getFirstChildElement();
        }

        } catch (java.lang.Throwable t) {
        t.printStackTrace();
        } 
    }

    /**
     * Adds a class prefix and writes to both tracing categories when they exist. If neither
     * exists, nothing is logged, even when _logLevel asks for logging.
     */
    private void logIt(String s) {
        s = StringUtil.strcat("com.valvatia.util.soap.SOAPRequest:",s);
        if (logDebugTracingHelper != null) logDebugTracingHelper.info(s);
        if (logInfoTracingHelper != null) logInfoTracingHelper.info(s);
    }

    /**
     * Registers the SOAP_REQUEST event lazily with a second check under a lock on the class, so
     * that only one index is created. The label is the host, a space, then the method name.
     */
    private void logSOAPStats(String hostAndMethod, long time) { 
      Class c;
      if(this.serverStatsIndex == -1) {
         if(soapRequestClass == null) {
            c = loadClass("com.valvatia.util.soap.SOAPRequest");
            soapRequestClass = c;
         } else {
            c = soapRequestClass;
         }

        synchronized(c) {
      if(this.serverStatsIndex == -1) {
       this.serverStatsIndex = ServerStats.addServerStatsEvent("SOAP_REQUEST");
      }
    }
      }

        ServerStats.logTimedEvent(this.serverStatsIndex, time, hostAndMethod, null);
    }
   

    /**
     * A missing class becomes NoClassDefFoundError, so callers need no checked exception handling.
     */
    static Class loadClass(String className) {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
    }
   
    /**
     * Holds one argument: its name, an optional namespace, the value, its Java class, and an
     * optional explicit QName used in RPC style.
     */
    private class Parameter {

      private String argname = null;
      private String namespace = null;
      private Object value = null;
      private Class clazz = null;
      private QName qname = null;
 
      public Parameter (String argname, String namespace, Class clazz, Object value, String encodingStyleURI) {
            this.argname = argname;
            this.namespace = namespace;
            this.value = value;
            this.clazz = clazz;

            if ( (clazz == null)  && (value != null) ) {
               clazz = value.getClass();
            }
         }

      /**
       * Define a pre-identified QName and Class for this Parameter.
       */
      public Parameter (String name, String namespace, Object value, QName qname) {
            this.argname = name;
            this.namespace = namespace;
            this.value = value;
            this.qname = qname;
            this.clazz = value.getClass();
         }

      public String getName() {
       return argname;
      }

      public String getNamespace() {
       return namespace;
      }

      public Object getValue() {
       return value;
      }

      public Class getClazz() {
       return clazz;
      }
      
      public QName getQName() {
       return qname;
      }
   }
}
