/*
 * Renders a list of checkboxes, one per item of a runtime list, as an HTML table whose rows or
 * cells come from a JSP while loop. handlePage imports RepeatedRegion and CheckBoxListMethods into
 * the page, and the unqualified class names in handleControl's scriptlets rely on those imports.
 * handleControl turns the inputs into Java expressions and emits, in order, a scriptlet that
 * configures a CheckBoxListMethods object named by the Name input, a scriptlet that opens a loop
 * over DefaultValues, the per-item input and label, and the loop's advance and closing braces.
 * Orientation decides whether each item gets its own row or all items share one row.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.JSPUtils;
import com.valvatia.webapp.util.ReferenceGenerator;

public class CheckBoxGroupBuilder extends BaseWebAppControlBuilder implements
        IExemplar {
    @Override
    protected void handlePage(Page page) {
        // Without these imports the short class names used in the generated scriptlets would not
        // resolve.
        JSPUtils.addImportsDirective(page, "com.valvatia.builders.webapp.methods.RepeatedRegion");
        JSPUtils.addImportsDirective(page, "com.valvatia.builders.webapp.methods.CheckBoxListMethods");
    }

    /**
     * Main driving logic for this builder.
     */
    protected void handleControl(Page page, IXml element) {
        // The id names two generated variables, the list object and id + "Repeat"; the default
        // gives "checkboxlist" and "checkboxlistRepeat".
        String id = getBuilderInputs().getString("Name", "checkboxlist");
        String defaultValues = getBuilderInputs().getString("DefaultValues", "");
        String textKey = getBuilderInputs().getString("TextKey", "");
        String valueKey = getBuilderInputs().getString("ValueKey", "");
        // Only "Selected Value List" and "Value State List" are recognised below; any other value
        // leaves the checkbox input without a name attribute.
        String dataFormat = getBuilderInputs().getString("DataFormat", "Selected Value List");
        String selectedValues = getBuilderInputs().getString("SelectedValues", "");
        // The multiple-input reference is converted before the special-character check, so the
        // warning looks at the converted text.
        selectedValues = ReferenceGenerator
                .convertMultipleInputReference(selectedValues);
        String checkedValue = getBuilderInputs().getString("CheckedValue", "true");
        String uncheckedValue = getBuilderInputs().getString("UncheckedValue", "false");
        String orientation = getBuilderInputs().getString("Orientation", "vertical");
        // The element's name attribute becomes the form field name and is embedded as a quoted
        // literal.
        String name = element.getAttribute("name");

        // Warn about inputs containing special characters.
        if (containsSpecialCharacters(defaultValues)) {
            this.builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages
                    .getString("CheckBoxGroupBuilder.CheckboxListData_contains_special_characters"));
        }
        if (containsSpecialCharacters(selectedValues)) {
            this.builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages
                    .getString("CheckBoxGroupBuilder.SelectedValues_contains_special_characters"));
        }
        if (containsSpecialCharacters(checkedValue)) {
            this.builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages
                    .getString("CheckBoxGroupBuilder.CheckedValue_contains_special_characters"));
        }
        if (containsSpecialCharacters(uncheckedValue)) {
            this.builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages
                    .getString("CheckBoxGroupBuilder.UncheckedValue_contains_special_characters"));
        }

        // Generate indirect references for all appropriate user inputs
        textKey = generateIndirectReference(textKey, "String");
        valueKey = generateIndirectReference(valueKey, "String");
        defaultValues = generateIndirectReference(defaultValues, "Object");
        selectedValues = generateIndirectReference(selectedValues, "Object");
        checkedValue = generateIndirectReference(checkedValue, "String");
        uncheckedValue = generateIndirectReference(uncheckedValue, "String");

        // Now add the controls: First set up the table structure.
        element.setName("table");
        element.setAttribute("cellpadding", "3");
        element.setAttribute("cellspacing", "0");
        element.setAttribute("border", "0");
        IXml xmlTR = null;
        // Any orientation other than exactly "vertical" is treated as horizontal.
        boolean bVertical = orientation.equals("vertical");
        if (bVertical)
            xmlTR = null;
        else {
            // In the horizontal layout one shared row is created, and element is reassigned so
            // that everything added later lands inside that row.
            xmlTR = element.addChildElement("tr");
            // The scriptlets, the loop and its cells all go inside the shared row.
            element = xmlTR;
        }

        // A span for initialization of the list methodobject.
        IXml child = element.addChildElement("HTMLContent");
        // This brace opens a block that the final "<% } %>" closes, so both generated variables
        // are local to this control.
        child.addCDATASection("<% { %>");
        String script = "<% ";
        script = StringUtil.strcat(script, "\nCheckBoxListMethods ", id,
                " = new CheckBoxListMethods();\n");
        // Name and DataFormat are embedded as quoted string literals, while the other inputs are
        // embedded as the expressions built above.
        script = StringUtil.strcat(script, id, ".setName(\"", name, "\");\n");
        script = StringUtil.strcat(script, id, ".setTextKey(", textKey,
                ");\n");
        script = StringUtil.strcat(script, id, ".setValueKey(", valueKey,
                ");\n");
        script = StringUtil.strcat(script, id, ".setDataFormat(\"", dataFormat,
                "\");\n");
        script = StringUtil.strcat(script, id, ".setSelectedValues(",
                selectedValues, ");\n");
        script = StringUtil.strcat(script, id, ".setCheckedValue(",
                checkedValue, ");\n");
        script = StringUtil.strcat(script, id, ".setUncheckedValue(",
                uncheckedValue, ");\n");
        script += " %>";
        child.addCDATASection(script);

        // Set up the repeated region.
        script = "<% ";
        // For id "checkboxlist" this scriptlet declares checkboxlistRepeat, sets its source list
        // to DefaultValues and opens "while (checkboxlistRepeat.hasNext()) {", leaving the loop
        // body open until endRepeat.
        script = StringUtil.strcat(script, "\nRepeatedRegion ", id,
                "Repeat = new RepeatedRegion();\n");
        script = StringUtil.strcat(script, id, "Repeat.setSourceList(",
                defaultValues, ");\n");
        script = StringUtil.strcat(script, "while (", id,
                "Repeat.hasNext()) {\n %>");
        child = element.addChildElement("HTMLContent");
        child.addCDATASection(script);
        // The span holds the markup that is repeated between the loop's opening and closing
        // scriptlets.
        IXml xmlSpan = element.addChildElement("span"); // a place holder

        IXml xmlTD = null;
        // In the vertical layout each iteration emits its own row and cell; in the horizontal
        // layout it emits only a cell inside the shared row.
        if (bVertical) {
            xmlTR = xmlSpan.addChildElement("tr");
            xmlTD = xmlTR.addChildElement("td");
        } else
            xmlTD = xmlSpan.addChildElement("td");
        
        // Add the input.                
        IXml xmlInput = XmlUtil.create("INPUT");
        xmlInput.setAttribute("type", "checkbox");
        // The value is evaluated for each item by passing the region's current item to the list
        // object.
        String value = "<%= " + id + ".getValue("
                + id + "Repeat.getCurrentItem()) %>";
        xmlInput.setAttribute("value", value);
        xmlInput.setAttribute("cellpadding", "3");
        xmlInput.setAttribute("cellspacing", "0");
        xmlInput.setAttribute("border", "0");
        // For value state list, the name is set to 'cb_' + the given name.
        // For selected value list, regular name is given.
        String checkedName = "<%= " + id + ".getCheckedName("
                + id + "Repeat.getCurrentItem()) %>";
        String checkedAttribute = "<%= " + id + ".getCheckedAttribute("
                + id + "Repeat.getCurrentItem()) %>";
        // Both the attribute's name and its value are JSP expressions evaluated for each item, so
        // getCheckedName decides at request time which attribute name is written.
        xmlInput.setAttribute(checkedName, checkedAttribute);
        if (dataFormat.equals("Selected Value List"))
            xmlInput.setAttribute("name", name);
        else if (dataFormat.equals("Value State List")) {
            // In the value-state format the visible checkbox is named "cb_" plus the name, while a
            // hidden input carries the real name with the checked-attribute expression as its
            // value.
            xmlInput.setAttribute("name", "cb_" + name);
            IXml xmlHidden = XmlUtil.create("INPUT");
            xmlHidden.setAttribute("type", "hidden");
            xmlHidden.setAttribute("name", name);
            xmlHidden.setAttribute("value", checkedAttribute);
            xmlTD.addChildElement(xmlHidden);
            // The onclick script comes from getOnClick, given the current loop index as a string.
            String onclick = "<%= " + id + ".getOnClick(String.valueOf("
                    + id + "Repeat.getCurrentIndex())) %>";
            xmlInput.setAttribute("onclick", onclick);
        }
        xmlTD.addChildElement(xmlInput);
        
        // Add the label.
        String label = "<%= " + id + ".getLabel("
                + id + "Repeat.getCurrentItem()) %>";
        // The label text is likewise computed per item, in a span after the input.
        xmlTD.addChildWithText("span", label);

        // All done. Mind the repeated region.
        String endRepeat = StringUtil.strcat("<% ", id, "Repeat.next(); } %>");
        child = element.addChildElement("HTMLContent");
        child.addCDATASection(endRepeat);
        child.addCDATASection("<% } %>");
    }

    public Object newInstance() {
        return new CheckBoxGroupBuilder();
    }
}
