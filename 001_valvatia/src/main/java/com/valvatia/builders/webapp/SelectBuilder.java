package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Select;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.ReferenceGenerator;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.io.StringWriter;

/**
 * Constructs JSP code for a select drop list
 */
public class SelectBuilder extends BaseWebAppControlBuilder implements IExemplar {

    /**
     * Turns the control element into a select whose options are generated at runtime.
     */
    protected void handleControl(Page page, IXml select) {

        // Get uninterpreted page options
        boolean usePageOptions = getBuilderInputs().getBoolean("RetainOptions", true); //$NON-NLS-1$
        // Remains null unless retained page options exist; when set, they are merged with the
        // runtime options.
        String pageOptions = null;
        if (usePageOptions) {
            if (select.getChildren().size() > 0) {
                // Move the original option content into a holder element
                IXml options = XmlUtil.create("Options"); //$NON-NLS-1$
                // Moves the existing children out of the select. The removeChildren call below
                // clears the select in either case.
                options.moveContent(select);
                // Serialize the options to HTML
                StringWriter sw = new StringWriter();
                // Any failure is swallowed, and whatever was written before it is still used as
                // the page options.
                try {
                    options.writeHtml(sw);
                } catch (Exception e) {
                    // ignored
                }
                // Escape for embedding in a Java string literal
                pageOptions = escape(sw.toString());
            }
        }
        select.removeChildren();

        // Get possible unique id
        String id = getBuilderInputs().getString("Name", "select"); //$NON-NLS-1$ //$NON-NLS-2$

        // Each reference is checked against the WebApp so that missing variables are reported at
        // build time.
        String options = getBuilderInputs().getString("Options", ""); //$NON-NLS-1$ //$NON-NLS-2$
        WebAppUIHelper.checkVarRefExists(options, webApp, builderCall);
        
        String textKey = getBuilderInputs().getString("TextKey", null); //$NON-NLS-1$
        WebAppUIHelper.checkVarRefExists(textKey, webApp, builderCall);
        
        String valueKey = getBuilderInputs().getString("ValueKey", null); //$NON-NLS-1$
        WebAppUIHelper.checkVarRefExists(valueKey, webApp, builderCall);

        String selectedValues = getBuilderInputs().getString("SelectedValues", ""); //$NON-NLS-1$ //$NON-NLS-2$
        WebAppUIHelper.checkVarRefExists(selectedValues, webApp, builderCall);
        
        // These are warnings only; generation continues.
        if (containsSpecialCharacters(options))
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("SelectBuilder.SelectData_contains_special_characters")); //$NON-NLS-1$
        if (containsSpecialCharacters(selectedValues))
            builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("SelectBuilder.SelectedValues_contains_special_characters")); //$NON-NLS-1$
        
        // Old way used a singular selected value. Still support that if no
        // value is entered for the new multiple selected values.
        if (selectedValues == null || selectedValues.length() == 0) {
            // The legacy single Value input is used only when SelectedValues is empty.
            selectedValues = getBuilderInputs().getString("Value", ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        selectedValues = ReferenceGenerator.convertMultipleInputReference(selectedValues);

        // Use the lookup table if one is selected
        String lookupTableName = getBuilderInputs().getString("LookupTable", null); //$NON-NLS-1$
        // Any lookup table other than "None" (case-insensitive) replaces Options, TextKey and
        // ValueKey. For example, table "States" gives "${MethodCall/StatesGetLookupTable}" and
        // "${MethodCall/StatesGetLabelTagName}". A missing method only causes a warning.
        if (lookupTableName != null && !lookupTableName.equalsIgnoreCase(STATICS.MANUAL)) {
            String getLookupTableMethod = StringUtil.strcat(lookupTableName, "GetLookupTable"); //$NON-NLS-1$
            if (webApp.getMethod(getLookupTableMethod) == null)
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("SelectBuilder.LU_not_found")); //$NON-NLS-1$
            options = StringUtil.strcat("${MethodCall/", getLookupTableMethod, "}"); //$NON-NLS-1$ //$NON-NLS-2$
            textKey = StringUtil.strcat("${MethodCall/", lookupTableName, "GetLabelTagName", "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            valueKey = StringUtil.strcat("${MethodCall/", lookupTableName, "GetValueTagName", "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        // Convert references to JSP expressions
        options = generateIndirectReference(options, "Object");

        // Merge runtime content with design time content
        if (pageOptions != null) {
            String method = "com.valvatia.methods.CollectionUtil.getMergedIterator("; //$NON-NLS-1$
            // This yields getMergedIterator("<escaped page options>", null, <options expression>,
            // null). The page options sit inside a Java string literal, which is why they were
            // escaped.
            options = StringUtil.strcat(method, "\"", pageOptions, "\", null, ", options, ", null)");   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        textKey = generateIndirectReference(textKey, "String"); //$NON-NLS-1$
        valueKey = generateIndirectReference(valueKey, "String"); //$NON-NLS-1$
        
        boolean multiple = getBuilderInputs().getBoolean("Multiple", false); //$NON-NLS-1$
        
        if (multiple) {
            // Java method expects String or Object so don't convert the generated reference to a string.
            selectedValues = generateIndirectReference(selectedValues, "Object"); //$NON-NLS-1$
        } else {
            selectedValues = generateIndirectReference(selectedValues, "String"); //$NON-NLS-1$
        }

        String clsName = "com.valvatia.methods.SelectOptions"; //$NON-NLS-1$
        // The opening "{" is closed by the "<% } %>" element added last, so the generated variable
        // named by id stays local to this block.
        String beanDecl = StringUtil.strcat("<% { ", clsName, " ", id, " = new ", clsName, "(); %>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        select.addChildElement(XmlUtil.createRawTextElement(beanDecl));
        String setProp = StringUtil.strcat("<% ", id, ".setSourceList(", options, "); %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        select.addChildElement(XmlUtil.createRawTextElement(setProp));
        if (textKey != null && textKey.length() > 0) {
            setProp = StringUtil.strcat("<% ", id, ".setTextKey(", textKey, "); %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            select.addChildElement(XmlUtil.createRawTextElement(setProp));
        }
        if (valueKey != null && valueKey.length() > 0) {
            setProp = StringUtil.strcat("<% ", id, ".setValueKey(", valueKey, "); %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            select.addChildElement(XmlUtil.createRawTextElement(setProp));
        }
        // setMultiSelect is always emitted, even when multiple is false.
        setProp = StringUtil.strcat("<% ", id, new StringBuffer().append(".setMultiSelect(").append(multiple).append("); %>").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        select.addChildElement(XmlUtil.createRawTextElement(setProp));
        if (selectedValues != null && selectedValues.length() > 0) {
            setProp = StringUtil.strcat("<% ", id, ".setSelectedValues(", selectedValues, "); %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            select.addChildElement(XmlUtil.createRawTextElement(setProp));
        }
        boolean removeDups = getBuilderInputs().getBoolean("RemoveDuplicateOptions", false); //$NON-NLS-1$
        setProp = StringUtil.strcat("<% ", id, new StringBuffer().append(".setRemoveDuplicateOptions(").append(removeDups).append("); %>").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        select.addChildElement(XmlUtil.createRawTextElement(setProp));

        // Writes the generated option list inside the select element at runtime.
        String getOpts = StringUtil.strcat("<%= ", id, ".getOptionList() %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        select.addChildElement(XmlUtil.createRawTextElement(getOpts));
        select.addChildElement(XmlUtil.createRawTextElement("<% } %>")); //$NON-NLS-1$        
        
        // Render as a select element
        select.setName("select"); //$NON-NLS-1$
        // Only the multiple case sets the attribute; a single select has no multiple attribute.
        if (multiple)
            select.setAttribute("multiple", "multiple"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Drops scriptlets and newlines and adds backslash escapes to double quotes
     * 
     * @param xml the serialized options
     * @return the escaped text
     */
    private String escape(String xml) {
        // Doubled capacity covers the worst case where every character is a quote that gains a
        // backslash.
        StringBuffer sb = new StringBuffer(xml.length() * 2);
        boolean inScriptlet = false;
        for (int i = 0; i < xml.length(); i++) {
            char c = xml.charAt(i);
            // Everything from "<%" through "%>" is dropped, delimiters included, and an
            // unterminated scriptlet drops the rest of the text. For example, a<%x%>"b" becomes
            // a\"b\".
            if (inScriptlet) {
                // Move out of scriptlet on '%' followed by '>'
                if (c == '%' && i < xml.length() - 1 && xml.charAt(i + 1) == '>') {
                    inScriptlet = false;
                    i++;
                }
            } else {
                // (Do not enter scriptlet if '<' not followed by '%'
                if (c == '<' && i < xml.length() - 1 && xml.charAt(i + 1) == '%') {
                    inScriptlet = true;
                    i++;
                } else {
                    // In normal mode. Discard newlines.
                    if (c != '\n' && c != '\r') {
                        // Add escape character for double quotes and backslashes.
                        if (c == '"' || c == '\\')
                            sb.append("\\"); //$NON-NLS-1$
                        // Both '\n' and '\r' are discarded.
                        sb.append(c);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Create a new instance
     * 
     * @return New instance
     */
    public Object newInstance() {
        return new SelectBuilder();
    }

    /**
     * MANUAL ("None") means no lookup table is used.
     */
    interface STATICS extends Select.BuilderStaticValues {
        String MANUAL = "None";         //$NON-NLS-1$
    }
}
