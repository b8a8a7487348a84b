package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

public class IA_EclipseVersion extends CustomCodeRule {

	private String eclipsePath;
	public static final String PROP_ECLIPSE_VALID = "ECLIPSE_VALID";
	
	
    public IA_EclipseVersion() {
    
    }
    
    // Point to user defined Magic Folder to pick up .eclipseproduct file
    public boolean evaluateRule() {
    	
    	// The rule is false unless the user chose an existing Eclipse install, which is flagged by
    	// the value "1".
    	if (!ruleProxy.substitute("$USER_EXISTING_ECLIPSE$").equals("1")) {
    		return false;
    	}
    	
    	boolean result = true;
    	eclipsePath = ruleProxy.substitute("$USER_MAGIC_FOLDER_1$");
    	
    	// Create a properties object to manipulate the .eclipseproduct file
		try{
			Properties properties = new Properties();
			// USER_MAGIC_FOLDER_1 is set by IA_CopyLink from the first non-null install directory.
			FileInputStream in = new FileInputStream(new File(eclipsePath, ".eclipseproduct"));
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			
			// Get the version of the product associated to the .eclipseproduct file
			String versionString = properties.getProperty("version");
				   
			// Parse out the major version number
			StringTokenizer tokenizer = new StringTokenizer(versionString, ".");
			// For example, version=3.0.1 gives "3"; only a major version of exactly "3" makes the
			// rule false.
			String majorVersion = tokenizer.nextToken();
			System.out.println("major version=" + majorVersion);	
				   
			// If the major version listed in the .eclipseproduct file is 3, evaluate to false
			if ( majorVersion.equals("3"))
				result = false;
		}catch(Exception e){
			// A missing file, a missing version key or any other failure leaves the result true.
			e.printStackTrace();
		}
        
		return result;
    }
}
