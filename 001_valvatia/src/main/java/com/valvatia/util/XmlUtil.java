package com.valvatia.util;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.xml.core.DOMWalker;
import com.valvatia.xml.core.IXmlBuilder;
import com.valvatia.xml.core.IXmlWalker;
import com.valvatia.xml.core.JDOMBuilder;
import com.valvatia.xml.core.JDOMElementWalker;
import com.valvatia.xml.core.ObjectBuilder;
import com.valvatia.xml.core.ObjectRepresentationRegistry;
import com.valvatia.xml.core.ObjectWalker;
import com.valvatia.xml.core.SAXParserUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers to create, parse, convert and write IXml trees. Every IXml returned is a
 * TaggedData.
 */
public class XmlUtil {

	private XmlUtil() {
	}

	/**
	 * Creates an element with no parent.
	 */
	public static IXml create(String name) {
		return TaggedData.createElement(name);
	}

	/**
	 * Creates the element prefix:localName in the given namespace; a prefix is declared on the
	 * element itself.
	 */
	public static IXml create(String localName, String prefix, String namespaceURI) {
		if (prefix != null && prefix.length() > 0)
			localName = StringUtil.strcat(prefix, ":", localName);
		return TaggedData.createElement(localName, namespaceURI);
	}

	/**
	 * Parses XML text and returns its root element. A second top-level element ends up as a child
	 * of the first (see hasMultipleRoots).
	 */
	public static IXml parseXml(String xml) throws IOException {
		TaggedData root = new TaggedData();
		root.setFromString(xml);
		return root;
	}

	public static IXml parseXml(Reader reader) throws IOException {
		return parseXml(reader, true);
	}

	public static IXml parseXml(Reader reader, boolean validateNamespacePrefixes) throws IOException {
		TaggedData root = new TaggedData();
		root.setFromReader(reader, validateNamespacePrefixes);
		return root;
	}

	/**
	 * Parses XML text into an object of the named class, with the builder that
	 * config/ObjectRepresentations.xml registers for that class.
	 */
	public static Object parseXml(String xml, String objectClassName) throws IOException, SAXException {
		ObjectBuilder builder = ObjectRepresentationRegistry.getObjectBuilder(objectClassName);
		SAXParserUtil parser = new SAXParserUtil();
		parser.setContentHandler(builder);
		parser.parse(new StringReader(xml));
		return builder.getObject();
	}

	/**
	 * Creates an element whose text is written unchanged into HTML and JSP output.
	 */
	public static IXml createRawTextElement(String text) {
		IXml element = create("HTMLContent"); //$NON-NLS-1$
		element.addCDATASection(text);
		return element;
	}

	/**
	 * Parses all of an HTML fragment. The first top-level element becomes the returned root; the
	 * root stays unnamed when the fragment holds no element.
	 */
	public static IXml parseHtml(String html) throws IOException {
		TaggedData root = new TaggedData();
		new FastHTMLParser().parseHTML(new StringReader(html), root, true);
		return root;
	}

	/**
	 * True if container is node itself or one of its ancestors.
	 */
	public static boolean isContainedWithin(IXml node, IXml container) {
		for (IXml x = node; x != null; x = x.getParentElement()) {
			if (x == container)
				return true;
		}
		return false;
	}

	/**
	 * Returns the nearest element that contains both, or null if they are in different trees.
	 */
	public static IXml findCommonAncestor(IXml a, IXml b) {
		for (IXml x = a; x != null; x = x.getParentElement()) {
			if (isContainedWithin(b, x))
				return x;
		}
		return null;
	}

	public static IXml createXml(org.w3c.dom.Document document) {
		return build(new DOMWalker(), document);
	}

	public static IXml createXml(org.jdom.Element element) {
		return build(new JDOMElementWalker(), element);
	}

	private static IXml build(ObjectWalker walker, Object source) {
		IXmlBuilder builder = new IXmlBuilder();
		walker.setContentHandler(builder);
		walker.walk(source);
		return (IXml) builder.getObject();
	}

	public static org.w3c.dom.Document createDOM(IXml xml)
			throws ParserConfigurationException, SAXException, IOException {
		return createDOM(xml.toString());
	}

	/**
	 * Parses XML text into a namespace-aware DOM document; malformed text throws SAXException.
	 */
	public static org.w3c.dom.Document createDOM(String xml)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public static org.jdom.Document createJDOM(IXml xml) throws IOException {
		JDOMBuilder builder = new JDOMBuilder();
		IXmlWalker walker = new IXmlWalker();
		walker.setContentHandler(builder);
		walker.walk(xml);
		return (org.jdom.Document) builder.getObject();
	}

	/**
	 * Number of child elements.
	 */
	public static int countChildren(IXml xml) {
		return xml.getChildren().size();
	}

	/**
	 * Number of child elements with the given name; 0 for no element.
	 */
	public static int countChildren(IXml xml, String childName) {
		if (xml == null)
			return 0;
		return xml.getChildren(childName).size();
	}

	public static void removeAttributes(IXml xml) {
		Map attributes = xml.getAttributes();
		if (attributes == null)
			return;
		for (Iterator i = attributes.keySet().iterator(); i.hasNext();)
			xml.removeAttribute((String) i.next());
	}

	/**
	 * Finds the descendants of root at a slash-separated path of child names, each step matching
	 * all children of that name ("*" for any). The path starts below root, or at root when its
	 * first step names root; a leading "/" is ignored. The list may be changed by the caller.
	 */
	public static List findElements(IXml root, String path) {
		List found = new ArrayList();
		String[] steps = StringUtil.tokenize(path, "/", false); //$NON-NLS-1$
		if (steps.length == 0)
			return found;
		found.add(root);
		// as in IXml.findElement: "/orders/order" on <orders> finds its order children
		int first = steps[0].equals(root.getName()) ? 1 : 0;
		for (int s = first; s < steps.length; s++) {
			List next = new ArrayList();
			for (Iterator i = found.iterator(); i.hasNext();)
				next.addAll(((TaggedData) i.next()).getChildrenByName(steps[s]));
			found = next;
		}
		return found;
	}

	/**
	 * True if the XML text has more than one top-level element; parseXml would nest the extra
	 * ones under the root named rootName.
	 */
	public static boolean hasMultipleRoots(String xml, String rootName) throws IOException {
		final int[] roots = new int[1];
		TaggedData counter = new TaggedData() {
			public Object openTag(Object parentTag, String tagName, String namespaceURI, int tagNameColonPos) {
				if (parentTag == null)
					roots[0]++;
				return super.openTag(parentTag, tagName, namespaceURI, tagNameColonPos);
			}
		};
		counter.setFromString(xml);
		return roots[0] > 1;
	}

	/**
	 * Writes an XML file in UTF-8 with a declaration and a comment before the document, indented
	 * when pretty is true.
	 */
	public static void write(IXml doc, File file, boolean pretty, String comment) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8"); //$NON-NLS-1$
		try {
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
			if (comment != null)
				out.write(StringUtil.strcat("<!-- ", comment, " -->\n")); //$NON-NLS-1$ //$NON-NLS-2$
			if (pretty)
				out.write(new FormattedXml(doc).toString());
			else
				doc.writeXml(out);
		} finally {
			out.close();
		}
	}
}
