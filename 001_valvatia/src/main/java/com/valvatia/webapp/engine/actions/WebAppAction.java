package com.valvatia.webapp.engine.actions;

/**
 * callAction takes no arguments, so an implementation must carry everything it needs, as
 * PageAction does with its action name.
 */
public interface WebAppAction {
	
	/**
	 * Perform an action.
	 *
	 * @return output object, may be null
	 */
	public Object callAction();
		
}
