/*
 * Generates a tabbed layout around a set of pages: it imports a layout page, splits its body
 * around a content-area node, and rebuilds each listed page's body (or one named section of it)
 * inside copies of that layout. doBuilderCall drives everything in the Construction phase. It
 * stores the builder name and web app in fields that every helper method reads, then defers itself
 * to a later phase that deletes the imported layout page. Tab data lives in an XML variable built
 * from the page list. A Tab builder renders that data into each page's renamed tab-control span,
 * and generated methods handle page load and tab clicks. Attribute setters and an optional linked
 * style sheet finish the styling.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.StyleSheet;
import com.valvatia.builders.webapp.api.Tab;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Raw List and Map collections are used throughout, so their adds and puts are unchecked.
 */
@SuppressWarnings("unchecked")
public class PageTabs implements WebAppBuilder {

    /**
     * Keys for reading builder inputs; Action_Type and Form_Name are read further down by literal
     * strings rather than through this interface.
     */
    public static interface Constants {
        // Note : Used to generate the actions and variable names in
        // succession.
        public final static String Name = "Name";
        
        public final static String Pages_For_Tabs = "Pages_For_Tabs";
        public final static String Area_To_Wrap = "Area_To_Wrap";
        public final static String Tag_To_Wrap = "Tag_To_Wrap";
        public final static String Area_Width = "Area_Width";
        public final static String Area_Height = "Area_Height";
        public final static String Layout_Page = "Layout_Page";
        public final static String Tab_Html = "Tab_Html"; //BaseHTMLFile;
        public final static String Tab_Bckg_Class = "Tab_Bckg_Class"; //NOT_SELECTED_BACKGROUND_CLASS;
        public final static String Tab_Selected_Class = "Tab_Selected_Class"; //SELECTED_BACKGROUND_CLASS;
        public final static String Tab_Text_Class = "Tab_Text_Class"; //NOT_SELECTED_TEXT_CLASS;
        public final static String Selected_Text_Class = "Selected_Text_Class"; //SELECTED_TEXT_CLASS;
        public final static String Tab_Spacer_Class = "Tab_Spacer_Class"; //SPACER_CLASS;
        public final static String Content_Area_Class = "Content_Area_Class";
        public final static String Associated_Pages = "Associated_Pages";
        public final static String Style_Sheet_File_Name = "Style_Sheet_File_Name";
    	
    }

    /**
     * Creates the helper through BuilderHelperUtil and returns true when at least one tab label
     * needs runtime evaluation, so the caller knows to add a web-app load event.
     */
    private boolean makeHelper(BuilderInputs builderInputs, WebApp webApp) {
		String helperName = builderInputs.getString(Constants.Name, null);
		// A missing Name input falls back to "builderHelper" here only; the name field set in
		// doBuilderCall gets no such default.
		if(helperName == null) // default is builderHelper
		    helperName = "builderHelper";
		
    	BuilderHelperUtil util = new BuilderHelperUtil(webApp, helperName, "com.valvatia.builders.webapp.methods.PageTabsHelper", builderInputs);
		
		// Construct the builderHelper method
		IXml pages_For_Tabs = builderInputs.getXml(Constants.Pages_For_Tabs, null);
		// The result comes solely from the "${" scan of the tab labels, not from the helper
		// construction itself.
		return addIndirectRefForTabNames(util, pages_For_Tabs);
	}

	/**
	 * Both fields are set at the start of the Construction branch and read by every private
	 * method, so those methods must not run before it.
	 */
	private WebApp webApp;
    private String name;

    /**
     * Runs once per generation phase for this builder call: Construction builds pages, variables,
     * methods and child builders; any other phase only removes the layout page.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        if(genContext.getGenerationPhase().equals("Construction")) {
            this.webApp = webApp;
            name = builderInputs.getString(Constants.Name, null);
            IXml pages_For_Tabs = builderInputs.getXml(Constants.Pages_For_Tabs, null);
            IXml associated_Pages = builderInputs.getXml(Constants.Associated_Pages, null);

            // The layout page supplies the TabControl span, the PageTabsLayoutTable and the
            // PageTabsContentArea node that getTemplateContents looks for.
            String url = builderInputs.getString(Constants.Layout_Page, "/factory/pages/tabsLayout.htm");

            // The load method and the imported layout page are created first, because the
            // page-load handlers and every later step that reads name + "_LayoutPage" depend on
            // them.
            addOnPageLoadAction(genContext, builderCall);
            addImportedPage(genContext, builderCall, url);

            // Wrapping happens before addTabSpanToPages, because getTemplateContents renames the
            // table and this search uses its original name.
            if(builderInputs.getString("Action_Type", "Link").equals("form") && builderInputs.getString("Area_To_Wrap", "page").equals("page"))
                addFormToLayoutPage(builderInputs.getString("Form_Name", null));

            addTabClickAction(genContext, builderCall);
			
            /*
             *  makeHelper is using buildHelperUtil to construct the helper method.
			 *  will return a boolean to indicate if any indirectref is used, therefore
			 *  an OnWebAppLoad event is required
			 */
            boolean createWebAppLoadAction = makeHelper(builderInputs, webApp);
            // Only tab labels containing "${" need evaluation when the web app loads; plain labels
            // are used as they stand.
            if(createWebAppLoadAction)
                createWebAppLoadEvent(genContext, builderCall);

            // store tabs and associated pages info
            Variable tabsXml = webApp.addVariable(name + "_Tabs", "XML");
            // The variable holds one entry per tab, and the Tab builder and the generated click
            // method both read it by the name name + "_Tabs".
            tabsXml.setValue(createTabsVariable(builderCall, pages_For_Tabs, associated_Pages));
            // addTabSpanToPages renames the layout table and content area, so the attribute
            // setters added afterwards can find them by their prefixed names in every wrapped
            // page.
            addTabSpanToPages(genContext, builderCall, builderInputs, webApp, pages_For_Tabs, associated_Pages);

            setMiscAttributes(genContext, builderCall, builderInputs);

            // Registers this call for the Process phase; any phase other than Construction takes
            // the else branch below, by which point the layout markup has been copied into each
            // wrapped page.
            genContext.deferBuilderCall("Process", builderCall);
        } else {
            // Remove the generated layout page
            GenContainer gc = genContext.getGenContainer();
            // Relies on the name field stored during the Construction call to identify the hidden
            // layout page to delete.
            GenElement webAppGE = gc.findSingleElement("WebApp");
            webAppGE.removeChildElement("Page", name + "_LayoutPage");
        }
    }

    /**
     * Moves the layout table inside a new FORM of the given name, so tab links submitting as a
     * form post the whole layout.
     */
    private void addFormToLayoutPage(String formName) {
        Page layoutPage = webApp.getPage(name + "_LayoutPage");
        IXml contents = layoutPage.getContents();
        IXml table = contents.findElement("HTML/BODY//TABLE[@name=PageTabsLayoutTable]");
        IXml form = XmlUtil.create("FORM");
        form.setAttribute("name", formName);
        // The form receives a copy of the table, and that copy then takes the table's place in the
        // parent.
        form.addChildElement(table.cloneElement());

        IXml parentTag = table.getParentElement();
        // no choice but to brut force the parent's contents
        parentTag.replaceChild(form, table);
    }

    /**
     * Hooks the web app's load event to the action name + ".evaluateTabNames", so that labels with
     * indirect references are evaluated at startup.
     */
    private void createWebAppLoadEvent(GenContext genContext, BuilderCall builderCall) {
        EventHandler eventHandler = new EventHandler(builderCall, genContext);
        eventHandler.setEventName("System:OnWebAppLoad");
        eventHandler.setActionName(name + ".evaluateTabNames");

        eventHandler.invokeBuilder();
    }

    /**
     * Walks a copy of the tab list. For each TabText containing "${" it registers an indirect
     * reference named after the tab's page; for example, page "home" yields "home_TabText".
     */
    private boolean addIndirectRefForTabNames(BuilderHelperUtil util, IXml pages_For_Tabs) {
        List pages = pages_For_Tabs.cloneElement().getChildren();
        boolean isIndirectReference = false;
        for(int i = 0; i < pages.size(); i++) {
            IXml pageTabs = (IXml)pages.get(i);
            // Entries without a TabText are skipped; only values containing "${" are treated as
            // indirect.
            if(pageTabs.getText("TabText") != null && pageTabs.getText("TabText").indexOf("${")!= -1) {
                util.addIndirectReference(pageTabs.getText("Page") + "_TabText", pageTabs.getText("TabText"), "String");
                isIndirectReference = true;
                // Only the first tab's label also seeds SelectedTabValue, and only when that label
                // is indirect.
                if(i==0) // first entry says it all
                    util.addIndirectReference("SelectedTabValue", pageTabs.getText("TabText"), "String");
            }
        }
        return isIndirectReference;
    }

    /**
     * Adds attribute setters for the layout table size, for the content-area size and class, and
     * for the class of the three spacer cells in the tab markup.
     */
    private void setMiscAttributes(GenContext genContext, BuilderCall builderCall, BuilderInputs builderInputs) {
        String pageTabsContentArea = name + "_PageTabsContentArea";

        // handle attributes and classes
        IXml attributes = XmlUtil.create("top");
        String width = builderInputs.getString(Constants.Area_Width, null);
        if(width != null)
            attributes.addChildElement(createAttributeXml("width", width));
        String height = builderInputs.getString(Constants.Area_Height, null);
        if(height != null)
            attributes.addChildElement(createAttributeXml("height", height));
        // Targets the layout table by the name getTemplateContents gave it (name +
        // "PageTabsLayoutTable", with no underscore), on every page; the setter runs even when
        // neither width nor height was supplied.
        IXml pageLocation = createPageLocation("AllPages", name + "PageTabsLayoutTable");
        addAttributeSetter(genContext, builderCall, pageLocation, attributes);

        // The content area always fills its cell at 100% by 100%; only its class can be
        // configured, and it defaults to "tabbedPagesContentArea".
        attributes = XmlUtil.create("Top");
        attributes.addChildElement(createAttributeXml("width", "100%"));
        attributes.addChildElement(createAttributeXml("height", "100%"));
        attributes.addChildElement(createAttributeXml("class", builderInputs.getString(Constants.Content_Area_Class, "tabbedPagesContentArea")));
        pageLocation = createPageLocation("AllPages", pageTabsContentArea);
        addAttributeSetter(genContext, builderCall, pageLocation, attributes);

        // Spacer and indent cells live in the page generated by the Tab builder, so these
        // locations name name + "_TabsBuilder" rather than the wrapped pages.
        IXml pageLocationSpacerTag = createPageLocation(name + "_TabsBuilder", "TabSpacerCell");
        IXml attributesSpacer = XmlUtil.create("top");
        attributesSpacer.addChildElement(createAttributeXml("class", builderInputs.getString(Constants.Tab_Spacer_Class, "tabbedPagesTabSpacer")));
        // Each of the three setters gets its own attributes node; the first two take copies, and
        // the last takes the original, which is not used again.
        addAttributeSetter(genContext, builderCall, pageLocationSpacerTag, attributesSpacer.cloneElement());

        // add spacings to the left and right indent cells
        IXml pageLocationLeftSpacerTag = createPageLocation(name + "_TabsBuilder", "TabTableLeftIndentCell");
        addAttributeSetter(genContext, builderCall, pageLocationLeftSpacerTag, attributesSpacer.cloneElement());

        IXml pageLocationRightSpacerTag = createPageLocation(name + "_TabsBuilder", "TabTableRightIndentCell");
        addAttributeSetter(genContext, builderCall, pageLocationRightSpacerTag, attributesSpacer);
    }

    /**
     * Each call creates and invokes a separate AttributeSetter, so one builder is added for every
     * location styled.
     */
    private void addAttributeSetter(GenContext genContext, BuilderCall builderCall, IXml pageLocation, IXml attributes) {

        AttributeSetter attributeSetter = new AttributeSetter(builderCall, genContext);

        // Existing attribute values are replaced rather than merged, and attributes whose value is
        // missing are skipped.
        attributeSetter.setHandleExisting("Replace");
        attributeSetter.setHandleMissingValue("Ignore");
        attributeSetter.setSeparator(";");

        attributeSetter.setPageLocation(pageLocation);
        attributeSetter.setAttributes(attributes);

        attributeSetter.invokeBuilder();
    }

    /**
     * Builds a simple location that finds the element named tag on the given page, or on
     * "AllPages".
     */
    private IXml createPageLocation(String page, String tag) {
        IXml attribute = XmlUtil.create("SimplePageLocation");
        attribute.addChildWithText("Page", page);
        attribute.addChildWithText("NameSearch", tag);
        return attribute;
    }

    /**
     * Builds one Name/Value attribute entry in the format the AttributeSetter input takes.
     */
    private IXml createAttributeXml(String name, String value) {
        IXml attribute = XmlUtil.create("Attribute");
        attribute.addChildWithText("Name", name);
        attribute.addChildWithText("Value", value);
        return attribute;
    }

    /**
     * Generates a hidden method that takes the label of the chosen tab, finds the matching entry
     * in the tabs variable, stores its TabID as the selected tab and then displays that entry's
     * CurrentPage.
     */
    private void addTabClickAction(GenContext genContext, BuilderCall builderCall) {
        Method onTabClickAction = webApp.addMethod(getTabClickActionName());
        onTabClickAction.setHidden(true);
        onTabClickAction.addArgument("selectedTab", "String");
        onTabClickAction.addLine("{");
        // The generated lookup matches on TabText; when no entry matches, both null checks skip,
        // and neither the selection nor the page changes.
        onTabClickAction.addLine("\tIXml tabID=webAppAccess.getVariables().getXml(\"" + name + "_Tabs\").findElement(\"PageTabs[TabText=\"+selectedTab+\"]/TabID\");");
        onTabClickAction.addLine("\tif( tabID != null )");
        onTabClickAction.addLine("\t\twebAppAccess.getVariables().setString(\"" + name + "_selectedTabVariable\", tabID.getText());");
        onTabClickAction.addLine("\tIXml page=webAppAccess.getVariables().getXml(\"" + name + "_Tabs\").findElement(\"PageTabs[TabText=\"+selectedTab+\"]/CurrentPage\");");
        onTabClickAction.addLine("\tif( page != null )");
        onTabClickAction.addLine("\t\twebAppAccess.processPage(page.getText());");
        onTabClickAction.addLine("}");
    }

    /**
     * Generates the method that every wrapped page's load handler calls; it only invokes name +
     * ".setSelectedTab" and discards the result.
     */
    private void addOnPageLoadAction(GenContext genContext, BuilderCall builderCall) {
        Method onLoadAction = webApp.addMethod(getPageLoadActionName());
        onLoadAction.addLine("{");
        onLoadAction.addLine("  \t/*selectedTab=(String)*/webAppAccess.callMethod(\"" + name + ".setSelectedTab\");");
        onLoadAction.addLine("}");
    }

    /**
     * Imports the layout HTML from the given URL as a page named name + "_LayoutPage", which
     * addFormToLayoutPage and addTabSpanToPages read later.
     */
    private void addImportedPage(GenContext genContext, BuilderCall builderCall, String url) {
        ImportedPage templatePage = new ImportedPage(builderCall, genContext);
        templatePage.setURL(url);
        templatePage.setName(name + "_LayoutPage");
        templatePage.invokeBuilder();
        // set the page as hidden
        webApp.getPage(name + "_LayoutPage").setHidden(true);
    }

    /**
     * Wraps every tab page and associated page in the layout template and collects their
     * TabControl locations into one complete location for the Tab builder.
     */
    private void addTabSpanToPages(GenContext genContext, BuilderCall builderCall, BuilderInputs builderInputs, WebApp webApp, IXml pages_For_Tabs, IXml associated_Pages) {
        Page templatePage = webApp.getPage(name + "_LayoutPage");
        IXml templateBody = templatePage.getContents().findElement("HTML/BODY");
        TemplateContents templateContents = getTemplateContents(builderCall, templateBody);

        // A null result means a required layout node was missing and an error has already been
        // reported, so no pages are wrapped and no tabs are added.
        if(templateContents == null) {
            return;// no point going further.
        }

        List pages = pages_For_Tabs.getChildren();

        // The location is a parenthesised, comma-separated list; for pages "a" and "b" and name
        // "nav" it reads ( Page a NameSearch nav_TabControl , Page b NameSearch nav_TabControl ).
        StringBuffer pageLocationForTabs = new StringBuffer("<CompletePageLocation><Node>(</Node>");
        pageLocationForTabs.append(processPages(genContext, builderCall, webApp, templateContents, pages, builderInputs));

        // Associated pages are wrapped as well, so they show the same tab bar as the tab pages
        // they belong to.
        if(associated_Pages != null) {
            List associatedPages = associated_Pages.getChildren();
            pageLocationForTabs.append("<Node>,</Node>");
            pageLocationForTabs.append(processPages(genContext, builderCall, webApp, templateContents, associatedPages, builderInputs));
        }
        pageLocationForTabs.append("<Node>)</Node></CompletePageLocation>");

        addTabsToAllPages(genContext, builderCall, builderInputs, pageLocationForTabs);
    }

    /**
     * Copies the tab list into a Pages_Tab element, adding CurrentPage (a copy of Page) and a
     * TabID equal to the entry's index, so the third tab gets TabID "2".
     */
    private IXml createTabsVariable(BuilderCall builderCall, IXml pages_For_Tabs, IXml associated_Pages) {
        IXml variableValue = XmlUtil.create("Pages_Tab");
        List pagesList = pages_For_Tabs.cloneElement().getChildren();
        Map tabPageMap = new HashMap();
        for(int i = 0; i < pagesList.size(); i++) {
            IXml pageTab = (IXml)pagesList.get(i);
            String tabText = pageTab.getText("TabText");
            String currentPage = pageTab.getText("Page");
            // The map is keyed by page name; when two tabs name the same page, the later entry
            // replaces the earlier one in the map.
            pageTab.addChildWithText("CurrentPage", currentPage);
            tabPageMap.put(currentPage, pageTab);
            pageTab.addChildWithText("TabID", String.valueOf(i));
            variableValue.addChildElement(pageTab);
            // A blank or missing label only warns; the entry is still added with its TabID.
            if ( ( tabText == null ) || ( tabText.trim().equals( "" ) ) )
            {
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("PageTabs.0")); //$NON-NLS-1$
            }
        }

        // Attaches each associated page to a tab entry as an AssociatedPage child.
        if(associated_Pages != null) {
            List associatedPages_List = associated_Pages.cloneElement().getChildren();
            for(int i = 0; i < associatedPages_List.size(); i++) {
                IXml associatedPage = (IXml)associatedPages_List.get(i);
                String tabText = associatedPage.getText("TabText");
                if(tabText != null) {
                    // The lookup key is the associated entry's TabText, matched against the page
                    // names that key the map; no match is reported as an error.
                    IXml tabsPages = (IXml)tabPageMap.get(tabText);
                    if(tabsPages != null)
                        tabsPages.addChildWithText("AssociatedPage", associatedPage.getText("Page"));
                    else
                    {
                        String msg = Messages.getString("PageTabs.1"); //$NON-NLS-1$ 
                        msg = StringUtil.printf( msg, tabText, associatedPage.getText("Page"));
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                    }
                } else
                {
                    // An associated page with no TabText is reported as an error and attached
                    // nowhere.
                    String msg = Messages.getString("PageTabs.3"); //$NON-NLS-1$ 
                    msg = StringUtil.printf( msg, associatedPage.getText("Page"));
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                }

            }
        }
        return variableValue;
    }

    /**
     * Configures the Tab builder that renders the tab bar from the tabs variable into each wrapped
     * page's TabControl span, and optionally links a style sheet.
     */
    private void addTabsToAllPages(GenContext genContext, BuilderCall builderCall, BuilderInputs builderInputs, StringBuffer pageLocationForTabs) {
        String selectedVarname = name + "_selectedTabVariable";
        String changeSelectedTabAction = name + "_changeSelectedTab";
        Tab tab = new Tab(builderCall, genContext);
        tab.setName(name + "_TabsBuilder");
        try {
            // If the assembled location fails to parse, the stack trace is printed and the Tab
            // builder is still invoked without a location.
            tab.setPageLocation(XmlUtil.parseXml(pageLocationForTabs.toString()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each tab is one entry of the tabs variable; TabID identifies the selected tab and
        // TabText supplies the label.
        tab.setSourceData("${Variables/" + name + "_Tabs}");
        tab.setTabIDElement("TabID");
        tab.setSelectedTabVariable(selectedVarname);
        tab.setLabelElement("TabText");
        String actionType = builderInputs.getString("Action_Type", "Link");
        tab.setActionType(actionType);
        // The form name is passed only for the "form" action type, matching the FORM that
        // doBuilderCall may have wrapped around the layout table.
        if(actionType.equals("form"))
            tab.setForm(builderInputs.getString("Form_Name", null));
        tab.setAction(name + ".performTabClick");
        tab.setTabType("Links");
        tab.setOrientation("Horizontal");

        tab.setBasePage(builderInputs.getString(Constants.Tab_Html, "/factory/pages/pagetabsbase.htm"));
        tab.setTabUnselectedStyle(builderInputs.getString(Constants.Tab_Bckg_Class, "tabbedPagesTabCell"));
        tab.setTabSelectedStyle(builderInputs.getString(Constants.Tab_Selected_Class, "tabbedPagesTabCellSelected"));
        tab.setTextUnselectedStyle(builderInputs.getString(Constants.Tab_Text_Class, "tabbedPagesTabText"));
        tab.setTextSelectedStyle(builderInputs.getString(Constants.Selected_Text_Class, "tabbedPagesTabTextSelected"));

        try {
            // Maps the first argument of performTabClick to the TabID of the tab being rendered;
            // early evaluation binds the value when each tab is rendered rather than when it is
            // clicked.
            IXml inputMappings = XmlUtil.parseXml("<top><InputMapping><Name>" + name + ".performTabClick_Arg1</Name><Value>${Variables/" + name + "_TabsBuilderLoopVar/TabID}</Value></InputMapping></top>");
            tab.setInputMappings(inputMappings);
            tab.setEarlyArgumentEvaluation(true);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        tab.invokeBuilder();

        String styleSheetfile = builderInputs.getString(Constants.Style_Sheet_File_Name, null);
        // With no style sheet file given, no StyleSheet builder is added.
        if(styleSheetfile != null) {

            StyleSheet styleSheet = new StyleSheet(builderCall, genContext);
            styleSheet.setPageLocationType("Explicit");
            styleSheet.setSourceType("Link");
            styleSheet.setName(name+"_TabStyles");
            // The link is placed at the element named tabbedPagesStyleSheet inside the Tab
            // builder's page.
            IXml pageLocation = createPageLocation(name + "_TabsBuilder", "tabbedPagesStyleSheet");
            styleSheet.setPageLocation(pageLocation);
            styleSheet.setExternalLocation(styleSheetfile);
            styleSheet.invokeBuilder();
        }
    }

    /**
     * Name of the generated click method built by addTabClickAction.
     */
    private String getTabClickActionName() {
        return name + "_TabClickActionName";
    }

    /**
     * Wraps each listed page, registers its load handler and returns the comma-separated location
     * fragments, one for each entry, whether or not its page exists.
     */
    private String processPages(GenContext genContext, BuilderCall builderCall, WebApp webApp, TemplateContents templateContents, List pages, BuilderInputs builderInputs) {
        StringBuffer tabLocation = new StringBuffer();
        for(int i = 0; i < pages.size(); i++) {
            String pageName = ((IXml)pages.get(i)).getText("Page");

            // Construct tab location
            Page page = webApp.getPage(pageName);
            if(page != null) {
                IXml pageXml = page.getContents();
                IXml contentsBody = null;

                // "section" wraps only the first element found by the Tag_To_Wrap name search; any
                // other value wraps the whole BODY.
                String area_to_wrap = builderInputs.getString(Constants.Area_To_Wrap, "page");
                if(area_to_wrap.equals("section")) {
                    String tagName = builderInputs.getString(Constants.Tag_To_Wrap, null);
                    
                    // The location is built as text, in the form "Page home NameSearch
                    // mainSection".
                    PageLocation pageLocation = PageLocationConstructor.parsePageLocation(webApp,"Page "+pageName+" NameSearch "+tagName); 
                    
                    Iterator entries = pageLocation.getLocations().iterator();
                    if (entries.hasNext()) {
                       // When the search matches more than one element, all matches after the
                       // first are left unwrapped.
                       contentsBody = ((PageLocationEntry) entries.next()).getLocation(); // only the first match is used
                    }
                    else
                    {
                        String msg = Messages.getString("PageTabs.5"); //$NON-NLS-1$ 
                        msg = StringUtil.printf( msg, tagName, pageName );
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                    }
                    
                } else {
                    contentsBody = pageXml.findElement("HTML/BODY");
                }
                // When no section was found, the page is left as it is, but it still gets a load
                // handler and a tab location.
                if(contentsBody != null) {
                    IXml newTemplate = createNewTemplate(contentsBody, templateContents, area_to_wrap);
                    /*
					 * Replace the section/body with a template created using the
					 * data in the payload/page tags
					 */
					IXml htmlTag = contentsBody.getParentElement();
					// Swaps the original node for the wrapped template in the original node's
					// parent, so the template sits where the body or section used to be.
					htmlTag.replaceChild(newTemplate, contentsBody);
                }
                addPageLoadEventHandler(genContext, builderCall, pageName);
            } else
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Page " + pageName + " not found.");

            // Commas go only between fragments, so a single page yields one fragment with no
            // separator.
            if(i != 0) {
                tabLocation.append("<Node>,</Node>");
            }
            // Each page is searched for the tab-control span renamed to name + "_TabControl" in
            // getTemplateContents, which the template copies carry.
            tabLocation.append("<Node>Page</Node><Node>" + pageName + "</Node>" + "<Node>NameSearch</Node>" + "<Node>" + name + "_TabControl</Node>");
        }
        return tabLocation.toString();
    }

    /**
     * Registers a handler, named after both the builder and the page, that runs the shared
     * page-load method whenever the page loads.
     */
    private void addPageLoadEventHandler(GenContext genContext, BuilderCall builderCall, String pageName) {
        EventHandler eventHandler = new EventHandler(builderCall, genContext);
        eventHandler.setName(name + "_" + pageName + "_PageLoadHandler");
        eventHandler.setEventName("Page:" + pageName + ":OnPageLoad");
        eventHandler.setActionName(getPageLoadActionName());
        eventHandler.invokeBuilder();
    }

    /**
     * Name of the generated page-load method built by addOnPageLoadAction.
     */
    private String getPageLoadActionName() {
        return name + "_OnPageLoadAction";
    }

    /**
     * Builds a replacement node: copies of the layout nodes before the content area, then the
     * content area with the page content spliced in by text, then copies of the layout nodes after
     * it.
     */
    private IXml createNewTemplate(IXml contentsBody, TemplateContents templateContents, String node_to_replace) {
        IXml newTemplate;
        // A section is replaced by a SPAN holding the whole section element; a page keeps its BODY
        // element, with the original BODY attributes copied across.
        if(node_to_replace.equals("section"))
            newTemplate = XmlUtil.create("SPAN");
        else {
            newTemplate = XmlUtil.create("BODY");
            Map attribMap = contentsBody.getAttributes();
            if(attribMap != null) {
                // add the given attributes
                Iterator attribs = attribMap.keySet().iterator();
                while(attribs.hasNext()) {
                    String key = (String)attribs.next();
                    newTemplate.setAttribute(key, (String)attribMap.get(key));
                }
            }
        }
        // Each page gets copies: the template nodes are shared by every wrapped page, and adding a
        // node itself would move it away from the pages wrapped before.
        for(int i = 0; i < templateContents.contentsBefore.size(); i++) {
            newTemplate.addChildElement(((IXml)templateContents.contentsBefore.get(i)).cloneElement());
        }

        // nodeBeforeData ends just after the content area's opening tag and nodeAfterData begins
        // with its closing tag, so the page markup falls between them.
        StringBuffer contents = new StringBuffer(templateContents.nodeBeforeData);
        if(node_to_replace.equals("section"))
            contents.append(contentsBody.toString());
        else {

            // preserve the nodes contained within the BODY
            List contentsInsideTab = contentsBody.cloneElement().getChildren();
            for(int i = 0; i < contentsInsideTab.size(); i++) {
                contents.append((contentsInsideTab.get(i)).toString());
            }
        }
        contents.append(templateContents.nodeAfterData);
        try {
            // When the spliced text fails to parse, the trace is printed and the template keeps
            // only its surrounding layout nodes.
            newTemplate.addChildElement(XmlUtil.parseXml(contents.toString()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // contentsAfter is created only when nodes follow the content area, so it can be null
        // here, unlike contentsBefore.
        if(templateContents.contentsAfter != null) {
            for(int i = 0; i < templateContents.contentsAfter.size(); i++) {
                newTemplate.addChildElement(((IXml)templateContents.contentsAfter.get(i)).cloneElement());
            }
        }
        return newTemplate;
    }

    /**
     * Finds and renames the three required layout nodes, then splits the layout body into nodes
     * before the content area, the text around it and nodes after it; it returns null after
     * reporting whichever node is missing.
     */
    private TemplateContents getTemplateContents(BuilderCall builderCall, IXml templateBody) {
        IXml tabControl = templateBody.findElement("//SPAN[@name=TabControl]");

        if(tabControl == null) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("PageTabs.6"));
            return null;
        }
        // Renaming before the body is serialised means every wrapped copy carries the
        // builder-specific name that the Tab location searches for.
        tabControl.setAttribute("name", name + "_TabControl");

        IXml pageTabsTable = templateBody.findElement("//TABLE[@name=PageTabsLayoutTable]");

        if(pageTabsTable == null) {
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("PageTabs.7")); //$NON-NLS-1$
            return null;
        }

        // The new name has no underscore, and setMiscAttributes searches for that exact form.
        pageTabsTable.setAttribute("name", name + "PageTabsLayoutTable");

        // A SPAN content area is tried first and a TD second; contentAreaSpan records which one
        // was found, for building the closing tag.
        IXml contentArea = templateBody.findElement("//SPAN[@name=PageTabsContentArea]");
        String contentAreaSpan = "SPAN";
        if(contentArea == null) {
            contentArea = templateBody.findElement("//TD[@name=PageTabsContentArea]");
            contentAreaSpan = "TD";
            if(contentArea == null) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("PageTabs.8")); //$NON-NLS-1$
                return null;
            }
        }
        // The prefixed name still contains "PageTabsContentArea", so the text search further down
        // finds it.
        contentArea.setAttribute("name", name + "_PageTabsContentArea");

        // Get children contents and seperate '<span name="PageTabsContentArea">'
        // from rest of the contents.
        List contents = templateBody.getChildren();
        int i = 0;
        TemplateContents templateContents = new TemplateContents();
        // Created up front so that contentsBefore is never null, even when the content area lies
        // in the first child.
        templateContents.contentsBefore = new ArrayList();
        for(; i < contents.size(); i++) {
            String stringNode = contents.get(i).toString();
            // Finds the first top-level child of the layout BODY whose markup mentions the content
            // area; that child can be the content area or any element enclosing it, such as the
            // layout table.
            int position = stringNode.indexOf("PageTabsContentArea");
            if(position == -1) {
                if(templateContents.contentsBefore == null)
                    templateContents.contentsBefore = new ArrayList();
                templateContents.contentsBefore.add(contents.get(i));
            } else {
                int position2 = stringNode.indexOf('>', position);
                int positionOfCloseNode = stringNode.indexOf("/>", position);

                // A self-closing tag is split into an explicit pair: "<SPAN
                // name=\"nav_PageTabsContentArea\"/>" yields "<SPAN
                // name=\"nav_PageTabsContentArea\">" before and "</SPAN>" plus the rest after.
                if(positionOfCloseNode == position2 - 1) {
                    templateContents.nodeBeforeData = new StringBuffer(stringNode.substring(0, positionOfCloseNode)).append(">").toString();
                    templateContents.nodeAfterData = new StringBuffer("</").append(contentAreaSpan).append(">").append(stringNode.substring(position2 + 1)).toString();
                } else {
                    // Otherwise the markup is cut just after the first '>' following the name,
                    // which ends the content area's opening tag.
                    templateContents.nodeBeforeData = stringNode.substring(0, (position2 + 1));
                    templateContents.nodeAfterData = stringNode.substring(position2 + 1);
                }
                break;
            }
        }
        // Every top-level node after the split child is kept in order, for appending after the
        // spliced content.
        for(int j = i + 1; j < contents.size(); j++) {

            if(templateContents.contentsAfter == null)
                templateContents.contentsAfter = new ArrayList();
            templateContents.contentsAfter.add(contents.get(j));
        }
        return templateContents;
    }

    /**
     * Holds one split of the layout body, reused for every page that is wrapped; the two string
     * fields are the markup before and after the content area's inner content.
     */
    private class TemplateContents {
        List contentsBefore;
        String nodeBeforeData;
        String nodeAfterData;
        List contentsAfter;
    }
}
