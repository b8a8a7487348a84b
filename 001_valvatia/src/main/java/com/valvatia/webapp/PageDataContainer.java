package com.valvatia.webapp;

import com.valvatia.util.IXml;

/**
 * <b>PageDataContainer.java</b>
 *
 * This class represents a PageData node that has PageData children.
 */
public interface PageDataContainer extends PageDataElement, DataDefinitionContainer {

    /**
     * Adds a child PageData leaf to this Page Data container.
     */
    public PageDataLeaf addPDLeafChild(String name);

    /**
     * Creates a new child PageData container and adds it to this PageDataContainer.
     */
    public PageDataContainer addPDContainerChild(String name);

    /**
     * The node that determines how the children repeat.
     */
    public IXml getChildrenRepeatNode();

    /**
     * Sets the node read by getChildrenRepeatNode, which decides how the children of this
     * container repeat.
     */
    public void setChildrenRepeatNode(IXml repeatNode);

    /**
     * name of the variable used as the repeat counter.
     */
    public String getCounterVarName();

    /**
     * Sets the name of the variable used as the repeat counter, as returned by getCounterVarName.
     */
    public void setCounterVarName(String s);

    /**
     * name of the delete method
     */
    public String getDeleteMethodName();

    /**
     * name of the paging assistant used to page this data
     */
    public String getPagingAssistantName();

}
