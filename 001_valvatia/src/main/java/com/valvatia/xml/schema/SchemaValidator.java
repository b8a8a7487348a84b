/*
 * Checks XML documents against their XML Schemas using a Xerces SAX parser with schema validation
 * on, and collects each reported problem in a DEh handler. Each instance owns one parser and one
 * handler. Both isValid overloads clear the handler's list before parsing, so getErrors shows only
 * the latest call, and all calls on one instance share that list. A fatal error is recorded and
 * then thrown out of isValid; warnings and errors are only recorded.
 */
package com.valvatia.xml.schema;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.util.HTTPRequest;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class SchemaValidator {

    /**
     * Error handler that turns each SAX report into a localized message, logs it and keeps it in
     * er.
     */
    public static class DEh extends DefaultHandler {

        /**
         * True once any message is recorded, warnings included, so a document that produces only
         * warnings is still reported invalid.
         */
        public boolean error() {
            return !er.isEmpty();
        }

        public Vector getErrors() {
            return er;
        }

        public void clearErrors() {
            er.clear();
        }

        public void warning(SAXParseException exception) throws SAXException {
            String s = StringUtil.printf(Messages.getString("SchemaValidator.0"), exception.getMessage());
            er.add(s);
            LogEvent.writeLogEntry(Severity.WARNING, Component.ALL, s);
        }

        public void error(SAXParseException exception) throws SAXException {
            String s = StringUtil.printf(Messages.getString("SchemaValidator.1"), exception.getMessage());
            er.add(s);
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, s);
        }

        /**
         * Throwing stops the parse, but the message is already in er, so getErrors still shows it
         * after the exception leaves isValid.
         */
        public void fatalError(SAXParseException exception) throws SAXException {
            String s = StringUtil.printf(Messages.getString("SchemaValidator.2"), exception.getMessage());
            er.add(s);
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, s);
            throw new SAXException(s);
        }

        Vector er;
        private final SchemaValidator validator;

        public DEh(SchemaValidator validator1) {
            validator = validator1;
            er = new Vector();
        }
    }


    /**
     * Loads the Xerces factory by class name; if that fails, the failure is logged and a
     * RuntimeException is thrown. Turning on validating together with the schema feature makes
     * parses check documents against XML Schemas.
     */
    public SchemaValidator()
        throws ParserConfigurationException, SAXException {
        _deh = null;
        _parser = null;
        String XERCES = "org.apache.xerces.jaxp.SAXParserFactoryImpl";
        SAXParserFactory f = null;
        try {
            f = (SAXParserFactory)Class.forName(XERCES).newInstance();
        } catch (Exception e) {
            String s = Messages.getString("SchemaValidator.3");
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL, s);
            throw new RuntimeException(s);
        }
        f.setNamespaceAware(true);
        f.setValidating(true);
        f.setFeature("http://apache.org/xml/features/validation/schema", true);
        // do not resolve external entities in validated documents
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        _parser = f.newSAXParser();
        _deh = new DEh(this);
    }

    public boolean isValid(InputStream is)
        throws SAXException, IOException {
        _deh.clearErrors();
        _parser.parse(new InputSource(is), _deh);
        if (_deh.error())
            return false;
        else
            return true;
    }

    /**
     * Serializes the tree to a string and parses it through a reader, so no byte encoding step is
     * involved.
     */
    public boolean isValid(IXml x)
        throws SAXException, IOException {
        _deh.clearErrors();
        _parser.parse(new InputSource(new StringReader(x.toString())), _deh);
        return !_deh.error();
    }

    public Iterator getErrors() {
        return _deh.getErrors().iterator();
    }

    /**
     * Command-line check: fetches the URL in args[0] and takes the first child of its htmlDocument
     * element. It validates that child once as UTF-8 bytes and once as a reparsed IXml, printing
     * the result and messages after each. Any exception only prints its message.
     */
    public static void main(String args[]) {
        try {
            SchemaValidator sv = new SchemaValidator();
            HTTPRequest h = new HTTPRequest();
            h.setURL(new URL(args[0]));
            IXml x = h.invoke();
            String s = x.findElement("htmlDocument").getFirstChildElement().toString();
            InputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
            boolean v = sv.isValid(is);
            System.out.println(new StringBuffer().append("InputStream:").append(v).toString());
            for (Iterator iter = sv.getErrors(); iter.hasNext(); System.out.println((String)iter.next()));
            x = XmlUtil.parseXml(s);
            v = sv.isValid(x);
            System.out.println(new StringBuffer().append("IXml:").append(v).toString());
            for (Iterator iter = sv.getErrors(); iter.hasNext(); System.out.println((String)iter.next()));
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    private DEh _deh;
    SAXParser _parser;
}
