/*
 * Wraps a Variable as a domain object for a WebApp and returns it, cast back to Variable, through
 * getVariable.
 */
package com.valvatia.webapp.structures;

import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

public class VariableDomainObject extends WebAppDomainObject
{

    public VariableDomainObject(WebApp webApp, Variable variable)
    {
        super(webApp, variable);
    }
    
    public Variable getVariable()
    {
        return (Variable)getWebAppObject();
    }
}
