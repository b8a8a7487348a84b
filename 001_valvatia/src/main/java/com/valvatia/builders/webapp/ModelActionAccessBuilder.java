/*
 * Registers each action named in the PublicActions input with ModelActionAccess for the webapp.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.ModelActionAccess;

public class ModelActionAccessBuilder implements WebAppBuilder {

  /**
   * Input names read by this builder.
   */
  public interface Constants {
    String Name = "Name"; //$NON-NLS-1$
	String PublicActions = "PublicActions"; //$NON-NLS-1$
  }

  private static final String ACTION_NAME = "ActionName"; //$NON-NLS-1$
  
  public void doBuilderCall
    (GenContext genContext,
     WebApp webApp,
     BuilderCall builderCall,
     BuilderInputs builderInputs) {
    // get inputs from the builder
    builderInputs.getString(Constants.Name, null);
    IXml publicActions = builderInputs.getXml(Constants.PublicActions, null);
    // With no PublicActions input, nothing is registered.
    if(publicActions == null){
      return;
    }
    IXml action = publicActions.getFirstChildElement();
    while(action != null){
      String actionName = action.getText(ACTION_NAME);
      // Entries whose ActionName is missing or empty are skipped.
      if(actionName != null && actionName.length() > 0 ){
        ModelActionAccess.addModelAction(webApp, actionName);  		
      }
      action = action.getNextSiblingElement();
    }
  }
}
