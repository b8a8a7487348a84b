/*
 * Interface for one action in an ActionList. The action's type is one of the string constants
 * below, and it carries a name, argument source strings, and a key/value property map for
 * per-action options.
 */
package com.valvatia.webapp;

import java.util.Iterator;

public interface ActionListAction {

		// valid action types
		public final static String PAGE = "Page";
		public final static String METHOD = "Method";
		public final static String ACTIONLIST = "ActionList";
		public final static String ASSIGNMENT = "Assignment";
		public final static String RETURN = "Return";
		public final static String CODE = "Code";
		public final static String CONDITIONAL = "Conditional";
		public final static String COMMENT = "Conmment";

		// subtypes for conditionals
		public final static String CONDITIONAL_IF = "IF";
		/**
		 * Subtype strings that mark IF, ELSE and ENDIF for Conditional actions.
		 */
		public final static String CONDITIONAL_ELSE = "ELSE";
		public final static String CONDITIONAL_ENDIF = "ENDIF";

	// Properties valid with actions
		// if true, add ".append(...)" to assignments
		public final static String ASSIGNMENT_APPEND_KEY = "Assignment.append"; 
	
	public String getActionType();
	public String getActionName();
	
	public void addArgumentSource(String arg);
	public Iterator getArgumentSources();
	
	public String getName();
	public void setName(String name);
	
	/**
	 * Properties are keyed by strings such as ASSIGNMENT_APPEND_KEY; values are plain Objects, so
	 * readers cast them.
	 */
	public Object getProperty(String key);
	public void putProperty(String key, Object val);
	public Iterator getProperties();
}
