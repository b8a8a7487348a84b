package com.valvatia.webapp;

import com.valvatia.webapp.engine.WebAppInstanceData;

/**
 * WebApp handle object for a WebApp engine.
 */
public interface WebAppHandle {

  /**
    * Returns the WebAppInstanceData object associated with the WebApp.
    * 
    * @return WebAppInstanceData object
    */
  WebAppInstanceData getInstanceData();

}
