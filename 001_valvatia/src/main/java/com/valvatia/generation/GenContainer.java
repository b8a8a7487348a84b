package com.valvatia.generation;

import java.util.Collection;
import java.util.List;

/**
 * Uniform view of a generation container, which is the "holding pen" for a 
 * model before generation.
 */
public interface GenContainer {

	/**
	 * Answers the root GenElement. Makes it possible to navigate the
	 * GenElements associated with this GenContainer.
	 * 
	 * @return the root generation element.
	 */
	public GenElement getRoot();

	/**
	 * The findElements overloads take the profile path either as a single string or as a List.
	 */
	public GenElement findSingleElement(String path);
	
	public Collection findElements(String profilePath);
	
	public Collection findElements(List profilePath);

	/**
	 * Answers the corresponding GenerationSource for this container. If the
	 * generation container does not use a GenerationSource, this method should
	 * return null.
	 * 
	 * @return the GenerationSource associated with this container.
	 */

	public GenerationSource getGenerationSource();

	/**
	 * Adds an exception to the running list of exceptions for this container.
	 * 
	 * @param exception
	 *            to put
	 */
	public void addException(Throwable exception);

	/**
	 * Answers a collection of exceptions associated with this container.
	 * 
	 * @return a collection of exceptions
	 */

	public Collection getExceptions();
}
