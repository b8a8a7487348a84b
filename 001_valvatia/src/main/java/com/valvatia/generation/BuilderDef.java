package com.valvatia.generation;

import com.valvatia.util.IXml;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * BuilderManager caches each def under getID, both in the all-builders map and in each domain map
 * named by getDomainNames. It also keys the readable-name map by getName. On update, the old def's
 * name and domains are removed first, so a renamed def, or one that left a domain, no longer
 * appears under the old key.
 */
public interface BuilderDef {
	/**
	 * The readable name is a map key in BuilderManager, so two defs with the same name replace
	 * each other in that map.
	 */
	public String getName();

	/**
	 * Answer the identifier for this builder definition.
	 * 
	 * @return the identifier
	 */
	public String getID();

	/**
	 * Answer a datablock associated with the builder definition. Datablocks are
	 * represented by a name and the data of the datablock.
	 * 
	 * @param id
	 *            the identifier of the data block to retrieve
	 * @return the data pertaining to the identifier
	 */
	public String getBuilderDataString( String id);

	/**
	 * Answer a datablock associated with the builder definition. Datablocks are
	 * represented by a name and the data of the datablock.
	 * 
	 * @param id
	 *            the identifier of the data block to retrieve
	 * @return the data pertaining to the identifier
	 */
	public IXml getBuilderDataXml( String id);

	/**
	 * Answer a description of the builder's behavior.
	 * 
	 * @returns builder description
	 */

	public String getDescription();

	/**
	 * Answer the factory version required by this builder definition.
	 * 
	 * @return version for this builder definition
	 */
	public String getRequiredFactoryVersion();

	/**
	 * Answer the help file for this builder.
	 * 
	 * @return the help file for the builder
	 */
	public String getHelpFile();

	/**
	 * Answer the name of the generation handler class used by this builder.
	 * 
	 * @return the name of the generation class
	 */
	public String getGenHandlerClassName();

	/**
	 * Answer the <code>coordinator</code> class name used by this builder.
	 * 
	 * 
	 */

	public String getCoordinatorClassName();

	/**
	 * Answers an iterator over the domains that this builder definition belongs
	 * to.
	 * 
	 * @return an Iterator over the list of domains for this builder instance.
	 */

	public Iterator getDomainNames();

	/**
	 * Answers the category name for this builder definition
	 * 
	 * @return the category
	 */

	public String getCategory();

	/**
	 * Answers a list of input definitions for this builder definition
	 * 
	 * @return a List of input definitions
	 */

	public List getInputDefinitons();

	/**
	 * Answers a input definition for the given input ID
	 * 
	 * @param id
	 *            the ID
	 * @return an input definition
	 */

	public BuilderInputDefinition getInputDefinition( String id);

	/**
	 * Answers a map of the group definitions for this builder.
	 * 
	 * @return A map of group definitions.
	 */
	public Map getGroupDefinitons();

	/**
	 * Answers the group definition for the given ID.
	 * 
	 * @param id
	 *            the ID
	 * @return the group definition.
	 */
	public GroupDefinition getGroupDefinition( String id);

	/**
	 * Answers a list of page definitions for this builder definition
	 * 
	 * @return a List of page definitions
	 */

	public List getPageDefinitons();
	
	/**
	 * Answers the page definition for the given page name.
	 * 
	 * @param id
	 *            the ID
	 * @return The page definition.
	 */

	public PageDefinition getPageDefinition( String id);

}
