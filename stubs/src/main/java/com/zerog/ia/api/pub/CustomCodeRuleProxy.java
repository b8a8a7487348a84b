/*
 * Stand-in for the installer's API (com.zerog.ia.api.pub). The installer is a host program that
 * no registry serves and that is not rebuilt: this file holds only what 003_install calls, written
 * from those calls, so that its custom code runs.
 */
package com.zerog.ia.api.pub;

/**
 * The rules' handle on the installer variables of the running install.
 */
public class CustomCodeRuleProxy {

	private InstallerProxy installer;

	public CustomCodeRuleProxy(InstallerProxy installer) {
		this.installer = installer;
	}

	public String substitute(String text) {
		return installer.substitute(text);
	}

	public void setVariable(String name, Object value) {
		installer.setVariable(name, value);
	}
}
