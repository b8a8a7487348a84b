package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XmlBuilderInputs implements BuilderInputsInternal
{
    private IXml base;
    private BuilderDef builderDef = null;

    /**
     * A null base is replaced by an empty "Inputs" element, so base is never null for the other
     * methods.
     */
    public XmlBuilderInputs(IXml base)
    {
        if (base == null)
            base = XmlUtil.create("Inputs");
        this.base = base;
    }

    public XmlBuilderInputs(IXml base, BuilderDef builderDef)
    {
        this(base);
        this.builderDef = builderDef;
    }

    // Return the boolean value associated with this key
    // DOC: For BuilderInput types with Boolean storage.
    public boolean getBoolean(String key, boolean defVal)
    {
        // Values are trimmed and compared case-insensitively: " Yes " gives true and "0" gives
        // false, while any other text such as "2" gives defVal.
        IXml inp = getNode(key, false);
        if (inp == null)
            return defVal;
        String v = inp.getText();
        if (v == null)
            return defVal;
        v = v.trim();
        if (v.equals("1") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes"))
            return true;
        if (v.equals("0") || v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no"))
            return false;
        return defVal;
    }

    // Set the boolean value associated with this key
    // DOC: For BuilderInput types with Boolean storage.
    public void setBoolean(String Key, boolean bVal)
    {
        // The node is created if it is absent. Clearing children and the user object makes the
        // text the only value that getObject and getString can see.
        IXml node = getNode(Key, true);
        node.removeChildren();
        node.setUserObject(null);
        node.setText(bVal ? "true" : "false");
    }

    // Return the String value associated with this key.
    // If the input has no text, its first child element is returned in string form.
    public String getString(String key, String defVal)
    {
        IXml inp = getNode(key, false);

        if (inp == null)
            return defVal;
        // Text takes precedence. An input holding only an element returns that element's string
        // form.
        String v = inp.getText();
        if (v != null && v.length() > 0)
            return v;
        inp = inp.getFirstChildElement();
        if (inp != null)
        {
            v = inp.toString();
            return v;
        }
        return defVal;
    }

    // Set the String value associated with this key.
    // If the String is null or is the empty string, the key is removed.
    public void setString(String Key, String Val)
    {
        // An empty or null value goes through removeNode, so an input that carries a profile entry
        // keeps its node.
        if ((Val == null) || (Val.length() == 0))
            removeNode(Key);
        else
        {
            IXml node = getNode(Key, true);
            node.removeChildren();
            node.setUserObject(null);
            node.setText(Val);
        }
    }

    // Return the IXml value associated with this key (the first child element of the input).
    public IXml getXml(String Key, IXml defVal)
    {
        IXml inp = getNode(Key, false);
        if (inp == null)
            return defVal;
        return inp.getFirstChildElement();
    }

    // Set the IXml value associated with this key.
    // If the value is null, the key is removed.
    public void setXml(String Key, IXml Val)
    {
        if (Val == null)
            removeNode(Key);
        else
        {
            IXml node = getNode(Key, true);
            node.removeChildren();
            node.setText(null);
            node.setUserObject(null);
            node.addChildElement(Val);
        }
    }

    // Returns the user object of the input if one is set, otherwise its text,
    // otherwise its first child element (the actual instance, not a copy).
    public Object getObject(String key, Object defVal)
    {
        Object v = defVal;
        IXml value = getNode(key, false);
        if (value != null)
        {
            v = value.getUserObject();
            if (v == null)
            {
                v = value.getText();
                if ((v == null) || "".equals(v))
                {
                    v = value.getFirstChildElement();
                    if (v == null)
                        v = defVal;
                }
            }
        }
        return v;
    }

    // Set the value of a builder input to either an IXml, or any other object.
    // You can also set to a String value.
    // If the Object is null or an empty String,
    // the key is removed.
    public void setObject(String Key, Object Val)
    {
        // An empty String also ends up removed, because setString treats it that way.
        if (Val == null)
            removeNode(Key);
        else if (Val instanceof String)
            setString(Key, (String) Val);
        else
        {
            IXml node = getNode(Key, true);
            node.removeChildren();
            if (Val instanceof IXml)
            {
                node.setText(null);
                node.setUserObject(null);
                node.addChildElement((IXml) Val);
            }
            else
            {
                node.setText(null);
                node.setUserObject(Val);
            }
        }
    }

    // Return an iterator for the keys in this BuilderInputs
    public Iterator getIterator()
    {
        // This builds a snapshot of the names at call time. Inputs without a name attribute are
        // skipped, and later changes do not show up in the iterator.
        List l = new ArrayList();
        IXml node = base.getFirstChildElement();
        while (node != null)
        {
            String key = node.getAttribute("name");
            if ((key != null) && (key.length() != 0))
                l.add(key);
            node = node.getNextSiblingElement();
        }
        return l.iterator();
    }

    public String toString()
    {
        return base.toString();
    }

    IXml toXml()
    {
        return base;
    }

    // Return the profile entry of the "BuilderCallEnabled" input.
    public String getProfileEntry()
    {
        return getProfileEntry("BuilderCallEnabled");
    }

    // Set the profile entry of the "BuilderCallEnabled" input.
    public void setProfileEntry(String entry)
    {
        setProfileEntry("BuilderCallEnabled", entry);
    }

    // Return a profile entry associated with this key in this object, if present.
    public String getProfileEntry(String key)
    {
        String result = null;
        IXml element = getNode(key, false);
        if (element != null)
        {
            result = getProfileEntryForNode(element);
        }
        return result;
    }

    private String getProfileEntryForNode(IXml element)
    {
        // "profile" wins over "xmlProfile". An empty attribute reads as absent, so the result is
        // either null or non-empty.
        String result = element.getAttribute("profile");
        if ((result == null) || (result.length() == 0))
            result = element.getAttribute("xmlProfile");
        if ((result != null) && (result.length() == 0))
            result = null;
        return result;
    }

    // Set the profile entry associated with this key in this object
    public void setProfileEntry(String key, String profile)
    {
        if ((profile == null) || (profile.length() == 0))
        {
            // Clearing removes both attributes but keeps the Input node and its value.
            IXml element = getNode(key, false);
            if (element != null)
            {
                // remove entry
                element.removeAttribute("profile"); // remove vanilla profile entry
                element.removeAttribute("xmlProfile"); // remove Xml profile entry
            }
        }
        else
        {
            // Setting one attribute leaves the other in place, and reads prefer "profile" when
            // both exist.
            IXml element = getNode(key, true);
            if (builderDef != null)
            {
                // The builder definition decides how the profiling value is stored.
                BuilderInputDefinition inpDef = builderDef.getInputDefinition(key);
                // input type 1 is stored as an Xml profile entry
                if ((inpDef != null) && (inpDef.getType() == BuilderInputDefinition.TY_XML))
                {
                    element.setAttribute("xmlProfile", profile);
                }
                else
                {
                    // treat as straight profile entry
                    element.setAttribute("profile", profile);
                }
            }
            else
            {
                // no builder definition passed to use, treat as straight entry.
                element.setAttribute("profile", profile);
            }
        }
    }

    private void removeNode(String key)
    {
        IXml node = getNode(key, false);
        if (node != null)
        {
            // A profiled input is kept even when its value is cleared, so its profile entry
            // survives.
            String profile = getProfileEntryForNode(node);
            if (profile == null)
                base.removeChildElement(node);
            else
            {
                node.removeChildren();
                node.setText(null);
                node.setUserObject(null);
            }
        }
    }

    // returns the Input node associated with this key, in case you need to make a very special modification
    public IXml getBuilderInputNode(String key)
    {
        return getNode(key, false);
    }

    private IXml getNode(String key, boolean fCreate)
    {
        if (key == null)
        {
            // With a null key, a detached "BadName" element is returned. Writes to it never reach
            // base.
            if (fCreate)
                return XmlUtil.create("BadName");
            return null;
        }
        IXml inp = base.getFirstChildElement();
        while (inp != null)
        {
            String name = inp.getAttribute("name");
            if (key.equals(name))
                return inp;
            inp = inp.getNextSiblingElement();
        }
        // Create new child
        if (!fCreate)
            return null;
        // New inputs are appended after existing ones. Lookup returns the first child with a
        // matching name, so duplicate names shadow later ones.
        inp = base.addChildElement("Input");
        inp.setAttribute("name", key);
        return inp;
    }

    public boolean hasProfiledValues()
    {
        // This reads only the flag written by checkForProfiledValues. It is stale until that
        // method runs.
        String val = base.getAttribute("profiled");
        return val != null && val.equals("true");
    }

    public boolean checkForProfiledValues()
    {
        boolean result = false;
        // The walk covers every element under base, including base itself. Only "profile"
        // attributes count, not "xmlProfile".
        XmlTreeWalker walker = new XmlTreeWalker(base);
        IXml current = walker.getCurrent();
        while (current != null)
        {
            String profile = current.getAttribute("profile");
            if ((profile != null) && (profile.length() != 0))
            {
                result = true;
                break;
            }
            current = walker.getNext();
        }
        if (result)
            base.setAttribute("profiled", "true");
        else
            base.removeAttribute("profiled");
        return result;
    }

    public void removeValue(String key)
    {
        // Unlike removeNode, this removes the input even when it has a profile entry.
        IXml inp = getNode(key, false);
        if (inp != null)
            base.removeChildElement(inp);
    }
}
