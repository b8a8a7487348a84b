package com.valvatia.webapp.structures;

import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;

/**
 * Domain object for a page, carrying optional control XML used when building the XML. Each of the
 * three is null until set.
 */
public class PageDomainObject extends WebAppDomainObject {
	/**
	 * control xml information attached to pageDomainObject - used for XML
	 * generation.
	 */
	protected IXml control = null;

	/**
	 * controlSetBegin xml information attached to pageDomainObject - used
	 * for XML generation.
	 */
	protected IXml controlSetBegin = null;

	/**
	 * controlSetEnd xml information attached to pageDomainObject - used
	 * for XML generation.
	 */
	protected IXml controlSetEnd = null;

	public PageDomainObject(WebApp webapp, Page page) {
		super(webapp, page);
	}

	public PageDomainObject(WebApp webapp, Page page,
			boolean overrideHiddenStatus) {
		// overrideHiddenStatus is passed through to WebAppDomainObject unchanged.
		super(webapp, page, overrideHiddenStatus);
	}

	/**
	 * Constructor.
	 * 
	 * @param webApp
	 * @param object
	 * @param controlNode
	 */
	public PageDomainObject(WebApp webApp, Page object, IXml controlNode) {
		// Only the control node is set here. controlSetBegin and controlSetEnd stay null.
		super(webApp, object);
		this.control = controlNode;
	}

	/**
	 * @return Returns the control xml information attached to pageDO.
	 */
	public IXml getControl() {
		return control;
	}

	/**
	 * @param control
	 *            The control xml information attached to WADO.
	 */
	public void setControl(IXml control) {
		this.control = control;
	}

	/**
	 * @return Returns the controlSetBegin xml information attached to pageDO.
	 */
	public IXml getControlSetBegin() {
		return controlSetBegin;
	}

	/**
	 * @param controlSetBegin
	 *            The controlSetBegin xml information attached to pageDO.
	 */
	public void setControlSetBegin(IXml controlSetBegin) {
		this.controlSetBegin = controlSetBegin;
	}

	/**
	 * @return Returns the controlSetEnd xml information attached to pageDO.
	 */
	public IXml getControlSetEnd() {
		return controlSetEnd;
	}

	/**
	 * @param controlSetEnd
	 *            The controlSetEnd xml information attached to pageDO.
	 */
	public void setControlSetEnd(IXml controlSetEnd) {
		this.controlSetEnd = controlSetEnd;
	}
}
