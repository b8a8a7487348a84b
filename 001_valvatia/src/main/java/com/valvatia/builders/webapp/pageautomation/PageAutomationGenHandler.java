/*
 * Dispatches page-automation builder calls during generation, either running each builder at once
 * with one shared AutomationHelper or queuing it in a per-phase list to run when that phase
 * completes. When Construction completes, it takes the final page processing timing from the
 * global runtime agent if there is one and runs the queued calls. Then, for each page reference
 * the helper holds, it matches elements, stamps global agents and validation placements onto every
 * element, and generates the page node. A failure on one page is reported on that page's builder
 * call, and the remaining pages are still processed. After PostConstruction, the queued calls run
 * only when the timing is "after post-construction", and page references are released after the
 * last phase outside design time.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.DataSourceManager;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builders.webapp.pageautomation.content.RuntimeAgent;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.ModelGenerateException;
import com.valvatia.generation.implementation.BaseGenContext;
import com.valvatia.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PageAutomationGenHandler extends WebAppGenHandler {

	private static final String PAGM_ID = "com.valvatia.builders.webapp.pageautomation.PageAutomationGenerationManager";

    /**
     * Calls queued while the phase is Construction; builderObjectsPhase2 takes calls queued in any
     * other phase.
     */
    private List    builderObjectsPhase1        = new ArrayList();
    private List    builderObjectsPhase2        = new ArrayList();
    /**
     * Shared by every builder this handler runs, so page references found by one builder are
     * visible to later ones and to phaseComplete.
     */
    private AutomationHelper        helper              = null;
    /**
     * True only while phaseComplete runs, so any call dispatched during that time runs immediately
     * instead of being queued.
     */
    private boolean                 phaseCompleteFlag   = false;
    //  1 = final page processing right after construction, 2 = deferred to post-construction
    private int                     finalProcessPageTiming = RuntimeAgent.fpptDURING_POSTCONSTRUCTION;

    /**
     * A new helper is made on each initialization, so page references from an earlier
     * initialization are not carried over.
     */
    public void initialize(GenContext context, GenContainer genContainer, BuilderCall builderCall) {
        super.initialize(context, genContainer, builderCall);
        helper = new AutomationHelper(webApp);
    }

    /**
     * Throws ModelGenerateException naming the configured class when no instance can be made or
     * the instance is not a PageAutomationBuilder.
     */
    public void doBuilderCall(BuilderCall builderCall){
        webApp.setBuilderCall(builderCall);
        Object bldrObj = builderCall.getClassInstance("BuilderClassName");
        if (bldrObj == null){
            BuilderDef builderDef = builderCall.getBuilderDef();
            String className = builderDef.getBuilderDataString("BuilderClassName");
            String s = Res.getString("PageAutomationGenHandler.Lookup_of_builder_class__6"); //$NON-NLS-1$
            s = StringUtil.printf(s, className);
            throw new ModelGenerateException(s);
        }
        if (!(bldrObj instanceof PageAutomationBuilder)){
            BuilderDef builderDef = builderCall.getBuilderDef();
            String className = builderDef.getBuilderDataString("BuilderClassName");
            String s = Res.getString("PageAutomationGenHandler.PageAutomationGenHandler__builder_class__3"); //$NON-NLS-1$
            s = StringUtil.printf(s, className);
            throw new ModelGenerateException(s);
        }
        PageAutomationBuilder builder = (PageAutomationBuilder)bldrObj;
        String builderDefID = builderCall.getBuilderDef().getID();
        // In Construction every call is queued unless a phase is completing or it is the
        // DataPageAgentModifier. In later phases only PageAutomationGenerationManager is queued,
        // and only with after-post-construction timing, so a labels builder in Construction goes
        // to builderObjectsPhase1 while the manager in PostConstruction with that timing goes to
        // builderObjectsPhase2.
        boolean justRunIt = phaseCompleteFlag;
        if (builderDefID.equals("com.valvatia.builders.webapp.pageautomation.DataPageAgentModifier")){
            justRunIt = true;
        }else if (!justRunIt && !context.getGenerationPhase().equals("Construction")){
            if (finalProcessPageTiming == RuntimeAgent.fpptDURING_POSTCONSTRUCTION){
                justRunIt = true;
            }else{
                if (!builderDefID.equals("com.valvatia.builders.webapp.pageautomation.PageAutomationGenerationManager")){
                    justRunIt = true;
                }
            }
        }
        // The WebAppBuilder side runs at dispatch time even when the automation side is queued;
        // the generation manager relies on this to defer itself to PostConstruction.
        if (builder instanceof WebAppBuilder){
            ((WebAppBuilder)builder).doBuilderCall(context, webApp, builderCall, builderCall.getBuilderInputs());
        }
        if (justRunIt){
            builder.doBuilderCall(context, helper, builderCall, builderCall.getBuilderInputs());
        }else{
            List builderObjects = getCurrentBuilderObjects();
            BuilderObject builderObject = new BuilderObject(builderCall, builder);
            // A BuilderObject matches another only for the identical BuilderCall, so dispatching
            // the same call twice queues it once.
            if (!builderObjects.contains(builderObject)){
                builderObjects.add(builderObject);
            }
        }
    }

    /**
     * The list is chosen by the phase name the context reports at the moment of the call, both
     * when queuing and when draining.
     */
    private List getCurrentBuilderObjects(){
        return context.getGenerationPhase().equals("Construction") ? builderObjectsPhase1 : builderObjectsPhase2;
    }


    /**
     * Puts the context's DataSourceManager and RuntimeAgent, when present, as local properties on
     * the walker's current element and every following one; with neither attribute set, the tree
     * is not walked.
     */
    private void checkForAgentOverrides(PageReference pageReference){
        DataSourceManager dataSourceMgr = getGlobalDataSourceManager(context);
        RuntimeAgent runtimeAgent = getGlobalRuntimeAgent(context);
        if (dataSourceMgr != null || runtimeAgent != null){
            ContentTreeWalker ctw = new ContentTreeWalker(pageReference);
            Element element = ctw.getCurrent();
            while (element != null){
                if (dataSourceMgr != null){
                    element.putLocalProperty("DataSourceManager", dataSourceMgr);
                }
                if (runtimeAgent != null){
                    element.putLocalProperty("RuntimeAgent", runtimeAgent);
                }
                element = ctw.next();
            }
        }
    }

	/**
	 * Pages with validated input fields return early and keep their placements; otherwise both
	 * placement properties are set to zero on every element.
	 */
	private static void checkForValidatedInputFields(PageReference pageReference){
		if (pageReference.hasValidatedInputFields()){
			return;
		}
		//  Validators aren't present - we need to tell the RuntimeAgent that text labels
		//  are used rather than embedded HTML stuff.
		Integer noExtraColumns = new Integer(0);
		ContentTreeWalker tw = new ContentTreeWalker(pageReference);
		Element element = tw.getCurrent();
		while(element != null){
			element.putLocalProperty("RequiredPromptPlacement", noExtraColumns);
			element.putLocalProperty("ValidationErrorPlacement", noExtraColumns);
			element = tw.next();
		}
	}


    /**
     * A null phase name takes the Construction branch.
     */
    public void phaseComplete(String phaseName, boolean isLastPhase) {
        phaseCompleteFlag = true;
        if ((phaseName != null) && (!phaseName.equals("Construction"))){
            if (phaseName.equals("PostConstruction") //$NON-NLS-1$
                && (finalProcessPageTiming == RuntimeAgent.fpptAFTER_POSTCONSTRUCTION)){
                runDeferredBuilderCalls();
            }
        }else{

            // Read before the page loop and before any later dispatch, so both use the agent's
            // timing; without a global agent the field keeps its initial value.
            RuntimeAgent runtimeAgent = getGlobalRuntimeAgent(context);
            if (runtimeAgent != null){
                finalProcessPageTiming = runtimeAgent.finalProcessPageTiming();
            }
            // Queued calls must run before pages are generated, because they are what add page
            // references to the helper.
            runDeferredBuilderCalls();

            Collection refs = helper.getPageReferences();
            Iterator iter = refs.iterator();
            while (iter.hasNext()){
                PageReference pageReference = (PageReference)iter.next();
                AutomationHelper.matchElementsToPage(pageReference);
                checkForAgentOverrides(pageReference);
				checkForValidatedInputFields(pageReference);
                // Only node generation and the leaf pass below are inside this try; matching and
                // property stamping fail outside it.
                try{
                    pageReference.generateNode(null);   //  won't return another document
                    
                    //  Now handle the automation elements for problem controls.
                    //  Leaves resolving to control type 11 get their JSP generated
                    //  here and, if still type 11 afterwards, are switched to type 13;
                    //  all other leaves get their original control type back.
                    if(finalProcessPageTiming == RuntimeAgent.fpptAFTER_POSTCONSTRUCTION){
						ContentTreeWalker tw = new ContentTreeWalker(pageReference);
						while(tw.hasNext()){
							Element element = tw.next();
							if(element instanceof Leaf){
								Leaf leaf = (Leaf)element;
								// Kept so a leaf whose chosen type is not special can be put back
								// to the type it had before chooseAndLockControlType.
								int saveControlType = leaf.getInternalControlType();
								int controlType = leaf.chooseAndLockControlType();
								if(controlType == Element.CT_SPECIAL){
									RuntimeAgent agent = leaf.getRuntimeAgent();
									// The flag is true only around this generateJSP call and reset
									// to FALSE right after it.
									leaf.putLocalProperty("SkipJSPPostProcessing", Boolean.TRUE);
									agent.generateJSP(leaf, context, null);  //  won't return another doc
									leaf.putLocalProperty("SkipJSPPostProcessing", Boolean.FALSE);
									controlType = leaf.getInternalControlType();
									if(controlType == Element.CT_SPECIAL){
										leaf.setControlType(Element.CT_BLANK);
									}
								}else{
									leaf.setControlType(saveControlType);
								}
							}
						}					
                    }
                }catch(Exception ex){
                    BuilderCall bc = pageReference.getBuilderCall();
                    if (bc != null){
                        String msg = StringUtil.printf(Res.getString("PageAutomationGenHandler.2"), pageReference.getName()); //$NON-NLS-1$
                        msg = msg + "\n" + StringUtil.getCompleteExceptionText(ex); //$NON-NLS-1$
                        bc.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                    }
                }
            } //  while
        }

        // At design time the page references are kept after the last phase.
        if (isLastPhase && !context.isDesignTime()){
            helper.releasePageReferences();
        }

        // Reset so calls after this point go back to the phase-based queuing rules.
        phaseCompleteFlag = false;
    }

    /**
     * Each call is pushed onto the context's builder call stack and set as the web app's current
     * call while its builder runs, then popped, so the call is in place while that builder runs;
     * the cast assumes the context is a BaseGenContext.
     */
    private void runDeferredBuilderCalls(){
        BaseGenContext baseGenContext = (BaseGenContext)context;
        List builderObjects = getCurrentBuilderObjects();
        Iterator iter = builderObjects.iterator();

        while (iter.hasNext()){
            BuilderObject bo = (BuilderObject)iter.next();
            BuilderCall builderCall = bo.builderCall;
            webApp.setBuilderCall(builderCall);
            baseGenContext.pushBuilderCall(builderCall);
            bo.builder.doBuilderCall(context, helper, builderCall, builderCall.getBuilderInputs());
            baseGenContext.popBuilderCall();
        }
    }

	/**
	 * Returns null for a null context or an absent attribute; an attribute of another type fails
	 * the cast.
	 */
	public static DataSourceManager getGlobalDataSourceManager(GenContext context){
		DataSourceManager dataSourceMgr = null;
		if (context != null){
			dataSourceMgr = (DataSourceManager)context.getAttribute("DataSourceManager");
		}
		return dataSourceMgr;
	}

	public static RuntimeAgent getGlobalRuntimeAgent(GenContext context){
		RuntimeAgent runtimeAgent = null;
		if (context != null){
			runtimeAgent = (RuntimeAgent)context.getAttribute("RuntimeAgent");
		}
		return runtimeAgent;
	}

    /**
     * Pairs a queued builder call with the builder instance that will run it later.
     */
    private static class BuilderObject{
        protected BuilderCall           builderCall;
        protected PageAutomationBuilder builder;

        BuilderObject(BuilderCall builderCall, PageAutomationBuilder builder){
            this.builderCall = builderCall;
            this.builder = builder;
        }

        //  equals and hashCode let the deferred builder object lists
        //  hold only a single occurrence of each builder call.
        public boolean equals(Object other){
            // The cast assumes other is a BuilderObject; equality is reference identity of the
            // builder calls.
            return other != null && (((BuilderObject)other).builderCall == this.builderCall);
        }

        /**
         * Consistent with identity equality, since the same call object always gives the same
         * hash.
         */
        public int hashCode(){
            return this.builderCall.hashCode();
        }
    }

}
