/*
 * Returns a new WebAppUserInfo bound to the given request on each call, so lookups read that
 * request's session.
 */
package com.valvatia.webapp.util;

import javax.servlet.http.HttpServletRequest;

/**
 * WebApp implementation for getting user information
 */
public class WebAppUserInfoHandler implements UserInfoHandler
{
  public UserInfo getUserInfo( HttpServletRequest request )
  {
    WebAppUserInfo userInfo = new WebAppUserInfo();
    userInfo.setRequest( request );
    return userInfo;
  }
}
