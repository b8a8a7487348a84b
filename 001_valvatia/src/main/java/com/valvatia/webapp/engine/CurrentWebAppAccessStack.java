package com.valvatia.webapp.engine;

import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CurrentWebAppAccessStack {

	/**
	 * This throws EmptyStackException when nothing has been pushed on this thread.
	 */
	public static WebAppAccess peek() {
	  return (WebAppAccess)getStack().peek();
	}

	/**
	 * Returns a copy, bottom of the stack first.
	 */
	public static List getAll() {
		ArrayList wasList=new ArrayList();
    wasList.addAll(getStack());
    return wasList;
	}

  static void push(WebAppAccess webAppAccess) {
	  getStack().push(webAppAccess);
  }

  static WebAppAccess pop() {
	  return (WebAppAccess)getStack().pop();
	}
	
	// use an InheritableThreadLocal instead of a simple ThreadLocal
	// so child threads start with a copy of the parent's stack
	private static ThreadLocal instance = new InheritableThreadLocal() {

		protected Object initialValue() {
			return new Stack();
		}

		protected Object childValue(Object parentValue) {
			return ((Stack)parentValue).clone();
		}
		
	};
	
	private static Stack getStack() {
		return (Stack)instance.get();
	}
	
}
