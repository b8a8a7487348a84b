/*
 * Stand-in for the installer's API (com.zerog.ia.api.pub). The installer is a host program that
 * no registry serves and that is not rebuilt: this file holds only what 003_install calls, written
 * from those calls, so that its custom code runs.
 */
package com.zerog.ia.api.pub;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * A custom page of the installer's window: the installer calls setupUI before the page shows,
 * okToContinue when Next is pressed and okToGoPrevious when Previous is pressed, and shows
 * getTitle above the page. The page lays out its parts with a BorderLayout.
 */
public abstract class CustomCodePanel extends JPanel {

	public CustomCodePanel() {
		super(new BorderLayout());
	}

	public abstract boolean setupUI(CustomCodePanelProxy proxy);

	public abstract boolean okToContinue();

	public abstract boolean okToGoPrevious();

	public abstract String getTitle();
}
