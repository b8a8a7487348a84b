/*
 * Forwards a call to a named method of another model instance, passing argument values read from
 * this model's variables and storing any result in a reply variable. On the first executeMethod
 * call, initialize reads the builder properties: target model, profile, and two tables keyed by
 * method name, one for argument variable names and one for the reply variable name. Argument
 * values that begin with "${" are fetched through getIndirectValue instead of being passed
 * directly. Debug text for arguments and results is gathered in a StringBuffer and logged only
 * when debug is enabled.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.builders.webapp.methods.BuilderHelper;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class ServiceConsumerDataHelper extends BuilderHelper 
{

    private String name;
	private String modelName;
	private String profile;
	private String methodName;
	private Hashtable argvars;
	private Hashtable replyvars;

    private boolean initialized= false;

	private ArrayList argumentNames;
    private LogCategory logger= LogCategory.getInstance("com.valvatia.builders.webapp.ServiceConsumer");

   public void executeMethod(WebAppAccess webAppAccess, String mName) 
	{
        // The properties are read once per helper instance, so later calls reuse the cached
        // values.
        if (!this.initialized)
            initialize(webAppAccess);

		WebAppAccess target= webAppAccess.getModelInstance(modelName, profile, false);

        String msg= "ServiceConsumerDataHelper: Target model: {0} Target method: {1}";
        logger.debug(StringUtil.printf(msg, modelName, mName));

		// The passed name becomes the lookup key for both argvars and replyvars.
		methodName= mName;

		Vector v= new Vector();

        StringBuffer sb= new StringBuffer("");

		// get arguments

        Vector argsvec= (argvars==null) ? null : (Vector)(argvars.get(methodName));

		// argvars maps the method name to a Vector of variable names in argument order; a null
		// table or a missing entry passes no arguments.
		if (argsvec!=null)
			for (int i= 0;i<argsvec.size();i++)
			{
				String varname= (String) (((Vector)(argvars.get(methodName))).get(i));
	
				// A value starting with "${" is fetched under the 1-based key arg_{i+1}_reference,
				// so the second argument reads arg_2_reference.
				Variable var= webAppAccess.getVariables().getVariable(varname);

				// Stopping at the first undefined variable drops the rest: for names [a, b, c]
				// with b undefined, only a's value is passed.
				if (var == null)
					break; // no more arguments

	            if (logger.isDebugEnabled()) {
    	            String msg2= "\narg name={0} value={1}";
    	            sb.append(StringUtil.printf(msg2, varname, var.getValue()));
        	        Object o= var.getValue();
            	    debugArray(sb, o);
	            }

				// if reference -- fetch by reference from general storage

				if (this.isIndirectReference(var)) 
                    v.add(this.getIndirectValue( webAppAccess, "arg_"+(i+1)+"_reference" ));

				else // direct -- not by reference
                    v.add(var.getValue());

			}

		// call method

        if (logger.isDebugEnabled() && sb.length()>0) {
            logger.debug(sb.toString());
        }

        Object[] args= v.toArray();

        String msg1= "Calling method: {0}";
        logger.debug(StringUtil.printf(msg1, methodName));

		// No reply entry marks the method as void, so its return value is not kept.
		if (replyvars.get(methodName)==null) {
			//void method
			target.callMethod(methodName, args);
            String msg2= "returned from {0}";
            logger.debug(StringUtil.printf(msg2, methodName));
        }

		else 
        {
			Object res= target.callMethod(methodName, args);

            if (logger.isDebugEnabled()) {
                sb= new StringBuffer();
                String msg2= "{0} result: {1}";
                sb.append(StringUtil.printf(msg2, methodName, res));
                debugArray(sb, res);
                logger.debug(sb.toString());
            }

			// The result is written to this model's variable, not the target's.
			webAppAccess.getVariables().getVariable( (String)(replyvars.get(methodName)) ).setValue( res );

		}

    }

    private boolean isIndirectReference(Variable var) {

        Object varVal= var.getValue();

        if (varVal==null)
            return false;

        return varVal.toString().startsWith("${");
    }

    private void debugArray(StringBuffer sb, Object o) {

		// Only Object arrays are expanded, one line per element.
		if (o instanceof Object[]) {
			Object[] a= (Object[])o;
            for (int j= 0;j<a.length;j++)
                sb.append("\n\t[" + j + "]: " + a[j]);
		}

    }
   

 	private void initialize(WebAppAccess webAppAccess) {
    
		if (!this.initialized) {
			this.name= (String)super.getProperty(webAppAccess, "Name");
			this.modelName= (String)super.getProperty(webAppAccess, "TargetModel");
			this.methodName= (String)super.getProperty(webAppAccess, "MethodName");
			this.profile= (String)super.getProperty(webAppAccess, "ProfileName");
			this.argvars= (Hashtable)super.getProperty(webAppAccess, "ArgNames");
			this.replyvars= (Hashtable)super.getProperty(webAppAccess, "ReplyName");

			this.initialized= true;

		}

    }

}
