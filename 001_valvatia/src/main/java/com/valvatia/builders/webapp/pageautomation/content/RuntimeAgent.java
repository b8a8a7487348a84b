package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Runtime-specific part of page generation. PageReference calls prepareToGenerateJSP before its
 * own JSP generation, then invokeAttributeSequencer once per "sequence_" attribute.
 */
public interface RuntimeAgent {
	// Default form tag description
	public static final FormTagInfo defaultFormTagInfo = new FormTagInfo("form", false, "name");

	public void insertText(IXml insertionPoint, String text, Element data, GenContext genContext);

	/**
	 * Returns generated source text for a call to methodName with the given argument expressions.
	 */
	public String createMethodCallCode(String methodName, String[] arguments);

	/**
	 * Generate the JSP for the Container.
	 *
	 * @param container The Container whose JSP we are generating.
	 * @param genContext The GenContext upon which we are operating.
	 * @param nameMorphSuffixForLabels The Name Morph Suffix applied to labels.
	 * @return <code>true</code> if the JSP was generated successfully, false if not.
	 */
	public boolean generateJSP(Container container, GenContext genContext, String nameMorphSuffixForLabels);

	/**
	 * Generate the JSP for a Leaf.
	 *
	 * @param leaf The Leaf whose JSP we are generating.
	 * @param genContext The GenContext upon which we are operating.
	 * @param parentNameMorphSuffix The Name Morph Suffix that should be applied
	 * 				to Leaf labels, as computed by the parent Container.
	 * @return <code>true</code> if the JSP was generated successfully, false if not.
	 */
	public boolean generateJSP(Leaf leaf, GenContext genContext, String parentNameMorphSuffix);

	public void prepareToGenerateJSP(PageReference pageReference, GenContext genContext);
	// Called before generateJSP is invoked, so that event handlers and other
	// page-oriented content can be set up.

	public boolean generateNode(Container container, IXml parentNode, int displayMode);
	
	/**
	 * Construct a horizontal table for the Container without a sample.
	 *
	 * @param container The Container to expand.
	 * @param parentNode The XML node that will receive this Container's content.
	 * @return <code>true</code> if the Container constructed properly, <code>false</code> if not.
	 */
	public boolean constructHorizontalTableWithoutSample(Container container, IXml parentNode);

	/**
	 * Returns whether or not the method for accessing data (getters/setters) should be created.
	 */
	public boolean createDataAccessorMethod();

	/**
	 * Generate the necessary JSP code for client paging. We assume here
	 * that the necessary JavaScript resources have already been created before
	 * this method is invoked.
	 *
	 * @param repeater Repeater for which we are to configure client paging.
	 * @param genContext GenContext.
	 * @param nameMorphSuffix The name morph suffix to apply to appropriate variables here.
	 * @return The JSP variable referencing the pager object that will allow access
	 * 				to the pager runtime object.
	 */
	public String invokePaging(Container repeater, GenContext genContext, String nameMorphSuffix);

	/**
	 * We assume that the necessary resources to support repeater functionality
	 * are already on the current page.
	 * 
	 * @param repeater
	 * @param genContext
	 * @param pageLocation
	 * @param nameMorphSuffix
	 */
	public void invokeRepeater(Container repeater, GenContext genContext, PageLocation pageLocation, String nameMorphSuffix);
	
	/**
	 * From PageReference, uniqueIdentifier is "sequence_" plus a letter. attrName has that prefix
	 * removed, and pageLocation points at the node that carried it.
	 */
	public void invokeAttributeSequencer(BuilderCall builderCall,
			GenContext genContext, 
			String uniqueIdentifier,
			PageLocation pageLocation, 
			String attrName,
			String value );
	
	/**
	 * We assume that the necessary resources to support column sorting
	 * are already on the current page.
	 * 
	 * @param factLeaf
	 * @param compositeColumnName
	 * @param genContext
	 */
	public void invokeColumnSorting(Leaf factLeaf, 
									String compositeColumnName,
									GenContext genContext);

	/**
	 * This overload names the calculator, its operation, argument and two columns, and the text
	 * around the result (as Leaf calls it and the agents implement it); the one below takes a
	 * calculator variable instead.
	 */
	public void invokeColumnCalculator(Leaf factLeaf, 
			String calculator,
			String operation,
			String argument,
			String column1,
			String column2,
			String textBefore,
			String textAfter,
			PageLocation pageLocation,
			GenContext genContext);

	public void invokeColumnCalculator(Leaf factLeaf, 
			String operator,
			String prettyNameForOperator,
			String nameForCalculation,
			PageLocation pageLocation,
			GenContext genContext);
	
	public void handleEmptyDataProcessing(
			Container parent, 
			GenContext genContext, 
			String loopPrimitive, 
			PageLocation pageLocation,
			PageLocation emptyPageLocation,
			String nameMorphSuffix);

	public void prepareForRepeatedInputFields(Container eachContainer, 
			GenContext genContext,
			PageLocation pageLocation,
			String nameMorphSuffix);

	/**
	 * Takes only the page reference, with no gen context.
	 */
	public void validatorAndFormatterProcessing(PageReference pageReference);
	
	public void provideAlternatingStylesOnTableRows(Container repeater, 
			GenContext genContext);

	/**
	 * Describes the tag and identifying attribute used to locate forms on generated pages.
	 */
	public FormTagInfo getFormTag();

	/**
	 * Generate the code for creating an error text
	 * that will include descriptions from all the validators associated
	 * with a specific leaf named Error.
	 * 
	 * @param errorBaseName The base name for the error.
	 */
	public void prepareCombinedErrorText(PageReference pageReference,
			GenContext genContext,
			String errorBaseName,
			IXml parent);
	/**
	 * 
	 * Configure the error variable on the page.
	 * 
	 * @param pageReference The Page Reference being generated.
	 * @param errorVariable The name of the error variable.
	 */
	public void constructErrorVariable(PageReference pageReference, String errorVariable);
	
	/**
	 * 
	 * Create the next action processing.
	 * 
	 * @param pageReference
	 * @param genContext
	 * @param bindingName
	 * @param buffer
	 * @param nextPage
	 */
	public void createNextAction(PageReference pageReference, GenContext genContext, String bindingName, IXml buffer, String nextPage);
	
	/**
	 * 
	 * Create a method to add rows.
	 * 
	 * @param container
	 */
	public void createAddRowMethod(Container container);

	/**
	 * 
	 * Create the remove row method.
	 * 
	 * @param container
	 * @param deleteMethodName
	 * @param deleteMethod Deletion method.
	 * @param sortData Whether the data is sorted.
	 * @param keyField Field to use as a key for deletion.
	 */
	public void createRemoveRowMethod(Container container,
			String deleteMethodName,
			int deleteMethod,
			boolean sortData,
			String keyField);

	/**
	 * Receives the container before it is used for generation.
	 */
	public void preprocessDataPageReference(Container container);

	public void finalProcessPage(PageReference pageReference, GenContext genContext);
	public int finalProcessPageTiming();
	
	/**
	 * The field defaults are always replaced by the only constructor.
	 */
	public class FormTagInfo {

	    //////////////////////////////////////////////////
	    //
	    // instance data for class
	    //
	    //////////////////////////////////////////////////

	    public String tagName = "form";

	    /**
	     * Do we write HTML that is case sensitive and pays
	     * particular attention to whether names are upper or lower
	     * case?
	     */
	    public boolean isCaseSensitive = false;

	    /**
	     * The attribute that identifies elements of interest on the page.
	     */
	    public String identifyingAttribute = "name";

	    //////////////////////////////////////////////////
	    //
	    // methods for the class
	    //
	    //////////////////////////////////////////////////
	    public FormTagInfo(String tagName, boolean isCaseSensitive, String identifyingAttribute) {
	    	this.tagName = tagName;
	    	this.isCaseSensitive = isCaseSensitive;
	    	this.identifyingAttribute = identifyingAttribute;
	    }
	}
	/**
	 * Values for createRemoveRowMethod's deleteMethod argument.
	 */
	public static final int	NO_DELETE_METHOD	= 0;
	public static final int	DELETE_METHOD_BYORDINAL	=1;
	public static final int	DELETE_METHOD_BYKEY	=2;
	/**
	 * Timing values, named to match finalProcessPageTiming.
	 */
	public static final int	fpptDURING_POSTCONSTRUCTION	=1;
	public static final int	fpptAFTER_POSTCONSTRUCTION	=2;
}
