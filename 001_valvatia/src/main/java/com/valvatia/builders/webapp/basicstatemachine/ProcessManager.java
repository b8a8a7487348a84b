package com.valvatia.builders.webapp.basicstatemachine;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.LinkedList;
import java.util.List;

/**
 * Static helper that sets up, per WebApp, the process definition variable, the linked object
 * variable and that object's initializer method. The names are static, so every WebApp uses the
 * same ones.
 */
public class ProcessManager {
    private final static String DEFAULT_NAME = "StateManager";
    public static final String LJO_CLASS = "com.valvatia.builders.webapp.basicstatemachine.StateMachine";

    private static String ljoName = DEFAULT_NAME;
    private static String processVarName = "StateManagerProcessDefinition";
    private static String ljoInitializerName = ljoName + "Initializer";
    
    /**
     * The initializer is created before the linked object because createLjo points the object at
     * that method by name.
     */
    private static void init(WebApp webApp) {
    	createVariable(webApp);
    	createLjoInitializer(webApp);
    	createLjo(webApp);
    }
    
    private static void createVariable(WebApp webApp) {
        Variable v = webApp.getVariable(processVarName);
        v = webApp.addVariable(processVarName,"XMLData");
        // Starts with an empty ProcessDefinition root; StepBuilder appends one Step element per
        // step.
        IXml process = XmlUtil.create("ProcessDefinition");
        v.setValue(process);
    }

	private static void createLjoInitializer(WebApp webApp) {
		// Returns early when the method exists, so a second init does not add it twice.
		if (webApp.getMethod(ljoInitializerName) != null) {
			return;
		}

		Method m = webApp.addMethod(ljoInitializerName);

		m.setReturnType(LJO_CLASS);
		
		// Example of what we want to generate:
		// 
		// 	com.valvatia.builders.webapp.basicstatemachine.StateMachine obj = new com.valvatia.builders.webapp.basicstatemachine.StateMachine();
		// 	obj.setName(ljoName);
		// 	return obj;
		
		m.setBody(StringUtil.strcat("{\n" 
								+ "  " + LJO_CLASS +" obj = new " + LJO_CLASS + "();\n" 
								+ "  obj.setName(\"", ljoName, "\");\n" 
								+ "  return obj;\n}"));
		m.setHidden(true);
	}
    
    /**
     * Create a LJO for the state manager if one doesn't exist already
     * for this WebApp.
     * 
     * @param webApp
     */
	private static void createLjo(WebApp webApp) {
		if (webApp.getVariable(ljoName) != null) {
			return;
		}

		Variable ljo = webApp.addLinkedObjectVariable(ljoName, LJO_CLASS);
		ljo.setInstantiateMethod(ljoInitializerName);

	}
    
    /**
     * Return the XML-based process model, creating it on first use.
     * @param webApp
     * @return the process definition
     */
    public static IXml getProcess(WebApp webApp) {
        // Setup runs only when the process variable is missing; its presence is taken to mean the
        // rest already exists.
        Variable v = webApp.getVariable(processVarName);
        if (v == null) {
        	init(webApp);
        }
        // Fetched again because v is still null on the path that just ran init.
        v = webApp.getVariable(processVarName);
        return (IXml)v.getValue();    	
    }

    /**
     * Return the name of the State Manager variable.  This variable
     * holds state from one GoTo method to the next.
     * 
     * @return the State Manager variable name
     */
    public static String getLjoName() {
    	return ljoName;
    }
    
   /**
    * Returns a list of String names of the steps in the process.
    * @param webApp
    * @return the step names
    */
    public static List getSteps(WebApp webApp) {
    	List steps = new LinkedList();
    	
        IXml process = getProcess(webApp);
        // Only direct Step children of the root are counted, in document order, which is the order
        // the StepBuilder calls ran.
        IXml child = process.getFirstChildElement();
        while (child != null) {
        	if ("Step".equals(child.getName())) {
        		steps.add(child.getText("Name"));
        	}
        	child = child.getNextSiblingElement();
        }
        return steps;
    	
    }

    /**
     * Returns true if there is a step with the given name in
     * the process, false otherwise.
     * @param webApp
     * @param name
     * @return whether the step exists
     */
    public static boolean hasStep(WebApp webApp, String name) {
        IXml process = getProcess(webApp);
        
        // Matches a Step whose Name child equals the given name exactly.
        IXml node = process.findElement("ProcessDefinition/Step/[Name=" + name + "]");
        return node != null;
    }
    
    
    
    
}
