/*
 * Wraps a ServiceStatus TaggedData element and reads or writes its Status, Message, CallStack,
 * ExceptionMessage and ServiceID children by name. A wrapper built from an existing element edits
 * it in place, which is how OutputTaggedData changes the status inside its tree. The other
 * constructors build a new element holding only a Status child; the remaining children appear once
 * their setters run.
 */
package com.valvatia.services.base;

import com.valvatia.util.StringUtil;

public class ServiceStatus {
    /**
     * The wrapped element itself; every accessor reads or changes it directly.
     */
    private TaggedData serviceStatus;

    public static final String SERVICESTATUS = "ServiceStatus";
    private static final String status      = "Status";
    private static final String message     = "Message";
    private static final String estack      = "CallStack";
    private static final String emessage    = "ExceptionMessage";
    private static final String serviceId   = "ServiceID";


    // Only Success and Warning count as OK; any other status value means error.
    public final static String FATAL     = "Fatal";
    public final static String ERROR      = "Error";
    public final static String WARNING    = "Warning";
    public final static String SUCCESS    = "Success";

    /*
      <ServiceStatus>
        <Status>Fatal|Error|Warning|Success</Status>
        <Message></Message>
        <CallStack></CallStack>
        <ExceptionMessage></ExceptionMessage>
        <ServiceID></ServiceID>
      </ServiceStatus>
    */
    public ServiceStatus(TaggedData td) {
        serviceStatus = td;
        // Rejects an element with any other name, so an unrelated child cannot be treated as a
        // status.
        if (!td.getElementName().equals(SERVICESTATUS)) {
            String msg = StringUtil.printf(Messages.getString("ServiceStatus.10"), td.getElementName());
            throw new RuntimeException(msg);
        }
    }
    public TaggedData getTaggedData() { return serviceStatus; }

    public ServiceStatus() {
        // Defaults to Success, matching what OutputTaggedData starts with.
        serviceStatus = new TaggedData(SERVICESTATUS, true);
        serviceStatus.addElementWithText(status, SUCCESS);
    }

    public ServiceStatus(String stat) {
        serviceStatus = new TaggedData(SERVICESTATUS, true);
        // The text is stored unchecked, so a value outside the four constants is kept and later
        // makes statusOK return false.
        serviceStatus.addElementWithText(status, stat);
    }
    public void setStatus(String stat) {
        serviceStatus.replaceTextValue(status, stat);
    }

    public String getStatus() {
        return serviceStatus.getChildText(status);
    }

    /*
     * @return true if the status is "Success" or "Warning", false for everything else
     */
    public boolean statusOK() {
        // A missing Status child yields null and counts as not OK, as do Fatal, Error and any
        // unknown text; for example, Warning gives true.
        String stat = serviceStatus.getChildText(status);
        if (
            stat == null ||
            (!stat.equals(SUCCESS) && ! stat.equals(WARNING))) {
            return false;
        }
        return true;
    }
    public void setMessage(String msgText) {
        serviceStatus.replaceTextValue(message, msgText);
    }

    public String getMessage() {
        return serviceStatus.getChildText(message);
    }

    public void setException(Exception e) {
        // Removes any earlier exception message first, so the element holds a single
        // ExceptionMessage containing the exception's class name and message from toString.
        serviceStatus.removeChild(emessage);
        serviceStatus.addElementWithText(emessage, e.toString());
    }
    public void setException(String emsgText) {
        serviceStatus.replaceTextValue(emessage, emsgText);
    }

    public String getExceptionString() {
        return serviceStatus.getChildText(emessage);
    }

    public void setServiceId(String id) {
        serviceStatus.replaceTextValue(serviceId, id);
    }

    public String getServiceId() {
        return serviceStatus.getChildText(serviceId);
    }

    public void copyServiceStatus(ServiceStatus sourceStatus) {
        // Clears this element before copying, so the source's children take the place of the old
        // ones rather than being added beside them.
        serviceStatus.removeChildren();
        serviceStatus.copyAllTaggedDataChildren(sourceStatus.getTaggedData());
    }
    public String toString() {
        return serviceStatus.toString();
    }
}
