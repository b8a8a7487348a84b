/*
 * Generates Java source that copies submitted inputs back into web app variables, and builds the
 * ${...} reference strings that leaves and containers read from. constructSaveDataMethod wraps the
 * children's save code in a block that declares variables, an optional runtime and, in Page mode,
 * the error list. addDataSaveCode emits, per container, code that fetches or creates the target
 * XML variable and indents the children's code beneath it. Leaf assignments are handed to the leaf
 * types, which write their own storage code.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.StringUtil;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.util.ReferenceGenerator;

public class WebAppDataSourceManager extends AbstractDataSourceManager {

    public boolean addDataSaveCode(Container container, CodeGenerationContext context,
                       String dataRootName, String requestInputsSuffix) {
        
        boolean result = false;
        // In page generation, hidden containers are not saved.
        if (! "Page".equalsIgnoreCase(context.getGenerationMode()) || container.getDisplayMode() != DataDefinitionElement.DISPLAY_NONE)
        {
            // A data-transparent container declares no variable of its own. Its children's code
            // goes straight into the buffer with the caller's root name and suffix, and empty
            // child code means nothing was generated.
            boolean isDataTransparent = container.getBooleanProperty("IsDataTranparentContainer", false);
            if (isDataTransparent) {
                String childrenCode = container.getChildrenDataSaveCode(context, dataRootName, requestInputsSuffix);
                if ((childrenCode != null) && (childrenCode.length() != 0)) {
                    result = true;
                    context.getBuffer().append(childrenCode);
                }
            } else {
                result = addDataSaveCodeForNormalContainer(container, context, dataRootName, requestInputsSuffix);
            }
        }
        return result;
    }
    
    protected boolean addDataSaveCodeForNormalContainer(Container container, CodeGenerationContext context,
                                                        String dataRootName, String requestInputsSuffix) {
        boolean result = false;
        // The data source may be a node in the variable "ROOT/PROD1" or something like "PROD1"
        // We need to construct the top node of the file -- the XMLData node.
        String drn = container.getDataSourceString();
        // Strips the 10-character "Variables/" prefix when present.
        if (drn.startsWith("Variables/")) {
            drn = drn.substring(10);
        }
        String varName = drn;
        String xpath = null;
        String topNode = container.getName();
        // For example, "Variables/ROOT/PROD1/ITEM" gives varName ROOT, xpath PROD1/ITEM, topNode
        // PROD1 and drn ITEM, the local variable name used in the generated code. A source with no
        // slash keeps varName as drn, xpath null and topNode as the container name.
        int pos = drn.indexOf('/');
        if (pos != -1) {
            varName = drn.substring(0, pos);
            xpath = drn.substring(pos+1);
            topNode = xpath;
            pos = xpath.indexOf('/');
            if (pos != -1) {
                topNode = xpath.substring(0, pos);
            }

            pos = drn.lastIndexOf('/');
            drn = drn.substring(pos+1);
        }
        // Children are given drn as root name to match the local variable declared below. Only
        // null suppresses output; an empty string still emits the setup.
        String childrenCode = container.getChildrenDataSaveCode(context, drn, null);
        if (childrenCode != null) {
            StringBuffer buffer = context.getBuffer();
            // The generated code loads the variable, creates it with topNode as its root and
            // stores it back if absent, then moves to the xpath node with createPath.
            buffer.append("\nIXml ");
            buffer.append(drn);
            buffer.append(" = variables.getXml(\"");
            buffer.append(varName);
            buffer.append("\");\n");
            buffer.append("if (");
            buffer.append(drn);
            buffer.append(" == null) {\n");
            buffer.append("  ");
            buffer.append(drn);
            buffer.append(" = XmlUtil.create(\"");
            buffer.append(topNode);
            buffer.append("\");\n");
            buffer.append("  variables.setXml(\"");
            buffer.append(varName);
            buffer.append("\", ");
            buffer.append(drn);
            buffer.append(");\n");
            buffer.append("}\n");
            if (xpath != null) {
                buffer.append("  ");
                buffer.append(drn);
                buffer.append(" = ");
                buffer.append(drn);
                buffer.append(".createPath(\"");
                buffer.append(xpath);
                buffer.append("\");\n");
            }
            // Clearing children and attributes is emitted only in Page mode and only when the
            // container requests it. It follows createPath, so only the target node is cleared.
            if (container.getClearVariableBeforeSaving() && "Page".equalsIgnoreCase(context.getGenerationMode())) {
                buffer.append( drn);
                buffer.append( ".removeChildren();\n");
                buffer.append("  XmlUtil.removeAttributes(");
                buffer.append( drn);
                buffer.append( ");\n");
            }
            buffer.append(context.indent(childrenCode));
            result = true;
        }
        return result;
}

    protected void addAssignmentCode(Leaf leaf, StringBuffer buffer,
                                     String dataRootName, String valueStr) {
        // Supports only ShallowXmlVariableReference and BeanLeaf, each writing its own assignment;
        // any other leaf throws, with its class and name in the message.
        if (leaf instanceof ShallowXmlVariableReference) {
            ((ShallowXmlVariableReference)leaf).addAssignmentCode(buffer, dataRootName, valueStr);
        } else if (leaf instanceof BeanLeaf) {
            ((BeanLeaf)leaf).addAssignmentCode(buffer, dataRootName, valueStr);
        } else {
            throw new UnsupportedOperationException(
                    Messages.getString("WebAppDataSourceManager.WebAppCodeGenerator_trying_to_generate_code_for_a_Leaf_that_is_not_a_ShallowXmlVariableReference_or_BeanLeaf_-__16") +
                    leaf.getClass().getName() + "  " + leaf.getName()
            );
        }
    }
    
    public boolean constructSaveDataMethod(PageReference pageReference, CodeGenerationContext context,
                           String postSaveAction)
    {
        boolean result = false;
        // saveData method
        // First determine if it really has anything to do
        String childrenCode = pageReference.getChildrenDataSaveCode(context, null, null);
        // Null child code means nothing to save, so no block is emitted and false is returned.
        if (childrenCode != null) {
            StringBuffer buffer = context.getBuffer();
            String errorVariable = PageReference.getErrorVariableName(pageReference, true);
            
            buffer.append("{\n");
        buffer.append("  String str;\n");
        buffer.append("  Variables variables = webAppAccess.getVariables();\n");
            // limit creation of a runtime object to those needing it.
            if (childrenCode.indexOf("runtime") != -1) {
                buffer.append("  PageAutomationRuntime runtime = new PageAutomationRuntime(webAppAccess);\n");
            }
            // Page mode fetches the error list stored under the page's error variable and clears
            // it before the child code runs. A later hasMessages check therefore sees only this
            // save's messages.
            if ("Page".equalsIgnoreCase(context.getGenerationMode())) {
            buffer.append("  IInputFieldFormatter formatter;\n");
            // don't show errors from before, but no need to delete the string from the variables
            buffer.append("    PageAutomationMessages errors = (PageAutomationMessages)webAppAccess.getVariables().getObject(\"");
              buffer.append(errorVariable);
              buffer.append("\");\n");
              buffer.append("    errors.clear();\n");
              buffer.append(childrenCode);
                
            // put out PostValidationMethod
                if (postSaveAction != null && postSaveAction.length() != 0) {
                    // With SkipPostSaveMethodIfErrors set, the post-save method runs only if the
                    // child code added no messages. Either way, its returned string is added to
                    // errors.
                    boolean skipIfErrors = pageReference.getBooleanProperty("SkipPostSaveMethodIfErrors", false);
                    // Add check if we want to skip the post save method if there are already errors
                    if (skipIfErrors) {
                        buffer.append( "\n");
                        buffer.append( "    if (!errors.hasMessages()) {\n");
                        buffer.append( "        String validationMethodResult = (String)webAppAccess.callMethod(\"");
                        buffer.append( postSaveAction);
                        buffer.append( "\");\n");
                        buffer.append( "        errors.addMessage(null, validationMethodResult);\n");
                        buffer.append( "    }\n");
                    } else {
                        buffer.append( "\n    String validationMethodResult = (String)webAppAccess.callMethod(\"");
                        buffer.append( postSaveAction);
                        buffer.append( "\");\n");
                        buffer.append( "    errors.addMessage(null, validationMethodResult);\n");
                    }
                }
        } else if ("InitialValue".equalsIgnoreCase(context.getGenerationMode())) {
            String initWhen = (String)context.getProperty("InitializeInputsWhen");
            // With OnPageLoad, child code runs only while the error list is empty; any other
            // InitializeInputsWhen value emits the child code unguarded.
            if (initWhen != null && initWhen.equalsIgnoreCase("OnPageLoad")) {
                buffer.append("  PageAutomationMessages errors = (PageAutomationMessages)webAppAccess.getVariables().getObject(\"");
                buffer.append(errorVariable);
                buffer.append("\");\n  if (!errors.hasMessages()) {\n");
            buffer.append(context.indent(childrenCode));
                buffer.append("  }\n");
            } else {
            buffer.append(childrenCode);
            }
        }
          // In modes other than Page and InitialValue the block holds only the declarations, yet
          // result is still true.
          buffer.append("}");
            result = true;
        }
        return result;
    }
    
    protected String getStandardAppliedDataSourceString(Element element) {
        String result = element.getDataSourceString();
        // A source accepted by startsWithLegalRefType, say S, becomes "${S}"; null and other
        // strings pass through unchanged.
        if (result != null && ReferenceGenerator.startsWithLegalRefType(result)) {
            result = StringUtil.strcat("${", result, "}");
        }
        return result;
    }

    protected String getLeafAppliedDataSourceString(Leaf leaf) {
        String result = null;
        // Checks run in order: a special counter reads its parent's counter variable, then
        // repeated leaves, then unformatted leaves, and finally formatted ones.
        if (leaf.isSpecialCounter) {
            result = getAppliedCounterVarString( leaf.getParent());
        } else if (leaf.isRepeated()) {
            // it is a repeated leaf.  Create a comma separated list of buffers.
            String parentExpr = leaf.getParent().getAppliedDataSourceString();
            // convert from Java to XMLData -- it is a string now, not an object
            parentExpr = leaf.getWebApp().generateIndirectReference(parentExpr, "XMLData");
            // The parent reference, converted to XMLData form, goes to buildCommaSeparatedList
            // together with the leaf's data source extension.
            result = StringUtil.strcat("${Java/com.valvatia.builderutilities.PageAutomationRuntime.buildCommaSeparatedList(", 
                                       parentExpr, ", \"", leaf.getDataSourceExtension(), "\")}");
        } else if (leaf.formatExpr == null) {
            result = getStandardAppliedDataSourceString(leaf);
        }
        else {
            // note that the formatExpr is Java code
            String value = getStandardAppliedDataSourceString(leaf);
            value = leaf.getWebApp().generateIndirectReference(value, "String");
            // The formatter is fetched at runtime from the variable named by formatterVariable,
            // and formatExpr is inserted verbatim as the call's second argument.
            result = StringUtil.strcat("${Java/((com.valvatia.methods.IInputFieldFormatter)webAppAccess.getVariables().getObject(\"", 
                                       leaf.formatterVariable, "\")).format(JSPSupport.stringValue(", value, ", false), ", 
                                       leaf.formatExpr,
                                       ")}");
        }
        return result;
    }

    public String getAppliedCounterVarString(Container container) {
        // For example, a counter variable named RowCount gives "${Variables/RowCount}".
        return StringUtil.strcat("${Variables/", container.getCounterVarName(), "}");
    }
    
    public String extendNameMorphSuffix(Container container, String nameMorphSuffix){
        // Appends an underscore and the counter reference, so suffix "_a" with counter c gives
        // "_a_${Variables/c}" and generated names carry the current counter value.
        nameMorphSuffix = StringUtil.strcat( nameMorphSuffix, "_${Variables/", container.getCounterVarName(), "}");
        return nameMorphSuffix;
    }
}
