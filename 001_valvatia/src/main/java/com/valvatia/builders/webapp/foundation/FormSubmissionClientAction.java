package com.valvatia.builders.webapp.foundation;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FormSubmissionClientAction extends ClientAction
{

    /**
     * The form that would be submitted on client
     */
    private String form;

    /**
     * The action that would be associated with the form if specified
     */
    private String action;
    private String target;

    /**
     * @param form
     *            The form to set.
     * @param action
     *            The action to set.
     * @param target
     *            The target to set.
     */
    public FormSubmissionClientAction(String form, String action, String target)
    {
        this.form = form;
        this.action = action;
        this.target = target;
    }

    /**
     * @param f
     *            The form to set.
     */
    public void setForm(String f)
    {
        this.form = f;
    }

    /**
     * @return Returns the form.
     */
    public String getForm()
    {
        return form;
    }

    /**
     * @param a
     *            The action to set.
     */
    public void setAction(String a)
    {
        this.action = a;
    }

    /**
     * @return Returns the action.
     */
    public String getAction()
    {
        return action;
    }

    /**
     * @param t
     *            The target to set.
     */
    public void setTarget(String t)
    {
        this.target = t;
    }

    /**
     * @return Returns the target
     */
    public String getTarget()
    {
        return target;
    }

    public void addAdditionalElements(IXml element)
    {
        if (inputMappings == null)
        {
            return;
        }

        // Nothing is added when element is null or has no parent.
        if (element != null)
        {
            IXml parent = element.getParentElement();
            if (parent != null)
            {
                // walk up to the enclosing form, or the topmost element if there is none
                IXml container = parent;
                // Stops at the nearest enclosing form, or at the topmost ancestor when there is
                // none. The up == container check ends the walk if a node reports itself as its
                // own parent.
                while(container != null && !container.getName().equalsIgnoreCase("form"))
                {
                    IXml up = container.getParentElement();
                    if(up == null || up == container) 
                        break;
                    else    
                        container = up;
                }
                
                Set entries = inputMappings.entrySet();
                Iterator it = entries.iterator();

                while (it.hasNext())
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    String name = (String) entry.getKey();
                    // Both tag spellings are looked up, and an existing input with the name is
                    // left as is, so repeated calls add no duplicates.
                    IXml hiddenInput = container.findElement("//input[@name=" + name + "]");
                    if (hiddenInput != null)
                        continue;

                    hiddenInput = container.findElement("//INPUT[@name=" +  name  + "]");

                    if (hiddenInput!=null)
                        continue;

                    // Each hidden input starts with an empty value and gives a mapped name an
                    // element in the container. Each one goes before the current first child, so
                    // later names end up ahead of earlier ones.
                    hiddenInput = XmlUtil.create("input");
                    hiddenInput.setAttribute("type", "hidden");
                    hiddenInput.setAttribute("name", name);
                    hiddenInput.setAttribute("value", "");
                    // Put it at the beginning of the container
                    container.insertBefore(hiddenInput, container.getFirstChildElement());
                }

            }
        }
    }
}
