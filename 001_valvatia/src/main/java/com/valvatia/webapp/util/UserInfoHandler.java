package com.valvatia.webapp.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface to an (optional) supplied object, that builds a UserInfo from whatever information you find in the request.
 */
public interface UserInfoHandler {
    /**
     * Implementations decide which request data goes into the returned UserInfo.
     */
    UserInfo getUserInfo(HttpServletRequest request);
    
}
