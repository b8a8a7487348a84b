/*
 * Rearranges the children of data containers at generation time according to a table given in the
 * ChildrenInfo input. doBuilderCall reads the inputs and, only when that table is present, calls
 * locateAndProcessElements. processContainer empties a container and rebuilds it by walking the
 * table in order, starting and ending named groups and moving listed fields into them. It then
 * places the fields the table never named according to the UnrepresentedFields setting. Leaves
 * cannot be rearranged and only produce a warning.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.api.DataHierarchyModifier;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DataHierarchyModifier
 * The input data:
 * <pre>
 * Name:
 * Unrepresented Fields: TopLevel | ExistingGroup | Hidden
 * Orphanage: 
 * Children Info: 
 *      (xml table)  N rows. Each row needs the following:  
 *			Name: field, group or group end name
 *			Heading:	Label to show
 *			Status:	Do Not Change, Show, Hide
 * </pre>
 */
public class DataHierarchyModifierBuilder extends PageAutomationBuilderBase
        implements PageAutomationBuilder {
    protected String name;
    protected WebApp webApp;
    /**
     * Table rows, each with Name, Heading and Status; a name starting with the group or end prefix
     * opens or closes a group.
     */
    protected IXml childrenInfo;
    /**
     * TopLevel, ExistingGroup or Hidden, compared ignoring case; decides where fields missing from
     * the table go.
     */
    protected String unrepresentedFields;
    /**
     * Name of the group that receives unlisted fields under ExistingGroup.
     */
    protected String orphanage;

    /**
     * Gather the inputs and, if children info is given, rearrange the located
     * containers' children into the described groups.
     *
     * @param genContext		GenContext from Page Builder
     * @param helper	        Builder Helper class
     * @param builderCall		Contains inputs and outputs for this builderCall
     * @param builderInputs		Contains inputs for this builderCall
     */
    public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs) {
        // Runs before any input is read here.
        super.doBuilderCall(genContext, helper, builderCall, builderInputs);

        webApp = helper.getWebApp();

        gatherDHMInputs();

        if (childrenInfo != null) {
            locateAndProcessElements();
        }
    }

    protected void gatherDHMInputs() {
        this.childrenInfo = builderInputs.getXml("ChildrenInfo", null);
        this.name = builderInputs.getString("Name", null);
        this.unrepresentedFields = builderInputs.getString("UnrepresentedFields", "TopLevel");
        this.orphanage = builderInputs.getString("Orphanage", null);

        // ExistingGroup needs an orphanage name; without one the unlisted fields are hidden
        // instead.
        if (unrepresentedFields.equalsIgnoreCase("ExistingGroup")
            && (orphanage == null || orphanage.length() == 0)){
            unrepresentedFields = "Hidden";
        }
    }

    protected void processElement(Element element) {
        if (element instanceof Container) {
            Container container = (Container) element;
            processContainer(container);
        } else if (element instanceof Leaf) {
            // a leaf cannot be modified; warn
            String msg = StringUtil.printf(Res.getString("DataHierarchyModifierBuilder.5"), element.getName(), builderCall.getBuilderDef().getName());
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }
    }


    protected void processContainer(Container container) {
        Map saveChildren = new HashMap();

        // Every child is removed and kept by name, so only table rows or the orphan handling below
        // put them back; of several children sharing a name only the last is kept.
        Iterator iter = container.getChildren().iterator();
        while (iter.hasNext()) {
            Element child = (Element) iter.next();
            iter.remove();
            saveChildren.put(child.getName(), child);
        }
        Container orphanageContainer = null;

        Container currentGroup = container;
        // Fields go straight into the container until a group starts.
        boolean currentGroupHasBeenAdded = true;
        IXml info = childrenInfo.getFirstChildElement();
        while (info != null) {
            String name = info.getText("Name");
            String status = info.getText("Status");
            String label = info.getText("Heading");

            Element child;

            // Tested before the end prefix, which cannot match here because its fourth character
            // is an asterisk rather than a space.
            if (name.startsWith(Inputs.GROUP_PREFIX)) {      // new group
                name = name.substring(Inputs.GROUP_PREFIX.length());
                // The reserved-name check gets the builder call only at design time.
                name = DataPageBuilder.checkReservedName(name, (genContext.isDesignTime() ? builderCall : null));
                currentGroup = new Container(helper.getWebApp(), builderCall, container, name, null, null);
                // The group is added to the container only when its first field arrives, so a
                // group with no matching field is dropped unless it is the orphanage.
                currentGroupHasBeenAdded = false;
                setupDataTransparency(currentGroup);
                addTemplateInfoToElement( currentGroup );
                if (name.equals(orphanage)) {
                    orphanageContainer = currentGroup;
                }
                child = currentGroup;
            } else if (name.startsWith(Inputs.END_PREFIX)) {  // end any current group
                // Later fields go back into the container itself.
                currentGroup = container;
                currentGroupHasBeenAdded = true;
                child = null;
            } else {  // field
                // Names not among the saved children are skipped and get no label or status.
                child = (Element) saveChildren.get(name);
                if (child != null) {
                    currentGroup.addChild(child);
                    saveChildren.remove(name);
                    if (!currentGroupHasBeenAdded) {
                        container.addChild(currentGroup);
                        currentGroupHasBeenAdded = true;
                    }
                }
            }

            if (child != null) {
                // Only Show and Hide change the display mode; a missing status, Do Not Change or
                // any other value leaves it as it is.
                if (!(status == null || status.equals("Do Not Change"))) {
                    if (status.equals("Show")) {
                        child.setDisplayMode(DataDefinitionElement.DISPLAY_AUTO);
                    } else if (status.equals("Hide")) {
                        child.setDisplayMode(DataDefinitionElement.DISPLAY_NONE);
                    }
                }
                // Groups and fields alike take the heading as their label.
                child.setLabel(label);
                child.setDefaultLabel(label);
            }

            info = info.getNextSiblingElement();
        }

        if (saveChildren.size() > 0) {  // put remaining children in either orphanage or original container
            currentGroup = container;
            boolean hideOrphans = false;
            // The orphanage is created here if the table never named it, or added now if it was
            // named but received no field.
            if (unrepresentedFields.equalsIgnoreCase("ExistingGroup")) {
                if (orphanageContainer == null ) {
                    orphanageContainer = new Container(helper.getWebApp(), builderCall, container, orphanage, null, null);
                    setupDataTransparency(orphanageContainer);
                    container.addChild(orphanageContainer);
                } else {
                    Element temp = container.findChild(orphanage);
                    if (temp == null) {
                        container.addChild(orphanageContainer);
                    }
                }
            } else {
                // TopLevel and Hidden return unlisted fields to the container; Hidden also sets
                // them not to display.
                orphanageContainer = container;
                if (unrepresentedFields.equalsIgnoreCase("Hidden")){
                    hideOrphans = true;
                }
            }
            // Unlisted fields are added in HashMap iteration order, not their original order.
            Iterator savedChildren = saveChildren.values().iterator();
            while (savedChildren.hasNext()) {
                Element el = (Element) savedChildren.next();
                orphanageContainer.addChild(el);
                if (hideOrphans) {
                    el.setDisplayMode(DataDefinitionElement.DISPLAY_NONE);
                }
            }
        }
    }

    private static void setupDataTransparency(Container container){
        PageAutomationDisplayManagerBuilder.setupDataTransparency(container);
    }

    /**
     * Constants for this builder
     */
    public static interface Inputs extends DataHierarchyModifier.BuilderStaticValues {
        String GROUP_PREFIX = "*** ";
        String GROUP = "Group";
        String GROUPS = "Groups";
        String END_PREFIX = "**** END ";
        String COMMON_PREFIX = "***";
    }
}
