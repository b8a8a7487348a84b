package com.valvatia.generation;

/**
 * Defines an interface used by Builders to generate from a model.
 */
public interface GenHandler {

	/**
	 * Initializes the generation handler for a particular invocation of a
	 * builder
	 * 
	 * @param context
	 *            the GenContext for the framework that will be doing the
	 *            generation
	 * @param container
	 *            the GenContainer from which model data is accessed
	 * @param call
	 *            the BuilderCall being executed
	 */

	public void initialize(GenContext context, GenContainer container, BuilderCall call);

	/**
	 * Informs the builder (for the implementation of this interface) that a
	 * phase of the generation framework has completed
	 * 
	 * @param phase
	 *            the phase which has completed. (Construction, PostConstruction,
	 *            Modification, Validation, Process, Externalize.)
	 * @param errors
	 *            true if the build has errors
	 */

	public void phaseComplete(String phase, boolean errors);

	/**
	 * Generates the type of output specified by the builder. Specific data about
	 * the particular builder invocation is passed through the BuilderCall
	 * 
	 * @param call
	 *            the BuilderCall being executed
	 */
	public void doBuilderCall(BuilderCall call);
}
