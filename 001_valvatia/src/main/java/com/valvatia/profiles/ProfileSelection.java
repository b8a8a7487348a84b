/*
 * A pluggable strategy that picks a profile from a request, a profile set, a user and a segment
 * list, and is configured through init.
 */
package com.valvatia.profiles;

import com.valvatia.webapp.ModelInstanceCreator;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ProfileSelection
{
   public String selectProfile(HttpServletRequest request,com.valvatia.profiles.ProfileSet profileSet, String user, String segmentList, ModelInstanceCreator modelInstanceCreator);

   public void init(Map props);
}
