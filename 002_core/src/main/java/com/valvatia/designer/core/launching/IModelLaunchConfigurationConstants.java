/*
 * Keys for launch configuration attributes and integer status codes used by the model launch
 * delegate. Each key is the core plugin's unique identifier plus a suffix, so keys from different
 * plugins do not clash. The codes go into Status objects that the delegate uses to look up
 * registered debug status handlers.
 */
package com.valvatia.designer.core.launching;

import com.valvatia.designer.core.DesignerCorePlugin;

public interface IModelLaunchConfigurationConstants {
    
    String ID_WEBAPP_MODEL = DesignerCorePlugin.getUniqueIdentifier() + ".launching.Model"; //$NON-NLS-1$
    
    /**
     * Boolean attribute; when true the model name is read from ATTR_MODEL_NAME instead of being
     * asked from a status handler.
     */
    String ATTR_USE_NAMED_MODEL = DesignerCorePlugin.getUniqueIdentifier() + ".USE_NAMED_MODEL"; //$NON-NLS-1$
    
    String ATTR_MODEL_NAME = DesignerCorePlugin.getUniqueIdentifier() + ".MODEL_NAME"; //$NON-NLS-1$
    
    String ATTR_RUN_WITH_PROFILES = DesignerCorePlugin.getUniqueIdentifier() + ".RUN_WITH_PROFILES"; //$NON-NLS-1$
    
    String ATTR_VALVATIA_ROOT_DIR = DesignerCorePlugin.getUniqueIdentifier() + ".VALVATIA_ROOT_DIR"; //$NON-NLS-1$
    
    String ATTR_SERVER_HOST = DesignerCorePlugin.getUniqueIdentifier() + ".SERVER_HOST"; //$NON-NLS-1$
    
    String ATTR_SERVER_PORT = DesignerCorePlugin.getUniqueIdentifier() + ".SERVER_PORT"; //$NON-NLS-1$
    
    String ATTR_APP_CONTEXT = DesignerCorePlugin.getUniqueIdentifier() + ".APP_CONTEXT"; //$NON-NLS-1$
    
    String ATTR_SERVLET_PATH = DesignerCorePlugin.getUniqueIdentifier() + ".SERVLET_PATH"; //$NON-NLS-1$
    
    /**
     * Stored as a string and compared case-insensitively with "true"; when set, host, port,
     * context and servlet come from a ProjectInfo supplied by a status handler.
     */
    String ATTR_USE_DEFAULT = DesignerCorePlugin.getUniqueIdentifier() + ".USE_DEFAULT"; //$NON-NLS-1$
    
    String ATTR_BROWSER_COMMAND = DesignerCorePlugin.getUniqueIdentifier() + ".BROWSER_COMMAND"; //$NON-NLS-1$
    
    String ATTR_ENABLE_TRACING = DesignerCorePlugin.getUniqueIdentifier() + ".ENABLE_TRACING"; //$NON-NLS-1$
    
    String ATTR_REDIRECT_JSP = DesignerCorePlugin.getUniqueIdentifier() + ".REDIRECT_JSP"; //$NON-NLS-1$

    /**
     * Codes 1001 to 1003 mark failures, while 1004 to 1006 and 1008 request data from status
     * handlers; handlers are looked up by plugin identifier and code, so each value must stay
     * distinct.
     */
    int ERR_MISSING_REDIRECT_URL = 1001;
    
    int ERR_MISSING_BROWSER_COMMAND = 1002;
    
    int ERR_NO_CURRENT_MODEL = 1003;
    
    int OK_GET_CURRENT_MODEL = 1004;
    
    int OK_GET_APPLIED_PROFILES = 1005;
    
    int OK_GET_DEFAULT_PROFILES = 1006;
    
    int OK_GET_PROJECT_INFO = 1008;
}
