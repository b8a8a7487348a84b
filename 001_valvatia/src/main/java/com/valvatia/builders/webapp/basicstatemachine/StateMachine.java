package com.valvatia.builders.webapp.basicstatemachine;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebAppAccess;

import java.util.Map;
import java.util.Properties;

/**
 * Linked object built by the generated initializer method. It holds the current step name and the
 * set of steps already entered.
 */
public class StateMachine {
	private String processName = null;
	private String currentStep = null;
	/**
	 * Used as a set, with each step name stored as both key and value. Properties rejects nulls,
	 * so a null step name throws.
	 */
	private Map initProps = new Properties();

	public StateMachine() {
		super();
	}

	public void setName(String name) {
		processName = name;
	}
	
	/**
	 * Returns the name of the Step (page) currently being displayed
	 * by this process.
	 * @param webAppAccess
	 * @return The name of the current step
	 */
	public String getCurrentStep(WebAppAccess webAppAccess) {
		// When no step has been set, the first Step in the process is used. With no steps it
		// caches "" so the lookup is not repeated.
		if (currentStep == null) {
			IXml process = getProcess(webAppAccess);
			IXml firstStep = process.findElement("Step");
			if (firstStep != null) {
				currentStep = firstStep.getText("Name");
			}
			else {
				currentStep = "";
			}
		}
		return currentStep;
	}

	/**
	 * Sets the current state to be the given step name and marks
	 * that step as initialized.
	 * 
	 * @param webAppAccess
	 * @param name Name of the step to display.  Should be one of the names given in the process definition.
	 */
	public void setCurrentStep(WebAppAccess webAppAccess, String name) {
		currentStep = name;
		// Marks the step as entered. The generated GoTo method reads isInitialized before calling
		// this, so OnInitialize runs only on the first entry.
		initProps.put(name,name);
	}
	
	protected IXml getProcess(WebAppAccess webAppAccess) {
		return ProcessManager.getProcess(webAppAccess.getWebApp());
	}
	
	/**
	 * @param pat
	 * @param step
	 * @return true if the step matches the patterns specified by pat,
	 * 	false otherwise
	 */
	protected boolean stepMatches(String pat, String step) {
		// A null or empty pattern matches nothing, not even as a wildcard.
		if ((pat == null) || (pat.length() == 0)) {
			return false;
		}
		
		// A "*" token matches any step; other tokens must equal the step name exactly. For
		// example, "A,B" matches "B" but not "b".
		String[] tokens = StringUtil.tokenize(pat,",",false);
		// patterns are comma separated
		for (int i = 0; i<tokens.length;i++) {
			if (tokens[i].equals("*")) {
				return true;
			}
			
			if (tokens[i].equals(step)) {
				return true;
			}
						
		}
		return false;
	}
	
	public boolean isInitialized(String stepName) {
		return initProps.get(stepName) != null;
	}
}
