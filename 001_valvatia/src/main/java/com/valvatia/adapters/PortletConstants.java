package com.valvatia.adapters;

/**
 * Parameter and property keys, model paths and marker strings shared across the portlet adapter.
 * Changing a value breaks any code that still stores or looks up the old literal.
 */
public interface PortletConstants {
    String MODEL_NAME_PARM = "valvatia.model.name";

    String EDIT_CONFIG_MODEL_NAME_PARM = "valvatia.edit.config.model.name";

    String CUSTOM_DATA_PARM = "valvatia.custom.edit.data";

    String PORTLET_INFO_PARM = "valvatia.portletInfo";

    String EXCEPTION_PARM = "valvatia.action.exception";

    String PORTLET_VIEW_MODE_PARM = "valvatia.portlet.view.mode";

    String CONTEXT_PATH_PARM = "valvatia.ContextPath";

    /**
     * Prefix added to data entry names. Code that strips it must use the same string.
     */
    String DATA_PREFIX = "bpf.";

    String VARIABLE_DATA_STORE = "valvatia.variable.data.store";

    String PORTLET_CONFIGURE_MODE_PARM = "valvatia.portletConfigureMode";

    String UPDATE_ACTION = "Update";

    /**
     * Model paths are given relative, without a leading slash.
     */
    String EDIT_MODEL = "factory/adapters/CustomEditPage";

    String VALVATIA_CONTEXT_PROPERTY = "valvatia.context";

    String VALVATIA_PORTLET_INSTANCE_LIST = "valvatia.portlet.instance.list";

    String PORTLET_HELP_PAGE = "_gen_user_help_page";

    String SERVLET_URL = "valvatia.portlet.servlet.url";

    String TITLE_PROPERTY = "fire.title.event";

    String NOT_CONFIGURED_MODEL = "factory/adapters/not_configured";

    String MODEL_NOT_SET_MODEL = "factory/adapters/model_not_set";

    String EXPLCIT_PROFILE_NAME = "PortalData";

    /**
     * Marker prefix, with a trailing colon, for explicit profile names.
     */
    String EXPLICIT_PROFILE_PREFIX = "_explicit_profile:";

    // to be used as dictionary key for storing whether user configured the portlet,
    // either by choosing a model in non-config mode, or via custom edit page in config mode.
    String IS_PORTLET_CONFIGURED = "isPortletConfigured";
    // used when user chooses models to render portlets at all, even if it is
    // one single model.
    String REQUIRES_CONFIGURE = "requiresConfigure";

    /**
     * Keys under which the handler and manager objects are stored.
     */
    String CRED_VAULT_HANDLER = "wpf.credential.vault.handler";
    String PROPERTY_BROKER_MANAGER = "wpf.property.broker.manager";
}
