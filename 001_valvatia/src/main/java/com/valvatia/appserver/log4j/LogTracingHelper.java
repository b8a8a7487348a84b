package com.valvatia.appserver.log4j;

import com.valvatia.services.base.ActionStatus;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.util.UserInfo;
import com.valvatia.webapp.util.UserInfoHandlerFactory;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Builds multi-line INFO entries for one logging category. The timer starts when the helper is
 * constructed, so every entry's Time field is measured from that moment, not from the call that
 * writes it.
 */
public class LogTracingHelper
{
    // For doing elapsed time
    private LogCategory logCategory;
    /**
     * Set once in the constructor and never reset, so a helper reused for several entries reports
     * growing times.
     */
    private long startTime;

    // Logging category prefixes
    static final String PROFILE_SELECTION_PREFIX
        = "valvatia.system.profileSelection";
    static final String BUILD_CALLS_PREFIX = "valvatia.system.builderCalls";
    static final String REGEN_PREFIX = "valvatia.system.regen";
    static final String REQUEST_PREFIX = "valvatia.system.request";
    static final String MODEL_ACTIONS_PREFIX = "valvatia.system.modelActions";

    static final String SERVICE_CALL_PREFIX
                    = "valvatia.system.webservice.serviceCall";
    static final String SOAP_REQUEST_PREFIX
                    = "valvatia.system.webservice.incomingSOAPRequest";

    // <p>This prefix is used to identify a debug tracing logger category that
    //    will take precedence over any other instrumentation parameters in the
    //    domain. To enable debug tracing for a profiler set, use a category
    //    <code>valvatia.system.debugTracing.&lt;domain&gt;.&lt;profiler-set-name&gt;</code>.
    //    To enable tracing for an execution set, use a category
    //    <code>valvatia.system.debugTracing.&lt;domain&gt;.&lt;model&gt;.&lt;action&gt;</code>
    public static final String DEBUG_TRACING_PREFIX
        = "valvatia.system.debugTracing";
    
    
    // Don't create this class directly
    private LogTracingHelper() {}

    /**
     * Only reached through getInfoLevelInstance, after a LogCategory has been obtained.
     */
    private LogTracingHelper(LogCategory logCategory)
    {
        this.logCategory = logCategory;
        startTime = System.currentTimeMillis();
    }

    /**
     * <p><code>Factory method</code></p>
     * @param categoryName the category for this logger.
     * @return the tracing helper object that can be thread-safely used multiple times
     * by one thread. If the logger for this category is not enabled, this may
     * return null.
     */
    public static LogTracingHelper getInfoLevelInstance(String categoryName)
    {
        // The "/"'s in the model name are converted to "_"'s in the category name

        categoryName = StringUtil.replace(categoryName,"/","_");        
        
        // A null category yields a null helper, so every caller of this and of the
        // get*TracingHelper methods must check for null before logging.
        LogCategory logCategory = LogCategory.getInfoLevelInstance(categoryName);
        if (logCategory == null) return null;
        return new LogTracingHelper(logCategory);
    }

    /**
     * <p>Log a model.action.
     * <br>Example log entry:
     * <code>
     * <br>[2001-08-14 16:41:39,179] valvatia.system.request.  Model: abc/walkthrough  Action: abc/walkthrough  Time: 1234
     * <br>[2001-08-14 16:41:39,179] valvatia.system.request.  Session: xyz.  Model: abc/walkthrough  User: Fred  Action: abc/walkthrough  Time: 1234
     * <br> (With DEBUG on)  RequestParameters: __ACTION = actionValue
     * <br> .             .             .             .             .             __MODEL = modelName
     * <br> .             .             .             .             request = requestValue
     * </code>
     * @see #getRequestParametersStr(HttpServletRequest)
     */
    public void logModelRequest(String modelName, String actionName,
        HttpServletRequest request)
    {
        // Note that we do not indent lines that start with day-month-year
        // That way they are easily visible
        StringBuffer sb = new StringBuffer(100);        
        // getSession(false) keeps logging from creating a session. With no request or no session,
        // the Session line is left out.
        HttpSession session = request == null ? 
                null :
                request.getSession(false);
        if (session != null) 
            sb.append(LogUtil.NEWLINE)
              .append(LogUtil.INDENT_STR)
              .append("Session: \t")
              .append(session.getId());
        // The Model line is always written; a null modelName appears as the text "null".
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
          .append("Model: \t").append(modelName);
        // Now see if there is a user name available
        if (request != null)
        {
            // The User Name line appears only when the request, its UserInfo and the user ID are
            // all non-null.
            UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
            if (userInfo != null)
            {
                String username = userInfo.getUserID();
                if (username != null)
                {
                    sb.append(LogUtil.NEWLINE);
                    sb.append(LogUtil.INDENT_STR);
                    sb.append("User Name: \t").append(username);
                }
            }
        }
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
          .append("Action: \t").append(actionName);
        // Milliseconds since this helper was constructed.
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
          .append("Time: \t").append(getElapsedTime());
        // Parameters are dumped only at debug level. The null check matters because
        // getRequestParametersStr dereferences the request.
        if (logCategory.isDebugEnabled() && request != null)    // for getting the request parameters, etc.
        {
            sb.append(LogUtil.NEWLINE)
                .append(LogUtil.indent(getRequestParametersStr(request)));
        }
        // Every field line starts with NEWLINE plus indent, so the whole entry goes out as one
        // info call and starts below the logger's own prefix.
        logCategory.info(sb.toString());
    }

    /**
     * @return a string containing the request parameter names and values of
     *         the passed in request object.
     */
    public static String getRequestParametersStr(HttpServletRequest request)
    {
        // The request must be non-null. Each value gets its own indented "name = value" line, so
        // a=1&a=2 gives two lines, "a = 1" and "a = 2". With no parameters only the header is
        // returned.
        StringBuffer sb = new StringBuffer(50);
        sb.append("RequestParameters: \t");
        Enumeration namesEnum = request.getParameterNames();
        while (namesEnum.hasMoreElements())
        {
            String name = (String)namesEnum.nextElement();
            String[] values = request.getParameterValues(name);
            // A name whose values array is null contributes no lines.
            if (values != null)
            {
                for (int i = 0; i < values.length; i++)
                {
                    sb.append(LogUtil.NEWLINE);
                    sb.append(LogUtil.indent( 
                        new StringBuffer()
                            .append(name)
                            .append(" = ")
                            .append(values[i])
                            .toString()
                        ));
                }
            }
        }
        return sb.toString();
    }

    /**
     * <p>Log a Profile selection.
     * <br>Example log entry:
     * <code>
     * <br>[2001-08-14 16:41:39,179] valvatia.system.profileSelection.  Model: abc/walkthrough ProfileSet: foo  Profiles: bar Time: 1234
     * <br>
     * <br>[2001-08-14 16:41:39,179] valvatia.system.profileSelection.  Session: xyz.  Model: abc/walkthrough  User: Fred  ProfileSet: foo  Profiles: bar Time: 1234
     * </code>
     */
    public void logProfileSelection(HttpServletRequest request,
        String modelName, String profileSets, String profilesSelected)
    {
        // Note that we do not indent lines that start with day-month-year
        // That way they are easily visible
        StringBuffer sb = new StringBuffer(100);
        // Same Session/Model/User layout as logModelRequest.
        HttpSession session = request == null ?
                null :
                request.getSession(false);
        if (session != null)
            sb.append(LogUtil.NEWLINE)
              .append(LogUtil.INDENT_STR)
              .append("Session: \t")
              .append(session.getId());
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
            .append("Model: \t").append(modelName);
        // Now see if there is a user name available
        if (request != null)
        {
            UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
            if (userInfo != null)
            {
                String username = userInfo.getUserID();
                if (username != null)
                {
                    sb.append(LogUtil.NEWLINE);
                    sb.append(LogUtil.INDENT_STR);
                    sb.append("User Name: \t").append(username);
                }
            }
        }
        // The profileSets argument is written under the label "ProfileNames".
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
            .append("ProfileNames: \t").append(profileSets);
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
            .append("Profiles: \t").append(profilesSelected);
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
            .append("Time: \t").append(getElapsedTime());
        logCategory.info(sb.toString());
    }

    /**
     * <p>Log a regen. The entry has the same fields as the one written by
     * logProfileSelection.
     */
    public void logRegen(HttpServletRequest request,
        String modelName, String profileSets, String profilesSelected)
    {
        // Note that we do not indent lines that start with day-month-year
        // That way they are easily visible
        StringBuffer sb = new StringBuffer(100);
        // Field for field the same entry as logProfileSelection; only the category differs.
        HttpSession session = request == null ?
                null :
                request.getSession(false);
        if (session != null)
            sb.append(LogUtil.NEWLINE)
              .append(LogUtil.INDENT_STR)
              .append("Session: \t")
              .append(session.getId());
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
            .append("Model: \t").append(modelName);
        // Now see if there is a user name available
        if (request != null)
        {
            UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
            if (userInfo != null)
            {
                String username = userInfo.getUserID();
                if (username != null)
                {
                    sb.append(LogUtil.NEWLINE);
                    sb.append(LogUtil.INDENT_STR);
                    sb.append("User Name: \t").append(username);
                }
            }
        }
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
            .append("ProfileNames: \t").append(profileSets);
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
            .append("Profiles: \t").append(profilesSelected);
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
            .append("Time: \t").append(getElapsedTime());
        logCategory.info(sb.toString());
    }

    /**
     * <p>Log a builder call with its inputs and, if given, an error message.
     */
    public void logBuilderCall(HttpServletRequest request,
        String modelName, String builderID, String builderInputs,
        String errorMessage)
    {
        // Note that we do not indent lines that start with day-month-year
        // That way they are easily visible
        StringBuffer sb = new StringBuffer(100);
        HttpSession session = request == null ?
                null :
                request.getSession(false);
        if (session != null)
            sb.append(LogUtil.NEWLINE)
              .append(LogUtil.INDENT_STR)
              .append("Session: \t")
              .append(session.getId());
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
          .append("Model: \t").append(modelName);
        // Now see if there is a user name available
        if (request != null)
        {
            UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
            if (userInfo != null)
            {
                String username = userInfo.getUserID();
                if (username != null)
                {
                    sb.append(LogUtil.NEWLINE);
                    sb.append(LogUtil.INDENT_STR);
                    sb.append("User Name: \t").append(username);
                }
            }
        }
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
            .append("BuilderID: \t").append(builderID);
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
          .append("BuilderInputs: \t");
        // The label stays alone on its line. The inputs are indented twice (eight spaces) so they
        // nest under it, and each line of a multi-line value is indented.
        sb.append(LogUtil.NEWLINE)
          .append( LogUtil.indent( LogUtil.indent( builderInputs )) );

        // The Error line is written only for a non-null message.
        if (errorMessage != null)
        {
            sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
                .append("Error: \t").append(errorMessage);
        }
        logCategory.info(sb.toString());
    }

    /**
     * <p>Log the action status of a model request.
     */
    public void logActions(String modelName, HttpServletRequest request,
        ActionStatus status)
    {
        // Note that we do not indent lines that start with day-month-year
        // That way they are easily visible
        StringBuffer sb = new StringBuffer(1000);
        HttpSession session = request == null ?
                null :
                request.getSession(false);
        if (session != null)
            sb.append(LogUtil.NEWLINE)
              .append(LogUtil.INDENT_STR)
              .append("Session: \t")
              .append(session.getId());
        sb.append(LogUtil.NEWLINE).append(LogUtil.INDENT_STR)
          .append("Model: \t").append(modelName);
        // Now see if there is a user name available
        if (request != null)
        {
            UserInfo userInfo = UserInfoHandlerFactory.getUserInfo(request);
            if (userInfo != null)
            {
                String username = userInfo.getUserID();
                if (username != null)
                {
                    sb.append(LogUtil.NEWLINE);
                    sb.append(LogUtil.INDENT_STR);
                    sb.append("User Name: \t").append(username);
                }
            }
        }
        // status must be non-null. Its toString text is indented line by line, and this entry has
        // no Time field.
        sb.append(LogUtil.NEWLINE)
          .append( LogUtil.indent(status.toString()) );
        logCategory.info(sb.toString());
    }

    /**
     * @return elapsed time since this LogTracingHelper was constructed.
     */
    public long getElapsedTime()
    {
        // Wall-clock milliseconds, so a system clock change alters the result.
        return System.currentTimeMillis() - startTime;
    }

    // Helper to get a tracing helper whose category ends with *.&lt;modelName&gt;
    public static LogTracingHelper getProfileSelectionTracingHelper(String modelName)
    {
        // Each get*TracingHelper builds prefix + "." + modelName. getInfoLevelInstance then turns
        // "/" into "_", so "abc/walkthrough" under the request prefix becomes
        // "valvatia.system.request.abc_walkthrough".
        return getInfoLevelInstance(
            StringUtil.strcat(PROFILE_SELECTION_PREFIX, ".", modelName));
    }
    // Helper to get a tracing helper whose category ends with *.&lt;modelName&gt;
    public static LogTracingHelper getBuildCallsTracingHelper(String modelName)
    {
        return getInfoLevelInstance(
            StringUtil.strcat(BUILD_CALLS_PREFIX, ".", modelName));
    }
    // Helper to get a tracing helper whose category ends with *.&lt;modelName&gt;
    public static LogTracingHelper getRegenTracingHelper(String modelName)
    {
        return getInfoLevelInstance(
            StringUtil.strcat(REGEN_PREFIX, ".", modelName));
    }
    // Helper to get a tracing helper whose category ends with *.&lt;modelName&gt;
    public static LogTracingHelper getRequestTracingHelper(String modelName)
    {
        return getInfoLevelInstance(
            StringUtil.strcat(REQUEST_PREFIX, ".", modelName));
    }
    // Helper to get a tracing helper whose category ends with *.&lt;modelName&gt;
    public static LogTracingHelper getModelActionsTracingHelper(String modelName)
    {
        return getInfoLevelInstance(
            StringUtil.strcat(MODEL_ACTIONS_PREFIX, ".", modelName));
    }

} // LogTracingHelper
