package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import javax.servlet.http.HttpServletRequest;

public class UserInfoHandlerFactory {
	// Default UserInfoHandler implementation class name. 
	public static String DEFAULT_USER_INFO_HANDLER = "com.valvatia.webapp.util.WebAppUserInfoHandler";

	// key to use to indicate which UserInfoHandler should be used.
	// for example: in valvatia.cfg, to plug in a custom handler, we can do:
	//
	// valvatia.webapp.UserInfoHandler=<fully qualified handler class name>
	//
	public static String USER_INFO_HANDLER_KEY = "valvatia.webapp.UserInfoHandler"; // name of the config property to specify a custom UserInfoHandler instance

	/**
	 * Returns null only if the handler does; getUserInfoHandler throws instead of returning null,
	 * so a class that cannot be loaded surfaces as WebAppRuntimeException.
	 */
	public static UserInfo getUserInfo(HttpServletRequest request) {
		// 1. get the configured UserInfoHandler, if any
		UserInfoHandler userInfoHandler = getUserInfoHandler(request);
		// 2. get the user info if we have the handler
		UserInfo userInfo = null;
		if (userInfoHandler != null) {
			userInfo = userInfoHandler.getUserInfo(request);
		}
		return userInfo;
	}
	
	/**
	 * A class name in the session overrides the configured one for that session only. A null
	 * request skips the session lookup.
	 */
	private static UserInfoHandler getUserInfoHandler(HttpServletRequest request) {
		String userInfoHandlerClass = null;
		
		// look up class in session if present
		if (request != null && request.getSession() != null) {
			userInfoHandlerClass = (String)request.getSession().getAttribute(UserInfoHandlerFactory.USER_INFO_HANDLER_KEY);
		}
		// if not obtained from the session, look up the class from the configuration
		if (userInfoHandlerClass == null || userInfoHandlerClass.length() == 0) {
			userInfoHandlerClass = BSConfig.getProperty(UserInfoHandlerFactory.USER_INFO_HANDLER_KEY, DEFAULT_USER_INFO_HANDLER);
		}
		// instantiate the class and return
		UserInfoHandler userInfoHandler = (UserInfoHandler)DynamicClassLoader.getClassInstance(userInfoHandlerClass);
		// A null instance from the loader becomes an exception, so this method never returns null.
		if (userInfoHandler == null) {
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("UserInfoHandlerFactory.0"), userInfoHandlerClass)); //$NON-NLS-1$
		}
		return userInfoHandler;
	}
}
