package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataDefinitionElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Redistributes the visible children of each selected container into new column containers. Hidden
 * children stay directly in the container.
 */
public class NewsColumns extends DataHierarchyModifierBuilder
	implements PageAutomationBuilder
{
	/*
	 * Constants.
	 */
	public static interface Constants
	{
		public static final String Name = "Name";
		public static final String NumberOfColumns = "NumberOfColumns";
		public static final String FieldManagement = "FieldManagement";
		public static final String Instructions = "Instructions";
		public static final String ColumnInfo = "ColumnInfo";
		public static final String NewGroupNames = "NewGroupNames";
		public static final String ChildrenInfo = "ChildrenInfo";
		public static final String AdditionalFields = "AdditionalFields";
	}
	
	public static String NCBaseType = "NewsColumnBase";
	public static String NCCellType = "NewsColumnCell";

	/*
	 * Instance variables.
	 */
	protected String management;
	protected int numberOfColumns;
	protected IXml ncChildrenInfo;

	public void doBuilderCall(
		GenContext genContext,
		AutomationHelper helper,
		BuilderCall builderCall,
		BuilderInputs builderInputs)
	{
		webApp = helper.getWebApp();
		
		// Get the number of columns.
		management = builderInputs.getString(
			Constants.FieldManagement,
			"automatic");
		String strNOC = builderInputs.getString(
			Constants.NumberOfColumns,
			"2");
		numberOfColumns = PageAutomationRuntime.safeParseInt(strNOC);
		// Only 1 through 9 columns are accepted. Any other value adds an error message and stops
		// before the superclass runs.
		if ((numberOfColumns <= 0) || (numberOfColumns > 9))
		{
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				Res.getString(
					"NewsColumns.0")); //$NON-NLS-1$
			return;
		}
		
		// Get the explicit info (if any).
		ncChildrenInfo = builderInputs.getXml(
			Constants.ChildrenInfo,
			null);
			
		// If there is explicit management, ensure it exists.
		if ((ncChildrenInfo == null) &&
		    (management.equalsIgnoreCase("explicit")))
		{
			// Explicit management has nothing to apply without children info, so the build stops
			// here.
			builderCall.addMessage(
				BuilderCall.SEVERITY_ERROR,
				Res.getString(
					"NewsColumns.2")); //$NON-NLS-1$
			return;
		}

		// Let superclass do the work.
		super.doBuilderCall(genContext, helper, builderCall, builderInputs);
	}

	/**
	 * Fields not listed are hidden. A missing children info becomes an empty "dummy" element, so
	 * the superclass always gets one.
	 */
	protected void gatherDHMInputs()
	{
		name = builderInputs.getString(
			Constants.Name,
			null);
		unrepresentedFields = "Hidden";
		orphanage = null;
		childrenInfo = ncChildrenInfo;
		if (childrenInfo == null)
		{
			childrenInfo = XmlUtil.create("dummy");
		}
	}
	
	@Override
	protected void processElement(Element element)
	{
		// Column filling only works with containers; in other cases we
		// just log a warning and then skip this selected element.
		if (element instanceof Container)
		{
			Container container = (Container)element;
			processContainer(container);
		}
		else if (element instanceof Leaf)
		{
			String msg = StringUtil.printf(
				Res.getString("NewsColumns.1"),
				element.getName(),
				builderCall.getBuilderDef().getName());
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			return;
		}
	}
	
	protected void processContainer(Container container)
	{
		/*
		 * First process all the field info to fix names and visibility.
		 */
		if (management.equalsIgnoreCase("explicit"))
		{
			childrenInfo = ncChildrenInfo;
			super.processContainer(container);
		}
		else
		{
			// Names that match no child of this container are skipped. childrenInfo is the
			// children info, or the empty dummy that gatherDHMInputs made when there is none.
			for (IXml chd = childrenInfo.getFirstChildElement();
			     chd != null;
			     chd = chd.getNextSiblingElement())
			{
				String chName = chd.getText("Name");
				Element element = container.findChild(chName);
				if (element == null)
				{
					continue;
				}
				
				// Set the displayMode, but only turn a child back on
				// if it is currently hidden.
				String status = chd.getText("Status");
				// "Hide" always hides, but "Show" only restores a hidden child. A nonzero display
				// mode other than 1 is left as it is.
				if ("Hide".equalsIgnoreCase(status))
				{
					element.setDisplayMode(DataDefinitionElement.DISPLAY_NONE);
				}
				else if (("Show".equalsIgnoreCase(status)) &&
					(element.getDisplayMode() == DataDefinitionElement.DISPLAY_NONE))
				{
					element.setDisplayMode(DataDefinitionElement.DISPLAY_AUTO);
				}
				
				// Set the label.
				String heading = chd.getText("Heading");
				element.setLabel(heading);
			}
				
			/*
			 * Next we take all children out of the container
			 * and count the visible ones.
			 */
			Map saveChildren = new HashMap();
			int count = 0;
			List children = container.getChildren();
			// This copy is the only record of the original order once the loop below empties the
			// live list.
			List saveOrder = new ArrayList(children);
			for (Iterator iter = children.iterator();
			     iter.hasNext(); )
			{
				Element child = (Element)iter.next();
				iter.remove();
				saveChildren.put(child.getName(), child);
				if (child.getDisplayMode() != DataDefinitionElement.DISPLAY_NONE)
				{
					++count;
				}
			}
			
			/*
			 * Compute how many visible elements go
			 * into each column.
			 */
			int numberPerColumn = (count +
				(numberOfColumns - 1)) /
				numberOfColumns;
			// numberPerColumn is count divided by numberOfColumns, rounded up. For example, 7
			// visible children in 3 columns gives 3, so the columns hold 3, 3 and 1. Every visible
			// child was counted, so this is at least 1 whenever the modulo below runs.
			int inserted = 0;
			int columnCount = 1;
			Container currentColumn = null;

			/*
			 * Add the saved children back in the order
			 * of the children info: hidden ones go
			 * directly into the container, visible ones
			 * are distributed across the columns.
			 */
			for (IXml chd = childrenInfo.getFirstChildElement();
				 chd != null;
				 chd = chd.getNextSiblingElement())
			{
				String chName = chd.getText("Name");
				// Removing the child from the map marks it as placed, so a name repeated in the
				// children info is placed only once.
				Element element = (Element)saveChildren.
					remove(chName);
				if (element == null)
				{
					continue;
				}
				if (element.getDisplayMode() == DataDefinitionElement.DISPLAY_NONE)
				{
					container.addChild(element);
				}
				else
				{
					// A new column starts whenever inserted wraps back to 0. The counter carries
					// into the next loop, so unlisted children keep filling the last column.
					if (inserted++ == 0)
					{
						currentColumn = createColumn(
							container,
							columnCount++);
					}
					currentColumn.addChild(element);
					inserted %= numberPerColumn;
				}
			}
			
			/*
			 * Any children not named in the children
			 * info are added back in their original
			 * order: hidden ones directly into the
			 * container, visible ones to the columns.
			 */
			if (!saveChildren.entrySet().isEmpty())
			{
				// Only children not named in the children info remain in the map. Walking
				// saveOrder keeps their original order.
				for (Iterator iter = saveOrder.iterator();
				     iter.hasNext(); )
				{
					Element element = (Element)iter.next();
					Object elementAlreadyDone =
						saveChildren.get(element.getName());
					if ((elementAlreadyDone != null) &&
						(element.getDisplayMode() == DataDefinitionElement.DISPLAY_NONE))
					{
						container.addChild(element);
					}
					else if (elementAlreadyDone != null)
					{
						if (inserted++ == 0)
						{
							currentColumn = createColumn(
								container,
								columnCount++);
						}
						currentColumn.addChild(element);
						inserted %= numberPerColumn;
					}
				}
			}
		}

		/*
		 * Set the appropriate type names for all
		 * the new hierarchy.
		 */
		container.setType(NCBaseType);
		// Every direct child gets the cell type, including hidden children placed straight into
		// the container.
		for (Iterator iter = container.getChildren().iterator();
			 iter.hasNext(); )
		{
			Element element = (Element)iter.next();
			element.setType(NCCellType);
		}
	}
	
	private Container createColumn(
		Container container,
		int columnCount)
	{
		// Columns are numbered from 1. For example, name "News" gives "NewsColumn2".
		String colName = new StringBuffer().append(name).append(
			"Column").append(columnCount).toString();
		Container result = new Container(
			webApp,
			builderCall,
			container,
			colName,
			null,
			null);
		PageAutomationDisplayManagerBuilder.
			setupDataTransparency(result);

		result.setLabel(null);
		container.addChild(result);
		return(result);
	}
}
