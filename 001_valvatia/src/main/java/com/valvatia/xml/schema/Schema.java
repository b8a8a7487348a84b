package com.valvatia.xml.schema;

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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XSGrammar;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class Schema {

	private List _otherSchemas = null;
	private XSModel xsModel = null;
	private XMLGrammarPreparser preparser;
	private static XMLGrammarPoolImpl soapEncodingPool;
	private static final String GRAMMAR_POOL = "http://apache.org/xml/properties/internal/grammar-pool";
	private String _schemaText = null;
	private HashMap _schemaImportURIs = new HashMap();

	// maps path xml element path to ElementPathData
	private HashMap elementPathDataHash = new HashMap();
	private HashMap typePathDataHash = new HashMap();
	// maps attribute path xml element path to AttributePathData
	private HashMap attributePathDataHash = new HashMap();
	private List attributeXPathRefs = new Vector();


	// maps schema element name to annotation associated with element/type
	private HashMap annotations = new HashMap();

	static volatile boolean _soapencodingParsed = false;

	// element and type paths in the order they were discovered
	private List elementPathDataList = new Vector();
	private List typePathDataList = new Vector();
	private boolean isValvatiaWebApp = BSConfig.getPropertyBoolean("valvatia.isWebApp");

	public XSModel getXSModel() {
		return xsModel;

	}

	public class Eh implements ErrorHandler {
		public void warning(SAXParseException exception) throws SAXException {
			StringUtil.printf(Messages.getString("Schema.2"), exception.getMessage());
		}
		/**
		 * Errors and fatal errors are logged and thrown again, which stops the parse.
		 */
		public void error(SAXParseException exception) throws SAXException {
			String s = StringUtil.printf(Messages.getString("Schema.3"), exception.getMessage());
			LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, s);
			throw new SAXException(s);
		}
		public void fatalError(SAXParseException exception) throws SAXException {
			String s = StringUtil.printf(Messages.getString("Schema.4"), exception.getMessage());
			LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, s);
			throw new SAXException(s);
		}
	}

	public Schema(URL url) throws Exception {
		try {
			String s = null;
			// Every protocol other than "file" is fetched with an HTTP request.
			if (!(url.getProtocol()).equals("file")) {
				s = getHttpDocument(url);
			} else {
				s = getFileContent(url);
			}
			this._schemaText = s;
			loadSchema(s, url.toString());
		} catch (Exception e) {
			throw e;
		}
	}

	public Schema(String schemaText) throws Exception {
		this._schemaText = schemaText;
		loadSchema(schemaText, null);
	}
	
	/**
	 * Loads the schema, resolving relative import locations against importsLocationURL.
	 * @param schemaText
	 * @param importsLocationURL
	 * @throws Exception
	 */
	public Schema(String schemaText, String importsLocationURL) throws Exception {
		this._schemaText = schemaText;
		loadSchema(schemaText, importsLocationURL);
	}
	

	// shares the grammar preparser of the first schema in otherSchemas, if any
	public Schema(String schemaText, String importsLocationURL, List otherSchemas) throws Exception {
		this._schemaText = schemaText;
		this._otherSchemas = otherSchemas;
		loadSchema(schemaText, importsLocationURL);
	}

	public String getSchemaSource() {
		return _schemaText;
	}

	/* gets the schema document source specified by the schema import URL
	 * returns null if URL value not found.
	 */
	public String getSchemaImportSource(String url) {
		if (_schemaImportURIs.containsKey(url) == false) {
			return null;
		}

		try {
			if (url.startsWith("file://")) {
				return getFileContent(new URL(url));
			} else {
				return getHttpDocument(new URL(url));
			}
		} catch(Exception e) {
			// Only the message is kept when the failure is rethrown unchecked.
			throw new RuntimeException(e.getMessage());
		}
	}
	

	/* reads the file named by the URL using its detected character encoding */
	private String getFileContent(URL url) throws  FileNotFoundException, IOException {
		FileInputStream fis = null;
		char[] data = null;
		int chars_read = 0;
		try {
			File f = getFileFromURL(url);
			String encoding = DetectCharacterEncoding.getInstance().getEncoding(f, "UTF-8");
			fis = new FileInputStream(f);
			Reader fr = new InputStreamReader(fis, encoding);
			// The array is sized from the byte count. A 10 byte UTF-8 file holding one 3 byte
			// character reads as 8 characters, so only chars_read characters are kept.
			int size = (int)f.length();
			data = new char[size];
			// the byte length is an upper bound for the number of characters
			while (chars_read < size) {
				int n = fr.read(data, chars_read, size - chars_read);
				// A short file or an early end of stream ends the loop without an error.
				if (n == -1) {
					break;
				}
				chars_read += n;
			}
		} finally {
			// tolerate exceptions on close and allow
			// exception trapped elsewhere to propagate
			try {
				if (fis != null) fis.close();
			}
			catch (IOException ignore) {}
		}
		return new String(data, 0, chars_read);
	}
	
	public static File getFileFromURL(URL url) {
		String host = url.getHost();
		String path = null;
		// A non-empty host is turned back into a drive prefix. Host "C" with path "/dir/a.xsd"
		// gives "C:/dir/a.xsd".
		if (host != null && host.length() > 0) {
			path = new StringBuffer().append(host).append(':').append(url.getPath()).toString();
		} else {
			path = url.getPath();
		}
		return new File(path);
	}

	/* NOTE: it should be noted that these URIs and their contents are not validated even whether the contents represent a valid schema document */
	public java.util.Iterator getSchemaImportURIs() {
		if (_schemaImportURIs.keySet() == null) {
			return null;
		}
		return _schemaImportURIs.keySet().iterator();
	}

	// returns schemaSource with schemalocation values prepended with location.
	private String expandSchemaImportLocations(String schemaSource, String location) throws IllegalArgumentException {
		if (schemaSource == null) {
			return schemaSource;
		}
		// extract the import schemaLocation values

		IXml schemaIXml = null;
		/* a schema that cannot be parsed here is returned unchanged */

		try {
			schemaIXml = XmlUtil.parseXml(schemaSource);
		} catch (Exception e) {
			return schemaSource;
		}

		if (schemaIXml.getName().equals("schema") == false
			&& schemaIXml.getName().endsWith(":schema") == false
			) {
			// A root that parses but is not a schema element, with or without a prefix, is
			// rejected instead of being returned.
			throw new IllegalArgumentException(Messages.getString("Schema.6"));
		}

		Iterator iter = schemaIXml.getChildren().iterator();
		boolean modified = false;

		while (iter.hasNext()) {
			IXml el = (IXml) iter.next();
			boolean anInclude = false;

			if (el.getName().equals("include") || el.getName().endsWith(":include")) {
				anInclude = true;
			}
			if (!(el.getName().equals("import") || el.getName().endsWith(":import")) && anInclude == false) {
				continue;
			}

			Iterator attribs = el.getAttributes().keySet().iterator();

			// iterate over the attributes
			while (attribs.hasNext()) {

				String attrname = (String) attribs.next();
				String attrval = el.getAttribute(attrname);
				// Matching on the suffix also catches prefixed attribute names.
				if (attrname.endsWith("schemaLocation")) {
					String URI = attrval;

					if (attrval.startsWith("file:") == false && attrval.startsWith("http") == false) {
						URI = location + attrval;
						el.setAttribute(attrname, URI);
						modified = true;
					}
					// Each location is recorded, prefixed or not, with a null value.
					// getSchemaImportSource serves only URLs recorded here.
					_schemaImportURIs.put(URI, null);
				}
			}
		}

		// The text is serialized again only when a location was changed. Otherwise the caller gets
		// the original text, formatting included.
		if (modified) {
			return schemaIXml.toString();
		}
		return schemaSource;
	}

	/**
	  * Loads the schema text and builds the element and type paths.
	  * @param URL location used to resolve relative import locations; may be null or empty
	  */
	private void loadSchema(String sourceIn, String URL) throws Exception {
		// expand relative schemaLocation values and record the import URIs
		String schemaSource = sourceIn;

		if (URL != null && URL.equals("") == false) {
			schemaSource =
				expandSchemaImportLocations(sourceIn, getLocationFromURL(URL));

			// The source is stored only when the schema's own URL was also recorded among its
			// import locations. Every other key keeps a null value.
			if (_schemaImportURIs.containsKey(URL)) {
				_schemaImportURIs.put(URL, schemaSource);
			}
		}

		loadXSModel(schemaSource);
		buildElementPathsHash();
	}

	private XMLGrammarPreparser getGrammarPreparser() {
		return this.preparser;
	}

	private void loadXSModel(String sourceIn) throws IOException {
		// The flag is read outside the lock and checked again inside parseSoapEncodingSchema, so
		// only the first load in a web application pays for the preparse.
		if (isValvatiaWebApp && !_soapencodingParsed) {
			this.parseSoapEncodingSchema();
		}

		XMLGrammarPoolImpl grammarPool;
		// Only the first entry of otherSchemas is used. Sharing its preparser also shares its
		// grammar pool, so grammars already parsed there are reused here.
		if (_otherSchemas == null || _otherSchemas.size() <= 0 || _otherSchemas.get(0) == null) {
			grammarPool = new XMLGrammarPoolImpl();
			// if the grammerPool is part of the web application, it is OK to
			// preload the grammar pool
			if (isValvatiaWebApp && Schema.soapEncodingPool != null) {
				// The new pool is seeded from the locked static pool, so each schema starts with
				// the SOAP encoding and XMLSchema grammars already present.
				grammarPool.cacheGrammars(
						"http://www.w3.org/2001/XMLSchema",
						Schema.soapEncodingPool.retrieveInitialGrammarSet("http://www.w3.org/2001/XMLSchema"));
			}

			preparser = new XMLGrammarPreparser();
			preparser.registerPreparser("http://www.w3.org/2001/XMLSchema", null);
			preparser.setProperty(GRAMMAR_POOL, grammarPool);

		} else {
			Schema otherSchema = (Schema) _otherSchemas.get(0);
			this.preparser = otherSchema.getGrammarPreparser();
		}
		XMLInputSource xis =
			new XMLInputSource(null, null, null, new StringReader(sourceIn), "utf-8");

		Grammar g = preparser.preparseGrammar("http://www.w3.org/2001/XMLSchema", xis);
		XSGrammar xsg = (XSGrammar) g;
		this.xsModel = xsg.toXSModel();
	}

	private void parseSoapEncodingSchema() {
		synchronized (Schema.class) {
		if (_soapencodingParsed) {
			return;
		}
		try {
			XMLGrammarPoolImpl pool = new XMLGrammarPoolImpl();
			XMLGrammarPreparser soapPreparser;
			soapPreparser = new XMLGrammarPreparser();
			soapPreparser.registerPreparser("http://www.w3.org/2001/XMLSchema", null);
			soapPreparser.setProperty(GRAMMAR_POOL, pool);

			ArrayList gs = new ArrayList();

			// Preparse the soap encoding schema.
			Grammar g =
					this.preparseFile(
							soapPreparser,
							BSConfig.getProperty("valvatia.location.schemas")
									+ java.io.File.separator
									+ "soapencoding.xsd");
			gs.add(g);

			// Preparse the XMLSchema schema.
			g =
					this.preparseFile(
							soapPreparser,
							BSConfig.getProperty("valvatia.location.schemas")
									+ java.io.File.separator
									+ "XMLSchema.txt");
			gs.add(g);

			// Preload the pool with these grammars.
			pool.cacheGrammars(
					"http://www.w3.org/2001/XMLSchema",
					(Grammar[])gs.toArray(new Grammar[0]));
			// Locking keeps later preparses from adding their grammars to this shared static pool.
			pool.lockPool();
			Schema.soapEncodingPool = pool;
			// The flag is set only after both grammars are cached and the pool is locked. A failed
			// preparse is logged, the flag stays false, and the next load tries again.
			_soapencodingParsed = true;
		} catch (Exception e) {
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.ALL, StringUtil.printf(Messages.getString("Schema.20"), "SOAPEncoding"), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		}
	}

	private org.apache.xerces.xni.grammars.Grammar preparseFile(
			XMLGrammarPreparser preparser,
			String filename)
			throws java.io.IOException {
		String url = "file://" + filename;
		String source = this.getFileContent(new URL(url));
		XMLInputSource xis =
				new XMLInputSource(null, null, null, new StringReader(source), "utf-8");

		return preparser.preparseGrammar("http://www.w3.org/2001/XMLSchema", xis);
	}

	private String getLocationFromURL(String url) {

		if (url == null) {
			return "";
		}

		int pos = url.lastIndexOf("/");

		if (pos == -1) {
			return "";
		}

		return url.substring(0, pos + 1);
	}

	public List getTypes(boolean getSubElements, boolean getLeafElements, String typeSuffix) throws Exception {

		boolean ignoreLeafs = !getLeafElements;
		List list = new Vector();

		try {
			if (xsModel == null) {
				throw new RuntimeException(Messages.getString("Schema.26"));
			}
			Iterator iter = getTypePathsIter();
			while (iter.hasNext()) {
				String path = (String) iter.next();
				ElementPathData epd = null;
				epd = getElementPathData(path, ELEMENT_PATH_DATA_TYPE_TYPE);
				// A type is listed if it is a type or sub-elements are requested, and leaves are
				// dropped when leafs are not wanted. The suffix is added after filtering, so it
				// never affects the match.
				if ((epd.isAType() || getSubElements) && !(ignoreLeafs && !epd.hasChildElements())) {
					if (typeSuffix != null) {
						path = path + typeSuffix;
					}
					list.add(path);
				}
			}
			return list;
		} catch (Exception e) {
			throw e;
		}
	}

	/* looks for a schema element with the given path.
	 *
	 * A false value is returned if no element was found
	 * or a type was found.
	 */
	public boolean isAnElement(String path) {
		try {
			ElementPathData epd = getElementPathData(path);
			if (epd == null) {
				return false;
			}
			// A path found only in the type map also returns false.
			return epd.isAType() == false;
		} catch (Exception e) {
			return false;
		}
	}

	/* looks for schema types with the given path.
	* It returns true if a type is found and false otherwise.
	*/

	public boolean isAType(String path) {
		try {
			ElementPathData epd = getElementPathData(path, ELEMENT_PATH_DATA_TYPE_TYPE);
			if (epd == null) {
				return false;
			}
			return epd.isAType();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * looks for the given name first in the element list, and then in the type list
	 * @param name - name to retrieve
	 * @return - path to first element or type with name
	 */
	public String findName(String name) {
		try {
			List list = getElements();
			Iterator iter = list.iterator();
			String srch = "/" + name;
			while (iter.hasNext()) {
				String path = (String) iter.next();
				// Matches a whole last segment: "b" matches "a/b" but not "a/xb". Elements are
				// searched first, in discovery order, then types with leaf entries left out.
				if (path.equals(name) || path.endsWith(srch)) {
					return path;
				}
			}
			list = getTypes(true, false, null);
			iter = list.iterator();
			while (iter.hasNext()) {
				String path = (String) iter.next();
				if (path.equals(name) || path.endsWith(srch)) {
					return path;
				}
			}
			return null;
		} catch (Exception e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e.toString());
			return null;
		}
	}

	private List getElements(boolean recursive, boolean ignoreLeafs) throws Exception {
		List list = new Vector();
		try {
			if (xsModel == null) {
				throw new RuntimeException(Messages.getString("Schema.28"));
			}
			Iterator iter = getElementPathsIter();
			while (iter.hasNext()) {
				String path = (String) iter.next();
				ElementPathData epd = getElementPathData(path, ELEMENT_PATH_DATA_TYPE_ELEMENT);
				if (ignoreLeafs && !epd.hasChildElements()) {
					continue;
				}
				// Non-recursive listing keeps only entries without a parent, i.e. top-level
				// elements.
				if (recursive != true && epd.getParent() != null) {
					continue;
				}
				list.add(path);
			}
			return list;
		} catch (Exception e) {
			throw e;
		}
	}

	// gets the paths of all elements
	public List getElements() throws Exception {
		return getElements(true, false);
	}

	public List getSubElements(String reqdParentPath, boolean immediateChildrenOnly)  {

		List l = null;
		try {
			l = getElements();
		} catch (Exception e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, e.toString());
			return new Vector();
		}

		String path;
		// A null or empty parent matches every element. With immediateChildrenOnly it matches only
		// top-level elements.
		if (reqdParentPath == null || reqdParentPath.length() == 0) {
			path = "";
		} else {
			path = reqdParentPath;
			// A trailing slash is added so parent "a" does not match the sibling "ab". With "a/",
			// "a/b" is an immediate child and "a/b/c" is not.
			if (path.endsWith("/") == false) {
				path = path + "/";
			}
		}

		int pathlen = path.length();
		List v = new Vector();

		for (Iterator iter = l.iterator(); iter.hasNext();) {
			String elname = (String) iter.next();
			// The length test leaves out the parent path itself.
			if (elname.length() > path.length()
				&& elname.startsWith(path)
				&& (!immediateChildrenOnly || elname.substring(pathlen).indexOf("/") == -1)) {
				v.add(elname);
			}
		}
		return v;
	}

	/** gets the paths of all attributes of all elements and types.<br/>
	 * To get only the attributes associated with a particular element,
	 * it is better to extract the ElementPathData and use the getAtributes method.
	 * @return List of strings containing attribute paths
	 */
	public List getAttributes() throws Exception {

		List attributes = new Vector();
		List elements = getElements();
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			String element = (String) iter.next();
			ElementPathData epd = getElementPathData(element,  ELEMENT_PATH_DATA_TYPE_ELEMENT);
			if (epd == null) {
				continue;
			}
			List attrs = epd.getAttributes();
			for (Iterator iter2 = attrs.iterator(); iter2.hasNext();) {
				String attr = (String) iter2.next();
				// Attribute paths have the form "<element or type path>/@<attribute name>".
				attributes.add(element + "/@" + attr);
			}
		}

		List types = getTypes(true, true, null);
		for (Iterator iter = types.iterator(); iter.hasNext();) {
			String type = (String) iter.next();
			ElementPathData epd = getElementPathData(type, ELEMENT_PATH_DATA_TYPE_TYPE);
			if (epd == null) {
				continue;
			}
			List attrs = epd.getAttributes();
			for (Iterator iter2 = attrs.iterator(); iter2.hasNext();) {
				String attr = (String) iter2.next();
				attributes.add(type + "/@" + attr);
			}
		}
		return attributes;
	}

	public String getTargetNamespace() {

		Object targetNamespace = null;
		if (xsModel == null) {
			return null;
		}
		StringList nsList = xsModel.getNamespaces();

		if (nsList != null) {
			// The first namespace in the model's list is taken as the target namespace.
			targetNamespace = nsList.item(0);
		}
		return targetNamespace == null ? null : targetNamespace.toString();
	}

	public List getRootElements() throws Exception {
		return getElements(false, false);
	}

	public List getNonLeafElements() throws Exception {
		return getElements(true, true);
	}

	private String getHttpDocument(URL url) {
		try {
			String strResult = null;

			HTTPRequest h = new HTTPRequest();

			h.setURL(url);

			// get the result document
			com.valvatia.util.IXml htmlDocument = h.invoke();
			if (htmlDocument != null) {
				// Only the first child element of the returned document is serialized. An empty
				// response gives null, and failures come back wrapped unchecked.
				com.valvatia.util.IXml result = htmlDocument.getFirstChildElement();
				if (result != null) {
					strResult = result.toString();

				}
			}
		return strResult;
		} catch (Exception e) {
			throw new WrappedException(e);

		}
	}

	private void buildElementPathsHash() throws Exception {
		try {
			if (xsModel == null) {
				throw new RuntimeException(Messages.getString("Schema.35"));
			}
			// parse schema annotations
			try {
				// Annotations are read from the raw schema text. A failure here is logged and does not
				// fail the load.
				IXml schemaXml = XmlUtil.parseXml(_schemaText);
				Document schemaDoc = XmlUtil.createJDOM(schemaXml);
				Element rootElement = schemaDoc.getRootElement();
				getAnnotations(this.annotations, rootElement, rootElement.getNamespace());
			} catch(Exception e) {
				LogEvent.writeLogEntry(Severity.WARNING, Component.ALL, e.getMessage());
			}
			// The recursion table is cleared before the whole build and again before each
			// top-level element or type. Triples recorded in one branch therefore also stop a
			// recursive group in another branch under the same top-level component.
			this.seenBeforeHt.clear();

			// keep track of the paths we've seen
			// required to prevent infinite recursion since recursive models are allowed.

			{
				XSModel model = this.getXSModel();
				XSNamedMap elementMap = model.getComponents(XSConstants.ELEMENT_DECLARATION);
				for (int i = 0; i < elementMap.getLength(); i++) {
					XSObject object = elementMap.item(i);
					int type = object.getType();
					if (type == XSConstants.ELEMENT_DECLARATION) {
						XSElementDeclaration el = (XSElementDeclaration) object;

						ElementPathData elementPathData =
								new ElementPathData(el.getName(), null, null, el, null);

						List aRefs = elementPathData.getAttributeXPathRefs();
						this.attributeXPathRefs.addAll(aRefs);

						for (int j = 0; j < aRefs.size(); j++) {
							String attributeXPathRef = (String) aRefs.get(j);
							AttributePathData attributePathData =
									elementPathData.getAttributePathData(attributeXPathRef);
							this.attributePathDataHash.put(
									attributeXPathRef,
									attributePathData);
						}

						String annotation = this.getAnnotation(el.getName());
						if (annotation != null) {
							elementPathData.setAnnotation(annotation);
						}
						String name = el.getName();						
						// Top-level elements are keyed by bare name. Nested ones are keyed by the
						// slash-separated path built below, e.g. "order/item".
						elementPathDataHash.put(name, elementPathData);					
						elementPathDataList.add(name);
						this.seenBeforeHt.clear();
						// let it recurse building paths for all nested types.
						XSTypeDefinition typedef = el.getTypeDefinition();
						short baseType = typedef.getTypeCategory();
						if (baseType == XSTypeDefinition.COMPLEX_TYPE) {
							XSComplexTypeDefinition cTypeDef = (XSComplexTypeDefinition) typedef;
							XSParticle part = cTypeDef.getParticle();
							if (part != null) {
								XSTerm term = part.getTerm();
								XSModelGroup mg = (XSModelGroup) term;
								buildElementPathsHash(
									1,
									name,
									mg,
									elementPathData,
									elementPathDataHash,
									elementPathDataList,
									true);
							}
						}
					}
				} // for (int i = 0; i< elementMap.getLength(); i++) {

				// now run through the types.
				this.seenBeforeHt.clear();

				{
					XSNamedMap map = xsModel.getComponents(XSConstants.TYPE_DEFINITION);

					for (int i = 0; i < map.getLength(); i++) {
						XSObject object = map.item(i);
						int type = object.getType();
						if (type == XSConstants.TYPE_DEFINITION) {
							XSTypeDefinition typeDef = (XSTypeDefinition) object;
							String namespace = object.getNamespace();
							if (namespace == null || namespace.startsWith("http://www.w3.org") == false) {
								ElementPathData elementPathData =
										new ElementPathData(typeDef.getName(), null, null, typeDef, null);
								List aRefs = elementPathData.getAttributeXPathRefs();
								this.attributeXPathRefs.addAll(aRefs);
								for (int j = 0; j < aRefs.size(); j++) {
									String attributeXPathRef = (String) aRefs.get(j);
									AttributePathData attributePathData =
											elementPathData.getAttributePathData(attributeXPathRef);
									this.attributePathDataHash.put(
											attributeXPathRef,
											attributePathData);
								}

								String name = typeDef.getName();
								// Types go into their own map and list, so a type and an element
								// with the same name do not overwrite each other.
								typePathDataHash.put(name, elementPathData);									
								typePathDataList.add(name);
								this.seenBeforeHt.clear();
								// let it recurse building paths for all nested types.
								int baseType = typeDef.getTypeCategory();
								if (baseType == XSTypeDefinition.COMPLEX_TYPE) {
									XSComplexTypeDefinition cTypeDef = (XSComplexTypeDefinition) typeDef;
									XSParticle part = cTypeDef.getParticle();
									if (part != null) {
										XSTerm term = part.getTerm();
										XSModelGroup mg = (XSModelGroup) term;
										buildElementPathsHash(
											1,
											name,
											mg,
											elementPathData,
											typePathDataHash,
											typePathDataList,
											true);
									}
								}
							}
						}
					} // for
				}
			}

	} // try block
	catch (Exception e) {
		throw e;
	}
	} // buildPathHash

	/**
	 * Marker value for the recursion table. Only the presence of a key matters.
	 */
	private Integer One = new Integer(1);
	private Hashtable seenBeforeHt = new Hashtable();
	public static final int ELEMENT_PATH_DATA_TYPE_ELEMENT = 0;
	public static final int ELEMENT_PATH_DATA_TYPE_TYPE = 1;

	/**
	 * Records every run of three consecutive segments except the last run, then reports whether
	 * the last three segments were already recorded, earlier in this path or by an earlier call
	 * since the table was last cleared. For "a/b/c/a/b/c" it records "a/b/c", "b/c/a" and "c/a/b",
	 * finds the final "a/b/c" and returns true, so a recursive model stops expanding. Paths of
	 * fewer than three segments always return false.
	 */
	private boolean seen3Before(String path) {
		StringTokenizer st = new StringTokenizer(path, "/");		
		String current = null;
		String prev = null;
		String prev2 = null;
		while (st.hasMoreElements()) {
			current = (String) st.nextElement();			
			if (prev != null && prev2 != null && st.hasMoreElements()) {
				seenBeforeHt.put(prev2 + "/" + prev + "/" + current, One);
			}
			if (st.hasMoreElements()) {
				prev2 = prev;
				prev = current;
			}
		} // looping through tokens of the xpath
		if (prev2 != null && prev != null) {
			String last3 = prev2 + "/" + prev + "/" + current;
			if (seenBeforeHt.get(last3) !=  null) {
				return true;
			} else {
				seenBeforeHt.put(last3, One);
			}
		}
		return false;
	}

	/**
	 * Whether the target group is reached from the group through its nested groups and the types
	 * of its elements. Groups already in visited are not searched again.
	 */
	private boolean reaches(XSModelGroup grp, XSModelGroup target, HashMap visited) {
		XSObjectList particleList = grp.getParticles();
		for (int i = 0; i < particleList.getLength(); i++) {
			XSTerm term = ((XSParticle) particleList.item(i)).getTerm();
			XSModelGroup inner = null;
			if (term.getType() == XSConstants.MODEL_GROUP) {
				inner = (XSModelGroup) term;
			} else if (term.getType() == XSConstants.ELEMENT_DECLARATION) {
				XSTypeDefinition type = ((XSElementDeclaration) term).getTypeDefinition();
				if (type.getTypeCategory() == XSTypeDefinition.COMPLEX_TYPE && ((XSComplexTypeDefinition) type).getParticle() != null) {
					inner = (XSModelGroup) ((XSComplexTypeDefinition) type).getParticle().getTerm();
				}
			}
			if (inner == target || (inner != null && visited.put(inner, One) == null && reaches(inner, target, visited))) {
				return true;
			}
		}
		return false;
	}

	/**
	* add the Model group to List of paths.
	* All expanded paths for the grp are stored in the hash.
	* there is a possibility of infinte recursion to prevent
	* infinite loops <br/>
	* checkRecursionBrake - if true, then seen3before method
	* is called to test to see if we've seen this
	* model group before.
	*/
	private void buildElementPathsHash(
			int level,
			String parentXPath,
			XSModelGroup grp,
			ElementPathData parentElementPathData,
		HashMap hashmap,
		List list,
		boolean checkRecursionBrake) {
	 
		try {
			// The check runs on the parent path before the null group test, so even a null group
			// records its path's last triple. A seen triple stops only a group that can contain
			// itself; a type shared by sibling branches without recursion is expanded in each.
			if (checkRecursionBrake) {
				if (seen3Before(parentXPath) && grp != null && reaches(grp, grp, new HashMap())) {
					return;
				}
			}
		} catch (Exception e) {
			LogEvent.writeLogEntry(Severity.WARNING, Component.ALL, e.toString());
		}
				
				

		if (grp == null) {
			return;
		}
		XSObjectList particleList = grp.getParticles();
		for (int i = 0; i < particleList.getLength(); i++) {
			XSParticle particle = (XSParticle) particleList.item(i);
			XSTerm term = particle.getTerm();

			String xPath = null;

			switch (term.getType()) {
				case XSConstants.ELEMENT_DECLARATION :
					XSElementDeclaration el = (XSElementDeclaration) term;

					XSTypeDefinition type = el.getTypeDefinition();
					xPath = parentXPath + "/" + term.getName();
					ElementPathData elementPathData =
						new ElementPathData(
							xPath,
							grp,
							particle,
							el,
							parentElementPathData);

					// split out the attributes
					List aRefs = elementPathData.getAttributeXPathRefs();
					this.attributeXPathRefs.addAll(aRefs);

					for (int j = 0; j < aRefs.size(); j++) {
						String attributeXPathRef = (String) aRefs.get(j);
						AttributePathData attributePathData =
							elementPathData.getAttributePathData(attributeXPathRef);
						this.attributePathDataHash.put(attributeXPathRef, attributePathData);
					}

					String annotation = this.getAnnotation(term.getName());
					if (annotation != null) {
						elementPathData.setAnnotation(annotation);
					}
					// Top-level entries have no parent, and getElements uses that to pick root
					// elements.
					if (parentElementPathData != null) {
						parentElementPathData.addChildElementPathData(elementPathData);
					}
					// A path reached twice replaces the earlier data in the map but is added to
					// the list again.
					hashmap.put(xPath, elementPathData);
					list.add(xPath);
					// let it recurse building paths for all nested types.
					int baseType = type.getTypeCategory();

					if (baseType == XSTypeDefinition.COMPLEX_TYPE) {
						XSComplexTypeDefinition cTypeDef = (XSComplexTypeDefinition) type;
						XSParticle part = cTypeDef.getParticle();
						if (part != null) {
							XSModelGroup mg = (XSModelGroup) part.getTerm();
							buildElementPathsHash(
								level+1,
								xPath,								
								mg,
								elementPathData,
								hashmap,
								list,
								true);
						}
					}

					break;

				case XSConstants.MODEL_GROUP :
					// an unnamed group adds no path level and is not checked for recursion
					boolean setCheckRecursionBrake = true;
					if (term.getName() == null) {
						xPath = parentXPath;
						// The same path is not checked again because seen3Before would find the
						// triple it recorded for this path on the previous call and stop at once,
						// dropping every element inside the group.
						setCheckRecursionBrake = false;
					} else {
						xPath = parentXPath + "/" + term.getName();
					}
					buildElementPathsHash(
						level + 1,
						xPath,
						(XSModelGroup) term,
						parentElementPathData,
						hashmap,
						list,
						setCheckRecursionBrake);
					break;
				case XSConstants.WILDCARD :
					break;
				default :
					String s = StringUtil.printf(Messages.getString("Schema.44"), String.valueOf(term.getType()), term.getName());
					LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, s);
					
					break;
			}
		}
	}
	
	/**
	 * Get the annotation associated with specified item name.
	 * @param itemName
	 * @return annotation text, or null if none
	 */
	
	public String getAnnotation(String itemName) {
		return (String) this.annotations.get(itemName);
	}
	
	/** 
	 * Extract annotations from schema. 
	 * Annotations are not stored in the XSObject structure, so they are read from the schema XML.
	 * @param annotations - add discovered annotations to this hash
	 * @param element - element to parse for annotation
	 * @param nameSpace - namespace in the target document
	 */
	private HashMap getAnnotations(HashMap annotations, Element element, Namespace nameSpace) {
		
		// Only annotation and documentation children in the root element's namespace are found.
		List annotationElements = element.getChildren("annotation", nameSpace);
		String elementName = element.getAttributeValue("name");
		
		for (int j=0; j<annotationElements.size(); j++) {
			Element annotation = (Element) annotationElements.get(j);
			if (annotation != null) {
				Element documentation = annotation.getChild("documentation", nameSpace);
				if (documentation != null) {
					String annotationLabel = documentation.getText();
					// Keyed by the enclosing element's name attribute. A later documentation for
					// the same name replaces an earlier one, and an element with no name attribute
					// is stored under a null key.
					annotations.put(elementName, annotationLabel);
				}
			}
		}

		List childElements = element.getChildren();
		for (int k=0; k<childElements.size(); k++) {
			Element child = (Element) childElements.get(k);
			getAnnotations(annotations, child, nameSpace);
		}	
		return annotations;
	}

	/**
	 * Gets the ElementPathData associated with the xPathRef.
	 * Elements are looked up first, then types.
	 * @param xPathRef - xPath to data structure
	 * @return ElementPathData. Null returned if not found.
	 */
	public ElementPathData getElementPathData(String xPathRef) {
		try {
			// Element paths are looked up first, so an element shadows a type with the same path.
			ElementPathData epd = getElementPathData(xPathRef, ELEMENT_PATH_DATA_TYPE_ELEMENT);
			if (epd == null) {
				epd = getElementPathData(xPathRef, ELEMENT_PATH_DATA_TYPE_TYPE);
			}
			return epd;
		} catch(Exception e) {
			
		}
		return null;
	} 


	/**
	 * similar to its 1 parameter companion, but caller explicitly specifies what type is being requested, either element or type.
	 * @param xPathRef
	 * @param type
	 * @return ElementPathData. Null returned if not found.
	 */
	public ElementPathData getElementPathData(String xPathRef, int type)  {
		try {
			ElementPathData epd = null;
			if (type == ELEMENT_PATH_DATA_TYPE_ELEMENT) {				
				epd = (ElementPathData) this.elementPathDataHash.get(xPathRef);
			} else {
				epd = (ElementPathData) this.typePathDataHash.get(xPathRef);
			}
			return epd;
		} catch(Exception e) {
			
		}
		return null;
	}
	
	/* 
	 * gets the iterator over all element paths.
	 */
	private Iterator getElementPathsIter() {		
		return elementPathDataList.iterator();		
	}
	
	private Iterator getTypePathsIter() {
		return typePathDataList.iterator();
	}
	
	

	private static void dumpPaths(Iterator iter, java.io.PrintStream out) {
		while (iter.hasNext()) {
			String path = (String) iter.next();
			out.println(path);
		}
	}
	
	private static void dumpSchemaPaths(Schema schema, java.io.PrintStream out) throws Exception {
		Iterator iter = null;
		out.println("ELEMENTS");
		iter = schema.getElements().iterator();
		dumpPaths(iter, out);		
		
		out.println("NON_LEAF ELEMENTS");
		iter = schema.getNonLeafElements().iterator();
		dumpPaths(iter, out);
		

		
		out.println("ROOT ELEMENTS");
		iter = schema.getRootElements().iterator();
		dumpPaths(iter, out);
		
		
		out.println("TYPES WITH SUBELEMENTS NO LEAFS");
		iter = schema.getTypes(true, false, null).iterator();
		dumpPaths(iter, out);
		

		out.println("TYPES WITH SUB ELEMENTS WITH LEAFS");
		iter = schema.getTypes(true, true, null).iterator();
		dumpPaths(iter, out);
		
					
		out.println("TYPES NO SUBELEMENTS WITH LEAFS");
		iter = schema.getTypes(false, true, null).iterator();
		dumpPaths(iter, out);
		
		out.println("ATTRIBUTES:\n" + schema.getAttributes());
		
		// getElements returns a new list each time, so adding the types does not change the
		// schema's own lists.
		java.util.List lst = schema.getElements();
		lst.addAll(schema.getTypes(true, true, null));
		iter = lst.iterator();		
			
		while (iter.hasNext()) {
			String path = (String) iter.next();
			out.println("ELEMENTPATHDATA for " + path);
			ElementPathData epd = schema.getElementPathData(path);
			out.println(epd.toString());
			Iterator iter2 = epd.getAttributes().iterator();
			while (iter2.hasNext()) {
				String attribPath = path + "/@" + (String) iter2.next();				
				out.println("ATTRIBUTEPATHDATA for " + attribPath);				
				AttributePathData apd = epd.getAttributePathData(attribPath);				
				out.println(apd);
			}
		}
		
	}
		
	public static void main(String[] args) {
		try {
			String TEST_DATA_DIR = "C:/eclipse/cobra_1215/workspace/cobra1215/factory/testfiles/schemas/";
			if (args.length > 0) {
				TEST_DATA_DIR = args[0];
			}
			File dir = new File(TEST_DATA_DIR);
			File[] entries = dir.listFiles();
			for(int i=0; i<entries.length; i++) {
				FileOutputStream fos = null;
				PrintStream ps = null;
				try {				
					String path = entries[i].getCanonicalPath();
				
					if (path.endsWith(".xsd") == false && path.endsWith(".dtd") == false) {
						continue;
					}
					// The dump for each .xsd or .dtd is written to "<path>.old.out" beside the
					// input. A failure on one file is written to that file's dump and the loop
					// goes on with the next file.
					fos = new FileOutputStream (path + ".old.out");
					ps = new PrintStream(fos);
					ps.println("\n\nSCHEMA:" + path);
				
											
					Schema schema = new Schema(new URL("file://" + path));
					dumpSchemaPaths(schema, ps);
					
				} catch (Exception e) {
					System.err.println(e.toString());
					if (ps != null) {
						ps.println("EXCEPTION:" + e.toString() + "\n\n");
					}
				}
				if (ps != null) {
					ps.flush();
					ps.close();
					fos.flush();
					fos.close();
				}
			}
			
		
			
		} catch (Exception e) {
			System.out.println("EXCEPTION:" + e.toString());
			System.out.println("usage: Schema <path to dir containing schemas>");
		}		
	}
}
