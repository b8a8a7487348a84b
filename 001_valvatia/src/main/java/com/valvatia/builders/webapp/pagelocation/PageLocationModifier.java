/*
 * Maps one element to a collection of related elements, found or inserted; implementations may
 * return null for none.
 */
package com.valvatia.builders.webapp.pagelocation;

import com.valvatia.util.IXml;

import java.util.Collection;

public interface PageLocationModifier {
    
	public interface Names extends PageLocation.Names {
                
	}
	
	public interface Tokens extends PageLocation.Tokens {
	        
	}
	
	public Collection findElements (IXml root);

}
