/*
 * Interface for an ordered list of generated actions, with a declared return type and named, typed
 * arguments. Actions are created through addAction or through the typed adders below, and are read
 * back through getActions.
 */
package com.valvatia.webapp;

import java.util.Iterator;

public interface ActionList extends WebAppObject {

	public String getReturnType();
	public void setReturnType(String type);
	
	/**
	 * Each argument is a name and type pair; getArguments returns a raw Iterator, so callers cast
	 * each element.
	 */
	public void addArgument(String name, String type);
	public Iterator getArguments();
	
	// creates action on end
	public ActionListAction addAction(String actionType);
	// creates action on end
	public ActionListAction addAction(String actionType, String actionName);
	// creates action at given position
	public ActionListAction addAction(int position, String actionType, String actionName);
	
	/**
	 * Assignment takes two operands; every other typed adder takes one operand string.
	 */
	public ActionListAction addAssignmentAction(String op1, String op2);
	public ActionListAction addAssignmentAction(String op1, String op2, boolean append);
	public ActionListAction addReturnAction(String op1);
	public ActionListAction addMethodAction(String op1);
	public ActionListAction addPageAction(String op1);
	public ActionListAction addActionListAction(String op1);
	public ActionListAction addCodeAction(String op1);
	public ActionListAction addConditionalAction(String op1);
	public ActionListAction addCommentAction(String op1);
	
	public Iterator getActions();
	
	public int getSize();
	
}
