package com.valvatia.appserver.log4j;

import org.apache.log4j.Appender;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Keeps the source of a log4j XML configuration and finds the appenders that it configured by
 * name.
 */
public class DOMConfiguratorWrapper extends DOMConfigurator {

	private String source;

	public DOMConfiguratorWrapper(String fileName) {
		source = fileName;
	}

	/** Returns the configured appender of that name, or null. */
	public Appender findAppenderByReference(String name) {
		return PropertyConfiguratorWrapper.findAppender(name);
	}
}
