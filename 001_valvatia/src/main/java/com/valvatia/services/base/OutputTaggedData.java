/*
 * Builds a service's output tree: a TaggedData root named Outputs unless a name is given, whose
 * ServiceStatus child starts as Success. The serviceStatus field wraps that child, so status
 * changes made through it edit the tree in place. The parse constructor and copyOutputTaggedData
 * rebuild the wrapper from whatever ServiceStatus child they find.
 */
package com.valvatia.services.base;

import com.valvatia.common.xml.Cookie;

import java.io.IOException;

public class OutputTaggedData extends TaggedData
{
    /**
     * Marked transient, so Java serialization leaves it out.
     */
    private transient ServiceStatus serviceStatus = null;
    private static final String OUTPUTS = "Outputs";

    public OutputTaggedData(boolean preserveWhiteSpace) {
        super(OUTPUTS, preserveWhiteSpace);

        serviceStatus = new ServiceStatus(ServiceStatus.SUCCESS);
        this.addElement(serviceStatus.getTaggedData());
    }

    public OutputTaggedData(String name, boolean preserveWhiteSpace) {
        super(name, preserveWhiteSpace);

        serviceStatus = new ServiceStatus(ServiceStatus.SUCCESS);
        this.addElement(serviceStatus.getTaggedData());
    }

    public OutputTaggedData(String strFromSession)
    {
        try
        {
             this.setFromString(strFromSession);
        }
        catch (IOException e)
        {
             // Parse failure is rethrown unchecked, carrying only the IOException's text.
             throw new RuntimeException(e.toString());
        }
        TaggedData tdStatus = this.getChild(ServiceStatus.SERVICESTATUS);
        // When no ServiceStatus child exists, the fallback Success status is not added to the
        // tree; getServiceStatus attaches it on its first call.
        serviceStatus = (tdStatus != null) ? new ServiceStatus(tdStatus)
                : new ServiceStatus(ServiceStatus.SUCCESS);
    }
    public OutputTaggedData() {
        super(OUTPUTS, true);

        serviceStatus = new ServiceStatus(ServiceStatus.SUCCESS);
        this.addElement(serviceStatus.getTaggedData());
    }

    public void copyOutputTaggedData(OutputTaggedData sourceOutput) {
        removeChildren();
        copyAllTaggedDataChildren(sourceOutput);
        serviceStatus = new ServiceStatus(this.getChild(ServiceStatus.SERVICESTATUS));
    }

    public ServiceStatus getServiceStatus() {
        TaggedData tdStatus = this.getChild(ServiceStatus.SERVICESTATUS);
        if (tdStatus == null) {
            // Re-attaches the cached status element when the tree lacks one, so the returned
            // wrapper edits an element held in the tree.
            tdStatus = addElement(serviceStatus.getTaggedData());
        }
        return new ServiceStatus(tdStatus);
    }

    public void addCookie(Cookie cookie) {
        TaggedData cookies = this.getChild("ValvaTiaCookies");

        if (cookies == null) {
            // Created on first use, so outputs without cookies carry no cookies element.
            cookies = addElement("ValvaTiaCookies");
        }
        cookies.addElement(cookie.getTaggedDataElement());
    }

    public TaggedData getCookies() {
        return getChild("ValvaTiaCookies");
    }

    public void setServiceId(String id) {
        serviceStatus.setServiceId(id);
    }
}
