/*
 * Builds the client-side action for a generated web control (a form submission, a link or a
 * script) from builder inputs, and turns it into attribute values and extra markup.
 * getClientAction creates the action once, caches it in the action field and then applies any
 * input mappings. getActionAttributes, setActionAttributes and addAdditionalElements all reuse
 * that cached action, and getActionAttributes dispatches to the subclass's per-type overload. The
 * getActionString helpers produce the JavaScript or URL text, turning ${...} indirect references
 * into JSP expressions. When a form action names no form and the control is not an input control,
 * a hidden input and a locator script are added so the page can find the enclosing form at
 * runtime.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.BSConfig;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseActionCreator {
	public static final String ACTION_PLATFORM_SUPPORT_INPUT = "_ActionPlatformSupport";
	public static final String NORMALIZE_ACTION_JSP_INPUT = "_NormalizeActionJSP";
	
	public static final String LOCATOR_INDEX_PROPERTY = "valvatia.formLocatorIndex";
	public static final String LOCATOR_SCRIPT_PREFIX = "_bst_locateForm_";
	public static final String LOCATOR_INPUT_PREFIX = "_bst_locator_";
	// Created lazily by getClientAction()
	protected ClientAction action = null;
  protected boolean inputControl = true;

	// An initialized BuilderInputs
	protected BuilderInputs builderInputs;

	// The name of the action, if it was set explicitly
	protected String explicitActionName = null;
	protected String actionName = null;
	protected boolean isModelAction = false;
	
	protected WebApp webApp;
	private static final String SEP = ";";
	
	/**
	 * Quote character placed around generated JavaScript string literals: a single quote when the
	 * config boolean is set, otherwise a double quote.
	 */
	protected String JS_QUOTE = BSConfig.getPropertyBoolean("valvatia.alternate.action.javascript") ? "'" : "\"";
	
	// Platform-specific behavior
	private ActionPlatformSupport actionPlatformSupport;

	/**
	 * Both locator names are set together by calculateFormLocatorNames and then reused, so the
	 * script reference in the action string matches the generated function and hidden input.
	 */
	private String formLocatorInputName = null;
	private String formLocatorScriptName = null;
	
	public BaseActionCreator(BuilderInputs inputs, WebApp webApp) {
		this.webApp = webApp;
		builderInputs = inputs;
		// If the inputs hold no support object, or the value cannot be cast, the default runtime
		// support is used and given the inputs and web app; a support object taken from the inputs
		// gets no such setup here.
		try {
			actionPlatformSupport = (ActionPlatformSupport) inputs.getObject(ACTION_PLATFORM_SUPPORT_INPUT, null);
		} catch (Throwable t) {
			actionPlatformSupport = null;
		}
		if (actionPlatformSupport == null) {
			actionPlatformSupport = new WebAppRuntimeActionPlatformSupport(); // default
			actionPlatformSupport.setBuilderInputs(builderInputs);
			actionPlatformSupport.setWebApp(webApp);
		}
	}
	
	/**
	 * The action field is assigned before the input-mapping loop, so the nested getClientAction
	 * calls made by setInputMapping return the cached action instead of recursing.
	 */
	protected ClientAction getClientAction() {
		if (action != null) return action;
		// Create the client action
		String type = getActionType();
		if (type.equals("form")) {
			String form = builderInputs.getString("Form", null);
			form = generatePageIndirectReference(form);
			
			actionName = getActionName(builderInputs);
			
			isModelAction = builderInputs.getBoolean("IsModelAction", true);
			// For model actions the name is turned into a URL by the platform support, and
			// actionName keeps that URL from then on.
			if (isModelAction) actionName = buildActionURL(actionName);
			
			String target = builderInputs.getString("Target", null);
			target = generatePageIndirectReference(target);
			
			action = new FormSubmissionClientAction(form, actionName, target);
		} else if (type.equals("link")) {
			actionName = getActionName(builderInputs);
			String url = actionName;
			// Only link actions require a non-empty action; a form action may have a null action
			// name.
			if ((url == null) || (url.length() == 0)) throw new IllegalArgumentException(Messages.getString("BaseActionCreator.missing_action"));
			String target = builderInputs.getString("Target", null);
			target = generatePageIndirectReference(target);
			isModelAction = builderInputs.getBoolean("IsModelAction", true);
			if (isModelAction) url = buildActionURL(url);
			
			action = new URLClientAction(url, target);
		} else if (type.equals("script")) {
			String script = builderInputs.getString("Script", "");
			script = generatePageIndirectReference(script);
			
			action = new ScriptClientAction(script);
		} else {
			String msg = StringUtil.printf(Messages.getString("BaseActionCreator.invalid_action_type"), type);
			throw new RuntimeException(msg);
		}
		
		// Did they want to early evaluate the inputs?
		if (!doInputMapping(builderInputs)) return action;
		
			// Set input mappings. Extract them from the builder input.
		IXml inputMappings = builderInputs.getXml("InputMappings", null);
		// With no InputMappings input, or no children in it, the action is returned without
		// mappings.
		if (inputMappings == null) return action;
		List mapList = inputMappings.getChildren();
		if (mapList == null) return action;
		String [] argTypes = null;
		// Get the argument types if it's a model action
		if (isModelAction) {
			// A failed lookup of the argument types is swallowed, which leaves argTypes null so
			// each mapping's own Type is used.
			try {
				WebAppObject theAction = webApp.getAction(actionName);
				argTypes = (String []) theAction.getProperty("valvatia.ActionBuilder_ArgumentTypes");
			} catch (Throwable t) { }
		}
		for (int i = 0; i < mapList.size(); i++) {
			IXml mapping = (IXml) mapList.get(i);
			String name = mapping.getText("Name");
			String value = mapping.getText("Value");
			// Entries with a missing name or value, or an empty name, are skipped; an empty value
			// is still mapped.
			if ((name == null) || (value == null) || (name.length() == 0)) continue;
				// See if we have a type for this argument
			String itype = mapping.getText("Type");
			// Argument types are matched by position in the mapping list. For example, with
			// argTypes {"int"} the first mapping is typed int whatever its Type says, and the
			// second falls back to its own Type or to "String".
			if ((argTypes != null) && (argTypes.length > i)) {
				itype = argTypes[i];
			}
			if ((itype == null) || (itype.length() == 0)) {
				itype = "String";
			}
			setInputMapping(name, value, itype);
		}
		
		return action;
	}
	
	public String getActionType() {
		String type = builderInputs.getString("ActionType", "form");
		// Lower-casing lets "Form", "LINK" and similar values match the comparisons in
		// getClientAction.
		type = type.toLowerCase();
		return type;
	}
	protected abstract Map getActionAttributes(FormSubmissionClientAction act);
	protected abstract Map getActionAttributes(URLClientAction act);
	protected abstract Map getActionAttributes(ScriptClientAction act);
	
	/**
	 * Each attribute name is lower-cased and passed to AttributeManager with the ";" separator and
	 * the HandleExisting mode for that name.
	 */
	public void setActionAttributes(IXml element) {
		Map attrMap = getActionAttributes();
		if (attrMap == null) return;
		
		// Get the action and set any default attributes
		Set attrNames = attrMap.keySet();
		Iterator it = attrNames.iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			String value = (String) attrMap.get(name); 
			name = name.toLowerCase();
			String handleExisting = getHandleExisting(name);
			AttributeManager.setAttribute(element, name, value, SEP, handleExisting);
		}
	}
	
	public void addAdditionalElements(IXml element) {
		ClientAction act = getClientAction();
		act.addAdditionalElements(element);
    if (act instanceof FormSubmissionClientAction) {
      String frm = ((FormSubmissionClientAction)act).getForm();
      // Locator elements are built under the same condition that makes getFormScriptReference call
      // the locator function: no form name and not an input control.
      if (frm == null || frm.length() == 0) {
        if (!isInputControl())
          buildFormLocatorElements(element);
      }
    }
	}
	/**
	 * Returns null for a ClientAction of any type other than the three handled ones.
	 */
	public Map getActionAttributes() {
		ClientAction act = getClientAction();
		if (act == null) return null;
		if (act instanceof FormSubmissionClientAction) {
			return (getActionAttributes((FormSubmissionClientAction) act));
		} else if (act instanceof URLClientAction) {
			return (getActionAttributes((URLClientAction) act));
		} else if (act instanceof ScriptClientAction) {
			return (getActionAttributes((ScriptClientAction) act));
		}
		return null;
	}
	protected String getActionString(FormSubmissionClientAction act) {
		String frm = getFormScriptReference(act);
		String realFrm = "";
		// With the default isSubmitDefault of false, the form reference goes into a local _f. For
		// form "f1", action "/a", no target and no mappings, the result is: var
		// _f=document.forms["f1"];_f.action = "/a";_f.target = "_self";if (!_f.onsubmit ||
		// _f.onsubmit()) _f.submit();return false
		if (!isSubmitDefault()) {
			realFrm = frm;
			frm = "_f";
		}
		String setInputs = act.getInputMapping(1);
		// The mapping statements are preceded by a declaration of _els as the form's elements
		// collection.
		if (setInputs != null && setInputs.length() > 0) 
			setInputs = "var _els = " + frm + ".elements; " + setInputs + "; "; 
		else
			setInputs = "";
		String frmAct = makeNullSafeUrl(act.getAction());
		// An empty action leaves frmAct as an empty string, so nothing is appended for it.
		if (frmAct != null && frmAct.length() > 0) {
			frmAct = frm + ".action = " + JS_QUOTE + frmAct + JS_QUOTE + ";";
		}
		String frmTgt = act.getTarget();
		if (frmTgt != null && frmTgt.length() > 0) {
			frmTgt = frm + ".target = " + JS_QUOTE + frmTgt + JS_QUOTE + ";";
		} else {
			frmTgt = frm + ".target = " + JS_QUOTE + "_self"  + JS_QUOTE + ";";
		}
		String clickAct = setInputs;
		if (frmAct != null)
			clickAct += frmAct;
		if (frmTgt != null) 
			clickAct += frmTgt;
		if (!isSubmitDefault()) {
			clickAct = StringUtil.strcat(
					"var _f=", realFrm, ";", 
					clickAct,
					"if (!_f.onsubmit || _f.onsubmit()) _f.submit();",
					"return false");
		}
		return normalizeJSP(clickAct);
	}
	
	/**
	 * Only non-model URLs that contain a JSP expression are changed: the Java expression is
	 * wrapped in a JSPSupport.stringValue call with "javascript:void(0)" as an argument, then
	 * emitted again as a JSP expression.
	 */
	protected String makeNullSafeUrl(String urlToWrap) {
    String url = urlToWrap;

    if (!isModelAction) {
      if (!(StringUtil.isEmpty(url))) {
        if (url.indexOf("<%=") >= 0) {
          url = BaseWebAppControlBuilder.getJavaFromJSP(url);
          url = StringUtil.strcat("JSPSupport.stringValue( ", url, ", ", "false, ", "\"javascript:void(0)\"", " )");
          url = StringUtil.strcat("<%= ", url, " %>");
        }
      }
    }
    
    return url;
	}
	
	protected String getActionString(URLClientAction act) {
		// This local reads IsModelAction from the inputs and shadows the field of the same name.
		boolean isModelAction = builderInputs.getBoolean("IsModelAction", true);
		
    String url = makeNullSafeUrl(act.getURL());
    
    // add the input mappings
    if (!isModelAction) {
      String queryString = act.getInputMapping(0);
      if (queryString != null && queryString.length() > 0) {
        // A "?" found after the first character means a query is already present. For example,
        // "page.jsp?a=1" with mapping "b=2" gives "page.jsp?a=1&b=2".
        if (url.indexOf("?") > 0) {
          url += "&";
        } else {
          url += "?";
        }
        url += queryString;
      }
      return url;
    }
    
    Map inputMap = act.getMap();
    
    // For model actions the arguments are added by the platform support from the action's input
    // map rather than as a raw query string.
    return actionPlatformSupport.addArgumentsToURL(url, inputMap);
	}
	
	protected String getActionString(ScriptClientAction act) {
		return act.getScript();
	}
	
	public void setInputMapping(String name, String value) {
		// The default type for name is always string
		setInputMapping(name, value, "String");
	}
	
	public void setInputMapping(String name, String value, String type) {
		ClientAction act = getClientAction();
		if (act == null) throw new RuntimeException(Messages.getString("BaseActionCreator.no_client_action"));
		// Handle possible indirection
		if ((webApp != null) && (value != null) && (value.indexOf("${") >= 0)) {
			value = webApp.generateIndirectReference(value, type);
			// Links get the value URL-encoded
			if ("link".equals(getActionType())) {
				value = StringUtil.strcat("<%= com.valvatia.util.FactoryURLEncoder.encode(\"\"+", value, ") %>");
			} else {
  			value = StringUtil.strcat("<%= ", value, " %>");
			}
		}
		getClientAction().setInputMapping(name, value);
	}
	
	/**
	 * An unnamed form resolves to this.form for input controls; otherwise this.form is used with
	 * the locator function as a fallback. A named form resolves to document.forms["name"].
	 */
	public String getFormScriptReference(FormSubmissionClientAction act) {
		// Form?
		String frm = act.getForm();
		if ((frm == null) || (frm.length() == 0)) {
      if (isInputControl())
        frm = "this.form";
      else {
        calculateFormLocatorNames();
        frm = StringUtil.strcat("(this.form || ", formLocatorScriptName, "())");

      }
		} else {
			frm = "document.forms[" + JS_QUOTE + frm + JS_QUOTE + "]";
		}
		return frm;
	}
	
  protected boolean isInputControl() {
    return true;
  }
	
	protected boolean isSubmitDefault() {
		return false;
	}

	private String buildActionURL(String actionName) {
		return actionPlatformSupport.buildActionURL(actionName);
	}
	
	/**
	 * Null and text without ${ are returned unchanged; anything else becomes a String-typed
	 * indirect reference inside <%= %>.
	 */
	private String generatePageIndirectReference(String input) {
		if (input == null) {
			return null;
		}
		
		boolean hasIndirect = (input.indexOf("${") >= 0);
		if(!hasIndirect) {
			return input;
		}
		
		input = webApp.generateIndirectReference(input, "String");
		return StringUtil.strcat("<%= ", input, " %>");
	}
	
	/**
	 * An explicit name set through setActionName takes priority. Otherwise model actions read
	 * Action, and other actions read ActionURL, falling back to Action when it is empty.
	 */
	protected String getActionName(BuilderInputs inputs) {
		if (explicitActionName != null) return explicitActionName;
		
		String actionName = null;
		boolean isModelAction = builderInputs.getBoolean("IsModelAction", true);
		if (isModelAction) {
			actionName = inputs.getString("Action", null);
		} else {
			actionName = inputs.getString("ActionURL", null);
			if (actionName == null || actionName.length() == 0)
				actionName = inputs.getString("Action", null);
		}
		
		if ((actionName != null) && (actionName.length()) > 0) {
			actionName = generatePageIndirectReference(actionName);
		}
		
		return actionName;
	}
	
	public void setActionName(String name) {
		explicitActionName = name;
	}
	
	/**
	 * Without an explicit action name, mappings are always applied; with one, they are applied
	 * only when EarlyArgumentEvaluation is true.
	 */
	protected boolean doInputMapping(BuilderInputs inputs) {
		boolean earlyEval = inputs.getBoolean("EarlyArgumentEvaluation", false);
		if (explicitActionName == null) return true;
		return earlyEval;
	}
	
	public ActionPlatformSupport getActionPlatformSupport() {
		return actionPlatformSupport;
	}
	
	public void setActionPlatformSupport(ActionPlatformSupport support) {
		actionPlatformSupport = support;
	}
	
  protected void calculateFormLocatorNames() {
    // Once computed, the names are kept, so each creator takes at most one counter value.
    if (formLocatorScriptName != null && formLocatorInputName != null)
      return;
    String uniqueName = actionPlatformSupport.getFormLocatorName();
    uniqueName = StringUtil.strcat(uniqueName, getUniqueLocatorSuffix());
    formLocatorInputName = StringUtil.strcat(LOCATOR_INPUT_PREFIX, uniqueName);
    formLocatorScriptName = StringUtil.strcat(LOCATOR_SCRIPT_PREFIX, uniqueName);
  }

  /**
   * The first creator in a web app gets an empty suffix and later ones get "1", "2" and so on.
   * When the property is absent the suffix is "" and 1 is stored; the next call reads 1, returns
   * "1" and stores 2.
   */
  private String getUniqueLocatorSuffix() {
    String suffix;
    Integer locatorIndex = (Integer)webApp.getProperty(LOCATOR_INDEX_PROPERTY);
    if (locatorIndex == null) {
      suffix = "";
      locatorIndex = new Integer(0);
    } else {
      suffix = locatorIndex.toString();
    }
    locatorIndex = new Integer(locatorIndex.intValue() + 1);
    webApp.putProperty(LOCATOR_INDEX_PROPERTY, locatorIndex);
    return suffix;
  }
  
  /**
   * The search for a form starts at the element itself and goes up through its parents, ignoring
   * case. If a form is found, the hidden input and script are appended to it. Otherwise both are
   * inserted before the element, script first, giving the order script, input, element.
   */
  protected void buildFormLocatorElements(IXml element) {
    if (element == null || element.getParentElement() == null)
      return;
    calculateFormLocatorNames();
    IXml form = null;
    IXml node = element;
    while (node != null) {
      if ("form".equalsIgnoreCase(node.getName())) {
        form = node;
        break;
      }
      node = node.getParentElement();
    }
    IXml elementParent = element.getParentElement();
    IXml hiddenInput = XmlUtil.create("input");
    hiddenInput.setAttribute("type", "hidden");
    hiddenInput.setAttribute("name", formLocatorInputName);
    if (form != null) {
      form.addChildElement(hiddenInput);
    } else {
      elementParent.insertBefore(hiddenInput, element);
    }
    // The generated function scans every form for an element named like the hidden input and
    // returns that element's form. If none is found, it returns an object whose submit navigates
    // to its action property, which the action string has already set.
    String script = StringUtil.strcat(
        "<script type=\"text/javascript\">\n" +
        "function ", formLocatorScriptName, "() {\n" +
        "  for (var fn = 0; fn < document.forms.length; fn++) {\n" +
        "    var els = document.forms[fn].elements;\n" +
        "      for (var en = 0; en < els.length; en++) {\n" +
        "        var el = els[en];\n" +
        "        if (el.name == \"", formLocatorInputName, "\") return el.form;\n" +
        "    }\n" +
        "  }\n" +
        "  return { submit: function() { location.href = this.action; } };\n" +
        "}\n" +
        "</script>\n");
    IXml scriptNode = XmlUtil.createRawTextElement(script);
    if (form != null) {
      form.addChildElement(scriptNode);
    } else {
      elementParent.insertBefore(scriptNode, hiddenInput);
    }
  }
	
	/**
	 * The same HandleExisting value, defaulting to Replace, is used for every attribute name.
	 */
	protected String getHandleExisting(String attributeName) {
		return builderInputs.getString("HandleExisting", "Replace");
	}

  /**
   * When the normalize input is true, text mixing literals and <%= %> expressions becomes one JSP
   * expression that joins quoted literals and the expressions, with quotes in the literals
   * escaped. For example, a<%= x %>b becomes <%= "a" +  x  + "b" %>.
   */
  protected String normalizeJSP(String clickAct) {
    if (builderInputs.getBoolean(NORMALIZE_ACTION_JSP_INPUT, false)) {
      if (clickAct != null) {
        int iExpr = clickAct.indexOf("<%=");
        if (iExpr >= 0) {
          String head = clickAct.substring(0, iExpr);
          head = StringUtil.replace(head, "\"", "\\\"");
          String expr = StringUtil.strcat("\"", head, "\"");
          while (iExpr >= 0) {
            // The +2 steps past "%>", and the expression body is taken between "<%=" and "%>".
            int iExprEnd = clickAct.indexOf("%>", iExpr) + 2;
            String mid = clickAct.substring(iExpr + 3, iExprEnd - 2);
            expr = StringUtil.strcat(expr, " + ", mid);
            iExpr = clickAct.indexOf("<%=", iExprEnd);
            String tail;
            if (iExpr < 0) {
              tail = clickAct.substring(iExprEnd);
            } else {
              tail = clickAct.substring(iExprEnd, iExpr);
              // The remaining text is cut so that the next expression starts at index 0, which
              // keeps later index searches relative to the shortened string.
              clickAct = clickAct.substring(iExpr);
              iExpr = 0;
            }
            tail = StringUtil.replace(tail, "\"", "\\\"");
            expr = StringUtil.strcat(expr, " + \"", tail, "\"");
          }
          clickAct = StringUtil.strcat("<%= ", expr, " %>");
        }
      }
    }
    return clickAct;
  }
}
