/*
 * Binds an action to an HTML event on the target element, onclick by default, using an
 * event-handler action creator. It rejects a form-submitting action on onsubmit.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseActionCreator;
import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.foundation.EventHandlerActionCreator;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

public class HTMLEventActionBuilder extends BaseWebAppActionBuilder implements IExemplar {

  protected void handleControl(Page page, IXml element) {
    WebAppControlGenHandler.removeOverwriteWarning(genContext, builderCall);
    BaseActionCreator act = super.getActionCreator();
    String eventName = getBuilderInputs().getString("EventName", "onclick");
    // The event name is compared ignoring case, so onSubmit is also rejected when the action type
    // is "form". In that case no attributes are set.
    if (eventName.equalsIgnoreCase("onsubmit") && act.getActionType().equals("form")) {
      String msg = 
        Messages.getString("HTMLEventActionBuilder.The___onsubmit___event_is_not_allowed_to_invoke_an_action_that_causes_a_form_submit._3"); //$NON-NLS-1$
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    } else {
      ((EventHandlerActionCreator) act).setTriggerEvent (eventName);
      act.setActionAttributes(element);
      act.addAdditionalElements(element);
    }
  }

  protected BaseActionCreator makeActionCreator() {
    return new EventHandlerActionCreator(getBuilderInputs(), getWebApp());
  }

  public Object newInstance() {
    return new HTMLEventActionBuilder();
  }
}
