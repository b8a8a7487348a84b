/*
 * Launches a model preview by starting an external browser process on a URL built from launch
 * configuration attributes and from answers given by registered debug status handlers. launch
 * builds the URL with getRunURL, which gets the server location from either a ProjectInfo handler
 * or configuration attributes, adds the redirect page and an optional tracing flag, then appends
 * the model name from getModelName. getBrowserCommand supplies and checks the browser executable.
 * One static Process is shared by all launches, so a browser still running from an earlier launch
 * is destroyed before the new one starts. Failures surface as CoreException through abort or
 * direct throws.
 */
package com.valvatia.designer.core.launching;

import com.valvatia.designer.core.DesignerCorePlugin;
import com.valvatia.util.SimplePathEncoder;
import com.valvatia.util.StringUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * Model launch configuration delegate
 */
public class ModelLaunchConfigurationDelegate extends
        LaunchConfigurationDelegate implements ILaunchConfigurationDelegate,
        IModelLaunchConfigurationConstants {
    /**
     * Last browser process started by any instance; being static, every launch of this delegate
     * replaces the same one.
     */
    private static Process process;

    /**
     * The URL and browser command are resolved first, so a missing redirect page, browser or model
     * throws CoreException before any process is touched; an IOException from starting the browser
     * is only logged.
     */
    public void launch(ILaunchConfiguration configuration, String mode,
            ILaunch launch, IProgressMonitor monitor) throws CoreException {

        try {
            // A null monitor is replaced so that the later isCanceled call and the done call in
            // the finally block do not throw NullPointerException.
            if (monitor == null) {
                monitor = new NullProgressMonitor();
            }
            // A total work of -1 marks the task as having unknown length.
            monitor
                    .beginTask(
                            Messages
                                    .getString("ModelLaunchConfigurationDelegate.Running_model..._1"), -1); //$NON-NLS-1$

            // Resolve the run URL and browser before checking for cancellation
            String url = getRunURL(configuration, monitor);
            String browser = getBrowserCommand(configuration);

            // Cancellation is checked only here, after both lookups, so a cancelled launch returns
            // without killing the previous browser.
            if (monitor.isCanceled()) {
                return;
            }

            boolean stillRunning = isStillRunning();

            // The previous browser is destroyed so that a new preview does not leave the old
            // process open.
            if (stillRunning) {
                ModelLaunchConfigurationDelegate.process.destroy();
            }

            try {

                // Passing an array runs the browser with the URL as its single argument, with no
                // tokenizing on spaces.
                String[] commandArray = { browser, url };

                ModelLaunchConfigurationDelegate.process = Runtime.getRuntime()
                        .exec(commandArray);

                // Registers the process with the launch so that it shows in the debug UI under the
                // localized label.
                DebugPlugin.newProcess(launch,
                        ModelLaunchConfigurationDelegate.process, Messages
                                .getString("ModelLaunchConfigurationDelegate.0")); //$NON-NLS-1$

            } catch (IOException e) {
                DesignerCorePlugin
                        .getDefault()
                        .log(
                                IStatus.ERROR,
                                Messages
                                        .getString("ModelLaunchConfigurationDelegate.Exception_attempting_to_run_model._2"), e); //$NON-NLS-1$
            }
        } finally {
            monitor.done();
        }
    }

    private String getRunURL(ILaunchConfiguration configuration,
            IProgressMonitor monitor) throws CoreException {

        StringBuffer url = new StringBuffer();

        // The OK_GET_PROJECT_INFO code only selects the handler that supplies a ProjectInfo; the
        // status is used as a lookup key and is not reported.
        IStatus status = new Status(IStatus.ERROR, DesignerCorePlugin
                .getUniqueIdentifier(), OK_GET_PROJECT_INFO, "", null); //$NON-NLS-1$
        IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(
                status);

        String serverHost = null;
        String serverPort = null;
        String appContext = null;
        String servletName = null;

        // The default is the empty string, so an absent attribute counts as false.
        boolean useDefault = configuration.getAttribute(
                IModelLaunchConfigurationConstants.ATTR_USE_DEFAULT, "")
                .equalsIgnoreCase(String.valueOf(true));
        if (useDefault) {

            ProjectInfo projectInfo = null;
            // With no registered handler, projectInfo stays null and the launch aborts below.
            if (handler != null) {
                projectInfo = (ProjectInfo) handler
                        .handleStatus(status, "");

            }
            if (projectInfo == null) {
                // abort always throws, so the getters below run only on a non-null projectInfo.
                abort(
                        Messages.getString("ModelLaunchConfigurationDelegate.ProjectError"), //$NON-NLS-1$
                        new Exception(), ERR_NO_CURRENT_MODEL);
            }
            serverHost = projectInfo.getHostName();
            serverPort = projectInfo.getPort();
            // A trailing slash is added here, as getAppContext does in the other branch, so
            // appContext and servletName join directly into a path.
            appContext = projectInfo.getAppContext() + "/";
            servletName = projectInfo.getServletName();
            

        } else {
            serverHost = configuration.getAttribute(
                    IModelLaunchConfigurationConstants.ATTR_SERVER_HOST, ""); //$NON-NLS-1$
            serverPort = configuration.getAttribute(
                    IModelLaunchConfigurationConstants.ATTR_SERVER_PORT, ""); //$NON-NLS-1$
            // Empty when no context is configured, so the URL then goes straight from the port's
            // slash to the redirect page.
            appContext = getAppContext(configuration);
            servletName = configuration.getAttribute(
                    IModelLaunchConfigurationConstants.ATTR_SERVLET_PATH,
                    ""); //$NON-NLS-1$

        }

        
        String preview_webapp_redirect = getRedirectJSP(configuration);

        url.append("http://"); //$NON-NLS-1$
        url.append(serverHost);
        url.append(":"); //$NON-NLS-1$
        url.append(serverPort);
        url.append("/"); //$NON-NLS-1$
        // Only this outer copy of the context is path-encoded; the copy inside redirectTo is
        // appended as it is.
        url.append(SimplePathEncoder.encode(appContext));

        // preview_webapp redirect url
        url.append(preview_webapp_redirect);

        // if desired, enable tracing for the generated pages
        if (enableTracing(configuration)) {
            // The default redirect value ends in "?", so parameters such as this one follow it
            // with no separator added here, and a configured value needs the same ending.
            url.append("RunWithTracing=true&"); //$NON-NLS-1$
        }

        // url to redirect to
        url.append("redirectTo="); //$NON-NLS-1$
        url.append("http://"); //$NON-NLS-1$
        url.append(serverHost);
        url.append(":"); //$NON-NLS-1$
        url.append(serverPort);
        url.append("/"); //$NON-NLS-1$
        url.append(appContext);
        url.append(servletName);

        String modelName = getModelName(configuration, monitor);

        // A slash is added only when the name lacks one, so servlet run with name m or /m gives
        // run/m either way.
        if (!modelName.startsWith("/")) { //$NON-NLS-1$
        	url.append("/"); //$NON-NLS-1$
        }
        
        url.append(SimplePathEncoder.encode(modelName));

        return url.toString();
    }
    

    private String getRedirectJSP(ILaunchConfiguration configuration) throws CoreException {
        
        // The default applies only when the attribute is absent; a stored blank value still
        // reaches the check below.
        String preview_webapp_redirect = configuration.getAttribute(ATTR_REDIRECT_JSP, "factory/designer/preview_webapp.jsp?");

        if (preview_webapp_redirect == null || preview_webapp_redirect.trim().length() == 0) {

            final String title = Messages.getString("ModelLaunchConfigurationDelegate.Missing_Redirect_JSP_URL"); //$NON-NLS-1$

            final String message = StringUtil.printf(Messages.getString("ModelLaunchConfigurationDelegate.No_redirect_JSP_URL_found"), //$NON-NLS-1$
            		"preferences.ini");
            // abort throws, so the return below is reached only with a non-blank value.
            abort(title, new Throwable(message), ERR_MISSING_REDIRECT_URL);
        }
        return preview_webapp_redirect;
    }
    
    /**
     * Any value other than a case-insensitive "true", including absence, leaves tracing off.
     */
    private boolean enableTracing(ILaunchConfiguration configuration) throws CoreException {

        String trace = configuration.getAttribute(IModelLaunchConfigurationConstants.ATTR_ENABLE_TRACING, "");
        if(trace.equalsIgnoreCase("true")) {
            return true;
        }
        
        return false;
        
    }

    /**
     * Returns the configured context with a trailing slash, or an empty string when none is set;
     * for example, app becomes app/.
     */
    private String getAppContext(ILaunchConfiguration configuration)
            throws CoreException {
        String appContext = ""; //$NON-NLS-1$
        String configAppContext = configuration.getAttribute(
                IModelLaunchConfigurationConstants.ATTR_APP_CONTEXT, ""); //$NON-NLS-1$

        if (configAppContext != null && configAppContext.length() > 0) {
            appContext = configAppContext + "/"; //$NON-NLS-1$
        }
        return appContext;
    }

    /**
     * Returns the configured browser path when it names an existing file. Otherwise it asks the
     * ERR_MISSING_BROWSER_COMMAND handler for a replacement and throws CoreException if that
     * answer is still invalid.
     */
    private String getBrowserCommand(ILaunchConfiguration configuration)
            throws CoreException {

        String browserCommand = configuration.getAttribute(
                IModelLaunchConfigurationConstants.ATTR_BROWSER_COMMAND, ""); //$NON-NLS-1$

        if (!validateBrowserCommand(browserCommand)) {
            // Supply status with invalid value, and let handler convert or
            // abort
            IStatus status = new Status(IStatus.ERROR, DesignerCorePlugin
                    .getUniqueIdentifier(), ERR_MISSING_BROWSER_COMMAND,
                    Messages
                            .getString("ModelLaunchConfigurationDelegate.Missing_or_invalid_browser_command"), null); //$NON-NLS-1$

            IStatusHandler handler = DebugPlugin.getDefault()
                    .getStatusHandler(status);
            // With no handler registered, the invalid command is returned as it is.
            if (handler != null) {
                browserCommand = (String) handler.handleStatus(status,
                        browserCommand);
                if (!validateBrowserCommand(browserCommand)) {
                    throw new CoreException(status);
                }
            }
        }
        return browserCommand;
    }

    /**
     * Valid means non-null, not blank and an existing file system path; a relative path resolves
     * against the process working directory.
     */
    private boolean validateBrowserCommand(String browserCommand) {
        boolean isValid = true;
        if (browserCommand == null) {
            isValid = false;
        } else if (browserCommand.trim().length() == 0) {
            isValid = false;
        } else {
            File f = new File(browserCommand);
            if (!f.exists()) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * The name comes either from the configuration, optionally extended by a profile string from a
     * handler, or from a handler that reports the current model.
     */
    private String getModelName(ILaunchConfiguration configuration,
            IProgressMonitor monitor) throws CoreException {

        String resultModelName = null;
        boolean useNamedModel = configuration.getAttribute(
                IModelLaunchConfigurationConstants.ATTR_USE_NAMED_MODEL, false);
        if (useNamedModel) {
            String modelName = configuration.getAttribute(
                    IModelLaunchConfigurationConstants.ATTR_MODEL_NAME, ""); //$NON-NLS-1$
            // Chop off the file extension
            int i = modelName.indexOf('.');
            // Cuts at the first dot, not the last, so a.b.model becomes a; a name that starts with
            // a dot is kept whole because i must be above zero.
            if (i > 0) {
                modelName = modelName.substring(0, i);
            }
            resultModelName = modelName;

            // The code selects which handler answers: applied profiles when run-with-profiles is
            // on, which is the default, otherwise default profiles; the model name reaches the
            // handler as the message of the attached Throwable.
            int profilesLookupResult = OK_GET_DEFAULT_PROFILES;

            boolean applyProfiles = configuration
                    .getAttribute(
                            IModelLaunchConfigurationConstants.ATTR_RUN_WITH_PROFILES,
                            true);
            // "Run with active profiles" enabled
            if (applyProfiles) {
                profilesLookupResult = OK_GET_APPLIED_PROFILES;
            }

            // Get lookup result from external handler
            IStatus status = new Status(IStatus.ERROR, DesignerCorePlugin
                    .getUniqueIdentifier(), profilesLookupResult, "",
                    new Throwable(modelName)); //$NON-NLS-1$
            IStatusHandler handler = DebugPlugin.getDefault()
                    .getStatusHandler(status);

            if (handler != null) {
                String appliedProfiles = (String) handler.handleStatus(status,
                        null);

                // A non-empty answer is joined directly onto the stripped name, so name orders and
                // answer _dev give orders_dev; a null or empty answer keeps the plain name.
                if (appliedProfiles != null && appliedProfiles.length() > 0) {
                    resultModelName = modelName + appliedProfiles;
                }

            }

        } else {
            // Get current model name from external handler
            IStatus status = new Status(IStatus.ERROR, DesignerCorePlugin
                    .getUniqueIdentifier(), OK_GET_CURRENT_MODEL, Messages
                    .getString("ModelLaunchConfigurationDelegate.Cannot_run_model_from_current_active_model_editor"), null); //$NON-NLS-1$
            IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(
                    status);

            if (handler != null) {
                resultModelName = (String) handler.handleStatus(status, null);
                // A null or blank answer is turned into an ERR_NO_CURRENT_MODEL failure.
                if (resultModelName == null || resultModelName.trim().length() == 0) {
                    status = new Status(IStatus.ERROR, DesignerCorePlugin
                            .getUniqueIdentifier(), ERR_NO_CURRENT_MODEL,
                            Messages
                                    .getString("ModelLaunchConfigurationDelegate.Cannot_run_model_from_current_active_model_editor"), null); //$NON-NLS-1$

                    throw new CoreException(status);

                }
            }

        }
        return resultModelName;
    }

    /**
     * Always throws, never returns normally, which lets callers skip null checks after calling it.
     */
    protected void abort(String message, Throwable t, int code)
            throws CoreException {
        throw new CoreException(new Status(IStatus.ERROR, DesignerCorePlugin
                .getUniqueIdentifier(), code, message, t));
    }

    /**
     * Process.exitValue throws IllegalThreadStateException while the process has not exited, so
     * that exception marks it as running; a null process counts as not running.
     */
    private static boolean isStillRunning() {
        boolean stillRunning = false;
        if (ModelLaunchConfigurationDelegate.process != null) {
            try {
                ModelLaunchConfigurationDelegate.process
                        .exitValue();
            } catch (IllegalThreadStateException e) {
                // Catch = still running
                stillRunning = true;
            }
        }
        return stillRunning;
      }
}
