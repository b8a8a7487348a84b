/*
 * Holds a property-name prefix, three suffixes, and the default handler ID core that
 * HandlerFactoryBase falls back to.
 */
package com.valvatia.security;

public interface SecurityConstants {
	public final static String SECURITY_PREFIX = "valvatia.security.handlers.";
	public final static String AUTHENTICATION_SUFFIX = ".Authentication";
	public final static String USER_PROFILE_SUFFIX = ".UserProfile";
	public final static String AUTHORIZATION_SUFFIX = ".Authorization";
	public final static String SECURITY_CORE = "core";
}
