/*
 * Stand-in for the installer's API (com.zerog.ia.api.pub). The installer is a host program that
 * no registry serves and that is not rebuilt: this file holds only what 003_install calls, written
 * from those calls, so that its custom code runs.
 */
package com.zerog.ia.api.pub;

/**
 * A custom action: the installer calls install when the action's turn comes in the install
 * sequence, and uninstall when the product is removed.
 */
public abstract class CustomCodeAction {

	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
