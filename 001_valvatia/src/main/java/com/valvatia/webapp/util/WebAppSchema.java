/*
 * Keeps class-wide registries of named SchemaPath entries and of Schema objects, and loads schema
 * source text from a URL, a file or a WebApp variable. storeSchemaPath fetches or takes a schema's
 * source, adds it to the WebApp and registers the path. _storeSchemaPath registers both the path
 * and the Schema without touching the WebApp. getSchemaPath and getSchema then look entries up by
 * name. Both registries are static maps shared by every WebApp, and writes to them are
 * synchronized on the class.
 */
package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.schema.Schema;
import com.valvatia.xml.schema.SchemaPath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WebAppSchema {
	public static final String DISABLE_DUPLICATE_NAMESPACE_CHECK = "valvatia.schema.disableDuplicateNamespaceCheck";

	public static List getSchemaPaths(WebApp webapp) {

		// Copies the values under the same class lock that addSchemaPath holds, so callers get a
		// snapshot that later registrations do not change.
		synchronized (WebAppSchema.class) {
			Vector v = new Vector(_schemaPaths.size());

			Iterator i = _schemaPaths.keySet().iterator();
			while (i.hasNext()) {
				v.add(_schemaPaths.get(i.next()));
			}
			return v;
		}
	}

	public static SchemaPath getSchemaPath(String name, WebApp webapp) {
		Vector schemaPaths = (Vector) getSchemaPaths(webapp);
		if (schemaPaths == null) {
			return null;
		}
		// Only the text before the first '/' is matched; for example, "orders/Order/Item" looks up
		// "orders".
		int n = name.indexOf("/");
		if (n != -1) {
			name = name.substring(0, n);
		}
		for (int i = 0; i < schemaPaths.size(); i++) {
			SchemaPath x = (SchemaPath) schemaPaths.get(i);
			if ((x.getName()).equals(name)) {
				return x;
			}
		}
		return null;
	}

	public static void storeSchemaPath(SchemaPath sp, WebApp webapp) {
		storeSchemaPath(null, sp, webapp, null);
	}

	private static HashMap _schemaPaths = new HashMap();

	private static String _getSchemaSource(URL url) throws Exception {
		String s = null;
		// Every protocol other than file is fetched with HTTPRequest.
		if (!(url.getProtocol()).equals("file")) {
			s = getHttpDocument(url);

		} else {
			s = getFileContent(url);
		}
		return s;
	}

	private static String getHttpDocument(URL url) {
		try {
			String strResult = null;
			HTTPRequest h = new HTTPRequest();
			h.setURL(url);
			IXml htmlDocument = h.invoke();

			if (htmlDocument != null) {
				// Only the first child element of the returned document is kept as the schema
				// text; a missing document or child element yields null.
				IXml result = htmlDocument.getFirstChildElement();
				if (result != null) {
					strResult = result.toString();
				}
			}
			return strResult;

		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	private static String getFileContent(URL url) throws FileNotFoundException,
			IOException {
		String host = url.getHost();
		String path = null;
		if (host != null && host.length() > 0) {
			path = host + ':' + url.getPath();
		} else {
			path = url.getPath();
		}

		File f = new File(path);
		FileReader fr = new FileReader(f);
		try {
			// The file length in bytes sizes the character buffer. Reading stops at end of file,
			// and chars_read trims the string when the decoded text is shorter.
			int size = (int) (f.length());
			char[] data = new char[size];
			int chars_read = 0;
			while (chars_read < size) {
				int n = fr.read(data, chars_read, size - chars_read);
				if (n == -1) {
					break;
				}
				chars_read += n;
			}
			return new String(data, 0, chars_read);
		} finally {
			fr.close();
		}
	}

	private static String _getSchemaSource(SchemaPath sp, WebApp webApp) {
		try {
			// A URI-type path is fetched directly. Any other type names a WebApp variable whose
			// text is either the schema itself or, if it starts with an http, https or file
			// scheme, a URL to fetch.
			if (sp.getType() == SchemaPath.SCHEMA_REF_TYPE_URI) {
				return _getSchemaSource(new URL(sp.getPath()));
			}
			String varName = sp.getPath();
			Variable sVar = webApp.getVariable(varName);
			String varText = null;

			if (sVar.getType().equals("String")) {
				varText = (String) webApp.getVariable(varName).getValue();
			} else if (sVar.getType().equals("XMLData")) {
				IXml varData = (IXml) webApp.getVariable(varName).getValue();
				varText = varData.toString();
			} else
				throw new RuntimeException(StringUtil.printf(Messages.getString("WebAppSchema.0"),
						sVar.getType())); //$NON-NLS-1$
			if (varText.startsWith("http://") || varText.startsWith("https://")
					|| varText.startsWith("file://")) {
				return _getSchemaSource(new URL(varText));

			} else {
				return varText;
			}
		} catch (Exception e) {
			// Every failure, including the RuntimeException for an unsupported variable type, is
			// rethrown wrapped in WrappedException.
			throw new WrappedException(e);
		}
	}

	public static void storeSchemaPath(Schema schema,
			SchemaPath sp,
			WebApp webapp,
			String optionalAdditionalCacheKey) { // optionalAdditionalCacheKey is
													// ignored in the WebAppSchema
													// implementation

		String source = null;

		// A given Schema supplies its own source, so nothing is fetched.
		if (schema == null) {
			source = _getSchemaSource(sp, webapp);
		} else {
			source = schema.getSchemaSource();
		}

		// first add a generic schema object to the webapp so that other
		// tags can get it.
		webapp.addSchema(sp.getName(), source, null);

		addSchemaPath(sp.getName(), sp);
		// schema is not stored for this path
	}

	private static synchronized void addSchemaPath(String name, SchemaPath sp) {
		_schemaPaths.put(name, sp);
	}

	private static synchronized void addSchemaPathSchemaMap(String name,
			Schema schema) {
		_schemaPathSchemaMap.put(name, schema);
	}

	public static void _storeSchemaPath(Schema schema, SchemaPath sp, WebApp webapp) {
		addSchemaPath(sp.getName(), sp);
		addSchemaPathSchemaMap(sp.getName(), schema);
	}

	public static boolean hasUniqueNamespace(WebApp webapp,
			com.valvatia.webapp.Schema schema,
			StringBuffer sbClash) {
		Iterator iter = webapp.getSchemas();
		String tns = schema.getSchema().getTargetNamespace();

		while (iter.hasNext()) {
			com.valvatia.webapp.Schema s = (com.valvatia.webapp.Schema) iter.next();
			// The identity comparison skips only the schema being checked, even if another entry
			// equals it.
			if (s == schema)
				continue;
			String tns2 = s.getSchema().getTargetNamespace();
			// A clash means equal target namespaces, or both namespaces null. The first clash is
			// written to sbClash as "namespace (name)", for example "urn:a (orders)", and ends the
			// search.
			if (tns2 == null && tns != null)
				continue;
			if (tns2 != null && !tns2.equals(tns))
				continue;
			sbClash.append(tns + " (" + s.getName() + ")");
			return false;
		}

		return true;
	}

	private static HashMap _schemaPathSchemaMap = new HashMap();

	public static URL buildURLfromString(String uri) {
		// Look for urls with "file://" or "http
		try {
			// The bare "http" prefix check is case-sensitive, while the file, http and https
			// region checks ignore case.
			if (uri.regionMatches(true, 0, "file://", 0, 7) || (uri.startsWith("http"))
					|| uri.regionMatches(true, 0, "http://", 0, 7) || uri.regionMatches(true, 0, "https://", 0, 8)) {
				return new URL(uri);
			} else {
				// If not, use the htmlRoot to build URL (this is a full
				// filename.)
				String baseHTMLPath = BSConfig.getHtmlRootDir();
				baseHTMLPath = baseHTMLPath.replace(File.separatorChar, '/');

				if (!uri.startsWith("/")) {
					uri = "/" + uri;
				}

				String fullURL = StringUtil.strcat(
						"file://",
						baseHTMLPath,
						uri);

				return new URL(fullURL);
			}

		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	public static Schema getCachedSchema(String cacheKey, WebApp webApp) {
		try {
			return (Schema) _schemaPathSchemaMap.get(cacheKey);

		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}

	// Assume that the schemaname is going to be the SchemaPath name in the
	// WebApp
	// structure.
	public static Schema getSchema(SchemaPath sp, WebApp webApp) {
		try {
			// Only _storeSchemaPath fills this map, so a path registered through storeSchemaPath
			// alone returns null here.
			return (Schema) _schemaPathSchemaMap.get(sp.getName());
		} catch (Exception e) {
			throw new WrappedException(e);
		}
	}
}
