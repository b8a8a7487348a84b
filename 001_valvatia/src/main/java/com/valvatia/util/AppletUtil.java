package com.valvatia.util;

/**
 * Class of static methods serving as utility functions for applets.
 */
public class AppletUtil {
    /**
     * Adds an error message to the document stating that the user
     * will need to download the latest java plugin to view the applet.
     */
    public static void createAppletNotSupportedMessage(IXml appletTag) {
		// The message becomes content of the applet tag, so a browser shows it only when it does
		// not run the applet.
		IXml noAppletSupportMessage = appletTag.addChildElement("div");
		noAppletSupportMessage.setAttribute("style", "background-color:white; color: black");
		
		noAppletSupportMessage.setText(Messages.getString("AppletUtil.1")); //$NON-NLS-1$
		noAppletSupportMessage.addChildElement("br"); //$NON-NLS-1$
		noAppletSupportMessage.addChildWithText("span", Messages.getString("AppletUtil.3")); //$NON-NLS-1$ //$NON-NLS-2$
		noAppletSupportMessage.addChildElement("nbsp"); //$NON-NLS-1$
		IXml sunLink = noAppletSupportMessage.addChildWithText("a", "java.com"); //$NON-NLS-1$ //$NON-NLS-2$
		sunLink.setAttribute("href", "http://java.com"); //$NON-NLS-1$ //$NON-NLS-2$
		noAppletSupportMessage.addChildElement("nbsp"); //$NON-NLS-1$
    }

	/**
	 * Private so the class is used only through its static methods.
	 */
	private AppletUtil() {
	} 
}
