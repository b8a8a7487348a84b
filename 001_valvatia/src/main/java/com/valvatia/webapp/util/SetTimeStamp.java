package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.util.ExtProperties;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Command-line entry point that writes the trial ID property into valvatia.properties under the
 * home directory's config folder.
 */
public class SetTimeStamp {

	private final String CONFIGDIR = BSConfig.getHomedir()
			+ File.separator + "config";

	// for stating the path of valvatia.properties
	private final String bowstreetprops_path = CONFIGDIR
			+ File.separator + "valvatia.properties";
	
	public static void main(String[] args) {
		  SetTimeStamp sts = new SetTimeStamp();
	     try {
	    sts.setupInstallTimeStamp();
	} catch (IOException ioe) {
	    ioe.printStackTrace();
	}
	}

	  public void setupInstallTimeStamp() throws IOException {

	        Properties props = new Properties();
	        props.setProperty("valvatia.settings.trialID", LicenseUtils.getCurrentTimeStamp());
	        ExtProperties.store(props, bowstreetprops_path, true);
	        // The configuration is reset after the store, once the new property has been written.
	        BSConfig.reset();
	    }	
		
	}
