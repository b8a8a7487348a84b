/*
 * Builds the generated HTML for a web-app page from template constructs, one data element at a
 * time: tables, vertical data-entry or display groups, single fields and whole-page wrappers. Each
 * build method looks up a named construct in the element's HTMLTemplate, empties the placeholder
 * nodes inside that template construct, and clones it into the output through
 * processConstructAndAddToContainer. It then looks the placeholders up again inside the clone and
 * fills them with labels, column headers, data cells, summary cells or child content. Generated
 * nodes are recorded back on the elements (node, label node, repeat node, summary and empty-data
 * nodes) so that later calls can see what already exists and skip it. Table building recurses
 * through nested column groups, which adds extra header rows and computes colspans from the number
 * of leaf columns.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.pageautomation.AutomationHelper;
import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataDefinitionElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Template-driven page agent whose build methods return true only when the template named the
 * construct they needed; a missing template or construct leaves the output untouched and returns
 * false.
 */
public class WebAppPageGenerationAgent extends AbstractPageGenerationAgent {




    /**
     * Wraps a table in the "TableWrapper" construct, adds the table label and the empty-data
     * block, then builds the table itself into the wrapper's GroupContainer. Returns true as soon
     * as the wrapper construct exists, whatever buildTableContents returns.
     */
    protected boolean buildTableInWrapper(Container container, IXml wrapper) {
        boolean result=false;
        HTMLTemplate template=getTemplate(container);
        if (template!=null) {
            IXml wrapperConstruct=template.findConstruct("TableWrapper",container);
            if (wrapperConstruct!=null) {
                result=true;
                IXml groupContainer=HTMLTemplate.findNamedNode("GroupContainer",wrapperConstruct,wrapperConstruct);
                // The GroupContainer is emptied on the template construct before cloning, so the
                // clone starts with no placeholder children. The same clearing is applied to the
                // template itself on every call.
                groupContainer.removeChildren();
                findEmptyDataContainer(container, template, wrapperConstruct, true);
                // From here on wrapperConstruct is the clone. The lookups below must run against
                // the clone, not the template, so that the label and the table land in the output.
                wrapperConstruct=processConstructAndAddToContainer(wrapperConstruct,wrapper, container);
                
                // process table altering items
                IXml labelContainer=HTMLTemplate.findNamedNode("LabelContainer",wrapperConstruct,null);
                groupContainer=HTMLTemplate.findNamedNode("GroupContainer",wrapperConstruct,wrapperConstruct);
                if (labelContainer!=null) {
                    labelContainer.removeChildren();
                    buildLabel("TableLabel",container,labelContainer,template);
                }
                // Runs before buildTableContents. If the wrapper has an EmptyDataContainer, the
                // empty-data message is placed here, and the later call inside buildTableContents
                // finds the property already set and adds nothing.
                findEmptyDataContainer(container, template, wrapperConstruct, false);

                buildTableContents(container, groupContainer);
            }
        }
        
        return result;
    }

    /**
     * Runs in two phases. With prepOnly it only empties any EmptyDataContainer in a template
     * construct before that construct is cloned. Otherwise it adds the "TableEmptyData" construct
     * into the cloned container and stores its EmptyDataMessage node on the container.
     */
    private void findEmptyDataContainer(Container container, HTMLTemplate containerTemplate,
            IXml wrapperConstruct, boolean prepOnly) {
        if (prepOnly) {
            // clear out all empty data handling elements
            IXml emptyDataContainer = HTMLTemplate.findNamedNode("EmptyDataContainer",wrapperConstruct,null);
            if (emptyDataContainer!=null) {
                emptyDataContainer.removeChildren();
            }
        }
        else {
            // Guard against adding the message twice. The first call that stores an
            // EmptyDataMessageNode wins, and every later non-prep call for the same container does
            // nothing.
            Object existingNode = container.getProperty("EmptyDataMessageNode");
            if (existingNode==null && container.needsEmptyDataHTML()) {
                IXml emptyDataContainer = HTMLTemplate.findNamedNode("EmptyDataContainer",wrapperConstruct,null);
                if (emptyDataContainer!=null) {
                    
                    IXml emptyDataConstruct=containerTemplate.findConstruct("TableEmptyData",container);
                    if (emptyDataConstruct!=null) {
                        emptyDataConstruct=processConstructAndAddToContainer(emptyDataConstruct,emptyDataContainer, container);
                        IXml node=HTMLTemplate.findNamedNode("EmptyDataMessage",emptyDataConstruct,null);
                        if (node!=null) {
                            // The message node is kept only when the construct names an
                            // EmptyDataMessage node. Otherwise the construct is still added, but a
                            // later call may add another one.
                            container.putLocalProperty("EmptyDataMessageNode", node);
                        }
                    }
                
                }
            }
        
        }
    }

	/**
	 * Adds a label only once per element. It needs an existing construct and a non-empty label;
	 * for example, a container named "orders" gets a label node named "orderslabel".
	 */
	protected void buildLabel(String labelConstructName, Container container, IXml wrapper, HTMLTemplate template) {
		if (container.getLabelNode() == null) {
			IXml labelConstruct = template.findConstruct(labelConstructName, container);
			String labelText = container.getLabel();
			if (labelConstruct != null && labelText != null && labelText.length() != 0) {
				labelConstruct = processConstructAndAddToContainer(labelConstruct, wrapper, container);
				IXml labelNode = HTMLTemplate.findNamedNode("LabelText", labelConstruct, null);
				if (labelNode != null) {
					// The text goes in through the element's runtime agent, not by setting the
					// node text directly, and the node is then recorded as the element's label
					// node.
					container.getRuntimeAgent().insertText(labelNode, labelText, container, null);
					container.setLabelNode(labelNode);
					labelNode.setAttribute("name", container.getName() + "label");
				}
			}
		}
	}
    
    /**
     * Vertical data-entry group: uses the "DataEntryGroupWrapper", "DataEntryGroupLabel" and
     * "DataEntryGroup" constructs.
     */
    protected boolean buildDataEntryInWrapper(Container container, IXml wrapper) {
        // process base template data
        return buildGenericVerticalInWrapper("DataEntryGroup",container,wrapper);
    }




    /**
     * Vertical display-only group: the same flow with the "DisplayGroup" selector.
     */
    protected boolean buildDisplayOnlyInWrapper(Container container, IXml wrapper) {
        return buildGenericVerticalInWrapper("DisplayGroup",container,wrapper);
    }


    /**
     * Builds selector+"Wrapper" (for example "DisplayGroupWrapper") around the group and fills it
     * with the selector+"Label" label and the selector group contents. The label and group nodes
     * are found again in the clone after it is added.
     */
    protected boolean buildGenericVerticalInWrapper(String selector, Container container, IXml wrapper) {
        boolean result=false;
        HTMLTemplate template=getTemplate(container);
        if (template!=null) {
            IXml wrapperConstruct=template.findConstruct(selector+"Wrapper",container);
            if (wrapperConstruct!=null) {
                result=true;
                IXml groupContainer=HTMLTemplate.findNamedNode("GroupContainer",wrapperConstruct,wrapperConstruct);
                // Emptied on the template before cloning, the same way as in buildTableInWrapper.
                groupContainer.removeChildren();
                wrapperConstruct=processConstructAndAddToContainer(wrapperConstruct,wrapper, container);
                IXml labelContainer=HTMLTemplate.findNamedNode("LabelContainer",wrapperConstruct,null);
                groupContainer=HTMLTemplate.findNamedNode("GroupContainer",wrapperConstruct,wrapperConstruct);
                if (labelContainer!=null) {
                    labelContainer.removeChildren();
                    buildLabel(selector+"Label",container,labelContainer,template);
                }
                // process contents
                buildGenericVerticalContents(selector, container, groupContainer);
            }
        }
        return result;
    }
    


    /**
     * Builds the table construct into node and fills in the header row, the data row, the optional
     * column-group header rows and the optional summary row. Any exception or error thrown
     * anywhere inside, including the explicit RuntimeExceptions, is caught below, printed, and
     * turned into a false result.
     */
    protected boolean buildTableContents(Container container, IXml node) {
        boolean result=false;
        HTMLTemplate template=getTemplate(container);
        try {
            if (template!=null) {
                IXml tableConstruct=template.findConstruct("Table",container);
                // Read right after the "Table" lookup so that it reflects this lookup, not the
                // findConstruct calls made later in this method.
                boolean constructWasByName = template.lastMatchWasByName();
                if (tableConstruct!=null) {
                    // clear out all child elements
                    IXml headerContainer=HTMLTemplate.findNamedNode("TableHeaderContainer",tableConstruct,null);
                    if (headerContainer!=null) {
                        headerContainer.removeChildren();
                    }
                    IXml optionalColumnGroupHeaderContainer=HTMLTemplate.findNamedNode("OptionalColumnGroupHeaderContainer",tableConstruct,null);
                    if (optionalColumnGroupHeaderContainer!=null) {
                        optionalColumnGroupHeaderContainer.removeChildren();
                    }

                    // A template without a DataContainer falls back to the RepeatElement as the
                    // row that data cells go into. With neither, the table cannot be built.
                    IXml dataContainer=HTMLTemplate.findNamedNode("DataContainer",tableConstruct,null);
                    if (dataContainer==null) {
                        dataContainer=HTMLTemplate.findNamedNode("RepeatElement",tableConstruct,null);
                    }
                    if (dataContainer==null) {
                        throw new RuntimeException(Messages.getString("WebAppPageGenerationAgent.23") + container.getName()); //$NON-NLS-1$
                    }
                    // All placeholders are cleared on the template construct before cloning, so
                    // the clone holds only the structure and the cells added below.
                    dataContainer.removeChildren();
                    IXml summaryContainer=HTMLTemplate.findNamedNode("SummaryContainer",tableConstruct,null);
                    if (summaryContainer!=null) {
                        summaryContainer.removeChildren();
                    }

                    findEmptyDataContainer(container, template, tableConstruct, true);

                    // process base template data
                    if (node.getName().equalsIgnoreCase(tableConstruct.getName())) {
                        node.copyContent(tableConstruct);
                        tableConstruct=node;
                        HTMLTemplate.renameElements(tableConstruct,container.getName());
                    }
                    else {
                        tableConstruct=processConstructAndAddToContainer(tableConstruct,node, container);
                    }
                    // From here on every lookup runs against the built table, not the template.
                    container.setNode(tableConstruct);
                    headerContainer=HTMLTemplate.findNamedNode("TableHeaderContainer",tableConstruct,null);
                    IXml repeatElement=HTMLTemplate.findNamedNode("RepeatElement",tableConstruct,null);
                    optionalColumnGroupHeaderContainer=HTMLTemplate.findNamedNode("OptionalColumnGroupHeaderContainer",tableConstruct,null);
                    // The data row is looked up again in the output, with repeatElement passed as
                    // the third argument to findNamedNode.
                    dataContainer=HTMLTemplate.findNamedNode("DataContainer",tableConstruct,repeatElement);
                    container.setChildrenRepeatNode(repeatElement);
                    // set repeater name attribute
                    repeatElement.setAttribute("name", container.getName()+"_Repeat"); //$NON-NLS-1$ //$NON-NLS-2$
                    summaryContainer=HTMLTemplate.findNamedNode("SummaryContainer",tableConstruct,null);
                    // With summary children, the summary row is registered on the container. If
                    // paging is also configured, or if the template has no summary row, a warning
                    // is added to the builder call and generation goes on.
                    if (container.hasSummaryChildren()) {
                        if (summaryContainer!=null) {
                            container.putLocalProperty("ColumnSummaryNode",summaryContainer);
                            // check for paging
                            if (container.getDataPagingPageSize()!=null) {
                                String msg=Messages.getString("WebAppPageGenerationAgent.31"); //$NON-NLS-1$
                                msg=StringUtil.printf(msg,container.getName());
                                container.getBuilderCall().addMessage(BuilderCall.SEVERITY_WARNING,msg);
                            }
                        }
                        else {
                            String msg=Messages.getString("WebAppPageGenerationAgent.32"); //$NON-NLS-1$
                            msg=StringUtil.printf(msg,container.getName());
                            container.getBuilderCall().addMessage(BuilderCall.SEVERITY_WARNING,msg);
                        }
                    }
                    else // no summary children 
                        if (summaryContainer!=null) {
                            // Without summary children, the summary row is removed from the output
                            // and summaryContainer is set to null. buildNormalColumns then gets no
                            // summary container and builds no summary cells.
                            summaryContainer.getParentElement().removeChildElement(summaryContainer);
                            summaryContainer=null;
                        }

                    // Adds the empty-data block into the table only if the wrapper did not already
                    // add one.
                    findEmptyDataContainer(container, template, tableConstruct, false);

                    if (constructWasByName) {
                        // all generation was done
                        // now attempt to match up this elements children
                        // to the table-may have found better matches
                        // than what was established initially...
                        AutomationHelper.matchElementsToPage(container);
                    }
                    // process contents
                    Element firstChild = getFirstDisplayedChild(container);
                    if (firstChild.getBooleanProperty("IsDataTranparentContainer", false)) {
                        int depth = calculateDepthOfColumnGroups(container);
                        List columnGroupHeaders = new ArrayList();
                        columnGroupHeaders.add(optionalColumnGroupHeaderContainer);
                        IXml parent = optionalColumnGroupHeaderContainer.getParentElement();
                        IXml next = optionalColumnGroupHeaderContainer.getNextSiblingElement();
                        // The template's optional header row is reused for the first level, and
                        // depth-1 clones are inserted right after it, before its original next
                        // sibling. This keeps the rows in level order: with depth 2 there are two
                        // rows, the original plus one clone.
                        for (int i = 1; i < depth; i++) {
                            IXml additionalHeader = optionalColumnGroupHeaderContainer.cloneElement();
                            parent.insertBefore(additionalHeader, next);
                            columnGroupHeaders.add(additionalHeader);
                        }
                        buildColumnGroupColumns(container, columnGroupHeaders, headerContainer, dataContainer);
                    }
                    else {
                    	// Without column groups the optional header row is dropped from the
                    	// output, so it renders as nothing.
                    	if (optionalColumnGroupHeaderContainer != null) {
                    		optionalColumnGroupHeaderContainer.getParentElement().removeChildElement(optionalColumnGroupHeaderContainer);
                    	}
                        buildNormalColumns(container, headerContainer, dataContainer, summaryContainer);
                    }
                    
                    result=true;
                }
            }
        } 
        catch(Throwable e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds every child of the group as a nested column group and returns the sum of the columns
     * each one used. Each child is cast to Container.
     */
    protected int buildColumnGroupColumns(Container container, List columnGroupHeaders, IXml headerContainer, IXml dataContainer) {
        int columnsUsed = 0;
        Iterator iter = container.getChildren().iterator();
        while(iter.hasNext()) {
            Container childContainer = (Container)iter.next();
            columnsUsed += buildColumnGroupHeadersAndContents(childContainer, columnGroupHeaders, headerContainer, dataContainer);
        } 
        return columnsUsed;
    }

    /**
     * Builds one column group: its header cell in the first remaining group-header row, a
     * sub-header and a contents wrapper, then its own columns or sub-groups. Returns the number of
     * columns it spans, including colspan_additional.
     */
    private int buildColumnGroupHeadersAndContents(Container container, List columnGroupHeaders, IXml headerContainer, IXml dataContainer) {
        
        // Hidden groups take no columns and produce no markup.
        if(container.getDisplayMode()==DataDefinitionElement.DISPLAY_NONE) {
            return 0;
        }
        int columnsUsed = 0;
        int colspan_multiplier = 1;
        int colspan_additional = 0;
        
        IXml columnGroupHeaderCell = null;
        // Copied before removing the first row, so the caller's list stays whole for this group's
        // siblings. This group takes the first row, and its nested groups get the remaining rows.
        columnGroupHeaders = new ArrayList(columnGroupHeaders);
        IXml columnGroupHeaderContainer = (IXml)columnGroupHeaders.remove(0);

        HTMLTemplate colTemplate = getTemplate(container);
        // Chooses the construct suffix: a group with a non-empty label uses "ColumnGroupHeader"
        // and the other plain names, while an unlabeled group uses the variants ending in "Empty",
        // for example "ColumnGroupHeaderEmpty".
        String empty = container.getLabel();
        if(empty!=null && empty.length()!=0) {
            empty="";
        }
        else {
            empty="Empty";
        }
        if(columnGroupHeaderContainer!=null) {
            IXml headerConstruct=colTemplate.findConstruct("ColumnGroupHeader" + empty ,container);
            if (headerConstruct!=null) {
                headerConstruct=processConstructAndAddToContainer(headerConstruct,columnGroupHeaderContainer, container);
                IXml headerElement = HTMLTemplate.findNamedNode("HeaderElement",headerConstruct,headerConstruct);
                container.getRuntimeAgent().insertText(headerElement,container.getLabel(),container,null);
                container.setLabelNode(headerElement);
                // set label node attribute
                headerElement.setAttribute("name", container.getName()+"Header"); //$NON-NLS-1$ //$NON-NLS-2$
                columnGroupHeaderCell = HTMLTemplate.findNamedNode("ColumnGroupHeaderCell",headerConstruct,headerConstruct);
                // colspan_multiplier and colspan_additional are read from the template cell and
                // then removed, so they never reach the output. A multiplier that parses to 0 is
                // treated as 1.
                String tStr = columnGroupHeaderCell.getAttribute("colspan_multiplier");
                colspan_multiplier = PageAutomationRuntime.safeParseInt(tStr);
                columnGroupHeaderCell.removeAttribute("colspan_multiplier");
                if(colspan_multiplier==0) {
                    colspan_multiplier=1;
                }
                tStr = columnGroupHeaderCell.getAttribute("colspan_additional");
                colspan_additional = PageAutomationRuntime.safeParseInt(tStr);
                columnGroupHeaderCell.removeAttribute("colspan_additional");
            }
        }

        // render the sub header
        IXml subHeaderConstruct=colTemplate.findConstruct("ColumnGroupSubHeaderWrapper" + empty ,container);
        if (subHeaderConstruct!=null) {
            // clear out all children in selected headerContainer
            IXml tempHeaderContainer = HTMLTemplate.findNamedNode("TableHeaderContainer",subHeaderConstruct,subHeaderConstruct);
            // Emptied on the template before any clone is taken, so every clone below starts
            // empty.
            tempHeaderContainer.removeChildren();
        
            IXml subHeaderConstruct2 = processConstructAndAddToContainer(subHeaderConstruct,headerContainer,container);
            tempHeaderContainer = HTMLTemplate.findNamedNode("TableHeaderContainer",subHeaderConstruct2,subHeaderConstruct2);
            headerContainer = tempHeaderContainer;
            List replacementColumnGroupHeaders = new ArrayList();
            Iterator iterator = columnGroupHeaders.iterator();
            // A clone of the same sub-header wrapper is also added into each remaining
            // group-header row. The inner containers of these clones replace the row list, so
            // nested groups put their headers inside this group's wrappers.
            while(iterator.hasNext()) {
                IXml subHeader = (IXml)iterator.next();
                IXml tempSHC = processConstructAndAddToContainer(subHeaderConstruct,subHeader,container);
                IXml tempTHC = HTMLTemplate.findNamedNode("TableHeaderContainer",tempSHC,tempSHC);
                replacementColumnGroupHeaders.add(tempTHC);
            }
            columnGroupHeaders = replacementColumnGroupHeaders;
        }
        // render the contents sub-columns
        IXml contentsConstruct=colTemplate.findConstruct("ColumnGroupContentsWrapper" + empty ,container);
        // The contents wrapper works the same way for the data row: its inner DataContainer
        // becomes the row that this group's cells go into.
        if (contentsConstruct!=null) {
            // clear out all children in selected dataContainer
            IXml tempDataContainer = HTMLTemplate.findNamedNode("DataContainer",contentsConstruct,contentsConstruct);
            tempDataContainer.removeChildren();
        
            contentsConstruct = processConstructAndAddToContainer(contentsConstruct,dataContainer,container);
            tempDataContainer = HTMLTemplate.findNamedNode("DataContainer",contentsConstruct,contentsConstruct);
            dataContainer = tempDataContainer;
        }

		Element firstChild = getFirstDisplayedChild(container);
		// A group whose first displayed child is a Leaf is treated as a group of plain columns.
		// Its width is the number of displayed children times the multiplier; for example, 3
		// displayed leaves with multiplier 2 give 6. Otherwise the group is built recursively as
		// nested groups.
		if (firstChild instanceof Leaf) {
            int children = buildNormalColumns(container, headerContainer, dataContainer, null);
            columnsUsed = children * colspan_multiplier; 
        } else { // Container
            columnsUsed = buildColumnGroupColumns(container, columnGroupHeaders, headerContainer, dataContainer);
        }
        // Update current container's columnGroupHeaderCell colspan attribute to columnsUsed:
        if(columnGroupHeaderCell!=null) {
            // The colspan is set before colspan_additional is added. With 6 columns and an
            // additional count of 1, the cell gets colspan "6" and the method returns 7 to its
            // parent.
            columnGroupHeaderCell.setAttribute("colspan", Integer.toString(columnsUsed));
        }
        columnsUsed += colspan_additional; // add additional columns
        return columnsUsed;
    }


	/**
	 * Counts how many levels of Containers are nested below the container by following the first
	 * displayed child at each level. For example, table → group → leaf gives 1, and table → group
	 * → subgroup → leaf gives 2.
	 */
	private static int calculateDepthOfColumnGroups(Container container) {
		int depth = 0;
		Container group = container;
		while (true) {
			Element firstChild = getFirstDisplayedChild(group);
			// A level with no displayed child stops generation with a RuntimeException; in
			// buildTableContents this is caught and turns into a false result.
			if (firstChild == null) {
				throw new RuntimeException(Messages.getString("WebAppPageGenerationAgent.51")); //$NON-NLS-1$
			}
			
			if (!(firstChild instanceof Container)) {
				break;
			}
			
			group = (Container)firstChild;
			depth++;
		}
		return depth;
	}


	/**
	 * Returns the first child whose display mode is not DISPLAY_NONE, or null when every child is
	 * hidden or there are no children.
	 */
	private static Element getFirstDisplayedChild(Container group) {
		Element firstChild = null;
        Iterator chIter = group.getChildren().iterator();
        while (chIter.hasNext()) {
			Element element = (Element)chIter.next();
			if (element.getDisplayMode() != DataDefinitionElement.DISPLAY_NONE) {
				firstChild = element;
				break;
			}
        }
		return firstChild;
	}


    /**
     * Adds a header cell, a data cell and an optional summary cell for each displayed child, then
     * generates that child's own node. Returns how many children were displayed; for example, 4
     * children with one hidden gives 3.
     */
    protected int buildNormalColumns(Container container, IXml headerContainer, IXml dataContainer, IXml calcContainer) {
        List children=container.getChildren();
        Iterator iter=children.iterator();
        int activeChildren=0;
        while(iter.hasNext()) {
            Element element=(Element) iter.next();
            if (element.getDisplayMode()==DataDefinitionElement.DISPLAY_NONE) {
                continue;
            }
            activeChildren++;

            HTMLTemplate colTemplate=getTemplate(element);
            // process header
            if (headerContainer!=null && element.getLabelNode()==null) {
                String headerType="ColumnHeader"; //$NON-NLS-1$
                // Any non-null ColumnSortType switches to the "ColumnHeaderSorted" construct.
                String columnSortType=element.getStringProperty("ColumnSortType",null);
                if (columnSortType!=null) {
                    headerType="ColumnHeaderSorted"; //$NON-NLS-1$
                }
                IXml headerConstruct=colTemplate.findConstruct(headerType,element);
                if (headerConstruct!=null) {
                    headerConstruct=processConstructAndAddToContainer(headerConstruct,headerContainer, element);
                    IXml headerElement = HTMLTemplate.findNamedNode("HeaderElement",headerConstruct,headerConstruct); //$NON-NLS-1$
                    if (headerElement!=null) {
                        element.getRuntimeAgent().insertText(headerElement,element.getLabel(),element,null);
                        element.setLabelNode(headerElement);
                        setColumnWidthAndAlignment(element, headerConstruct, headerElement);
                        // The header node gets the element name plus "Header", for example
                        // "priceHeader".
                        headerElement.setAttribute("name", element.getName()+"Header"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            }
            // process data
            if (element.getNode()==null) {
                if (element instanceof Leaf) { // is leaf element
                    // Leaves use the field path with the "ColumnData" selector. isDataEntry is
                    // true, so required-prompt and validation nodes are wired up, and column width
                    // and alignment are applied to the enclosing cell.
                    buildGenericVerticalLeafInWrapper("ColumnData", (Leaf) element, dataContainer, true, true); //$NON-NLS-1$
                }
                else {
                    IXml columnDataConstruct=colTemplate.findConstruct("ColumnData",element); //$NON-NLS-1$
                    if(columnDataConstruct==null) {
                        // A non-leaf column with no "ColumnData" construct stops generation with a
                        // RuntimeException.
                        throw new RuntimeException(Messages.getString("WebAppPageGenerationAgent.58") + element.getName());  //$NON-NLS-1$
                    }
                    columnDataConstruct=processConstructAndAddToContainer(columnDataConstruct,dataContainer, element);
                    IXml childNode = HTMLTemplate.findNamedNode("DataElement",columnDataConstruct,columnDataConstruct); //$NON-NLS-1$
                    element.setNode(childNode);
                    
                    childNode.setAttribute("name", element.getName()); //$NON-NLS-1$
                    setColumnWidthAndAlignment(element, columnDataConstruct, childNode);
                }
            }
            // process summary
            if (calcContainer!=null) {
                // The summary cell falls back to the "ColumnData" construct when the template has
                // no "ColumnSummary". The resulting DataElement is stored as the element's
                // ColumnSummaryNode and named, for example, "priceSummary".
                IXml calcConstruct=colTemplate.findConstruct("ColumnSummary",element); //$NON-NLS-1$
                if (calcConstruct==null) {
                    calcConstruct=colTemplate.findConstruct("ColumnData",element); //$NON-NLS-1$
                }
                if (calcConstruct!=null) {
                    calcConstruct=processConstructAndAddToContainer(calcConstruct,calcContainer, element);
                    IXml calcElement = HTMLTemplate.findNamedNode("DataElement",calcConstruct,calcConstruct); //$NON-NLS-1$
                    if (calcElement!=null) {
                        element.putLocalProperty("ColumnSummaryNode",calcElement); //$NON-NLS-1$
                        calcElement.setAttribute("name",element.getName()+"Summary"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
            }


            // Runs for every displayed child, after its header, data and summary nodes have been
            // assigned.
            element.generateNode(null);
        }
        return activeChildren;
    }


	/**
	 * Walks up from constructNode to the nearest "td" (case-insensitive), stopping at
	 * constructTop. Width and alignment are applied only when a "td" is found, and constructTop
	 * itself counts if it is a "td".
	 */
	protected static void setColumnWidthAndAlignment(Element element, IXml constructTop, IXml constructNode) {
		// walk up looking for "td"
		IXml col = constructNode;
		while(!col.getName().equalsIgnoreCase("td") && col != constructTop) { //$NON-NLS-1$
		    col = col.getParentElement();
		}
		
		if (col.getName().equalsIgnoreCase("td")) { //$NON-NLS-1$
		    Container.setColumnWidthAndAlignment(element, col);
		}
	}


    /**
     * Data-entry group contents without a wrapper, using the "DataEntryGroup" construct.
     */
    protected boolean buildDataEntryContents(Container container, IXml node) {
        // process base template data
        return buildGenericVerticalContents("DataEntryGroup",container,node);
    }


    /**
     * Display-only group contents, using the "DisplayGroup" construct.
     */
    protected boolean buildDisplayOnlyContents(Container container, IXml node) {
        return buildGenericVerticalContents("DisplayGroup",container,node);
    }


    /**
     * Builds a vertical group directly into node: the label, a repeat node and the children's
     * content. Unlike buildTableContents, this method does not catch the RuntimeException thrown
     * when DataContainer is missing, so it reaches the caller.
     */
    protected boolean buildGenericVerticalContents(String selector, Container container, IXml node) {
        boolean result=false;
        HTMLTemplate template=getTemplate(container);
        if (template!=null) {
            IXml groupConstruct=template.findConstruct(selector,container);
            // Captured right after the group lookup, before buildLabel makes its own findConstruct
            // call.
            boolean constructWasByName = template.lastMatchWasByName();
            if (groupConstruct!=null) {
                IXml dataContainer=HTMLTemplate.findNamedNode("DataContainer",groupConstruct,null); //$NON-NLS-1$
                if (dataContainer==null) {
                    String msg=StringUtil.printf(Messages.getString("WebAppPageGenerationAgent.71"),selector,container.getName()); //$NON-NLS-1$
                    throw new RuntimeException(msg);
                }
                // clear out all children in selected dataContainer
                dataContainer.removeChildren();
                // The template's label container is cleared before cloning, and the label is
                // built into the cloned construct.
                IXml labelContainer=HTMLTemplate.findNamedNode("LabelContainer",groupConstruct,null); //$NON-NLS-1$
                if (labelContainer!=null) {
                    labelContainer.removeChildren();
                }

                // process base template data
                groupConstruct=processConstructAndAddToContainer(groupConstruct,node, container);
                dataContainer=HTMLTemplate.findNamedNode("DataContainer",groupConstruct,null); //$NON-NLS-1$
                labelContainer=HTMLTemplate.findNamedNode("LabelContainer",groupConstruct,null); //$NON-NLS-1$
                if (labelContainer!=null) {
                    buildLabel(selector+"Label",container,labelContainer,template); //$NON-NLS-1$
                }

                // The repeat node is looked up in the cloned group, with the cloned dataContainer
                // passed as the third argument. It is named, for example, "orders_Repeat".
                IXml repeatElement=HTMLTemplate.findNamedNode("RepeatElement",groupConstruct,dataContainer); //$NON-NLS-1$
                container.setChildrenRepeatNode(repeatElement);
                // set repeater name attribute
                repeatElement.setAttribute("name", container.getName()+"_Repeat"); //$NON-NLS-1$ //$NON-NLS-2$

                // The if has no braces, so only the matchElementsToPage call depends on it.
                // childrenGenerateNode always runs.
                if (constructWasByName) // all generation was done
                    // now attempt to match up this elements children
                    // to the table-may have found better matches
                    // than what was established initially...
                AutomationHelper.matchElementsToPage(container);
                
                // process contents
                container.childrenGenerateNode(dataContainer);
                result=true;
            }
        }
        return result;
    }

    
    
    /**
     * Builds the page wrapper for the specified data entry page reference
     * @param dataPageReference
     * @param node
     */
    protected boolean buildDataEntryPageWrapper(DataPageReference dataPageReference, IXml node) {
        // Data-entry pages also register a FullErrorLocation if the wrapper has one.
        return buildGenericPageWrapper("DataEntryPageWrapper",dataPageReference,node,true); //$NON-NLS-1$
    }
    

    /**
     * Builds the page wrapper for the specified display only page reference
     * @param dataPageReference
     * @param node
     */
    protected boolean buildDisplayOnlyPageWrapper(DataPageReference dataPageReference, IXml node) {
        // Display-only pages skip the FullErrorLocation lookup.
        return buildGenericPageWrapper("DisplayPageWrapper",dataPageReference,node,false); //$NON-NLS-1$
    }

    /**
     * @param lookForFullError whether to register a "FullErrorLocation" node as the combined error location
     */
    protected boolean buildGenericPageWrapper(String selector, DataPageReference dataPageReference, IXml node, boolean lookForFullError) {
        // Wraps a page reference in the selector construct and generates its children into the
        // wrapper's PageContentsContainer.
        boolean result=false;
        HTMLTemplate template=getTemplate(dataPageReference);
        if (template!=null) {
            IXml pageWrapperConstruct=template.findConstruct(selector,dataPageReference);
            if (pageWrapperConstruct!=null) {
                // convert html table node to span
                String tagName = node.getName();
                // A target "table" node is renamed to "span" before the wrapper is added inside
                // it.
                if(tagName.equalsIgnoreCase("table")) {
                    node.setName("span");   //$NON-NLS-1$
                }

                IXml contentsContainer=HTMLTemplate.findNamedNode("PageContentsContainer",pageWrapperConstruct,null); //$NON-NLS-1$
                // clear out all children in selected contentsContainer
                if (contentsContainer!=null) {
                    contentsContainer.removeChildren();
                }
                pageWrapperConstruct=processConstructAndAddToContainer(pageWrapperConstruct,node, dataPageReference);
                contentsContainer=HTMLTemplate.findNamedNode("PageContentsContainer",pageWrapperConstruct,null); //$NON-NLS-1$
                // If the wrapper has no PageContentsContainer, null is passed on to the children.
                dataPageReference.childrenGenerateNode(contentsContainer);
                if (lookForFullError) {
                    IXml fullErrorLocation = HTMLTemplate.findNamedNode("FullErrorLocation",pageWrapperConstruct,null);
                    if (fullErrorLocation!=null) {
                        Container pageReference = dataPageReference.getParent();
                        if (pageReference!=null) {
                            // only set property
                            // on page ref if not set already
                            String locName = pageReference.getStringProperty("CombinedErrorLocation", null);
                            // An existing CombinedErrorLocation on the parent is kept, so only the
                            // first page wrapper that finds a FullErrorLocation sets it.
                            if(locName==null) {
                                pageReference.putLocalProperty("CombinedErrorLocation", "FullErrorLocation");
                            }
                        }
                    }
                }
                result=true;
            }
        }
        return result;
    }


    /**
     * Single data-entry field: uses the "DataEntryField" construct and wires up the
     * required-prompt and validation nodes.
     */
    protected boolean buildDataEntryLeafInWrapper(Leaf leaf, IXml node) {
        // process base template data
        return buildGenericVerticalLeafInWrapper("DataEntryField",leaf,node, true, false);
    }


    /**
     * Single display-only field: uses the "DisplayField" construct without the required or
     * validation nodes.
     */
    protected boolean buildDisplayOnlyLeafInWrapper(Leaf leaf, IXml node) {
        return buildGenericVerticalLeafInWrapper("DisplayField",leaf,node, false, false);
    }


    /**
     * @param processColumnAlignment whether to apply column width and alignment to the enclosing "td"
     */
    protected boolean buildGenericVerticalLeafInWrapper(String selector, Leaf leaf, IXml wrapper, boolean isDataEntry, boolean processColumnAlignment) {
        // Clones the field construct into wrapper and names its nodes after the leaf. A leaf named
        // "email" gets nodes named "email", "emaillabel", "email_RequiredPrompt" and
        // "email_ValidationError". Unlike the group builders, nothing in the template is cleared
        // before cloning.
        boolean result=false;
        HTMLTemplate template=getTemplate(leaf);
        if (template!=null) {
            IXml fieldConstruct=template.findConstruct(selector,leaf);
            if (fieldConstruct!=null) {
                fieldConstruct=processConstructAndAddToContainer(fieldConstruct,wrapper, leaf);
                IXml elementNode = HTMLTemplate.findNamedNode("FieldElement",fieldConstruct,null); //$NON-NLS-1$
                // A field construct without a FieldElement stops generation with a
                // RuntimeException.
                if (elementNode==null) {
                    String msg=StringUtil.printf(Messages.getString("WebAppPageGenerationAgent.86"),selector,leaf.getName()); //$NON-NLS-1$
                    throw new RuntimeException(msg);
                }
                // set universal name attribute
                elementNode.setAttribute("name", leaf.getName()); //$NON-NLS-1$
                leaf.setNode(elementNode);
                if (processColumnAlignment) {
                    setColumnWidthAndAlignment(leaf, fieldConstruct, elementNode);
                }
                IXml labelNode=HTMLTemplate.findNamedNode("FieldLabel",fieldConstruct,null); //$NON-NLS-1$
                if (labelNode!=null) {
                    leaf.getRuntimeAgent().insertText(labelNode,leaf.getLabel(),leaf,null);
                    leaf.setLabelNode(labelNode);
                    // set label node attribute
                    labelNode.setAttribute("name", leaf.getName()+"label"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // Required-prompt and validation-error nodes are looked for only in data-entry
                // mode. Each one is optional in the template.
                if (isDataEntry) {
                    IXml requiredNode=HTMLTemplate.findNamedNode("FieldRequired",fieldConstruct,null); //$NON-NLS-1$
                    if (requiredNode!=null) {
                        leaf.setRequiredPromptNode(requiredNode);
                        requiredNode.setAttribute("name", leaf.getName()+"_RequiredPrompt"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    IXml validationNode=HTMLTemplate.findNamedNode("FieldValidationError",fieldConstruct,null); //$NON-NLS-1$
                    if (validationNode!=null) {
                        leaf.setValidateErrorNode(validationNode);
                        // set validation node attribute
                        validationNode.setAttribute("name", leaf.getName()+"_ValidationError"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                }
                result=true;
            }
        }
        return result;
    }


    /**
     * Reads the element's "HTMLTemplate" property. Callers treat null as having no template and
     * return false.
     */
    protected static HTMLTemplate getTemplate(Element element) {
        return (HTMLTemplate) element.getProperty(
                "HTMLTemplate");
    }


    /**
     * Clones the construct, renames its elements after the given element
     * and appends the clone to the container.
     * @return the cloned construct
     */
    protected IXml processConstructAndAddToContainer(IXml construct,
            IXml container, Element element) {
        // The template construct itself is never added to the output. Each call adds a fresh
        // clone, so the same construct can be used for many elements.
        IXml result=construct.cloneElement();
        // add element base name to all elements in template
        HTMLTemplate.renameElements(result,element.getName());
        // add final (cloned) result to container
        container.addText("\n"); //$NON-NLS-1$
        container.addChildElement(result);
        container.addText("\n"); //$NON-NLS-1$
        return result;
    }

}
