/*
 * Drives the IA_ProdExtensionSelection panel with two found products and presses Next with no user
 * choice, expecting the product first in name order to be taken.
 */
package com.valvatia.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallerProxy;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;

import org.junit.Assume;
import org.junit.Test;

/**
 * The panel needs the installer's window, so it is skipped without a display.
 */
public class IA_ProdExtensionSelectionTest {

	@Test
	public void nextTakesTheFirstProductInNameOrder() {
		// Assume marks the test as skipped, not failed, on a headless machine.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final Frame frame = new Frame();
		frame.setFont(new Font("Dialog", Font.PLAIN, 12));
		HashMap products = new HashMap();
		products.put("Software Architect", "/opt/rsa/eclipse");
		products.put("Application Developer", "/opt/rad/eclipse");
		InstallerProxy ip = new InstallerProxy();
		// Maps product name to eclipse folder; a HashMap's iteration order is unspecified, so the
		// expected choice rests on name order, not insertion order.
		ip.setVariable("WS_PRODUCT_LIST", products);
		IA_ProdExtensionSelection panel = new IA_ProdExtensionSelection();
		panel.setupUI(new CustomCodePanelProxy(ip, new GUIAccess() {
			public Frame getFrame() {
				return frame;
			}
		}));

		assertTrue(panel.okToContinue());
		// Application Developer sorts before Software Architect, so its folder is the first
		// install dir and IBM_PRODUCTS holds its name followed by a comma and a space.
		assertEquals("/opt/rad/eclipse", ((String[])ip.getVariable("INSTALL_DIRS"))[0]);
		assertEquals("Application Developer, ", ip.getVariable("IBM_PRODUCTS").toString());
		frame.dispose();
	}
}
