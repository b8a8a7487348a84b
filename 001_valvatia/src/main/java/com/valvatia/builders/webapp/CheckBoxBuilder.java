/*
 * Turns a page element into one checkbox whose markup is produced at request time by a
 * CheckBoxButtonMethods object that JSP scriptlets create and configure. handleControl reads its
 * inputs through the base class's page-indirect helpers and warns when any of them contain special
 * characters. At design time it records the element's page location in a comma-separated page
 * property, so a second checkbox builder on the same location raises a warning. It then replaces
 * the element's children with a hidden INPUT holding the default value and a SPAN of scriptlets,
 * and renames the element to a SPAN whose name gets a "_wrapper" suffix.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;

import java.util.StringTokenizer;

public class CheckBoxBuilder
        extends
            BaseWebAppControlBuilder implements IExemplar {
    /**
     * Page property key whose value is the comma-separated list of page locations already claimed
     * by checkbox builders on that page.
     */
    public static final String CHECKBOX_PROPERTY = "checkBoxProperty";

    protected void handleControl(Page page,
            IXml element) {
        // An empty DefaultValue falls back to the Value input, and both default to "".
        String defaultValue = getPageIndirectInput("DefaultValue", "");
        if (defaultValue == null
                || defaultValue.length() == 0) {
            defaultValue = getPageIndirectText("Value", "");
        }
        // Null when the input is unset; further down it falls back to the element's own name
        // attribute.
        String elementName = builderInputs.getString("DynamicControlName", null);

        // The duplicate-location bookkeeping and variable lookup run only at design time, but the
        // markup below is built in every case.
        if (genContext.isDesignTime()) {
            String thisPageLocation = element.getAttribute("name");
            // The first checkbox on a page seeds the list with its own location.
            if (page.getProperty(CHECKBOX_PROPERTY) == null) {
                page.putProperty(CHECKBOX_PROPERTY, thisPageLocation);
            } else {
                String checkBoxList = (String) page
                        .getProperty(CHECKBOX_PROPERTY);
                boolean isDuplicate = false;
                // The list is split on commas and each token is compared exactly; for a list "a,b"
                // and location "b" a warning is added and the list is left as it is.
                for (StringTokenizer t = new StringTokenizer(checkBoxList,
                        ","); t.hasMoreElements();) {
                    if (t.nextToken().equals(thisPageLocation)) {
                        isDuplicate = true;
                        this.builderCall.addMessage(
                                BuilderCall.SEVERITY_WARNING,
                                Messages
                                        .getString("CheckBoxBuilder.This_BuilderCall_overwrites_the_effect_of_another_BuilderCall.__(This_may_be_intentional,_in_which_case_this_warning_can_be_ignored.)_4")); //$NON-NLS-1$
                    }
                }
                // A new location is appended, so the list grows from "a" to "a,b".
                if (!isDuplicate) {
                    checkBoxList = checkBoxList + "," + thisPageLocation;
                    page.putProperty(CHECKBOX_PROPERTY, checkBoxList);
                }
            }

            // This applies only when no explicit control name is given and the default is a
            // "${Variables/...}" reference.
            if (elementName == null
                    && defaultValue != null
                    && defaultValue.startsWith("${Variables/")) {
                // 12 is the length of "${Variables/", and the variable name ends at whichever of
                // '}' or '/' comes first; "${Variables/Order/Paid}" gives "Order/Paid}", with '/'
                // at 5 before '}' at 10, so the name is "Order".
                String vName = defaultValue.substring(12);
                int pos = vName.indexOf('}');
                int pos2 = vName.indexOf('/');
                if (pos2 != -1 && pos2 < pos) {
                    pos = pos2;
                }
                // pos is -1 only when there is no '}', because a '/' then never counts as earlier,
                // so a reference without a closing brace is skipped.
                if (pos != -1) {
                    vName = vName.substring(0, pos);
                    Variable variable = vName == null
                            ? null
                            : this.webApp.getVariable(vName);
                    if (variable != null) {
                        String prop = (String) variable
                                .getProperty("valvatia.isRepeatedRegionLoopVariable");
                        if ("true".equalsIgnoreCase(prop))
                            ;
                    }
                }
            }
        }

        // The Name input becomes a Java local variable in the generated scriptlets, defaulting to
        // "checkbox".
        String id = getBuilderInputs().getString("Name", "checkbox");
        
        String checkedValue = getPageIndirectInput("CheckedValue", "true");
        String uncheckedValue = getPageIndirectInput(
                "UncheckedValue", "false");
        String text = getPageIndirectInput("Text", "");
        String extraData = getPageIndirectInput("ExtraData",
                "");
        String disabledValue = getPageIndirectInput("RenderDisabled",
                "");

        // These checks only add warnings; the values are still used unchanged below.
        if (containsSpecialCharacters(text))
            this.builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages
                    .getString("CheckBoxBuilder.Label_contains_special_characters")); //$NON-NLS-1$
        if (containsSpecialCharacters(defaultValue))
            this.builderCall.addMessage(
                    BuilderCall.SEVERITY_WARNING,
                    Messages
                            .getString("CheckBoxBuilder.DefaultValue_contains_special_characters")); //$NON-NLS-1$
        if (containsSpecialCharacters(checkedValue))
            this.builderCall.addMessage(
                    BuilderCall.SEVERITY_WARNING,
                    Messages
                            .getString("CheckBoxBuilder.CheckedValue_contains_special_characters")); //$NON-NLS-1$
        if (containsSpecialCharacters(uncheckedValue))
            this.builderCall.addMessage(
                    BuilderCall.SEVERITY_WARNING,
                    Messages
                            .getString("CheckBoxBuilder.UncheckedValue_contains_special_characters")); //$NON-NLS-1$

        
        // initialize and configure the checkbox button
        final IXml xmlSpan = XmlUtil.create("SPAN");
        // The opening brace scopes the declared variable, so two checkboxes with the same Name on
        // one page do not clash; the block is closed at the end.
        xmlSpan.addCDATASection("<% { %>");
        final String clsName = "com.valvatia.builders.webapp.methods.CheckBoxButtonMethods";
        // For Name "agree" this emits "<%
        // com.valvatia.builders.webapp.methods.CheckBoxButtonMethods agree = new
        // com.valvatia.builders.webapp.methods.CheckBoxButtonMethods(); %>".
        String beanDecl = StringUtil.strcat("<% ", clsName, " ", id,
                " = new ", clsName, "(); %>\n");
        xmlSpan.addCDATASection(beanDecl);
        if (elementName == null || elementName.length() == 0) {
            // Fall back to the page location as the form name.
            elementName = element.getAttribute("name");
        }
        if (elementName != null && elementName.length() > 0) {
            // The control name is turned into a String-typed Java expression through the web app,
            // so it can be an indirect reference rather than a literal.
            String inputName = webApp.generateIndirectReference(elementName,
                    "String");
            String setProp = StringUtil.strcat("<% ", id, ".setName(",
                    inputName, "); %>");
            xmlSpan.addCDATASection(setProp);
        }
        // An empty default emits no setDefaultValue call at all.
        if (defaultValue != null && defaultValue.length() > 0) {
            // The default is emitted when it matches the checked or unchecked value, ignoring
            // case, or when any of the three is a JSP expression that cannot be compared at build
            // time. A default of "TRUE" with checked value "true" is emitted, while "yes" only
            // produces the warning.
            if (!defaultValue.startsWith("<%") && !checkedValue.startsWith("<%") 
                    && !uncheckedValue.startsWith("<%") && 
                    !defaultValue.equalsIgnoreCase(checkedValue)
                    && !defaultValue.equalsIgnoreCase(uncheckedValue)) {
                this.builderCall
                        .addMessage(
                                BuilderCall.SEVERITY_WARNING,
                                Messages
                                        .getString("CheckBoxBuilder.Default_value_does_not_match_checked_or_unchecked_value_and_thus_is_not_being_added_to_the_page._36")); //$NON-NLS-1$
            } else {
                // Each value passes through getJavaFromJSP before it is used as the setter's
                // argument.
                String setProp = StringUtil.strcat("<% ", id,
                        ".setDefaultValue(", getJavaFromJSP(defaultValue), "); %>");
                xmlSpan.addCDATASection(setProp);
            }
        }
        // Every setter below is emitted only when its input is non-empty, so an unset input leaves
        // the object's own default in place.
        if (checkedValue != null && checkedValue.length() > 0) {
            String setProp = StringUtil.strcat("<% ", id, ".setCheckedValue(",
                    getJavaFromJSP(checkedValue), "); %>");
            xmlSpan.addCDATASection(setProp);
        }
        if (uncheckedValue != null && uncheckedValue.length() > 0) {
            String setProp = StringUtil.strcat("<% ", id,
                    ".setUncheckedValue(", getJavaFromJSP(uncheckedValue), "); %>");
            xmlSpan.addCDATASection(setProp);
        }
        if (text != null && text.length() > 0) {
            String setProp = StringUtil.strcat("<% ", id, ".setText(",
                    getJavaFromJSP(text), "); %>");
            xmlSpan.addCDATASection(setProp);
        }
        if (extraData != null && extraData.length() > 0) {
            String setProp = StringUtil.strcat("<% ", id, ".setExtraData(",
                    getJavaFromJSP(extraData), "); %>");
            xmlSpan.addCDATASection(setProp);
        }
        if (!StringUtil.isEmpty(disabledValue)) {
            String setProp = StringUtil.strcat("<% ", id, ".setDisabledValue(",
                    getJavaFromJSP(disabledValue), "); %>");
            xmlSpan.addCDATASection(setProp);
        }
        // The "<%=" expression writes the checkbox markup produced by the object into the page
        // output.
        String getCheckBox = StringUtil.strcat("<%= ", id, ".getCheckBox() %>");
        xmlSpan.addCDATASection(getCheckBox);
        xmlSpan.addCDATASection("<% } %>");

        // Turn the element into a wrapper span holding a hidden input and the checkbox.
        element.removeChildren();
        element.setName("SPAN");
        IXml hidden = element.addChildElement("INPUT");
        hidden.setAttribute("type", "hidden");
        hidden.setAttribute("value", defaultValue);
        // The name is read before it is overwritten, so a location named "agree" becomes
        // "agree_wrapper".
        String tagName = element.getAttribute("name");
        String wrapperName = StringUtil.strcat(tagName, "_wrapper");
        element.setAttribute("name", wrapperName);
        hidden.setAttribute("name", getPageIndirectInput(elementName, elementName));
        // The scriptlet span is appended after the hidden input, so the hidden field comes before
        // the checkbox in the output.
        element.addChildElement(xmlSpan);
    }

    /**
     * Returns a fresh builder for the IExemplar contract.
     */
    public Object newInstance() {
        return new CheckBoxBuilder();
    }
}
