/*
 * Stand-in for the installer's API (com.zerog.ia.api.pub). The installer is a host program that
 * no registry serves and that is not rebuilt: this file holds only what 003_install calls, written
 * from those calls, so that its custom code runs.
 */
package com.zerog.ia.api.pub;

/**
 * The uninstaller's handle given to CustomCodeAction.uninstall; the actions use none of it.
 */
public class UninstallerProxy {
}
