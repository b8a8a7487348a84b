package com.valvatia.designer.core;

/**
 * Constants shared by the designer core plugin.
 */
public class ICoreEclipseConstants {


	/**
	 * Id of the plugin.
	 */
	public static final String PLUGIN_ID = 
		"com.valvatia.designer.core"; //$NON-NLS-1$
		
	/**
	 * Name of the installation portal web application archive
	 */
	public static final String WAR_NAME = "wpf.war"; //$NON-NLS-1$
	
	/**
	 * Prefix of the plugin ids whose log entries are forwarded to the log manager.
	 */
	public static final String LOG_PLUGIN_PREFIX = "com.valvatia.designer."; //$NON-NLS-1$
	
	//Id of our page application template
	public static final String WEBAPP_TEMPLATE_ID = "com.valvatia.feature.webapp";
	
} // end class ICoreEclipseConstants
