package com.valvatia.webapp;

import com.valvatia.util.IXml;

/**
 * <b>PageDataElement.java</b>
 *
 * This class represents a PageData node that corresponds to a single PageData Model node.
 * It contains information used to create the corresponding PageData object.
 */
public interface PageDataElement extends DataDefinitionElement {

    /**
     * Returns the enclosing container of this element. getPage walks this parent chain when the
     * element has no page of its own.
     */
    public PageDataContainer getPDParent();

    /**
     * Returns null if there is no matching child with the given name.
     */
    public PageDataElement findPDChild(String name);

    /**
     * The node used to set the value of the control in a emptyHTMLPage. The node may be defined to have
     * repeating children as well.
     */
    public IXml getNode();

    /**
     * Sets the node used to set the control's value. This node may itself define repeating
     * children.
     */
    public void setNode(IXml node);

    /**
     * The label node for this element.
     */
    public IXml getLabelNode();

    /**
     * Sets the label node returned by getLabelNode, kept separate from the value node set by
     * setNode.
     */
    public void setLabelNode(IXml node);

    /**
     * Gets the data source for the page data element.
     */
    public String getDataSourceString();

    /**
     * Gets the applied data source for the page data element.
     * To get the default data source call getDataSourceString
     */
    public String getAppliedDataSourceString();

    /**
     * Overrides the default data source. This is generally set when the pageData object has been
     * explicitly mapped to a variable.
     */
    public void setDataSourceOverride(String dataSource);

    /**
     * Returns true if the Model object corresponding to this PageDataContainer has been
     * matched to a page node.
     */
    public boolean isMatchedToPage();

    /**
     * Return true if the PageDataElement either matched on input control
     * or it has some input fields.
     */
    public boolean hasInputFields();

    /**
     * Return true if the PageDataContainer has at least one PageDataLeaf that is considered an
     * input field and that PageDataLeaf has validation data.
     */
    public boolean hasValidatedInputFields();

    /**
     * If this PageDataElement or its parents have a page assigned to it, return the page or null
     * otherwise.
     */
    public Page getPage();

}
