/*
 * Places a deferred page element on a generated page by attaching or creating a content-tree Leaf
 * at each node the builder call's page location resolves to. doBuilderCall runs twice for one
 * call: in the Construction phase it stores its arguments in fields and requeues itself for
 * PostConstruction, and the later run reads those fields in process. process resolves the
 * locations and hands each entry to handlePageLocationEntry. That method finds a matching Leaf or
 * builds a new one, then moveBuilderCallInfoToLeaf copies the rendering builder, control type,
 * input/output type and data source override onto it.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.pageautomation.api.PageAutomationDeferral;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.DataPageReference;
import com.valvatia.builders.webapp.pageautomation.content.DataSourceManager;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.HTMLClassNameGenerator;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.NullDataSourceManager;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builders.webapp.pageautomation.content.RuntimeAgent;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.builders.webapp.pagelocation.PageLocationParseException;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataLeaf;
import com.valvatia.webapp.WebApp;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PageAutomationDeferralBuilder
implements PageAutomationBuilder, IExemplar
{

	public interface Fields extends PageAutomationDeferral.BuilderStaticValues {};

	/**
	 * These keys are read from the builder definition's data through getBuilderDataString, not
	 * from the builder inputs.
	 */
	public static final String DEFER_TO_BUILDER_ID = "DeferTo";
	public static final String VALUE_FIELDNAME = "ValueFieldName";
	public static final String RENDERING_TYPE = "RenderingType";
	/**
	 * Name of the shared child container under a page reference; findContainer looks it up by this
	 * name, so every new leaf for one page goes into the same container.
	 */
	public static final String DATA_PAGE_REFERENCE_NAME = "NotARealDataPageReference";

	/**
	 * Filled only in the Construction phase and read by the deferred PostConstruction run of the
	 * same builder call.
	 */
	protected WebApp webApp;
	protected GenContext genContext;
	protected AutomationHelper helper;
	protected BuilderCall builderCall;
	protected BuilderInputs builderInputs;
	protected boolean done = false;

	private static Map typeTranslator;
	/**
	 * Values at or above this offset mark input controls; moveBuilderCallInfoToLeaf tests and
	 * subtracts it, which works while the control-type constants stay below it.
	 */
	private static final int IS_INPUT = 100000;

	//create a translation map; input controls are offset by IS_INPUT
	static
	{
		Map tMap = new HashMap();
		tMap.put("Select"			, new Integer(IS_INPUT+Element.CT_SELECT));
		tMap.put("RadioGroup"	, new Integer(IS_INPUT+Element.CT_RADIO));
		tMap.put("TextInput"		, new Integer(IS_INPUT+Element.CT_TEXTINPUT));
		tMap.put("TextArea"		, new Integer(IS_INPUT+Element.CT_TEXTAREA));
		tMap.put("CheckBox"		, new Integer(IS_INPUT+Element.CT_CHECKBOX));
		tMap.put("Text"				, new Integer(Element.CT_TEXTOUTPUT));
		tMap.put("Image"				, new Integer(Element.CT_IMAGE));
		tMap.put("Link"				, new Integer(Element.CT_LINK));
		tMap.put("Button"				, new Integer(Element.CT_BUTTON));
		tMap.put("ImageButton"		, new Integer(Element.CT_IMAGEBUTTON));
		tMap.put("Hidden"				, new Integer(IS_INPUT+Element.CT_HIDDEN_INPUT_SPECIAL));
		tMap.put("Password"			, new Integer(IS_INPUT+Element.CT_PASSWORDINPUT));
		typeTranslator = tMap;
	}

	public PageAutomationDeferralBuilder()
	{
	}

	/**
	 * Any phase other than Construction runs process on the stored fields, so the Construction
	 * call must come first or those fields are still null.
	 */
	public void doBuilderCall(	GenContext			genContext,
										AutomationHelper	helper,
										BuilderCall			builderCall,
										BuilderInputs		builderInputs)
	{
		if (genContext.getGenerationPhase().equals("Construction"))
		{
			this.genContext = genContext;
			this.helper = helper;
			this.builderCall = builderCall;
			this.builderInputs = builderInputs;
			this.webApp = helper.getWebApp();
			genContext.deferBuilderCall("PostConstruction",
					 											builderCall);
		}
		else
		{
			process();
		}
	}
	
	/**
	 * Returns false only when the location yields no entries; a parse error is reported and still
	 * returns true.
	 */
	private boolean process()
	{
		if (done)
			return true;
			
		//get the page location
		PageLocation loc;
		try
		{
			loc = WebAppControlGenHandler.getPageLocation(
							builderCall, builderInputs, webApp);
		}
		catch(PageLocationParseException plpe)
		{
			builderCall.addMessage(	BuilderCall.SEVERITY_ERROR,
							Res.getString("PageAutomationDeferralBuilder.1")
							+ plpe.getMessage());
			return true;
		}

		//get the page reference
		Collection locations = loc.getLocations();
		// No match is not an error, because the location may be optional; a warning appears only
		// at design time.
		if (locations.size() == 0)
		{
			//we can't find the page location.
			//NEVER error here -- it might be optional!
			if (genContext.isDesignTime())
			{
				String msg = StringUtil.printf(
								Res.getString("PageAutomationDeferralBuilder.0"),
								loc.toString());
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
			}
			return false;
		}

		// Entries are handled independently, so one builder call can place leaves on several pages
		// or nodes.
		for (Iterator iter = locations.iterator(); iter.hasNext();)
		{
			PageLocationEntry entry = (PageLocationEntry) iter.next();
			handlePageLocationEntry(entry);
		}
		return true;
	}

	protected void handlePageLocationEntry(PageLocationEntry entry)
	{
		String name = builderCall.getReadableName();
		Page page = entry.getPage();
		IXml node = entry.getLocation();

		//walk the Leafs in that page.
		//if the Leaf's node is == to our found node,
		//then we've got a match.
		PageReference pageReference = AutomationHelper.getPageReference(page);
		ContentTreeWalker tw = new ContentTreeWalker(pageReference);
		Element element;
		Leaf leaf = null;
		// Nodes are compared by identity, so only the very same IXml object matches; the first
		// Leaf found in walker order wins.
		while ((element = tw.getCurrent()) != null)
		{
			if (node == element.getNode() && element instanceof Leaf)
			{
				leaf = (Leaf) element; //got a match
				break; //out of here
			}

			tw.next(); //no match, move on to the next element
		}

		//check to see if this is a redefine
		boolean usingExistingLeaf = true;
		// No existing leaf: create one in the shared container, named after the builder call, with
		// a "string" type.
		if (leaf == null)
		{
			usingExistingLeaf = false;
			//didn't find an existing leaf that matched the node

			//add the Leaf
			Container container = findContainer(pageReference, node);
			leaf = new Leaf(webApp, builderCall, container, name,
				"string");
			leaf.setNode(node);
			container.addChild(leaf);

			//put in the data source manager
			DataSourceManager dataSourceManager =
				PageAutomationGenHandler.getGlobalDataSourceManager(genContext);

			// The leaf always gets a DataSourceManager property, falling back to a null manager,
			// while RuntimeAgent is set only when one exists.
			if(dataSourceManager == null)
				dataSourceManager = new NullDataSourceManager();

			leaf.putLocalProperty(	"DataSourceManager",
									dataSourceManager);

			RuntimeAgent runtimeAgent =
				PageAutomationGenHandler.getGlobalRuntimeAgent(genContext);

			if(runtimeAgent != null)
				leaf.putLocalProperty("RuntimeAgent",
									runtimeAgent);
		}

		moveBuilderCallInfoToLeaf(leaf, usingExistingLeaf);
	}

	protected void moveBuilderCallInfoToLeaf(Leaf leaf, boolean usingExistingLeaf)
	{
		//get the builder id
		String renderingBuilderID = builderCall.getBuilderDef().getBuilderDataString(DEFER_TO_BUILDER_ID);
		String renderingType = builderCall.getBuilderDef().getBuilderDataString(RENDERING_TYPE);

		//set the builder id on the leaf
		leaf.setPageElementBuilder(renderingBuilderID, builderInputs);

		//set the control type
		int iot = PageDataLeaf.IOT_DISPLAY;

		// The control type changes only when no builder ID is deferred to and a rendering type is
		// given; otherwise the leaf stays IOT_DISPLAY. For example "Select" yields CT_SELECT with
		// IOT_PARTIALLY_MANAGED_INPUT on a new leaf, or IOT_INPUT on an existing one, and "Image"
		// yields CT_IMAGE with IOT_DISPLAY.
		if(renderingBuilderID == null && renderingType != null)
		{
			int type = translateType(renderingType);

			if (type >= IS_INPUT)
			{
				type -= IS_INPUT;
				iot = PageDataLeaf.IOT_PARTIALLY_MANAGED_INPUT;

				if (usingExistingLeaf)
				{
					iot = PageDataLeaf.IOT_INPUT;
				}
			}
			leaf.setControlType(type);
		}

		//fix the input/output type
		leaf.setInputOutputType(iot);
		// A minimum of zero marks the leaf as optional.
		leaf.setMinOccurs(0);

		//get the value from the builderInputs
		String dso = builderInputs.getString("Value", null);
		if(dso == null)
		{
			//if it isn't there, maybe we passed the field name
			//instead of the value
			String valueFieldName =
				builderCall.getBuilderDef().getBuilderDataString(VALUE_FIELDNAME);

			if (valueFieldName != null)
				dso =
					builderInputs.getString(valueFieldName, null);
		}

		//fix the DSO
		DataSourceManager dsm =
			PageAutomationGenHandler.getGlobalDataSourceManager(genContext);

		// Sanitizing happens only when a global data source manager exists.
		if(dsm != null)
			dso = dsm.sanitizeIndirectReference(dso);

		// A new leaf with no value gets the placeholder "ignored"; an existing leaf with no value
		// keeps whatever override it already had.
		if(dso == null && !usingExistingLeaf)
		{
			dso = "ignored";
		}

		if (dso != null)
		{
			leaf.setDataSourceOverride(dso);
		}
	}

	protected Container findContainer(PageReference pageReference, IXml node)
	{
		// Any existing child with this name is cast to Container, so it must be one.
		Container result = (Container) pageReference.findChild(DATA_PAGE_REFERENCE_NAME);

		if (result == null)
		{
			// Created at most once per page reference, with its own class name generator and
			// BuildUserInterface set to false, then reused by later calls.
			result = new DataPageReference(webApp, builderCall, pageReference,
											DATA_PAGE_REFERENCE_NAME);
			pageReference.addChild(result);
			result.putBothProperties("HTMLClassNameGenerator",
							new HTMLClassNameGenerator());
			result.putBothProperties("BuildUserInterface", Boolean.FALSE);
		}
		return result;
	}

	private static int translateType(String typeStr)
	{
		// Unmapped or null type strings fall back to plain text output, which is below IS_INPUT
		// and so renders as display.
		int result = Element.CT_TEXTOUTPUT; //default for unknown types, same as "Text"
		Integer i = (Integer) typeTranslator.get(typeStr);
		if (i != null)
			result = i.intValue();
		return result;
	}

	//my implementation of the IExemplar interface
	public Object newInstance()
	{
		// A fresh instance keeps each builder call's stored fields and state separate.
		return new PageAutomationDeferralBuilder();
	}


}
