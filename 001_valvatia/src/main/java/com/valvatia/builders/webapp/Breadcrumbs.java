/*
 * Generates a breadcrumb trail for a web application by driving other page builders from one set
 * of inputs. doBuilderCall reads the inputs and collects an ordered list of levels, either from a
 * list of levels or from an XML variable. It registers each level's action and label with a helper
 * object and stores the levels as a Pages XML variable. It then imports a template page, inserts
 * it into the target pages, repeats its item region over the Pages data and generates methods that
 * report the current step and each step's state. Visibility setters use that state to show each
 * crumb as a link, as plain text or not at all, and the private helpers depend on the builderCall
 * and genContext fields that doBuilderCall stores first.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.Method;
import com.valvatia.builders.webapp.api.MethodCall;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.Variable;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>Title: Breadcrumbs Builder</p>
 * <p>Description: Builder to render breadcrumbs on a page</p>
 */
public class Breadcrumbs implements WebAppBuilder {
    /**
     * Level names in trail order: the Level text of each list entry, or the LevelID text of each
     * custom XML child. Collection stops at the first entry that lacks that value, so later
     * entries are never included.
     */
    private ArrayList pages;
    /**
     * Display mode for each entry of pages, at the same index; in custom XML mode every entry gets
     * CallAnAction.
     */
    private ArrayList pageDisplayMode;
    private GenContext genContext;
    private BuilderCall builderCall;
    private String Name;
    private String LevelDefinitionSource;
    /**
     * Breadcrumb list input, read only in ListOfLevels mode; its children carry Level,
     * ActionToCall, BreadcrumbText and PageDisplayMode elements.
     */
    private IXml Breadcrumbs;
    private String TagOnPages;
    private String BreadcrumbsSeparator;
    private String BreadcrumbsPrefixText;
    private String BaseHTMLPage;
    private String BreadcrumbsStylesheet;
    private String StyleClass;
    private String SeparatorStyleClass;
    private String TitleTextStyleClass;
    private String CurrentLevelSelection;
    private String CurrentLevelReference;
    /**
     * Holds the value of the web app variable named by the BreadcrumbXMLData input, not the input
     * string itself; each of its children is one level.
     */
    private IXml BreadcrumbXMLData;
    /**
     * Name of the child element in each custom XML level whose text identifies that level and
     * becomes its PageName.
     */
    private String LevelID;
    private String LevelText;
    /**
     * In CustomXML mode, "reference" takes the current level from CurrentLevelValue, and any other
     * value takes it from the last level in the data.
     */
    private String CurrentLevel;
    private String CurrentLevelValue;
    /**
     * Name of a child element read from each custom level as that level's action, and also the
     * action the custom-mode link calls.
     */
    private String BreadcrumbsLinkAction;
    private IXml InputMappings;
    /**
     * Page location handed as given to the single inserted page in CustomXML mode.
     */
    private String LocationForBreadcrumbs;
    /**
     * Created by makeHelper; every addIndirectReference call goes through it, so it must exist
     * before the inputs are processed.
     */
    private BuilderHelperUtil builderHelper;

    public Breadcrumbs() {
    		
    }

    /**
     * Input names used with BuilderInputs, together with the element names read from each entry of
     * the breadcrumb list.
     */
    public interface Constants {
        final static String Name = "Name";
        final static String LevelDefinitionSource = "LevelDefinitionSource";
        final static String Breadcrumbs = "Breadcrumbs";
        final static String TagOnPages = "TagOnPages";
        final static String BreadcrumbsSeparator = "BreadcrumbsSeparator";
        final static String BreadcrumbsPrefixText = "BreadcrumbsPrefixText";
        final static String BaseHTMLPage = "BaseHTMLPage";
        final static String BreadcrumbsStylesheet = "BreadcrumbsStylesheet";
        final static String StyleClass = "StyleClass";
        final static String SeparatorStyleClass = "SeparatorStyleClass";
        final static String TitleTextStyleClass = "TitleTextStyleClass";
        final static String CurrentLevelSelection = "CurrentLevelSelection";
        final static String CurrentLevelReference = "CurrentLevelReference";
        final static String Level = "Level";
        final static String AssociatedPage = "AssociatedPage";
        final static String ActionToCall = "ActionToCall";
        final static String ArgumentsForAction = "ArgumentsForAction";
        final static String BreadcrumbText = "BreadcrumbText";
        final static String PageDisplayMode = "PageDisplayMode";
        final static String BreadcrumbXMLData = "BreadcrumbXMLData";
        final static String LevelID = "LevelID";
        final static String LevelText = "LevelText";
        final static String CurrentLevel = "CurrentLevel";
        final static String CurrentLevelValue = "CurrentLevelValue";
        final static String BreadcrumbsLinkAction = "BreadcrumbsLinkAction";
        final static String InputMappings = "InputMappings";
        final static String LocationForBreadcrumbs = "LocationForBreadcrumbs";
    }

    /**
     * Initializes the builder.
     * @param genContext The generator context
     * @param webApp The webapp object
     * @param builderCall The current builder call
     * @param builderInputs The object containing the input values for the builder call.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp,
                              BuilderCall builderCall,
                              BuilderInputs builderInputs) {
        // Stored first because every builder created below, including those in the private
        // helpers, is constructed from these two fields.
        this.builderCall = builderCall;
        this.genContext = genContext;
        
        //create the helper
        makeHelper(builderInputs, webApp);
        
        //Get the Inputs
        Name = builderInputs.getString(Constants.Name, null);
        // Must be non-null, since equals is called on it throughout. ListOfLevels and CustomXML
        // select the two modes, and the later if/else blocks treat any value other than
        // ListOfLevels as custom XML.
        LevelDefinitionSource = builderInputs.getString(Constants.LevelDefinitionSource, null);
        if(LevelDefinitionSource.equals("ListOfLevels")){
            Breadcrumbs = builderInputs.getXml(Constants.Breadcrumbs, null);
            TagOnPages = builderInputs.getString(Constants.TagOnPages, null);
            CurrentLevelSelection = builderInputs.getString(Constants.CurrentLevelSelection, null);
        }
        BreadcrumbsSeparator = builderInputs.getString(Constants.BreadcrumbsSeparator, null);
        BreadcrumbsPrefixText = builderInputs.getString(Constants.BreadcrumbsPrefixText, null);
        BaseHTMLPage = builderInputs.getString(Constants.BaseHTMLPage, null);
        BreadcrumbsStylesheet = builderInputs.getString(Constants.BreadcrumbsStylesheet, null);
        StyleClass = builderInputs.getString(Constants.StyleClass, null);
        SeparatorStyleClass = builderInputs.getString(Constants.SeparatorStyleClass, null);
        TitleTextStyleClass = builderInputs.getString(Constants.TitleTextStyleClass, null);

        // Custom mode declares levelNumber, which the generated current-step method reads at run
        // time, and fills it here during generation.
        if(LevelDefinitionSource.equals("CustomXML")){
            webApp.addVariable("levelNumber", "String");
            webApp.addVariable("temp", "String");
            String xmlData = builderInputs.getString(Constants.BreadcrumbXMLData, null);
            // The input names a web app variable whose value must already be XML, because it is
            // cast to IXml.
            IXml xml = (IXml)webApp.getVariable(xmlData).getValue();
    		BreadcrumbXMLData = xml;
            LevelID = builderInputs.getString(Constants.LevelID, null);
			// Registers the LevelID element name with the helper under the key
			// levelIDReferenceValue.
			builderHelper.addIndirectReference("levelIDReferenceValue", LevelID, "String");
            LevelText = builderInputs.getString(Constants.LevelText, null);
            CurrentLevel = builderInputs.getString(Constants.CurrentLevel, null);
            CurrentLevelValue = builderInputs.getString(Constants.CurrentLevelValue, null);
            // With CurrentLevel "reference" and CurrentLevelValue "3", levelNumber becomes "3".
            // Otherwise it takes the LevelID text of the last child, so the data needs at least
            // one child.
            if(CurrentLevel.equals("reference")){
                webApp.getVariable("levelNumber").setValue(CurrentLevelValue);
            }else{
			    List list = BreadcrumbXMLData.getChildren();
			    IXml x = (IXml)list.get(list.size() - 1);
                webApp.getVariable("levelNumber").setValue(x.getText(LevelID));
            }
            BreadcrumbsLinkAction = builderInputs.getString(Constants.BreadcrumbsLinkAction, null);
            InputMappings = builderInputs.getXml(Constants.InputMappings, null);
            LocationForBreadcrumbs = builderInputs.getString(Constants.LocationForBreadcrumbs, null);
        }

        //Create the pages list
        pages = new ArrayList();
        pageDisplayMode = new ArrayList();
        // Both loops stop at the first entry lacking a level value, so pages holds only the
        // leading run of complete entries. The later loops that step through the children
        // pages.size() times rely on that prefix.
        if(LevelDefinitionSource.equals("ListOfLevels")){
            // Without a list, the builder returns here, before the page, the variable and the
            // methods are generated.
            if(Breadcrumbs == null) return;
            IXml crumb;
            Iterator iter = Breadcrumbs.getChildren().iterator();
            while(iter.hasNext()) {
                crumb = (IXml)iter.next();
                if (crumb.getText(Constants.Level) == null) {
                    break;
                }
                pages.add(crumb.getText(Constants.Level));
                pageDisplayMode.add(crumb.getText(Constants.PageDisplayMode));
            }
        }else{
			//the LevelID value is used instead of a page name
            IXml crumb;
            Iterator iter = BreadcrumbXMLData.getChildren().iterator();
            while(iter.hasNext()) {
                crumb = (IXml)iter.next();
                if (crumb.getText(LevelID) == null) {
                    break;
                }
                pages.add(crumb.getText(LevelID));
                // Custom levels have no display-mode element, so the mode is fixed.
                pageDisplayMode.add("CallAnAction");
            }
        }
        // For each collected level, looks up its ActionToCall and BreadcrumbText and registers
        // them with the helper under the level name plus Action and Text. For Level "Home" the
        // keys are HomeAction and HomeText.
        if(LevelDefinitionSource.equals("ListOfLevels")){
            IXml actionToCall = null;
			IXml breadcrumbText = null;
            String action;
			String text;
            for(int i=0; i < pages.size(); i++) {
                // The path selects the Breadcrumb entry whose Level equals the page name, for
                // example top/Breadcrumb[Level=Home]/ActionToCall. getText is called on the result
                // directly, so a matching element must exist.
                actionToCall = Breadcrumbs.findElement(
                        "top/" +
                        "Breadcrumb" +
                        "[" +
                        Constants.Level + "=" + pages.get(i) + "]/" +
                        Constants.ActionToCall);

                breadcrumbText = Breadcrumbs.findElement(
                            "top/" +
                            "Breadcrumb" +
                            "[" +
                            Constants.Level + "=" + pages.get(i) + "]/" +
                            Constants.BreadcrumbText);

                action = actionToCall.getText();
                text = breadcrumbText.getText();
                builderHelper.addIndirectReference(pages.get(i)+"Action", action, "String");
                builderHelper.addIndirectReference(pages.get(i)+"Text", text, "String");
            }
        }else{
			//the LevelID value is used instead of a page name
            IXml crumb;
			String action;
			String text;
            // Unlike the collection loop above, this walks every child, including any that follow
            // an entry without a LevelID.
            Iterator iter = BreadcrumbXMLData.getChildren().iterator();
            while(iter.hasNext()) {
                crumb = (IXml)iter.next();
				action = "";
				text = "";
				// An absent or empty BreadcrumbsLinkAction leaves the action as an empty string;
				// otherwise the input names the element whose text is read from each level.
				if ((BreadcrumbsLinkAction != null) && (!BreadcrumbsLinkAction.equals(""))){
					action = crumb.getText(BreadcrumbsLinkAction);
				}
				
				// The label falls back to the LevelID text when no LevelText element name is
				// given.
				if ((LevelText != null) && (!LevelText.equals(""))){
					text = crumb.getText(LevelText);
				} else {
					text = crumb.getText(LevelID);
				}
				
				// Keys follow the same pattern as list mode: the level's LevelID text plus Action
				// or Text.
				builderHelper.addIndirectReference(crumb.getText(LevelID) + "Action", action, "String");
				builderHelper.addIndirectReference(crumb.getText(LevelID) + "Text", text, "String");
            }
        }
		
        // Imports the template page at BaseHTMLPage as Name_breadcrumbsPage. Every later builder
        // finds its target on this page by tag: BreadcrumbsItem, BreadcrumbsItemText,
        // BreadcrumbsItemLink, BreadcrumbsSeparatorText, BreadcrumbsTitleText and
        // BreadcrumbsItemRepeat.
        ImportedPage ip = new ImportedPage(builderCall, genContext);
        ip.setName(Name + "_breadcrumbsPage");
        ip.setDesignTimeImport(false);
        ip.setURLModification("Relative");
        ip.setAbsoluteURLs(true);
        ip.setUseJSPCode(true);
        ip.setAddBaseTag(false);
        ip.setLocalizeUrl(false);
        ip.setPreserveAppContext(true);
        ip.setRenameExisting(false);
        ip.setLocalizationVariable("LocaleInfo");
        ip.setURL(BaseHTMLPage);
        ip.setMethodAttribute(true);
        ip.invokeBuilder();

        // Adds a stylesheet link only when the stylesheet input is non-blank; see addStylesheet.
        addStylesheet(Name + "_breadcrumbsPage");

        // Blank or whitespace-only class names are skipped, so the template's own class attributes
        // are left as they are. The same class goes on both the text and the link, since only one
        // of them shows for any crumb.
        if(StyleClass!=null && !StyleClass.trim().equals("")) {
            setAttribute(Name + "_breadcrumbsPage", "BreadcrumbsItemText", "class", StyleClass);
            setAttribute(Name + "_breadcrumbsPage", "BreadcrumbsItemLink", "class", StyleClass);
        }
        if(SeparatorStyleClass!=null && !SeparatorStyleClass.trim().equals(""))
            setAttribute(Name + "_breadcrumbsPage", "BreadcrumbsSeparatorText", "class", SeparatorStyleClass);

        if(TitleTextStyleClass!=null && !TitleTextStyleClass.trim().equals(""))
            setAttribute(Name + "_breadcrumbsPage", "BreadcrumbsTitleText", "class", TitleTextStyleClass);

        // XML variable that holds the Pages data; the repeated region and the generated step-data
        // method both read it.
        Variable v = new Variable(builderCall, genContext);
        v.setName(Name + "_breadcrumbsPageData");
        v.setPersistChoice("0");
        v.setGenerateSampleData(false);
        v.setRenameExisting(false);
        v.setType("XML");
        v.invokeBuilder();
		
		// Builds a Pages root with one page child per level, holding PageName, PageLabel,
		// PageDisplayMode and PageDisplayAction. The loop count comes from pages, so only the
		// leading complete entries are copied, and the iterator stays in step with the collected
		// names.
		if(LevelDefinitionSource.equals("ListOfLevels")){
            IXml top = XmlUtil.create("Pages");
            IXml crumb;
            IXml x;
            Iterator iter = Breadcrumbs.getChildren().iterator();
            for(int i=0; i < pages.size(); i++) {
                crumb = (IXml)iter.next();
                x = top.addChildElement("page");
                x.addChildWithText("PageName", crumb.getText("Level"));
                x.addChildWithText("PageLabel", crumb.getText("BreadcrumbText"));
                x.addChildWithText("PageDisplayMode", crumb.getText("PageDisplayMode"));
                x.addChildWithText("PageDisplayAction", crumb.getText("ActionToCall"));
            }
            webApp.getVariable(Name + "_breadcrumbsPageData").setValue(top);
        }else{
            IXml top = XmlUtil.create("Pages");
            IXml crumb;
            IXml x;
            Iterator iter = BreadcrumbXMLData.getChildren().iterator();
            // Custom pages carry only PageName, from the LevelID element, and PageLabel, from the
            // LevelText element.
            for(int i=0; i < pages.size(); i++) {
                crumb = (IXml)iter.next();
                x = top.addChildElement("page");
                x.addChildWithText("PageName", crumb.getText(LevelID));
                x.addChildWithText("PageLabel", crumb.getText(LevelText));
            }
            webApp.getVariable(Name + "_breadcrumbsPageData").setValue(top);
        }

        //Insert the page into each of the parent pages
        if(LevelDefinitionSource.equals("ListOfLevels")){
            String pageName;
            IXml crumb;
            Iterator iter = Breadcrumbs.getChildren().iterator();
            for(int i=0; i < pages.size(); i++) {
                crumb = (IXml)iter.next();
                pageName = crumb.getText("Level");
                insertBreadcrumbsPage(pageName);
            }
        }else{
            insertBreadcrumbsPageForCustomXML(LocationForBreadcrumbs);
        }

        //Add a RR for the repeating breadcrumb text on the separate page
        RepeatedRegion rr = new RepeatedRegion(builderCall, genContext);
        rr.setName(Name + "_breadcrumbsRR");
        rr.setStartIndex("1");
        rr.setSkipCount("0");
        // Repeats the BreadcrumbsItemRepeat element once per page entry. Each pass exposes the
        // entry as the loop variable from which the text, link and visibility expressions below
        // read PageName.
        rr.setPageLocation(createSimplePageLocation(Name + "_breadcrumbsPage", "BreadcrumbsItemRepeat"));
        rr.setSourceList("${Variables/" + Name + "_breadcrumbsPageData}");
        rr.setLoopVariable(Name + "BreadcrumbLoopVar");
        rr.setCountVariable(Name + "BreadcrumbCounterVar");
		rr.invokeBuilder();

        //This method processes the selected page as an action
        Method m = new Method(builderCall, genContext);
        // Generated method that passes the chosen name to processAction at run time.
        m.setName(Name + "_breadcrumbsSelectPage");
        m.setReturnType("void");
        m.setRenameExisting(false);
        m.setArguments(createArgumentXMLForSelectPage());
        m.setBody("{\n" +
                "\t webAppAccess.processAction(selectedPage);\n" +
                " }");
        m.invokeBuilder();

        //The purpose of this method to return list of pages here
        Method method = new Method(builderCall, genContext);
        // Returns the Pages variable; the generated step-state method calls it by this name.
        method.setName(Name + "_breadcrumbsGetStepData");
        method.setReturnType("IXml");
        method.setRenameExisting(false);
        method.setBody("{ \n" +
			"\t IXml stepData= null;\n"+
            "\t stepData = webAppAccess.getVariables().getXml(\"" + Name + "_breadcrumbsPageData\");\n"+
            "\t return stepData; \n" +
            "}");
        method.invokeBuilder();

		//create the method to return the current page
        Method methodGetCurrentStep = new Method(builderCall, genContext);
        methodGetCurrentStep.setName(Name + "_breadcrumbsGetCurrentStep");
        methodGetCurrentStep.setReturnType("String");
        methodGetCurrentStep.setRenameExisting(false);
        // The body differs by mode; see getBodyForBreadcrumbsGetCurrentStep.
        methodGetCurrentStep.setBody(getBodyForBreadcrumbsGetCurrentStep());
		methodGetCurrentStep.invokeBuilder();

		//create the method to get the state of the step
        Method methodGetStepState = new Method(builderCall, genContext);
        // Returns link, text or hide for one step, and all four visibility setters below compare
        // against these strings.
        methodGetStepState.setName(Name + "_breadcrumbsGetStepState");
        methodGetStepState.setReturnType("String");
        methodGetStepState.setRenameExisting(false);
        methodGetStepState.setArguments(createArgumentXMLForGetStepState());
        methodGetStepState.setBody(getBodyForBreadcrumbsGetStepState());
		methodGetStepState.invokeBuilder();


        //insert the title (prefix) text
        Text titleText = new Text(builderCall, genContext);
        titleText.setQuoteText(false);
        titleText.setReplaceContents(true);
        titleText.setReplaceTargetElement(false);
        titleText.setLookupTable("None");
        titleText.setPageLocation(createSimplePageLocation(Name + "_breadcrumbsPage", "BreadcrumbsTitleText"));
        // The prefix text replaces the contents of the BreadcrumbsTitleText element.
        titleText.setText(BreadcrumbsPrefixText);
        titleText.invokeBuilder();

        //insert the text of the breadcrumb
        Text breadcrumbText = new Text(builderCall, genContext);
        breadcrumbText.setQuoteText(false);
        breadcrumbText.setReplaceContents(true);
        breadcrumbText.setReplaceTargetElement(false);
        breadcrumbText.setLookupTable("None");
        breadcrumbText.setPageLocation(createSimplePageLocation(Name + "_breadcrumbsPage", "BreadcrumbsItemText"));
		
    	// Custom mode shows the PageName, which is the LevelID text, directly. List mode wraps it
    	// in a call to getIndirectValueForReference on the object named Name.
    	if(!LevelDefinitionSource.equals("ListOfLevels")){
			breadcrumbText.setText("${Variables/" + Name + "BreadcrumbLoopVar/PageName}");
        }else{
			breadcrumbText.setText("${MethodCall/" + Name + ".getIndirectValueForReference(${Variables/" + Name + "BreadcrumbLoopVar/PageName})}");
        }
		
        breadcrumbText.invokeBuilder();

        //insert the separator
        Text separatorText = new Text(builderCall, genContext);
        separatorText.setQuoteText(false);
        separatorText.setReplaceContents(true);
        separatorText.setReplaceTargetElement(false);
        separatorText.setLookupTable("None");
        separatorText.setPageLocation(createSimplePageLocation(Name + "_breadcrumbsPage",
                                    "BreadcrumbsSeparatorText"));
        separatorText.setText(BreadcrumbsSeparator);
        separatorText.invokeBuilder();

        // Link on each repeated item. Its text is built the same way as the item text above, so
        // both show the same label.
        Link breadcrumbLink = new Link(builderCall, genContext);
        breadcrumbLink.setRenderOuterPage(false);
        breadcrumbLink.setBreakContainment(false);
        breadcrumbLink.setPreservePage(false);
        breadcrumbLink.setActionType("link");
        breadcrumbLink.setIsModelAction(true);
        breadcrumbLink.setEarlyArgumentEvaluation(true);
        breadcrumbLink.setPageLocation(createSimplePageLocation(Name + "_breadcrumbsPage", "BreadcrumbsItemLink"));
		
    	if(!LevelDefinitionSource.equals("ListOfLevels")){
			breadcrumbLink.setText("${Variables/" + Name + "BreadcrumbLoopVar/PageName}");
        }else{
			breadcrumbLink.setText("${MethodCall/" + Name + ".getIndirectValueForReference(${Variables/" + Name + "BreadcrumbLoopVar/PageName})}");
        }

        // In custom mode the link calls BreadcrumbsLinkAction with the cloned input mappings, if
        // any were given. In list mode it calls selectPageOrAction on the object named Name and
        // maps the loop entry's PageName to its first argument.
        if(!LevelDefinitionSource.equals("ListOfLevels")){
			breadcrumbLink.setAction(BreadcrumbsLinkAction);
            if(InputMappings != null) breadcrumbLink.setInputMappings(InputMappings.cloneElement());
        }else{
			breadcrumbLink.setAction(Name + ".selectPageOrAction");
            breadcrumbLink.setInputMappings(createInputMappingForBreadcrumbLink());
        }
        breadcrumbLink.invokeBuilder();

        //set hide for click Link
        VisibilitySetter itemLinkVS = new VisibilitySetter(builderCall, genContext);
        itemLinkVS.setName(Name + "_BreadcrumbsItemLink");
        // Shows the link only when the step state is "link", that is, for steps that come before
        // the current one.
        itemLinkVS.setComparisonType("HideWhenNotEqual");
        itemLinkVS.setPageLocation(createSimplePageLocation(Name + "_breadcrumbsPage",
                                    "BreadcrumbsItemLink"));
        itemLinkVS.setFirstValue("${MethodCall/" + Name + "_breadcrumbsGetStepState(${Variables/" + Name  + "BreadcrumbLoopVar/PageName})}");
        itemLinkVS.setSecondValue("link");
        itemLinkVS.invokeBuilder();

        //set hide for text
        VisibilitySetter itemTextVS = new VisibilitySetter(builderCall, genContext);
        itemTextVS.setName(Name + "_BreadcrumbsItemText");
        // Shows plain text only when the step state is "text", which is the current step.
        itemTextVS.setComparisonType("HideWhenNotEqual");
        itemTextVS.setPageLocation(createSimplePageLocation(Name + "_breadcrumbsPage",
                                "BreadcrumbsItemText"));
        itemTextVS.setFirstValue("${MethodCall/" + Name + "_breadcrumbsGetStepState(${Variables/" + Name + "BreadcrumbLoopVar/PageName})}");
        itemTextVS.setSecondValue("text");
        itemTextVS.invokeBuilder();

		//hide the crumb cell when the step state is "hide"
        VisibilitySetter itemCellVS = new VisibilitySetter(builderCall, genContext);
        itemCellVS.setName(Name + "_BreadcrumbsItem");
        // Hides the whole item for steps after the current one, and when either the step or the
        // current step is empty.
        itemCellVS.setComparisonType("HideWhenEqual");
        itemCellVS.setPageLocation(createSimplePageLocation(Name + "_breadcrumbsPage",
                                    "BreadcrumbsItem"));
        itemCellVS.setFirstValue("${MethodCall/" + Name + "_breadcrumbsGetStepState(${Variables/" + Name + "BreadcrumbLoopVar/PageName})}");
        itemCellVS.setSecondValue("hide");
        itemCellVS.invokeBuilder();

        //hide separator text
        VisibilitySetter separatorCellVS = new VisibilitySetter(builderCall, genContext);
        separatorCellVS.setName(Name + "_BreadcrumbsSeparatorText");
        // The separator shows only for link crumbs, so none appears beside the current step or the
        // hidden steps.
        separatorCellVS.setComparisonType("HideWhenNotEqual");
        separatorCellVS.setPageLocation(createSimplePageLocation(Name + "_breadcrumbsPage",
                                    "BreadcrumbsSeparatorText"));
        separatorCellVS.setFirstValue("${MethodCall/" + Name + "_breadcrumbsGetStepState(${Variables/" + Name + "BreadcrumbLoopVar/PageName})}");
        separatorCellVS.setSecondValue("link");
        separatorCellVS.invokeBuilder();
    }//end of doBuilderCall

    /**
     * Inserts the Breadcrumbs page into the specified page.
     * @param pageName The name of the page into which to insert Breadcrumbs
     */
    private void insertBreadcrumbsPage(String pageName) {
        // Every inserted page gets the same builder name, breadcrumbsInsertedPage; the target is
        // the TagOnPages element on the given page.
        InsertedPage insertedPage	= new InsertedPage(builderCall, genContext);
        insertedPage.setName("breadcrumbsInsertedPage");
        insertedPage.setReplaceTargetElement(false);
        insertedPage.setPageLocation(createSimplePageLocation(pageName, TagOnPages));
        insertedPage.setPage(Name + "_breadcrumbsPage");
        insertedPage.invokeBuilder();
    }

    private void insertBreadcrumbsPageForCustomXML(String locationForpage) {
        InsertedPage insertedPage	= new InsertedPage(builderCall, genContext);
        insertedPage.setName("breadcrumbsInsertedPage");
        insertedPage.setReplaceTargetElement(false);
        // Takes the location as given, rather than building one from a page name and a tag.
        insertedPage.setPageLocation(locationForpage);
        insertedPage.setPage(Name + "_breadcrumbsPage");
        insertedPage.invokeBuilder();
    }


    /**
     * Creates the actions.
     * @return The actions xml
     */
    private IXml createActions(){
        // Returns an Actions element holding a single action of type Method.
        IXml actions = XmlUtil.create("Actions");
        IXml action = actions.addChildElement("Action");
        action.addChildWithText("ActionType", "Method");
        action.addChildWithText("ActionName", "newm(Region)");

        return actions;
    }

    /**
     * set Attribute to the controls.
     * @param pageName The name of the page on which the control id available
     * @param tagName The ID of the controls
     * @param attributeName The name of the attribute that will get applied.
     * @param attributeValue The value that has to be set for the above attribute
     */
    public void setAttribute(String pageName, String tagName, String attributeName, String attributeValue){
        AttributeSetter as = new AttributeSetter(builderCall,genContext);

        // The name joins page, tag and attribute. With Name "Nav" and tag BreadcrumbsItemText this
        // gives Nav_breadcrumbsPageBreadcrumbsItemTextclassAttribute, so each tag and attribute
        // pair gets its own setter.
        as.setName(pageName + tagName + attributeName + "Attribute");
        // Replace overwrites any value already set for the attribute on the tagged element.
        as.setHandleExisting("Replace");
        as.setHandleMissingValue("Ignore");
        as.setSeparator(";");
        as.setPageLocation(createSimplePageLocation(pageName,tagName));
        as.setAttributeName(attributeName);
        as.setAttributeValue(attributeValue);

        as.invokeBuilder();
    }

    /**
     * Must run before any addIndirectReference call. The helper is named after the Name input, the
     * same name the MethodCall and action expressions in doBuilderCall use.
     */
    private void makeHelper(BuilderInputs builderInputs, WebApp webApp)
    {
    	String helperName;
    	helperName = builderInputs.getString(Constants.Name, null);

        
        //fall back to a default helper name
        if(helperName == null)
        {
        	// A missing Name input falls back to this fixed helper name.
        	helperName ="builderHelper";
        }

        //Create the webApp helper object code
        builderHelper = new BuilderHelperUtil(webApp,
                                              helperName,
                                              "com.valvatia.builders.webapp.methods.BreadcrumbsHelper",
        		                              builderInputs);
        
        // The helper class is passed by its fully qualified name as a string, and its property is
        // set to Breadcrumbs.
        builderHelper.setHelperProperty("Breadcrumbs");
        
    }

    private IXml createInputMappingForBreadcrumbLink(){
        IXml top = XmlUtil.create("top");
        IXml inputMapping = top.addChildElement("InputMapping");
        // The argument name is BreadcrumbsLinkAction plus _Arg1; with an action "go" it would be
        // go_Arg1, fed the loop entry's PageName.
        inputMapping.addChildWithText("Name", BreadcrumbsLinkAction + "_Arg1");
        inputMapping.addChildWithText("Value", "${Variables/" + Name + "BreadcrumbLoopVar" + "/PageName}");
        return top;
    }

    /**
     * Generates the body of the step-state method. Given pages A, B and C with B current, A
     * returns link, B returns text and C returns hide, because the walk stops on reaching the
     * current step before it can find a later one.
     */
    private String getBodyForBreadcrumbsGetStepState() {
        StringBuffer sb = new StringBuffer("{\n");

        sb.append("\tString currentStep = (String)webAppAccess.callMethod(\""+Name +"_breadcrumbsGetCurrentStep\");\n");

		// A null or empty step or current step returns hide, before any page data is read.
		sb.append("\tif(step==null || step.length()<1 || currentStep==null || currentStep.length()<1){\n");
        sb.append("\t\treturn \"hide\";\n");
        sb.append("\t}\n");

        sb.append("\tif(currentStep.equals(step)){\n");
        sb.append("\t\treturn \"text\";\n");
        sb.append("\t}\n");

        // Reads the Pages data through the generated step-data method, so both methods must be
        // generated under the same Name.
        sb.append("\tIXml pageData = (IXml)webAppAccess.callMethod(\""+Name +"_breadcrumbsGetStepData\");\n");

        sb.append("\tboolean foundStep = false;\n");
        sb.append("\tList stepList = pageData.getChildren();\n");
        sb.append("\tfor(int i = 0; i < stepList.size(); i++){\n");
        sb.append("\t\tIXml testStep = (IXml)stepList.get(i);\n");
		
        sb.append("\t\tString testStepName = testStep.getText(\"PageName\");\n");
            // Reaching the current step first means the tested step comes later, so the loop ends
            // with foundStep still false.
            sb.append("\t\tif(testStepName.equals(currentStep)){\n");
            sb.append("\t\t\tbreak;\n");
            sb.append("\t\t}\n");
    		
            sb.append("\t\telse if(testStepName.equals(step)){\n");
            sb.append("\t\t\tfoundStep = true;\n");
            sb.append("\t\t\tbreak;\n");
            sb.append("\t\t}\n");

        sb.append("\t}\n");

        // Only steps found before the current one become links; every other case returns hide.
        sb.append("\tif(foundStep){\n");
        sb.append("\t\treturn \"link\";\n");
        sb.append("\t}\n"); //end if
        sb.append("\telse {\n");

            sb.append("\t\treturn \"hide\";\n");
        sb.append("\t}\n"); //end else

        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Generates the body of the current-step method. The generated flag is false, so the body
     * reads the current page. List mode returns that page name, while custom mode returns the
     * levelNumber variable set during generation.
     */
    private String getBodyForBreadcrumbsGetCurrentStep(){
            StringBuffer sb = new StringBuffer("{\n");
            sb.append("\tString currentPage = \"\";\n");
            sb.append("\tboolean useCustomSelectionSource = false;\n");
            sb.append("\tif(useCustomSelectionSource){\n");
            sb.append("\t\tString customSelectionSource = \"breadcrumbsSelectedPage\";\n");
            sb.append("\t\tcurrentPage = webAppAccess.getVariables().getString(customSelectionSource);\n");
            sb.append("\t} else {\n");
            sb.append("\t\tcurrentPage = webAppAccess.getCurrentPage();\n");
            sb.append("\t}\n");

            if(LevelDefinitionSource.equals("ListOfLevels")){
                sb.append("\treturn currentPage;\n");
			}else{
                sb.append("\treturn webAppAccess.getVariables().getString(\"levelNumber\");\n");
            }
            sb.append("}\n");
            return sb.toString();

    }

    /**
     * The argument name selectedPage must match the name used in the generated select-page body.
     */
    private IXml createArgumentXMLForSelectPage() {
        IXml top = XmlUtil.create("top");
        IXml argument = top.addChildElement("Argument");
        argument.addChildWithText("Name", "selectedPage");
        argument.addChildWithText("Type", "String");
        return top;
    }

    /**
     * The argument name step must match the name the generated step-state body reads.
     */
    private IXml createArgumentXMLForGetStepState() {
        IXml top = XmlUtil.create("top");
        IXml argument = top.addChildElement("Argument");
        argument.addChildWithText("Name", "step");
        argument.addChildWithText("Type", "String");
        return top;
    }

    /**
     * Adds the crumb to the page as a link.
     * @param crumb The current crumb
     * @param page The current breadcrumbs page that will have the crumb added to it
     */
    private void addCrumbToPageAsLink(IXml crumb, String page) {
        // Builds a form link whose action is the entry's Level text and whose label is its
        // BreadcrumbText, placed at the TagOnPages tag through createPageLocation.
        Link link = new Link(builderCall, genContext);

        link.setRenderOuterPage(false);
        link.setBreakContainment(false);
        link.setHTMLAttributes(XmlUtil.create("HTMLAttributes"));
        link.setActionType("form");
        link.setIsModelAction(true);
        link.setEarlyArgumentEvaluation(true);
        link.setPageLocation(createPageLocation(page, TagOnPages));

        String action = crumb.getText(Constants.ActionToCall);
        link.setAction(crumb.getText(Constants.Level));
        link.setText(crumb.getText(Constants.BreadcrumbText));

        // The input mapping below is added only when arg is non-empty; it would map arg to the
        // action name plus _Arg1.
        String arg = "";
        if (!arg.equals("")) {
            IXml top = XmlUtil.create("top");
            IXml im = top.addChildElement("InputMapping");
            im.addChildWithText("Name", action + "_Arg1");
            im.addChildWithText("Value", arg);
            link.setInputMappings(top);
        }

        link.invokeBuilder();
    }

    /**
     * Adds the crumb to the page as text.
     * @param crumb The current crumb
     * @param page The current breadcrumbs page that will have the crumb added to it
     */
    private void addCrumbToPageAsText(IXml crumb, String page) {
        // Places the entry's BreadcrumbText at the TagOnPages tag on the given page, using the
        // Before modifier from createPageLocation.
        Text text = new Text(builderCall, genContext);
        text.setText(crumb.getText(Constants.BreadcrumbText));
        text.setPageLocation(createPageLocation(page, TagOnPages));
        text.invokeBuilder();
    }

    /**
     * Adds a separator onto a page.
     * @param separator The breadcrumbs separator
     * @param page The page into which to put the separator
     */
    private void addBreadcrumbsSeparator(String separator, String page) {
        Text text = new Text(builderCall, genContext);
        // The separator goes to the same TagOnPages location as the crumbs.
        text.setText(separator);
        text.setPageLocation(createPageLocation(page, TagOnPages));
        text.invokeBuilder();
    }

    /**
     * Adds the breadcrumbs prefix text onto a page.
     * @param prefixText The breadcrumbs prefix text
     * @param page The page into which to put the prefix text
     */
    private void addBreadcrumbsPrefixText(String prefixText, String page) {
        Text text = new Text(builderCall, genContext);
        text.setText(prefixText);
        // The prefix goes at an element tagged breadcrumbsPrefix, not at TagOnPages.
        text.setPageLocation(createPageLocation(page, "breadcrumbsPrefix"));
        text.invokeBuilder();
    }

    /**
     * Creates the page location for a line
     * @param page The name of the page on which the line will be inserted
     * @param linkTag The tag to search for in order to find where to insert
     * @return Simple Page Location xml
     */
    private IXml createPageLocation(String page, String linkTag) {
        // Unlike createSimplePageLocation, this adds a Before insertion modifier and a NewNodeName
        // made of abc followed by the page name.
        IXml pagelocation = XmlUtil.create("SimplePageLocation");
        pagelocation.addChildWithText("Page", page);
        pagelocation.addChildWithText("NameSearch", linkTag);
		pagelocation.addChildWithText("InsertionModifier", "Before");
		pagelocation.addChildWithText("NewNodeName", "abc" + page);
        return pagelocation;
    }

    /**
     * Creates the page location for links and texts.
     * @param pageName The name of the page to search on
     * @param tag The id of the item that will be operated on
     * @return The Simple Page Location xml
     */
    private IXml createSimplePageLocation(String pageName, String tag){
        // Holds only the page and the tag name, with no insertion modifier; every builder in
        // doBuilderCall locates its target this way.
        IXml pagelocation = XmlUtil.create("SimplePageLocation");
        pagelocation.addChildWithText("Page", pageName);
        pagelocation.addChildWithText("NameSearch", tag);
        return pagelocation;
    }

    /**
     * Adds a stylesheet to the page.
     * @param pageName The name of the page to add the stylesheet to
     */
    private void addStylesheet(String pageName) {
        // Only a non-blank stylesheet location produces a StyleSheet builder, linked to the named
        // page.
        if(BreadcrumbsStylesheet!=null && !BreadcrumbsStylesheet.trim().equals("")) {
            StyleSheet ss = new StyleSheet(builderCall, genContext);
            ss.setPageLocationType("Implicit");
            ss.setSourceType("Link");
            ss.setPageName(pageName);
            ss.setExternalLocation(BreadcrumbsStylesheet);
            ss.invokeBuilder();
        }
    }

    /**
     * Calls the methodName using the argument.
     * @param name Name of the method to call
     * @param arg Value for the method arguments
     */
    private void callAMethod(String name, String arg) {
        // Creates a MethodCall builder named after the method plus MC, passing arg as its single
        // String argument.
        MethodCall mc = new MethodCall(builderCall, genContext);
        mc.setRenameExisting(false);
        mc.setName(name + "MC");
        mc.setMethodName(name);
        mc.setArgumentSource1(arg);
        mc.setArgumentType1("String");
        mc.invokeBuilder();
    }

}//end of class
