/*
 * Extends the generic event declaration builder so that generated fire methods send events through
 * a MessageManager taken from the servlet request. doBuilderCall copies the event type, local-fire
 * and targeted-method inputs into fields and then hands off to the superclass. setBodyOnMethods
 * reads those fields to choose which send call the generated body makes. Local firing is honoured
 * only on WPS or at design time.
 */
package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.EventDeclarationBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;

public class PortletEventDeclarationBuilder extends EventDeclarationBuilder
{
  /** class imported by the generated fire methods */
	protected static final String  EVENTS_IMPORT = "com.valvatia.methods.adapters.events.MessageManager";

	public static final String MODEL_TYPE = "Model";
	public static final String DEFAULT_MESSAGE_EVENT_TYPE = "DefaultMessageEvent";
	public static final String DEFAULT_MESSAGE_GENERIC_TYPE = "DefaultMessage";
	
	public static final String FIRE_EVENT_LOCALLY = "FireEventLocally";
	public static final String EVENT_TYPE_INPUT = "EventType";
	public static final String CREATE_TARGETED_FIRE_METHODS_INPUT = "CreateTargetedFireMethods";

 	/**
 	 * Per-call settings, assigned before super.doBuilderCall so that setBodyOnMethods sees this
 	 * call's values.
 	 */
 	private String eventType = "";
	private boolean fireEventLocally = false;

	public PortletEventDeclarationBuilder()
	{
		super();
	}

	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		this.eventType = builderInputs.getString(EVENT_TYPE_INPUT, "");
		
		// On any other container, or at run time, the input is ignored and local firing stays off.
		if(PortletAdapterBuilder.onWPS(genContext) || genContext.isDesignTime())
			this.fireEventLocally = builderInputs.getBoolean(FIRE_EVENT_LOCALLY, false);
		else
			this.fireEventLocally = false;
		
		// createTargetedMethod is an inherited field, set here from this builder's own input name.
		this.createTargetedMethod = builderInputs.getBoolean(CREATE_TARGETED_FIRE_METHODS_INPUT, false);

		super.doBuilderCall(genContext, webApp, builderCall, builderInputs);
	}

	/**
	 * Replaces the Arguments input with a single Argument holding the name and type, and leaves
	 * the inputs untouched when either one is null.
	 */
	protected static void setArgument(BuilderInputs builderInputs, String name, String type)
	{
		if(name != null && type != null)
		{
			IXml top = XmlUtil.create("top");
			IXml argument = top.addChildElement("Argument");
			argument.addChildWithText("Name", name);
			argument.addChildWithText("Type", type);
			builderInputs.setXml("Arguments", top);
		}
	}
  /* (non-Javadoc)
   * @see com.valvatia.builders.webapp.EventDeclarationBuilder#setBodyOnMethods(Method, Method, String, String)
   */
  protected void setBodyOnMethods(Method fire, Method fireTargeted, String body, String eventName)
  {
		// The incoming body is closed with "};" before the MessageManager code is appended.
		fire.addImport(EVENTS_IMPORT);

	  // see if there are any arguments.
		boolean hasArguments = fire.getArguments().hasNext();
		String argumentName = null;
			
		// finish off providing the body
		body = StringUtil.strcat(body, "\t};\n");

		// need call messageManager.sendWebAppPortletMessage()
    body = StringUtil.strcat(body, "\tMessageManager messageManager = (MessageManager)webAppAccess.getHttpServletRequest().getAttribute(MessageManager.MESSAGE_MANAGER_PARM);\n");
    
    body = StringUtil.strcat(body, "\tif(messageManager != null)\n");
    body = StringUtil.strcat(body, "\t{\n");

    if (hasArguments) 
  	{
			argumentName = getArgumentName(fire);
  	}

		// An empty or "Model" type sends a web-app portlet message with args; with local firing
		// on, the generated body also returns the local fireEvent result instead of reaching the
		// final return null.
		if(eventType == null || eventType.length() == 0 || eventType.equals(MODEL_TYPE))
		{
    	body = StringUtil.strcat(body, "\t\tmessageManager.sendWebAppPortletMessage((String)_eventTarget, \"", eventName, "\", args);\n");
    	if(fireEventLocally)
    		body = StringUtil.strcat(body, "\t\treturn webAppAccess.fireEvent(webAppAccess, \"" + eventName + "\", args);\n");
		}
		else if(eventType.equals(DEFAULT_MESSAGE_EVENT_TYPE))
		{
			// The default-message event type passes the event name plus the first argument, or
			// null when there are no arguments.
			if (hasArguments) 
			{
				body = StringUtil.strcat(body, "\t\tmessageManager.sendDefaultPortletMessage((String)_eventTarget, \"", eventName, "\", ", argumentName, ");\n");
			}
			else
			{
				body = StringUtil.strcat(body, "\t\tmessageManager.sendDefaultPortletMessage((String)_eventTarget, \"", eventName, "\", null);\n");
			}
			
		}
		else if(eventType.equals(DEFAULT_MESSAGE_GENERIC_TYPE))
		{
			if (hasArguments) 
			{
				// The generic default-message type leaves out the event name and passes only the
				// target and argument.
				body = StringUtil.strcat(body, "\t\tmessageManager.sendDefaultPortletMessage((String)_eventTarget, ", argumentName, ");\n");
			}
			else
			{
				body = StringUtil.strcat(body, "\t\tmessageManager.sendDefaultPortletMessage((String)_eventTarget, null);\n");
			}
			
		}
		
    // For an event type other than the three handled, the generated if block is left empty and no
    // message is sent.
    body = StringUtil.strcat(body, "\t}\n");

    body = StringUtil.strcat(body, "\treturn null;\n");
    
		// Only the plain fire method declares _eventTarget as null; the targeted body omits this
		// declaration, so the generated code relies on an _eventTarget it does not declare itself.
		fire.setBody("{\nObject _eventTarget = null;\n" + body + "}");

		if (fireTargeted != null) 
		{
			fireTargeted.setBody("{\n" + body + "}");
		}

  }

	/**
	 * Returns the name of the first argument, or null when the method has none.
	 */
	protected String getArgumentName(Method method) {
		// determine the argument name from the declaration
    String name = null;
		Iterator arguments = method.getArguments();
		if(arguments.hasNext())
		{
			NameValuePair nameValue = (NameValuePair)arguments.next();
			name = nameValue.getName();
		}
		return name;
	}

  /**
   * Creates a new Adapter.
   * @return an Adapter
   */
  public Object newInstance() { return new PortletEventDeclarationBuilder(); }
}
