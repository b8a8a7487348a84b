package com.valvatia.webapp;

import java.util.List;

/** 
 	Interface used by the object in the <DataDefinition> structure
 	that are containers.  This is basically a group that 
    contains other things.  It might here or not .. 
    its counter is the <DataDefinitionLeaf> interface.
 	@see DataDefinitionLeaf
 */
public interface DataDefinitionContainer extends DataDefinitionElement
{
    /**
     * Typed adders create and attach a child of the matching kind. addChild accepts an element of
     * either kind.
     */
    public DataDefinitionLeaf  addDDLeafChild(String name);
    public DataDefinitionContainer  addDDContainerChild(String name);
    /** Add generically a new child. Generally builders will call above
        functions that will add right type of child */
    public void addChild(DataDefinitionElement child);
    public void removeChild(DataDefinitionElement child);
    public List getChildren();

	/**
 	 * Sets the dataPagingPageSize property - this is the number of rows in a
 	 * page if this built on data paging
 	 */
	public void setDataPagingPageSize(String sz);
	/**
	 * The page size is kept as a String. Nothing here parses it or checks its range.
	 */
	public String getDataPagingPageSize();
		
}
