/*
 * Static helpers used with a target WebApp at runtime: one picks a data service flagged as public,
 * and the other flattens a variable's schema elements into dotted argument names.
 */
package com.valvatia.builders.webapp.service;

import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.List;

public class ServiceBuilderRuntimeUtil {
    
	/**
	 * Returns the first data service in iteration order whose "Public Service" property is Boolean
	 * true, or null if there is none; a missing property counts as not public.
	 */
	public static DataService findPublicDataService(WebApp targetWebApp) {
		DataService res = null;
		for (Iterator i = targetWebApp.getDataServices(); i.hasNext();) {
			DataService ds = (DataService) i.next();
			Boolean isPublic = (Boolean)ds.getProperty("Public Service");
			if (isPublic != null && isPublic.booleanValue()==true) {
				res = ds;
				break;
			}
		}
		
		return res;
	}
    
    public static void collectInputs(WebApp webApp, List args, Variable var, String prefix, boolean includeComplexInputs) {
        String varSchemaPath = var.getSchemaPath();
        // The schema path must contain "/". Example: "S/a/b" gives schema "S" and element path
        // "a/b".
        String schemaName = varSchemaPath.substring(0, varSchemaPath.indexOf("/"));
        String varPath = varSchemaPath.substring(varSchemaPath.indexOf("/") + 1);
        Schema varSchema = webApp.getSchema(schemaName);
        try {
            List allElements = varSchema.getSchema().getSubElements(varPath, false);
            // With prefix "in.", the variable itself is added as "in.a.b" ahead of its
            // sub-elements, each with "/" turned into ".".
            if (includeComplexInputs) args.add((!StringUtil.isEmpty(prefix) ? prefix : "") + varPath.replace('/','.'));
            for (Iterator i = allElements.iterator(); i.hasNext();) {
                String path = (String) i.next();
                args.add((!StringUtil.isEmpty(prefix) ? prefix : "") + path.replace('/','.'));
                
           }            
        }catch(Exception e){
            throw new WrappedException(e);
        }
    }	
	
    
    
    private ServiceBuilderRuntimeUtil() {
        
    }
}
