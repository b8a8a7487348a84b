/*
 * Supplies the current user's ID for one request. The ID is read from the container's remote user
 * and cached in the session for later lookups. setRequest must come first, or every lookup returns
 * null.
 */
package com.valvatia.webapp.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

  /**
   * WebApp implementation for getting user information
   */
public class WebAppUserInfo implements UserInfo
{
  private HttpServletRequest request = null;
  private static final String[] supportedAttrs = {"userid"};
  private static final List supportedAttrList = Arrays.asList(supportedAttrs);
  private static final String CACHED_USERNAME_KEY ="valvatia.cache.userid";

  public String getUserID()
  {
    String retval = null;
    if( request != null )
    {
      // With no argument, getSession creates a session when none exists, so even anonymous
      // requests get one.
      HttpSession session = request.getSession();
      retval = (String)session.getAttribute(CACHED_USERNAME_KEY);
      if( retval == null )
      {
          retval = request.getRemoteUser();
          // A null remote user is not cached, so the container is asked again on the next call.
          if (retval != null)
            session.setAttribute(CACHED_USERNAME_KEY, retval);
      }
    }
    return retval;
  }

  public Iterator getKnownAttributeNames()
  {
    return supportedAttrList.iterator();
  }

  public Object getAttribute(String attributeName)
  {
    if( attributeName.equals("userid") )
      return getUserID();
    else
      return null;
  }

  public void setRequest( HttpServletRequest request )
  {
    this.request = request;
  }

}
