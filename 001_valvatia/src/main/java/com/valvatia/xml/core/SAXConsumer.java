package com.valvatia.xml.core;

import org.xml.sax.ContentHandler;

/**
 * This interface is effectively a funnel point for SAX content handlers.
 */
public interface SAXConsumer extends ContentHandler {
}
