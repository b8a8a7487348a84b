/*
 * A stateless session bean whose greet returns "greeting, name!". Its lifecycle callbacks do
 * nothing, and it keeps no state.
 */
package com.valvatia.builders.webapp;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/** The stateless session bean behind GreeterHome and Greeter. */
public class GreeterBean implements SessionBean {
	public void ejbCreate() {
	}

	public String greet(String greeting, String name) {
		return greeting + ", " + name + "!";
	}

	public void setSessionContext(SessionContext context) {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}
}
