/*
 * Attaches a form-submit action to the target element. It requires either an action name (model
 * action, the default) or an action URL, and writes the action through a link action creator into
 * the element's action attribute.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseActionCreator;
import com.valvatia.builders.webapp.foundation.BaseWebAppActionBuilder;
import com.valvatia.builders.webapp.foundation.LinkActionCreator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

public class FormSubmitActionBuilder extends BaseWebAppActionBuilder implements IExemplar {

  protected void handleControl(Page page, IXml element) {
    boolean isModelAction = getBuilderInputs().getBoolean("IsModelAction", true);
    String actionName = getBuilderInputs().getString("Action", null);
    String actionURL = getBuilderInputs().getString("ActionURL", null);
    // For example, IsModelAction true with no Action input adds an error and returns, so the
    // element is left unchanged.
    if ((isModelAction && actionName == null) || 
        (! isModelAction && actionURL == null)) {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
           Messages.getString("FormSubmitActionBuilder.Action_Name_required_2"));
      return;
    }
    BaseActionCreator act = getActionCreator();
    act.setActionAttributes(element);
    act.addAdditionalElements(element);

  }

  protected BaseActionCreator makeActionCreator() {
    LinkActionCreator act =  new LinkActionCreator(getBuilderInputs(), getWebApp());
    // It targets action rather than the link attribute, so the creator fills the form's action
    // attribute.
    act.setTargetAttribute("action");
    return act;
  }

  public Object newInstance() {
    return new FormSubmitActionBuilder();
  }
}
