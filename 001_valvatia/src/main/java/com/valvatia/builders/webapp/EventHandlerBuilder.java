/*
 * Binds a named event to an action in a WebApp during generation. doBuilderCall re-queues itself
 * from the Construction phase to PostConstruction. There it resolves the event name, the handler
 * name and the action, optionally generating an inline ActionList action first. It then routes by
 * prefix: "System" events are registered on the webApp, "Page" events on the named page, and any
 * other event as a user-defined event. A user-defined event may go through a hidden adapter method
 * whose arguments come from the "_EventDeclarations" variable. Problems are added as messages on
 * the builder call rather than thrown.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ActionList;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.MethodInfoHelper;

public class EventHandlerBuilder implements WebAppBuilder, IExemplar
{
    public static final String OBJECT_SUFFIX = "EventBinding";
    private static final String USER_DEFINED_EVENT_PREFIX = WebAppAccessImpl.USER_DEFINED_EVENT_PREFIX;

    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
	if (genContext.isDesignTime())
	{
	    // If not named, default name to the event name
	    if (builderInputs.getString("Name",null) == null)
		builderInputs.setString("Name",builderInputs.getString("EventName",null));
	}

       boolean inline = builderInputs.getBoolean("UseInlineHandler", false);

	// Only Construction and PostConstruction do any work, so the body below runs in
	// PostConstruction alone and every other phase returns at once.
	String phase = genContext.getGenerationPhase();
	if ("Construction".equals(phase))
	{
	    // Defer the work to the "PostConstruction" phase.
	    genContext.deferBuilderCall("PostConstruction", builderCall);
	    return;
	}
	else if ( !phase.equals("PostConstruction") )
	    return;

	// Any Throwable below, including substring errors on malformed event names, becomes an error
	// message on the builder call.
	try
	{
	    String evtName = builderInputs.getString("EventName",null);
	    String name = builderInputs.getString("Name",evtName);

	    // Name defaults to EventName and an empty EventName falls back to Name, so both end up
	    // null only when neither input is set, which triggers the required-input error.
	    if(evtName == null || evtName.length() == 0) evtName = name;

	    String actionName = builderInputs.getString("ActionName",null);

	    if (inline)
	    {
		// An inline handler replaces any ActionName input with the generated action's unique name.
		actionName = createInlineAction(genContext,webApp,builderCall,builderInputs);
	    }

	    if (name == null || evtName == null || actionName == null)
	    {
		builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Messages.getString("EventHandlerBuilder.Missing_required_input_8")); //$NON-NLS-1$
		return;
	    }

	    // The missing-action error is recorded, but processing continues and the listener is still
	    // added.
	    if(genContext.isDesignTime() && webApp.getActionType(actionName) == WebApp.UNKNOWN_ACTION)
	    {
		String msg = Messages.getString("EventHandlerBuilder.Action_not_found"); //$NON-NLS-1$
		builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg,actionName));
	    }

	    if (evtName.startsWith("System"))
	    {
		// Strips the prefix plus one separator character, so "System:OnLoad" becomes "OnLoad"; an
		// event named exactly "System" throws here and is caught below.
		evtName = evtName.substring("System".length()+1);

		// If the system event refers to a form, validate it against the form event declarations.
		if (genContext.isDesignTime() && evtName.startsWith("Form") && !isValidFormSubmitEvent(evtName,webApp))
		{
		    String msg = Messages.getString("EventHandlerBuilder.No_event_found_named___9"); //$NON-NLS-1$
		    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg,evtName));
		}

		webApp.addEventListener(evtName,actionName);
	    }
	    else if (evtName.startsWith("Page"))
	    {
		// "Page:home:OnPageLoad" splits into page "home" and event "OnPageLoad"; without a second
		// ':' indexOf returns -1 and substring throws.
		evtName = evtName.substring("Page".length()+1);
		int i = evtName.indexOf(':');
		String pageName = evtName.substring(0,i);
		evtName = evtName.substring(i+1);

		Page pg = webApp.getPage(pageName);
		if(pg != null)
		    pg.addEventListener(evtName,actionName);
		else 
		{
		    String msg = Messages.getString("EventHandlerBuilder.No_page_found_named___11"); //$NON-NLS-1$
		    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg,pageName));
		}
	    }
	    else
	    {
		    // A named action is wrapped in an adapter method, which may return the original name
		    // when the event has no declaration; an inline action is hidden instead.
		    if (!inline)
		    {
			    actionName = buildAdapterMethod(webApp,name,evtName,actionName);
		    }
		    else
		    {
			    // Hide it
			    webApp.getAction(actionName).setHidden(true);
		    }

		if (genContext.isDesignTime() && !isValidUserDefinedEvent(evtName,webApp))
		{
		    String msg = Messages.getString("EventHandlerBuilder.No_event_found_named___13"); //$NON-NLS-1$
		    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg,evtName));
		}

		// Validation uses the short name, but the listener is registered under the prefixed name.
		evtName = USER_DEFINED_EVENT_PREFIX + evtName;

		webApp.addEventListener(evtName,actionName);
	    }
	}
	catch(Throwable e)
	{
	    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.toString());
	}
    }

	/**
	 * Builds an ActionList named from Name (default "EventHandler") with cloned Actions and
	 * Arguments XML and a default return type of Object, invokes it, and returns its unique name.
	 */
	private String createInlineAction(
		GenContext genContext, 
		WebApp webApp, 
		BuilderCall builderCall, 
		BuilderInputs builderInputs) 
	{
		String name = builderInputs.getString("Name", "EventHandler");
		String anameBase = name;

		String aname = generateHandlerActionName(webApp,anameBase);

		// Now create an ActionList builder
		ActionList action = new ActionList(builderCall,genContext);
		action.setActions(getXmlInput(builderInputs.getXml("Actions",null)));
		action.setArguments(getXmlInput(builderInputs.getXml("Arguments",null)));
		action.setName(aname);
		action.setReturnType(builderInputs.getString("ReturnType","Object"));
		action.invokeBuilder();

		return aname;
	}

	/**
	* Clone the incoming XML to eliminate side effects.
	*/
	private IXml getXmlInput(IXml x) 
	{
		if (x != null)
		{
			x = x.cloneElement();
		}
		return x;
	}

	/**
	 * Generates a hidden forwarding method. Action types 2 and 3 use callMethod with an Object[]
	 * argument array; any other type uses processAction with the arguments listed after the name.
	 * The loop runs max(declared arguments, target arguments) times. Each declared argument
	 * becomes an Object parameter, and target slots beyond the declared ones get ${Java/null}. For
	 * example, declared a, b with a target taking one argument gives: return
	 * webAppAccess.processAction("act", <indirect ref to ${Java/a}>); the unused b is still a
	 * parameter.
	 */
	private String buildAdapterMethod(WebApp webApp, String name, String evtName, String actionName) 
	{
		MethodInfoHelper minfo = new MethodInfoHelper(webApp,actionName);	
		String[] args = minfo.getArgumentTypes();
		int nArgs = args.length;

		String actionBaseName = actionName;
		actionName = generateHandlerActionName(webApp,name);

		int actionType = WebAppUtils.getBaseActionType(webApp,actionBaseName);

		// Declare its arguments
		IXml ei = getEventArguments(webApp,evtName);

		if (ei == null)
		{
			// No declaration for this event: use the action directly.
			return actionBaseName;
		}

		Method m = webApp.addMethod(actionName);
		m.setReturnType("Object");
		m.setHidden(true);

		String body = "{\n";
		
		String prefix, midfix, suffix;
		if (actionType == 2 || actionType == 3)
		{
			prefix = "callMethod"; midfix = "\", new Object[] { "; suffix = "}";
		}
		else
		{
			prefix = "processAction"; midfix = "\""; suffix = "";
		}

		body = StringUtil.strcat(body,"\treturn webAppAccess.",prefix,"(\"",actionBaseName,midfix);
		// No separator is needed for the first callMethod element because it follows "new Object[]
		// { " directly.
		String sdiv = (actionType == 2 || actionType == 3) ? "" : ", ";

		IXml spe = ei.getFirstChildElement();
		for(int i = 0; spe != null || i < nArgs; spe = (spe == null ? null : spe.getNextSiblingElement()), i++)
		{
			String aref = null;

			if(spe != null)
			{
				String ai = spe.getText("Name");
				m.addArgument(ai,"Object");

				aref = StringUtil.strcat("${Java/",ai,"}");
			}
			else
				aref = "${Java/null}";

			if(i < nArgs)
			{
			 String type = args[i];
			 // Null types and types containing a dot are both treated as Object for the indirect
			 // reference.
			 if(type == null || type.indexOf('.') >= 0)
				type = "Object";

			 aref = webApp.generateIndirectReference(aref, type);
			 body = StringUtil.strcat(body,sdiv,aref);

			 sdiv = ", ";
			}
		}

		body = StringUtil.strcat(body,suffix,");\n}");

		m.setBody(body);
		return actionName;
	}

	/**
	 * Scans the declarations linearly for a child whose FullName equals evtName and returns its
	 * Arguments element, or null when the variable, its value or a match is missing.
	 */
	public static IXml getEventArguments(WebApp webApp, String evtName) 
	{
		Variable var = webApp.getVariable("_EventDeclarations");

		if (var == null)
			return null;

		IXml decls = (IXml) var.getValue();
		if(decls == null)
			return null;

		IXml pg = null;

		for(pg = decls.getFirstChildElement(); pg != null; pg = pg.getNextSiblingElement())
		{
			String que = pg.getText("FullName");
			if(evtName.equals(que))
				break;
		}

		if(pg == null)
			return null;

		return pg.findElement("Arguments");
	}

	/**
	 * Keeps only the text after the last ':', so "Page:home:OnPageLoad" yields the base name
	 * "_handleOnPageLoadEvent", which the webApp then makes unique.
	 */
	private String generateHandlerActionName(WebApp webApp, String base) 
	{
		int start = base.lastIndexOf(':');
		if (start >= 0)
		{
			base = base.substring(start+1);
		}
		return webApp.generateUniqueName("_handle"+base+"Event");
	}

	/**
	 * An event counts as valid if it matches a declaration's Event value or its FullName.
	 */
	public static boolean isValidUserDefinedEvent(String evtName, WebApp webApp)
	{
		return isValidEvent(evtName,"_EventDeclarations",webApp) || isDeclaredFullName(evtName,webApp);
	}

	private static boolean isDeclaredFullName(String evtName, WebApp webApp)
	{
		Variable var = webApp.getVariable("_EventDeclarations");
		if (var == null || !(var.getValue() instanceof IXml))
			return false;
		for (IXml pg = ((IXml) var.getValue()).getFirstChildElement(); pg != null; pg = pg.getNextSiblingElement())
		{
			if (evtName.equals(pg.getText("FullName")))
				return true;
		}
		return false;
	}

	public static boolean isValidFormSubmitEvent(String evtName, WebApp webApp)
	{	
		return isValidEvent(evtName, "_FormEventDeclarations",webApp);
	}

	/**
	 * Looks up the declaration with the query "//[Event=<name>]"; a missing variable or a non-IXml
	 * value counts as no match.
	 */
	private static boolean isValidEvent(String evtName, String declVariableName, WebApp webApp)
	{
		Variable var = webApp.getVariable(declVariableName);

		if (var == null)
			return false;

		Object obj = var.getValue(); 

		if(obj == null || !(obj instanceof IXml))
			return false;

		IXml decls = (IXml)obj;
		String qvalue = StringUtil.strcat("//[Event=",evtName,"]");
		IXml decl = decls.findElement(qvalue);

		if (decl == null)
		{
			return false;		
		}
		return true;
	}

	public Object newInstance()
    {
		return new EventHandlerBuilder();
    }

}
