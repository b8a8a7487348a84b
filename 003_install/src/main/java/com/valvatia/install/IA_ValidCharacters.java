package com.valvatia.install;

import com.zerog.ia.api.pub.CustomCodeRule;

public class IA_ValidCharacters extends CustomCodeRule {
	
    public IA_ValidCharacters() {
    
    }

    /**
     * True when either path holds a character above 127. Both paths are scanned fully, and empty
     * paths give false.
     */
    public boolean evaluateRule() {
    	//result is true if either path contains a character outside 7-bit ASCII
    	boolean result = false;
    	String factoryPath = ruleProxy.substitute("$USER_INSTALL_DIR$");
    	for(int i = 0; i < factoryPath.length(); i++){
    		//characters above 127 are not ASCII
            if((factoryPath.charAt(i) > 127))
                result = true;	
    	}		
    	String eclipsePath = ruleProxy.substitute("$USER_MAGIC_FOLDER_1$");
    	for(int i = 0; i < eclipsePath.length(); i++){
    		//characters above 127 are not ASCII
            if((eclipsePath.charAt(i) > 127))
                result = true;	
    	}
        
    	return result;
    }
}
