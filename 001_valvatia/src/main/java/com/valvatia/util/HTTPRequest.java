/*
 * Sends one HTTP GET or POST through HttpURLConnection and returns the response body as an IXml
 * tree. Callers first set the URL, method, parameters, headers, cookies, credentials, timeout and
 * encodings, then call invoke. invoke builds the final URL, opens the connection, adds
 * authorization, proxy, header and cookie properties, and writes any POST body. It then replaces
 * the instance's header map and cookie list with the response's values and hands the stream to
 * getOutput, which parses it by content type. Because _headers and _cookies serve as both request
 * input and response output, calling invoke again resends the previous response's headers and
 * cookies unless clear runs first; the proxy credential and the stats index are static, shared by
 * all instances and set lazily.
 */
package com.valvatia.util;

import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.appserver.utils.FreeBase64Encoder;
import com.valvatia.protocol.http.Handler;
import com.valvatia.services.base.OutputTaggedData;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.parser.ParserException;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class HTTPRequest {

    /**
     * Name of the element that wraps the parsed response; invoke looks this element up in
     * getOutput's result and returns it.
     */
    public static final String ROOT_TAG = "htmlDocument";

    /**
     * The only two values setRequestType accepts; any other int makes it throw
     * IllegalArgumentException.
     */
    public static final int POST_REQUEST = 1;
    public static final int GET_REQUEST = 2;

    /**
     * -1 means the stats event has not been registered yet; logURLStats registers it on first use
     * and caches the index here for every instance.
     */
    private static int serverStatsIndex = -1;

    /**
     * Base URL for the request; _host and _port, when non-null, replace its host and port at
     * invoke time, and the port string is only parsed there, so a non-numeric value fails inside
     * invoke with NumberFormatException.
     */
    private URL _url = null;
    private String _host = null;
    private String _port = null;

    private boolean _followRedirect = true;
    private boolean _isGet = true;
    private boolean _parseAll = true;
    private String _contentType = null;

    /**
     * Before invoke these are the request headers to send; invoke clears them and refills them
     * with the response headers, with a relative Location made absolute.
     */
    private HashMap _headers = new HashMap();
    /**
     * Raw cookie strings to send; invoke replaces them with the response's Set-Cookie values,
     * which setCookies trims to name=value on the next send.
     */
    private Vector _cookies = new Vector();
    private String _username = null;
    private String _password = null;

    /**
     * String and IXml parameters are kept in separate insertion-ordered lists, and
     * buildParamsString writes every string pair before any XML pair.
     */
    private LinkedList _strParams = new LinkedList();
    private LinkedList _xmlParams = new LinkedList();
    private boolean _gotParams = false;   // Indicated at least one param was sent.
    /**
     * Timeout in seconds; zero or less means the default stream handler is used and no forced read
     * happens before the response headers are collected.
     */
    private int _timeout = 0;
    /**
     * Holds either a String or an IXml; when non-null, a POST sends it in place of the form
     * parameters.
     */
    private Object _bodyContent = null;

    private String _responseMessage = null;

    private boolean _doStats = false;
    private boolean _logRequest = false;

    /**
     * MIME type of the last response, taken from getOutput's MimeType element; invoke resets it to
     * null first, so a failed call leaves it null.
     */
    private String _mimeType = null;

    /**
     * _encoding decodes the response and _outEncoding encodes POST data; a null or blank value
     * means the defaults in getOutput and sendPostContent apply.
     */
    protected String _encoding = null;
    protected String _outEncoding = null;

    /**
     * Basic credential built once from the proxy system properties; usingProxyAuth starts true so
     * the first request checks the properties, and it becomes false for good if either property is
     * missing.
     */
    private static String proxyAuth = null;
    private static boolean usingProxyAuth = true;
    /**
     * Guards the one-time initialization of proxyAuth across threads.
     */
    private static Object lock = new Object();


    /**
     * Restores every request setting to its default so one instance can be reused; between invokes
     * this matters because invoke leaves response headers and cookies in the request collections.
     */
    public void clear() {
        _url = null;
        _host = null;
        _port = null;
        _followRedirect = true;
        _isGet = true;
        _parseAll = true;
        _contentType = null;
        _headers.clear();
        _cookies.clear();
        _username = null;
        _password = null;
        _strParams.clear();
        _xmlParams.clear();
        _gotParams = false;
        _timeout = 0;
        _bodyContent = null;
        _doStats = false;
        _logRequest = false;
        _mimeType = null;
        _encoding = null;
        _outEncoding = null;
    }

    public String getMimeType() {
        return _mimeType;
    }

    public void setLogRequest(boolean b) {
        _logRequest = b;
    }

    public void setFollowRedirect(boolean b) {
        _followRedirect = b;
    }

    public void setDoStats(boolean b) {
        _doStats = b;
    }

    public void setURL(URL url) {
        _url = url;
    }

    public void overrideHost(String host) {
        _host = host;
    }

    public void overridePort(String port) {
        _port = port;
    }

    /**
     * GET_REQUEST (2) sets _isGet true and POST_REQUEST (1) sets it false; a value such as 3
     * throws without changing the current type.
     */
    public void setRequestType(int nType) {
        if (nType == GET_REQUEST) {
            _isGet = true;
        } else if (nType == POST_REQUEST) {
            _isGet = false;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void setParseAll(boolean b) {
        _parseAll = b;
    }

    public void setContentType(String s) {
        _contentType = s;
    }

    /**
     * Seconds; getTimeoutHandler multiplies by 1000, so 10 becomes 10000 for the handler.
     */
    public void setTimeout(int nSecs) {
        _timeout = nSecs;
    }

    public void setTimeout(String nSecs) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, leaving the
        // previous timeout in place.
        int n = Integer.parseInt(nSecs);
        setTimeout(n);
    }
    public void setUsername(String username) {
        _username = username;
    }

    public void setPassword(String password) {
        _password = password;
    }

    /**
     * Duplicates are kept; everything after the first ';' is dropped only when the Cookie header
     * is built.
     */
    public void addCookie(String cookie) {
        _cookies.add(cookie);
    }

    /**
     * Returns the live field, so changes through the result affect the next request; after invoke
     * it holds the response's Set-Cookie values.
     */
    public Vector getCookies() {
        return _cookies;
    }

    /**
     * Returns the live map; after invoke it holds the response headers instead of the ones that
     * were set.
     */
    public HashMap getHeaders() {
        return _headers;
    }

    /**
     * A later call with the same name replaces the earlier value, and since this is a HashMap the
     * order in which headers are sent is not fixed.
     */
    public void setHeader(String name, String value) {
        _headers.put(name, value);
    }

    /**
     * The reserved name BODY_CONTENT stores the value as the request body and does not mark
     * _gotParams; a null name throws NullPointerException at the equals call.
     */
    public void addParam(String name, IXml value) {
        if (name.equals("BODY_CONTENT"))  {
            _bodyContent = value;
        } else {
            _gotParams = true;
            _xmlParams.add(new SimpleNameValuePair(name, value));
        }
    }

    /**
     * Same routing as the IXml overload; for a GET, a value given as BODY_CONTENT is stored but
     * never sent, since only POST writes a body.
     */
    public void addParam(String name, String value) {
        if (name.equals("BODY_CONTENT"))  {
            _bodyContent = value;
        } else {
            _gotParams = true;
            _strParams.add(new SimpleNameValuePair(name, value));
        }
    }

    /**
     * Runs the whole request and returns the ROOT_TAG element, or null if getOutput produced none;
     * when stats are on, the timing covers the entire call, parsing included.
     */
    public IXml invoke() throws UnknownHostException, IOException, ParserException {

        long startTime = 0;
        if (_doStats) {
            startTime = System.currentTimeMillis();
        }

        _mimeType = null;

        IXml document = null;
        
        // Nothing can be sent without a base URL, so this fails before any connection is opened.
        if (_url == null) {
            throw new RuntimeException(Messages.getString("HTTPRequest.3"));  //$NON-NLS-1$
        }

        // here's where we need to override host and port stuff
        URL url = null;
        if ((_host == null) && (_port == null)) {
            url = _url;
        } else {
            String h = (_host == null) ? _url.getHost() : _host;
            int p = (_port == null) ? _url.getPort() : Integer.parseInt(_port);
            url = new URL(_url.getProtocol(), h, p, _url.getPath());
        }
        
        String urlstr = url.toString();
        // For GET, parameters travel in the query string; for POST they go into the body in
        // sendPostContent.
        if (_isGet && _gotParams) {
            String strParams = buildParamsString();
            if (strParams != null && strParams.length() > 0) {
                urlstr = urlstr + "?" + strParams;  //$NON-NLS-1$
            }
        }

        HttpURLConnection urlC = null;
        
        // With a timeout, the URL is bound to the handler from getTimeoutHandler; that handler is
        // null for anything not starting with "http:", and a null handler makes URL fall back to
        // the protocol's default.
        if (_timeout > 0) {
            url = new URL(null, urlstr, getTimeoutHandler(urlstr, _timeout));
        } else {
            url = new URL(urlstr);
        }
        // The cast throws ClassCastException if the URL's protocol does not yield an HTTP
        // connection.
        urlC = (HttpURLConnection) url.openConnection();

        urlC.setDoOutput(true);
        urlC.setDoInput(true);
        urlC.setAllowUserInteraction(true);
        // Redirect handling is set on this connection only.
        urlC.setInstanceFollowRedirects(_followRedirect);

        // Basic credentials are sent only when both username and password are non-null.
        if ((_username != null) && (_password != null)) {
            String auth = createAuthString(_username, _password);
            urlC.setRequestProperty("Authorization", auth);
        }

        // Adds Proxy-Authorization when the http.proxyUser and http.proxyPassword system
        // properties were both present on the first check.
        if (isUsingProxyAuth()) {
            setProxyAuth(urlC);
        }
 
        // Request properties must be set before the output stream is opened, because that
        // connects; this is why headers and cookies come before sendPostContent.
        if (!_isGet) {

            urlC.setRequestMethod("POST");    //$NON-NLS-1$
            setHeaders(urlC);
            setCookies(urlC);
            sendPostContent(urlC);

        } else {
            urlC.setRequestMethod("GET");    //$NON-NLS-1$
            setHeaders(urlC);
            setCookies(urlC);
        }

        // We need to do a getInputStream to force the headers back
        // They're not retrieved until we actually ask
        // If a timeout has been set, this will force a timeout
        if (_timeout > 0) {
            urlC.getInputStream();
        }

        // The request collections are emptied and reused to hold the response, which is what makes
        // getHeaders and getCookies return response data afterwards.
        _headers.clear();
        _cookies.clear();
        getHeadersAndCookies(urlC);

        _responseMessage = urlC.getResponseMessage();

        // Reads and parses the body; the result holds the ROOT_TAG element and a MimeType text
        // element.
        IXml ixml = getOutput(urlC, ROOT_TAG, _parseAll, _contentType);

        _mimeType = ixml.getText("MimeType");   //$NON-NLS-1$ 
        document = ixml.findElement(ROOT_TAG);
        if (document != null ) {
            document.setName(ROOT_TAG); // this is just a formality - if we got an
            // html doc, its name will be from the parser, not
            // from the outputTaggedData
        }
        
        // Stats are keyed by the host of the URL actually opened, after any host override.
        if (_doStats) {
            logURLStats(url.getHost(), System.currentTimeMillis() - startTime);
        }
        return document;
    }

    /**
     * The first argument is the full URL string, not a protocol name; only strings starting with
     * "http:" get a Handler, built with the timeout in milliseconds, and any other string gets
     * null.
     */
    private URLStreamHandler getTimeoutHandler(String protocol, int timeout) {
        URLStreamHandler handler = null;
        if (timeout > 0) {
           if (protocol.startsWith("http:")) {  //$NON-NLS-1$
              handler = new Handler(timeout * 1000);
           }
        }
        return handler;
    }

    private void getHeadersAndCookies(HttpURLConnection urlC) {
        String sKey, sVal;

        // Header indexes are examined until both the key and the value are null.
        // Index 0 is the status line, whose key is null, so it is skipped below.
        for (int i=0; ; i++) {
            sKey = urlC.getHeaderFieldKey(i);
            sVal = urlC.getHeaderField(i);
            if (sKey == null && sVal == null) {
                break;
            }
            // A header with a key but no value is stored as an empty string.
            if (sVal == null) {
                sVal = "";  //$NON-NLS-1$
            }
            // Iterate through headers collecting cookies and response header fields.
            if (sKey != null) {
                // Each Set-Cookie line is added separately in arrival order, so several cookies
                // from one response are all kept.
                if ( sKey.equalsIgnoreCase("Set-Cookie" ) ) {  //$NON-NLS-1$
                    addCookie( sVal );
                } else {
                   // A relative Location is resolved against urlC.getURL(), the connection's
                   // current URL; for example, file /a/b.jsp and Location c.jsp give path /a/c.jsp
                   // after the protocol and host:port.
                   if (sKey.equalsIgnoreCase("Location")) {  //$NON-NLS-1$
                        // This is a redirection header.  We need to make sure we have
                        // the right URL in the property.
                        URL oURL = urlC.getURL();
                        // A port of -1 means the URL uses the protocol default, so no ":port"
                        // suffix is added.
                        String sHost = oURL.getHost() + (oURL.getPort() == -1 ? "" : ":" + oURL.getPort());  //$NON-NLS-1$ //$NON-NLS-2$
                        if (sVal.indexOf("://") == -1) {  //$NON-NLS-1$
                           // URL is NOT fully qualified. Construct one relativeto current URL.
                           if (sVal.startsWith("/")) {  //$NON-NLS-1$
                              // Redirect path is relative to host and port number.
                               sVal = oURL.getProtocol() + "://" + sHost + sVal;  //$NON-NLS-1$
                           } else {
                              // Redirect path is relative to original URL, construct new path.
                              String sFile = oURL.getFile();
                              int m = sFile.lastIndexOf("/");  //$NON-NLS-1$
                              // With no '/' in the file part, as when the URL has no path, the
                              // base directory becomes "/".
                              if (m == -1) {
                                 sFile = "/";  //$NON-NLS-1$
                              } else {
                                 sFile = sFile.substring(0, m + 1);
                              }
                              sVal = oURL.getProtocol() + "://" + sHost + sFile + sVal;  //$NON-NLS-1$
                           }
                        }
                   }
                   // Stored via setHeader, so when a header name repeats, only the last value
                   // remains in the map.
                   setHeader(sKey,sVal);
                }
            }
        }
    }

    /**
     * Registers the HTTP_REQUEST stats event on first use, locking on the HTTPRequest Class object
     * cached in httpRequestClass and rechecking inside the lock; later calls skip the lock once
     * the index is set.
     */
    private void logURLStats(String hostName, long time) {
        if (serverStatsIndex == -1) {
            synchronized (httpRequestClass != null ? httpRequestClass : (httpRequestClass = classForName("com.valvatia.util.HTTPRequest"))) {  //$NON-NLS-1$
                if (serverStatsIndex == -1) {
                    serverStatsIndex = ServerStats.addServerStatsEvent("HTTP_REQUEST");  //$NON-NLS-1$
                }
            }
        }
        ServerStats.logTimedEvent(serverStatsIndex, time, hostName, null);
    }

    /**
     * Accepts only a String or an IXml; null and other types throw IllegalArgumentException, with
     * the class name in the message for non-null values. addParam with BODY_CONTENT sets the same
     * field.
     */
    public void setBodyContent(Object o) {
        if (!(o instanceof IXml) && !(o instanceof String)) {
            if (o != null) {
                throw new IllegalArgumentException(StringUtil.printf(Messages.getString("HTTPRequest.22"), o.getClass().getName()));  //$NON-NLS-1$
            } else {
                throw new IllegalArgumentException(Messages.getString("HTTPRequest.23")); //$NON-NLS-1$
            }
        } else {
            _bodyContent = o;
        }
    }

    /**
     * A stored body takes priority over the form parameters. An IXml body is sent with an XML
     * declaration prefix and a text/xml Content-Type that replaces any Content-Type set earlier by
     * setHeaders.
     */
    private void sendPostContent(HttpURLConnection urlC) throws IOException {

        String strContent = null;

        if (_bodyContent != null) {

            if (_bodyContent instanceof String) {
                strContent = (String)_bodyContent;
            } else {
                // IXml case
                strContent = "<?xml version='1.0'?>" + _bodyContent.toString();  //$NON-NLS-1$
                urlC.setRequestProperty("Content-Type", "text/xml");  //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        if (strContent != null) {
            // Body content defaults to UTF-8, while the parameter branch below uses the platform
            // default charset when no output encoding is set.
            String style = "UTF-8";  //$NON-NLS-1$
            // A blank encoding such as "  " is treated as unset.
            if (_outEncoding != null && _outEncoding.trim().length() > 0) {
                style = _outEncoding;
            }

            Writer writer = new BufferedWriter(new OutputStreamWriter(urlC.getOutputStream(), style));
            writer.write(strContent);
            writer.flush();
            // Closing the writer finishes the request body; the response is read afterwards in
            // getOutput.
            writer.close();

        } else {

            Writer writer = null;
            if (_outEncoding != null && _outEncoding.trim().length() > 0) {
                writer = new BufferedWriter(new OutputStreamWriter(urlC.getOutputStream(), _outEncoding));
            } else {
                writer = new BufferedWriter(new OutputStreamWriter(urlC.getOutputStream()));
            }

            // With no body and no parameters the stream is still opened and closed, so an empty
            // body is sent.
            if (_gotParams) {
                writer.write(buildParamsString());
            }

            writer.flush();
            writer.close();
        }
    }

    /**
     * Copies each header into the request properties; because invoke calls setCookies after this,
     * a non-empty cookie list replaces any Cookie value set here.
     */
    private void setHeaders(URLConnection urlC) {
        if (_headers.isEmpty()) {
            return;
        }
        String cookies = "";  //$NON-NLS-1$
        String strKey, strVal;
        Iterator iter = _headers.keySet().iterator();
        while (iter.hasNext()) {
            strKey = (String) iter.next();
            strVal = (String) _headers.get(strKey);
            urlC.setRequestProperty(strKey, strVal);
        }
        if (cookies != null)  {
            urlC.setRequestProperty("Cookie", cookies);  //$NON-NLS-1$
        }
    }

    /**
     * Builds a single Cookie header from the name=value part of each stored cookie, joined by ";
     * "; for example, "a=1; Path=/" and "b=2" give "a=1; b=2".
     */
    private void setCookies(URLConnection urlC) {
        if (_cookies.isEmpty()) {
            return;
        }
        String cookies = "";  //$NON-NLS-1$
        String strVal;
        int n;

        Iterator iter = _cookies.iterator();
        while (iter.hasNext()) {
            strVal = (String) iter.next();
            if (cookies.length() > 0 && !cookies.endsWith(";")) {  //$NON-NLS-1$
                cookies += "; ";  //$NON-NLS-1$
            }
            // we only want cookie=value, not other directives
            n = strVal.indexOf(";");  //$NON-NLS-1$
            if (n < 0) {
                cookies += strVal.trim();
            } else {
                cookies += strVal.substring(0, n).trim();
            }
        }
        urlC.setRequestProperty("Cookie", cookies);  //$NON-NLS-1$
    }

    /**
     * The first call triggers initialization; once the properties have been found missing, it
     * returns false at once and never rereads them.
     */
    private boolean isUsingProxyAuth() {
        if (!usingProxyAuth) {
            return false;
        }

        if (proxyAuth == null) {
            initializeProxyAuthString();
        }
        return usingProxyAuth;
    }

    /**
     * Adds the header only if a credential was actually built.
     */
    private void setProxyAuth(URLConnection urlC) {
        if (proxyAuth == null) {
            initializeProxyAuthString();
        }

        if (proxyAuth != null) {
            urlC.setRequestProperty("Proxy-Authorization", proxyAuth);    //$NON-NLS-1$
        }
    }

    /**
     * Checks again inside the lock so that only the first caller reads the system properties and
     * builds the credential.
     */
    private void initializeProxyAuthString() {
        synchronized (lock) {
            if (proxyAuth == null) {
                String strProxyUsername = System.getProperty("http.proxyUser");  //$NON-NLS-1$
                String strProxyPassword = System.getProperty("http.proxyPassword");  //$NON-NLS-1$
                if (strProxyUsername != null && strProxyPassword != null) {
                    proxyAuth = createAuthString(strProxyUsername, strProxyPassword);
                    usingProxyAuth = true;
                } else {
                    usingProxyAuth = false;
                }
            }
        }
    }

    /**
     * Base64-encodes "username:password", using the platform default charset for the bytes, and
     * prefixes "Basic "; if the encoder throws IOException, the error is logged and null is
     * returned.
     */
    private String createAuthString(String username, String password) {

        try {
            String authString = username + ":" + password;  //$NON-NLS-1$

            FreeBase64Encoder enc = new FreeBase64Encoder();
            return "Basic " + enc.base64EncodeToString(authString.getBytes());  //$NON-NLS-1$

        } catch (java.io.IOException e) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.SERVICE, e);
            return null;
        }
    }

    /**
     * Returns null when no parameters were added. Each name and value goes through the
     * one-argument URLEncoder.encode, which uses the platform default charset and turns spaces
     * into '+'; zip=03801 and distance=10 give "zip=03801&distance=10".
     */
    private String buildParamsString() {
        if (!_gotParams) {
            return null;
        }

        StringBuffer out = new StringBuffer();
        String key;
        Iterator iter = null;
        SimpleNameValuePair pair = null;

        if (!_strParams.isEmpty()) {
            // we have some string params
            iter = _strParams.iterator();
            while (iter.hasNext()) {

                pair = (SimpleNameValuePair) iter.next();
                key = pair.getName();
                String value = (String) pair.getValue();
                out.append(URLEncoder.encode(key) + '=' + URLEncoder.encode(value));
                if (iter.hasNext()) {
                    out.append('&');
                }
            }
        }

        if (!_xmlParams.isEmpty()) {
            // We may have some ixml params
            iter = _xmlParams.iterator();
            while (iter.hasNext()) {
                pair = (SimpleNameValuePair) iter.next();
                key = pair.getName();
                IXml value = (IXml)pair.getValue();
                // could use value.stringify() - but we need the xml declaration
                String val = "<?xml version='1.0'?>" + value.toString();  //$NON-NLS-1$

                // we've got to url encode the data
                out.append(URLEncoder.encode(key) + '=' + URLEncoder.encode(val));
                if (iter.hasNext()) {
                    out.append('&');
                }
            }
        }
        return out.toString();
    }

    /**
     * Picks a charset, reads the body, and parses it as HTML, XML or plain text into an element
     * named strOutputElementName, which it wraps together with a MimeType element.
     */
    private IXml getOutput(HttpURLConnection urlC,
                           String strOutputElementName,
                           boolean bParseAll,
                           String strContentType)
                    throws ParserException, IOException {
        String retval = "URL problem.";  //$NON-NLS-1$

        OutputTaggedData tdOutput = new OutputTaggedData();

        // An explicitly set content type overrides the one from the response.
        String ctype = null;
        if (strContentType!= null) {
            ctype = strContentType;
        } else {
            ctype = urlC.getContentType();
        }
        urlC.getContentLength();

        InputStreamReader isr;

        // An explicit response encoding wins over any charset in the content type.
        if (_encoding != null && _encoding.trim().length() > 0) {
            isr = new InputStreamReader(urlC.getInputStream(), _encoding);
        } else {
            // take default encoding if it can't be found in the header.
            String charset = "iso-8859-1";  // default per HTTP/1.1  //$NON-NLS-1$
            int pos = -1;
            if (ctype != null) {
                pos = ctype.indexOf("charset=");  //$NON-NLS-1$
            }
            // The charset is the text after "charset=" (8 characters) up to the next ';'; for
            // text/html; charset="UTF-8" this gives "UTF-8" with the quotes, which are stripped
            // below. An unsupported name makes InputStreamReader throw
            // UnsupportedEncodingException.
            if (pos > -1) {
              String s = ctype.substring(pos + 8);
              pos = s.indexOf(";");  //$NON-NLS-1$
              if (pos == -1) {
                  charset = s;
              } else {
                  charset = s.substring(0, pos);
              }

              // Quotes are removed only when both the first and last characters are quote marks,
              // and only when at least two characters are present.
              if (charset.length() > 1) {
                char first = charset.charAt(0);
                char last = charset.charAt(charset.length()-1);
                if ((first ==  '\"'  || first == '\'' ) && (last ==  '\"'  || last == '\'' )) {
                    charset = charset.substring(1, charset.length() -1);
                }
              }
            }

            isr = new InputStreamReader(urlC.getInputStream(), charset);
        }

        TaggedData htmlDoc = new TaggedData(strOutputElementName, false);
        TaggedData tdHTML = new TaggedData();

        try  {
            // HTML is parsed straight into htmlDoc, while XML is parsed into a child element added
            // under htmlDoc; any other type, or no type at all, is read fully and then checked by
            // content.
            if ( ctype != null && ctype.startsWith("text/html") ) {  //$NON-NLS-1$
                FastHTMLParser parser = new FastHTMLParser();
                parser.parseHTML(isr, htmlDoc, bParseAll);
                tdHTML = htmlDoc;
            } else if ( ctype != null && (ctype.startsWith("text/xml") || ctype.startsWith("application/xml")) ) {  //$NON-NLS-1$ //$NON-NLS-2$
                tdHTML.setFromReader(isr);
                htmlDoc.addElement(tdHTML);
            } else {
                // write this to a stringwriter
                StringWriter sw = new StringWriter();
                char buf[] = new char[1024];
                int len;
                // Reads in 1024-character chunks until end of stream.
                while ((len = isr.read(buf, 0, 1024)) != -1 ) {
                    sw.write(buf, 0, len);
                }
                retval = sw.toString();

                // we're not sure what we have
                // let's check out the start, to see if we're xml or html
                ctype =  getMimeTypeFromText(retval);

                // reparse if necessary; anything that is neither html nor
                // xml is added as text
                if ( ctype.startsWith("text/html") ) {  //$NON-NLS-1$
                    // we know it's html
                    FastHTMLParser parser = new FastHTMLParser();
                    parser.parseHTML(new StringReader(retval), htmlDoc, bParseAll);
                } else if (ctype.startsWith("text/xml") || ctype.startsWith("application/xml")) {  //$NON-NLS-1$ //$NON-NLS-2$
                    // we think it's xml
                    tdHTML.setFromString(retval);
                    htmlDoc.addElement(tdHTML);
                } else {
                   // Content that is neither HTML nor XML becomes the text of htmlDoc.
                   htmlDoc.addText(retval);
                }
            }

        } finally {
            // The reader is closed even when parsing throws.
            isr.close();
        }
        tdOutput.addElement(htmlDoc);
        // For the HTML and XML branches this is the full content-type string, including any
        // charset parameter.
        tdOutput.addElementWithText("MimeType", ctype);  //$NON-NLS-1$
        return tdOutput;
    }

    /*
     * Examine page and look for signs as to whether the content is
     * HTML or XML.  Returns "text/plain" if not HMTL or XML.
     */
    private String getMimeTypeFromText(String retval) {
        // The prefix checks are case-sensitive and look at the very first character, so leading
        // whitespace or an uppercase "<!DOCTYPE" gives text/plain.
        String ctype = null;
        if (retval.startsWith("<?xml")) {  //$NON-NLS-1$
            ctype = "text/xml";  //$NON-NLS-1$
         } else if (retval.startsWith("<HTML") || retval.startsWith("<html")) {  //$NON-NLS-1$ //$NON-NLS-2$
            ctype = "text/html";   //$NON-NLS-1$
         } else if (retval.startsWith("<!doctype")) {  //$NON-NLS-1$
            // The doctype name runs from after "<!doctype " up to the next whitespace or '>', so
            // "<!doctype html PUBLIC ..." gives html.
            int begin = Math.min("<!doctype ".length(), retval.length());  //$NON-NLS-1$
            // For text that is exactly "<!doctype", begin is min(10, 9) = 9, so the name is empty
            // and the result is text/plain.
            int end = begin;
            while (end < retval.length() && !Character.isWhitespace(retval.charAt(end)) && retval.charAt(end) != '>') {
                end++;
            }
            String type = retval.substring(begin, end);
            if (type == null || type.length() <= 0) {
                // An empty !doctype is treated as text/plain.
                ctype = "text/plain";  //$NON-NLS-1$
            } else if (type.equalsIgnoreCase("html")) {  //$NON-NLS-1$
                ctype = "text/html";  //$NON-NLS-1$
            } else if (type.equalsIgnoreCase("xml")) {  //$NON-NLS-1$
                ctype = "text/xml";  //$NON-NLS-1$
            } else {
                // Define all unrecognized !doctype to be TEXT/PLAIN.
                ctype = "text/plain";  //$NON-NLS-1$
            }
        } else {
            ctype = "text/plain";  //$NON-NLS-1$
        }

        return ctype;
    }
    /**
     * @param encoding - character encoding used for reading the incoming
     *     response.  If not set, the charset from the content type header
     *     is used, or iso-8859-1 if the header has none.
     */
    public void setEncoding(String encoding) {
        _encoding = encoding;
    }

    /**
     * Returns only an explicitly set response encoding, never a charset taken from a response
     * header.
     */
    public String getEncoding() {
        return _encoding;
    }

    /**
     * @param encoding - character encoding used for sending outgoing
     *     POST data.  Body content defaults to UTF-8.
     */
    public void setOutputStreamEncoding(String encoding) {
        _outEncoding = encoding;
    }

    /**
     * Reads a whole file in 2000-character chunks using FileReader's default charset, and closes
     * the reader even if reading fails.
     */
    private static String readFile(String fname) throws FileNotFoundException,IOException {
        FileReader fr = new FileReader(fname);
        char b[] = new char[2000];
        int chars;
        StringBuffer sb = new StringBuffer();
        try {
            while ((chars=fr.read(b)) > 0) {
                sb.append(b, 0, chars);
            }
        } finally {
            fr.close();
        }
        return sb.toString();
    }

    /**
     * Manual harness that sends a series of requests and prints the results; the first block
     * returns after a successful invoke, so the later blocks run only if that first request
     * throws.
     */
    public static void main(String[] args) {

        HTTPRequest h = new HTTPRequest();

        try {
            // substitute for xml of choice
            h.setURL(new URL("http://testserver.example:8080/valvatia5/soaprpc/textmessage/Helloworld"));  //$NON-NLS-1$
            h.setRequestType(POST_REQUEST);

            String strContent = readFile("c:\\soapenv44.txt");  //$NON-NLS-1$
            System.out.println(strContent);
            h.setBodyContent(strContent);

            dumpsuccess(h.invoke(), h);
            return;
        } catch (Exception e) {
            dumpexception(e);
        }

          try {
            System.out.println("test 1:should be ok");
            h.setURL(new URL("http://homie.codebump.com:8080/services/zipcodes/zipcodelookup.asmx/GetZipCodesWithin")); //$NON-NLS-1$
            h.setRequestType(GET_REQUEST);
            h.addParam("zip", "03801");
            h.addParam("distance", "10");
            h.setTimeout(10);
            dumpsuccess(h.invoke(), h);
        } catch (Exception e) {
            dumpexception(e);
        }

          try {
            System.out.println("test 2:should time out");
            // clear is needed so the previous response's headers and cookies are not sent with
            // this request.
            h.clear();
            h.setURL(new URL("http://homie.codebump.com:8080/services/zipcodes/zipcodelookup.asmx/GetZipCodesWithin")); //$NON-NLS-1$
            h.setRequestType(GET_REQUEST);
            h.addParam("zip", "03801");
            h.addParam("distance", "30");
            h.setTimeout(1);
            h.invoke();
            dumpsuccess(h.invoke(), h);
        } catch (Exception e) {
            dumpexception(e);
        }

        try {
            System.out.println("test 3: bad URL - should give connection failure");
            h.clear();
            h.setURL(new URL("http://homie.codebump.com:808/services/zipcodes/zipcodelookup.asmx/GetZipCodesWithin")); //$NON-NLS-1$
            h.setRequestType(GET_REQUEST);
            h.addParam("zip", "03801");
            h.addParam("distance", "20");
            h.setTimeout(20);
            dumpsuccess(h.invoke(), h);
        } catch (Exception e) {
            dumpexception(e);
        }

        try {
            System.out.println("test 4: daily fact");
            h.clear();
            h.setURL(new URL("http://dailyfact.example/V2WSDailyXml.asmx/GetXmlDailyFact"));
            h.setRequestType(GET_REQUEST);
            dumpsuccess(h.invoke(), h);
        } catch (Exception e) {
            dumpexception(e);
        }

        try {
            System.out.println("test 5: google");
            h.clear();
            h.setURL(new URL("http://www.google.com")); //$NON-NLS-1$
            h.setRequestType(GET_REQUEST);
            dumpsuccess(h.invoke(), h);
        } catch (Exception e) {
            dumpexception(e);
        }
    }

    /**
     * Prints the last MIME type, and the document when one was returned.
     */
    private static void dumpsuccess(IXml doc, HTTPRequest h) {
             
        System.out.println("mime type =" + h.getMimeType());   //$NON-NLS-1$
        if (doc != null) {
             System.out.println("htmlDoc = " + doc.toString());  //$NON-NLS-1$
        }
    }


    /**
     * Prints the exception's class, message and stack trace to standard output and standard error.
     */
    private static void dumpexception(Exception e) {
        System.out.println("EXCEPTION:name:" + e.getClass().getName()); //$NON-NLS-1$
        System.out.println("message:" + e.getMessage());   //$NON-NLS-1$
        System.out.print("stack:"); //$NON-NLS-1$
        e.printStackTrace();
        System.out.println("");  //$NON-NLS-1$
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so the lookup can be used
     * inside an expression.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException notFound) {
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }

    /**
     * Cached Class object used as the lock in logURLStats; it is assigned on the first lookup
     * there.
     */
    static Class httpRequestClass;

}
