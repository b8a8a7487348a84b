/*
 * Models a page-automation group of elements as a tree node, and turns that tree into both HTML
 * markup and JSP generation calls. generateNode picks and locks a display mode, then either passes
 * through children already matched to the page or builds vertical rows, a horizontal table with
 * header and repeated row, or hidden fields only, trying a PageGenerator property and the runtime
 * agent before building markup directly. generateJSP wires repeated regions to the runtime agent
 * for paging, row add/remove methods, alternating row styles and empty-data handling, then
 * recurses into children. The childrenRepeatNode field is shared state: construction paths set it
 * and getRepeatNode caches it, so markup construction must run before JSP generation relies on it.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.LogObject;
import com.valvatia.builders.webapp.api.PagingAssistant;
import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builders.webapp.pageautomation.api.DataPageTableModifier;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.ViewableDomainObject;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataContainer;
import com.valvatia.webapp.PageDataLeaf;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Container.java
 *
 * Container represents a group of Elements.  Some containers are
 * automatically hidden.
 * Containers may be data repeaters.  They may display either
 * vertically or horizontally.
 *
 * Display modes: 0 hidden, 1 default (not yet chosen), 2 vertical,
 * 3 horizontal, 4 hidden fields only.
 */
public class Container
    extends Element
    implements DataDefinitionContainer, PageDataContainer, ViewableDomainObject
{
    

    // ---------------------------------------------------------------------
    // Constants
    
    public static final String COLUMN_HEADER_SUFFIX = "Header";
    /**
     * Suffixes below are appended to this element's qualified name to name generated nodes and
     * methods, for example a container named Orders gets a repeat node named from Orders plus
     * "_Repeat".
     */
    public static final String REPEAT_SUFFIX = "_Repeat";
    public static final String SUFFIX_SUFFIX = "_Suffix";
    public static final String ORDINAL_SUFFIX = "_Ordinal";
    public static final String MAX_ORDINAL_SUFFIX = "_MaxOrdinal";
    public static final String MIN_ORDINAL_SUFFIX = "_MinOrdinal";
    public static final String DELETE_SUFFIX = "_PageAutoDelete";
    public static final String ADD_METHOD_SUFFIX = "_Add";
    public static final String REMOVE_METHOD_SUFFIX = "_Remove";

    // ---------------------------------------------------------------------
    // Data members

    /** The list of child components of this container */
    protected List children = new ArrayList();

    /** Adds a child component to this container */
    public void addChild(Element child) {
        // The child is appended, so children are generated and listed in insertion order.
        children.add(child);
        // Setting the parent keeps getParent and getRepeatingParentDataSourceString working on the
        // child.
        child.setParent(this);               
    }

    /* (non-Javadoc)
     * @see com.valvatia.builders.webapp.pageautomation.content.Element#getChildren()
     */
    public List getChildren() {
        // Returns the live list itself, so changes a caller makes show up in this container.
        return children;
    }

    /* (non-Javadoc)
     * @see com.valvatia.webapp.PageDataContainer#getDataChildren()
     */
    public List getDataChildren() {
        // Data children and display children are the same list here.
        return children;
    }

    /** The repeat node, if one exists.  Only for data-driven containers. */
    protected IXml childrenRepeatNode = null;

    /** Sets the repeat node. */
    public void setChildrenRepeatNode(IXml node) {
        // Overwrites any cached repeat node; getRepeatNode returns this value first when it is
        // non-null.
        this.childrenRepeatNode = node;
    }

    /** The attribute sequencer node, if one exists. */
    protected IXml attributeSequencerNode = null;

    /** The schema path associated with this container, if one exists. */

    protected String schemaPath = null;

    /**
     * Set only by the constructor and the clone path, which passes it through.
     */
    public String getSchemaPath() { return schemaPath; }

    /**
     * The data paging page size if data paging is enabled;
     * null otherwise.
     */

    protected String dataPagingPageSize = null;

    /**
     * Non-null means paging was requested, which makes getPagingAssistantName generate and cache
     * its own assistant name.
     */
    public String getDataPagingPageSize() { return dataPagingPageSize; }

    /**
     * A null argument is ignored, so copying from a container with no page size leaves the
     * target's existing value in place.
     */
    public void setDataPagingPageSize(String pageSize) {
        if (pageSize != null)
            dataPagingPageSize = pageSize;
    }

    /** The current iteration over the repeated region. */

    protected String counterVarName = null;
    /**
     * Filled by generateJSP with a unique name built from the container name plus "CounterVar"
     * when the container is repeated.
     */
    public String getCounterVarName() { return counterVarName; }
    public void setCounterVarName(String name) { counterVarName = name; }

    // ---------------------------------------------------------------------
    // Function:    Constructor
    // Description: Constructor.
    // Returns:     
    //

    public Container(WebApp webApp, BuilderCall builderCall,
        Container parent, String name, String type, String schemaPath)
    {
        // The schema path is kept on this class only; the parent class receives just the webapp,
        // call, parent, name and type.
        super(webApp, builderCall, parent, name, type);
        this.schemaPath = schemaPath;
    }
    
    // ---------------------------------------------------------------------
    // Function:    generateNode()
    // Description: Generates the HTML generation information.
    // Returns:     The node of this container, or null if hidden.

    public IXml generateNode(IXml wrapper) {
        // Locking here fixes the mode for this and all later calls, so children and later JSP
        // generation see the same choice.
        int dMode = chooseAndLockDisplayMode();
        if (dMode == 0)
            return null;
        // Mode 4 builds only a _Repeat span holding the children and returns the container's
        // existing node, which may be null.
        if (dMode == 4) {
            constructHiddenChildren(wrapper);
            return node;
        }
        // When every child already matched the page, or the UI is not to be built, children are
        // just asked to generate against their own nodes.
        boolean needsConstruction = shouldBuildUI() && !childrenMatchedToPage();
        if (!needsConstruction) // Matched, just pass through
            childrenGenerateNode(null);
        else {
            // A container with no node yet asks assignNodes to look for its primary node; one that
            // already has a node skips that search.
            boolean findPrimaryNode = getNode() == null;
            AutomationHelper.assignNodes(this, getPage(), getName(), 
                    !findPrimaryNode);
            // Determine if the PageGenerationAgent can construct this container.
            boolean constructionComplete = false;
            // The PageGenerator property is optional; when it is absent or returns false the
            // built-in construction below runs instead.
            PageGenerationAgent pageGen = (PageGenerationAgent)
                    getProperty("PageGenerator");
            if (pageGen != null) {
                // Without a node the agent builds the whole container inside the wrapper; with a
                // node it fills in only the contents.
                if (getNode() == null)
                    constructionComplete = pageGen.buildContainerInWrapper(this,
                            wrapper);
                else
                    constructionComplete = pageGen.buildContainerContents(this,
                            getNode());
            }
            // Result is whatever node construction left in place, which can still be null if
            // nothing could be built.
            if (!constructionComplete)
                constructNodeWithoutHTMLGenerator(wrapper, dMode);
        }
        return node;
    }

    /**
     * Builds markup directly: on the existing node if there is one, otherwise in the wrapper after
     * the runtime agent declines to generate it.
     */
    protected void constructNodeWithoutHTMLGenerator(IXml wrapper, int dMode) {
        // For display mode 3 a required-prompt or validation-error placement of 5 is stored as 1
        // and 6 as 2; other values are left as they are.
        if (dMode == 3) {
            int req = getRequiredPromptPlacement();
            if (req == 5)
                putProperty("RequiredPromptPlacement",
                        new Integer(1));
            else if (req == 6)
                putProperty("RequiredPromptPlacement",
                        new Integer(2));
            int val = getValidationErrorPlacement();
            if (val == 5)
                putProperty("ValidationErrorPlacement",
                        new Integer(1));
            else if (val == 6)
                putProperty("ValidationErrorPlacement",
                        new Integer(2));
        }
        
        // Label text is re-inserted through the runtime agent only when a label node exists and
        // TranslateHTMLLabels is true, defaulting to false.
        if( (getLabelNode() != null) && (getBooleanProperty("TranslateHTMLLabels", false)) )
        {
        	getRuntimeAgent().insertText(
        		getLabelNode(), getLabel(), this, null);
        }

        // An existing node takes priority; the wrapper is used only when there is no node.
        if (node != null) {
            switch (dMode) {
            case DISPLAY_VERTICAL:
                constructVerticalOnNode();
                break;
            case DISPLAY_HORIZONTAL:
                constructHorizontalOnNode();
                break;
            case DISPLAY_NO_VISIBLE:
                constructHiddenChildren(node);
                break;
            }
        }
        else if (wrapper != null && !getRuntimeAgent().generateNode(this,
                wrapper, displayMode)) { // Failed, the last resort
            switch (dMode) {
            case DISPLAY_VERTICAL:
                constructVerticalInWrapper(wrapper);
                break;
            case DISPLAY_HORIZONTAL:
                constructHorizontalInWrapper(wrapper);
                break;
            case DISPLAY_NO_VISIBLE:
                constructHiddenChildren(wrapper);
                break;
            }
        }
    }

    public void constructHiddenChildren(IXml wrapper) {
        // Hidden children are placed inside a fresh _Repeat span so that repeated hidden fields
        // still have a repeat node.
        childrenRepeatNode =  createSPAN(wrapper, REPEAT_SUFFIX, SN_USUALLY);
        childrenGenerateNode(childrenRepeatNode);            
    }

    /**
     * Each child receives the same wrapper; passing null tells children to generate against their
     * own matched nodes.
     */
    protected void childrenGenerateNode(IXml wrapper) {
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            Element element = (Element) iter.next();
            element.generateNode(wrapper);
        }
    }

    protected void constructVerticalOnNode() {
        // Looks up or caches the repeat node and qualifies it with this container's name before
        // the table is chosen.
        childrenRepeatNode = getRepeatNode();
        addQualifiedName(childrenRepeatNode, "", SN_USUALLY);

        // A matched TABLE, or a SPAN directly inside a TABLE, is used as is; otherwise a new TABLE
        // is created only when building the UI, else the node itself is used.
        IXml table = null;
        // If the matched node is a TABLE, use it to produce the vertical table.
        if (node.getName().equalsIgnoreCase("TABLE"))
            table = node;
        else if (node.getName().equalsIgnoreCase("SPAN")
                && node.getParentElement() != null
                && node.getParentElement().getName().equalsIgnoreCase("TABLE"))
            table = node;
        else if (shouldBuildUI())
            table = constructVerticalTableWrapper(node);
        else
            table = node;

        // With exactly one child that is an unmatched container, the child adopts the same table
        // so its rows land in it rather than in a nested table.
        if (children.size() == 1) {
            Object child = children.get(0);
            if (child instanceof Container) {
                Container chContainer = (Container) child;
                // Make sure child not previously matched.
                if (chContainer.getNode() == null)
                    chContainer.setNode(table);
            }
        }

        generateChildrenNodesVertical(table);
    }
    
    /**
     * The new TABLE is created under the given node and gets the "Table" name suffix.
     */
    private IXml constructVerticalTableWrapper(IXml node) {
        IXml table;
        table = createNode(node, "TABLE", "Table", SN_RARELY);
        return table;
	}

	/**
	 * Builds a vertical layout where no matching markup exists: an optional label row first, then
	 * one row per child.
	 */
	protected void constructVerticalInWrapper(IXml wrapper) {
		// If this is a repeated container, the multiple rows (see below)
		// with labels on left really behave as if they were under a
		// repeated container. Insert a _Repeat container here, and make
		// that the parent of children.
		if (isRepeated()) {
			// Repeated containers get a _Repeat span, and both the label row and the children go
			// inside it so they repeat together.
			childrenRepeatNode = createSPAN(wrapper, REPEAT_SUFFIX, SN_USUALLY);
			wrapper = childrenRepeatNode; // Use child as parent
		}
		addLabelRow(wrapper);
		generateChildrenNodesVertical(wrapper);
	}
    
    /**
     * Generates each child as a row of the given table, placing rows inside a repeat node when the
     * container repeats and is being built.
     */
    protected void generateChildrenNodesVertical(IXml table) {
        // If repeated and need to generate, make a repeat node to
        // append children to.
        if (isRepeated() && shouldBuildUI() && !childrenMatchedToPage()) {
            // A repeat node equal to the table itself would repeat the whole table, so a separate
            // _Repeat span is created in that case.
            childrenRepeatNode = getRepeatNode();
            if (childrenRepeatNode == null || childrenRepeatNode == table)
                childrenRepeatNode = createSPAN(table, REPEAT_SUFFIX,
                        SN_USUALLY);
            table = childrenRepeatNode;
        }

        // Append each child as a new row
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            Element element = (Element) iter.next();
            element.generateNode(table);
        }
        // The trailing newline keeps the generated markup readable; it has no effect on structure.
        table.addText("\n");
    }

    /**
     * Wraps a nested TABLE in a label row, then a TR and TD, so the horizontal table sits as one
     * cell of the surrounding vertical layout.
     */
    protected void constructHorizontalInWrapper(IXml wrapper) {
        addLabelRow(wrapper);
        IXml tr = createNode(wrapper, "TR", null, 0);
        IXml td = createTD(tr, null, true, 0);
        IXml table = createNode(td, "TABLE", "Table", SN_RARELY);
        constructHorizontalTableWithoutSample(table);
    }
    
    /**
     * Chooses how to build a horizontal layout on a matched node by its tag: a TR becomes the
     * repeated row, a TABLE is analysed row by row, and any other tag gets a new TABLE only when
     * building is needed.
     */
    protected void constructHorizontalOnNode() {
        String nodeName = node.getName();
        // If the matched node is a <TR> or a <TABLE>, use it to produce the
        // horizontal table.
        if (nodeName.equalsIgnoreCase("tr"))
            constructHorizontalOnTRNode(node);
        else if (nodeName.equalsIgnoreCase("table"))
            constructHorizontalOnTABLENode(node);
        else if (shouldBuildUI() && !childrenMatchedToPage()) {
            IXml table = createNode(node, "TABLE", "Table", SN_RARELY);
            constructHorizontalTableWithoutSample(table);
        }
        else
            // Already matched or nothing to build: pass through to children.
            childrenGenerateNode(null);            
    }
    
    /**
     * Reuses an existing TABLE as sample markup: the first row is taken as the header, a following
     * row as the repeated data row, an optional spacer row repeats with it, and later rows stay
     * after it.
     */
    protected void constructHorizontalOnTABLENode(IXml table)
    {
        IXml trFirst = table.getFirstChildElement();
        // An empty table is filled from scratch with a generated header and _Repeat row.
        if (trFirst == null)
            constructHorizontalTableWithoutSample(table);
        else { // matched an existing table
            int rowCount = XmlUtil.countChildren(table);
            // With one row, a row named "header" or named from this container's Header suffix
            // stays as the header and a new _Repeat row is appended; any other single row is taken
            // as the data row.
            if (rowCount == 1) {
                // If the only row of the table is a header row,
                // add a new _Repeat row after it.
                String headerName =  trFirst.getAttribute("name");
                if (headerName != null && (headerName.equalsIgnoreCase("header") ||
                    headerName.equalsIgnoreCase(getQualifiedName(COLUMN_HEADER_SUFFIX)))) {
                    childrenRepeatNode = createNode(table, "TR", REPEAT_SUFFIX, SN_USUALLY);
                    table.addText("\n");
                    constructChildrenNodesHorizontalWithoutSample(childrenRepeatNode);
                }
                else { // Construct over the first row.
                    // When building, the table is cleared, a generated header is added, and the
                    // original row is put back after it, so the row ends up below the new header.
                    if (shouldBuildUI()) {
                        table.removeChildren();
                        HTMLClassNameGenerator gen = getHTMLClassNameGenerator();
                        gen.addClassName(table, "entireTable");
                        constructHorizontalHeader(table);
                        table.addText("\n");
                        table.addChildElement(trFirst);
                    }
                    constructHorizontalOnTRNode(trFirst);
                    // Only one sample row exists, so every data row gets that row's class.
                    createHTMLClassNameGeneratorFromRows(trFirst, null);
                }
            }
            else { // Have multiple rows in table, seek a _Repeat node.
                // Example: rows header, spacer, data, footer give spacer-before-data with footer
                // trailing; rows header, data, spacer where the last spacer is not named SpacerRow
                // make that spacer a trailing row instead.
                IXml trSpacer = null;
                IXml trSecond = trFirst.getNextSiblingElement();
                boolean spacerIsBeforeData = true;

                // A spacer right after the header that is also the last row is treated as the data
                // row, since a repeat row is always needed.
                if (isSpacerRow(trSecond)) {
                    trSpacer = trSecond;
                    trSecond = trSecond.getNextSiblingElement();
                    if (trSecond == null) {
                        // Repeat row is only row after header.  Repeat must be trSpacer
                        trSecond = trSpacer;
                        trSpacer = null;
                    }
                }

                // A spacer after the data row is sought only when none was found before it.
                IXml trThird = trSecond.getNextSiblingElement();
                if (trSpacer == null && trThird != null
                    && isSpacerRow(trThird)) {
                    spacerIsBeforeData = false;                    
                    trSpacer = trThird;
                    trThird = trThird.getNextSiblingElement();
                    // A spacer in last position is kept only if explicitly named SpacerRow;
                    // otherwise it becomes the trailing row.
                    if (trThird == null
                        // A row explicitly named SpacerRow stays a spacer.
                        && ! "SpacerRow".equals(trSpacer.getAttribute("name"))) {

                        trThird = trSpacer;
                        trSpacer = null;
                    }
                }
                // trThird typically is a _Footer or empty
                List trailingRows = new ArrayList();
                // Rows from trThird onward are saved before the table is cleared so they can be
                // re-appended after the repeat region.
                for (IXml tr = trThird; tr != null; tr = tr.getNextSiblingElement())
                    trailingRows.add(tr);
                table.removeChildren();
                table.addChildElement(trFirst);
                if (trSpacer != null) {
                    // With a spacer, a _Repeat span wraps the data row and spacer in their
                    // original order, so each repetition emits both.
                    IXml saveRepeatNode = createSPAN(table, REPEAT_SUFFIX, SN_ALWAYS);
                    if (spacerIsBeforeData) {
                        saveRepeatNode.addChildElement(trSpacer);
                        saveRepeatNode.addChildElement(trSecond);
                    } else {
                        saveRepeatNode.addChildElement(trSecond);
                        saveRepeatNode.addChildElement(trSpacer);
                    }

                    // Children are matched into the data row first; the repeat node is then reset
                    // to the span, because constructHorizontalOnTRNode sets it to the row.
                    constructHorizontalOnTRNode(trSecond);
                    childrenRepeatNode = saveRepeatNode;
                }
                else {
                    table.addChildElement(trSecond);
                    constructHorizontalOnTRNode(trSecond);
                }
                for (Iterator rowIter = trailingRows.iterator(); rowIter.hasNext(); )
                    table.addChildElement((IXml) rowIter.next());
                // Classes of the data row and the following row drive alternating row styling; a
                // missing or same class gives one style.
                createHTMLClassNameGeneratorFromRows(trSecond,trThird);
                // Attach the attribute sequencer to the repeated row.
                attributeSequencerNode = trSecond;
            }
        }
    }

    /**
     * A row counts as a spacer when named SpacerRow, or when its single TD is empty or whitespace
     * only, or holds a single HR and nothing else; null or non-TR input gives false.
     */
    protected static boolean isSpacerRow(IXml tr) {
        // See if the TR is a SpacerRow by our rules.
        boolean result = false;
        if (tr != null && tr.getName().equalsIgnoreCase("tr")) {
            // A row named SpacerRow is always a spacer.
            if ("SpacerRow".equals(tr.getAttribute("name")))
                result = true;
            else {
                IXml td = tr.getFirstChildElement();
                // If there is only one td, and it's empty or contains only a hr, then I'll call it one.
                if (td != null && td.getName().equalsIgnoreCase("td")
                    && td.getNextSiblingElement() == null) {
                    IXml hr = td.getFirstChildElement();
                    if (hr == null) {
                        String text = td.getText();
                        if (text == null || text.trim().length() == 0)
                            result = true;
                    }
                    else if (hr.getName().equalsIgnoreCase("hr")
                            && hr.getNextSiblingElement() == null)
                        result = true;
                }
            }
        }
        return result;
    }

    /**
     * The runtime agent may build the table itself; otherwise a header row and an empty _Repeat
     * row are generated and filled with one cell per visible child.
     */
    protected void constructHorizontalTableWithoutSample(IXml table) {
        if (shouldBuildUI()) {
            if (!getRuntimeAgent().constructHorizontalTableWithoutSample(this,
                    table)) {
                HTMLClassNameGenerator gen = getHTMLClassNameGenerator();
                gen.addClassName(table, "entireTable");
                constructHorizontalHeader(table);
                childrenRepeatNode = createNode(table, "TR", REPEAT_SUFFIX,
                        SN_USUALLY);
                table.addText("\n");
                constructChildrenNodesHorizontalWithoutSample(childrenRepeatNode);
            }
        }
        else
            setDisplayMode(DISPLAY_NONE);        
    }

    /**
     * A header row is emitted when any visible child has GenerateLabels true, the default; hidden
     * children get no column.
     */
    protected void constructHorizontalHeader(IXml table) {
        boolean createHeader = false;
        for (Iterator iter = children.iterator(); iter.hasNext(); ) { // Decide whether a header is desired
            Element element = (Element) iter.next();
            if (element.getDisplayMode() == DISPLAY_NONE)
                continue;
            // The loop stops at the first visible child wanting labels, so one such child is
            // enough to create the header.
            createHeader = element.getBooleanProperty(
                    "GenerateLabels", true);
            if (createHeader)
                break;
        }

        if (createHeader) {
            table.addText("\n");
            IXml header = createNode(table, "TR", "header", SN_USUALLY);
            table.addText("\n");            
            getHTMLClassNameGenerator().addClassName(header, "tableHead");
            for (Iterator iter = children.iterator(); iter.hasNext(); ) {
                Element element = (Element) iter.next();
                if (element.getDisplayMode() == DISPLAY_NONE)
                    continue;
                // Column width and alignment come from the child's ColumnWidth and ColumnAlignment
                // properties, so header and data cells line up.
                IXml col = createTD(header, null, false, 0);
                setColumnWidthAndAlignment(element, col);
            
                // Create a span in the column holding the child's label.
                IXml span = element.createSPAN(col, COLUMN_HEADER_SUFFIX,
                        SN_RARELY);
                // A child without a label shows its name in the header.
                String text = element.getLabel();
                if (text == null)
                    text = element.getName();
                
                element.getRuntimeAgent().insertText(
                        span, text, element, null);
            
                // The header span becomes the child's label node, so later label handling writes
                // into the column header.
                element.setLabelNode(span);                
            }
            header.addText("\n");
        }
    }

    /**
     * Sets the column width and align on td.
     * 
     * @param element
     * @param col
     */
    public static void setColumnWidthAndAlignment(Element element, IXml col) {
        // Empty or missing properties leave the cell attributes untouched.
        String width = element.getStringProperty("ColumnWidth", null);
        if (width != null && width.length() != 0)
            col.setAttribute("width", width);

        String align = element.getStringProperty("ColumnAlignment", null);
        if (align != null && align.length() != 0)
            col.setAttribute("align", align);
    }

    /**
     * The row itself becomes the repeat node; an empty row gets fresh cells, a row with cells has
     * children matched into them, and matched children just pass through.
     */
    protected void constructHorizontalOnTRNode(IXml tr) {
        childrenRepeatNode = tr;
        IXml td = tr.getFirstChildElement();
        if (td == null)
            constructChildrenNodesHorizontalWithoutSample(tr);
        else if (shouldBuildUI() && !childrenMatchedToPage())
            matchChildrenToExistingTRNode(tr);
        else
            childrenGenerateNode(null);            
    }

    /**
     * Makes the row hold exactly as many cells as active children, then gives each unmatched child
     * the first element of the next cell, creating a span when the cell is empty.
     */
    protected void matchChildrenToExistingTRNode(IXml tr) {
        // Hidden inputs are excluded from the count, so they do not claim a cell.
        int myActiveChildren = getMyActiveChildrenCount(false);
        int trChildrenCount = XmlUtil.countChildren(tr);
        // Make sure we have the right number of <TD>s in repeated area.
        if (trChildrenCount > myActiveChildren) {
            List trChildren = tr.getChildren();
            for (int i = myActiveChildren; i < trChildrenCount; i++) {
                IXml child = (IXml)trChildren.get(i);
                tr.removeChildElement(child);
            }                
        }
        else if (trChildrenCount < myActiveChildren) {
            // Missing cells are cloned from existing ones in order; example: 1 cell and 3 children
            // clones the first cell, then that clone, giving 3 cells.
            IXml child  = tr.getFirstChildElement();
            for (int i = trChildrenCount; i < myActiveChildren; i++) {
                tr.addChildElement(child.cloneElement());
                child = child.getNextSiblingElement();
            }
        }
        IXml td = tr.getFirstChildElement();
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            Element element = (Element) iter.next();
            // Already matched children keep their nodes and do not use up a cell.
            if (!element.isMatchedToPage()) {
                IXml span = td.getFirstChildElement();
                if (span == null)
                    span = createSPAN(td, element.getName(), SN_ALWAYS);
                else 
                    addQualifiedName(span, element.getName(), SN_ALWAYS);
                element.setNode(span);
                td = td.getNextSiblingElement();
            }
            // Every child generates from its own node, matched here or earlier.
            element.generateNode(null); // generate from node
        }
    }

    /**
     * Appends one TD per visible child, named from the child name plus "cell", each holding a span
     * that becomes the child's node.
     */
    protected void constructChildrenNodesHorizontalWithoutSample(IXml tr) {
        if (shouldBuildUI()) {
            tr.addText("\n");
            for (Iterator iter = children.iterator(); iter.hasNext(); ) {
                Element element = (Element) iter.next();
                if (element.getDisplayMode() == DISPLAY_NONE)
                    continue;
            
                String name = element.getName();
                if (name != null)
                    name = name + "cell";
                
                IXml col = createTD(tr, name, false, SN_RARELY);
                
                // Only alignment is applied to data cells; width is set on the header cells.
                String align = element.getStringProperty(
                        "ColumnAlignment", null);
                if (align != null && align.length() != 0)
                    col.setAttribute("align", align);
                IXml span = element.createSPAN(col, "", SN_ALWAYS);
        
                // The node is set before generating so the child builds into this span rather than
                // searching the page.
                element.setNode(span);

                // Always generate, giving the new node.  If we're transparent,
                // we'll pass it on.
                element.generateNode(span);
            }
        }
        else
            setDisplayMode(DISPLAY_NONE);
    }

    /**
     * Adds a label row to wrapper if getLabel() returns non-null
     * and no label node exists yet.
     *
     * @param wrapper
     */
    protected void addLabelRow(IXml wrapper)
    {
        // The check on the label node makes repeated calls add at most one label row.
        if (getLabelNode() == null 
            && getLabel() != null
            )
        {
            wrapper.addText("\n");
            // The label sits in its own TR and TD in a span named "label" with class sectionLabel.
            IXml row = createNode(wrapper, "TR", null, SN_RARELY);
            wrapper.addText("\n");
            IXml col = createTD(row, null, true, 0);
            labelNode = createSPAN(col, "label", SN_USUALLY);
            getRuntimeAgent().insertText(labelNode, getLabel(), this, null);
            getHTMLClassNameGenerator().addClassName(labelNode,
                    "sectionLabel");
        }
    }

    /**
     * Builds a per-container class-name generator from sample rows; example: odd "rowA" and even
     * "rowB" alternate, while only "rowA", or both equal, use "rowA" for every row.
     */
    protected void createHTMLClassNameGeneratorFromRows(IXml trOdd,
            IXml trEven) {
        // Working on a clone keeps the shared generator unchanged for other elements.
        HTMLClassNameGenerator gen = (HTMLClassNameGenerator)
                getHTMLClassNameGenerator().clone();

        String oddClass = null;
        String evenClass = null;

        if (trOdd != null) {
            oddClass = trOdd.getAttribute("class");
            // An empty class attribute counts as no class.
            if (oddClass != null && oddClass.length() == 0)
                oddClass = null;
        }
        if (trEven != null) {
            evenClass = trEven.getAttribute("class");
            if (evenClass != null && evenClass.length() == 0)
                evenClass = null;
        }
        
        // With no usable odd-row class, no local generator is stored and inherited styling stays
        // in effect.
        if (oddClass != null && evenClass != null && !oddClass.equals(evenClass)) {
            gen.setClassName("tableRow", null);
            gen.setClassName("tableRowOdd", oddClass);
            gen.setClassName("tableRowEven", evenClass);
        }
        else if (oddClass != null) {
            gen.setClassName("tableRow", oddClass);
            gen.setClassName("tableRowOdd", oddClass);
            gen.setClassName("tableRowEven", oddClass);
        }
        else
            gen = null;

        if (gen != null)
            putLocalProperty("HTMLClassNameGenerator", gen);
    }

    /**
     * Returns the applied data source string of the parent.
     */
    public String getRepeatingParentDataSourceString()
    {
        // Requires a parent; the repeat is driven by the parent's applied data source.
        return getParent().getAppliedDataSourceString();
    }
    
    /**
     * Returns true when nothing needs generating or generation succeeded, and false only when a
     * repeated region has no page location.
     */
    public boolean generateJSP(GenContext genContext, String nameMorphSuffix)
    {
        if (chooseAndLockDisplayMode() == DISPLAY_NONE)
            return true;

        RuntimeAgent runtimeAgent = getRuntimeAgent();
        
        // A runtime agent that handles the whole container stops the generation below, including
        // the children.
        if ((runtimeAgent != null) && (runtimeAgent.generateJSP(this, genContext, nameMorphSuffix)))
        {
            return true;
        }

        if (isRepeated()) 
        {
            DataSourceManager dsm = getDataSourceManager();

            // The repeat node found during markup construction is resolved into a page location
            // for the repeater.
            childrenRepeatNode = getRepeatNode();
            PageLocation repeatedRegionPageLocation = 
                constructPageLocation(childrenRepeatNode);

            if (repeatedRegionPageLocation == null) {
                String msg = StringUtil.printf(Messages.getString("Container.No_PageLocation_for_RepeatedRegion_on_Element___{0}__51"), //$NON-NLS-1$
                                               getName());
                
                LogEvent.writeLogEntry(LogObject.LOG_TYPE_ERROR, 
                                       LogObject.LOG_EVENT_MODEL, 
                                       msg);
                
                addError(msg);
                return false; // failure
            } 
            
            String dataSourceText = getRepeatingParentDataSourceString();
            // The data source before paging is kept so later code can still reach the unpaged
            // source.
            putLocalProperty("ContainerOriginalDataSource", dataSourceText);

            // now check if this guy is a paging asst
            dataSourceText = runtimeAgent.invokePaging(this, genContext, dataSourceText);

            // A unique counter variable name is created per repeated container so nested or
            // sibling repeats do not collide.
            setCounterVarName(webApp.generateUniqueName(name + "CounterVar"));

            boolean hasInputs = hasInputFields();
            if (hasInputs) {
                runtimeAgent.prepareForRepeatedInputFields(this, 
                                                       genContext, 
                                                       repeatedRegionPageLocation, 
                                                       dataSourceText);                
            }

            // CreateRowMethods defaults to whether any child takes input, so input-bearing repeats
            // get add and remove methods unless turned off.
            boolean createRowMethods = getBooleanProperty(
                        "CreateRowMethods", hasInputs);
            if (createRowMethods)
                addMethodsForAddAndRemoveRow();

            runtimeAgent.invokeRepeater(this,
                                        genContext,
                                        repeatedRegionPageLocation,
                                        dataSourceText);
                
            // Repeated: extend suffix with _Suffix
            nameMorphSuffix = dsm.extendNameMorphSuffix(this, nameMorphSuffix);
            
            // Alternating row styles only apply to horizontal tables, where each repetition is a
            // row.
            if (chooseAndLockDisplayMode() == DISPLAY_HORIZONTAL) {
                runtimeAgent.provideAlternatingStylesOnTableRows(this, genContext);
            }

            // now invoke the empty data handling code generator
            String emptyDataAction = getStringProperty("EmptyDataAction", 
                                                       "HeadersMessage");
            String emptyDataMessage= getStringProperty("EmptyDataMessage",
                                                            null);
            
            // Will be setup below
            PageLocation hidePL = null,messagePL =null;
            Page page = getPage();
            
            // is a custom location specified?
            String nodeName = getStringProperty(
                    "EmptyDataMessageNamedLocation", null);
            // A named location takes priority over an EmptyDataMessageNode when choosing where the
            // empty-data message goes.
            if (nodeName != null) { // setup this named location
                messagePL = PageLocationConstructor.createPageLocation(page, 
                                                                       page.getContents());
                messagePL = PageLocationConstructor.addSearch(messagePL, 
                                                              "NameSearch", 
                                                              nodeName);
            }
            else {
                // Is a custom node specified?
                IXml node = getXmlProperty(
                        "EmptyDataMessageNode", null);
                if (node != null) {
                    messagePL = PageLocationConstructor
                            .createPageLocation(page, node);
                }
            }

            // Message hides this container's own node; CustomLocationHidden hides the named
            // location only when CustomHideLocation is set.
            if (emptyDataAction.equalsIgnoreCase("Message")) {
                hidePL = PageLocationConstructor.createPageLocation(page, 
                                                                    getNode());
            }
            else if (emptyDataAction.equalsIgnoreCase(
                     "CustomLocationHidden")) {
                String customHideLocation = getStringProperty(
                            "CustomHideLocation", null);
                if (customHideLocation != null) {
                    hidePL = PageLocationConstructor.createPageLocation
                          (page, page.getContents());
                    hidePL = PageLocationConstructor.addSearch(hidePL, 
                                                               "NameSearch", 
                                                               customHideLocation);
                }
            }

            runtimeAgent.handleEmptyDataProcessing(
                    this,
                    genContext,
                    dataSourceText,
                    hidePL,
                    messagePL,
                    emptyDataMessage);
        }

        // Children generate in every case that reaches here, with the extended suffix only when
        // repeated.
        childrenGenerateJSP(genContext, nameMorphSuffix);
        return true;
        
    }

    /**
     * Hook for decorating the PagingAssistant object; does nothing by default.
     * 
     * @param pa
     */
    protected void decoratePagingAssistant(PagingAssistant pa)
    {
        
    }

    /**
     * Pages with a RedirectToPage property get no add or remove row methods.
     */
    protected void addMethodsForAddAndRemoveRow()
    {
        // If the page redirects to another page, then we
        // don't want to allow any automated addition or deletion.
        Page page = getPage();
        String autoForward = (String) page.getProperty("RedirectToPage");
        if (autoForward != null) {
            return;
        }

        addMethodForAddRow();
        addMethodForRemoveRow();
    }

    protected void addMethodForAddRow()
    {
        // Without a CreateMethod property the runtime agent builds its own add-row method.
        String createRowMethod = getStringProperty("CreateMethod",
                null);
        if (createRowMethod == null)
            getRuntimeAgent().createAddRowMethod(this);
        else {
            // Create an addAnother method that calls the method provided by
            // the user. This way,
            // the user need not provide parameter name and it is kept in
            // sync if it changes.
            String methodName = webApp
                .generateUniqueName(name + ADD_METHOD_SUFFIX);

            // The wrapper method gets a unique name from the container name plus "_Add" and its
            // body just calls the configured method.
            Method method = webApp.addMethod(methodName);
            StringBuffer buffer = new StringBuffer();
            buffer.append("{\n  ");
            
            String methodCall = getRuntimeAgent().createMethodCallCode(
                    createRowMethod, null);
            // If the agent returns no call code the generated method body stays empty.
            if (methodCall != null) {
                buffer.append(methodCall);
                buffer.append(';');
            }
            
            buffer.append("\n}");

            method.setBody(buffer.toString());
        }
    }

    /**
     * Maps DeleteMethodType to a delete kind and whether XML is removed: None keeps defaults,
     * byOrdinal or byKey set the kind, and NoRemove variants keep the XML.
     */
    protected void addMethodForRemoveRow()
    {
        // Add Delete Method
        String deleteMethodType = getStringProperty("DeleteMethodType",
                "None");
        
        // Delete method kind: 0 none, 1 by ordinal, 2 by key
        boolean removeXml = true;
        int constructDeleteMethod = RuntimeAgent.NO_DELETE_METHOD;
        
        // An unrecognised type leaves the defaults, no delete method with XML removal on.
        if (deleteMethodType.equalsIgnoreCase("None")) {
            removeXml = true;
            constructDeleteMethod = RuntimeAgent.NO_DELETE_METHOD;
        }
        else if (deleteMethodType
                .equalsIgnoreCase("byOrdinalNoRemove")) {
            removeXml = false;
            constructDeleteMethod = RuntimeAgent.DELETE_METHOD_BYORDINAL;
        }
        else if (deleteMethodType
                .equalsIgnoreCase("byOrdinalRemove")) {
            removeXml = true;
            constructDeleteMethod = RuntimeAgent.DELETE_METHOD_BYORDINAL;
        }
        else if (deleteMethodType
                .equalsIgnoreCase("byKeyNoRemove")) {
            removeXml = false;
            constructDeleteMethod = RuntimeAgent.DELETE_METHOD_BYKEY;
        }
        else if (deleteMethodType
                .equalsIgnoreCase("byKeyRemove")) {
            removeXml = true;
            constructDeleteMethod = RuntimeAgent.DELETE_METHOD_BYKEY;
        }
        
        String deleteMethodName = getStringProperty("DeleteMethod", null);
        // Without a DeleteMethod property no delete method is built, whatever the type.
        if (deleteMethodName == null)
            constructDeleteMethod = RuntimeAgent.NO_DELETE_METHOD;
        
        String keyColumnName = getStringProperty("KeyField", null);
        // Deletion by key falls back to no delete method unless KeyField names a direct child of
        // this container.
        if (constructDeleteMethod == RuntimeAgent.DELETE_METHOD_BYKEY) {
            if (keyColumnName == null || findChild(keyColumnName) == null)
                constructDeleteMethod = RuntimeAgent.NO_DELETE_METHOD;
        }
        
        // The agent is always called, even for no delete method, along with the removal flag and
        // key column.
        getRuntimeAgent().createRemoveRowMethod(this,
                deleteMethodName,
                constructDeleteMethod,
                removeXml,
                keyColumnName);
    }

    /**
     * Returns the name for the delete method.
     */
    public String getDeleteMethodName()
    {
        // The generated name is cached as a local property, so every call returns the same unique
        // name.
        String methodName = getStringProperty(
                "GeneratedDeleteMethodName", null);
        if (methodName == null) {
            methodName = webApp.generateUniqueName(name + REMOVE_METHOD_SUFFIX);
            
            putLocalProperty("GeneratedDeleteMethodName", methodName);
        }
        
        return methodName;
    }

    /**
     * A generated name is cached only when paging is configured here; otherwise the external
     * lookup runs on each call and may return null.
     */
    public String getPagingAssistantName()
    {
        String asstName = getStringProperty("GeneratedPagingAsstName", 
                                            null);
        
        if (asstName == null)
        {
            if (getDataPagingPageSize() != null) // paging requested? Then generate it
            {
                asstName = webApp.generateUniqueName(name);
                putLocalProperty("GeneratedPagingAsstName", asstName);
            } 
            else
            {
                asstName = getExternalPagingAssistantName();
            }
        } 
                
        return asstName;
    }

    /**
     * Returns an external paging asst if the row is being provided by 
     * one. Otherwise returns null.
     */
    protected String getExternalPagingAssistantName()
    {
        // Example: "${Variables/Rows}" gives "Rows}", which passes the checks, then loses its last
        // character to become "Rows".
        String dataSource = getRepeatingParentDataSourceString();

        if (dataSource != null && dataSource.startsWith("${Variables/")) {
            String var = dataSource.substring
                ("${Variables/".length());
            
            // Nested paths and too-short remainders are not treated as a single variable.
            if (var.indexOf('/') > 0 || var.length() < 2) {
                return null;
            }

            var = var.substring(0, var.length() -1);

            // Any lookup failure, such as an unknown variable, returns null.
            try {
                return (String) getWebApp().getVariable(var).getProperty("valvatia.IsPagingDataVariable");
                
            } catch (Exception badVariable) {
                return null;
            }
        }
        else {
            return null;
        }
    }
    
	public void addCodeToRefreshPagingAsst(StringBuffer buffer) {
		// Generated code resets the paging assistant and then restores its current page, so
		// refreshed data stays on the page the user was viewing.
		buffer
	        .append(
	            "// Force Paging Assistant to refresh data.\n" +
	            "com.valvatia.builders.webapp.methods.PagingAssistant asst\n" +
	            "    = (com.valvatia.builders.webapp.methods.PagingAssistant)" +
	            "webAppAccess.getVariables().getObject(\"");
	
		buffer.append(getPagingAssistantName());
		buffer.append("\");\n");
		buffer.append("int pageNo = asst.getCurrentPage();\n");
		buffer.append("asst.reset(webAppAccess);\n");
		buffer.append("asst.setCurrentPage(pageNo);\n");    
	}

    /**
     * Emits code that reads a key from the row node and calls the user delete method with it;
     * keyColumnName must name a direct child, as addMethodForRemoveRow checks before choosing
     * deletion by key.
     */
    public void addCodeToCallUserDeleteByKeyMethod(StringBuffer buffer,
                                            String deleteMethodName,
                                            String keyColumnName,
                                            String nodeName)
    {
        // Get the DSE for the key
        Element child = findChild(keyColumnName);
        
		// Construct the expression that reads the key value from the row node
		String keyDSE = child.getDataSourceExtension();

		// With no data source extension the key is the node's own text; "@id" reads attribute id;
		// any other value such as "Key" reads that child's text.
		if (keyDSE == null)
		{
			buffer.append("    String keyValue = ");
			buffer.append(nodeName);
			buffer.append(".getText();");
		}
		else if (keyDSE.startsWith("@"))
		{
			buffer.append("    String keyValue = ");
			buffer.append(nodeName);
			buffer.append(".getAttribute(\"");
			buffer.append(keyDSE.substring(1));
			buffer.append("\");");
		}
		else
		{
			buffer.append("    String keyValue = ");
			buffer.append(nodeName);
			buffer.append(".getText(\"");
			buffer.append(keyDSE);
			buffer.append("\");");
		}

        // Call the user delete method with the key value
		String[] args = new String[] { "keyValue" };
		// The local variable keyValue, declared by the code above, is passed as the single
		// argument.
		String methodCallCode = getRuntimeAgent().createMethodCallCode(
                                                    deleteMethodName,
                                                    args);

		buffer.append("\n    ");
		buffer.append(methodCallCode);
		buffer.append(";\n");
    }

    /**
     * Children are visited in list order with the same suffix.
     */
    public void childrenGenerateJSP(GenContext genContext, String nameMorphSuffix) {
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            Element element = (Element) iter.next();
            element.generateJSP(genContext, nameMorphSuffix);
        }
    }

	/**
	 * Computes the mode without locking it, so calling it has no side effect.
	 */
	public int getDisplayMode()
	{
		return chooseDisplayMode();
	}

    /**
     * The first call fixes the mode in displayMode; later calls return it unchanged.
     */
    protected int chooseAndLockDisplayMode() {
        if (displayMode == DISPLAY_AUTO) {
            displayMode = chooseDisplayMode();
            // A horizontal container that is its parent's only child, or has no parent, has its
            // default label cleared.
            if (displayMode == DISPLAY_HORIZONTAL) {
                // If this is the only container in this parent, then
                // do NOT generate a label.
                boolean onlyChild = true;
                if (parent != null) {
                    List sibs = parent.getChildren();
                    onlyChild = sibs.size() == 1;
                }
                if (onlyChild)
                    setDefaultLabel(null);
            }
            
        }
        return displayMode;
    }

    /**
     * Example: a repeated container of three leaves and no visible non-transparent container
     * children is horizontal; adding a visible non-transparent child container makes it vertical;
     * a non-repeated one is vertical.
     */
    protected int chooseDisplayMode() {
        if (displayMode != DISPLAY_AUTO)
            return displayMode;

        int result = DISPLAY_VERTICAL;        
        // Count children.  If none, we are hidden or fields only.
        int chCount = getMyActiveChildrenCount(false);
        // No visible active children but some hidden inputs gives hidden-fields-only; none at all
        // gives no display.
        if (chCount == 0) {
            chCount = getMyActiveChildrenCount(true);
            if (chCount == 0)
                result = DISPLAY_NONE;
            else
                result = DISPLAY_NO_VISIBLE;
        }
        else { // At least one active child.        
            if (isRepeated()) {
                // Repeat containers display horizontally if we have no
                // non-transparent container children.
                if (hasDeepChildren(this))
                    result = DISPLAY_VERTICAL;
                else
                    result = DISPLAY_HORIZONTAL;
            }
            
        }
        return result;
    }

    /**
     * Looks through transparent containers recursively, so only a visible non-transparent
     * container at any depth counts.
     */
    private static boolean hasDeepChildren(Container container)
    {
        boolean hasDeepChildren = false;
        for (Iterator iter = container.getChildren().iterator();
                iter.hasNext(); ) {
            Object item = iter.next();
            if (!(item instanceof Container))
                continue;
            Container child = (Container) item;
            if (child.getDisplayMode() == DISPLAY_NONE)
                continue;
            boolean isTrans = child.getBooleanProperty(
                    "IsDataTranparentContainer", false);
            if (!isTrans) {
                hasDeepChildren = true;
                break;
            }
            hasDeepChildren = hasDeepChildren(child);
            if (hasDeepChildren)
                break;
        }
        return hasDeepChildren;
    }

    /**
     * Returns this node or, failing that, the first node found depth-first among the children.
     */
    public IXml findNode() {
        IXml result = node;
        if (result == null) {
            for (Iterator iter = children.iterator();
                    result == null && iter.hasNext(); ) {
                Element element = (Element) iter.next();
                result = element.findNode();
            }
        }
        return result;
    }

    /**
     * Modes other than none, vertical and horizontal print as null; children are indented two
     * spaces per nesting level.
     */
    public String toString() {
        String strDisplayMode = null;
        switch(chooseDisplayMode()) {
        case DISPLAY_NONE:
            strDisplayMode = "none";
            break;
        case DISPLAY_VERTICAL:
            strDisplayMode = "vertical";
            break;
        case DISPLAY_HORIZONTAL:
            strDisplayMode = "horizontal";
            break;
        }
        
        String childresult = "";
        Iterator iter = children.iterator();
        if (!iter.hasNext())
            childresult = "<<no children>>";
        while (iter.hasNext()) {
            Element item = (Element) iter.next();
            childresult = StringUtil.strcat(childresult, "\n", item.toString());
        }
        childresult = StringUtil.replace(childresult, "\n", "\n  ");
        return StringUtil.strcat("Container ", super.toString(),
                " Display mode: ", strDisplayMode, "\n{", childresult, "\n}");
    }

    public void addElementNames(List list, String prefix, boolean containersOnly) {
        super.addElementNames(list, prefix, containersOnly);
        // Children are listed under a path prefix, for example "outer/inner/", after this element
        // itself.
        prefix = StringUtil.strcat(prefix, name, "/");
        addChildrenElementNames(list, prefix, containersOnly);
    }

    protected void addChildrenElementNames(List list, String prefix,
            boolean containersOnly) {
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            Element item = (Element) iter.next();
            item.addElementNames(list, prefix, containersOnly);
        }
    }

    /**
     * Only direct children are searched and the first name match wins.
     */
    public Element findChild(String name) {
        Element result = null;
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            Element item = (Element) iter.next();
            if (item.getName().equals(name)) {
                result = item;
                break;
            }
        }
        return result;
    }

    public void removeChild(Element child) {
        children.remove(child);
    }

    public String getChildrenDataSaveCode(CodeGenerationContext context,
            String childrenDRN, String requestInputsSuffix) {
        return getChildrenDataSaveCode(context, childrenDRN, requestInputsSuffix, false);
    }
    
    /**
     * Collects child save code into a temporary buffer and returns it indented, or null if no
     * child produced code.
     */
    public String getChildrenDataSaveCode(CodeGenerationContext context,
            String childrenDRN, String requestInputsSuffix, boolean leafsOnly) {
        String result = null;
        boolean codeProduced = false;
        StringBuffer saveOldBuffer  = context.getBuffer();
        try {
            StringBuffer tempBuffer = new StringBuffer();
            // The caller's buffer is swapped out so child code is captured separately, and
            // restored in finally even when a child throws.
            context.setBuffer(tempBuffer);
            for (Iterator iter = getDataChildren().iterator(); iter.hasNext(); ) {
                Element item = (Element) iter.next();
                // If this is a transparent container, we want to
                // include it automatically.
                if (!leafsOnly
                        || (item instanceof Leaf) || item
                        .getBooleanProperty(
                                "IsDataTranparentContainer", false))
                    codeProduced |= item.addDataSaveCode(context, childrenDRN,
                            requestInputsSuffix);
            }
            if (codeProduced) {
                result = tempBuffer.toString();
                result = context.indent(result);
            }
        }
        finally {
            context.setBuffer(saveOldBuffer);
        }
        return result;
    }

    /**
     * A container with a node is matched; one without a node is matched when it displays nothing
     * or all its children are matched.
     */
    public boolean isMatchedToPage() {
        boolean result = true;
        if (node == null) {
            // Containers which have no node must have all matched children to
            // be considered matched.
            if (chooseDisplayMode() != DISPLAY_NONE)
                result = childrenMatchedToPage();
        }
        return result;
    }

    /**
     * An empty child list counts as matched.
     */
    protected boolean childrenMatchedToPage() {
        boolean result = true;
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            Element item = (Element) iter.next();
            result = item.isMatchedToPage();
            if (!result)
                break;
        }
        return result;
    }

    /**
     * Counts leaves, descending into containers, which add their own counts rather than counting
     * as one; example: two leaves, one with control type 14, plus a container with one leaf give
     * 2, or 3 when counting hidden inputs.
     */
    protected int getMyActiveChildrenCount(boolean countHiddenInputs) {
        int result = 0;
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            Element element = (Element) iter.next();
            // Directly hidden elements and everything under them are skipped.
            if (element.isDirectlyHidden())
                continue;
            if (element instanceof Container) {
                Container container = (Container) element;
                result += container.getMyActiveChildrenCount(countHiddenInputs);
            }
            else {
                if (!countHiddenInputs && elementIsHidden(element))
                    continue;
                result++;
            }
        }
        return result;        
    }

    /**
     * Only leaves with control type 14 count here; containers never do.
     */
    protected static boolean elementIsHidden(Element element) {
        boolean result = false;
        if (element instanceof Leaf) {
            Leaf leaf = (Leaf) element;
            int controlType = leaf.chooseControlType();
            result = controlType == 14;
        }
        return result;
    }

    /**
     * Tries, in order, the cached repeat node, a page element named from the container name plus
     * "_Repeat", this node, and the nearest common ancestor of the visible children's nodes, then
     * caches the result.
     */
    public IXml getRepeatNode() {
        IXml result = childrenRepeatNode;
        if (result == null) { // Is not yet cached
            // First, attempt to find a SPAN named <ElementName>_Repeat
            AutomationHelper helper = getAutomationHelper();
            if (helper != null)
                result = AutomationHelper.findNamedElementOnPage(getPage(),
                        name + REPEAT_SUFFIX);
        }
        if (result == null)
            result = node; // Can't find span, use my own node instead
        if (result == null) {
            // The first loop takes the first visible child's node; the second continues the same
            // iterator, widening the result to the common ancestor with each later visible child.
            Iterator iter = children.iterator();
            while (result == null && iter.hasNext()) {
                Element element = (Element) iter.next();
                if (element.getDisplayMode() != DISPLAY_NONE)
                    result = element.getNode();
            }
            while (iter.hasNext()) {
                Element element = (Element) iter.next();
                if (element.getDisplayMode() != DISPLAY_NONE) {
                    IXml node = XmlUtil.findCommonAncestor(result,
                            element.getNode());
                    if (node != null)
                        result = node;
                }
            }
        }
        // Even a null result is stored, so a later call searches again.
        childrenRepeatNode = result;
        return result;
    }

    public boolean hasInputFields() {
        boolean result = false;
        // Stops at the first child reporting input fields; an empty container reports none.
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            Element item = (Element) iter.next();
            result = item.hasInputFields();
            if (result)
                break;
        }
        return result;
    }

    public boolean hasValidatedInputFields() {
        boolean result = false;
        for (Iterator iter = children.iterator(); iter.hasNext(); ) {
            Element item = (Element) iter.next();
            result = item.hasValidatedInputFields();
            if (result)
                break;
        }
        return result;        
    }

    /**
     * The data-definition and page-data interfaces map onto the same child list as Element
     * children.
     */
    public void addChild(DataDefinitionElement child) {
        addChild((Element) child);
    }

    public DataDefinitionContainer addDDContainerChild(String name) {
        return addContainerChild(name);
    }

    public DataDefinitionLeaf addDDLeafChild(String name) {
        return addLeafChild(name);
    }

    public PageDataContainer addPDContainerChild(String name) {
        return addContainerChild(name);
    }

    public PageDataLeaf addPDLeafChild(String name) {
        return addLeafChild(name);
    }

    protected Container addContainerChild(String name) {
        // New child containers use the name as both name and type and have no schema path.
        Container result = new Container(webApp, builderCall, this, name,
                name, null);
        addChild(result);
        return result;
    }
    
    protected Leaf addLeafChild(String name) {
        Leaf result = new Leaf(webApp, builderCall, this, name, null);
        addChild(result);
        return result;
    }

    public void removeChild(DataDefinitionElement child) {
        removeChild((Element) child);
    }

    public IXml getChildrenRepeatNode() {
        return getRepeatNode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // The clone has no parent until it is added to one; copyTo deep-clones the children and
        // re-parents them to the clone.
        Container result = new Container(webApp, builderCall, null, name,
                type, schemaPath);
        copyTo(result);
        return result;
    }

    /**
     * Copies this container's state and clones of its children to target.
     *
     * @param target
     */
    protected void copyTo(Element target) {
        // Copies base state, the paging page size and a clone of each child, in order.
        super.copyTo(target);
        Container container = (Container) target;
        container.setDataPagingPageSize(dataPagingPageSize);
        for (Iterator iter = getChildren().iterator(); iter.hasNext(); ) {
            Element element = (Element) iter.next();
            element = (Element) element.clone();
            container.addChild(element);
        }
    }

    /**
     * Copies properties and the paging page size only, without children.
     */
    public void copyPropertiesTo(Element element) {
        super.copyPropertiesTo(element);
        Container container = (Container) element;
        container.setDataPagingPageSize(dataPagingPageSize);
    }

    /**
     * @see com.valvatia.builders.webapp.pageautomation.content.Element#isHidden()
     */
    public boolean isHidden()
    {
        // Containers never report themselves hidden through this method; visibility comes from the
        // display mode instead.
        return false;
    }

    /**
     * Caches the summary-children result after the first call, so children added later do not
     * change it.
     */
    private Boolean saveHasCalcChildren = null;
    
    /**
     * @return true if this container has column summary children
     */
    public boolean hasSummaryChildren()
    {
        boolean result = false;
        if (saveHasCalcChildren == null) {            
            for (Iterator iter = getChildren().iterator(); iter.hasNext();) {
                Element element = (Element) iter.next();
                // A child with either ColumnSummaryStandardVariable or ColumnSummary set counts as
                // a summary child.
                if (element.getProperty(
                        "ColumnSummaryStandardVariable") != null
                        || element.getProperty("ColumnSummary") != null) {
                    result = true;
                    break;
                }            
            }
            saveHasCalcChildren = result ? Boolean.TRUE : Boolean.FALSE;
            return result;
        }
        else {
            result = saveHasCalcChildren.booleanValue();
            return result;
        }
    }

    /**
     * @return true if empty HTML is needed into the repeated row
     * for handling of empty data.
     */
    public boolean needsEmptyDataHTML()
    {
        // True only when an EmptyDataMessage is set and no named location is given, since a named
        // location holds the message outside the repeated row.
        boolean result = false;
        String customMsgLocation = getStringProperty(
                "EmptyDataMessageNamedLocation", null);
        if (customMsgLocation == null) {
            String emptyDataMessage =  getStringProperty(
                "EmptyDataMessage", null);
            if (emptyDataMessage != null)
                result = true;
        }
        return result;
    }

    /**
     * Empty nested interface that gives package code the short name DTM for the inherited
     * DataPageTableModifier.BuilderStaticValues members.
     */
    protected interface DTM
    	extends DataPageTableModifier.BuilderStaticValues
    {
    }
}
