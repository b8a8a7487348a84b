package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseDeferrableWebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;

/**
 * Defines a linked java object in the WebApp, referencing
 * a java class by name.
 */
public class LinkedJavaObjectBuilder extends BaseDeferrableWebAppBuilder implements IExemplar {

    /*
     * @see WebAppBuilder
     */    
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
		
		String builderName = builderInputs.getString("Name", null);
		String className = builderInputs.getString("ClassName", null);
		boolean extend = builderInputs.getBoolean("Extend", false);
			
	
		// Inputs are read before this check, but nothing is validated or added outside the target
		// phase.
		if (!isTargetPhase(genContext, webApp, builderCall, builderInputs))
			return;
		if (builderName == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Name required"); //$NON-NLS-1$
			return;
		}
			
		if (className == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "ClassName required"); //$NON-NLS-1$
			return;
		}
			
		// The class dependency is recorded before the load check below, so it is present even when
		// the class cannot be loaded.
		genContext.addDependency("Class", className); //$NON-NLS-1$

		if (builderInputs.getBoolean("RenameExisting", false)) {
			WebAppObjectModifierBuilder.renameIfNecessary(webApp, builderName);
		}
		
		//Add the linked java object
		Variable variable = webApp.addLinkedObjectVariable(builderName, className);
			
		String instantiateMethod = builderInputs.getString("InstantiateMethod", null);
		variable.setInstantiateMethod(instantiateMethod);
		
		// make this object the base class for this model's methods, if that option
        // is selected and another variable isn't the method's base
        if (extend && !isExistingBaseMethodClass(webApp, builderCall)) {
       	    variable.putProperty( "methodBaseClass", "true" ); //$NON-NLS-1$
        } else {
            builderInputs.setBoolean("Extend", false);
        }

		// The load check is made only at design time. A failure is reported, but the variable
		// stays defined.
		if (genContext.isDesignTime()) {
			Class c = null;
			
			try {
				c = DynamicClassLoader.loadClass(className);
			} catch (RuntimeException e) {
				//do nothing
			}
			
			if (c == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
					StringUtil.printf(Messages.getString("LinkedJavaObjectBuilder.Can__t_instantiate_Class_Name___10"), className)); //$NON-NLS-1$
			}
		}
		
		// validate and set the persist choice for this variable
		String persistChoice = builderInputs.getString( "PersistChoice", "0" ); //$NON-NLS-1$
		
		// A PersistChoice that is not numeric falls back to 0, the same as the default.
		int intChoice = 0;
		
		try {
		    intChoice = Integer.parseInt( persistChoice );
		} catch (NumberFormatException e) {
		    intChoice = 0;  // default to 0
		}
			
		variable.setPersistFlag( intChoice );
	}
	
	
	/**
	 *  Returns true and notifies the user of the conflict if there's already a
	 *  a linked java object variable designated as the methods base class.
	 *  Otherwise, returns false.
	 * 
	 * @param webApp The WebApp of interest.
	 * @param builderCall BuilderCall of interest for reporting issues.
	 */
	private boolean isExistingBaseMethodClass(WebApp webApp, BuilderCall builderCall)
	{
        // The variable added by this call has no methodBaseClass property yet, so it never matches
        // itself. Only variables with a non-empty object class name are checked, and the scan
        // stops at the first match.
        boolean retVal = false;
        
        for (Iterator it = webApp.getVariables(); it.hasNext();) {
	        Variable v = (Variable)it.next();


	        String objectClassName = v.getObjectClassName();
	        
	        if (objectClassName != null && objectClassName.length() > 0) {
	            String makeLocal = (String)v.getProperty( "methodBaseClass" );
	            
                if ("true".equals( makeLocal ) ) { //$NON-NLS-1$
                    builderCall.addMessage( BuilderCall.SEVERITY_ERROR, 
                        StringUtil.printf( Messages.getString("LinkedJavaObjectBuilder._is_already_specified_as_methods_base_class_15"), v.getName() ) ); //$NON-NLS-1$
                    retVal = true;
                    break;   
                }
	        }
        }
        
        return retVal;
	}
	
	public Object newInstance() {
		return new LinkedJavaObjectBuilder();
	}   
}
