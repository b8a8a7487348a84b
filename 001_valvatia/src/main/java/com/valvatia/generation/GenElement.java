package com.valvatia.generation;

import java.util.Collection;
import java.util.Iterator;

/**
 * Represents an element of data that can be generated from. A GenElement is
 * used to describe a semantic piece of a GenerationModel.
 */
public interface GenElement {

	/**
	 * Answers the name of the GenElement.
	 * 
	 * @return the name of the GenElement.
	 */
	public String getName();

	/**
	 * Answers the type of the GenElement.
	 * 
	 * @return the type of the GenElement.
	 */
	public String getType();

	/**
	 * Answers the ID of the builder that is the source of this element.
	 * 
	 * @return the ID for this gen element
	 */
	public String getBuilderId();
	
	/** 
	 * Answers the domain object associated with this GenElement.
	 * @return the associated domainObject
	 */
	public Object getDomainObject();
	
	/**
	 * Adds a child GenElement to this GenElement using type, name, id and
	 * domainObject.
	 * @param name
	 *            the name of the child
	 * @param type
	 *            the type of the child
	 * @param id
	 *            the id of the corresponding source node for the child
	 * @param domainObject
	 *            the domainObject associated with the child
	 * @return the new generation element
	 */
	public GenElement addChildDomainObject(String name, String type, String id,
			Object domainObject);

	/**
	 * Adds a child GenElement to this GenElement.
	 * 
	 * @param element
	 *            the child to add
	 */
	public GenElement addChildElement(GenElement element);

	/**
	 * Answers the domain object for the specified child GenElement.
	 * 
	 * @param name
	 *            name of the child GenElement to get domain object for
	 * @param type
	 *            type of the child GenElement to get domain object for
	 * @return domain object associated with the named/typed child GenElement
	 */
	public Object getChildDomainObject(String name, String type);
	
	/**
	 * Answers a child GenElement instance for the specified name and type.
	 * 
	 * @param name
	 *            of the child GenElement to get
	 * @param type
	 *            of the child GenElement to get
	 * @return GenElement with the specified name and type
	 */
	public GenElement getChildElement(String name, String type);

	/**
	 * Answers a collection of associated domain objects for the child
	 * GenElements of the specified type.
	 * 
	 * @param type
	 *            of the child GenElements to get associated domain objects for
	 * @return iterator over associated domain objects.
	 */
	public Iterator getChildDomainObjects(String type);

	/**
	 * Answers a collection of child GenElements of the specified type.
	 * 
	 * @param type
	 *            of the child GenElements to return
	 * @return a collection of child GenElements
	 */
	public Collection getChildElements(String type);

	/**
	 * Answers a list of all possible child types
	 * @return collection containing all child types
	 */
	public Collection getChildTypes();

	/**
	 * Removes a child GenElement with the specifed type and name.
	 * 
	 * @param name
	 *            of the child GenElement to remove
	 * @param type
	 *            of the child GenElement to remove
	 */
	public void removeChildElement(String name, String type);
	
	/**
	 * Removes a child GenElement.
	 * 
	 * @param child
	 *            the child GenElement to remove
	 */
	public void removeChildElement(GenElement child);

	/**
	 * Answers true if the element is hidden.
	 * 
	 * @return true if the element is hidden
	 */
	public boolean getIsHidden();

	/**
	 * Sets whether the element should be hidden or not.
	 * 
	 * @param isHidden
	 *            whether the element should be hidden or not.
	 */
	public void setIsHidden(boolean isHidden);
}
