package com.valvatia.webapp.util;

import javax.servlet.http.HttpServletRequest;

public class StalePageModelStateManager extends WebAppModelStateManager {
    
    protected boolean isStale = false;
    protected String currentStateID = null;

    /**
     * Returns a unique value that describes the state of this model request.
     */
    public String getStateID(HttpServletRequest req) {
        // The request attribute makes every call within one request return the same ID; a new ID
        // is generated only on the first call.
        String id = (String) req.getAttribute("valvatia.CurrentModelContainerStateManagerID"); //reuse any existing ID if the request has been through this code before.
        if (id != null && id.length() > 0)
            return id;
        else {
            id = generateStateID();
            currentStateID = id;
            req.setAttribute("valvatia.CurrentModelContainerStateManagerID", id);
            return id;
        }
    }
    
   public void realizeState(HttpServletRequest req, String stateID) {
      // A missing submitted ID, or no ID generated yet by this instance, is never stale. Otherwise
      // any ID other than the latest generated one marks the page stale.
      if (stateID == null || stateID.length() == 0 || currentStateID == null)
          isStale = false;
      else
          isStale = !(stateID.equals(currentStateID));
    }

   public boolean isStalePage() { 
       return isStale;
   }

}
