/*
 * Turns a client action into HTML event-handler attributes: each getActionAttributes overload
 * builds the script for its kind of action and returns a map keyed by the current trigger event,
 * so the caller can set the map's entries as attributes on an element. The trigger event starts as
 * onclick and can be changed with setTriggerEvent, which must happen before the maps are built
 * because each map reads it at call time.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Creates Actions for JavaScript Event builders. Such as onclick() events as
 * found on INPUT and A elements, provides code to create such actions.
 */
public class EventHandlerActionCreator extends BaseActionCreator
{

    protected String triggerEvent = "onclick";

    public EventHandlerActionCreator(BuilderInputs inputs, WebApp webApp)
    {
        super(inputs, webApp);
    }

    public String getTriggerEvent()
    {
        return triggerEvent;
    }

    public void setTriggerEvent(String triggerEvent)
    {
        this.triggerEvent = triggerEvent;
    }

    protected Map getActionAttributes(FormSubmissionClientAction act)
    {
        Map attrs = new HashMap();
        String scpt = super.getActionString(act);
        // An empty action string yields an empty map, so no handler attribute is added.
        if (scpt.length() > 0)
            attrs.put(getTriggerEvent(), scpt);
        return attrs;
    }

    protected Map getActionAttributes(URLClientAction act)
    {
        Map attrs = new HashMap();
        String pattern = null, actionScript = null;
        String url = super.getActionString(act);
        String target = act.getTarget();
        // A non-empty CustomEventScriptPattern replaces both default patterns; it uses {0} for the
        // quoted URL and {1} for the quoted target.
        pattern = builderInputs.getString("CustomEventScriptPattern", "");
        if (pattern == null || pattern.length() == 0)
        {
            if (target != null && target.length() != 0)
            {
                pattern = "window.open({0}, {1})";
            }
            else
                pattern = "location.href={0}";
        }
        // MessageFormat would write a null argument as the text null, so both are blanked first.
        if (url == null)
            url = "";
        if (target == null)
            target = "";

        Object args[] =
        { StringUtil.strcat(JS_QUOTE, url, JS_QUOTE),
         StringUtil.strcat(JS_QUOTE, target, JS_QUOTE) };
        MessageFormat fmt = new MessageFormat(pattern);
        actionScript = fmt.format(args);
        actionScript = normalizeJSP(actionScript);
        attrs.put(getTriggerEvent(), actionScript);

        return attrs;
    }

    protected Map getActionAttributes(ScriptClientAction act)
    {
        Map attrs = new HashMap();
        String script = act.getScript();
        // The script goes in unchanged, with no quoting or normalizing.
        attrs.put(getTriggerEvent(), script);
        return attrs;
    }

    protected boolean isInputControl()
    {
        return false;
    }

}
