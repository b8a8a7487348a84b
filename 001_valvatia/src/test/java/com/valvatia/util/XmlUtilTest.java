/*
 * Checks XmlUtil and the IXml tree it builds. The tests cover parsing and writing round trips,
 * Java serialization, lenient parsing of XML and HTML, raw text, conversion to DOM and JDOM and
 * back, builders chosen by class name, path searches, tree relations, and removal during a tree
 * walk. The parser reads its settings from the directory set once before all tests.
 */
package com.valvatia.util;

import static org.junit.Assert.*;

import com.valvatia.services.base.TaggedData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class XmlUtilTest {

	@BeforeClass
	public static void homeDir() {
		// the parser reads its settings below the web app's WEB-INF
		if (System.getProperty("valvatia.rootDirectory") == null)
			System.setProperty("valvatia.rootDirectory", "src/main/webapp/WEB-INF");
	}

	@Test
	public void parseWriteAndParseAgainGivesTheSameWellFormedDocument() throws Exception {
		// The attribute and the text both hold escaped characters, so a written copy must escape
		// them again to stay well formed.
		IXml doc = XmlUtil.parseXml("<?xml version=\"1.0\"?>\n<p:app xmlns:p=\"urn:p\" title=\"A &amp; &quot;B&quot;\">"
				+ "<p:name>Tom &lt;&amp;&gt; Jerry</p:name><empty/></p:app>");
		assertTrue(doc instanceof TaggedData);
		assertEquals("urn:p", doc.getNamespaceURI());

		File file = File.createTempFile("xmlutil", ".xml");
		file.deleteOnExit();
		XmlUtil.write(doc, file, true, "GENERATED");
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// The written file opens with an XML declaration naming UTF-8, followed by the given text
		// as a comment.
		assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- GENERATED -->\n<p:app"));
		// a strict parser accepts the file
		assertEquals("A & \"B\"", XmlUtil.createDOM(text).getDocumentElement().getAttribute("title"));

		Reader reader = new FileReader(file);
		IXml again = XmlUtil.parseXml(reader);
		reader.close();
		// Comparing toString of the first and the second parse shows that writing and reading back
		// lose nothing.
		assertEquals(doc.toString(), again.toString());
		assertEquals("Tom <&> Jerry", again.getText("p:name"));
	}

	@Test
	public void anElementDeclaringNamespacesIsReadBackAsWritten() throws Exception {
		IXml doc = XmlUtil.parseXml("<p:order xmlns:p=\"urn:p\" id=\"7\"><p:item>pen</p:item></p:order>");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// The parsed element goes through Java serialization, and the copy must keep its text,
		// local name and namespace.
		out.writeObject(doc);
		out.close();
		IXml back = (IXml) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(doc.toString(), back.toString());
		assertEquals("order", back.getLocalName());
		assertEquals("urn:p", back.getNamespaceURI());
	}

	@Test
	public void aSecondTopLevelElementIsNestedButDetected() throws Exception {
		String twoRoots = "<?xml version=\"1.0\"?><a/><b/>";
		// The lenient parser accepts two top-level elements and places b under a; hasMultipleRoots
		// is what reports a second root after a.
		assertNotNull(XmlUtil.parseXml(twoRoots).findElement("a/b"));
		assertTrue(XmlUtil.hasMultipleRoots(twoRoots, "a"));
		assertFalse(XmlUtil.hasMultipleRoots("<?xml version=\"1.0\"?><a><b/></a>", "a"));
	}

	@Test
	public void parseHtmlReadsAPageFragmentAndKeepsScriptletsVerbatim() throws Exception {
		// The fragment has unquoted attributes, br and input with no end tags, and a JSP
		// expression, none of which a strict XML parser would take.
		IXml page = XmlUtil.parseHtml("<wrapper><p class=intro>Hello <b>world</b></p><br>"
				+ "<input type=text name=q><%= request.getParameter(\"q\") %></wrapper>");
		assertEquals("WRAPPER", page.getName());
		// The four children are P, BR, INPUT and the scriptlet.
		assertEquals(4, page.getChildren().size());
		assertEquals("intro", page.findElement("P").getAttribute("class"));
		// Element names come out in upper case, attribute values are quoted, br and input get no
		// end tag, and the scriptlet is written exactly as read.
		assertEquals("<WRAPPER><P class=\"intro\">Hello <B>world</B></P><BR><INPUT type=\"text\" name=\"q\">"
				+ "<%= request.getParameter(\"q\") %></WRAPPER>", ((TaggedData) page).toHTML());

		// no element at all leaves the root unnamed
		assertNull(XmlUtil.parseHtml("  \n ").getName());
	}

	@Test
	public void rawTextIsWrittenUnchangedIntoHtml() {
		IXml div = XmlUtil.create("div");
		// Raw text is not escaped, so the < inside the scriptlet stays as it is.
		div.addChildElement(XmlUtil.createRawTextElement("<% if (a < b) { %>"));
		assertEquals("<div><% if (a < b) { %></div>", ((TaggedData) div).toHTML());
	}

	@Test
	public void convertsBetweenIXmlDomAndJdomKeepingNamespaces() throws Exception {
		IXml wsdl = XmlUtil.create("definitions", "wsdl", "urn:wsdl");
		wsdl.addChildElement("wsdl:types").setAttribute("name", "t");
		// Creating an element with a prefix and URI writes the matching xmlns:wsdl declaration.
		assertTrue(wsdl.toString().indexOf("xmlns:wsdl=\"urn:wsdl\"") > 0);

		org.w3c.dom.Document dom = XmlUtil.createDOM(wsdl);
		assertEquals("urn:wsdl", dom.getDocumentElement().getNamespaceURI());
		IXml fromDom = XmlUtil.createXml(dom);
		assertEquals("wsdl:definitions", fromDom.getName());
		assertEquals("urn:wsdl", fromDom.getNamespaceURI());
		assertEquals("t", fromDom.findElement("wsdl:types").getAttribute("name"));

		org.jdom.Document jdom = XmlUtil.createJDOM(wsdl);
		assertEquals("urn:wsdl", jdom.getRootElement().getNamespace().getURI());
		IXml fromJdom = XmlUtil.createXml((org.jdom.Element) jdom.getRootElement().clone());
		assertEquals("urn:wsdl", fromJdom.getNamespaceURI());
		assertEquals("t", fromJdom.findElement("wsdl:types").getAttribute("name"));
	}

	@Test
	public void createJDOMKeepsTextAfterAChildElement() throws Exception {
		IXml p = XmlUtil.parseXml("<p>Hello<b>world</b>!</p>");
		// The text after the child element, "!", must survive the conversion to JDOM.
		assertEquals("<p>Hello<b>world</b>!</p>", new org.jdom.output.XMLOutputter().outputString(XmlUtil.createJDOM(p).getRootElement()));
	}

	@Test
	public void createXmlTakesAnElementWithAParent() throws Exception {
		org.jdom.Element root = XmlUtil.createJDOM(XmlUtil.parseXml("<a><b x=\"1\"/></a>")).getRootElement();
		assertEquals("1", XmlUtil.createXml(root.getChild("b")).getAttribute("x"));
		// Converting the child leaves it attached to its JDOM parent.
		assertSame(root, root.getChild("b").getParent());
	}

	@Test
	public void parsesIntoTheRegisteredObjectClass() throws Exception {
		// builders come from config/ObjectRepresentations.xml
		String xml = "<a xmlns=\"urn:a\"><b x=\"1\">t</b></a>";
		// The class name chooses the builder, so the same text gives an IXml here and a JDOM
		// Document below.
		IXml ixml = (IXml) XmlUtil.parseXml(xml, "com.valvatia.util.IXml");
		assertEquals("t", ixml.getText("b"));
		org.jdom.Document jdom = (org.jdom.Document) XmlUtil.parseXml(xml, "org.jdom.Document");
		assertEquals("urn:a", jdom.getRootElement().getNamespaceURI());
		assertEquals("1", jdom.getRootElement().getChild("b", jdom.getRootElement().getNamespace()).getAttributeValue("x"));
	}

	@Test
	public void findElementsFollowsThePathBelowOrFromTheRoot() throws Exception {
		IXml root = XmlUtil.parseXml("<a><b><c>1</c><c>2</c></b><b><c>3</c></b></a>");
		// With a leading slash the path is matched either below the root (/b/c finds all three c
		// elements across both b elements) or from the root itself (/a/b).
		List found = XmlUtil.findElements(root, "/b/c");
		assertEquals(3, found.size());
		assertEquals("3", ((IXml) found.get(2)).getText());
		assertEquals(2, XmlUtil.findElements(root, "/a/b").size());
		assertTrue(XmlUtil.findElements(root, "x").isEmpty());
		// The returned list accepts additions.
		found.add(root);
	}

	@Test
	public void treeRelations() throws Exception {
		IXml root = XmlUtil.parseXml("<t><r><c1/><c2/></r><r2/></t>");
		IXml c1 = root.findElement("r/c1");
		IXml c2 = root.findElement("r/c2");
		assertTrue(XmlUtil.isContainedWithin(c1, root));
		// An element counts as contained within itself.
		assertTrue(XmlUtil.isContainedWithin(c1, c1));
		assertFalse(XmlUtil.isContainedWithin(c1, c2));
		assertSame(root.findElement("r"), XmlUtil.findCommonAncestor(c1, c2));
		assertSame(root, XmlUtil.findCommonAncestor(root.findElement("r2"), c2));
		// Elements from separate trees share no ancestor, which gives null.
		assertNull(XmlUtil.findCommonAncestor(c1, XmlUtil.create("other")));

		// Only direct children are counted, here r and r2; with a name, only r2 counts, and a null
		// parent gives 0.
		assertEquals(2, XmlUtil.countChildren(root));
		assertEquals(1, XmlUtil.countChildren(root, "r2"));
		assertEquals(0, XmlUtil.countChildren(null, "r2"));
	}

	@Test
	public void aTreeWalkGoesOnAfterTheRemovedNodeWithoutWalkingAgain() throws Exception {
		IXml root = XmlUtil.parseXml("<t><a><a1/><a2/></a><b/><c/></t>");
		XmlTreeWalker walker = new XmlTreeWalker(root);
		StringBuilder walked = new StringBuilder();
		for (IXml node = walker.getNext(); node != null; node = walker.getNext()) {
			walked.append(node.getName()).append(' ');
			if (node.getName().equals("b"))
				walker.remove();
		}
		// The walk is depth first, and removing b through the walker moves on to c without
		// visiting anything twice.
		assertEquals("a a1 a2 b c ", walked.toString());
		assertNull(root.findElement("b"));
	}

	@Test
	public void removeAttributesRemovesAll() throws Exception {
		IXml x = XmlUtil.parseXml("<a href=\"x\" onclick=\"y\" name=\"z\"/>");
		XmlUtil.removeAttributes(x);
		// Once every attribute is removed, getAttributes gives null rather than an empty
		// collection.
		assertNull(x.getAttributes());
	}
}
