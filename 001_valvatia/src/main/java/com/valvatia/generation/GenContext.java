package com.valvatia.generation;

/**
 * Provides context for generation. This includes the model data that is to be
 * generated, and any pertinent session information.
 */

public interface GenContext
{
	/**
	 * Answers the container providing the model data to be generated.
	 * 
	 * @return the container representing the model being generated
	 */

	public GenContainer getGenContainer();

	/**
	 * Answers whether the the builder is executing within the context of the Studio.
	 * This could be Studio development or Studio simulation.
	 * 
	 * @return 	true if the builder is being executed in Studio, either
	 * 			in development mode or simulation mode.
	 */

	public boolean isDesignTime();

	/**
	 * Answers a new BuilderInputs instance.
	 * 
	 * @return the new builder inputs
	 */

	public BuilderInputs makeBuilderInputs();

	
	/**
	 * Invokes a builder with the given inputs.
	 * 
	 * @param call
	 *            the builder call to execute
	 * @param builderDefID
	 *            the builderID associated with the builder call
	 * @param inputs
	 *            the inputs to the builder call.
	 */

	public void invokeBuilder(BuilderCall call, String builderDefID, BuilderInputs inputs);

	/**
	 * Answers the current generation phase.
	 * 
	 * <ul>
	 * <li>Construction</li>
	 * <li>PostConstruction</li>
	 * <li>Modification</li>
	 * <li>Validation</li>
	 * <li>Process</li>
	 * <li>Externalize</li>
	 * </ul>
	 */

	public String getGenerationPhase();

	public void deferBuilderCall(String uriID, BuilderCall buildercall);

	public Object getClassInstance(String className);

	public ProfileData getProfileData();

	public Object getAttribute(String attribute);

	public void setAttribute(String attribute, Object object);

	//
	// Generation phases
	//
	public static final String PHASE_CONSTRUCTION = "Construction";
	/**
	 * These are the phase strings answered by getGenerationPhase and passed to
	 * GenHandler.phaseComplete. They are declared in the order listed for getGenerationPhase.
	 */
	public static final String PHASE_POSTCONSTRUCTION = "PostConstruction";
	public static final String PHASE_MODIFICATION = "Modification";
	public static final String PHASE_VALIDATION = "Validation";
	public static final String PHASE_PROCESS = "Process";
	public static final String PHASE_EXTERNALIZE = "Externalize";

	// Well-known dependency types:
	public static final String DEPTYPE_FILE = "File";
	/**
	 * Values for the type argument of addDependency.
	 */
	public static final String DEPTYPE_MODEL = "Model";
	public static final String DEPTYPE_CLASS = "Class";

	/**
	 * Answers a reference to the GenerationSource for the current model.
	 * 
	 * @return the GenerationSource for the current model
	 */

	public GenerationSource getSourceModel();

	/**
	 * Adds a dependency. This is used for indicating when a
	 * domain object needs to be regenerated when the dependency changes.
	 * 
	 * @param type
	 *            the type of dependency (DEPTYPE_FILE, DEPTYPE_MODEL,
	 *            DEPTYPE_CLASS)
	 * @param name
	 *            the fully qualified name of the dependency
	 */

	public void addDependency(String type, String name);

	/**
	 * Adds a property to the external model.
	 * 
	 * @param node the property name
	 * @param value the property value
	 */
	public void addExternalModelProperty(String node, String value);

	/**
	 * Answers the builder call currently being executed.
	 * 
	 * @return the current builder call
	 */
	public BuilderCall getCurrentBuilderCall();
}
