/*
 * Reports whether the current request runs inside WebSphere Portal by checking for a portlet
 * config attribute on the request of the top WebAppAccess on the current stack.
 */
package com.valvatia.methods.adapters.util;

import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.CurrentWebAppAccessStack;

import javax.servlet.http.HttpServletRequest;

public class AdapterUtils {
    private static final String PORTLET_CONFIG_PARM = "valvatia.websphere.portlet.config";

    public static boolean onWPS() {
        boolean onWPS = false;
        HttpServletRequest req = null;
        Object reqAttr =null;
        WebAppAccess waa = null;

        // Any failure while peeking the stack is swallowed, which leaves waa null and makes the
        // result false.
        try {
            waa = CurrentWebAppAccessStack.peek();
        }catch (Throwable thr) { } // do nothing

        if(waa != null) {
            req = waa.getHttpServletRequest();
        }

        // running in WebSphere Portal if the portlet config is on the request
        if(req != null) {
            Object obj = req.getAttribute(PORTLET_CONFIG_PARM);
            if(obj != null) {
                onWPS = true;
            }
        }

        return onWPS;        
    }
}
