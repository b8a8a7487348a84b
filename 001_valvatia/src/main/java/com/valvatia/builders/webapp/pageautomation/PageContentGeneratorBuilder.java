/*
 * Builder that attaches a page generation agent to located elements under the PageGenerator
 * property. Its gatherInputs override picks the agent from one of two sources. One is an instance
 * of a named class from ExemplarManager; the other is a SimpleHTMLInsertPageGenerationAgent around
 * HTML parsed from the HTMLData input. Problems are reported as errors on the builder call and
 * leave no agent. Inherited element location then calls processElement, which stores the agent
 * only on the element or, with ChildrenAlso, through putBothProperties.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.api.PageContentGenerator;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.PageGenerationAgent;
import com.valvatia.builders.webapp.pageautomation.content.SimpleHTMLInsertPageGenerationAgent;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.ParserException;

import java.io.IOException;

public class PageContentGeneratorBuilder extends PageAutomationBuilderBase implements PageAutomationBuilder {

    public interface Fields extends PageContentGenerator.BuilderStaticValues {
    }

    /**
     * Stays null when no source produced an agent; processElement then leaves elements untouched.
     */
    private PageGenerationAgent pageGenerationAgent = null;
    private boolean             applyToChildren     = false;


    /**
     * Base initialization runs before elements are located and processed, since processing uses
     * its state.
     */
    public void doBuilderCall(GenContext genContext, AutomationHelper helper,
            BuilderCall builderCall, BuilderInputs builderInputs)
    {
        super.doBuilderCall(genContext, helper, builderCall, builderInputs);
        super.locateAndProcessElements();
    }

    protected void gatherInputs(){
        super.gatherInputs();

        //  Figure out whether the page generator is applied to the children
        //  also, or only to the specified element.
        String applyWhere = builderInputs.getString("ApplyToChildren", "ElementsOnly");
        if ("ChildrenAlso".equalsIgnoreCase(applyWhere)){
            applyToChildren = true;
        }

        //  Figure out where we're getting our page insert information.
        String pageSourceSelector = builderInputs.getString("PageSourceSelector", "EnterHere");
        if ("PageGenerationAgent".equalsIgnoreCase(pageSourceSelector)){
            String className = builderInputs.getString("PageGenerationAgent", null);
            // A null or empty class name gives an error, and no agent is created.
            if ((className == null) || (className.length() == 0)){
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Res.getString("PageContentGeneratorBuilder.0")); //$NON-NLS-1$
            }else{
                try{
                    // Throwable is caught so a class that cannot be loaded, cannot be instantiated
                    // or is not a PageGenerationAgent all become one error message.
                    pageGenerationAgent = (PageGenerationAgent)ExemplarManager.getClassInstance(className);
                }catch(Throwable e){
                    String msg = StringUtil.printf(Res.getString("PageContentGeneratorBuilder.1"), className); //$NON-NLS-1$
                    builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                    pageGenerationAgent = null;
                }
            }
        }else{
            IXml xmlContent = null;
            if ("EnterHere".equalsIgnoreCase(pageSourceSelector)){
                String htmlData = builderInputs.getString("HTMLData", null);
                // No HTMLData means no agent and no message.
                if (htmlData != null){
                    try{
                        xmlContent = XmlUtil.parseHtml(htmlData);
                    }catch(ParserException e){
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Res.getString("PageContentGeneratorBuilder.2")); //$NON-NLS-1$
                        xmlContent = null;
                    }catch(IOException e){
                        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Res.getString("PageContentGeneratorBuilder.3")); //$NON-NLS-1$
                        xmlContent = null;
                    }
                }
            }else if ("Import".equalsIgnoreCase(pageSourceSelector)){
                //TODO:  Handle Importing an HTML file
            }
            // Only successfully parsed HTML produces an agent; a parse or read failure has already
            // set xmlContent to null.
            if (xmlContent != null){
                pageGenerationAgent = new SimpleHTMLInsertPageGenerationAgent(xmlContent);
            }
        }
    }

    protected void processElement(Element element){
        if (pageGenerationAgent != null){
            if (applyToChildren){
                element.putBothProperties(
                    "PageGenerator", pageGenerationAgent);
            }else{
                element.putLocalProperty(
                    "PageGenerator", pageGenerationAgent);
            }
        }
    }
}
