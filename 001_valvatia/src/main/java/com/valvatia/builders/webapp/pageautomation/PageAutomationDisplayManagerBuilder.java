package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.pageautomation.api.PageAutomationDisplayManager;
import com.valvatia.builders.webapp.pageautomation.content.AbstractRuntimeAgent;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContainerAlias;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.HTMLTemplate;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.LeafAlias;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataContainer;
import com.valvatia.webapp.PageDataLeaf;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * The PageAutomationDisplayManagerBuilder generates one or more pages from an existing page.
 * A new page is created, based on the existing page, for each "display view" that is
 * to be supported.
 * @see com.valvatia.builders.webapp.pageautomation.api.PageAutomationDisplayManager
 */
public class PageAutomationDisplayManagerBuilder extends PageAutomationBuilderBase
    implements PageAutomationBuilder
{
    /**
     * The exception message that is thrown when the number of display views does not
     * match the number of pages produced.
     */
    private static final String PAGEINFO_ERR =
        Res.getString("PageAutomationDisplayManagerBuilder.0");


    /**
     * The name of the tag added to the pages produced by this builder to indicate that
     * they were created by this builder.
     */
    public static final String PADM_PAGETAG = "CreatedByPageAutomationDisplayManager";

    protected String name;
    protected WebApp webApp;
    /**
     * Defaults to one page. gatherInputs forces any value outside 1 to 9 back to 1.
     */
    protected int pagesProduced = 1;

    protected Page sourcePage;
    protected Container sourceDPRef;

    protected PageReference sourcePageRef;

    protected IXml pageInfo;
    protected String createTagsLocation;
    protected String titleLocation;
    protected String navTool;
    protected String prevText;
    protected String nextText;
    protected String navToolLocation;
    protected HTMLTemplate navigationToolHTMLTemplate;
    protected String baseURL;
    protected IXml layoutInfo;
    protected boolean absoluteURLs;
    protected boolean preserveAppContext;
    protected boolean addBaseTag;
    protected String newGroups;

    protected String newLeafs;
    protected String deferTo;
    protected boolean expandRepeatedContainers = false;
    /**
     * Names of the pages this builder produced, filled by constructPages. buildLayouts treats a
     * group entry with one of these names as a switch to that page.
     */
    protected List pageNames = new ArrayList();


    PADM_BuilderHelper pHelper = new PADM_BuilderHelper();


    /**
     * Generates the pages based on the source page.
     */
    public void doBuilderCall(GenContext genContext, AutomationHelper helper,
                              BuilderCall builderCall, BuilderInputs builderInputs)
    {
        super.doBuilderCall(genContext, helper, builderCall,builderInputs);

        // Nothing is generated without both a source page and a layout. A missing source page has
        // already been reported by gatherInputs.
        if (sourcePage == null || sourcePageRef == null || layoutInfo == null) return;

        // Pages must exist first, because buildLayouts looks them up by name and relies on
        // pageNames and on the container named by name on each page.
        constructPages();
        buildLayouts();
    }


    /**
     * This method is called after the page containers and navigation elements have been
     * created.  It copies the leaves from the original page to each "display view"
     * page based on the users selections represented in the layout info.
     * Both container and leaf selections are supported
     */
    protected void buildLayouts() {
        // Settings and new names are applied before gatherElements fills the element map. In that
        // map, existing elements map to Element objects and a String value marks a new leaf or
        // container.
        pHelper.setExpandRepeatedContainers(expandRepeatedContainers);
        pHelper.addNewNames(newGroups,true);
        pHelper.addNewNames(newLeafs,false);

        pHelper.gatherElements(sourcePageRef);
        //Old names and their element references

        Stack  containerStack = new Stack();
            //the containers currently open, innermost on top

        Page     currentPage  = sourcePage;
            //The page we are processing, starting with the original

        Container currentParent = (Container) currentPage.findPageDataContainer(name);
            //if in a container, this will be the parent container

        for (IXml entry = layoutInfo.getFirstChildElement(); entry != null;
                             entry = entry.getNextSiblingElement()){
            // Names are matched after trimming, and the prefixes below are checked on the trimmed
            // name.
            String entryName = entry.getText("Name").trim();
            Object mapsTo    = pHelper.getElementMap().get(entryName);

            String hideShow = entry.getText("Status");
            // Only "Hide" hides outright. "Do Not Change" keeps the element's current display mode
            // and hides it when that mode is 0. Any other status shows the entry.
            boolean hide = "Hide".equalsIgnoreCase(hideShow);
            if ("Do Not Change".equalsIgnoreCase(hideShow) &&
                     mapsTo instanceof Element) {
                hide = ((Element)mapsTo).getDisplayMode() == DataDefinitionElement.DISPLAY_NONE;
            }

            // END_PREFIX has an asterisk as its fourth character, so end entries never match
            // GROUP_PREFIX, which needs a space there. They fall through to the next test.
            if (entryName.startsWith(Inputs.GROUP_PREFIX)){
                //Group alias entry
                entryName = PADM_BuilderHelper.removeTag(entryName);

                if (hide) {
                    // The loop advances past the returned end entry, so the hidden group's end
                    // marker never pops the container stack.
                    entry = skipElementAndChildren(entry, entryName);
                    if (entry == null) break;
                } else
                if (mapsTo == null){
                    //may be "working" page
                    if (pageNames.contains(entryName)) {
                        // A working page may only be entered at top level. Inside an open
                        // container the entry is reported and ignored.
                        if (!containerStack.isEmpty()) {

                                //error: new working page in different container
                            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
                                Res.getString("PageAutomationDisplayManagerBuilder.8"));
                        }
                        else {
                            // Later entries are placed on this page until its END entry restores
                            // the source page.
                            currentPage  = webApp.getPage(entryName);
                            currentParent = (Container) currentPage.findPageDataContainer(name);
                        }
                        continue;
                    }

                    String msg = StringUtil.printf(
                      Res.getString("PageAutomationDisplayManagerBuilder.9"), entryName);
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                }
                else {
                    currentParent = buildContainerAlias(containerStack,currentParent,entryName,mapsTo);
                }
            }
            else if (entryName.startsWith(Inputs.END_PREFIX)) {
                //end container or page
                String endName = PADM_BuilderHelper.removeTag(entryName);
                // With no open container, an END entry closes the working page and returns output
                // to the source page.
                if (containerStack.isEmpty()) {
                    //try page
                    if (currentPage.getName().equals(endName)) {
                        currentPage   = sourcePage;
                        currentParent = (Container) currentPage.findPageDataContainer(name);
                    }
                    else {
                        String msg = StringUtil.printf(
                                Res.getString("PageAutomationDisplayManagerBuilder.10"), entryName);
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                    }
                }
                else if (currentParent.getName().equals(endName)){
                    // Closing the outermost container returns to the page's top container named by
                    // name.
                    containerStack.pop();
                    if (containerStack.isEmpty()) {
                        currentParent = (Container) currentPage.findPageDataContainer(name);
                    }
                    else {
                        currentParent = (Container) containerStack.peek();
                    }
                }
                else {
                    String msg = StringUtil.printf(
                        Res.getString("PageAutomationDisplayManagerBuilder.11"), entryName);
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                }
            } else {  //leaf entry

                // The repeated-element suffix is stripped only when the full name has no mapping,
                // e.g. "Row ** Repeated Element **" is looked up as "Row".
                if (mapsTo == null && entryName.endsWith(Inputs.REPEATED_ELEMENT_SUFFIX)) {
                    entryName = entryName.substring(0,entryName.length() -
                                                 Inputs.REPEATED_ELEMENT_SUFFIX.length());
                    mapsTo = pHelper.getElementMap().get(entryName);
                }
                if (!hide) {
                    if (mapsTo == null){
                        String msg = StringUtil.printf(
                            Res.getString("PageAutomationDisplayManagerBuilder.12"), entryName);
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                    }
                    else {
                        // A String marks a new leaf, a Container is aliased with its whole
                        // subtree, and anything else must be a Leaf.
                        if (mapsTo instanceof String){ //new leaf
                            Leaf leaf = DataPageTableBuilder.createAddedColumn(currentParent,
                                           mapsTo.toString(), builderCall);
                            currentParent.addChild(leaf);
                        }
                        else if (mapsTo instanceof Container) {
                            makeAlias((Container)mapsTo, currentParent);
                        }
                        else {
                            makeLeafAlias((Leaf)mapsTo, currentParent);
                        }
                    }
                }
            }
        }
    }



    /**
     * Returns the end entry of the grouping we are ignoring, or null if
     * there is none.
     */
    private IXml skipElementAndChildren(IXml    entry,
                                        String  entryName )
    {
        // Only the matching end entry stops the scan, so nested groups inside the hidden one are
        // skipped too. Returns null when no end entry follows.
        String endTag = PADM_BuilderHelper.getEndTag(entryName);
        while (entry != null) {
            entry        = entry.getNextSiblingElement();
            if (entry == null) break;
            String eName = entry.getText("Name").trim();
            if (endTag.equals(eName)) break;
        }
        return entry;
    }


    /**
     * Constructs a new container (or aliase).
     *
     * @param containerStack used to keep track of the current level in the tree,
     *         this method updates this stack.
     * @param entryName the name of the container.
     * @param mapsTo a Container (to be aliased) or a String (name of a new container)
     */
    private Container buildContainerAlias(Stack containerStack,
                                          Container currentParent,
                                          String entryName, Object mapsTo)
    {
        // If mapsTo is neither type, nothing is pushed and the parent is returned unchanged.
        if (mapsTo instanceof Container) {
            Container container = (Container) mapsTo;
            Container alias     =
                  new ContainerAlias(container, builderCall, currentParent);

            currentParent.addChild(alias);
            currentParent = alias;
            // Pushed so the matching END entry can pop back to the enclosing container.
            containerStack.push(currentParent);
        } else if (mapsTo instanceof String) {
            Container newContainer =
                new Container(helper.getWebApp(), builderCall,currentParent,
                                                           entryName, null, null);
            currentParent.addChild(newContainer);
            // A new group has no data source of its own, so it is marked data transparent.
            setupDataTransparency(newContainer);
            currentParent = newContainer;
            containerStack.push(currentParent);
        }
        return currentParent;
    }


    /**
     * Recursively creates an alias for a container and its children
     */
    private Container makeAlias(Container container,Container parent) {
        Container result = new ContainerAlias(container, builderCall, parent);
        // The alias is attached before recursing so its children are added under it, mirroring the
        // source tree.
        parent.addChild(result);
        Iterator iter = container.getChildren().iterator();
        while (iter.hasNext()) {
            Element element = (Element) iter.next();
            if (element instanceof Container) {
                makeAlias((Container)element,result);
            }
            else {
                 makeLeafAlias(element,result);
            }
        }
        return result;
    }


    /**
     * creates a aliase to a leaf element
     */
    private void makeLeafAlias(Element theLeaf, Container parent) {
        Leaf leaf = new LeafAlias((Leaf) theLeaf, builderCall, parent);
        parent.addChild(leaf);
        DataPageTableBuilder.prepareGeneratedLeaf(leaf,leaf.getPage(),false);
    }


     /**
     * This method is used to set relevant properties for elements that are
     * based on other (aliased) elements that are data transparent
     */
    public static void setupDataTransparency(Container container) {
        // Clears the data source extension and marks the container as post-generated and data
        // transparent.
        container.setDataSourceExtension(null);
        container.putLocalProperty("IsPostGeneratedElement", Boolean.TRUE);
        container.putLocalProperty("IsDataTranparentContainer", Boolean.TRUE);
    }


    /**
     * If only one page is produced, the source page gets a new container
     * holding the original tree.  Otherwise it creates the pages for each
     * view, then sets the redirect for the source page and adds the
     * navigation leaves.
     */
    protected void constructPages() {
        if (pagesProduced == 1) {
            Page[] pages = new Page[1];
            pages[0] = sourcePage;
            pageNames.add(sourcePage.getName());


            //Move the display tree into the data tree.
            List displayTree = sourcePageRef.getChildren();
            // Copy before clearing. The display list is emptied next, so handing it over directly
            // would leave the data tree empty.
            List dataTree    = new ArrayList();
            dataTree.addAll(displayTree);
            displayTree.clear();
            sourcePageRef.setDataChildren(dataTree);

            // The new top container is named by name, which buildLayouts later looks up to place
            // elements.
            PageDataContainer dpRef = sourcePage.addPageDataContainer(name);
            sourceDPRef.copyPropertiesTo((Container)dpRef);

            IXml node = AutomationHelper.findNamedElementOnPage(sourcePage,createTagsLocation);
            dpRef.setNode(node);
        }
        else {
            Page[] pages = new Page[this.pagesProduced];
            buildMultiplePages(pages);
            // Requests for the source page go to the first generated page.
            sourcePage.putProperty("RedirectToPage",pages[0].getName());
            addPageLocationRedirect(pages);
            addNavigation(pages);
        }
    }


    /**
     * For each "view", a new page is created.  The code in this method copies
     * the original container for each page generated, and sets the title
     * and node location for each container.
     */
    private void buildMultiplePages(Page[]  pages ) {
        int pageNo = 0;
        IXml node = pageInfo.getFirstChildElement();
        // Extra PageInfo entries beyond pagesProduced are ignored. Too few raise an error after
        // the loop.
        while (node != null && pageNo < this.pagesProduced){
            String pageName = node.getText("Name");
            String title    = node.getText("Title");
            String url      = node.getText("URL");
            if (url == null || url.length() == 0){
                url = baseURL;
            }
            if (pageName == null || pageName.length() == 0){
                // Page numbers start at 1, e.g. name "View" gives "View1", "View2".
                pageName = name + (pageNo+1);   //pgs not zero based
            }

            pageNames.add(pageName); // add new page names here for later...

            Page page;
            // A URL, either the entry's own or baseURL, imports that page. Without one, the source
            // page contents are cloned.
            if (url != null && url.length() != 0) {
                ImportedPage impPage = new ImportedPage(this.builderCall,this.genContext);
                impPage.setURL(url);
                impPage.setName(pageName);
                impPage.setAbsoluteURLs(absoluteURLs);
                impPage.setPreserveAppContext(preserveAppContext);
                impPage.setAddBaseTag(addBaseTag);
                impPage.invokeBuilder();
                // The import builder registers the page under pageName, so it is fetched back by
                // that name.
                page = webApp.getPage(pageName);
            }
            else {
                page = webApp.addPage(pageName);
                // copy contents from src page
                IXml contents = sourcePage.getContents();
                // Each child is cloned so the new page does not share nodes with the source page;
                // the Contents root itself is not copied, the new page has its own.
                for (IXml child = contents.getFirstChildElement(); child != null; child = child.getNextSiblingElement())
                    page.addContents(child.cloneElement());
            }

            PageDataContainer pdc = page.addPageDataContainer(name);
            sourceDPRef.copyPropertiesTo((Container)pdc);
            pdc.setLabel(title);
            pdc.setShortLabel(title);

            IXml ctNode = AutomationHelper.findNamedElementOnPage(page,createTagsLocation);
            pdc.setNode(ctNode);
            pages[pageNo] = page;
            // The tag value is name, which the "All" redirect clause selects on.
            page.putProperty(PADM_PAGETAG, name);
            PageReference ref = AutomationHelper.getPageReference(page);
            ref.putLocalProperty("PartialImplementationOf",
                                        sourcePage.getName());
            // Every generated page gets the source page's data children, so all views share one
            // data tree.
            ref.setDataChildren(sourcePageRef.getDataChildren());
            node = node.getNextSiblingElement();
            pageNo++;
        }
        if (this.pagesProduced != pageNo) {
            // Reported on the builder call and then thrown, which stops generation.
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR,PAGEINFO_ERR);
            throw new RuntimeException(PAGEINFO_ERR);
        }
    }


    /**
     * Adds page location redirect property to the original page.  If
     * "DeferTo"(input) is "All", then a PagesWhere clause is added for
     * all the pages that were created by this builder.  If "First" or
     * "Last", the pages are directed to the first or last page
     * created by this builder.
     */
    private void addPageLocationRedirect(Page[] pages) {
        // Example for name "View": "PagesWhere (CreatedByPageAutomationDisplayManager=View)". A
        // value other than All, First or Last sets no redirect.
        if (deferTo.equalsIgnoreCase("All")){
            String plStr = StringUtil.strcat("PagesWhere"," (", PADM_PAGETAG,
                                                       "=", name, ")");
            sourcePage.putProperty("PageLocationRedirect",plStr);
        }
        else if (deferTo.equalsIgnoreCase("First")){
            String plStr = StringUtil.strcat("Page"," ", pages[0].getName());
            sourcePage.putProperty("PageLocationRedirect",plStr);
        }
        else if (deferTo.equalsIgnoreCase("Last")){
            String plStr = StringUtil.strcat("Page"," ",
                                 pages[pagesProduced-1].getName());
            sourcePage.putProperty("PageLocationRedirect",plStr);
        }
    }


    /**
     * Inserts a navigation container on each page.  If "NavigationTool"(input)
     * is "None", or the "NavigationToolLocation"(input) is not provided, no navigation
     * is inserted.  Unless the tool is "Tabs", previous and next leaves are added
     * whose actions load the neighbouring pages.
     */
    private void addNavigation(Page[] pages) {
        // Only a null location disables navigation. An empty string still proceeds.
        if (navTool.equalsIgnoreCase("None") || navToolLocation == null) return;
        for (int i = 0; i < pages.length; i++) {
            Page page = pages[i];
            PageDataContainer dpRef = page.addPageDataContainer(name + "NavTool");
            IXml node = AutomationHelper.findNamedElementOnPage(page,navToolLocation);
            dpRef.setNode(node);

            dpRef.putProperty("BuildUserInterface",Boolean.TRUE);
            dpRef.putBothProperties("GenerateLabels",Boolean.FALSE);
            addTemplateInfoToElement((Element)dpRef,navigationToolHTMLTemplate);

            if (!navTool.equalsIgnoreCase("Tabs")) {
                String pAction = null;
                String nAction = null;
                // The first page gets no previous action and the last page no next action. Those
                // leaves become text placeholders so the table keeps its cells.
                if (i > 0) pAction = pages[i-1].getName();
                if (i < (pages.length -1)) nAction = pages[i+1].getName();
                createNextPrevLeaf(dpRef,pAction,true);
                createNextPrevLeaf(dpRef,nAction,false);
            }
        }
    }


    /**
     * Creates a navigation leaf
     * @param pAction if null, the leaf is a text leaf (to fill out the table formating)
     */
    private PageDataLeaf createNextPrevLeaf(PageDataContainer dbRef,
                                            String pAction, boolean isPrev)
    {
        String prevNext = isPrev ? "Prev" : "Next";
        String nodeName = name + prevNext;
        PageDataLeaf leaf = dbRef.addPDLeafChild( nodeName);
        leaf.setDataSourceOverride(isPrev ? prevText : nextText);
        leaf.setIsRequired(false);
        Page page = leaf.getPage();
        DataPageTableBuilder.prepareGeneratedLeaf((Leaf)leaf,page,false);

        if (pAction == null) {  //place holder for previous's table position
            leaf.setControlType("com.valvatia.builders.webapp.TextBuilder");
        } else {


            String methodName = StringUtil.strcat(
                                dbRef.getPage().getName(), prevNext,"Action");
            // Made unique because every page adds its own Prev and Next actions to the same web
            // app.
            methodName = webApp.generateUniqueName(methodName);

            // On a data entry page, an action is created that checks the error variable before
            // moving to pAction. Elsewhere the leaf calls pAction, the page name, directly.
            if (((Container)dbRef).isDataEntryPage()) {
                String errorVariable = PageReference.getErrorVariableName(dbRef,true);
                AbstractRuntimeAgent.createErrorTestAction(this.webApp,methodName,
                                                          errorVariable,pAction,
                                                          page.getName());
            }
            else {
                methodName = pAction;
            }
            leaf.putLocalProperty("ActionType", "form");
            leaf.putLocalProperty("IsModelAction", "true");
            leaf.putLocalProperty("Action", methodName);

            // Any tool other than Buttons renders links. Tabs never reaches here because it adds
            // no leaves.
            if (navTool.equalsIgnoreCase("Buttons")) {
                leaf.setControlType(
                        "com.valvatia.builders.webapp.ButtonBuilder");
                leaf.putLocalProperty(
                        "ButtonLabelSource", "FieldData");
            }
            else {
                leaf.setControlType("com.valvatia.builders.webapp.LinkBuilder");
                leaf.putLocalProperty(
                        "LinkTextSource", "FieldData");
            }
        }
        return leaf;
    }





    /**
     * Reads the builder inputs defined in this interface.
     */
    protected void gatherInputs() {
            // Locate the web application.
        this.webApp = helper.getWebApp();

        String pagesProducedStr = builderInputs.getString("PagesProduced", "1");
        this.pagesProduced = PageAutomationRuntime.safeParseInt(pagesProducedStr);
        // Out-of-range counts fall back to one page and are reported.
        if (pagesProduced < 1 || pagesProduced > 9) {
            pagesProduced = 1;
            String msg = Res.getString("PageAutomationDisplayManagerBuilder.21");
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING,msg);
        }

        String sourcePageName = builderInputs.getString("PageName", (String)null);

        this.sourcePage = this.webApp.getPage(sourcePageName);

        if (sourcePage == null) {
            String msg =StringUtil.printf(
                      Res.getString("PageAutomationDisplayManagerBuilder.22"),
                      sourcePageName);
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            sourceDPRef  = null;
            sourcePageRef = null;
        } else {
            List dpRefs = sourcePage.getPageDataContainers();
            if (dpRefs.isEmpty()) {
                String msg =StringUtil.printf(
                      Res.getString("PageAutomationDisplayManagerBuilder.23"),
                      sourcePageName);
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                sourceDPRef  = null;
                sourcePageRef = null;
            }
            else {
                // Only the first page data container serves as the source container.
                sourceDPRef = (Container) dpRefs.get(0);
                sourcePageRef = AutomationHelper.getPageReference(sourcePage);
            }
        }



        this.name     = builderInputs.getString("Name",null);
        this.pageInfo = builderInputs.getXml("PageInfo",null);
        this.createTagsLocation = builderInputs.getString("CreateTagsLocation",null);
        if (createTagsLocation == null) {
        }
        this.titleLocation = builderInputs.getString("TitleLocation",null);
        this.navTool = builderInputs.getString("NavigationTool","Links");
        this.prevText =  builderInputs.getString("PrevText",Res.getString("PageAutomationDisplayManagerBuilder.24"));
        this.nextText =  builderInputs.getString("NextText",Res.getString("PageAutomationDisplayManagerBuilder.25"));
        this.navToolLocation =  builderInputs.getString("NavigationToolLocation",null);
        String template       =  builderInputs.getString("NavigationToolHTMLTemplate",null);
        this.navigationToolHTMLTemplate  = openTemplateFile(template);
        this.layoutInfo =  builderInputs.getXml("LayoutInfo",null);
        this.baseURL = builderInputs.getString("BaseURL",null);
        this.absoluteURLs = builderInputs.getBoolean("AbsoluteURLs",false);
        this.preserveAppContext = builderInputs.getBoolean("PreserveAppContext",false);
        this.addBaseTag = builderInputs.getBoolean("AddBaseTag",false);
        // DeferTo defaults to Last. See addPageLocationRedirect for how each value is handled.
        this.deferTo = builderInputs.getString("DeferTo", "Last");
        this.newGroups = builderInputs.getString("NewGroupNames",null);
        this.newLeafs  = builderInputs.getString("NewLeafNames",null);
        expandRepeatedContainers = builderInputs.getBoolean("ExpandRepeatedContainers",false);
    }



    /**
     * The DataFieldDefinition fields used by this builder.
     */
    public interface DFD_Fields extends  DataFieldDefinitionBuilder.Fields {
    }


    public interface Inputs  extends PageAutomationDisplayManager.BuilderStaticValues{
        String GROUP_PREFIX = "*** ";
        String GROUP = "Group";
        String GROUPS = "Groups";
        String END_PREFIX = "**** END ";
        String REPEATED_ELEMENT_SUFFIX = " ** Repeated Element **";
        String COMMON_PREFIX = "***";
    }
}
