/*
 * Builder that applies user-entered labels to page elements. It reads a Labels list of Element
 * selector and Label pairs, finds each element through the helper, and remembers which selector
 * found it. Each found element gets its label, unless the element's label translate table already
 * has an entry for its untranslated label. When a label is set, it is also written into that
 * table. At design time, selectors that found nothing are reported in one warning.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class PageAutomationLabelsBuilder implements PageAutomationBuilder {

    public interface Constants {
        String Name = "Name";
        String UseFilter = "UseFilter";
        String Container = "Container";
        String Refresh = "Refresh";
        String Labels = "Labels";
    }

    //  Maps each element found to the selector that located it, so the label
    //  entered for that selector can be looked up later.
    private Map selectorsFromElements = new HashMap();

    /**
     * A null Labels input is not handled and fails when the first child is read.
     */
    public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs) {
        IXml labels = builderInputs.getXml(Constants.Labels, null);

        // A set, so an element found by two selectors is labelled once; selectorsFromElements
        // keeps the selector that found it last, so if "a" and then "b" both find E, the label
        // entered for "b" is used.
        Collection elements = new HashSet();

        // Collected so that all missing selectors go into one warning instead of one warning each.
        HashSet notFound = new HashSet();
        for(IXml item = labels.getFirstChildElement(); item != null; item = item.getNextSiblingElement()) {
            String selector = item.getText("Element");
            Element el = helper.findElement(selector);
            if(el == null)
                notFound.add(selector);
            else {
                elements.add(el);
                selectorsFromElements.put(el, selector);
            }
        }

        Map labelMap = makeLabelMap(labels);
        setLabels(elements, labelMap);

        if(genContext.isDesignTime() && notFound.size() > 0) {
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Res.getString("PageAutomationLabelsBuilder.0") + notFound);
        }
    }

    private void setLabels(Collection elements, Map labels) {
        for(Iterator i = elements.iterator(); i.hasNext();) {
            Element el = (Element)i.next();

            IXml table = getTranslateTable(el);
            IXml xlatNode = getTranslateTableElement(el, table);
            // An existing translate table entry takes precedence, so the entered label is neither
            // applied nor recorded.
            if(xlatNode != null) {
                continue;
            }
            String selector = (String)selectorsFromElements.get(el);
            String label = (String)labels.get(selector);

            // No label mapped for this selector leaves the element as it is.
            if(label == null)
                continue;
            el.setLabel(label);
            setTranslateTableElement(el, table, label);
        }
    }

    /**
     * When a selector appears twice in the list, the later Label wins.
     */
    public static Map makeLabelMap(IXml labels) {
        Map map = new HashMap();

        for(IXml labelData = labels.getFirstChildElement(); labelData != null; labelData = labelData.getNextSiblingElement()) {
            map.put(labelData.getText("Element"), labelData.getText("Label"));
        }
        return map;
    }

    private IXml getTranslateTable(Element el) {
        return (IXml)el.getProperty("LabelTranslateTable");
    }

    private IXml getTranslateTableElement(Element el, IXml table) {
        if(table == null)
            return null;
        // The table key is the untranslated label made into a safe XML name; a null or empty key
        // means no lookup.
        String normalized = StringUtil.getSafeXMLName(el.getUntranslatedLabel());
        if(normalized == null || normalized.length() == 0)
            return null;

        return table.findElement(normalized);
    }

    private void setTranslateTableElement(Element el, IXml table, String newLabel) {
        if(table == null)
            return;

        String normalized = StringUtil.getSafeXMLName(el.getUntranslatedLabel());
        if(normalized == null || normalized.length() == 0)
            return;

        // Updates the text of an existing entry, or adds a new child named by the key with the
        // label as text.
        IXml node = table.findElement(normalized);
        if(node != null)
            node.setText(newLabel);
        else
            table.setText(normalized, newLabel);
    }
}
