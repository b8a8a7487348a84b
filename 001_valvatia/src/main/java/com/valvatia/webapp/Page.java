package com.valvatia.webapp;

import com.valvatia.util.IXml;

import java.util.List;

/**
 * <b>Page.java</b>
 *
 * This represents a page.
 */
public interface Page extends WebAppObject, WebAppEventContainer {

    /**
     * Event that is fired when the page loads.
     */
    public static final String EVENT_ONLOAD = "OnPageLoad";

    /**
     * This attribute is added to the HttpServletRequest when the page has been successfully processed.
     */
    public static final String PROCESSED_PAGE_REQUEST_ATTRIBUTE = "valvatia.ProcessedPage";

    /**
     * Property name used to get or set the name of the class that constructs pages.
     */
    public static final String PAGE_PROCESSOR_PROPERTY = "com.valvatia.PageProcessor";

    /**
     * Processor name held as a plain string beside PAGE_PROCESSOR_PROPERTY. Code that compares it
     * does so by exact text, so renaming this constant's value changes which processor matches.
     */
    public static final String JSP_PAGE_PROCESSOR = "JspPageProcessor";

    /**
     * Same kind of literal processor name as JSP_PAGE_PROCESSOR. The two values must stay distinct
     * so they can be told apart.
     */
    public static final String STATIC_PAGE_PROCESSOR = "StaticPageProcessor";

    /**
     * Normally a container contains all controls defined within its area. However when
     * an AllInOneTable control is used the inner controls must individually set their containers
     * to override this behaviour.
     */
    public static final String INDIVIDUAL_CONTROL_CONTAINER = "IndividualControlContainer";

    /**
     * Sets the redirection property to create a page that redirects to another page.
     */
    public static final String REDIRECT_TO_PAGE = "RedirectToPage";

    /**
     * Property set on a page to set the variable that drives page redirects on this page.
     */
    public static final String PAGELOCATION_REDIRECT = "PageLocationRedirect";

    /**
     * Returns the page's XML contents.
     */
    public IXml getContents();

    /**
     * Adds to the contents list. All strings added to the contents list will be
     * inserted into the generated page.
     */
    public void addContents(IXml contents);

    /**
     * Clears the contents of a page.
     */
    public void clearContents();

    /**
     * Returns the list of page data containers that are part of this page.
     */
    public List getPageDataContainers();

    /**
     * This method is used to find the PageData information given a fully
     * qualified element name. If the element name is incorrect or out of scope
     * return null.
     */
    public PageDataContainer findPageDataContainer(String elementName);

    /**
     * Adds a top level PageDataObject to the list of page data classes.
     */
    public PageDataContainer addPageDataContainer(String name);

    /**
     * Associates a variable with a page data container on this page.
     */
    public PageDataContainer associateVariable(Variable var, String basePageDataName, String parentPageDataName);

    /**
     * This is the same as associateVariable but takes the name of the variable.
     * 
     * @see com.valvatia.webapp.Page#associateVariable(Variable, String, String)
     */
    public PageDataContainer associateVariable(String varName, String basePageDataName, String parentPageDataName);
}
