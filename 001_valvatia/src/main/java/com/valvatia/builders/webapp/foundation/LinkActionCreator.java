package com.valvatia.builders.webapp.foundation;

import com.valvatia.BSConfig;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Delegates every BaseActionCreator operation to one of two inner creators, picked by useHref each
 * time a method is called. The choice is made in the constructor and only setTargetAttribute
 * changes it afterwards.
 */
public class LinkActionCreator extends BaseActionCreator
{
	protected DirectLinkActionCreator hrefCreator;
	protected EventHandlerLinkActionCreator onclickCreator;
	/**
	 * Whether the action goes directly into the href (true) or into an
	 * onclick event handler (false).
	 */
	protected boolean useHref;

	public LinkActionCreator(BuilderInputs inputs, WebApp webApp)
	{
		super(inputs, webApp);
		// Both inner creators are built from the same inputs and kept, so switching useHref later
		// needs no rebuild.
		this.useHref = useHrefActionCreator(inputs);
		hrefCreator = new DirectLinkActionCreator(inputs, webApp);
      	onclickCreator = new EventHandlerLinkActionCreator(inputs, webApp);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#addAdditionalElements(com.valvatia.util.IXml)
	 */
	public void addAdditionalElements(IXml element)
	{
		getActionCreator().addAdditionalElements(element);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#buildFormLocatorElements(com.valvatia.util.IXml)
	 */
	protected void buildFormLocatorElements(IXml element)
	{
		getActionCreator().buildFormLocatorElements(element);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#calculateFormLocatorNames()
	 */
	protected void calculateFormLocatorNames()
	{
		getActionCreator().calculateFormLocatorNames();
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#doInputMapping(com.valvatia.generation.BuilderInputs)
	 */
	protected boolean doInputMapping(BuilderInputs inputs)
	{
		return getActionCreator().doInputMapping(inputs);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#getActionAttributes()
	 */
	public Map getActionAttributes()
	{
		return getActionCreator().getActionAttributes();
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#getActionAttributes(com.valvatia.builders.webapp.foundation.FormSubmissionClientAction)
	 */
	protected Map getActionAttributes(FormSubmissionClientAction act)
	{
		return getActionCreator().getActionAttributes(act);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#getActionAttributes(com.valvatia.builders.webapp.foundation.ScriptClientAction)
	 */
	protected Map getActionAttributes(ScriptClientAction act)
	{
		return getActionCreator().getActionAttributes(act);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#getActionAttributes(com.valvatia.builders.webapp.foundation.URLClientAction)
	 */
	protected Map getActionAttributes(URLClientAction act)
	{
		return getActionCreator().getActionAttributes(act);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#getActionName(com.valvatia.generation.BuilderInputs)
	 */
	protected String getActionName(BuilderInputs inputs)
	{
		return getActionCreator().getActionName(inputs);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#getActionPlatformSupport()
	 */
	public ActionPlatformSupport getActionPlatformSupport()
	{
		return getActionCreator().getActionPlatformSupport();
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#getActionString(com.valvatia.builders.webapp.foundation.FormSubmissionClientAction)
	 */
	protected String getActionString(FormSubmissionClientAction act)
	{
		return getActionCreator().getActionString(act);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#getActionString(com.valvatia.builders.webapp.foundation.ScriptClientAction)
	 */
	protected String getActionString(ScriptClientAction act)
	{
		return getActionCreator().getActionString(act);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#getActionString(com.valvatia.builders.webapp.foundation.URLClientAction)
	 */
	protected String getActionString(URLClientAction act)
	{
		return getActionCreator().getActionString(act);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#getActionType()
	 */
	public String getActionType()
	{
		return getActionCreator().getActionType();
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#getClientAction()
	 */
	protected ClientAction getClientAction()
	{
		return getActionCreator().getClientAction();
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#getFormScriptReference(com.valvatia.builders.webapp.foundation.FormSubmissionClientAction)
	 */
	public String getFormScriptReference(FormSubmissionClientAction act)
	{
		return getActionCreator().getFormScriptReference(act);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#isInputControl()
	 */
	protected boolean isInputControl()
	{
		return getActionCreator().isInputControl();
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#isSubmitDefault()
	 */
	protected boolean isSubmitDefault()
	{
		return getActionCreator().isSubmitDefault();
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#makeNullSafeUrl(java.lang.String)
	 */
	protected String makeNullSafeUrl(String urlToWrap)
	{
		return getActionCreator().makeNullSafeUrl(urlToWrap);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#normalizeJSP(java.lang.String)
	 */
	protected String normalizeJSP(String clickAct)
	{
		return getActionCreator().normalizeJSP(clickAct);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#setActionAttributes(com.valvatia.util.IXml)
	 */
	public void setActionAttributes(IXml element)
	{
		getActionCreator().setActionAttributes(element);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#setActionName(java.lang.String)
	 */
	public void setActionName(String name)
	{
		getActionCreator().setActionName(name);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#setActionPlatformSupport(com.valvatia.builders.webapp.foundation.ActionPlatformSupport)
	 */
	public void setActionPlatformSupport(ActionPlatformSupport support)
	{
		getActionCreator().setActionPlatformSupport(support);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#setInputMapping(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void setInputMapping(String name, String value, String type)
	{
		getActionCreator().setInputMapping(name, value, type);
	}

	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.BaseActionCreator#setInputMapping(java.lang.String, java.lang.String)
	 */
	public void setInputMapping(String name, String value)
	{
		getActionCreator().setInputMapping(name, value);
	}

	public void setTargetAttribute(String targetAttr)
	{
		// Setting a target attribute forces the href creator, because only DirectLinkActionCreator
		// writes the action into a named attribute. From then on the onclick creator is not used.
		this.useHref = true;
		hrefCreator.setTargetAttribute(targetAttr);
	}

	/**
	 * Determines which actionCreator to use.
	 */
	protected BaseActionCreator getActionCreator()
	{
		// All delegating methods route through here, so they follow the current value of useHref,
		// not the value it had at construction.
		if ( useHref)
		{
			return hrefCreator;
		}
		return onclickCreator;
	}

	/**
	 * Determines whether the action should be placed directly into the href.
	 * The valvatia.link.trigger property takes precedence over the _LinkTrigger
	 * input; either may be "href" or "onclick".  Without an override, this
	 * returns false only when the ActionType input is "form".
	 * @param builderInputs the builder inputs to inspect
	 * @return true to use the href creator, false to use the onclick creator
	 */
	protected static boolean useHrefActionCreator(BuilderInputs builderInputs)
	{
		// The global property wins whenever it is set, even if the _LinkTrigger input is also set.
		String globalOverride = BSConfig.getProperty("valvatia.link.trigger", null);
		String localOverride = builderInputs.getString("_LinkTrigger", null);
		String override = null;
		if ( globalOverride != null)
		{
			override = globalOverride;
		}
		else if ( localOverride != null)
		{
			override = localOverride;
		}
		if ( override != null)
		{
			// The match ignores surrounding spaces and case. Any other value, e.g. "button", falls
			// through to the ActionType rule. A global value that is not recognised also hides a
			// valid local one.
			override = override.trim();
			if ( override.equalsIgnoreCase("href"))
			{
				return true;
			}
			if ( override.equalsIgnoreCase("onclick"))
			{
				return false;
			}
		}
		// A missing ActionType defaults to "", which is not "form", so the result is true. The
		// comparison is case-sensitive, so "Form" also gives true.
		String actionName = builderInputs.getString("ActionType", "");
		if ( ! "form".equals(actionName))
		{
			return true;
		}
		return false;
	}
	/**
	* Used for navigation links and the like, that put the action directly into the target attribute (href by default).
	*/
	private static class DirectLinkActionCreator extends BaseActionCreator
	{
		/**
		 * The attribute that receives the action.
		 */
		protected String targetAttribute = "href";

		public DirectLinkActionCreator(
			BuilderInputs inputs,
			WebApp webApp)
		{
			super(inputs, webApp);
		}

		public String getTargetAttribute()
		{
			return targetAttribute;
		}

		public void setTargetAttribute(String targetAttribute)
		{
			this.targetAttribute = targetAttribute;
		}

		/**
		 * Puts the form submission script, as a javascript: URL, into the target attribute.
		 */
		protected Map getActionAttributes(FormSubmissionClientAction act)
		{
			Map attrs = new HashMap();
			String scpt = super.getActionString(act);
			// An empty script yields an empty map, so no attribute is written rather than a bare
			// "javascript:".
			if (scpt.length()>0)
			{
				attrs.put(getTargetAttribute(), super.normalizeJSP(StringUtil.strcat("javascript:", scpt)));
			}
			return attrs;
		}

		/**
		 * Puts the URL into the target attribute and sets the window target, if any.
		 */
		protected Map getActionAttributes(URLClientAction act)
		{
			Map attrs = new HashMap();
			String url = super.getActionString(act);
			String tgt = act.getTarget();
			// The window target is written only when it is non-null and non-empty. The URL
			// attribute is always put.
			if ( tgt != null && tgt.length()>0 )
			{
				attrs.put("target",tgt);
			}
			attrs.put(getTargetAttribute(), url);
			return attrs;
		}

		/**
		 * Puts the script, as a javascript: URL, into the target attribute.
		 */
		protected Map getActionAttributes(ScriptClientAction act)
		{
			Map attrs = new HashMap();
			// Unlike the form case, the attribute is always set, even when the script is empty.
			attrs.put(getTargetAttribute(), super.normalizeJSP(StringUtil.strcat("javascript:", act.getScript())));
			return attrs;
		}

		/* OVERRIDE */
		protected boolean isInputControl()
		{
			return false;
		}
	}

	/**
	 * Used for links whose action is placed in an onclick event handler.
	 */
	private static class EventHandlerLinkActionCreator extends EventHandlerActionCreator
	{
		public EventHandlerLinkActionCreator(BuilderInputs builderInputs, WebApp webApp)
		{
			super(builderInputs, webApp);
		}

		protected Map getActionAttributes(FormSubmissionClientAction act)
		{
			Map attrs = super.getActionAttributes(act);
			// href is added only when the parent produced attributes. The Action input is used
			// first, then ActionURL, and "#" when neither is set, so the link always carries an
			// href.
			if ( attrs != null)
			{
				String href = builderInputs.getString("Action", null);
				if ( StringUtil.isEmpty(href))
				{
				   href = builderInputs.getString("ActionURL", "#");
				}
				attrs.put("href", href);
			}
			return attrs;
		}

		protected String getHandleExisting(String attributeName)
		{
			// An existing href is replaced and onclick uses "AppendNew". Any other attribute
			// follows the parent's rule.
			if ( "href".equals(attributeName))
			{
				return "Replace";
			}
			if ( "onclick".equals(attributeName))
			{
				return "AppendNew";
			}
			return super.getHandleExisting(attributeName);
		}
	}
}
