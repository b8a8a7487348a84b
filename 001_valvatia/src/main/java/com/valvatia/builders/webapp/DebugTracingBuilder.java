/*
 * Sets up request tracing for a generated web app through TracingHelper, which traces either every
 * action or one named action and can also log request parameters. When an extra debug-output
 * expression is given, it generates a hidden method returning that expression's current value as a
 * String, and passes that method's name to the helper. The recursion error for a ${Method
 * expression with all-actions tracing is only recorded as a message; generation still continues.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.TracingHelper;

/**
 * WebApp builder for adding debugging output functionality.
 */
public class DebugTracingBuilder implements WebAppBuilder {

    private static final String NEWLINE = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs inputs) {
    
        boolean allActions = inputs.getBoolean("AllActions", false); //$NON-NLS-1$
        String action = inputs.getString("Action", null); //$NON-NLS-1$
        boolean logRequestParameters = inputs.getBoolean("LogRequestParameters", false); //$NON-NLS-1$
        String additionalDebugOutput = inputs.getString("AdditionalDebugOutput", null); //$NON-NLS-1$

        // Only a value that starts with ${Method triggers this check, and only when AllActions is
        // on.
        if ((additionalDebugOutput != null) && 
        	(additionalDebugOutput.startsWith("${Method")) && //$NON-NLS-1$
        	(allActions == true)) {
        	builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
        		Messages.getString("DebugTracingBuilder.A_Method_cannot_be_called_for_Addtional_Debug_Output,_with_Trace_All_Actions_checked.__Could_cause_infinite_recursion._8")); //$NON-NLS-1$
        }
        
        TracingHelper helper = TracingHelper.getInstance(webApp, true);

        String debugOutputMethod = null;
        // A blank or whitespace-only expression leaves debugOutputMethod null, so tracing is
        // enabled with no extra output.
        if ((additionalDebugOutput != null) && (additionalDebugOutput.trim().length() != 0)) {
            debugOutputMethod = helper.getDebugMethodName(additionalDebugOutput);
            // An existing method with the derived name is reused and its body replaced, so
            // repeated calls for the same expression do not add duplicate methods.
            Method method = webApp.getMethod(debugOutputMethod);
            if (method == null) {
                method = webApp.addMethod(debugOutputMethod);
            }
            method.setHidden(true);
            method.setReturnType("String"); //$NON-NLS-1$
            StringBuffer sb = new StringBuffer(50);
            sb.append("{").append(NEWLINE);
            sb.append("    // Return the current value of "); //$NON-NLS-1$
            sb.append(additionalDebugOutput).append(",\n"); //$NON-NLS-1$
            sb.append("    // protecting against unbounded recursion\n"); //$NON-NLS-1$
            sb.append("    String key = \"valvatia.tracing."); //$NON-NLS-1$
            // Double quotes are escaped so the expression fits inside the generated Java string
            // literals, both in the attribute key and in the returned label.
            String tmpDebugOutput = StringUtil.replace(additionalDebugOutput, "\"", "\\\""); //$NON-NLS-1$ //$NON-NLS-2$
            sb.append(tmpDebugOutput).append("\";\n"); //$NON-NLS-1$
            sb.append("    HttpServletRequest req = webAppAccess.getHttpServletRequest();\n"); //$NON-NLS-1$
            // The request attribute marks an evaluation in progress, so a re-entrant call in the
            // same request returns "" instead of recursing; the finally clears it so later calls
            // evaluate again.
            sb.append("    if (req.getAttribute(key) == null) {\n"); //$NON-NLS-1$
            sb.append("        try {\n"); //$NON-NLS-1$
            sb.append("            req.setAttribute(key, \"true\");\n"); //$NON-NLS-1$
            sb.append("            return \"").append(tmpDebugOutput).append(" = \" +").append(webApp.generateIndirectReference(additionalDebugOutput, "Object")).append(";").append(NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
            sb.append("        } finally {\n"); //$NON-NLS-1$
            sb.append("            req.setAttribute(key, null);\n"); //$NON-NLS-1$
            sb.append("        }\n"); //$NON-NLS-1$
            sb.append("    }\n"); //$NON-NLS-1$
            sb.append("    return \"\";\n"); //$NON-NLS-1$
            sb.append("}"); //$NON-NLS-1$
            method.setBody(sb.toString());
        }

        // AllActions takes precedence and the Action input is then ignored; if neither is set, no
        // action tracing is enabled.
        if (allActions) {
            helper.enableAllActions(debugOutputMethod);
        } else if (action != null) {
            helper.enableAction(action, debugOutputMethod);
        } 
        
        // Parameter logging is enabled independently of which actions are traced.
        if (logRequestParameters) {
            helper.enableLogRequestParameters();
        }
    }
      
}
