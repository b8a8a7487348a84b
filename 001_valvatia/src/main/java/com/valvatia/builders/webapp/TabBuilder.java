/*
 * Generates a tab navigation control in a web application model by driving other builders rather
 * than writing HTML itself. doBuilderCall defers itself out of the Construction phase and then
 * runs five steps in order. It sets up a shared TabHelper variable, imports and inserts a base
 * HTML page, and adds a repeated region over the source data with loop and counter variables. It
 * then adds an optional selected-tab variable with a setter method, and finally the tab controls
 * for one of three tab types: text with an onClick on the cell, image buttons, or links. Every
 * later control is placed through page locations that search the imported page (named after the
 * control) for the tags TabItemRepeat, TabItemCell and TabItemText. Selected-state styles and
 * images come from generated method calls that hand TabHelper the selected value, the unselected
 * value, the selected tab id and the current item's id.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.HTMLEventAction;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppImpl;

/**
 * Tab navigation controls with one of three different styles:
 * Images, text with styles, and hyperlinks.
 * 
 */

public class TabBuilder implements WebAppControlBuilder {
	/**
	 * Default base pages, used only when the BasePage input is empty; addBaseNavigationPage picks
	 * between them by orientation.
	 */
	public static final String BASE_PAGE_HORIZONTAL = "factory/pages/tab_builder_horizontal.html";
	public static final String BASE_PAGE_VERTICAL = "factory/pages/tab_builder_vertical.html";
	
	/**
	 * Appended to the control name to form the loop variable name, for example "nav" gives
	 * "navLoopVar". Every ${Variables/...} reference built in this class repeats the same suffix,
	 * so the variable and those references must stay in step.
	 */
	public static final String LOOP_SUFFIX = "LoopVar";
	/**
	 * Appended to the control name for the String variable that holds the repeat count, for
	 * example "navLoopCounterVar".
	 */
	public static final String LOOP_COUNTER_SUFFIX = "LoopCounterVar";
	/**
	 * Assigned at the start of doBuilderCall and read by buildLabelIndirectReference, which takes
	 * no webApp parameter, so it must be set before any control is added.
	 */
	protected WebApp webApp;
	

	public TabBuilder() {
	}

	/**
	 * Keys of the builder call inputs; the same keys are read from BuilderInputs and handed to
	 * BuilderHelperUtil as helper property names.
	 */
	public interface Constants {
		// builder call inputs
		public String Name = "Name";
		public String PageLocation = "PageLocation";
		public String SourceData = "SourceData";
		public String TabIDElement = "TabIDElement";
		public String SelectedTabVariable = "SelectedTabVariable";
		public String TabType = "TabType";
		public String Orientation = "Orientation";
		public String LabelElement ="LabelElement";
		public String TabUnselectedStyle = "TabUnselectedStyle";
		public String TabSelectedStyle = "TabSelectedStyle";
		public String TextUnselectedStyle = "TextUnselectedStyle";
		public String TextSelectedStyle = "TextSelectedStyle";
		public String AltTextElement = "AltTextElement";
		public String ImageNameTip = "ImageNameTip";
		public String ImagePrefix = "ImagePrefix";
		public String ImageSuffix = "ImageSuffix";
		public String SelectedImageSuffix = "SelectedImageSuffix";
		public String HoverImageSuffix = "HoverImageSuffix";
		
		public String ActionType = "ActionType";
		public String ActionTypeUI = "ActionTypeUI";
		public String Action = "Action";
		public String IsModelAction = "IsModelAction";
		public String ActionURL = "ActionURL";
		public String Script = "Script";
		public String Form = "Form";
		public String InputMappings = "InputMappings";
		public String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
		public String Target = "Target";
		public String RenderOuterPage = "RenderOuterPage";
		public String BreakContainment = "BreakContainment";
		
		/**
		 * A non-empty BasePage replaces the orientation-based default page.
		 */
		public String BasePage = "BasePage";
		
		/**
		 * These three inputs only matter in buildLabelIndirectReference, where labels can be
		 * looked up in locale data instead of shown directly.
		 */
		public String TreatLabelsAsKeys = "TreatLabelsAsKeys";
		public String LocaleData = "LocaleData";
		public String PropertyPrefix = "PropertyPrefix";
	}
	// end interface Constants


	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall,
			BuilderInputs builderInputs, PageLocation pageLocation) {

		
		// Stored first because buildLabelIndirectReference, reached from several control steps,
		// reads this field instead of taking the webApp as an argument.
		this.webApp = webApp;
		// In the Construction phase nothing is generated; the call is queued for PostConstruction
		// and returns, so all the work below runs only on the deferred pass.
		if (genContext.getGenerationPhase().equals("Construction")) {
			genContext.deferBuilderCall("PostConstruction",
					builderCall);
			return;
		}
		try {
			// note that name is the name of the entire control
			String name = builderInputs.getString(TabBuilder.Constants.Name, null);
			String sourceData = builderInputs.getString(TabBuilder.Constants.SourceData, null);
			String selectedTabVariable = builderInputs.getString(TabBuilder.Constants.SelectedTabVariable, null);
			String orientation = builderInputs.getString(TabBuilder.Constants.Orientation, null);
			String basePage = builderInputs.getString(TabBuilder.Constants.BasePage, null);
			if ((name != null) && (name.length() == 0)) {
			}
			// The name prefixes every generated variable, method, page and builder name, so an
			// invalid name stops the call before anything is added.
			if (!WebAppImpl.isValidName(name)) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
						Messages.getString("TabBuilder.Name_must_be_a_valid_Java_identifier._1")); //$NON-NLS-1$
				return;
			}
			// Later steps depend on earlier ones: page locations search the page imported under
			// this name, and the image and style method calls refer to the TabHelper variable and
			// to the loop and selected-tab variables.
			makeHelper(builderInputs,webApp);
			addBaseNavigationPage(genContext,builderCall, name, orientation, basePage, pageLocation);
			addRepeatedRegion(genContext,webApp,builderCall, name, sourceData);
			addSelectedTabVariable(genContext,webApp,builderCall, name, selectedTabVariable);
			addTabControls(genContext,webApp,builderCall,builderInputs, name);
		} catch (Exception e) {
			// Any exception is turned into an error message on the builder call instead of
			// propagating; steps that already ran before the failure are not undone here.
			e.printStackTrace();
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
		}
	}

	/**
	 * Gets the helper bean set up
	 * @param builderInputs
	 * @param webApp
	 */
	private void makeHelper(BuilderInputs builderInputs, WebApp webApp) {
		// TabHelper is shared by the whole web app; if it already exists this returns at once. A
		// second tab control in the same web app therefore reuses a helper configured from the
		// first call's inputs.
		Variable helper = webApp.getVariable("TabHelper");
		if (helper != null) {
			return;
		}
		// The helper is backed by the TabMethods class; each setHelperProperty call copies the
		// input of that name onto the helper.
		BuilderHelperUtil util = new BuilderHelperUtil(webApp,"TabHelper","com.valvatia.builders.webapp.methods.TabMethods", builderInputs);
		util.setHelperProperty(Constants.Name);
		util.setHelperProperty(Constants.PageLocation);
		// SourceData is registered as an indirect reference of type IXml rather than as a plain
		// property, so the helper receives the data the reference points at.
		util.addIndirectReference(Constants.SourceData, "IXml");
		util.setHelperProperty(Constants.TabType);
		util.setHelperProperty(Constants.Orientation);
		util.setHelperProperty(Constants.BasePage);
		util.setHelperProperty(Constants.TabSelectedStyle);
		util.setHelperProperty(Constants.TabUnselectedStyle);
		util.setHelperProperty(Constants.TextSelectedStyle);
		util.setHelperProperty(Constants.TextUnselectedStyle);
		util.setHelperProperty(Constants.ImagePrefix);
		util.setHelperProperty(Constants.SelectedImageSuffix);
		util.setHelperProperty(Constants.ImageSuffix);
		util.setHelperProperty(Constants.HoverImageSuffix);
		util.setHelperProperty(Constants.ActionType);
		
	}

	/**
	 * @param genContext
	 * @param builderCall
	 * @param name
	 * @param orientation
	 * @param basePage
	 * @param pageLocation 
	 */
	private void addBaseNavigationPage(GenContext genContext,
			BuilderCall builderCall, String name, String orientation, String basePage, PageLocation pageLocation) {
		// Example: with BasePage empty, an orientation of "Vertical" gives the vertical page; any
		// other value, including null, gives the horizontal page.
		String basePageURL = basePage;
		if ((basePageURL == null) || (basePageURL.length() == 0)) {
			basePageURL = BASE_PAGE_HORIZONTAL;
			if ("Vertical".equals(orientation)) {
				basePageURL = BASE_PAGE_VERTICAL;
			}
		}
		// The page is imported under the control's own name with absolute URLs, then inserted at
		// the caller's page location as name+"InsertedPage"; createPageLocation later targets the
		// page with this same name.
		ImportedPage importPage  = new ImportedPage(builderCall,genContext);
		importPage.setName(name);
		importPage.setURL(basePageURL);
		importPage.setAbsoluteURLs(true);
		importPage.invokeBuilder();
		InsertedPage insertedPage = new InsertedPage(builderCall,genContext);
		insertedPage.setName(name+"InsertedPage");
		insertedPage.setPage(name);
		insertedPage.setPageLocation(pageLocation);
		insertedPage.invokeBuilder();
	}

	/**
	 * @param genContext
	 * @param webApp
	 * @param builderCall
	 * @param name
	 * @param sourceData
	 */
	private void addRepeatedRegion(GenContext genContext,WebApp webApp,
			BuilderCall builderCall, String name, String sourceData) {
		// Only null is rejected here. An error is recorded and this method returns, but
		// doBuilderCall still goes on to the remaining steps.
		if (sourceData==null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Messages.getString("TabBuilder.Source_data_must_not_be_empty._2")); //$NON-NLS-1$
			return;
		}
		RepeatedRegion repeatedRegion = new RepeatedRegion(builderCall,genContext);
		repeatedRegion.setName(name+"RepeatedRegion");
		repeatedRegion.setSourceList(sourceData);
		// The loop variable, typed XMLData, holds the current item during the repeat; element
		// references such as ${Variables/navLoopVar/label} read from it.
		String loopVarName = addLoopVariable(webApp,name);
		repeatedRegion.setLoopVariable(loopVarName);
		String counterVarName = addLoopCounterVariable(webApp,name);
		repeatedRegion.setCountVariable(counterVarName);
		// The region repeats the element found by the TabItemRepeat tag, so the cell and text tags
		// inside it appear once per item.
		repeatedRegion.setPageLocation(createPageLocation(webApp,name,"TabItemRepeat"));
		repeatedRegion.invokeBuilder();
	}
	
	/**
	 * Add a variable to the webapp to store the XML loop item for the control
	 * @param webApp
	 * @param builderName prefix for the variable name
	 * @return the name of the variable
	 */
	private String addLoopVariable (WebApp webApp, String builderName) {
		// The name is derived only from the builder name, so label and image references can
		// rebuild it without being passed the variable.
		String loopVarName = builderName + LOOP_SUFFIX;
		webApp.addVariable (loopVarName, "XMLData");
		return loopVarName;
	}
	
	/**
	 * Add string variable to store the count of repeat iterations
	 * @param webApp
	 * @param builderName prefix for the variable names
	 * @return name of the counter variable
	 */
	public String addLoopCounterVariable (WebApp webApp, String builderName) {
		// Same naming scheme as the loop variable, but typed String.
		String loopVarName = builderName + LOOP_COUNTER_SUFFIX;
		webApp.addVariable (loopVarName, "String");
		return loopVarName;
	}
	
	/**
	 * Create a page location on the page of the given name that searches
	 * for the given tag name
	 * @param webApp
	 * @param builderName
	 * @param tag tag name to match
	 * @return
	 */
	private PageLocation createPageLocation(WebApp webApp, String builderName,
			String tag) {
		// Builds a location on the page named builderName, then narrows it with a NameSearch for
		// the tag. This is how every control in this class finds its tag in the imported page.
		PageLocation pl = PageLocationConstructor.createPageLocation(webApp,builderName);
		pl = PageLocationConstructor.addSearch(pl,"NameSearch",tag);
		return pl;
	}

	/**
	 * Add a variable to store the id of the selected tab, unless one already exists
	 */
	private void addSelectedTabVariable (GenContext genContext,WebApp webApp, BuilderCall builderCall,
			String name,String selectedTabVariable) {
		// Without a selected-tab variable no variable or setter method is added, and addStyles and
		// setImages later fall back to the unselected style and normal image.
		if ((selectedTabVariable==null)||(selectedTabVariable.length()==0)) {
			return;
		}
		// An existing variable of this name is reused as is; a String variable is created only
		// when none exists.
		Variable v = webApp.getVariable(selectedTabVariable);
		if (v==null)
			webApp.addVariable(selectedTabVariable, "String");
		addSetSelectedTabMethodCall(webApp,name,selectedTabVariable);
	}
	
	/**
	 * Adds a method call to set the currently selected tab.
	 * 
	 * @param webApp
	 * @param methodPrefix
	 * @param selectedTabVarName
	 */
	private void addSetSelectedTabMethodCall(WebApp webApp, String methodPrefix, String selectedTabVarName) {
		// Example: name "nav" gives "navSetSelectedTab". The method is generated only if no method
		// of that name exists yet.
		String methodName = new StringBuffer(methodPrefix).append("SetSelectedTab").toString(); //$NON-NLS-1$
        if (webApp.getMethod(methodName) == null) {
			Method method = webApp.addMethod(methodName);
			method.addArgument("tabID", "String");
			method.setReturnType("Object");

			StringBuffer methodBody = new StringBuffer();
			methodBody.append("{\n"); //$NON-NLS-1$
				methodBody.append("   Object returnValue = null;\n"); //$NON-NLS-1$
				// The generated body passes the variable's name as a string literal plus the tabID
				// argument to TabHelper.setSelectedTab and returns its result. For variable
				// "curTab" it calls callMethod("TabHelper.setSelectedTab", new Object []
				// {"curTab", tabID}).
				methodBody.append("   returnValue = webAppAccess.callMethod(\"TabHelper.setSelectedTab\", "); //$NON-NLS-1$
                methodBody.append("new Object [] {"); //$NON-NLS-1$
                methodBody.append("\""); //$NON-NLS-1$
                methodBody.append(selectedTabVarName);
                methodBody.append("\", ");//$NON-NLS-1$
                methodBody.append("tabID");//$NON-NLS-1$
                methodBody.append("});\n"); //$NON-NLS-1$
                methodBody.append("   return (Object) returnValue;\n"); //$NON-NLS-1$
			methodBody.append("}\n"); //$NON-NLS-1$

			method.setBody(methodBody.toString());
		}
	}

	
	
	/**
	 * @param builderInputs
	 */
	private void addTabControls(GenContext genContext, WebApp webApp, BuilderCall builderCall, 
			BuilderInputs builderInputs, String name) {
		// "Text" and "Images" are matched exactly and case-sensitively; any other value, including
		// null, builds link tabs.
		String tabType = builderInputs.getString(Constants.TabType, null);
		if ("Text".equals(tabType)) {
			addTextTabControls (genContext,webApp,builderCall,builderInputs,name);
		} else if ("Images".equals(tabType)) {
			addImageTabControls (genContext,webApp,builderCall,builderInputs,name);
		} else {
			addLinkTabControls (genContext,webApp,builderCall,builderInputs,name);  
			// Link tabs are the default
		}

	}
	
	/**
	 * @param builderInputs
	 * @param genContext
	 * @param webApp
	 * @param builderCall
	 */
	private void addImageTabControls(GenContext genContext, WebApp webApp, BuilderCall builderCall, 
			BuilderInputs builderInputs, String name) {
		// The action inputs read below mirror those in addOnClickAction and addLinkTabItem.
		// IsModelAction defaults to true and the other flags to false.
		String tabIDElement = builderInputs.getString(TabBuilder.Constants.TabIDElement, null);
		String altTextElement = builderInputs.getString(TabBuilder.Constants.AltTextElement, null);
		String actionType = builderInputs.getString(Constants.ActionType,null);
		String action = builderInputs.getString(Constants.Action,null);
		boolean isModelAction = builderInputs.getBoolean(Constants.IsModelAction,true);
		String actionURL = builderInputs.getString(Constants.ActionURL,null);
		String script = builderInputs.getString(Constants.Script,null);
		String form = builderInputs.getString(Constants.Form,null);
		IXml inputMappings = builderInputs.getXml(Constants.InputMappings,null);
		boolean earlyArgumentEvaluation = builderInputs.getBoolean(Constants.EarlyArgumentEvaluation,false);
		String target = builderInputs.getString(Constants.Target,null);
		boolean renderOuterPage = builderInputs.getBoolean(Constants.RenderOuterPage,false);
		boolean breakContainment = builderInputs.getBoolean(Constants.BreakContainment,false);
		ImageButton imageButton = new ImageButton(builderCall,genContext);
		imageButton.setAction(action);
		imageButton.setActionType(actionType);
		imageButton.setActionURL(actionURL);
		imageButton.setBreakContainment(breakContainment);
		imageButton.setEarlyArgumentEvaluation(earlyArgumentEvaluation);
		imageButton.setForm(form);
		// Input mappings are set only when the input is present; otherwise the button keeps its
		// own default.
		if (inputMappings != null)
			imageButton.setInputMappings(inputMappings.cloneElement());
		imageButton.setIsModelAction(isModelAction);
		imageButton.setName(name+"ImageButton");
		// The button is placed on the TabItemText tag inside the repeated region, so one button is
		// rendered per item.
		imageButton.setPageLocation(createPageLocation(webApp,name,"TabItemText"));
		imageButton.setRenderOuterPage(renderOuterPage);
		imageButton.setScript(script);
		imageButton.setTarget(target);
		// The normal, hover and pressed images are filled in by setImages from the prefix, the tab
		// id element and the suffixes.
		setImages(webApp,builderInputs,name,tabIDElement,imageButton);
		// The alt attribute is added only for a non-empty element name. Its value goes through
		// buildLabelIndirectReference, so it becomes a locale lookup when labels are treated as
		// keys.
		if ((altTextElement!=null)&&(altTextElement.length()>0)) {
			IXml attribs = XmlUtil.create("HTMLAttributes");
			attribs.addChildWithText("alt", buildLabelIndirectReference(name, altTextElement,builderInputs));
			imageButton.setHTMLAttributes(attribs);
		}
		imageButton.invokeBuilder();
	}

	/**
	 * @param webApp
	 * @param builderInputs
	 * @param name
	 * @param tabIDElement
	 * @param imageButton
	 */
	private void setImages (WebApp webApp, BuilderInputs builderInputs, String name, String tabIDElement, ImageButton imageButton) {
		// Each image reference is built as prefix + ${Variables/<name>LoopVar/<tabIDElement>} +
		// suffix, so the current item's id becomes part of the image file name.
		String selectedTabVariable = builderInputs.getString(Constants.SelectedTabVariable, null);
		String imagePrefix = builderInputs.getString (Constants.ImagePrefix, null);
		String imageSuffix = builderInputs.getString(Constants.ImageSuffix,null);
		String selectedImageSuffix = builderInputs.getString(Constants.SelectedImageSuffix,null);
		String hoverImageSuffix = builderInputs.getString(Constants.HoverImageSuffix,null);

		// set normal/selected image(s)
		if ((selectedTabVariable != null) && (selectedTabVariable.length() > 0) && (selectedImageSuffix!=null)&& (selectedImageSuffix.length()!=0) && !selectedImageSuffix.equals(imageSuffix)) {
			// set method call for image
			String normalImageRef = new StringBuffer().append(imagePrefix).append("${Variables/").
			append(name).append(LOOP_SUFFIX).append("/").append(tabIDElement).append("}").append(imageSuffix).toString();
			// Reached only when a selected-tab variable is set and the selected suffix is
			// non-empty and differs from the normal suffix. Example: prefix "img/", name "nav",
			// tabIDElement "id" and suffixes ".gif" and "_sel.gif" give
			// img/${Variables/navLoopVar/id}.gif for normal and
			// img/${Variables/navLoopVar/id}_sel.gif for selected.
			String selectedImageRef = new StringBuffer().append(imagePrefix).append("${Variables/").
			append(name).append(LOOP_SUFFIX).append("/").append(tabIDElement).append("}").append(selectedImageSuffix).toString();
			// Creates "navImageGetImage" for name "nav". The current item id is built through
			// buildLabelIndirectReference, so with TreatLabelsAsKeys on, the id compared against
			// the selected tab is the looked-up value.
			String imageMethodName = addGetImageMethodCall(webApp, new StringBuffer(name).append("Image").toString(),
					selectedImageRef, normalImageRef, new StringBuffer("${Variables/").append(selectedTabVariable).append("}").toString(), 
					buildLabelIndirectReference(name, tabIDElement,builderInputs));
			// The image is then resolved per item at run time through the generated method call
			// instead of a fixed reference.
			imageButton.setImage(new StringBuffer("${MethodCall/").append(imageMethodName).append("}").toString());

		} else {
			// no selected image: always use the normal image
			imageButton.setImage(new StringBuffer().append(imagePrefix).append("${Variables/").
					append(name).append(LOOP_SUFFIX).append("/").append(tabIDElement).append("}").append(imageSuffix).toString());
		}
		// optionally set hover, pressed image
		if ((hoverImageSuffix!=null) && (hoverImageSuffix.length()>0))
			imageButton.setHoverImage(new StringBuffer().append(imagePrefix).append("${Variables/").
					append(name).append(LOOP_SUFFIX).append("/").append(tabIDElement).append("}").append(hoverImageSuffix).toString());
		// The pressed image is set whenever a selected suffix is given, even without a
		// selected-tab variable; the hover image above likewise depends only on its own suffix.
		if ((selectedImageSuffix!=null)&&(selectedImageSuffix.length()!=0)) 
			imageButton.setPressedImage (new StringBuffer().append(imagePrefix).append("${Variables/").
					append(name).append(LOOP_SUFFIX).append("/").append(tabIDElement).append("}").append(selectedImageSuffix).toString());
	}

	/**
	 * Generate a method to get a tab image
	 * @param webApp
	 * @param methodPrefix
	 * @param selectedImage
	 * @param unselectedImage
	 * @param selectedItemVar
	 * @param currentItemVar
	 * @return the method call name
	 */
	public String addGetImageMethodCall(WebApp webApp, String methodPrefix, String selectedImage,
			String unselectedImage, String selectedItemVar, String currentItemVar) {
		// The four argument sources are added in a fixed order (selected image, unselected image,
		// selected tab id, current item id), which must match the parameter order of
		// TabHelper.getImage.
		String methodCallName = new StringBuffer(methodPrefix).append("GetImage").toString();
		ActionListAction action = webApp.addMethodCall(methodCallName, "TabHelper.getImage"); //$NON-NLS-1$
		action.addArgumentSource(webApp.generateIndirectReference(selectedImage, "String"));
		action.addArgumentSource(webApp.generateIndirectReference(unselectedImage, "String"));
		action.addArgumentSource(webApp.generateIndirectReference(selectedItemVar, "String"));
		action.addArgumentSource(webApp.generateIndirectReference(currentItemVar, "String"));
		return methodCallName;
	}

	/**
	 * Adds controls that show the text of the items, use an onClick action on the tab cell, and
	 * use CSS styles to make the selected item stand out.
	 * 
	 * @param builderInputs
	 * @param webApp
	 * @param genContext
	 * @param builderCall
	 */
	private void addTextTabControls(GenContext genContext, WebApp webApp, BuilderCall builderCall, 
			BuilderInputs builderInputs, String name) {
		// The order is cell style, onClick on the cell, text, then text style; both style steps go
		// through addStyles and are skipped when neither style is given.
		String tabUnselectedStyle = builderInputs.getString(TabBuilder.Constants.TabUnselectedStyle, null);
		String tabSelectedStyle = builderInputs.getString(TabBuilder.Constants.TabSelectedStyle, null);
		addStyles(genContext,webApp,builderCall,builderInputs,name,tabUnselectedStyle,tabSelectedStyle,"TabItemCell");
		addOnClickAction(genContext, webApp, builderCall, builderInputs, name);
		addTextTabItem(genContext,webApp,builderCall,builderInputs,name);
		String textUnselectedStyle = builderInputs.getString(TabBuilder.Constants.TextUnselectedStyle, null);
		String textSelectedStyle = builderInputs.getString(TabBuilder.Constants.TextSelectedStyle, null);
		addStyles(genContext,webApp,builderCall,builderInputs,name,textUnselectedStyle,textSelectedStyle,"TabItemText");
	}

	/**
	 * Add an item that shows text for a tab
	 * 
	 * @param builderInputs
	 * @param webApp
	 * @param genContext
	 * @param builderCall
	 */
	private void addTextTabItem(GenContext genContext,WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs,
			String name) {
		// The label comes from the element of the current loop item, or from a locale lookup when
		// labels are treated as keys.
		String labelElement = builderInputs.getString(TabBuilder.Constants.LabelElement, null);
		Text text = new Text(builderCall,genContext);
		text.setName(name+"Text");
		text.setPageLocation(createPageLocation(webApp,name,"TabItemText"));
		text.setText(buildLabelIndirectReference(name,labelElement,builderInputs));
		text.invokeBuilder();
	}

	/**
	 * Adds the Styles specified by the builderInputs.
	 * 
	 * @param builderInputs
	 * @param webApp
	 * @param genContext
	 * @param builderCall
	 * @param tagName
	 */
	private void addStyles(GenContext genContext, WebApp webApp, BuilderCall builderCall, 
			BuilderInputs builderInputs, String name, String unselectedStyle, 
			String selectedStyle, String tagName) {
		// The selected-tab variable and the tab id element are read here from the inputs rather
		// than passed in, so both style calls of a control use the same comparison.
		String selectedTabVariable = builderInputs.getString(TabBuilder.Constants.SelectedTabVariable, null);
		String tabIDElement = builderInputs.getString(TabBuilder.Constants.TabIDElement, null);
		// With both styles null, no class attribute is set on the tag.
		if ((selectedStyle == null) && (unselectedStyle==null))
			return; // nothing to do

		String attributeValue = "";
		// A generated method call is used only when a selected style exists, differs from the
		// unselected one, and a selected-tab variable is set. Otherwise the static unselected
		// style is used, which is null if only a selected style was given.
		if ((selectedTabVariable != null) && (selectedTabVariable.length() != 0) && (selectedStyle != null) && 
				(!selectedStyle.equals(unselectedStyle))) {
			// The method prefix combines the control name and tag, for example "navTabItemCell",
			// so the cell and text styles get separate method calls.
			String styleMethodName = addGetStyleClassMethodCall(webApp, new StringBuffer(name).append(tagName).toString(),
					selectedStyle, unselectedStyle, new StringBuffer("${Variables/").append(selectedTabVariable).append("}").toString(), 
					buildLabelIndirectReference(name, tabIDElement,builderInputs));
			attributeValue = new StringBuffer("${MethodCall/").append(styleMethodName).append("}").toString();
		}
		else {
			attributeValue = unselectedStyle;
		}
		// Sets the class attribute on every element matching the tag, which inside the repeated
		// region means once per item.
		AttributeSetter attribSetter = new AttributeSetter(builderCall,genContext);
		attribSetter.setAttributeName("class");
		attribSetter.setAttributeValue(attributeValue);
		attribSetter.setPageLocation(createPageLocation(webApp,name,tagName));
		attribSetter.invokeBuilder();
	}
	
	/**
	 * Generate a method to get a CSS style class name
	 * @param webApp
	 * @param methodPrefix
	 * @param selectedClass
	 * @param unselectedClass
	 * @param selectedItemVar
	 * @param currentItemVar
	 * @return the name of the generated method call
	 */
	private String addGetStyleClassMethodCall(WebApp webApp, String methodPrefix, String selectedClass,
			String unselectedClass, String selectedItemVar, String currentItemVar) {
		// Example: prefix "navTabItemText" gives "navTabItemTextGetStyleClass". Arguments go to
		// TabHelper.getStyleClass in the same order used for images: selected, unselected,
		// selected id, current id.
		String methodCallName = new StringBuffer(methodPrefix).append("GetStyleClass").toString();
		ActionListAction action = webApp.addMethodCall(methodCallName, "TabHelper.getStyleClass"); //$NON-NLS-1$
		action.addArgumentSource(webApp.generateIndirectReference(selectedClass, "String"));
		action.addArgumentSource(webApp.generateIndirectReference(unselectedClass, "String"));
		action.addArgumentSource(webApp.generateIndirectReference(selectedItemVar, "String"));
		action.addArgumentSource(webApp.generateIndirectReference(currentItemVar, "String"));
		return methodCallName;
	}
	
	

	/**
	 * sets the onClick event action based on builder inputs.
	 * @param builderInputs
	 * @param webApp
	 * @param genContext
	 * @param builderCall
	 */
	private void addOnClickAction(GenContext genContext, WebApp webApp, BuilderCall builderCall, 
			BuilderInputs builderInputs, String name) {
		// Reads the same action inputs and defaults as the image button and the link, so all three
		// tab types run the action the same way.
		String actionType = builderInputs.getString(Constants.ActionType,null);
		String action = builderInputs.getString(Constants.Action,null);
		boolean isModelAction = builderInputs.getBoolean(Constants.IsModelAction,true);
		String actionURL = builderInputs.getString(Constants.ActionURL,null);
		String script = builderInputs.getString(Constants.Script,null);
		String form = builderInputs.getString(Constants.Form,null);
		IXml inputMappings = builderInputs.getXml(Constants.InputMappings,null);
		boolean earlyArgumentEvaluation = builderInputs.getBoolean(Constants.EarlyArgumentEvaluation,false);
		String target = builderInputs.getString(Constants.Target,null);
		boolean renderOuterPage = builderInputs.getBoolean(Constants.RenderOuterPage,false);
		boolean breakContainment = builderInputs.getBoolean(Constants.BreakContainment,false);
		HTMLEventAction eventAction = new HTMLEventAction(builderCall,genContext);
		eventAction.setAction(action);
		eventAction.setActionType(actionType);
		eventAction.setActionURL(actionURL);
		eventAction.setBreakContainment(breakContainment);
		eventAction.setEarlyArgumentEvaluation(earlyArgumentEvaluation);
		// The handler is attached to onClick of the TabItemCell element, making the whole cell
		// clickable, while the text tab's label sits in TabItemText.
		eventAction.setEventName("onClick");
		eventAction.setForm(form);
		// The "AppendNew" setting decides how this handler combines with an onClick the tag may
		// already carry.
		eventAction.setHandleExisting("AppendNew");
		if (inputMappings != null)
			eventAction.setInputMappings(inputMappings.cloneElement());
		eventAction.setIsModelAction(isModelAction);
		eventAction.setName(name+"TabAction");
		eventAction.setPageLocation(createPageLocation(webApp,name,"TabItemCell"));
		eventAction.setRenderOuterPage(renderOuterPage);
		eventAction.setScript(script);
		eventAction.setTarget(target);
		eventAction.invokeBuilder();
	
	}
	
	/**
	 * Adds another type of control - links that run the configured action.  Uses styles
	 * to make the current item stand out.
	 * @param builderInputs
	 * @param webApp
	 * @param genContext
	 * @param builderCall
	 * @param name
	 */
	private void addLinkTabControls(GenContext genContext, WebApp webApp, BuilderCall builderCall, 
			BuilderInputs builderInputs, String name) {
		// Same style steps as text tabs, but instead of an onClick on the cell the action is
		// carried by a link placed on the TabItemText tag.
		String tabUnselectedStyle = builderInputs.getString(TabBuilder.Constants.TabUnselectedStyle, null);
		String tabSelectedStyle = builderInputs.getString(TabBuilder.Constants.TabSelectedStyle, null);
		addStyles(genContext,webApp,builderCall,builderInputs,name,tabUnselectedStyle,tabSelectedStyle,"TabItemCell");
		addLinkTabItem(genContext,webApp,builderCall,builderInputs,name);
		String textUnselectedStyle = builderInputs.getString(TabBuilder.Constants.TextUnselectedStyle, null);
		String textSelectedStyle = builderInputs.getString(TabBuilder.Constants.TextSelectedStyle, null);
		addStyles(genContext,webApp,builderCall,builderInputs,name,textUnselectedStyle,textSelectedStyle,"TabItemText");

	}

	/**
	 * Add a link text control itself
	 * @param builderInputs
	 * @param webApp
	 * @param genContext
	 * @param builderCall
	 */
	private void addLinkTabItem(GenContext genContext, WebApp webApp, BuilderCall builderCall, 
			BuilderInputs builderInputs, String name) {
		// Reads the same action inputs and defaults as addOnClickAction and addImageTabControls.
		String labelElement = builderInputs.getString(TabBuilder.Constants.LabelElement, null);
		String actionType = builderInputs.getString(Constants.ActionType,null);
		String action = builderInputs.getString(Constants.Action,null);
		boolean isModelAction = builderInputs.getBoolean(Constants.IsModelAction,true);
		String actionURL = builderInputs.getString(Constants.ActionURL,null);
		String script = builderInputs.getString(Constants.Script,null);
		String form = builderInputs.getString(Constants.Form,null);
		IXml inputMappings = builderInputs.getXml(Constants.InputMappings,null);
		boolean earlyArgumentEvaluation = builderInputs.getBoolean(Constants.EarlyArgumentEvaluation,false);
		String target = builderInputs.getString(Constants.Target,null);
		boolean renderOuterPage = builderInputs.getBoolean(Constants.RenderOuterPage,false);
		boolean breakContainment = builderInputs.getBoolean(Constants.BreakContainment,false);
		Link link = new Link(builderCall,genContext);
		link.setAction(action);
		link.setActionType(actionType);
		link.setActionURL(actionURL);
		link.setBreakContainment(breakContainment);
		link.setEarlyArgumentEvaluation(earlyArgumentEvaluation);
		link.setForm(form);
		if (inputMappings != null)
			link.setInputMappings(inputMappings.cloneElement());
		link.setIsModelAction(isModelAction);
		link.setName(name+"Link");
		link.setPageLocation(createPageLocation(webApp,name,"TabItemText"));
		link.setRenderOuterPage(renderOuterPage);
		link.setScript(script);
		link.setTarget(target);
		// The link text is the item's label, resolved directly or through the locale lookup
		// method.
		link.setText(buildLabelIndirectReference(name, labelElement,builderInputs));
		link.invokeBuilder();
	}
	
	/**
	 * @param name
	 * @param labelElement
	 * @param builderInputs 
	 */
	private String buildLabelIndirectReference(String name, String labelElement, BuilderInputs builderInputs) {
		// Example: name "nav" and labelElement "label" give ${Variables/navLoopVar/label}, the
		// label of the current loop item.
		String ref = new StringBuffer("${Variables/").append(name).append(LOOP_SUFFIX).append("/").append(labelElement).append("}").toString();
		// Only null or the exact string "false" returns the plain reference; any other value, such
		// as "true", switches to the locale lookup.
		String treatLabelsAsKeys = builderInputs.getString(Constants.TreatLabelsAsKeys,"false");
		if ((treatLabelsAsKeys==null)||("false".equals(treatLabelsAsKeys)))
			return ref;
		String localeDataVariable = builderInputs.getString(Constants.LocaleData,null);
		String prefix = builderInputs.getString(Constants.PropertyPrefix,null);
		// Without a LocaleData variable the plain reference is returned even when labels are
		// treated as keys.
		if (localeDataVariable!=null) {
			// The method name combines the control name, the label element and the locale data
			// variable, so each combination gets one method that later calls reuse.
			String methodName = new StringBuffer(name).append("Find").
			append(StringUtil.ucFirstChar(labelElement)).append("In").
			append(StringUtil.ucFirstChar(localeDataVariable)).toString();
			Method lookupMethod = webApp.getMethod(methodName);
			if (lookupMethod==null) {
				lookupMethod = webApp.addMethod(methodName);
				// The lookup method is marked hidden and returns String.
				lookupMethod.setHidden(true);
				String checkPrefix= "";
				if (!StringUtil.isEmpty(prefix)) {
					// With a non-empty prefix, the generated code first looks up prefix+key and
					// falls through to the bare key only when that returns null.
					checkPrefix= StringUtil.strcat(
						 "    value = webAppAccess.getVariables().getXmlText(\"",localeDataVariable, 
						 "\", \"",prefix, "\" + key);\n    if (value == null)\n    ");
				}
				// The generated body takes the key from the loop item and returns "" if it is
				// null. It looks the key up in the locale data variable and returns the key itself
				// when no text is found, so a missing entry shows the raw key.
				String body = StringUtil.strcat("{\n    String key = ",
						webApp.generateIndirectReference(ref, "String"),
						";\n    if (key == null)\n        return \"\";\n    String value = null;\n"
						+ checkPrefix
						+ "    value = webAppAccess.getVariables().getXmlText(\"", localeDataVariable, "\", key);\n    if (value == null)\n        return key;\n    return value;\n}");
				lookupMethod.setBody(body);
				lookupMethod.setReturnType("String");
			}
			// The caller gets a ${MethodCall/...} reference in place of the plain variable
			// reference, so every label built this way goes through the lookup.
			ref = new StringBuffer ("${MethodCall/").append(methodName).append("}").toString();
		}
		return ref;
	}
}
