/*
 * Hands a servlet request to the web app runner for one model, action and profile; include always
 * reports true once doRequest returns.
 */
package com.valvatia.methods;

import com.valvatia.webapp.engine.WebAppRunner;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JSPProxyPage {

    public static boolean include(ServletConfig config,
                                  HttpServletRequest request,
                                  HttpServletResponse response,
                                  String modelName,
                                  String actionName,
                                  String profileName) {
		// The runner is looked up from the servlet config on each call.
		WebAppRunner runner = WebAppRunner.getInstance(config);
		runner.doRequest(request, response, modelName, actionName, profileName);
		return true;
    }
}
