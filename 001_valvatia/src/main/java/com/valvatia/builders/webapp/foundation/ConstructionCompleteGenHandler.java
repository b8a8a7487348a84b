package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderCall;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * Simple subclass of the WebAppGenHandler that holds back builder calls made during the
 * construction phase and runs them once construction has completed.
 */

public class ConstructionCompleteGenHandler extends WebAppGenHandler
{
	// This list stores BuilderCalls objects for builders that need to run at the end of the construction phase.
	private List pendingBuilderCalls = new ArrayList();

	/**
	 * Overrides the base doBuilderCall to stash the call for pending execution during the construction phase
	 * 
	 * @param builderCall  the builderCall to run the builder
	 */
	public void doBuilderCall(BuilderCall builderCall)
	{
		// Calls made during Construction are queued to run once that phase ends. Calls in other
		// phases run at once.
		if ("Construction".equals(context.getGenerationPhase())){
			pendingBuilderCalls.add(builderCall);
		} else{
            super.doBuilderCall(builderCall);
		}
	}

    /**
     * Overrides the phaseComplete to run the pending builder calls when construction has completed.
     *
     * @param phase the phase that was completed
     * @param lastPhase indicates whether this is the last phase in the generation pipeline.
     */
    public void phaseComplete(String phase, boolean lastPhase)
    {
    	if ("Construction".equals(phase)){

    		// call the pendingBuilderCalls if there are any
    		Iterator i = pendingBuilderCalls.iterator();
    		while (i.hasNext()){
				BuilderCall builderCall = (BuilderCall)i.next();
	            // Queued calls run in arrival order and go straight to the base handler, so they
	            // are not queued again.
	            super.doBuilderCall(builderCall);
    		}
    	}

    	// This runs after the queued calls, so the base sees the end of the phase only once they
    	// are done.
    	super.phaseComplete(phase,lastPhase);
    }
}
