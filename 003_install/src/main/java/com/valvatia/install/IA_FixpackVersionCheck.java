/*
 * Decides whether the directory in $USER_MAGIC_FOLDER_1$ holds a different version from this
 * installer's $VERSION$. It reads the version key of version.properties there, publishes both
 * values as variables, and returns false only when they match ignoring case.
 */
package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class IA_FixpackVersionCheck extends CustomCodeRule {
	
	private String versionFilePath;
	private String factoryVersion;
	
    public IA_FixpackVersionCheck() {
    	
    }

    public boolean evaluateRule() {
    	
    	boolean result = true;
    	versionFilePath = ruleProxy.substitute("$USER_MAGIC_FOLDER_1$");
    	factoryVersion = ruleProxy.substitute("$VERSION$");
    	
		try{
			Properties properties = new Properties();
			FileInputStream in = new FileInputStream(new File(versionFilePath, "version.properties"));
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			String versionString = properties.getProperty("version");
			ruleProxy.setVariable("$TARGETVERSION$", versionString);
			ruleProxy.setVariable("$FPVERSION$", factoryVersion);
			System.out.println("Target Version=" + versionString);
			System.out.println("Fixpack Version=" + factoryVersion);
			// Any exception, such as a missing file or a missing key, skips this and leaves the
			// result true.
			if( versionString.equalsIgnoreCase(factoryVersion))
				result = false;
		}catch(Exception e){
			e.printStackTrace();
		}
        
		return result;
    }
}
