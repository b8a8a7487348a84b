/*
 * Represents a whole page as the root Container of the page-automation tree: it has no parent,
 * holds the Page it generates into, records form details and accepts only DataPageReference
 * children. Construction hands the new object to a PageAutomationGenerationManager so further
 * builder processing can run. generateNode fills the supplied wrapper through its children.
 * generateJSP prepares the runtime agent, lets Container generate the JSP, and then turns
 * "sequence_" attributes in the page into attribute-sequencer calls. Saving is delegated to the
 * DataSourceManager, and the error variable name is derived from the page name when none is set.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.pageautomation.api.PageAutomationGenerationManager;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataElement;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageReference extends Container
{
	public static final String ATTRIBUTE_SEQUENCE_FLAG = "sequence_";
		// Attributes with this as a prefix should be
		// appended with the argument

	static public final String	KEY_PARTIALIMPLEMENTATIONOF	= "PartialImplementationOf";



	//////////////////////////////////////////////////
	//
	// instance variables for the class
	//
	//////////////////////////////////////////////////

	protected Page page;

	//////////////////////////////////////////////////
	//
	// FormInfo subclass
	//
	//////////////////////////////////////////////////
	public static class FormInfo {

	    //////////////////////////////////////////////////
	    //
	    // instance data for class
	    //
	    //////////////////////////////////////////////////

	    protected String name = null;
	    public String getName() { return name; }

	    protected String errorVariable = null;
		public String getErrorVariable() { return errorVariable; }

	    protected IXml form = null;
	    public IXml getForm() { return form; }

	    //////////////////////////////////////////////////
	    //
	    // methods for the class
	    //
	    //////////////////////////////////////////////////
	    public FormInfo(IXml form, String name, String errorVariable) {
	    	this.form = form;
	    	this.name = name;
	    	this.errorVariable = errorVariable;
	    }
	}
	/**
	 * Forms recorded for the page, in the order added; getFormInfos returns this same collection,
	 * so changes made through it are seen here.
	 */
	protected Collection formInfos = new ArrayList();
	public final Collection getFormInfos() { return formInfos;}
	public final void addFormInfo(FormInfo formInfo) { this.formInfos.add(formInfo); }

	//////////////////////////////////////////////////
	//
	// constructor for the class
	//
	//////////////////////////////////////////////////
	public PageReference(WebApp webApp, BuilderCall builderCall, String name, Page page) {
		// Uses the given name, which may differ from the page's name; the other constructor takes
		// the page's own name.
		super(	webApp,
				builderCall,
				null,			// parent
				name,
				null,			// role
				null);			// desc
		prepareForPostConstruction(webApp, page);
	}
	public PageReference(WebApp webApp, BuilderCall builderCall, Page page) {
		super(	webApp,
				builderCall,
				null,			// parent
				page.getName(),
				null,			// role
				null);			// desc
		prepareForPostConstruction(webApp, page);
	}
	/**
	 * Runs from inside the constructors, after Container's construction and this class's field
	 * initializers, so formInfos already exists; a subclass's own field initializers have not yet
	 * run when the manager is invoked. The manager gets the builder call current in the
	 * GenContext, not the builderCall passed to the constructor.
	 */
	private void prepareForPostConstruction(WebApp webApp, Page page) {
		this.page = page;
		setDefaultLabel(null);

		GenContext genContext = webApp.getRegenSettings().getGenContext();
		BuilderCall bc = genContext.getCurrentBuilderCall();

		// allow a PageAutomationGenerationManager to extend processing
		// further based on properties set on the PageReference.
		PageAutomationGenerationManager pagm = new PageAutomationGenerationManager(bc, genContext);
		pagm.setPageReference( this );
		pagm.invokeBuilder();
	}
	public Page getPage() { return page; }
	/**
	 * A page is always the root: getParent returns null, setParent throws, and asking a page for
	 * its data source string throws too.
	 */
	public Container getParent() { return null; }
	public String getDataSourceString() {
		throw new UnsupportedOperationException(Messages.getString("PageReference.Asking_for_DataSourceString_from_a_PageReference_!_1"));
	}
	public void setParent(Element parent) {
		throw new UnsupportedOperationException();
	}

	//////////////////////////////////////////////////
	//
	// public IXml generateNode(IXml wrapper)    //- generate node
	//
	//////////////////////////////////////////////////
	public IXml generateNode(IXml wrapper) {
		// Any RedirectToPage value, even an empty one, suppresses node generation; only a null
		// property lets it go on.
		String autoForward = (String)getProperty("RedirectToPage");
		if (autoForward!=null)
	    	return null;

	    // display mode 0: do not generate
	    if ( displayMode == DISPLAY_NONE )
	    	return null;

	    // An existing node is kept, so a later call fills that same node again rather than the new
	    // wrapper.
	    if ( node == null ) {
	    	node = wrapper;
	    }
		childrenGenerateNode(node);

	    return node;
	}

	//////////////////////////////////////////////////
	//
	// public boolean generateJSP(GenContext genContext, String parentNameMorphSuffix)
	//
	//////////////////////////////////////////////////
	public boolean generateJSP(GenContext genContext, String parentNameMorphSuffix)
	{
		RuntimeAgent runtimeAgent = getRuntimeAgent();
		// The agent is prepared before any JSP is generated, and any exception it throws
		// propagates unchanged.
		try {
			runtimeAgent.prepareToGenerateJSP(this, genContext);
		}
		catch (RuntimeException e) {
			throw e;
		}

		boolean result = super.generateJSP(genContext, parentNameMorphSuffix);

		// Sequence attributes are handled only when base generation succeeded and a Page is
		// attached.
		if (result && page!=null) {
			// The counter runs across the whole page, not per node, giving identifiers sequence_A,
			// sequence_B and so on, so each sequencer call gets a distinct name.
			char uniqueChar='A';
			// Scan for attributes with the flag
			IXml pageContents = page.getContents();
    		XmlTreeWalker tw = new XmlTreeWalker(pageContents);
			IXml node = tw.getCurrent();
			while (node!=null) {
				Map map = node.getAttributes();
				if (map!=null) {
					Collection attrs = map.entrySet();
					Iterator iter = attrs.iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						String attrName = (String)entry.getKey();
						if ( (attrName!=null) &&  attrName.startsWith(ATTRIBUTE_SEQUENCE_FLAG) ) {
							// Found an attribute with the prefix
							// Remove the prefix, and place the remainder into a PageLocation
							node.removeAttribute(attrName);
							attrName = attrName.substring(ATTRIBUTE_SEQUENCE_FLAG.length());

							String value = (String)entry.getValue();
							// For the first match, sequence_class with value v, the attribute is
							// gone from the node, attrName is "class", and the sequencer gets
							// identifier "sequence_A", value v and the node's page location.
							String name = new StringBuffer().append(ATTRIBUTE_SEQUENCE_FLAG).append(uniqueChar++).toString();
							PageLocation pageLocation = PageLocationConstructor.createPageLocation(page, node);
							runtimeAgent.invokeAttributeSequencer(	builderCall,
																	genContext, 
																	name, 
																	pageLocation, 
																	attrName,
																	value);
						}
					}
				}
				node = tw.getNext();
			}
		}

		return result;
	}
	//////////////////////////////////////////////////
	//
	// protected Map elementNames
	//
	//////////////////////////////////////////////////
	protected Map elementNames = null;
	/**
	 * Created lazily, so callers always get a map. setElementNames may replace it, even with null,
	 * which the next get turns into a new empty map.
	 */
	public final Map getElementNames() {
		if ( elementNames == null )
			elementNames = new HashMap();
		return elementNames;
	}
	public final void setElementNames(Map map) {
		elementNames = map;
	}

	//////////////////////////////////////////////////
	//
	// public void addElementNames(List list, String prefix, boolean containersOnly) - add the names of all the
	//                                                               elements under this page to the list,
	//                                                               prefixed with the page name
	//
	//////////////////////////////////////////////////
	public void addElementNames(List list, String ignore, boolean containersOnly ) { // ignore
		// The second argument is not used; each name is prefixed with the page name in brackets,
		// such as "[Orders]" for page Orders.
		String prefix=StringUtil.strcat("[", page.getName(), "]");
		addChildrenElementNames(list, prefix, containersOnly); 
	}
	//////////////////////////////////////////////////
	//
	// public boolean addDataSaveCode()
	//
	//////////////////////////////////////////////////
	public boolean addDataSaveCode(StringBuffer buffer, String dataRootName, String ignore, int dataSource, IXml formNode) {
		throw new UnsupportedOperationException(Messages.getString("PageReference.PageReference.addDataSaveCode_not_supported_4"));
    }
 	//////////////////////////////////////////////////
	//
	// public boolean constructSaveDataMethod(CodeGenerationContext context, String postSaveAction);
	//
	//////////////////////////////////////////////////
	public boolean constructSaveDataMethod(CodeGenerationContext context, String postSaveAction) {
		// The page-level save method is built by whichever DataSourceManager is in effect; with
		// NullDataSourceManager nothing is built and false is returned.
		DataSourceManager dsm = getDataSourceManager();
		return dsm.constructSaveDataMethod(this, context, postSaveAction);
	}
	public String toString() {
		return new StringBuffer()
				.append("PageReference  ")
				.append(name)
				.append(node==null?": Nodeless!\n":": Has Node\n")
				.append(super.toString())
				.toString();
	}

	protected List dataChildren = null;
	/**
	 * Each container added under a page becomes a DataPageReference with this page as parent;
	 * leaves cannot be added directly, and addLeafChild throws.
	 */
	protected Container addContainerChild(String name) {
		Container result = (Container)(new DataPageReference(webApp, 
						builderCall, 
						this, 
						name));
		addChild(result);
		return result;
	}
	protected Leaf addLeafChild(String name) {
		throw new RuntimeException(Messages.getString("PageReference.2")); //$NON-NLS-1$
	}
	/**
	 * Falls back to the ordinary children until a separate list is set; setting null restores the
	 * fallback.
	 */
	public List getDataChildren()
	{
		if (dataChildren==null)
			return getChildren();
		return dataChildren;
	}
	public void setDataChildren(List dataChildren) {
		this.dataChildren=dataChildren;
	}
	/**
	 * Reads ErrorVariable. When it is null or empty and constructIfNeeded is true, it builds page
	 * name + "Error" (page Orders gives "OrdersError") and stores it with putBothProperties so
	 * later calls find it. Without constructIfNeeded the result may be null or empty.
	 */
	public static String getErrorVariableName(PageDataElement element, boolean constructIfNeeded) {
		String errorVariable = element.getStringProperty("ErrorVariable", null);
		if ( constructIfNeeded && ((errorVariable==null) || (errorVariable.length()==0)) ) {
			errorVariable = new StringBuffer().append(element.getPage().getName()).append("Error").toString();
			element.putBothProperties("ErrorVariable",errorVariable);
		}
		return errorVariable;
	}
}
