/*
 * Builds, at generation time, a hidden imported page of first, previous, next and last image
 * buttons and inserts it at the builder's page location. handleConstruction loads the shared
 * English resource bundle once and picks a unique base name. It then creates a resource variable,
 * the page, an XML variable of button image URLs, and a generated method run on page load. That
 * method copies the image XML, fills action URLs or swaps in disabled images according to the
 * paging assistant, and stores the result in a second variable that the buttons read through
 * ${Variables/...} references. With UsePagingLinks it installs paging links in the range
 * placeholder and returns; otherwise it generates a range-text method and binds a Text element to
 * its output.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.LocalizedResource;
import com.valvatia.builders.webapp.api.PagingLinks;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builderutilities.CodeFormatter;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 *  Creates paging buttons for use by one or more presentations
 *  of data on a web page.
 *
 */

public class PagingButtonsBuilder extends PagingBuilderBase implements IExemplar
{
	/**
	 * ResourceBundle name for resources used by this builder.
	 */
	public final static String RESOURCE_BUNDLE_NAME =
		"com.valvatia.builders.webapp.usertext.messages";

	/**
	 * Index order here must match the placeholders array and HOVER_KEYS, because the button loop
	 * uses one index i for all three.
	 */
	public final static String [] IMAGE_TYPES = 
		{ "First", "Prev", "Next", "Last" } ;
	/**
	 * Type plus position gives XML node names such as "FirstHover", and appending "ButtonImage"
	 * gives the matching builder input name.
	 */
	public final static String [] IMAGE_POSITIONS = 
		{ "Normal", "Hover", "Pressed" } ;
	/**
	 * State 0 is empty so enabled entries keep the position name; state 1 yields names like
	 * "FirstDisabled" that ignore the position.
	 */
	public final static String [] IMAGE_STATES = 
		{ "", "Disabled" } ;
	/**
	 * These indexes select entries in IMAGE_POSITIONS and IMAGE_STATES inside the image loops.
	 */
	public final static int NORMAL_POSITION_IX = 0 ;
	public final static int HOVER_POSITION_IX = 1 ;
	public final static int DOWN_POSITION_IX = 2 ;
	public final static int DISABLED_STATE_IX = 1 ;
		
	public final static String DEFAULT_HTML_URL =
		"/factory/pages/data_paging_buttons.html" ;
	
	/**
	 * Set in handleConstruction before any call to getResourceReference, which builds every
	 * resource reference from it.
	 */
	private String resourceVariableName ;
		
	private static final String RANGE_FORMAT_KEY = "default_range_format" ;
	private static final String FIRST_HOVER_KEY = "first_button_default_hover_text" ;
	private static final String PREV_HOVER_KEY = "prev_button_default_hover_text" ;
	private static final String NEXT_HOVER_KEY = "next_button_default_hover_text" ;
	private static final String LAST_HOVER_KEY = "last_button_default_hover_text" ;

	private static final String RANGE_FORMAT_RESOURCE_KEY =
 		"PagingButtons_" + RANGE_FORMAT_KEY ;
	/**
	 * Static cache filled by the first construction and shared by all later instances; it holds
	 * the English range format so a user's copy of it can be recognised.
	 */
	private static ResourceBundle defaultResourceBundle = null ;
	private static String defaultEnglishRangeFormatString = null ;
	
  /**
   * Order must stay aligned with IMAGE_TYPES, since HOVER_KEYS[i] supplies the default alt text
   * for button i.
   */
  private static final String [] HOVER_KEYS = new String [] {
		FIRST_HOVER_KEY,
		PREV_HOVER_KEY,
		NEXT_HOVER_KEY,
		LAST_HOVER_KEY 
  } ;
  
  
	/**
	 * Construct this builder instance.
	 */
	protected void handleConstruction()
	{
		// Only the first construction in the JVM loads the bundle; later ones reuse both static
		// fields.
		if (defaultEnglishRangeFormatString == null)
		{
			defaultResourceBundle = ResourceBundle.getBundle(
				RESOURCE_BUNDLE_NAME, Locale.ENGLISH) ;
			defaultEnglishRangeFormatString = defaultResourceBundle.getString(
				RANGE_FORMAT_RESOURCE_KEY) ;
		}

		String name = builderInputs.getString("Name", "PagingButtons") ;

		// Picks an unused name by appending a counter. For example, if "PagingButtonsPage" exists
		// it tries "PagingButtons1", then "PagingButtons2", and so on. The doubled plus is a unary
		// plus on the counter, so the result is still plain concatenation.
		int instanceNum = 1 ;
		while ( webApp.getPage(name+"Page") != null )
			name = builderInputs.getString("Name", "PagingButtons") +
				+ instanceNum++ ;

		String assistant = getAssistantName() ;

		boolean useLinks = builderInputs.getBoolean("UsePagingLinks", false) ;
		
		boolean submitForm = builderInputs.getBoolean("DoFormSubmission", false) ;
		
		// -----
		// Resources
		// -----

		LocalizedResource res = new LocalizedResource(
			builderCall,
			genContext) ;
		// Every later resource reference goes through this variable name, e.g.
		// "PagingButtonsResources".
		resourceVariableName = name + "Resources" ;
		res.setName( resourceVariableName ) ;
		res.setCreateVariableFromName( true ) ;
		res.setResourceBundleName( RESOURCE_BUNDLE_NAME ) ;
		res.invokeBuilder() ;

		// -----
		// Page
		// -----

		String pageName = name + "Page" ;
		String pageURL = builderInputs.getString(
			"HTMLPage", DEFAULT_HTML_URL ) ;
		
		ImportedPage page = new ImportedPage(builderCall,genContext) ;
		page.setName(pageName) ;
		page.setURL(pageURL) ;
		page.setAbsoluteURLs(
			builderInputs.getBoolean("AbsoluteURLs", true)) ;
		page.invokeBuilder() ;
		
		// The imported page is hidden and reaches the output only through the InsertedPage placed
		// at pageLocation.
		webApp.getPage(pageName).setHidden(true) ;

		InsertedPage insPg = new InsertedPage( builderCall, genContext ) ;
		insPg.setPageLocation(pageLocation) ;
		insPg.setPage( pageName ) ;
		insPg.setContainActions(true) ;
		insPg.invokeBuilder() ;

		addVisibilityControl() ;

		// --- Variable to hold the button images data
		
		String imgVarName = name + "ButtonImages" ;
		Variable imgVar = webApp.addVariable( imgVarName, "XMLData" ) ;
		imgVar.setHidden( true ) ;
		imgVar.setPersistFlag(2) ;

		IXml imgData = XmlUtil.create( "ImageData" ) ;

		// Fills nine image entries per button type, one per position and state, plus an Action
		// entry. For First with no inputs: FirstNormal and FirstHover get
		// /factory/images/paging/firstpg.jpg, FirstPressed gets firstpg_dn.jpg, and FirstDisabled
		// gets firstpg_disabled.jpg.
		for ( int iType = 0; iType < IMAGE_TYPES.length; iType++ )
		{
			String normalInput
				= IMAGE_TYPES[iType] + IMAGE_POSITIONS[NORMAL_POSITION_IX]
					+ "ButtonImage" ;
			String normalImage = builderInputs.getString( normalInput, null ) ;
			// A non-empty normal image becomes the default for every entry of that type, including
			// pressed and disabled, unless an entry has its own input.
			boolean hasDefaultImage = (null != normalImage) &&
				(normalImage.length() > 0) ;

			for ( int iPos = 0; iPos < IMAGE_POSITIONS.length; iPos++ )
			{
				String nodeName = IMAGE_TYPES[iType] + IMAGE_POSITIONS[iPos] ;

				for ( int iState = 0; iState < IMAGE_STATES.length; iState++ )
				{				
					String baseImg = IMAGE_TYPES[iType].toLowerCase() + "pg" ;
					
					// In the disabled state the node name drops the position, so "FirstDisabled"
					// is written once per position with the same value.
					if ( iState == DISABLED_STATE_IX )
					{
						nodeName = IMAGE_TYPES[iType] + IMAGE_STATES[iState] ;
						baseImg += "_disabled" ;
					}
					else if ( iPos == DOWN_POSITION_IX )
					{
						baseImg += "_dn" ;
					}
					String defaultImg ;
					if ( hasDefaultImage )
					{
						defaultImg = normalImage ;
					}
					else
					{
						defaultImg =
							"/factory/images/paging/" + baseImg + ".jpg" ;
					}
					String inputName = nodeName + "ButtonImage" ;
					String imageName = builderInputs.getString( inputName,
						defaultImg ) ;

					imgData.setText( nodeName, imageName ) ;
				}
			}
			
			// This will get keyed on directly by the image buttons, so they
			// need to have default data in them. Otherwise, it'll get filled
			// in at run-time.

			String actionNodeName = IMAGE_TYPES[iType] + "Action" ;
			// The placeholder action stays in the generated data when the assistant has no page in
			// that direction, because the update method sets action URLs only in that case.
			imgData.setText( actionNodeName, "javascript:void 0" ) ;
		}
		
		imgVar.setValue( imgData ) ;
		
		// --- Create the button data variable
		
		String buttonDataVarName = name + "ButtonData" ;
		// Left empty here and filled on each page load by the generated update method. The buttons
		// and range text read from this variable, not from the image variable.
		Variable buttonDataVar = webApp.addVariable( buttonDataVarName,
			"XMLData" ) ;
		buttonDataVar.setHidden(true) ;
		
		// --- Create the method
		
		String updateDataMethod = name + "UpdateButtonData" ;
		Method m = webApp.addMethod( updateDataMethod ) ;
		m.setHidden(true) ;
		m.setReturnType("void") ;
		m.addImport("com.valvatia.builders.webapp.*") ;
		CodeFormatter cf = new CodeFormatter() ;
		cf.addLine( "{" ) ;
		// The generated code looks up the assistant by name at run time and clones the image XML,
		// so edits for one request leave the stored defaults unchanged.
		cf.addLine( "PagingAssistant asst = (PagingAssistant)webAppAccess.getVariables().getObject(\""
			+ assistant + "\");" ) ;
		cf.addLine( "IXml pagingData = webAppAccess.getVariables().getXml(\""
			+ imgVarName + "\").cloneElement();" ) ;
		
		// With a previous page available, First and Prev get real action URLs. Otherwise all three
		// positions show the Disabled image and the action keeps its placeholder.
		cf.addLine( "if (asst.hasPreviousPage()) {" ) ;

		
		cf.addLine( "pagingData.setText(\"FirstAction\", webAppAccess.getActionURL(\""
			+ assistant + ".firstPage\"));" ) ;
		cf.addLine( "pagingData.setText(\"PrevAction\", webAppAccess.getActionURL(\""
			+ assistant + ".previousPage\"));" ) ;
		cf.addLine( "}" ) ;
		cf.addLine( "else {" ) ;
		cf.addLine( "pagingData.setText(\"FirstNormal\", pagingData.getText(\"FirstDisabled\"));" ) ;
		cf.addLine( "pagingData.setText(\"FirstPressed\", pagingData.getText(\"FirstDisabled\"));" ) ;
		cf.addLine( "pagingData.setText(\"FirstHover\", pagingData.getText(\"FirstDisabled\"));" ) ;
		cf.addLine( "pagingData.setText(\"PrevNormal\", pagingData.getText(\"PrevDisabled\"));" ) ;
		cf.addLine( "pagingData.setText(\"PrevHover\", pagingData.getText(\"PrevDisabled\"));" ) ;
		cf.addLine( "pagingData.setText(\"PrevPressed\", pagingData.getText(\"PrevDisabled\"));" ) ;
		cf.addLine( "}" ) ;

		// Same pattern for Next and Last, driven by hasNextPage.
		cf.addLine( "if (asst.hasNextPage()) {" ) ;
		cf.addLine( "pagingData.setText(\"LastAction\", webAppAccess.getActionURL(\""
			+ assistant + ".lastPage\"));" ) ;
		cf.addLine( "pagingData.setText(\"NextAction\", webAppAccess.getActionURL(\""
			+ assistant + ".nextPage\"));" ) ;
		cf.addLine( "}" ) ;
		cf.addLine( "else {" ) ;
		cf.addLine( "pagingData.setText(\"LastNormal\", pagingData.getText(\"LastDisabled\"));" ) ;
		cf.addLine( "pagingData.setText(\"LastPressed\", pagingData.getText(\"LastDisabled\"));" ) ;
		cf.addLine( "pagingData.setText(\"LastHover\", pagingData.getText(\"LastDisabled\"));" ) ;
		cf.addLine( "pagingData.setText(\"NextNormal\", pagingData.getText(\"NextDisabled\"));" ) ;
		cf.addLine( "pagingData.setText(\"NextHover\", pagingData.getText(\"NextDisabled\"));" ) ;
		cf.addLine( "pagingData.setText(\"NextPressed\", pagingData.getText(\"NextDisabled\"));" ) ;
		cf.addLine( "}" ) ;
		
				
		// The FormatRangeText method exists only in the non-links path below, so the call must be
		// emitted only when links are off.
		if (! useLinks)
			cf.addLine( "pagingData.setText(\"FormatRangeText\", (String)" + name + "FormatRangeText(webAppAccess));" ) ;
			
		cf.addLine( "webAppAccess.getVariables().setXml(\"" + buttonDataVarName + "\", pagingData);" ) ;
		cf.addLine( "}" ) ;

		m.setBody( cf.toString() ) ;
		m.addImport( "com.valvatia.builders.webapp.methods.PagingAssistant" ) ;

		// Running the update on page load makes the button data reflect the assistant's current
		// page before the buttons render.
		webApp.getPage(pageName).addEventListener(
			"OnPageLoad", updateDataMethod ) ;

		// --- Now we create the image buttons
		
		String [] placeholders = new String [] {
			"firstbtn", "prevbtn", "nextbtn", "lastbtn" } ;
			
		// Prefix for run-time references, e.g. "${Variables/PagingButtonsButtonData/FirstNormal}".
		String varPfx = "${Variables/" + buttonDataVarName + "/" ;

		for (int i = 0 ; i < placeholders.length ; ++i)
		{
			ImageButton btn = new ImageButton(builderCall,genContext) ;
			btn.setPageLocation("Page " + pageName + " NameSearch " +
				placeholders[i]) ;

			// The action is read from the per-request button data, so the same button switches
			// between a real URL and the placeholder.
			btn.setAction(varPfx+IMAGE_TYPES[i] + "Action}") ;
			if (submitForm)
				btn.setActionType("form") ;
			else
				 btn.setActionType("link") ;
				 
			btn.setIsModelAction(false) ;
			
			btn.setImage(varPfx+IMAGE_TYPES[i] + "Normal}") ;
			
			btn.setHoverImage(varPfx+IMAGE_TYPES[i] + "Hover}") ;
			btn.setPressedImage(varPfx+IMAGE_TYPES[i] + "Pressed}") ;
			
			IXml attrs = XmlUtil.create("HTMLAttributes") ;
			
			String altInput
				= IMAGE_TYPES[i] + "ImageAltText" ;
			// Without an alt text input, the alt attribute becomes a reference to the localized
			// hover text for this button.
			String altText = builderInputs.getString( altInput,
				getResourceReference( HOVER_KEYS[i] ) ) ;

			attrs.setText("alt", altText);
			
			String widthInput
				= IMAGE_TYPES[i] + "ImageWidth" ;
			String widthText = builderInputs.getString( widthInput, "" ) ;
			// Width and height attributes are added only when an input is non-empty; otherwise
			// they are left out entirely.
			if ( widthText != null && widthText.length() > 0 )
			{
				attrs.setText("width", widthText);
			}
				
			String heightInput
				= IMAGE_TYPES[i] + "ImageHeight" ;
			String heightText = builderInputs.getString( heightInput, "" ) ;
			if ( heightText != null && heightText.length() > 0 )
			{
				attrs.setText("height", heightText);
			}
				
			btn.setHTMLAttributes( attrs ) ;
			
			btn.invokeBuilder() ;
		}
		
		// This branch returns early, so no range method is generated and the update method above
		// skips its FormatRangeText line.
		if (useLinks)
		{
			// Since we're using HTML Data Paging Links, we need to go ahead
			// and install one or more hyperlinks at the point specified
			// by the 'range' placeholder.
			
			String linkTgtLoc = "Page " + pageName + " NameSearch range" ;

			
			// Make sure the placeholder is empty
			
			Text clearTxt = new Text(builderCall,genContext) ;
			// The placeholder's contents are cleared first so the links replace any text the
			// imported page put there.
			clearTxt.setPageLocation(linkTgtLoc) ;
			clearTxt.setText("") ;
			clearTxt.setReplaceContents(true) ;
			clearTxt.invokeBuilder() ;
			
			// Now install the Data Paging Links
			
			PagingLinks links = new PagingLinks(builderCall,genContext ) ;
			links.setPageLocation(linkTgtLoc) ;
			links.setAssistantName(assistant) ;
			// A missing MaxLinks input is passed on as null.
			links.setMaxLinks( builderInputs.getString( "MaxLinks", null ) ) ;
			links.setOverrideLinkText(true) ;
			links.invokeBuilder() ;
			
			return ;
		}
		
		// Grab our format string from the options if it's there,
		// otherwise we'll use the resource value as the default. If the
		// user selects the default English format string (we can detect
		// it and reject it), then we'll replace it with the current
		// Locale's string.
		
		String defaultRangeRef = getResourceReference( RANGE_FORMAT_KEY ) ;
		
		String rangeFormat = builderInputs.getString( "RangeTextFormat",
			defaultRangeRef ) ;
		// A blank or whitespace-only input falls back to the localized resource reference.
		if ( rangeFormat == null || rangeFormat.trim().length() == 0 )
		{
			rangeFormat = defaultRangeRef ;
		}
				
		// If the input is exactly the English default text, it is swapped for the resource
		// reference so the current locale's format is used instead.
		if ( rangeFormat.equals( defaultEnglishRangeFormatString ) )
		{
			rangeFormat = defaultRangeRef ;
		}
		
		// Add a method that generates the full range text
		
		Method formatRange = webApp.addMethod( name + "FormatRangeText" ) ;
		formatRange.setHidden(true) ;
		formatRange.setReturnType("String") ;
		formatRange.addImport( "com.valvatia.builders.webapp.methods.PagingAssistant" ) ;
		formatRange.addLine( "{" ) ;
		// The generated method casts the named assistant and returns its formatted range text. A
		// failure with the chosen format is retried with the default resource format.
		formatRange.addLine(
			StringUtil.strcat( "PagingAssistant asst = (PagingAssistant)webAppAccess.getVariables().getObject(\"",
				assistant,
				"\");" ) ) ;
		// Try and format the range text using the selected range format string
		formatRange.addLine(
			StringUtil.strcat( "try { return asst.formatRangeText(", generateIndirectReference(rangeFormat, "String"), "); }" ) ) ;
		// If that fails, do it again, but this time use the default range format.
		formatRange.addLine(
			StringUtil.strcat( "catch (Exception bogusFormat) { return asst.formatRangeText(", generateIndirectReference(defaultRangeRef, "String"), "); }" ) ) ;
		formatRange.addLine( "}" ) ;
		
		// Now we need to install the range text

		Text range = new Text(builderCall,genContext) ;
		// The range placeholder element itself is replaced by the formatted text from the button
		// data.
		range.setPageLocation("Page " + pageName + " NameSearch range");
		range.setText("${Variables/" + buttonDataVarName + "/FormatRangeText}") ;
		range.setReplaceTargetElement(true);
		range.invokeBuilder() ;
	}
	
	private String getResourceReference( String key )
	{
		// For key "default_range_format" and name "PagingButtons" this gives
		// "${Variables/PagingButtonsResources/PagingButtons_default_range_format}", the same key
		// pattern as RANGE_FORMAT_RESOURCE_KEY.
		return StringUtil.strcat( "${Variables/", resourceVariableName,
			"/PagingButtons_", key, "}" ) ;
	}
	
	/*
	 * @see com.valvatia.util.IExemplar#newInstance()
	 */
	public Object newInstance()
	{
		// Returns a fresh, unconstructed builder; the static resource cache is still shared with
		// other instances.
		return new PagingButtonsBuilder();
	}
}
