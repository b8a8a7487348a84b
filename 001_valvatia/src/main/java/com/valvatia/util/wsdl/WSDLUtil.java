/*
 * Loads a WSDL document from literal text, a local file or an HTTP(S) URL, and parses it with a
 * javax.wsdl reader into a Definition. It then answers questions about that document as IXml trees
 * or strings: services, ports, bindings with their SOAP styles, operation inputs and outputs, SOAP
 * actions, encoding styles, and embedded or imported schemas. Every constructor ends in
 * getWSDLFromFile, getWSDLFromURL or getWSDLFromString. These create the reader on first use and
 * fill _wsdldoc (raw text) and _wsdl (parsed model). Relative import locations are rewritten
 * against the source's directory before parsing. Bindings and schemas are computed on first
 * request and cached in _bindingsMap and _schemas, so the query methods can be called in any order
 * once construction succeeds.
 */
package com.valvatia.util.wsdl;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.DetectCharacterEncoding;
import com.valvatia.xml.schema.ElementPathData;
import com.valvatia.xml.schema.Schema;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.http.HTTPAddress;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import com.ibm.wsdl.xml.WSDLReaderImpl;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** This utility class reads a WSDL file and allows several pieces of information what the file contains to be easily extracted.
 * <p>Example usage that writes all available info to standard output:
 * <p>
 * <table border=1 cellpadding=3 cellspacing=0>
 * <tr><td><font color="#0000FF"><code>try
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;{
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color="#808080">// this example uses Google's SOAP Proxy</font>
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;String url = <font color="#008000">"http://api.google.com/GoogleSearch.wsdl"</font>;
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color="#808080">// you can pass a String, URL or File object to the constructor;
 * // here we pass a URL object
 * </font>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;WSDLUtil ww = new WSDLUtil(new URL(url), null, null);
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;System.out.println(<font color="#009999">"Bindings for "</font> + <font color="#008000">"/GoogleSearch.wsdl"</font>);
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;System.out.println(<font color="#009999">" "</font> + ww.getBindings());
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;IXml result;
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;String bindingName = <font color="#009999">"GoogleSearchBinding"</font>;
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;String bindingNS = <font color="#009999">"urn:GoogleSearch"</font>;
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;System.out.println(<font color="#008080">"URL for binding "</font> + bindingName + <font color="#008000">": "
 * </font><font color="#FF0000">+ ww.getURL(bindingName)</font>);
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;IXml ports = ww.getPorts(<font color="#009999">"urn:GoogleSearch"</font>, <font color="#009999">"GoogleSearchService"</font>); <font color="#808080">// ignore</font>
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;String bindingop = <font color="#009999">"doSpellingSuggestion"</font>;
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;System.out.println(<font color="#008000">" Operation: "</font> + bindingop);
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;result = ww.getOperationInfo(bindingName,bindingNS,bindingop);
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;String str = result.toString(<font color="#FF0000">true</font>);
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;System.out.println(str);
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;}
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;catch (WSDLException e) {
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;e.printStackTrace();
 * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;}</code></font></td></tr></table><br>
 */

// maybe add a finalize that nulls out all the _variables? like the WSDL
// variables?
public class WSDLUtil
{

  //a class to do the -real- work.
  private WSDLReader _reader = null;

  /**
   * Parsed WSDL model; most public query methods dereference it without a null check, so they rely
   * on a constructor having completed.
   */
  private Definition _wsdl = null;
  /**
   * Raw WSDL text as loaded, captured before any import-location rewriting; getSchemas re-parses
   * this text rather than the rewritten copy given to the reader.
   */
  private String _wsdldoc = null;
  /**
   * Map from binding QName to Binding. It holds either the top-level definition's bindings or
   * those of the first imported definition that has any, as chosen by getBindingsMap.
   */
  private Map _bindingsMap = null;
  /**
   * Cached "schemas" element built by getSchemas; getSchema(n) indexes into its children, so it is
   * filled before the first indexed lookup.
   */
  private IXml _schemas = null;

  /**
   * Read once per instance from configuration and handed unchanged to HTTPRequest.setTimeout; the
   * default is the string "60", and HTTPRequest decides how it is interpreted.
   */
  private String wsdlFetchTimeout =
      BSConfig.getProperty("valvatia.soap.wsdl.fetchTimeout", "60");

  /**
   * Credentials remembered from the URL constructor so that getSchemas can fetch imported schemas
   * and nested WSDL files with the same basic authentication as the main document.
   */
  private String _basicAuthUser = null;
  private String _basicAuthPasswd = null;

  private static final String XML_SCHEMA_URI =
      "http://www.w3.org/2001/XMLSchema";

  /**
   * Namespace used to read the arrayType attribute on SOAP-encoded array definitions in
   * processEncodedArrayItem.
   */
  private static final String WSDL_URI = "http://schemas.xmlsoap.org/wsdl/";

  private void getWSDLFromURL(String url, String basicAuthUser, String basicAuthPasswd) throws WSDLException
  {
      _basicAuthUser = basicAuthUser;
      _basicAuthPasswd = basicAuthPasswd;
      if (url.startsWith("file://"))
      {
          getWSDLFromFile(url.substring(7));
          return;
      }
      // getHTTPContent throws on transport and content-type failures. It can still return null
      // when the fetched wrapper has no child element, which this check turns into a WSDLException
      // naming the URL.
      IXml wsdldoc = getHTTPContent(url, basicAuthUser, basicAuthPasswd);
      if (wsdldoc == null)
      {
          throw new WSDLException(
              StringUtil.printf(com.valvatia.util.wsdl.Messages.getString("WSDLUtil.6"), //$NON-NLS-1$
                  url), url);
      }
      // The base location is the URL cut after its last slash, so an import written as "types.xsd"
      // resolves next to the WSDL file.
      getWSDLFromString(wsdldoc, getLocationFromURL(url));
  }

  /**
   * Fetches a URL and returns the root of the XML it contains. The sequence is fetch, check
   * content type, unwrap the "htmlDocument" element, then either re-parse plain text or take the
   * first child element. Every failure surfaces as WSDLException, so callers see one exception
   * type.
   */
  private IXml getHTTPContent(String url, String basicAuthUser, String basicAuthPasswd) throws WSDLException
  {
    IXml response = null;
    String contentType = null;
    try
    {
      HTTPRequest h = new HTTPRequest();
      h.setURL(new URL(url));

      // A null user means no authentication; the password is only applied together with a user.
      if (basicAuthUser != null)
      {
        h.setUsername(basicAuthUser);
        h.setPassword(basicAuthPasswd);
      }

      h.setTimeout(wsdlFetchTimeout);

      response = h.invoke();

      // The MIME type is read after invoke because it comes from the response; it is validated
      // below, outside the try, so that error gets its own message.
      contentType = h.getMimeType();

    }
    catch (Exception e)
    {
        // Any failure here, including a malformed URL, is logged with the full throwable. It is
        // then rethrown as WSDLException carrying only the exception's string form.
        String msg = StringUtil.printf(com.valvatia.util.wsdl.Messages.getString("WSDLUtil.7"), //$NON-NLS-1$
            url, e.toString());
        LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.ALL, msg, e);
      throw new WSDLException(
          StringUtil.printf(com.valvatia.util.wsdl.Messages.getString("WSDLUtil.8"), //$NON-NLS-1$
              url), e.toString());
    }

    // Only types beginning with application/xml, text/plain or text/xml pass. A missing type is
    // rejected too. For example "text/xml; charset=utf-8" is accepted through startsWith, while
    // "application/soap+xml" or "text/html" is refused.
    if (contentType == null
        || !(contentType.startsWith("application/xml")
            || contentType.startsWith("text/plain") || contentType
            .startsWith("text/xml")))
    {
      throw new WSDLException(
          StringUtil.printf(com.valvatia.util.wsdl.Messages.getString("WSDLUtil.12"), //$NON-NLS-1$
              contentType), contentType);
    }

    if (response == null)
    {
      throw new WSDLException(
          com.valvatia.util.wsdl.Messages.getString("WSDLUtil.13"), url); //$NON-NLS-1$
    }
    // HTTPRequest places the response body inside an "htmlDocument" element of its result, so the
    // real content is read from there.
    IXml doc = response.findElement("htmlDocument");

    if (doc == null)
    {
      throw new WSDLException(
          com.valvatia.util.wsdl.Messages.getString("WSDLUtil.14"), url); //$NON-NLS-1$
    }

    // A text/plain body arrives as character data rather than child elements, so it is parsed into
    // XML here; a parse failure becomes a WSDLException with the cause attached.
    if (contentType.startsWith("text/plain"))
    {
      try
      {
        return XmlUtil.parseXml(doc.getText());
      }
      catch (Exception e)
      {
        throw new WSDLException("Server", //$NON-NLS-1$
            com.valvatia.util.wsdl.Messages.getString("WSDLUtil.17"), e); //$NON-NLS-1$
      }
    }

    // For XML content types, the wrapper's first child element is the fetched document's root.
    return doc.getFirstChildElement();
  }

  /**
   * Returns the URL up to and including its last slash, for example "a/b/c.wsdl" gives "a/b/". A
   * null URL or one without a slash gives the empty string, which prepends nothing to import
   * locations.
   */
  private String getLocationFromURL(String url)
  {
    if (url == null)
    {
      return ""; //$NON-NLS-1$
    }
    int pos = url.lastIndexOf("/");
    if (pos == -1)
    {
      return ""; //$NON-NLS-1$
    }
    return url.substring(0, (pos + 1));

  }

  /**
   * Keeps the unmodified text in _wsdldoc and rewrites relative import locations on the tree. The
   * reader parses the rewritten text only when something changed. The reader is given no base URI,
   * so the prefixed locations are what make relative imports reachable.
   */
  private void getWSDLFromString(IXml wsdldoc, String importsLoc)
      throws WSDLException
  {
    if (_reader == null)
    {
      newReader();
    }

    // Captured before addPathtoLocationInImports mutates the tree, so getWSDLdoc and getSchemas
    // see the original relative locations.
    _wsdldoc = wsdldoc.toString();
    String toParse = _wsdldoc;
    if (importsLoc != null)
    {
      if (addPathtoLocationInImports(wsdldoc, importsLoc))
      {
        toParse = wsdldoc.toString();
      }
    }
    InputSource saxInputSource = new InputSource(new StringReader(toParse));

    // A null context URI means the reader resolves imports only from the location strings in the
    // text itself.
    _wsdl = _reader.readWSDL(null, saxInputSource);
  }

  /**
   * Parses literal WSDL text with no import rewriting, so relative import locations are resolved
   * only as the reader itself would resolve them with no base URI.
   */
  private void getWSDLFromString(String source) throws WSDLException
  {
    if (_reader == null)
    {
      newReader();
    }
    _wsdldoc = source;

    InputSource saxInputSource = new InputSource(new StringReader(_wsdldoc));

    _wsdl = _reader.readWSDL(null, saxInputSource);
  }

  /**
   * Prefixes relative import locations with the given directory and returns whether any were
   * changed. Only direct children of the root are examined. Because the check uses endsWith, both
   * "import" and prefixed names such as "wsdl:import" match. The tree is modified in place.
   */
  private boolean addPathtoLocationInImports(IXml wsdl, String location)
  {
    boolean changed = false;
    List l = wsdl.getChildren();
    if (l != null && !l.isEmpty())
    {
      Iterator iter = l.iterator();
      while (iter.hasNext())
      {
        IXml importEl = (IXml) iter.next();
        if (importEl.getName().endsWith("import"))
        {
          // Values that already look absolute are left alone: those starting with http (which
          // covers https), file:, / or \, and those containing ":\" or ":/" such as drive letters
          // or other schemes. For example, "types.xsd" with location "/srv/wsdl/" becomes
          // "/srv/wsdl/types.xsd".
          String val = importEl.getAttribute("location");
          // is this something to modify?
          if (val != null && !val.equals("")
              && !(val.startsWith("http") || val.startsWith("file:")
                  || val.startsWith("/") || val.startsWith("\\")
                  || val.indexOf(":\\") != -1 || val.indexOf(":/") != -1))
          {
            val = location + val;
            importEl.setAttribute("location", val);
            changed = true;
          }
        }
      }
    }
    return changed;
  }

  public WSDLUtil(String source) throws WSDLException
  {
    _wsdl = null;
    _bindingsMap = null;
    _wsdldoc = null;
    _schemas = null;

    if (source.startsWith("file://"))
    {
      String fname = source.substring(7);
      getWSDLFromFile(fname);
    }
    else
    {
      // Note: in this case, we don't ask for/care about the base uri
      getWSDLFromString(source);
    }
  }

  /**
   * Like the single-argument form, but a non-empty importsLoc makes relative import locations
   * resolve against that directory. This needs the text parsed into an IXml tree first, and an
   * IOException from that parse is rethrown unchecked as WrappedException.
   */
  public WSDLUtil(String source, String importsLoc) throws WSDLException
  {
    _wsdl = null;
    _bindingsMap = null;
    _wsdldoc = null;
    _schemas = null;

    if (source.startsWith("file://"))
    {
      String fname = source.substring(7);
      getWSDLFromFile(fname);
    }
    else
    {
      // A null or empty importsLoc skips the tree parse entirely and reads the text as is.
      if (importsLoc == null || importsLoc.equals("")) //$NON-NLS-1$
      {
        getWSDLFromString(source);
      }
      else
      {
        try
        {
          getWSDLFromString(XmlUtil.parseXml(source), importsLoc);
        }
        catch (IOException e)
        {
          throw new WrappedException(e);
        }
      }
    }
  }

  /**
   * A "file" protocol URL is read from disk through its path; any other protocol is fetched with
   * HTTPRequest, using basic authentication only when basicAuthUser is non-null.
   */
  public WSDLUtil(URL url, String basicAuthUser, String basicAuthPasswd) throws WSDLException
  {
    _wsdl = null;
    _wsdldoc = null;
    _bindingsMap = null;
    _schemas = null;

    if (url.getProtocol().equals("file"))
    {
      getWSDLFromFile(new File(url.getPath()));
    }
    else
    {
      getWSDLFromURL(url.toString(), basicAuthUser, basicAuthPasswd);
    }
  }

  /**
   * Loads from a File; relative files are resolved against the configured HTML root directory by
   * getWSDLFromFile.
   */
  public WSDLUtil(File fileObj) throws WSDLException
  {
    _wsdl = null;
    _wsdldoc = null;
    _bindingsMap = null;
    _schemas = null;

    getWSDLFromFile(fileObj);
  }

  /**
   * Relative files are resolved against BSConfig's HTML root directory, and a separator is
   * inserted only when the relative path doesn't already start with one. For example, root
   * "/var/www" and "wsdl/a.wsdl" give "/var/www/wsdl/a.wsdl". Both branches hand a full path
   * string to the String overload, which also derives the import base directory.
   */
  private void getWSDLFromFile(File fileObj) throws WSDLException
  {

    // handle relative url:

    if (!fileObj.isAbsolute())
    {
      // relative paths are resolved against the html root directory
      String rootDir = BSConfig.getHtmlRootDir();
      String filename = fileObj.getPath();

      if (!filename.startsWith("/") && !filename.startsWith("\\"))
      {
        rootDir = rootDir + File.separator;
      }
      filename = rootDir + filename;

      fileObj = new File(filename);
      getWSDLFromFile(filename);
    }
    else
    {
      getWSDLFromFile(fileObj.getAbsolutePath());
    }

  }

  /**
   * Reads a whole file as text, using the detected character encoding and falling back to UTF-8
   * when detection gives that default. It appends 4000-character chunks until read returns -1. A
   * missing file and other I/O errors both become WSDLException carrying the filename. Errors
   * while closing the stream are discarded, so a successful read is never lost to a close failure.
   */
  private static String getFileContent(String filename) throws WSDLException
  {

    StringBuffer sb = new StringBuffer();
    FileInputStream fis = null;
    try
    {
      File file = new File(filename);
      String encoding = null;
      encoding = DetectCharacterEncoding.getInstance().getEncoding(file, "UTF-8");

      fis = new FileInputStream(file);
      Reader fr = new InputStreamReader(fis, encoding);


      char[] buf = new char[4000];

      while (true)
      {
        int bytes = fr.read(buf, 0, 4000);

        // end of file
        if (bytes == -1)
          break;

        sb.append(buf, 0, bytes);

      }

    }
    catch (FileNotFoundException fnfe)
    {
      throw new WSDLException(StringUtil.printf(
          com.valvatia.util.wsdl.Messages.getString("WSDLUtil.37"), filename), //$NON-NLS-1$
          filename);
    }
    catch (IOException ioe)
    {
      throw new WSDLException(StringUtil.printf(
          com.valvatia.util.wsdl.Messages.getString("WSDLUtil.38"), filename), //$NON-NLS-1$
          filename);
    }
    finally
    {
      // chew up possible closing exception - no matter...
      try
      {
        // Only the byte stream is closed; the InputStreamReader wraps it and holds no other
        // resource, so closing fis releases the file handle.
        if (fis != null)
        {
          fis.close();
        }
      }
      catch (IOException ignore)
      {}

    }
    return sb.toString();

  }

  /**
   * Reads and parses the file, then parses it as WSDL with the file's directory as the import
   * base. Any XML parse exception is swallowed, and the null check turns every parse failure into
   * a single WSDLException naming the file.
   */
  private void getWSDLFromFile(String fname) throws WSDLException
  {

    String s = getFileContent(fname);

    IXml wsdldoc = null;

    try
    {
      wsdldoc = XmlUtil.parseXml(s);
    }
    catch (Exception e)
    {}

    if (wsdldoc == null)
    {
      throw new WSDLException(StringUtil.printf(
          com.valvatia.util.wsdl.Messages.getString("WSDLUtil.39"), //$NON-NLS-1$
          fname), fname);
    }

    // The base directory ends at whichever of '/' or '\' occurs last, so mixed separators still
    // work. "C:\wsdl\a.wsdl" gives "C:\wsdl\". A bare "a.wsdl" has neither, both indexes are -1,
    // importsLoc stays null, and no import rewriting happens.
    int index1 = fname.lastIndexOf("/");
    int index2 = fname.lastIndexOf("\\");
    String importsLoc = null;
    if (index1 > index2)
    {
      importsLoc = fname.substring(0, index1 + 1);
    }
    else if (index2 > index1)
    {
      importsLoc = fname.substring(0, index2 + 1);
    }

    getWSDLFromString(wsdldoc, importsLoc);

  }

  /**
   * Creates the WSDL reader once per instance, on first parse, and turns off its verbose output.
   * It throws WSDLException when no factory or reader can be obtained, after logging the missing
   * reader.
   */
  private void newReader() throws WSDLException
  {

    // WebLogic gets its own reader implementation instead of the factory one

    String platform =
        BSConfig.getProperty("runtime.container.implementation");
    // When the configured container implementation equals the name compared here, the WSDL4J
    // reader class is instantiated directly. Otherwise the reader comes from WSDLFactory's
    // standard lookup.
    if (platform != null && "WebLogic".equals(platform))
    {
      _reader = new WSDLReaderImpl();
    }
    else
    {

      WSDLFactory factory = WSDLFactory.newInstance();
      if (factory == null)
      {
        throw new WSDLException(
            com.valvatia.util.wsdl.Messages.getString("WSDLUtil.42"), //$NON-NLS-1$
            "");
      }

      _reader = factory.newWSDLReader();
    }
    if (_reader == null)
    {
      LogEvent.writeLogEntry(Severity.ERROR, Component.ALL,
          com.valvatia.util.wsdl.Messages.getString("WSDLUtil.44")); //$NON-NLS-1$
      throw new WSDLException(
          com.valvatia.util.wsdl.Messages.getString("WSDLUtil.45"), //$NON-NLS-1$
          "");
    }

    // The javax.wsdl.verbose feature controls whether the reader prints progress messages while
    // reading.
    _reader.setFeature("javax.wsdl.verbose", false);
  }

  /**
   * Returns the WSDL text exactly as loaded, without the rewritten import locations.
   */
  public String getWSDLdoc() throws WSDLException
  {
    return _wsdldoc;
  }

  /**
   * Builds a "ports" element for the service with this exact namespace and local name. Each port
   * becomes a "port" child holding its name, its optional documentation text and a locationURI. An
   * unknown service yields the empty "ports" element instead of null.
   */
  public IXml getPorts(String nsURI, String serviceName)
  {

    IXml xml = XmlUtil.create("ports");

    Service service = _wsdl.getService(new QName(nsURI, serviceName));
    if (service == null)
    {
      return xml;
    }

    Map ports = service.getPorts();
    Iterator iter = ports.values().iterator();
    while (iter.hasNext())
    {
      Port port = (Port) iter.next();

      String doc = null;

      IXml child = xml.addChildElement("port");

      child.addChildWithText("name", port.getName());
      doc = getTextFromDocElement(port.getDocumentationElement());
      if (doc != null)
      {
        child.addChildWithText("doc", doc);
      }
      // just get the 1st address ele
      Iterator extIter = port.getExtensibilityElements().iterator();
      while (extIter.hasNext())
      {
        Object ext = extIter.next();
        String locationURI = null;
        if (ext instanceof SOAPAddress)
        {
          locationURI = ((SOAPAddress) ext).getLocationURI();
        }
        else if (ext instanceof HTTPAddress)
        {
          locationURI = ((HTTPAddress) ext).getLocationURI();
        }
        if (locationURI != null)
        {
          child.addChildWithText("locationURI", locationURI);
          break;
        }
      }
    }

    return xml;
  }

  /**
   * Top-level documentation text of the definitions element, or null when there is none.
   */
  public String getDocumentation()
  {
    return getTextFromDocElement(_wsdl.getDocumentationElement());
  }

  // these methods return IXml objects

  public IXml getServices()
  {

    // Produces a "services" element with one "service" child per service, each holding name, nsURI
    // and, when present, doc. A null services map gives the empty element.
    IXml xml = XmlUtil.create("services");

    Map services = _wsdl.getServices();

    if (services == null)
    {
      return xml;
    }

    Iterator iter = services.values().iterator();
    while (iter.hasNext())
    {
      Service service = (Service) iter.next();

      IXml child = xml.addChildElement("service");
      child.addChildWithText("name", service.getQName().getLocalPart());
      child.addChildWithText("nsURI", service.getQName().getNamespaceURI());

      String doc = getTextFromDocElement(service.getDocumentationElement());
      if (doc != null)
      {
        child.addChildWithText("doc", doc);
      }

    }

    return xml;
  }

  /**
   * Returns only the value of the documentation element's first child node. Under DOM rules that
   * value is the text when the first child is text, and null when it is an element. Documentation
   * split across several nodes therefore yields only its first piece.
   */
  private String getTextFromDocElement(Element e)
  {

    if (e == null)
    {
      return null;
    }
    Node n = e.getFirstChild();
    if (n == null)
    {
      return null;
    }
    return n.getNodeValue();
  }

  /**
   * Finds a binding by exact local name and namespace with a linear scan over the cached map,
   * populating the map first if needed. A null bindingNS never matches, because equals(null) is
   * false. Returns null when there is no WSDL or no match.
   */
  private Binding getBindingForName(String bindingName, String bindingNS)

  {
    if (_wsdl == null)
    {
      return null;
    }

    if (_bindingsMap == null)
    {
      // getBindings is called for its side effect: it fills _bindingsMap through getBindingsMap,
      // and its XML result is discarded here.
      getBindings();
    }

    if (_bindingsMap == null)
    {
      return null;
    }

    Iterator iter = _bindingsMap.keySet().iterator();
    while (iter.hasNext())
    {
      Binding binding = (Binding) _bindingsMap.get(iter.next());

      if (binding.getQName().getLocalPart().equals(bindingName)
          && binding.getQName().getNamespaceURI().equals(bindingNS))
      {

        return binding;
      }
    }
    return null;
  }

  /**
   * Returns a IXml doc of the operation info.
   * <p>
   * <table border=1 cellpadding=3 cellspacing=0>
   * <tr><td><font color="#FF0000"><code>&lt;operationInfo&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;inputs&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;arg1&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;name&gt;in0&lt;/name&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;type&gt;string&lt;/type&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/arg1&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/inputs&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;outputs&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;body&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;name&gt;return&lt;/name&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;type&gt;string&lt;/type&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/body&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color="#0000FF">&lt;/outputs&gt;</font>
   * <br><font color="#0000FF">&lt;/operationInfo&gt;</font></code></font></td></tr></table><br>
   * @param bindingName the binding name
   * @param bindingNS the binding namespace
   * @param bopName the operation name
   * @return the operation info, empty if the binding is not found
   */
  public IXml getOperationInfo(String bindingName, String bindingNS,
      String bopName)
  {

    // Returns an "operationInfo" element; it stays empty when the binding, the port type operation
    // or the binding operation cannot be found.
    IXml xml = XmlUtil.create("operationInfo");

    Binding binding = getBindingForName(bindingName, bindingNS);
    if (binding == null)
    {
      return xml;
    }

    PortType pt = binding.getPortType();
    // Lookup is by operation name only, with null input and output names, so same-named overloads
    // are not told apart here.
    Operation op = pt.getOperation(bopName, null, null);
    BindingOperation bop = binding.getBindingOperation(bopName, null, null);
    if (op == null || bop == null)
    {
      return xml;
    }

    // Inputs are added before outputs, so "inputs" always precedes "outputs" in the result when
    // both exist.
    addInputInfo(bop, op, xml);
    addOutputInfo(bop, op, xml);

    return xml;
  }

  /**
   * Returns the part-name list of the first soap:body in the binding input. It returns null when
   * no soap:body exists or when that body's getParts gives null, and addInputInfo treats both
   * cases alike.
   */
  private List getBindingInputParts(BindingOperation bop)
  {
    BindingInput bi = bop.getBindingInput();
    Iterator iter = bi.getExtensibilityElements().iterator();
    while (iter.hasNext())
    {
      ExtensibilityElement ext = (ExtensibilityElement) iter.next();
      if (ext instanceof SOAPBody)
      {
        return ((SOAPBody) ext).getParts();
      }
    }
    return null;
  }

  /**
   * Output-side counterpart of getBindingInputParts, reading the binding output's first soap:body.
   */
  private List getBindingOutputParts(BindingOperation bop)
  {
    BindingOutput bi = bop.getBindingOutput();
    Iterator iter = bi.getExtensibilityElements().iterator();
    while (iter.hasNext())
    {
      ExtensibilityElement ext = (ExtensibilityElement) iter.next();
      if (ext instanceof SOAPBody)
      {
        return ((SOAPBody) ext).getParts();
      }
    }
    return null;
  }

  /**
   * Collects the part name of every soap:header in the binding input. The result is null rather
   * than an empty list when there are none, and callers test for null.
   */
  private List getBindingInputHeaderParts(BindingOperation bop)
  {
    List list = null;
    BindingInput bi = bop.getBindingInput();
    Iterator iter = bi.getExtensibilityElements().iterator();
    while (iter.hasNext())
    {
      ExtensibilityElement ext = (ExtensibilityElement) iter.next();
      if (ext instanceof SOAPHeader)
      {
        if (list == null)
        {
          list = new Vector();
        }
        list.add(((SOAPHeader) ext).getPart());
      }
    }
    return list;
  }

  /**
   * Output-side counterpart of getBindingInputHeaderParts; null when the binding output has no
   * soap:header.
   */
  private List getBindingOutputHeaderParts(BindingOperation bop)
  {
    List list = null;
    BindingOutput bi = bop.getBindingOutput();
    Iterator iter = bi.getExtensibilityElements().iterator();
    while (iter.hasNext())
    {
      ExtensibilityElement ext = (ExtensibilityElement) iter.next();
      if (ext instanceof SOAPHeader)
      {
        if (list == null)
        {
          list = new Vector();
        }
        list.add(((SOAPHeader) ext).getPart());
      }
    }
    return list;
  }

  /**
   * Classification codes for input parts: ARG becomes an "argN" child, HEADER a "headerN" child,
   * and UNKNOWN parts are left out of the result.
   */
  private final class argtype {
      public static final int UNKNOWN = 0;
      public static final int ARG = 1;
      public static final int HEADER = 2;
  }

  /**
   * Lists each input message part in declared order, classified as argument or header by the
   * binding's soap:body and soap:header part lists. Arguments and headers are numbered separately
   * from 1: parts a (body), h (header), b (body) give arg1, header1, arg2. Each entry carries
   * name, optional doc, type, and where known schemaTypeName and namespace.
   */
  private void addInputInfo(BindingOperation bop, Operation op, IXml xml)
  {
    if (op.getInput() == null)
      return;
    Message inMessage = op.getInput().getMessage();
    List bindingInputParts = getBindingInputParts(bop);
    List bindingInputHeaderParts = getBindingInputHeaderParts(bop);

    Iterator iter = inMessage.getOrderedParts(null).iterator();

    IXml xin = xml.addChildElement("inputs");

    int i = 1;
    int j = 1;
    while (iter.hasNext())
    {

      int inputType = argtype.UNKNOWN;

      Part part = (Part) iter.next();

      // input must match name - otherwise bad WSDL?
      if (bindingInputParts == null && bindingInputHeaderParts == null)
      {
        // With neither a body list nor any header part, every message part counts as an argument.
        inputType = argtype.ARG;
      }
      else if ((bindingInputParts != null)
          && bindingInputParts.contains(part.getName()))
      {
        inputType = argtype.ARG;
      }
      else if (bindingInputHeaderParts != null
          && bindingInputHeaderParts.contains(part.getName()))
      {
        // A part named only in a soap:header becomes a header, after the body list has been
        // checked first.
        inputType = argtype.HEADER;
      }
      else if (bindingInputParts == null)
      {
        // binding input without a body part list - treat as argument
        inputType = argtype.ARG;
      }

      // Reached only when a body list exists and names neither this part nor a header entry; such
      // parts are omitted and the counters stay unchanged.
      if (inputType == argtype.UNKNOWN)
      {
        continue;
      }

      IXml x = null;

      if (inputType == argtype.ARG)
      {
        x = xin.addChildElement("arg" + i);
        i++;
      }
      else
      {
        x = xin.addChildElement("header" + j);
        j++;
      }

      x.addChildWithText("name", part.getName());

      String type = null;
      String schemaTypename = null;
      String namespace = null;
      // Type-based parts record the type's local name as both type and schemaTypeName.
      // Element-based parts record the element's name and namespace and get no schemaTypeName.
      // Parts with neither get an empty type and no namespace child.
      if (part.getTypeName() != null)
      {
        type = part.getTypeName().getLocalPart();
        schemaTypename = type;
        namespace = part.getTypeName().getNamespaceURI();
        // For "ArrayOf..." types the namespace is replaced by the item type's namespace when a
        // schema defines it; otherwise the type's own namespace stays.
        if (type.startsWith("ArrayOf"))
        {
          String childNS = getArrayItemNS(type);
          if (childNS != null)
          {
            namespace = childNS;
          }
        }
      }
      else if (part.getElementName() != null)
      {
        type = part.getElementName().getLocalPart();
        namespace = part.getElementName().getNamespaceURI();
      }
      else
      {
        type = "";
      }

      String doc = getTextFromDocElement(part.getDocumentationElement());
      if (doc != null)
      {
        x.addChildWithText("doc", doc);
      }

      x.addChildWithText("type", type);

      if (schemaTypename != null)
      {
        x.addChildWithText("schemaTypeName", schemaTypename);
      }

      if (namespace != null)
      {
        x.addChildWithText("namespace", namespace);
      }

    } // end of while

  }

  /**
   * Strips the 7-character "ArrayOf" prefix, so "ArrayOfstring" gives "string", and asks each
   * schema in index order for that name's element path data. The first schema that knows it
   * supplies the namespace. Any exception, including a failed schema fetch or parse, returns null,
   * and the caller then keeps the original namespace.
   */
  private String getArrayItemNS(String type) throws IllegalArgumentException
  {

    if (!type.startsWith("ArrayOf"))
    {
      throw new IllegalArgumentException("must be an ArrayOfX");
    }

    try
    {
      int j = 0;
      while (true)
      {
        IXml schemaIXml = getSchema(j);
        if (schemaIXml == null)
        {
          break;
        }
        // Each schema is parsed on its own here, without the earlier schemas as context, unlike
        // processEncodedArrayItem.
        Schema schema = new Schema(schemaIXml.toString());
        ElementPathData namespaceData =
            schema.getElementPathData(type.substring(7));
        if (namespaceData != null)
        {
          return namespaceData.getNamespace();
        }
        j++;
      }
    }
    catch (Exception e)
    {
      return null;
    }
    return null;
  }

  /**
   * Adds arrayItemName and arrayItemNS children to an output part whose type starts with
   * "ArrayOf". Schemas are tried in index order. In each, the stripped item name is looked up
   * first; failing that, if the schema knows the array type itself, the item is read from the
   * wsdl:arrayType attribute of the matching complexType. Nothing is added when every lookup fails
   * or an exception occurs.
   */
  private void processEncodedArrayItem(String arrayType, IXml bodyPart)
  {
    String arrayItemName = null;
    String arrayItemNS = "";

    ArrayList schemas = new ArrayList();
    try
    {
      int j = 0;
      while (true)
      {
        IXml schemaIXml = getSchema(j);
        if (schemaIXml == null)
          break;

        // Each Schema is built with the previously parsed schemas as context and is then added to
        // the list, so later schemas can refer to types in earlier ones.
        Schema s = new Schema(schemaIXml.toString(), null, schemas);
        schemas.add(s);

        // Same stripping as getArrayItemNS: "ArrayOfFoo" looks up "Foo". A hit records that name
        // and its namespace directly and ends the search.
        String strippedName = arrayType.substring(7);
        ElementPathData strippedData =
            s.getElementPathData(strippedName);
        if (strippedData != null)
        {
          arrayItemName = strippedName;
          arrayItemNS = strippedData.getNamespace();
          bodyPart.addChildWithText("arrayItemName", arrayItemName);
          bodyPart.addChildWithText("arrayItemNS", arrayItemNS);
          return;
        }
        ElementPathData epd1 = s.getElementPathData(arrayType);
        if (epd1 != null)
        {
          Iterator complexTypes =
              schemaIXml
                  .getChildren("complexType", "http://www.w3.org/2001/XMLSchema")
                  .iterator();
          while (complexTypes.hasNext())
          {
            IXml complexType = (IXml) complexTypes.next();
            String name = complexType.getAttribute("name");
            if (arrayType.equals(name))
            {
              // look for the attribute node with the array spec name and type
              String prefix = complexType.getNamespacePrefix();
              // The attribute tag is searched under the complexType's own prefix, for example
              // "xsd:attribute", so the path matches the tag as written in the schema.
              String attr = "attribute";
              if (prefix != null && prefix.length() > 0)
              {
                attr = prefix + ":" + attr;
              }
              IXml arrayAttr =
                  complexType.findElement("//" + attr);
              if (arrayAttr != null)
              {
                String wsdlAttr = null;
                wsdlAttr =
                    arrayAttr.getAttribute("arrayType", WSDL_URI);
                // For example "xsd:string[]" loses its brackets, giving prefix "xsd" and item name
                // "string". The prefix's namespace comes from the schema element's xmlns
                // declaration, then the WSDL definitions' namespaces, then the array type's own
                // namespace.
                if (wsdlAttr != null && wsdlAttr.length() > 0)
                {
                  // strip off the array brackets "[]"
                  if (wsdlAttr.endsWith("[]"))
                  {
                    wsdlAttr = wsdlAttr.substring(0, wsdlAttr.length() - 2);
                  }

                  int idx = wsdlAttr.indexOf(":");
                  if (idx > -1)
                  {
                    prefix = wsdlAttr.substring(0, idx);
                    arrayItemNS =
                        schemaIXml.getAttribute("xmlns:" + prefix);
                    if (arrayItemNS == null || arrayItemNS.length() == 0)
                    {
                      arrayItemNS = _wsdl.getNamespace(prefix);
                    }
                    if (arrayItemNS == null)
                    {
                      arrayItemNS = epd1.getNamespace();
                    }
                    arrayItemName = wsdlAttr.substring(idx + 1);
                  }
                  bodyPart.addChildWithText("arrayItemName", arrayItemName);
                  bodyPart.addChildWithText("arrayItemNS", arrayItemNS);
                  return;
                }
              }
              // A complexType with a matching name ends the whole search even when no usable
              // arrayType was found, so later schemas are not consulted.
              return;
            }
          }
        }
        j++;
      }
    }
    catch (Exception e)
    {
      // Schema fetch or parse failures end the search silently, leaving the part without array
      // item information.
      return;
    }
    return;
  }

  // this is basically a copy of what we did for inputs: consolidate?

  private void addOutputInfo(BindingOperation bop, Operation op, IXml xml)
  {
    // Output counterpart of addInputInfo. Entries are named "body" or "header" without numbering,
    // and parts matching neither list default to "body" instead of being skipped, because
    // outputType starts as "body". The namespace child is always written, and is empty when the
    // part has neither type nor element.
    if (op.getOutput() == null)
      return;

    Message outMessage = op.getOutput().getMessage();
    List bindingOutputParts = getBindingOutputParts(bop);
    List bindingOutputHeaderParts = getBindingOutputHeaderParts(bop);

    Iterator iter = outMessage.getOrderedParts(null).iterator();

    IXml xout = xml.addChildElement("outputs");

    while (iter.hasNext())
    {
      Part part = (Part) iter.next();
      String partName = part.getName();

      // Only the header branch changes this value; every other branch, including the unmatched
      // case, leaves "body".
      String outputType = "body";

      if (bindingOutputParts == null && bindingOutputHeaderParts == null)
      {
        outputType = "body";
      }
      else if (bindingOutputParts != null
          && bindingOutputParts.contains(partName))
      {
        outputType = "body";
      }
      else if (bindingOutputHeaderParts != null
          && bindingOutputHeaderParts.contains(part.getName()))
      {
        outputType = "header";
      }
      else if (bindingOutputParts == null)
      {
        // weird binding - match any part
        outputType = "body";
      }

      IXml responsePart = xout.addChildElement(outputType);

      responsePart.addChildWithText("name", partName);

      String type = null;
      String namespace = null;
      if (part.getTypeName() != null)
      {
        type = part.getTypeName().getLocalPart();
        namespace = part.getTypeName().getNamespaceURI();
        // Unlike inputs, the namespace child keeps the array type's namespace, and the item
        // details are added as separate arrayItemName and arrayItemNS children.
        if (type.startsWith("ArrayOf"))
        {
          processEncodedArrayItem(type, responsePart);
        }
      }
      else if (part.getElementName() != null)
      {
        type = part.getElementName().getLocalPart();
        namespace = part.getElementName().getNamespaceURI();
      }
      else
      {
        type = "";
        namespace = "";
      }

      String doc = getTextFromDocElement(part.getDocumentationElement());
      if (doc != null)
      {
        responsePart.addChildWithText("doc", doc);
      }

      responsePart.addChildWithText("type", type);
      responsePart.addChildWithText("namespace", namespace);
    }

  }

  /**
   * This method returns the schema elements in the WSDL document.
   * @return An IXml document.
   * @see IXml
   */
  public IXml getSchemas() throws IOException, WSDLException
  {
    // Returns every schema as a child of one "schemas" element: first those inside the WSDL's
    // types element, then those reached through imports. The result is cached, so import fetches
    // happen once per instance.
    if (_schemas != null)
    {
      return _schemas;
    }

    IXml schemas = XmlUtil.create("schemas");

    // Re-parses the raw loaded text with IXml rather than using the javax.wsdl model, and looks
    // for the types element under the definitions root.
    IXml ixmldoc = XmlUtil.parseXml(_wsdldoc);

    // get schema from <types><schema>...

    IXml ixmlTypes = ixmldoc.findElement("definitions/types");
    if (ixmlTypes != null)
    {
      // then iterate

      List children = ixmlTypes.getChildren();
      if (children != null)
      {

        Iterator iter = children.iterator();
        while (iter.hasNext())
        {

          IXml schema = (IXml)iter.next();
          // Only children whose local name is "schema" are kept; any other child of types is
          // skipped.
          if (!schema.getLocalName().equals("schema"))
          {
            continue;
          }

          // Copies the definitions element's namespace declarations onto the schema, so prefixes
          // declared only on the WSDL root still resolve when the schema is parsed on its own.
          addNamespaceDecls(schema);

          schemas.addChildElement(schema);
        }
      }

    }

    // now, check the imports; their schemas come after the types element

    Map m = _wsdl.getImports();
    // With no imports the embedded schemas are final and are cached immediately.
    if (m.size() == 0)
    {
      _schemas = schemas;
      return _schemas;
    }

    Iterator iter = m.keySet().iterator();
    while (iter.hasNext())
    {
      List imports = (List) m.get(iter.next());

      Iterator importIter = imports.iterator();
      while (importIter.hasNext())
      {

        Import imp = (Import) importIter.next();
        // When the reader produced no Definition for an import, the location is fetched as a
        // schema document over HTTP with the stored credentials. That location comes from the
        // parsed model, so it already carries any base directory prefix added while loading.
        Definition d = imp.getDefinition();

        if (d == null)
        {

          // presuming that imp.getLocationURI() is a schema

          String url = imp.getLocationURI();
          // getHTTPContent throws WSDLException for fetch, content-type and parse errors, and
          // those end getSchemas. Only a null result is logged and skipped.
          IXml schema = getHTTPContent(url, _basicAuthUser, _basicAuthPasswd);
          if (schema != null)
          {
            addNamespaceDecls(schema);

            schemas.addChildElement(schema);
          }
          else
          {
              LogEvent.writeLogEntry(
                      Severity.ERROR,
                      Component.ALL,
                      StringUtil.printf(
                          com.valvatia.util.wsdl.Messages.getString("WSDLUtil.100"), //$NON-NLS-1$
                          url));
          }
        }
        else
        {

          // presuming that getImports of d is a definition

          String url = imp.getLocationURI();
          // An imported WSDL is loaded again as a separate WSDLUtil. Its schemas, including those
          // from its own imports, are appended after the ones collected so far. Locations with an
          // http, https or file scheme go through the URL constructor; anything else is treated as
          // a file path, resolved against the HTML root when relative.
          WSDLUtil inner = null;
          if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://"))
          {
            inner = new WSDLUtil(new URL(url), _basicAuthUser, _basicAuthPasswd);
          }
          else
          {
            inner = new WSDLUtil(new File(url));
          }
          IXml innerSchemas = inner.getSchemas();

          Iterator innerIter = innerSchemas.getChildren().iterator();
          while (innerIter.hasNext())
          {
            IXml innerSchema = (IXml)innerIter.next();
            schemas.addChildElement(innerSchema);
          }
        }
      }
    }
    _schemas = schemas;
    return _schemas;
  }

  private void addNamespaceDecls(IXml schema)
  {
    // For each prefix declared on the definitions element, sets "xmlns:prefix", or plain "xmlns"
    // for a null or empty key, unless the schema already has a non-empty value for it. Existing
    // declarations win; for example key "tns" becomes attribute "xmlns:tns" only when it is
    // absent.
    Map m = _wsdl.getNamespaces();
    if (m.size() == 0)
    {
      return;
    }

    Iterator iter = m.keySet().iterator();
    while (iter.hasNext())
    {
      String key = (String) iter.next();
      String sep = "";
      if (key != null && !key.equals(""))
      {
        sep = ":";
      }
      String tmpName = "xmlns" + sep + key;
      String isItThere = schema.getAttribute(tmpName);
      if (isItThere == null || isItThere.length() == 0)
      {
        schema.setAttribute(tmpName, (String) m.get(key));
      }
    }
  }

  private void getBindingsMap()
  {
    // Uses the top-level bindings when there are any. Otherwise it scans the imports and takes the
    // bindings of the first imported Definition that has some. Bindings are never merged across
    // definitions; if none is found, the map stays the top-level (empty) one.
    if (_bindingsMap != null)
    {
      return;
    }

    _bindingsMap = _wsdl.getBindings();
    if (_bindingsMap.size() != 0)
    {
      return;
    }

    Map m = _wsdl.getImports();
    if (m.size() == 0)
    {
      return;
    }

    Iterator iter = m.keySet().iterator();
    while (iter.hasNext())
    {
      List imports = (List) m.get(iter.next());

      Iterator importIter = imports.iterator();
      while (importIter.hasNext())
      {
        Import imp = (Import) importIter.next();
        Definition d = imp.getDefinition();
        if (d != null)
        {
          _bindingsMap = d.getBindings();
        }
        // Imports without a Definition leave the previous map in place, so the size check still
        // reflects the last definition actually read.
        if (_bindingsMap.size() != 0)
        {
          break;
        }
      }

      if (_bindingsMap.size() != 0)
      {
        break;
      }
    }
  }

  /**
   * Returns the list of bindings in the WSDL.
   * <p>
   * <table border=1 cellpadding=3 cellspacing=0>
   * <tr><td><font color="#FF0000"><code>&lt;Bindings&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;operation&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;binding&gt;OutputService&lt;/binding&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;bindingNS&gt;http://localhost/soap/&lt;/bindingNS&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;opname&gt;mapToObject&lt;/opname&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;style&gt;SOAP-rpc&lt;/style&gt;
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color="#0000FF">&lt;/operation&gt;</font>
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;operation&gt;...&lt;/operation&gt;
   * <br><font color="#0000FF">&lt;/Bindings&gt;</font></code></font></td></tr></table><br>
   * @return An IXml document with a bindings information or null if no WSDL is loaded.
   * @see IXml
   */
  public IXml getBindings()

  {
    // Builds one "operation" element per SOAP binding operation, holding binding, bindingNS,
    // opname and a style prefixed with "SOAP-". Bindings without extensibility elements or without
    // a soap:binding are skipped, as are operations without extensibility elements. Returns null
    // only when no WSDL is loaded. Any exception is logged and rethrown unchecked as
    // WrappedException.
    try
    {
      if (_wsdl == null)
      {
        return null;
      }

      IXml xml = XmlUtil.create("Bindings");

      if (_bindingsMap == null)
      {
        getBindingsMap();
      }

      if (_bindingsMap == null || _bindingsMap.size() == 0)
      {
        return xml;
      }

      Iterator iter = _bindingsMap.keySet().iterator();
      while (iter.hasNext())
      {
        Binding binding = (Binding) _bindingsMap.get(iter.next());

        List list = binding.getExtensibilityElements();

        // This case is reported on standard output rather than through LogEvent, and the binding
        // is then skipped.
        if (list.size() == 0)
        {
          //this is an error
          System.out.println("binding "
              + binding.getQName().getLocalPart()
              + " "
              + binding.getQName().getNamespaceURI()
              + " has no extensibility elements - can't figure out type!");
          continue;
        }

        Iterator exts = list.iterator();
        Object o = null;
        SOAPBinding soapBinding = null;
        boolean found = false;
        while (exts.hasNext())
        {
          o = exts.next();
          if (o instanceof SOAPBinding)
          {
            soapBinding = (SOAPBinding) o;
            found = true;
            break;
          }
        }
        // Non-SOAP bindings, such as HTTP-only ones, are logged and left out of the result.
        if (!found)
        {
            String msg = StringUtil.printf(com.valvatia.util.wsdl.Messages.getString("WSDLUtil.108"), //$NON-NLS-1$
                binding.getQName().getLocalPart());
            LogEvent.writeLogEntry(msg);            
          continue;
        }

        Iterator operationIter = binding.getBindingOperations().iterator();
        while (operationIter.hasNext())
        {

          BindingOperation bop = (BindingOperation) operationIter.next();
          Iterator opExts = bop.getExtensibilityElements().iterator();
          if (!opExts.hasNext())
          {
              String msg = StringUtil.printf(com.valvatia.util.wsdl.Messages.getString("WSDLUtil.110"), //$NON-NLS-1$
                  bop.getName());
              LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, msg);              
            continue;
          }

          IXml xmlop = xml.addChildElement("operation");
          // getFirstSOAPOperation logs an error when the operation has no soap:operation element;
          // the first extensibility element is then cast and used instead.
          SOAPOperation op = getFirstSOAPOperation(bop);
          if (op == null)
          {
            // use the 1st one
            op = (SOAPOperation) bop.getExtensibilityElements().get(0);
          }

          // add in tag that identifies binding
          xmlop.addChildWithText("binding", binding.getQName().getLocalPart());
          xmlop.addChildWithText("bindingNS", binding.getQName()
              .getNamespaceURI());
          xmlop.addChildWithText("opname", bop.getName());

          // The operation's own style overrides the binding default. For example, with no
          // operation style and a binding style of "document", the entry reads "SOAP-document".
          String style =
              (op.getStyle() == null) ? soapBinding.getStyle() : op.getStyle();
          xmlop.addChildWithText("style", "SOAP-" + style);
        }
      }

      return xml;
    }
    catch (Exception e)
    {
        LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e);
      throw new WrappedException(e);
    }
  }

  public String getSOAPAction(String bindingName, String bindingNS, String bopname)
  {
    // Returns the soapAction URI of the operation's first soap:operation, or null when the binding
    // is not found.
    Binding binding = getBindingForName(bindingName, bindingNS);
    if (binding == null)
    {
      return null;
    }
    BindingOperation bop = binding.getBindingOperation(bopname, null, null);
    SOAPOperation op = getFirstSOAPOperation(bop);
    if (op == null)
    {
      // use the 1st one
      op = (SOAPOperation) bop.getExtensibilityElements().get(0);
    }
    return op.getSoapActionURI();
  }

  private SOAPBinding getSOAPBinding(Binding binding)
  {
    // First soap:binding among the binding's extensibility elements, or null when the binding has
    // none.
    Iterator iter = binding.getExtensibilityElements().iterator();
    Object o = null;
    while (iter.hasNext())
    {
      o = iter.next();
      if (o instanceof SOAPBinding)
      {
        return ((SOAPBinding) o);
      }
    }
    return null;
  }

  private SOAPOperation getFirstSOAPOperation(BindingOperation bop)
  {
    // Returns the first soap:operation of a binding operation. When there is none it logs an error
    // that includes the operation's string form and returns null, leaving the fallback to the
    // caller.
    Iterator iter = bop.getExtensibilityElements().iterator();
    while (iter.hasNext())
    {
      Object o = iter.next();
      if (o instanceof SOAPOperation)
      {
        return ((SOAPOperation) o);
      }
    }
    String msg =
        StringUtil
            .printf(
                com.valvatia.util.wsdl.Messages.getString("WSDLUtil.116"), bop); //$NON-NLS-1$
    LogEvent.writeLogEntry(Severity.ERROR, Component.SERVICE, msg);
    return null;
  }

  public String getSOAPStyle(String bindingName, String bindingNS, String bopname)
  {
    // Resolves the SOAP style of one operation: the operation's own style, else the binding's
    // default style, else null when the binding has no soap:binding or is not found.
    Binding binding = getBindingForName(bindingName, bindingNS);
    if (binding == null)
    {
      return null;
    }
    BindingOperation bop = binding.getBindingOperation(bopname, null, null);
    SOAPOperation op = getFirstSOAPOperation(bop);
    if (op == null)
    {
      // use the 1st one
      op = (SOAPOperation) bop.getExtensibilityElements().get(0);
    }
    String style = op.getStyle();
    if (style == null)
    {
      SOAPBinding soapBinding = getSOAPBinding(binding);
      if (soapBinding == null)
      {
        return null;
      }
      style = soapBinding.getStyle();
    }
    return style;
  }

  // String encoding style can be literal or encoded;
  // this is under the body member of a SOAPBinding operation (BindingOperation)

  /**
   * Returns the encoding style of the body from the WSDL.
   * @param bindingName The binding name
   * @param bindingNS The binding namespace
   * @param bopname The operation name
   * @return the body use, or the encoding style URI if the use is "encoded"
   */
  public String getEncodingStyle(String bindingName, String bindingNS,
      String bopname)
  {

    // Inspects the soap:body elements of the operation's binding input in order. A use of
    // "encoded" returns the first encodingStyle URI, and any other non-null use is returned as
    // written, for example "literal". When no soap:body declares a use, a warning is logged and
    // "literal" is returned.
    Binding binding = getBindingForName(bindingName, bindingNS);
    if (binding == null)
    {
      return null;
    }
    BindingOperation bop = binding.getBindingOperation(bopname, null, null);
    BindingInput bi = bop.getBindingInput();
    Iterator iter = bi.getExtensibilityElements().iterator();
    while (iter.hasNext())
    {
      ExtensibilityElement ext = (ExtensibilityElement) iter.next();
      if (ext instanceof SOAPBody)
      {
        String use = ((SOAPBody) ext).getUse();

        if (use != null)
        {
          if (use.equals("encoded"))
          {
            return (String) ((SOAPBody) ext).getEncodingStyles().get(0);
          }
          else
          {
            return use;
          }
        }
      }
    }

    String msg =
        StringUtil
            .printf(
                com.valvatia.util.wsdl.Messages.getString("WSDLUtil.118"), bindingName, bopname); //$NON-NLS-1$
    LogEvent.writeLogEntry(Severity.WARNING, Component.SERVICE, msg);
    // should not get here - default to literal
    return "literal";
  }

  /**
   * Returns the schema namespace URI.  This assumes that
   * there is only one schema definition in the WSDL.
   * @return the schema namespace URI
   */
  public String getSchemaNamespace()
  {
    // Returns the first declared namespace URI containing the substring "XMLSchema", in the
    // namespace map's iteration order; null if none does.
    Iterator iter = _wsdl.getNamespaces().keySet().iterator();
    Map m = _wsdl.getNamespaces();
    while (iter.hasNext())
    {
      String ns = (String) m.get(iter.next());
      if (ns.indexOf("XMLSchema") != -1)
      {
        return ns;
      }
    }
    return null;

  }

  /**
   * Returns the target namespace.
   * @return the target namespace URI
   */
  public String getTargetNamespaceURI()
  {
    // The targetNamespace attribute of the definitions element as read by the reader.
    return _wsdl.getTargetNamespace();
  }

  /**
   * Returns the namespace of the method from the binding and body member of the SOAPBinding.
   * @param bindingName the binding name
   * @param bindingNS the binding namespace
   * @param bopname the operation name
   * @return the namespace of the method
   */
  // uses the namespace of the soap:body of the binding input,
  // falling back to the target namespace
  public String getMethodNamespaceURI(String bindingName, String bindingNS, String bopname)
  {

    // The binding is looked up directly on the top-level definition by QName, so bindings that
    // exist only in imported definitions fall back to the target namespace. So do a missing
    // operation, a missing soap:body or a soap:body without a namespace.
    Binding binding = _wsdl.getBinding(new QName(bindingNS, bindingName));
    if (binding == null)
    {
      return getTargetNamespaceURI();
    }

    BindingOperation bop = binding.getBindingOperation(bopname, null, null);
    if (bop == null)
    {
      return getTargetNamespaceURI();
    }
    BindingInput bi = bop.getBindingInput();
    Iterator iter = bi.getExtensibilityElements().iterator();
    Object o = null;
    // When no element is a SOAPBody, o ends as the last element, or stays null if the list is
    // empty; the instanceof check after the loop covers both cases.
    while (iter.hasNext())
    {
      o = iter.next();
      if (o instanceof SOAPBody)
      {
        break;
      }
    }
    if (!(o instanceof SOAPBody))
    {
      return getTargetNamespaceURI();
    }
    SOAPBody sb = (SOAPBody) o;
    String ns = sb.getNamespaceURI();
    if (ns == null)
      return getTargetNamespaceURI();
    else
      return ns;
  }

  /**
   * Returns the operation name from the binding and operation names.
   * @param bindingName the binding name
   * @param bindingNS the binding namespace
   * @param bopname passed in operation name which should be unique for the port
   * @return the operation name
   */

  // not really necessary - we already have the op namespace in the op list
  public String getOperationName(String bindingName, String bindingNS, String bopname)
  {
    // Returns the binding operation's name as stored in the model, or null when the binding is not
    // found.
    Binding binding = getBindingForName(bindingName, bindingNS);
    if (binding == null)
    {
      return null;
    }
    BindingOperation bop = binding.getBindingOperation(bopname, null, null);
    return bop.getName();
  }

  /**
   * Returns the documentation for a particular operation.
   * @param bindingName the binding name
   * @param bindingNS the binding namespace
   * @param bopname passed in operation name which should be unique for the port
   * @return the operation documentation
   */
  public String getOperationDoc(String bindingName, String bindingNS, String bopname)
  {
    // Returns the port type operation's documentation only when the binding's first extensibility
    // element is a soap:binding; otherwise it returns null.
    Binding binding = getBindingForName(bindingName, bindingNS);

    Object o = binding.getExtensibilityElements().get(0);

    if (!(o instanceof SOAPBinding))
    {
      return null;
    }

    PortType pt = binding.getPortType();
    Operation op = pt.getOperation(bopname, null, null);
    return getTextFromDocElement(op.getDocumentationElement());
  }

  // this is intended to be a shortcut for getPorts
  /**
   * Returns the url for a particular binding
   * @param bindingName the binding name
   * @return the url
   */

  public String getURL(String bindingName)
  {
    // Searches every port of every service for a binding whose local name matches, ignoring its
    // namespace. It returns the first SOAP or HTTP address found. A matching port without such an
    // address doesn't stop the search, and null means none was found.
    Iterator iter = _wsdl.getServices().values().iterator();
    while (iter.hasNext())
    {
      Service service = (Service) iter.next();

      Iterator i2 = service.getPorts().values().iterator();
      while (i2.hasNext())
      {
        Port p = (Port) i2.next();
        if (p.getBinding().getQName().getLocalPart().equals(bindingName))
        {
          // get url
          Iterator i3 = p.getExtensibilityElements().iterator();
          while (i3.hasNext())
          {
            Object o = i3.next();
            if (o instanceof SOAPAddress)
            {
              SOAPAddress s = (SOAPAddress) o;
              return s.getLocationURI();
            }
            else if (o instanceof HTTPAddress)
            {
              HTTPAddress h = (HTTPAddress) o;
              return h.getLocationURI();
            }
          }
        }
      }
    }

    return null;
  }

  /**
   * Returns an XMLSchema document from an index.
   * @param n an index to find one of possible many schemas
   * @return the schema at that index, or null if there is none
   * @throws WSDLException if something goes wrong
   */
  public IXml getSchema(int n) throws IOException, WSDLException
  {
    // Zero-based index into the cached schema list; it builds the list on first use. Negative or
    // out-of-range indexes return null, and so does an unloaded WSDL.
    if (_wsdl == null)
    {
      return null;
    }

    if (_schemas == null)
    {
      getSchemas();
    }

    Iterator iter = _schemas.getChildren().iterator();
    int i = 0;
    while (iter.hasNext())
    {
      IXml schema = (IXml) iter.next();
      if (i == n)
      {
        return schema;
      }
      i++;
    }
    return null;
  }

  /**
   * Fetches a fixed inspection document over HTTP and re-parses the first child element of the
   * response wrapper into a fresh IXml tree.
   */
  public static IXml getXMethodsWSIL() throws Exception
  {

    String strResult = null;
    HTTPRequest h = new HTTPRequest();
    h.setURL(new URL("http://www.xmethods.net/inspection.wsil"));
    IXml htmlDocument = h.invoke();

    if (htmlDocument != null)
    {
      IXml result = htmlDocument.getFirstChildElement();
      if (result != null)
      {
        strResult = result.toString();
      }
    }

    return XmlUtil.parseXml(strResult);
  }

  /**
   * Tallies of schema parse results, updated only by parseSchema.
   */
  private static int _successCount = 0;
  private static int _failCount = 0;

  /**
   * Loads the WSDL at loc and, when it has a first schema, parses it and lists its elements.
   * Returns the milliseconds taken for parsing and element listing, or -1 when there is no schema.
   * Parse failures are counted, reported and rethrown.
   */
  private static long parseSchema(String loc) throws Exception
  {

    System.out.print("(" + loc + ") ");

    WSDLUtil wsdlutil = new WSDLUtil(new URL(loc), null, null);
    // make sure can 1st get schema

    String s = null;
    IXml schemaIXml = wsdlutil.getSchema(0);

    if (schemaIXml != null)
    {
      s = schemaIXml.toString();
    }

    if (s != null)
    {
      System.out.println("got schema");
      try
      {
        // Timing starts after the WSDL fetch and schema extraction, so only Schema construction
        // and getElements are measured.
        long t1 = System.currentTimeMillis();
        Schema schema = new Schema(s);
        schema.getElements();
        _successCount++;
        return System.currentTimeMillis() - t1;
      }
      catch (Exception e)
      {
        _failCount++;
        System.out.println("SCHEMA PARSE FAILED");
        throw e; // find something here to continue?
      }
    }
    else
    {
      System.out.println("(no schema)");
    }
    return -1;

  }

  /**
   * Loads a fixed remote WSDL and prints its binding list; any exception's stack trace and message
   * go to the console.
   */
  public static void main(String[] args)
  {
      try {
          String url = "http://webservices.sabre.com/wsdl/sabreXML1.0.00/res/SessionCreateRQ.wsdl";
          WSDLUtil ww = new WSDLUtil(new URL(url),  null, null);
          System.out.println(ww.getBindings());

      }
      catch (Exception e) { 
          e.printStackTrace();
          System.out.println(e.toString());
      }
      
      return;
  }
}
