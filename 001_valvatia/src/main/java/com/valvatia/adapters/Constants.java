/*
 * String constants for implementing classes: attribute and property keys starting with valvatia,
 * and the short codes WP, OP and JSR168 for the portlet container implementations, which are kept
 * under the PORTLET_CONTAINER_TYPE key for each session.
 */
package com.valvatia.adapters;

public interface Constants {
    String PORTLET_REQUEST = "valvatia.portlet.portletRequest";

    String PORTLET_RESPONSE = "valvatia.portlet.portletResponse";

    String PORTLET_CONFIG = "valvatia.websphere.portlet.config";

    String REMAIN_IN_CUSTOMIZER_PROPERTY = "valvatia.remainInCustomizer";

    /**
     * WebSphere implementation
     */
    String PORTLET_CONTAINER_WP = "WP";

    /**
     * Oracle implementation
     */
    String PORTLET_CONTAINER_OP = "OP";

    /**
     * JSR168 implementation
     */
    String PORTLET_CONTAINER_JSR168 = "JSR168";    
    
    /**
     * The container type for this session.
     */
    String PORTLET_CONTAINER_TYPE = "valvatia.portlet.container.type";
    
}
