package com.valvatia.xml.soap;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

/**
 * This Exception carries the information needed to build a SOAP Fault.
 * <p>
 * If not otherwise supplied, the following values are set to the following
 * defaults:
 * <ul>
 * <li><code>FaultString</code> is set to an empty string.
 * <li><code>Detail</code> is set to null.
 * <li><code>FaultActor</code> is set to an empty string.
 * <li><code>FaultCode</code> is set to
 * {@link #FAULT_CODE_SERVER "SOAP-ENV:Server"}.
 * </ul>
 *
 * @see Exception
 */
public class SOAPFaultException extends RuntimeException implements SOAPConstants
{
    /**
     * Client faultcode.
     */
    public static final String FAULT_CODE_CLIENT = "SOAP-ENV:Client"; // $NON-NLS-1$
    /**
     * Server faultcode. This is the default value for the SOAPFault, or
     * "SOAP-ENV:Server".
     */
    public static final String FAULT_CODE_SERVER = "SOAP-ENV:Server"; // $NON-NLS-1$

    protected static final String SOAP_FAULT = "SOAP-ENV:Fault";

    /* fields for data that will be in the SOAP Fault message */
    protected String faultCode = "";
    /**
     * Every constructor overwrites these initial values.
     */
    protected String faultString = "";
    protected String faultActor = "";
    protected String detail = null;
    private IXml detailXml = null;

    public SOAPFaultException(
        String code,
        String faultString,
        String actor,
        String detail )
    {
        super();
        // A null code becomes the Server code, and a null string or actor becomes empty. This way
        // faultcode, faultstring and faultactor always carry text.
        faultCode = ( code == null? FAULT_CODE_SERVER : code );
        this.faultString = faultString == null? "" : faultString;
        this.faultActor =  actor == null?  "" : actor;
        this.detail = detail;
    }

    /**
     * detail stays null here, so no detail element is written unless addDetail is called.
     */
    public SOAPFaultException(
        String code,
        String faultString,
        String actor)
    {
        super();

        faultCode = ( code == null? FAULT_CODE_SERVER : code );
        this.faultString = faultString == null? "" : faultString;
        this.faultActor =  actor == null?  "" : actor;
    }

    /**
     * Allows for specifying the detail debugging information, stored in the
     * <code><detail/></code> tag of the SOAP Fault.
     *
     * @param detailItem The detailed fault information, stored in an
     *      element within the <code><detail/></code> tag.
     */
    public void addDetail(IXml detailItem)
    {
        // One detail wrapper is created on first use, and later calls append further items under
        // it.
        if (detailXml == null)
            detailXml = XmlUtil.create("detail");
        detailXml.addChildElement(detailItem);
    }

    /**
     * Returns the SOAP Fault message
     *
     * @return The SOAP Fault message
     */
    public IXml getSOAPFaultBody() {
        IXml x = XmlUtil.create(SOAP_FAULT);

        // The prefix is declared on the fault element itself, so the fault body carries its own
        // namespace binding.
        x.setAttribute("xmlns:SOAP-ENV", SOAPConstants.NAMESPACE);

        x.addChildWithText(FAULT_CODE, faultCode);
        x.addChildWithText(FAULT_STRING, faultString);
        x.addChildWithText(FAULT_ACTOR, faultActor);

        // Structured detail wins over the detail string, so when both are set the string is not
        // written.
        if (detailXml != null) {
            x.addChildElement(detailXml);
        } else if (detail != null) {
            // An empty detail string produces an empty detail element.
            if(detail.length() == 0) {
                x.addChildElement(FAULT_DETAIL);
            } else {
                x.addChildWithText(FAULT_DETAIL, detail);
            }
        }
        return x;
    }

    /**
     * The constructors never leave faultString null, so this returns "" rather than null when no
     * text was given.
     */
    public String getMessage() {
        return faultString;
    }

    /**
     * Each call builds a new fault body.
     */
    public String toString() {
        return getSOAPFaultBody().toString();
    }
}
