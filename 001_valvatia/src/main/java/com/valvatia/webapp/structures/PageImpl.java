/*
 * Keeps a page's generated content as one Contents XML element, a lazily built map from event
 * names to listener names, and a lazily created page reference that serves as the root for page
 * data containers. getXML writes a clone of the contents, the optional processor name and every
 * non-null listener pair. Containers that are added or associated go under the page reference and,
 * when the WebApp is the design-time kind, also appear in the generation tree under one bracketed
 * wrapper node per page.
 */
package com.valvatia.webapp.structures;

import com.valvatia.BSConfig;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataContainer;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * @see WebAppObject
 */
public class PageImpl extends WebAppObjectBase implements Page {

	/**
	 * Root element that addContents appends to; getContents hands out this same element, not a
	 * copy.
	 */
	private IXml parentContents = XmlUtil.create("Contents");

	private MapOfLists eventListeners;

	/**
	 * Shared empty iterator returned while no listener has been added, so callers get an empty
	 * iteration instead of null before the map exists.
	 */
	private static final Iterator emptyIterator = new Vector().iterator();

	private PageDataContainer pageReference = null;
	/**
	 * Design-time tree node created by the first addPDCGenElement call and reused as the parent
	 * for every later container.
	 */
	private GenElement pdcGenElementWrapper = null;

	static public final String VALVATIA_PAGEAUTOMATION_ALWAYSSHOWINFO = "valvatia.pageautomation.alwaysshowinfo";

	/**
	 * Constructor
	 */
	public PageImpl(String pageName) {
		super(pageName);
	}

	/**
	 * @see Page#getContents
	 */
	public IXml getContents() {
		return parentContents;
	}

	/**
	 * @see Page#addContents
	 */
	public void addContents(IXml contents) {
		parentContents.addChildElement(contents);
	}

	/**
	 * @see Page#clearContents
	 */
	public void clearContents() {
		// Swaps in a fresh element instead of removing children, so an element obtained earlier
		// from getContents keeps its old children.
		parentContents = XmlUtil.create("Contents");
	}

	/**
	 * @see Page#addEventListener
	 */
	public void addEventListener(String eventName, String listenerName) {
		// The map is created on first use; until then both getEventListeners methods return the
		// shared empty iterator.
		if (eventListeners == null) {
			eventListeners = new MapOfLists();
		}
		eventListeners.put(eventName, listenerName);
	}

	/**
	 * @see Page#getEventListeners
	 */
	public Iterator getEventListeners(String eventName) {
		if (eventListeners == null) {
			return emptyIterator;
		}

		return eventListeners.get(eventName);
	}

	/**
	 * @see Page#getEventListeners
	 */
	public Iterator getEventListeners() {
		if (eventListeners == null) {
			return emptyIterator;
		}

		return eventListeners.getKeys();
	}

	/**
	 * @see WebAppObject#getXML()
	 */
	public IXml getXML() {
		// This becomes a <Page> node
		IXml numnode = getBaseXML("Page");

		// Put the Contents in the Node
		numnode.addChildElement(getContents().cloneElement());

		// Get the processor name
		String name = (String) getProperty("com.valvatia.PageProcessor");
		if (name != null) {
			// Add the PageProcessorName if it exists
			numnode.addChildWithText("PageProcessorName",
					name);
		}

		IXml eventlistenernode = numnode.addChildElement("EventListeners");
		Iterator events = getEventListeners();
		while (events.hasNext()) {
			String event = (String) events.next();
			Iterator actions = getEventListeners(event);
			while (actions.hasNext()) {
				String action = (String) actions.next();
				// Null listener names are skipped and produce no Listener node.
				if (action != null) {
					IXml node = eventlistenernode.addChildElement("Listener");
					node.addChildWithText("EventName", event);
					node.addChildWithText("ListenerName", action);
				}
			}
		}

		return numnode;
	}

	// *********************************************************************/
	// Reference Handling
	// *********************************************************************/

	public PageDataContainer getPageReference() {
		// Built once, from the builder call that is current in the WebApp's generation context at
		// that moment; later calls return the same container even if the current builder call has
		// changed.
		if (pageReference == null) {

			// lets create a variable that represents the page as an object
			BuilderCall builderCall = webApp.getRegenSettings().getGenContext()
					.getCurrentBuilderCall();
			PageVariableAssociator pva = PageVariableAssociator
					.createPageVariableAssociator();
			pageReference = pva.createPageReference(webApp, builderCall, this);

		}
		return pageReference;
	}

	public boolean hasPageReference() {
		return pageReference != null;
	}

	public PageDataContainer addPageDataContainer(String containerName) {
		getPageReference(); // just to make sure
		PageDataContainer result = pageReference
				.addPDContainerChild(containerName);
		addPDCGenElement(containerName, result);
		return result;
	}

	public PageDataContainer associateVariable(String referenceName,
			String declaredPath, String componentID) {

		// Creating the associator also forces the page reference to exist, which the addChild call
		// below relies on.
		PageVariableAssociator pva = createPageVariableAssociator();
		PageDataContainer result = pva.associateVariable(referenceName, this,
				declaredPath, componentID);
		// A null result means nothing was associated, so neither the page reference nor the design
		// tree changes.
		if (result != null) {
			pageReference.addChild(result);
			addPDCGenElement(result.getName(), result);
		}
		return result;
	}

	public PageDataContainer associateVariable(Variable v, String declaredPath,
			String componentID) {

		PageVariableAssociator pva = createPageVariableAssociator();
		PageDataContainer result = pva.associateVariable(v, this, declaredPath,
				componentID);
		if (result != null) {
			pageReference.addChild(result);
			addPDCGenElement(result.getName(), result);
		}
		return result;
	}

	private void addPDCGenElement(String referenceName,
			PageDataContainer result) {
		WebApp webApp = getWebApp();
		// Outside the design-time WebApp this method does nothing, so containers live only under
		// the page reference.
		if (webApp instanceof WebAppImplDesignTime) {
			WebAppImplDesignTime webAppImpl = (WebAppImplDesignTime) webApp;
			String builderId = result.getBuilderCall().getBuilderCallID();

			// The wrapper is made once per page and takes the builder call id of the first
			// container added; the alwaysshowinfo setting, negated, is passed as the hidden-status
			// override of its domain object.
			if (pdcGenElementWrapper == null) {
				GenElement webAppGenElement = webAppImpl.getGenElement();
				GenElement pageElement = webAppGenElement.getChildElement(
						"Page", getName());
				boolean shouldShow = BSConfig
						.getPropertyBoolean(VALVATIA_PAGEAUTOMATION_ALWAYSSHOWINFO);
				PageDomainObject wado = new PageDomainObject(webApp, this,
						!shouldShow);
				pdcGenElementWrapper = pageElement.addChildDomainObject(null,
						"[" + Messages.getString("PageImpl.0") + "]",
						builderId, wado);
			}
			pdcGenElementWrapper.addChildDomainObject(
					null, referenceName, builderId, result);
		}
	}

	private PageVariableAssociator createPageVariableAssociator() {
		PageVariableAssociator pva = PageVariableAssociator
				.createPageVariableAssociator();
		// The associator gets its builder call and WebApp before getPageReference runs, since that
		// call may create the reference from the WebApp's current builder call.
		pva.setBuilderCall(builderCall);
		pva.setWebApp(webApp);
		getPageReference();
		pva.setPageReference(pageReference);
		return pva;
	}

	public PageDataContainer findPageDataContainer(String referenceName) {
		getPageReference();
		return (PageDataContainer) pageReference
				.findPDChild(referenceName);
	}

	public List getPageDataContainers() {
		getPageReference();
		return pageReference.getChildren();
	}

}
