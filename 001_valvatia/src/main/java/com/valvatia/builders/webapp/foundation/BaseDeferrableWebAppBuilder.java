package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

/**
 * 
 * BaseDeferrableWebappBuilder
 * 
 * The setting of a target phase input is required, otherwise it
 * defaults to Construction.
 * 
 */
public abstract class BaseDeferrableWebAppBuilder implements WebAppBuilder {
	 
	protected static final String TARGET_PHASE_INPUT = "TargetPhase";
	
	/**
	 * If this method is called, it will know
	 * whether it can proceed with the building.  If the method
	 * returns false, the builder should not proceed.
	 * @param genContext
	 * @param webApp
	 * @param builderCall
	 * @param builderInputs
	 * @return
	 */
	protected boolean isTargetPhase(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
		// A target phase other than Construction, seen during Construction, defers the call to
		// that phase and skips it now. In other phases the builder runs only in the matching
		// phase. No input means Construction, which always runs.
		String targetPhase = builderInputs.getString(getTargetGenerationPhaseInput(), "Construction");
		if (targetPhase != null && !targetPhase.equals("Construction")) {
			String currentPhase = genContext.getGenerationPhase();
			if (currentPhase.equals("Construction")) {
				genContext.deferBuilderCall(targetPhase, builderCall);
				return false;
			} else if (!currentPhase.equals(targetPhase)) {
				return false;
			}
		}
		return true;
	}
	
	protected String getTargetGenerationPhaseInput() {
		return TARGET_PHASE_INPUT;
	}

}
