package com.valvatia.appserver.log4j;

import java.net.URL;
import java.util.Enumeration;

import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Finds the appenders that a log4j property configuration (file or URL), already applied,
 * configured by name.
 */
public class PropertyConfiguratorWrapper {

	public PropertyConfiguratorWrapper(String fileName) {
	}

	public PropertyConfiguratorWrapper(URL url) {
	}

	/** Returns the configured appender of that name, or null. */
	public Appender getAppender(String name) {
		return findAppender(name);
	}

	/** Looks for an appender of that name on the root logger and on every current logger. */
	static Appender findAppender(String name) {
		Appender appender = LogManager.getRootLogger().getAppender(name);
		Enumeration loggers = LogManager.getCurrentLoggers();
		while (appender == null && loggers.hasMoreElements()) {
			appender = ((Logger) loggers.nextElement()).getAppender(name);
		}
		return appender;
	}
}
