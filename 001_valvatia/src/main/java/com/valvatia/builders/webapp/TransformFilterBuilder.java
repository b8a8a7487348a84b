package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Generates three things for one filter transform: a "<Name>CallFilter" method that runs the
 * helper, a hidden "<Name>setFilterDescriptions" method that reloads the filter rows into the
 * helper, and the hidden helper variable itself.
 */
public class TransformFilterBuilder
    implements WebAppBuilder
{
    /**
     * Entry point for the builder.
     *
     * @param generationContext the context of the current generatiion request.
     * @param outputWebApp the destination web application that will be generated.
     * @param currentBuilderCall description of the current builder invocation
     * @param builderInputs the parameters passed to the builder
     */
    public void doBuilderCall(GenContext generationContext,
                              WebApp outputWebApp,
                              BuilderCall currentBuilderCall,
                              BuilderInputs builderInputs)
    {
        String name = builderInputs.getString(Constants.Name, "");
        builderInputs.getString(Constants.InputType, "");
        builderInputs.getString(Constants.TargetVariable, "");

        // The generated body finds the helper by the variable name "<Name>FilterHelper", which
        // makeHelper creates, so the two suffixes must stay identical. For example, Name "orders"
        // gives method "ordersCallFilter", variable "ordersFilterHelper" and local "ordersHelper".
        Method m = outputWebApp.addMethod(name + "CallFilter");
        StringBuffer sb = new StringBuffer("{");
        sb.append("com.valvatia.builders.webapp.methods.TransformFilterHelper ");
        sb.append(name);
        sb.append("Helper=(");
        sb.append("com.valvatia.builders.webapp.methods.TransformFilterHelper");
        sb.append(")webAppAccess.getVariables().getVariable(");
        sb.append("\""+name+"FilterHelper\").getValue();\n");
        sb.append(name).append("Helper.invoke(webAppAccess);");
        sb.append("}");
        m.setBody(sb.toString());
        m.setReturnType("void");
        
        Method m2 = outputWebApp.addMethod(name+"setFilterDescriptions");
        m2.setReturnType("void");
        m2.setHidden(true);

        StringBuffer sb2 = new StringBuffer("{\n");
        sb2.append("\tcom.valvatia.builders.webapp.methods.TransformFilterHelper");
        sb2.append(" helper=(com.valvatia.builders.webapp.methods.TransformFilterHelper)");
        sb2.append("webAppAccess.getVariables().getVariable(");
        sb2.append("\""+name+"FilterHelper\").getValue();\n");
        // Filters are cleared first so that each call replaces the helper's filter list rather
        // than adding to it.
        sb2.append("\thelper.clearFilters();\n");
        IXml filterBy = builderInputs.getXml(Constants.FilterBy, null);
        // Each FilterBy row becomes one addFilter call, emitted in the rows' document order.
        Iterator rows = (filterBy == null) ? Collections.emptyList().iterator() : filterBy.getChildren("Row").iterator();
        IXml row = null;
        while (rows.hasNext()) {
            row = (IXml)rows.next();
            sb2.append("\thelper.addFilter(");
            // Element and Operand go through generateIndirectReference so they can name runtime
            // values. Operator and CompareBy are written as quoted literals without escaping, so
            // they must not contain quotes or backslashes.
            sb2.append(outputWebApp.generateIndirectReference(row.getText("Element"), "String"));
            sb2.append(",\"");
            sb2.append(row.getText("Operator"));
            sb2.append("\",");
            sb2.append(outputWebApp.generateIndirectReference(row.getText("Operand"),"String"));
            sb2.append(",\"");
            sb2.append(row.getText("CompareBy"));
            sb2.append("\");\n");
        }
        sb2.append("}\n");
        m2.setBody(sb2.toString());
        

        //generate the helper based from the input
        makeHelper(builderInputs, outputWebApp);
    }

    //generate the helper based from the input
    private void makeHelper(BuilderInputs bi, WebApp wa){
        // This must give the same "<Name>FilterHelper" string that the generated method bodies
        // look up.
        String name = bi.getString(Constants.Name, null);
        name = name + "FilterHelper";
        // The getVariable(name) call at the end expects this constructor to have added the helper
        // variable to the web app.
        BuilderHelperUtil h = new BuilderHelperUtil(wa, name, "com.valvatia.builders.webapp.methods.TransformFilterHelper", bi);
        String methodName = bi.getString(Constants.Name,"");

        //simple properties
        h.setHelperProperty( Constants.Name );
        h.setHelperProperty( Constants.InputType );

        //String indirect properties
        h.addIndirectReference(Constants.TargetVariable, "String");
        h.addIndirectReference(Constants.Variable, "String");
        h.addIndirectReference(Constants.BeanClassName, "String");
        
        h.setHelperProperty(Constants.FilterBehavior);
        h.setHelperProperty(Constants.FilterBy);

        h.addIndirectReference(Constants.ElementToFilter, "String");

        IXml filterBy = bi.getXml(Constants.FilterBy, null);
        // With no FilterBy input, no operand references are added.
        if (filterBy != null) {
            List rows = filterBy.getChildren("Row");
            Iterator rowsIter = rows.iterator();
            IXml row = null;
            int i=0;
            while (rowsIter.hasNext()) {
                row = (IXml)rowsIter.next();
                // Ids are numbered from 0 in row order. For example, Name "orders" with three rows
                // gives "orders_operand0", "orders_operand1" and "orders_operand2".
                String id = methodName + "_operand" + String.valueOf(i++);
                h.addIndirectReference(id, row.getText("Operand"), "String");
            }
        }

        //set helper to be hidden
        wa.getVariable(name).setHidden(true);
    }

    /**
     * A constants interface consisting of important constants for this builder.
     * This keeps term knowledge encapsulated within the builder.
     *
     */
    public static interface Constants
    {
        /** String, Name of the transform. */
        public static final String Name = "Name";
        /** String, Type of input (bean or xml). */
        public static final String InputType = "InputType";
        /** String, Member of the WebApp containing data to be filtered. */
        public static final String Variable = "Variable";
        /** String, Item in the Variable to be filtered (if Variable contains a bean). */
        public static final String ElementToFilter = "ElementToFilter";
        /** String, Name of the bean class (if Variable contains a bean). */
        public static final String BeanClassName = "BeanClassName";
        /** String, Define the behavior of the Filter element contained within the transform. */
        public static final String FilterBehavior = "FilterBehavior";
        /** Xml, rows of filter conditions (Element, Operator, Operand, CompareBy). */
        public static final String FilterBy = "FilterBy";
        /** String, Member of the WebApp to stash the resulting transformed data. */
        public static final String TargetVariable = "TargetVariable";
        public static final String ElementTypeMapping = "ElementTypeMapping";
    }
}
