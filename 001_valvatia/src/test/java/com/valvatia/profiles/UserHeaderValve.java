package com.valvatia.profiles;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.valves.ValveBase;

/**
 * For the tests only: a valve (put in the test copy's META-INF/context.xml) that makes the request
 * come from the user named by the header X-Test-User.
 */
public class UserHeaderValve extends ValveBase {

	public void invoke(Request request, Response response) throws IOException, ServletException {
		String user = request.getHeader("X-Test-User");
		if (user != null)
			request.setUserPrincipal(new GenericPrincipal(user, null, Collections.<String>emptyList()));
		getNext().invoke(request, response);
	}
}
