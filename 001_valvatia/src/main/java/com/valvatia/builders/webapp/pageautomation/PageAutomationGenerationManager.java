/*
 * Page-automation builder that, during Construction, defers its own builder call to
 * PostConstruction. In PostConstruction it runs validator and formatter processing and then final
 * page processing on the page reference named in its inputs. It prefers the global runtime agent
 * from the generation context and otherwise uses the page's own agent. When debugging flags are
 * set, it prints the page before and after.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builders.webapp.pageautomation.content.RuntimeAgent;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.WebApp;

public class PageAutomationGenerationManager
    implements PageAutomationBuilder, WebAppBuilder, IExemplar
{
    //  Generation context of the builder call being processed.
    private GenContext genContext;

    //  The page handled in post-construction processing, prior to JSP generation:
    //  validator and formatter processing and final page processing.
    private PageReference pageReference;

    /**
     * Only acts during Construction; in other phases this web app entry point does nothing.
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp,
            BuilderCall builderCall, BuilderInputs builderInputs)
    {
        if (genContext.getGenerationPhase().equals("Construction")){
            genContext.deferBuilderCall("PostConstruction", builderCall);
        }
    }

    public void doBuilderCall(GenContext genContext, AutomationHelper helper, 
        BuilderCall builderCall, BuilderInputs builderInputs){
        // Overwritten on every call, so processPage always works on the most recent call's context
        // and page reference.
        this.genContext = genContext;
        this.pageReference = (PageReference)builderInputs.getObject("PageReference", null);
        if (genContext.getGenerationPhase().equals("PostConstruction")){
            processPage();
        }
    }

    /**
     * Does nothing when the inputs carried no page reference.
     */
    public void processPage(){
        if (this.pageReference != null){
            // Dumps are printed only when debugDataPage is above zero and either design time or
            // debugEvenIfOnServer holds.
            if ((DataPageBuilder.debugEvenIfOnServer || genContext.isDesignTime())
                    && (DataPageBuilder.debugDataPage > 0))
            {
                System.out.println(Res.getString("DataPageBuilder.--------------_Starting_PostConstruction_126")); //$NON-NLS-1$
                System.out.println(pageReference);
                System.out.println("----------------------------------------"); //$NON-NLS-1$
            }

			RuntimeAgent agent = PageAutomationGenHandler.getGlobalRuntimeAgent(genContext);
			if (agent == null){
				agent = pageReference.getRuntimeAgent();
			}
			// Validators and formatters are processed first; final page processing follows on the
			// same agent.
			agent.validatorAndFormatterProcessing(pageReference);
			
			agent.finalProcessPage(pageReference, genContext);

            if ((DataPageBuilder.debugEvenIfOnServer || genContext.isDesignTime())
                    && (DataPageBuilder.debugDataPage > 0))
            {
                System.out.println(Res.getString("DataPageBuilder.---------------------_Finished_Data_Page_-_PostConstruction_129")); //$NON-NLS-1$
                System.out.println(pageReference);
                System.out.println("----------------------------------------"); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * A fresh instance per use, since each one keeps the context and page reference of its own
     * call in fields.
     */
    public Object newInstance(){
        return new PageAutomationGenerationManager();
    }

    //  Generating next actions based on user input is not supported yet; this does nothing.
    protected static void createNextAction(PageReference pageReference, GenContext genContext, 
        String errorVariable, IXml formNode, String formName){
        return;
    }


    private interface STATICS
        extends com.valvatia.builders.webapp.pageautomation.api.PageAutomationGenerationManager.BuilderStaticValues
    {
    }
}
