/*
 * Sample builder showing how to find page elements. It reads a Fields list of locator strings and
 * finds each element through the helper, warning for each locator that finds nothing and once more
 * if none were found. At design time it writes a DefaultName input built from the names of the
 * found elements.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

public class PageAutomationSample implements PageAutomationBuilder {

    //  You'll need to set this if you are only using a single field to receive
    //  the list of fields to be operated upon.
    //  This is more of a "just so you know" than anything else.
    public static final boolean USING_SINGLE_FIELD = false;

    /**
     * Set on each doBuilderCall so processElement and subclasses can reach the current call,
     * helper and inputs.
     */
    protected String                name;
    protected AutomationHelper      helper;
    protected BuilderCall           builderCall;
    protected BuilderInputs         builderInputs;

    public interface Fields {
        String NAME = "Name";
        String SINGLE_FIELD = "SingleField";
        String FIELDS = "Fields";
    }

    public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs) {
        this.helper = helper;
        this.builderCall = builderCall;
        this.builderInputs = builderInputs;
        this.name = builderInputs.getString(Fields.NAME, null);
        builderInputs.getString(Fields.SINGLE_FIELD, null);
        IXml locations = builderInputs.getXml(Fields.FIELDS, null);
        String defaultName = null;
        boolean foundElements = false;
        // Found names are joined with underscores in list order, so elements named "first" and
        // "last" give "first_last".
        for(IXml node = locations.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
            String locator = node.getText();
            Element element = processElement(locator);
            if(element != null) {
                foundElements = true;
                if(defaultName == null) {
                    defaultName = element.getName();
                } else {
                    defaultName = StringUtil.strcat(defaultName, "_", element.getName());
                }
            }
        }
        if(!foundElements) {
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Res.getString("No_Elements_were")); //$NON-NLS-1$
        }
        // When nothing was found, defaultName is still null and is written as null.
        if(genContext.isDesignTime()) {
            builderInputs.setString("DefaultName", defaultName);
        }
    }

    /**
     * Relies on helper and builderCall set by doBuilderCall; returns the found element, or null
     * after a warning naming the locator.
     */
    protected Element processElement(String locator) {
        Element element = helper.findElement(locator);
        if(element == null) {
            String msg = StringUtil.printf(Res.getString("PageAutomationSample.0"), locator); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        } else if(element instanceof Leaf) {
            Leaf leaf = (Leaf)element;
            // process the leaf here
        } else if(element instanceof Container) {
            Container container = (Container)element;
            // process the container here
        }
        return element;
    }


}
