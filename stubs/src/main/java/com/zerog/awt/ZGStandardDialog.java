/*
 * Stand-in for the installer's dialog class (com.zerog.awt). The installer is a host program that
 * no registry serves and that is not rebuilt: this file holds only what 003_install calls, written
 * from those calls, so that its custom code runs.
 */
package com.zerog.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A message dialog with one button; pressing it records button 1 and hides the dialog.
 */
public class ZGStandardDialog extends Dialog {

	private Button button = new Button("OK");
	private int lastButtonPressed = 0;

	public ZGStandardDialog(Frame owner, String message, String detail) {
		super(owner);
		add(new Label(message), BorderLayout.NORTH);
		if (detail.length() > 0)
			add(new Label(detail), BorderLayout.CENTER);
		Panel buttons = new Panel();
		buttons.add(button);
		add(buttons, BorderLayout.SOUTH);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lastButtonPressed = 1;
				setVisible(false);
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
		pack();
		setLocationRelativeTo(owner);
	}

	public void setDefaultButtonLabel(String label) {
		button.setLabel(label);
		pack();
	}

	/**
	 * 1 once the button was pressed, 0 before.
	 */
	public int getLastButtonPressed() {
		return lastButtonPressed;
	}
}
