/*
 * One step of an action list: a type, an optional name and an ordered list of argument source
 * strings, written to XML by getXML.
 */
package com.valvatia.webapp.structures;

import com.valvatia.util.IXml;
import com.valvatia.webapp.ActionListAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ActionListActionImpl extends WebAppObjectBase implements ActionListAction
{
    private String actionType;
    private String actionName;
    private List argumentSources;
    /**
     * Shared empty iterator returned while no source has been added; being empty, one instance
     * serves every object.
     */
    private static final Iterator emptyIterator =
        new Vector().iterator();

    public ActionListActionImpl(String actionType, String actionName)
    {
        super();
        this.actionType = actionType;
        this.actionName = actionName;
    }

    public String getActionType()
    {
        return actionType;
    }

    public String getActionName()
    {
        return actionName;
    }

    public void addArgumentSource(String sourceData)
    {
        // Created on first add, so actions without sources hold no list.
        if (argumentSources == null) {
            argumentSources = new ArrayList();
        }
        argumentSources.add(sourceData);
    }

    public Iterator getArgumentSources()
    {
        if (argumentSources == null) {
            return emptyIterator;
        }
        return argumentSources.iterator();
    }

    public IXml getXML()
    {
        IXml xml = getBaseXML("ActionListAction");
        xml.setAttribute("ActionType", actionType);

        // Return, Code and comment actions built by ActionListImpl have a null name, so they get
        // no ActionName child.
        if (actionName != null) {
            xml.addChildWithText("ActionName", actionName);
        }

        Iterator i = getArgumentSources();
        // The ArgumentSources wrapper is written only when a source exists, with one
        // ArgumentSource child per source in insertion order.
        if (i.hasNext()) {
            IXml sources = xml.addChildElement("ArgumentSources");
            while (i.hasNext()) {
                String source = (String)i.next();
                sources.addChildWithText("ArgumentSource", source);
            }
        }
        return xml;
    }
}
