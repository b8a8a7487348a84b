package com.valvatia.builders.webapp.methods;

import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.SerializableIXmlValueHolder;
import com.valvatia.util.ValueHolder;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This lovely little class provides a means for sharing data across webapp invocations.
 *
 * <p>
 * This works by :
 *
 * <UL>
 * <LI>Assigning a unique key to the shared variable member variable</LI>
 * <LI>Publishing the variable with its initial value.</LI>
 * <LI>When the variable changes you initiate notification of the shared data
 *     mechanism.</LI>
 * </UL>
 *
 */
public class SharedVariable extends BuilderHelper
{
    /**
     * The default shared variable storage provided for the Application scope.
     */
    private static Hashtable globalData = new Hashtable();

    /**
     * The most recent value published.
     */
    private Object lastPublishedValue;

    /**
     * Underlying data store.
     */
    private VariableDataStore variableDataStore = null;

    /**
     * Cached isSessionScope state.
     */
    private boolean isSessionScope = false;

    //----------------------------------------------------------------------

    /**
     * Called by BuilderHelper when the webapp is initialized.
     *
     * We try the variable first from the data store and then 
     * set it from the underlying webapp.
     */
    public synchronized void initialize(WebAppAccess webAppAccess)
    {
        // isSessionScope must be set before anything is published below, because wrapValue reads
        // it.
        String scope = (String)getProperty(webAppAccess, "Scope");
        isSessionScope = "Session".equals(scope);

        // See if we already have a value for it.
        if (fetchVariableValue(webAppAccess) != null)
        {
            // A value already in the store wins, so a later invocation does not overwrite shared
            // data with its own initial value. The fetch also creates and caches the data store.
            return;
        }

        // Get name of the variable inside the original webapp.
        //
        String variableName = (String)getProperty(webAppAccess, "Variable");
        if (variableName == null)
        {
            return;
        }

        // Lookup the variable.
        //
        Variable variable = webAppAccess.getWebApp().getVariable(variableName);
        if (variable == null)
        {
            // No shared data variable found.
            //
            return;
        }
        Object value = variable.getValue();
        if (value == null)
        {
            return;
        }

        // XML is cloned so later edits to the webapp's variable do not reach the published copy
        // until onVariableChange publishes again.
        if (value instanceof IXml)
        {
            // Clone the XML object
            //
            value = ((IXml)value).cloneElement();
        }
        else
        if ("Object".equals(variable.getType()))
        {
            // Values of type Object are not published.
            return;
        }
        // Other types are published as the same reference.
        publishVariableValue(webAppAccess, value);
    }


    //----------------------------------------------------------------------

    /**
     * Fetch the value of the shared variable.
     */
    public synchronized Object fetchVariableValue(WebAppAccess webAppAccess)
    {
        // fetch the name to be used for the shared data element
        //
        String id = (String)getProperty(webAppAccess, "UniqueID");

        // get the variable value from storage
        Object value = getVariableDataStore(webAppAccess).getValue(webAppAccess, id);
        // Callers get the IXml back, not the session wrapper. The result is null when nothing is
        // stored, or when a session store has no session.
        return unwrapValue(value);
    }


    //----------------------------------------------------------------------

    /**
     * Publish the variable value to be served up to all webapps.
     */
    protected synchronized void publishVariableValue(WebAppAccess webAppAccess, Object value)
    {
        // save the most recently pushed value
        lastPublishedValue = value;

        // fetch the name to be used for the shared data element
        //
        String id = (String)getProperty(webAppAccess, "UniqueID");

        // store the value in the data store
        getVariableDataStore(webAppAccess).setValue(webAppAccess, id, wrapValue(value));
    }

    //----------------------------------------------------------------------

    /**
     * Re-publish the most recently published value.
     */
    public synchronized void rePublishVariableValue(WebAppAccess webAppAccess)
    {
        // lastPublishedValue belongs to this helper instance and is stored unwrapped, so it is
        // wrapped again here. Before the first publish it is null.
        publishVariableValue(webAppAccess, lastPublishedValue);
    }

    //----------------------------------------------------------------------

    /**
     * Called when the variable changes; publishes the new value.
     */
    public void onVariableChange(WebAppAccess webAppAccess, String name, Object value)
    {
        // The value is published as given, not cloned as initialize does. Locking happens inside
        // publishVariableValue.
        publishVariableValue(webAppAccess, value);
    }

    //----------------------------------------------------------------------

    /**
     * Utility to return an initialized variable data storage 
     * implementation based on the scope of the variable.
     */
    protected synchronized VariableDataStore getVariableDataStore(WebAppAccess webAppAccess)
    {
        // The store is chosen once per helper instance and cached, so later changes to Scope have
        // no effect. For any other Scope value the field stays null and null is returned.
        if (variableDataStore == null)
        {
            String scope = (String)getProperty(webAppAccess, "Scope");
            if ("Request".equals(scope))
            {
                variableDataStore = new RequestVariableDataStore();
            }
            else
            if ("Session".equals(scope))
            {
                // The session helper also assigns variableDataStore itself.
                variableDataStore = getSessionVariableDataStore(webAppAccess);
            }
            else
            if ("Application".equals(scope))
            {
                variableDataStore = new ApplicationVariableDataStore();
            }
            else
            if ("Custom".equals(scope))
            {
                // Do it the hard way and create a class instance based on the
                // name of a class and initializing it with the context object.
                //
                variableDataStore = (VariableDataStore)DynamicClassLoader.getClassInstance(
                     (String)getProperty(webAppAccess, "CustomClass"));
                // The CustomClass instance must implement VariableDataStore. Its context is the
                // resolved value of CustomContext.
                variableDataStore.setContext(webAppAccess, getIndirectValue(webAppAccess, "CustomContext"));
            }
        }
        return variableDataStore;
    } // getVariableDataStore


    /**
     * Utility to get a session data store. Will either create a 
     * new store or reuse one found in the request.
     */
     protected VariableDataStore getSessionVariableDataStore(WebAppAccess webAppAccess)
     {
         // Unless the "use outer session" flag is set, we always create a new data store.
         // Otherwise we try to reuse the store found in the request.
         //
         Object useOuterObj = getProperty(webAppAccess, "UseOuterSession");
         // Comparing toString() accepts either Boolean TRUE or the string "true", case-sensitive.
         if (useOuterObj != null && "true".equals(useOuterObj.toString()))
         {
             // Look for a store in the request.
             //
             HttpServletRequest request = webAppAccess.getHttpServletRequest();
             // Reuses a store already placed in the request under this attribute name. It must
             // implement VariableDataStore.
             VariableDataStore dataStore = (VariableDataStore)request.getAttribute("valvatia.variable.data.store");
             if ( dataStore != null )
             {
                 // got reference to store via request.
                 //
                 variableDataStore = dataStore;
             }
         }

         // This relies on variableDataStore being null on entry when no store was found in the
         // request. getSession(true) creates a session if none exists.
         if (variableDataStore == null)
         {
             // create the data store and fetch the session
             variableDataStore = new SessionVariableDataStore();
             variableDataStore.setContext(webAppAccess, webAppAccess.getHttpServletRequest().getSession(true));
         }
         return variableDataStore;
     }

    //----------------------------------------------------------------------

    /**
     * Utility routine to prepare a value for storage in a session.
     */
    protected Object wrapValue(Object val)
    {
        // Since we persist in the session we must make XML objects
        // serializable to survive passivation.
        //
        if (isSessionScope && (val instanceof IXml))
        {
            // Convert value to a serializable value holder.
            //
            return new SerializableIXmlValueHolder((IXml)val);
        }
        else
        {
            // Outside session scope, or for non-XML values, the object is stored unchanged.
            return val;
        }
    } // wrapValue



    /**
     * Utility routine to unwrap a serializable value.
     */
    protected Object unwrapValue(Object val)
    {
        // Check if serializable value holder.
        //
        if (val instanceof ValueHolder)
        {
            // Any ValueHolder is unwrapped, not only SerializableIXmlValueHolder.
            return ((ValueHolder)val).getValue();
        }
        else
        {
            return val;
        }
    } // unwrapValue

    /**
     * Session variable data store.
     */
    class SessionVariableDataStore implements VariableDataStore
    {
        /** underlying session */
        private HttpSession session;

        /**
         * Return value based on id.
         */
        public Object getValue(WebAppAccess webAppAccess, String id)
        {
            // Without a session context, reads return null and writes are dropped.
            if (session == null)
            {
                return null;
            }
            return session.getAttribute(id);
        }


        /**
         * Set value based on id.
         */
        public void setValue(WebAppAccess webAppAccess, String id, Object value)
        {
            if (session == null)
            {
                return;
            }
            session.setAttribute(id, value);
        }


        /**
         * Set up data store to use session as context.
         */
        public void setContext(WebAppAccess webAppAccess, Object contextData)
        {
            // check class of session and store
            if (contextData instanceof HttpSession)
            {
                // Context objects that are not an HttpSession are ignored and leave the session
                // null.
                session = (HttpSession)contextData;
            }
        }
    }


    /**
     * Request variable data store.
     */
    class RequestVariableDataStore implements VariableDataStore
    {
        /**
         * Return value based on id.
         */
        public Object getValue(WebAppAccess webAppAccess, String id)
        {
            // Request scope lasts only for the current request. Each request starts empty, so
            // initialize publishes the variable again.
            return webAppAccess.getHttpServletRequest().getAttribute(id);
        }


        /**
         * Set value based on id.
         */
        public void setValue(WebAppAccess webAppAccess, String id, Object value)
        {
            webAppAccess.getHttpServletRequest().setAttribute(id, value);
        }


        /**
         * No context needed.
         */
        public void setContext(WebAppAccess webAppAccess, Object contextData)
        {
        }
    }


    /**
     * Application data store.
     */
    class ApplicationVariableDataStore implements VariableDataStore
    {
        /**
         * Return value based on id.
         */
        public Object getValue(WebAppAccess webAppAccess, String id)
        {
            // globalData is static, so every instance sharing a UniqueID sees the same entry.
            return globalData.get(id);
        }


        /**
         * Set value based on id.
         */
        public void setValue(WebAppAccess webAppAccess, String id, Object value)
        {
            // Hashtable rejects null values, so a null value removes the entry, as a null
            // attribute does in the session and request scopes.
            if (value == null)
            {
                globalData.remove(id);
                return;
            }
            globalData.put(id, value);
        }


        /**
         * No context needed.
         */
        public void setContext(WebAppAccess webAppAccess, Object contextData)
        {
        }
    }
}
