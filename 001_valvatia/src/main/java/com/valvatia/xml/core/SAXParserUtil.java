/*
 * Parses XML from a system ID string, a Reader or an InputSource. Every parse call builds a fresh
 * namespace-aware JAXP XMLReader and sends its events to the content handler held by
 * SAXProducerImpl, so setContentHandler must be called before parse. createParser turns off
 * external general and parameter entities and tries to turn off external DTD loading. It also
 * installs the EntityResolver named by the valvatia.xml.sax.defaultEntityResolver setting when one
 * is configured. Setup failures become XMLException, while parse errors are logged and rethrown
 * unchanged; parserClassName from setParser appears only in log messages.
 */
package com.valvatia.xml.core;

import com.valvatia.BSConfig;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.xml.XMLException;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * Wrapper around a JAXP SAX parser.
 * <p>
 * <b>THIS CLASS IS NOT THREAD SAFE -- DO NOT SHARE INSTANCES OF THIS CLASS BETWEEN THREADS</b>
 */
public class SAXParserUtil extends SAXProducerImpl {
	//
	// This is the parser class name set via setParser
	//
	private String parserClassName = null;
	/**
	 * Filled from configuration on the first createParser call; once it is non-null, it is reused
	 * for later parses of this instance.
	 */
	private String entityResolverClassName = null;

	//
	// configuration property naming the default EntityResolver class
	//
	private static final String DEFAULT_SAX_ENTITY_RESOLVER_PROPERTY = "valvatia.xml.sax.defaultEntityResolver"; //$NON-NLS-1$

	/**
	 * Sets the parser.
	 * 
	 */
	public void setParser(String className) throws SAXException {
		// A null or empty name is ignored and the earlier value is kept.
		if ((className != null) && (className.length() != 0)) {
			parserClassName = className;
		}
	}

	/**
	 * The string is taken as a system ID (a URI to read from), not as XML text.
	 */
	public void parse(String source) throws IOException, SAXException {
		InputSource inputSource = new InputSource(source);
		parse(inputSource);
	}

	public void parse(Reader source) throws IOException, SAXException {
		InputSource inputSource = new InputSource(source);
		parse(inputSource);
	}

	private XMLReader createParser() throws XMLException {
		XMLReader reader = null;
		if (entityResolverClassName == null) {
			entityResolverClassName = BSConfig
					.getProperty(DEFAULT_SAX_ENTITY_RESOLVER_PROPERTY);
		}
		try {
			SAXParserFactory f = SAXParserFactory.newInstance();
			// Builders such as JDOMBuilder need namespace URIs and local names.
			f.setNamespaceAware(true);
			// With both external entity features off, the parser does not fetch or expand outside
			// resources named in the document.
			f.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			// This feature is specific to Apache parsers; a parser that rejects it throws
			// SAXException, which is swallowed so that setup goes on with the standard settings
			// only.
			try {
				f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			} catch (SAXException e) {
				/* feature not offered by this parser */
			}
			SAXParser parser = f.newSAXParser();
			reader = parser.getXMLReader();
			// A new resolver is made with its no-argument constructor for each parser; a class
			// that is not an EntityResolver fails the cast and ends in the ClassCastException
			// handler.
			if (entityResolverClassName != null) {
				// load the entity resolver explicitly through the service loader
				ClassLoader loader = new ServiceClassLoader();
				Class entityResolverClass = loader
						.loadClass(entityResolverClassName);
				EntityResolver er = (EntityResolver) entityResolverClass
						.newInstance();
				reader.setEntityResolver(er);
			}
			return reader;
		} catch (ClassNotFoundException e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		} catch (IllegalAccessException e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		} catch (InstantiationException e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		} catch (ParserConfigurationException e) {
			System.out.println(e.toString());
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		} catch (ClassCastException e) {
			LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, e);
			throw new XMLException(e);
		} catch (SAXException e) {
			String msg = StringUtil.printf(Messages.getString("SAXParserUtil.1"), //$NON-NLS-1$
					parserClassName);
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, e);
			throw new XMLException(e);
		}
	}

	public void parse(InputSource source) throws IOException, SAXException,
			XMLException {
		XMLReader reader = createParser();
		if (reader != null) {
			if (contentHandler != null) {
				reader.setContentHandler(contentHandler);
				//
				// the lexical handler allows tracking comments and CDATA sections
				//
				if (contentHandler instanceof LexicalHandler) {
					// Only handlers that also implement LexicalHandler get this property, so only
					// they receive comment and CDATA events.
					reader
							.setProperty(
									"http://xml.org/sax/properties/lexical-handler", //$NON-NLS-1$
									contentHandler);
				}
			} else {
				//
				// This should never happen
				//
				String msg = Messages.getString("SAXParserUtil.4"); //$NON-NLS-1$
				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
				// Reached when setContentHandler was never called on this instance.
				throw new SAXException(msg);
			}
			try {
				LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, Messages
								.getString("SAXParserUtil.6")); //$NON-NLS-1$
				reader.parse(source);
			} catch (IOException e) {
				String msg = Messages.getString("SAXParserUtil.7"); //$NON-NLS-1$
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, e);
				// The original IOException is rethrown so that callers still see its own type.
				throw e;
			} catch (SAXException e) {
				String msg = null;
				if (e instanceof SAXParseException) {
					SAXParseException parseException = (SAXParseException) e;
					msg = StringUtil.printf(Messages
							.getString("SAXParserUtil.8"), new Integer( //$NON-NLS-1$
							parseException.getLineNumber()), parseException
							.getMessage());
				} else {
					msg = Messages.getString("SAXParserUtil.9"); //$NON-NLS-1$
				}
				LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, e);
				throw e;
			}
		} else {
			XMLException e = new XMLException(Messages
					.getString("SAXParserUtil.2")); //$NON-NLS-1$
			String msg = StringUtil.printf(Messages.getString("SAXParserUtil.3") //$NON-NLS-1$
					, parserClassName);
			LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, e);
			throw e;
		}
	}
}
