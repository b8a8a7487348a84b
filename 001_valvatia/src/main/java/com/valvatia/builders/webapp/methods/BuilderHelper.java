/*
 * Base for runtime helpers: setName fixes the helper's name and its companion object name.
 * getIndirectValue delegates reference lookups to the companion's callReferenceResolver method,
 * and getProperty reads the helper's property map from the webapp variable of the same name.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;

import java.util.Map;

/**
 * Superclass for builder helper classes. Builder helper classes resolve
 * indirect reference values and builder properties at runtime.
 */
public class BuilderHelper {

    protected String name;
    protected String utilLJOName;
    protected Map builderProperties;

    public final static String PROPERTIES_PROPNAME = "valvatia.BuilderHelperProperties";


    public final void setName( String name ) {
        this.name = name;
        // Example: the name "Crumbs" gives "Crumbs_Util", the variable BuilderHelperUtil creates
        // for indirect references.
        utilLJOName = name + "_Util";
    }

    public Object getIndirectValue( WebAppAccess webAppAccess, String name )
    {
        return
            webAppAccess.callMethod( utilLJOName + ".callReferenceResolver", name );
    }

    public Object getProperty( WebAppAccess webAppAccess, String propertyName ) {

    // Cached after the first successful lookup; while the variable or map is absent, null is
    // returned and the lookup is retried on the next call.
    if ( builderProperties == null ) {
            WebApp webApp = webAppAccess.getWebApp();
        Variable v = webApp.getVariable( name );
        if ( v == null )
            return null;
        else {
            builderProperties = (Map) v.getProperty( PROPERTIES_PROPNAME );
            if ( builderProperties == null )
                return null;
        }
    }

    return builderProperties.get( propertyName );

    }
}
