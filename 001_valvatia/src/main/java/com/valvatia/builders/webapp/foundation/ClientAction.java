package com.valvatia.builders.webapp.foundation;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class ClientAction
{

    public static final int QUERY_STRING = 0;

    public static final int FORM_SCRIPT = 1;

    protected HashMap inputMappings = new HashMap();

    /**
     * Read once per instance. Single quotes are used when the alternate property is true,
     * otherwise double quotes.
     */
    private String JS_QUOTE = BSConfig.getPropertyBoolean("valvatia.alternate.action.javascript") ? "'" : "\"";

    /**
     *
     * For interface builders only. Sets the value for an input mapping for a
     * target
     *
     * @param name
     *            Name of the input on the target that this will overwrite
     * @param value
     *            The value that will be assigned to this client action on
     *            render
     */
    public void setInputMapping(String name, String value)
    {
        inputMappings.put(name, value);
    }

    public Map getMap()
    {
        // The live map is returned, so changes made through it change this action's mappings.
        return inputMappings;
    }

    /**
     *
     * For interface builders only. Retrieves a string that contains all of the
     * input maps for this client action.
     *
     * @param format
     *            Indicates whether the input mappings should be written as a
     *            query string or as a js script.
     */
    public String getInputMapping(int format)
    {
        String mappingString = "";

        // HashMap order is not fixed, so mappings may come out in any order. An empty map gives
        // "".
        Set entries = inputMappings.entrySet();
        Iterator it = entries.iterator();
        String sep = "";

        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();
            String input = (String) entry.getKey();

            String value = (String) entry.getValue();

            if (format == QUERY_STRING)
            {
                // Query form, for example a=1&b=2.
                mappingString += sep + input + "=" + value;
                sep = "&";
            }
            else if (format == FORM_SCRIPT)
            {
                mappingString += sep;
                // Script form, for example _els["a"].value = "1";_els["b"].value = "2", with no
                // trailing separator.
                mappingString += "_els[" + JS_QUOTE + input + JS_QUOTE + "].value = " + JS_QUOTE + value + JS_QUOTE;
                sep = ";";
            }
        }

        return mappingString;
    }

    /**
     *
     * @param element
     *            The IXml document node this client action is for
     */
    public void addAdditionalElements(IXml element)
    {
    }
}
