/*
 * Holds a model name together with a dotted action path and builds longer paths from it. A child
 * made from a parent keeps the parent's model and extends its action by one segment.
 */
package com.valvatia.webapp.engine;

/**
 * Utility class to hold model name/action pairs when creating links.
 */
public class ModelLinkData
{
    private String  modelName;
    private String  action;

    /**
     * Example: parent action main and newAction edit give main.edit.
     */
    public ModelLinkData(ModelLinkData parent, String newAction)
    {
        this.modelName = parent.modelName;
        this.action = new StringBuffer().append(parent.action).append(".")
                .append(newAction).toString();
    }

    public ModelLinkData(String modelName, String action)
    {
        this.modelName = modelName;
        this.action = action;
    }

    public String getModelName()
    {
        return modelName;
    }

    public void setModelName(String modelName)
    {
        this.modelName = modelName;
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    /**
     * A null action returns relativeAction unchanged, a null or empty relativeAction returns the
     * action, and otherwise both are joined with a dot, so main and save give main.save.
     */
    public String createActionPath(String relativeAction)
    {
        String actionPath;
        if (action == null)
        {
            actionPath = relativeAction;
        }
        else if (relativeAction != null && relativeAction.length() > 0)
        {
            actionPath = new StringBuffer().append(action).append(".").append(
                    relativeAction).toString();
        }
        else
        {
            actionPath = action;
        }
        return actionPath;
    }

}
