/*
 * Packs log type (bits 0 to 4), event component (bits 8 to 11 and 16 to 19) and notification
 * channel (bits 24 to 29) into one long. The static decoders turn such a word back into a Severity
 * or Component code, testing one flag at a time so that the first match wins.
 */
package com.valvatia.appserver.logmanager;

public abstract class LogObject {
	/**
	 * Starts at zero, so no bit is set and both decoders return -1 for it.
	 */
	protected  long LOG_FLAGS = 0;
			
	public static final int LOG_TYPE_INFORMATION = 1<<0;
	public static final int LOG_TYPE_DEBUG = 1<<1;
	public static final int LOG_TYPE_WARNING = 1<<2;
	public static final int LOG_TYPE_ERROR = 1<<3;
	public static final int LOG_TYPE_SEVERE = 1<<4;

	public static final int LOG_EVENT_SERVER = 1<<8;
	public static final int LOG_EVENT_SECURITY = 1<<9;
	public static final int LOG_EVENT_SERVICE = 1<<10;
	public static final int LOG_EVENT_MODEL = 1<<11;
	public static final int LOG_EVENT_DB = 1<<16;
	public static final int LOG_EVENT_DIR_SERVICES = 1<<17;
	public static final int LOG_EVENT_SERVLET = 1<<18;
	public static final int LOG_EVENT_PROFILING = 1<<19;
	
	/**
	 * The union of the eight event bits; no type or notification bit is set.
	 */
	public static final int LOG_EVENT_ALL=LOG_EVENT_SERVER |LOG_EVENT_SECURITY |LOG_EVENT_SERVICE |
										  LOG_EVENT_MODEL |LOG_EVENT_DB |LOG_EVENT_DIR_SERVICES |
										  LOG_EVENT_SERVLET |LOG_EVENT_PROFILING;

	public static final int LOG_NOTIFY_STANDARD = 1<<24;
	public static final int LOG_NOTIFY_EMAIL = 1<<25;
	public static final int LOG_NOTIFY_HTML = 1<<26;
	public static final int LOG_NOTIFY_FAX = 1<<27;
	public static final int LOG_NOTIFY_FILE = 1<<28;
	public static final int LOG_NOTIFY_DATABASE = 1<<29;

	// maps the type flags to severity codes
	public static int getSeverity(long FLAGS) {
		// Checks run from the lowest type bit up, so a word with several types reports the first
		// one: WARNING|ERROR is 4|8 = 12 and gives Severity.WARNING.
		if ((FLAGS & LOG_TYPE_INFORMATION) == LOG_TYPE_INFORMATION)
			return Severity.INFORMATION;
		if ((FLAGS & LOG_TYPE_DEBUG) == LOG_TYPE_DEBUG)
			return Severity.DEBUG;
		if ((FLAGS & LOG_TYPE_WARNING) == LOG_TYPE_WARNING)
			return Severity.WARNING;
		if ((FLAGS & LOG_TYPE_ERROR) == LOG_TYPE_ERROR)
			return Severity.ERROR;
		if ((FLAGS & LOG_TYPE_SEVERE) == LOG_TYPE_SEVERE)
			return Severity.SEVERE;
		// Reached only when none of bits 0 to 4 is set.
		return -1;
	}

	// maps the event flags to component codes
	public static int getComponent(long FLAGS) {
		if ((FLAGS & LOG_EVENT_SERVER) == LOG_EVENT_SERVER)
			return Component.SERVER;
		if ((FLAGS & LOG_EVENT_SECURITY) == LOG_EVENT_SECURITY)
			return Component.SECURITY;
		if ((FLAGS & LOG_EVENT_SERVICE) == LOG_EVENT_SERVICE)
			return Component.SERVICE;
		if ((FLAGS & LOG_EVENT_MODEL) == LOG_EVENT_MODEL)
			return Component.MODEL;
		// SERVLET (bit 18) is tested before DB (bit 16), so a word with both bits reports
		// Component.SERVLET.
		if ((FLAGS & LOG_EVENT_SERVLET) == LOG_EVENT_SERVLET)
			return Component.SERVLET; 
		if ((FLAGS & LOG_EVENT_DB) == LOG_EVENT_DB)
			return Component.DB;
		if ((FLAGS & LOG_EVENT_PROFILING) == LOG_EVENT_PROFILING)
			return Component.PROFILING;
		if ((FLAGS & LOG_EVENT_DIR_SERVICES) == LOG_EVENT_DIR_SERVICES)
			return Component.DIR_SERVICES;
		return -1;
	}
	
}
