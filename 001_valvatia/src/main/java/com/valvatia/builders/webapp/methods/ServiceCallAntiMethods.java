/*
 * Stands in for a service call by replaying a stored reply: invoke returns the value of the reply
 * variable named in init, which must be called first.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;

public class ServiceCallAntiMethods
{
    WebAppAccess webApp = null;
    String replyVarName = null;

    public ServiceCallAntiMethods()
    {
    }

    public void init(WebAppAccess webapp, String replyVariableName)
    {
        webApp = webapp;
        replyVarName = replyVariableName;
    }

    public void setLogRequest(boolean logRequest)
    {
        // ignored
    }

    /**
     * Reads from the WebAppAccess given to init, not from the argument. A missing variable gives
     * null; a RuntimeException value is rethrown, and any other Throwable is wrapped in
     * WebAppRuntimeException.
     */
    public Object invoke(WebAppAccess webapp)
    {
        Object retval = null;
        Variable v = webApp.getVariables().getVariable(replyVarName);
        if (v != null) {
            retval = v.getValue();
            if (retval instanceof RuntimeException) {
                throw (RuntimeException)retval;
            }
            else if (retval instanceof Throwable) {
                throw new WebAppRuntimeException((Throwable)retval);
            }
        }
        return retval;
    }

    public String getResponseContentType(WebAppAccess webAppAccess) {
        return null;
    }
}
