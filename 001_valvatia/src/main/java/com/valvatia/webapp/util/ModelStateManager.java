package com.valvatia.webapp.util;

import com.valvatia.webapp.WebAppAccess;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
  A per-model manager that provides a state ID for requests to the model.
  <p>
  The method {@link #setWebAppAccess} gives the implementation of the
  interface access to the current webapp.
  <p>
  The method {@link #getStateID} should generate a state ID for the
  given request and return it as a string. A null return means the
  state is unavailable.
  <p>
  The {@link #realizeState} method receives a state ID as produced by
  getStateID. It is up to the implementation to interpret the state ID.
*/

public interface ModelStateManager extends Serializable
{
   /**
    * Because the interface extends Serializable, an implementation's fields must be serializable
    * or transient for the manager to serialize.
    */
   public final static String MODEL_STATE_MANAGER_ATTRIBUTE = "valvatia.ModelStateManager";

   public void setWebAppAccess(WebAppAccess webAppAccess);

   public String getStateID(HttpServletRequest request);

   public void realizeState(HttpServletRequest request, String stateID);
}
