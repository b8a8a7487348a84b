/*
 * Stand-in for the installer's API (com.zerog.ia.api.pub). The installer is a host program that
 * no registry serves and that is not rebuilt: this file holds only what 003_install calls, written
 * from those calls, so that its custom code runs.
 */
package com.zerog.ia.api.pub;

/**
 * A panel's handle on the installer: its variables and its window (the GUIAccess service).
 */
public class CustomCodePanelProxy {

	private InstallerProxy installer;
	private GUIAccess gui;

	public CustomCodePanelProxy(InstallerProxy installer, GUIAccess gui) {
		this.installer = installer;
		this.gui = gui;
	}

	/**
	 * Returns the service of the given type, or null when the installer has none.
	 */
	public Object getService(Class type) {
		return type.isInstance(gui) ? gui : null;
	}

	public Object getVariable(String name) {
		return installer.getVariable(name);
	}

	public void setVariable(String name, Object value) {
		installer.setVariable(name, value);
	}
}
