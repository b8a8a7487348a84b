package com.valvatia.util;

import com.valvatia.webapp.engine.SourceWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Template XML is a class which provides standard methods for
 * parsing template XML.  Having your ResourceEditor extend this
 * class with a template file name passed in to the constructor
 * provides all the basic methods you need to create a resource
 * based on that template.  For instance, if you had a repopulate
 * template file called "MyThing.rpl", you could use this
 * as:
 * <p>
 * <pre>
 * private static String TEMPLATE = "MyThing.rpl";
 * ...
 * MyThingResourceEditor extends TemplateXml {
 * ...
 * MyThingResourceEditor() {
 *    super(TEMPLATE);
 *    </pre>
 *    <p>
 * and you can then call writeSource from your inherited save
 * method:
 * <p>
 * <pre>
 *    public int save(...) throws Throwable {
 *       File   file = filespace.getEncodedPath(spec);
 *       write(file);
 *    }
 *
 *
 */
public class TemplateXml extends SourceWriter {

    /**
     * The same encoding is used for the XML declaration in toString and for writing in write; the
     * two must agree.
     */
    private String ENCODING = "UTF-8";

    /** This document's top-level JDOM object model. */
    protected Document doc  = null;

    /** The root element in the JDOM model. */
    protected Element root = null;

    /**
     * One empty stream serves every resolved entity, and reading it always hits end of stream at
     * once.
     */
    private InputStream emptyInputStream = new ByteArrayInputStream(new byte[0]);

    /**
     * Reads the template document from the named file.
     */
    public TemplateXml(String templateName) {
        // templateName is a filesystem path; a relative one resolves against the working
        // directory.
        File templateFile = new File(templateName);
        readTemplateDocument(templateFile);
    }

    /**
     * The no arg constructor.
     */
    public TemplateXml() {
    }

    /**
     * Actually reads the template document.  May be overriden to make
     * further manipulations of the template before doing anything
     * with it.
     *
     * @param templateFile An ENCODED file descriptor to the template element.
     * @throws WrappedException If there is a problem reading the file.
     */
    protected void readTemplateDocument(File templateFile) {
        try {
            // false makes the parser non-validating. Together with the resolver below, external
            // DTDs and entities are read as empty.
            SAXBuilder builder = new SAXBuilder(false);
            builder.setEntityResolver(new NoOpEntityResolver());
            // doc and root change only on a successful parse. A JDOMException is rethrown wrapped
            // and leaves both as they were.
            doc = builder.build(templateFile);
            root = doc.getRootElement();
        } catch (JDOMException e) {
            throw new WrappedException(e);
        }
    }


    /**
     * Writes the XML text of this document to the given file.
     */
    public void write(File outputFile) throws IOException {
        // Goes through toString, so the written file also has carriage returns turned into spaces.
        String data = toString();
        writeSource(outputFile, data, false, ENCODING);
    }


    /**
     * Finds an element in a list which matches the name and the attribute name/value.
     *
     * @param root The root element from which to start looking (with
     * the element we are querying for inside it).  If this is null, we
     * default to this.root.
     * @param elementName The name of the element to find.
     * @param attrName
     * @param attrValue If this is null, it will return the element
     * which does NOT have the attribute (attrName) specified at all.
     */
    protected Element getElement(Element root, String elementName, String attrName, String attrValue) {
        if (root == null) root = this.root;
        // Children are matched in root's namespace, so same-named elements in another namespace
        // are not found.
        List targets = root.getChildren(elementName, root.getNamespace());
        return getElement(targets, attrName, attrValue);
    }


    /**
     * Finds the first element in the list whose attribute attrName has the value attrValue.
     * @param attrValue If this is null, it will return the first element
     * which does not have the attribute (attrName) at all.
     */
    protected Element getElement(List targets, String attrName, String attrValue) {
        if (targets == null) return null;
        Iterator iter = targets.iterator();
        while (iter.hasNext()) {
            Element target = (Element)iter.next();
            String name = target.getAttributeValue(attrName);
            // A null attrValue matches the first element lacking the attribute. Otherwise the
            // first exact, case-sensitive match wins.
            if (name == null && attrValue == null) {
                return target;
            } else
                if (attrValue != null && attrValue.equals(name))	return target;
        }
        return null;
    }


    /**
     * Finds an element in a list which matches the name and the attribute name/value.
     *
     * @param root The root element from which to start looking (with
     * the element we are querying for inside it).  If this is null, we
     * default to this.root.
     * @param elementName The name of the element to find.
     */
    protected Element getElement(Element root, String elementName) {
        if (root == null) root = this.root;
        // Returns only the first matching child, or null.
        return root.getChild(elementName, root.getNamespace());
    }

    /**
     * Finds an element in the input Element which matches the
     * elementName, and then returns the text of that element.
     *
     * @param root The root element from which to start looking (with
     * the element we are querying for inside it).  If this is null, we
     * default to this.root.
     * @param elementName The name of the element to find.
     */
    protected String getElementText(Element root, String elementName) {
        String text = null;
        if (root == null) root = this.root;
        Element element = root.getChild(elementName,root.getNamespace());
        // The text is returned without trimming. A missing element gives null.
        if (element != null)
            text = element.getText();
        return text;
    }


    /**
     * Finds the child element with the given name, adding it if missing,
     * and sets its text if text is not null.
     *
     * @param parent The parent element to which we are adding the
     * element with the given name and text.
     * @param elementName The element to find and modify.
     * @param text The text to set on the element.
     * @return A DOM element representing this entry
     */
    protected Element updateElementWithText(Element parent,
    String elementName,
    String text) {
        // Reuses the first existing child with that name; a new child is added only when none
        // exists.
        Element newElement = getElement(parent, elementName);
        if (newElement == null) {
            newElement = new Element(elementName, parent.getNamespace());
            parent.addContent(newElement);
        }
        if (text != null) {
            // setText replaces all existing content of the element. A null text leaves it
            // untouched.
            newElement.setText(text);
        }
        return newElement;
    }


    /**
     * Adds an element with the name and the text value specified to the
     * input 'parent'.
     *
     * @param parent The parent element to which we are adding the
     * element with the given name and text.
     * @param elementName The name of the element we want to add.
     * @param text The text we want to add to the new element.
     * @return A DOM element representing this entry
     */
    protected Element addElementWithText(Element parent,
    String elementName,
    String text) {
        // Always appends a new element, even when one with the same name exists, unlike
        // updateElementWithText.
        Element newElement = new Element(elementName, parent.getNamespace());
        if (text != null) { newElement.addContent(text); }
        parent.addContent(newElement);
        return newElement;
    }

    /**
     * Adds an element with the name and the attribute specified to the
     * input 'parent'.
     *
     * @param parent The parent element to which we are adding the
     * element with the given name and attribute.
     * @param elementName The name of the element we want to add.
     * @param attributeName The name of the attribute to set.
     * @param attributeValue The value of the attribute to set.
     * @return A DOM element representing this entry
     */
    protected Element addElementWithAttribute(Element parent,
    String elementName,
    String attributeName,
    String attributeValue) {
        Element newElement = new Element(elementName, parent.getNamespace());
        newElement.setAttribute(attributeName, attributeValue);
        parent.addContent(newElement);
        return newElement;
    }


    /**
     * Does the magic for turning this doc into a XML text document.
     */
    public String toString() {
        Writer writer = null;
        try {
            // Two-space indent, with newlines between elements.
            XMLOutputter outputter = new XMLOutputter("  ", true);
            outputter.setEncoding(ENCODING); // <?xml version"1.0" encoding=UTF-8?>
            writer = new StringWriter();
            outputter.output(doc, writer);
            writer.flush();
            // Flushing and closing a StringWriter does not affect what toString returns
            // afterwards.
            writer.close();
        } catch (Exception ex) {
            throw new WrappedException(ex);
        }

        String data = writer.toString();
        // Carriage returns become spaces, leaving "\n" line ends: "a\r\nb" becomes "a \nb" and the
        // length is unchanged.
        return data.replace('\r',' ');
    }

    /**
     * A SAX EntityResolver class which returns an empty input stream for
     * any EntityResolve call it receives.  This is here so that
     * we don't have any problems with the SAX parser attempting to
     * reach the W3C URLs for the Document Category files or for referenced
     * DTDs.
     */
    protected class NoOpEntityResolver implements EntityResolver {

        /**
         * Every entity, whatever its IDs, resolves to empty input, so parsing opens no network or
         * file for DTDs.
         */
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(emptyInputStream);
        }
    }


    /**
     * Appends an empty child in the parent's namespace and returns it.
     */
    protected Element addElement(Element parent, String name) {
        Element editor = new Element(name, parent.getNamespace());
        parent.addContent(editor);
        return editor;
    }

}
