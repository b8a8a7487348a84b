package com.valvatia.install;

import com.valvatia.install.zerog.SimpleRegistryManagerPlus;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.HashMap;

/**
 * Custom Action for editing user registry.  This action sets extension marker values:
 * the path to where the extension is installed, its display name and its version.
 * These must be set so other applications can locate the extension. 
 * The install dir is taken from $USER_INSTALL_DIR$.
 */
public class IA_RegistryEditor extends CustomCodeAction{
	
	private String installDir;
	private String version;
	private SimpleRegistryManagerPlus srm;
	// Set the key used to create the extension marker that is used to uniquely tag
	// eclipse environments.  This will be used to mark the environments that have 
	// the extensions installed.
	
	private String rad6Path = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Rational\\Software Development Platform"; //$NON-NLS-1$
	/**
	 * The product's own key under HKLM\SOFTWARE; its name comes from the message bundle.
	 */
	private String bowReg = "HKEY_LOCAL_MACHINE\\SOFTWARE\\" + Messages.getString("IA_RegKeyProductName"); //$NON-NLS-1$ //$NON-NLS-2$
	private String products = "\\products\\"; //$NON-NLS-1$
		
	// List of potential Products to add extension (each product has its own unique ID)
	private String[] radProductIDs = {
			"com.ibm.rational.application.developer", //$NON-NLS-1$
			"com.ibm.rational.application.developer.trial", //$NON-NLS-1$
			"com.ibm.rational.software.architect", //$NON-NLS-1$
			"com.ibm.rational.software.architect.trial", //$NON-NLS-1$
			"com.ibm.rational.web.developer" //$NON-NLS-1$
	};

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
	 */
	public void install(InstallerProxy ip) throws InstallException {	
		//Create a registry manager
		srm = new SimpleRegistryManagerPlus(ip);
		// installDir and version are fields because setExtensionMarker reads them, so they must be
		// set before any marker is written.
		installDir = ip.substitute("$USER_INSTALL_DIR$"); //$NON-NLS-1$
		version = ip.substitute("$VERSION$"); //$NON-NLS-1$
		
		//mark the product's own key so the installation can be detected at a glance
		setExtensionMarker(bowReg);
	
	    //if Rad exists, save the list of paths to where the selected platform directories have been created 
	    if (srm.exists(rad6Path)){
	    	// Products are scanned, and the platform key marked, only when the platform key
	    	// exists. Otherwise this action never sets WS_PRODUCT_LIST or PRODUCTS_DISCOVERED.
	    	getProductList(rad6Path, ip);	
	    	setExtensionMarker(rad6Path);
	    }

	}
	
	/*
	 * Get a list of the install locations of supported eclipse-based environments
	 * from the registry and create an extension key under each product found.
	 */
	private void getProductList(String regPath, InstallerProxy ip){
		//HashMap for storing the installdir and display name of each unique product installed on the system
		HashMap h = new HashMap();
        //if Rad path exists, get list of platform directories 
        if (regPath.equals(rad6Path)) {
        	// Each of the five product IDs is checked; a product without a "location" value is
        	// skipped entirely.
        	for(int i = 0; i < radProductIDs.length; i++) {
        		Object installDir = null;
        		Object name = null;
        		installDir = srm.getRegistryKeyValue(regPath + products + radProductIDs[i], "location"); //$NON-NLS-1$
        		name = srm.getRegistryKeyValue(regPath + products + radProductIDs[i], "name"); //$NON-NLS-1$
        		// A product whose display name matches an earlier one replaces that one's map
        		// entry.
        		if (installDir != null) {
        			//store display name and path of products in hash table
        			//we add eclipse at the end of the product path because
        			//that is what the uninstaller looks for to remove the extensions
        			h.put(name, installDir + File.separator + "eclipse"); //$NON-NLS-1$
        			// An extension key is created under each product that was found.
        			srm.createRegistryKey(regPath + products + radProductIDs[i] + "\\extensions\\" + Messages.getString("IA_RegKeyName")); //$NON-NLS-1$ //$NON-NLS-2$	
    				// This is only ever set to TRUE here; no product found leaves the variable as
    				// it was.
    				ip.setVariable("PRODUCTS_DISCOVERED", Boolean.TRUE); //$NON-NLS-1$
        		}
        	}
		}
        //store the hash table in a global variable so it can be used here or in another custom action
        ip.setVariable("WS_PRODUCT_LIST", h); //$NON-NLS-1$

    }
	
	
	
	/* 
	 * Create an extension marker key that can be used to locate Eclipse environments
	 * that have extensions installed for them.  The marker stores the path
	 * to where the extension is installed, its display name and its version.
	 */
	private void setExtensionMarker(String regPath){
		
		// Example: installDir "C:\Apps" and designer name "Designer" give an installdir value of
		// "C:\Apps\Designer". The name and version are stored under the same key.
		srm.setRegistryKeyValue(regPath + "\\extension\\" + Messages.getString("IA_RegKeyName"), "installdir",installDir + File.separator + Messages.getString("IA_DesignerName")); //$NON-NLS-1$ //$NON-NLS-2$ 
		srm.setRegistryKeyValue(regPath + "\\extension\\" + Messages.getString("IA_RegKeyName"), "name",  Messages.getString("IA_RegistryEditor.Designer_Name")); //$NON-NLS-1$ //$NON-NLS-2$
		srm.setRegistryKeyValue(regPath + "\\extension\\" + Messages.getString("IA_RegKeyName"), "version", version); //$NON-NLS-1$ //$NON-NLS-2$
	}

 

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
	 */
	public String getInstallStatusMessage() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
	 */
	public String getUninstallStatusMessage() {
		return null;
	}
}
