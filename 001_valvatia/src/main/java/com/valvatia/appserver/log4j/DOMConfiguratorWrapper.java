package com.valvatia.appserver.log4j;

import org.apache.log4j.Appender;

/**
 * Finds the appenders that a log4j XML configuration, already applied, configured by name.
 */
public class DOMConfiguratorWrapper {

	public DOMConfiguratorWrapper(String fileName) {
	}

	/** Returns the configured appender of that name, or null. */
	public Appender findAppenderByReference(String name) {
		return PropertyConfiguratorWrapper.findAppender(name);
	}
}
