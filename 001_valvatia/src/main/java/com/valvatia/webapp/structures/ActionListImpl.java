/*
 * Builds an ordered list of actions, each an ActionListActionImpl, along with a return type and
 * named, typed arguments. The add methods create an action with a fixed type string and attach any
 * single source. They append it, or insert it at an index, and return it so the caller can add
 * more sources. getXML writes only the actions, in list order, under the base element; the return
 * type and arguments are not included.
 */
package com.valvatia.webapp.structures;

import com.valvatia.util.IXml;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActionListImpl extends WebAppObjectBase implements ActionList
{
    private ArrayList actions;
    private String returnType;
    private List arguments;

    public ActionListImpl(String name)
    {
        super(name);
        actions = new ArrayList();
        // A new list returns "void" until setReturnType changes it.
        returnType = "void";
        arguments = new ArrayList();
    }

    // Class ActionList method implementation
    public String getReturnType()
    {
        return returnType;
    }
    public void setReturnType(String type)
    {
        this.returnType = type;
    }

    public void addArgument(String name, String type)
    {
        ArgumentInfo argumentInfo = new ArgumentInfo(name, type);
        // Arguments keep insertion order; a repeated name is stored again, not replaced.
        arguments.add(argumentInfo);
    }
    public Iterator getArguments()
    {
        return arguments.iterator();
    }

    public ActionListAction addAction(String name)
    {
        // An action added by name alone gets the empty string as its type.
        return addAction("", name);
    }
    public ActionListAction addAction(String actionType, String name)
    {
        ActionListAction action = new ActionListActionImpl(actionType, name);
        actions.add(action);
        return action;
    }
    public ActionListAction addAction(int index, String actionType, String name)
    {
        ActionListAction action = new ActionListActionImpl(actionType, name);
        // ArrayList.add(index, ...) accepts 0 through getSize(); any other index throws
        // IndexOutOfBoundsException and nothing is added.
        actions.add(index, action);
        return action;
    }
    public ActionListAction addAssignmentAction(String name, String source)
    {
        // The name is the assignment target and source its one argument source:
        // addAssignmentAction("total", "a+b") yields type Assignment, name total, source a+b.
        ActionListAction action = new ActionListActionImpl("Assignment", name);
        action.addArgumentSource(source);
        actions.add(action);
        return action;
    }
    public ActionListAction addAssignmentAction(String name, String source, boolean append)
    {
		ActionListAction action = addAssignmentAction(name,source);
        // Same as the two-argument form, plus a Boolean under the property key Assignment.append.
        action.putProperty("Assignment.append", new Boolean(append));
        return action;
    }
    public ActionListAction addReturnAction(String source)
    {
        // A Return action has no name, only its source.
        ActionListAction action = new ActionListActionImpl("Return", null);
        action.addArgumentSource(source);
        actions.add(action);
        return action;
    }
    public ActionListAction addMethodAction(String methodName)
    {
        ActionListAction action = new ActionListActionImpl("Method", methodName);
        actions.add(action);
        return action;
    }
    public ActionListAction addPageAction(String pageName)
    {
        ActionListAction action = new ActionListActionImpl("Page", pageName);
        actions.add(action);
        return action;
    }
    public ActionListAction addActionListAction(String actionListName)
    {
        ActionListAction action = new ActionListActionImpl("ActionList", actionListName);
        actions.add(action);
        return action;
    }
    public ActionListAction addCodeAction(String code)
    {
        ActionListAction action = new ActionListActionImpl("Code", null);
        action.addArgumentSource(code);
        actions.add(action);
        return action;
    }
    public ActionListAction addConditionalAction(String type)
    {
        ActionListAction action = new ActionListActionImpl("Conditional", type);
        actions.add(action);
        return action;
    }
    public ActionListAction addCommentAction(String comment)
    {
        ActionListAction action = new ActionListActionImpl("Conmment", null);
        action.addArgumentSource(comment);
        actions.add(action);
        return action;
    }

    public Iterator getActions()
    {
        return actions.iterator();
    }
    public int getSize()
    {
        return actions.size();
    }

    public IXml getXML()
    {
        IXml xml = getBaseXML("ActionList");
        Iterator i = getActions();
        while (i.hasNext()) {
            // The cast holds because every add method creates an ActionListActionImpl.
            ActionListActionImpl action = (ActionListActionImpl)i.next();
            xml.addChildElement(action.getXML());
        }
        return xml;
    }
}
