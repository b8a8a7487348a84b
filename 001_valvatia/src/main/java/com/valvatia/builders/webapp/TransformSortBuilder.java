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

/**
 * Generates "<Name>CallSort", an optional "<Name>CallReverseSort" and a hidden "<Name>GetSortMap"
 * method, all backed by one hidden helper variable.
 */
public class TransformSortBuilder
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

        // Create the helper
        makeHelper(builderInputs, outputWebApp);

        // Build CallSort Method (Invokes the helper's sort engine)
        Method m = outputWebApp.addMethod(name + "CallSort");
        // The body looks up the helper variable "<Name>SortHelper", which makeHelper above has
        // already added.
        StringBuffer sb = new StringBuffer("{");

        sb.append("com.valvatia.builders.webapp.methods.TransformSortHelper ");
        sb.append(name);
        sb.append("Helper=(");
        sb.append("com.valvatia.builders.webapp.methods.TransformSortHelper");
        sb.append(")webAppAccess.getVariables().getVariable(");
        sb.append("\""+name+"SortHelper\").getValue();\n");

        sb.append(name).append("Helper.invoke(webAppAccess);");
        sb.append("}");
        m.setBody(sb.toString());
        m.setReturnType("void");

        // BUILD ReverseSort Method (Only if called for in the dialog)
        if (builderInputs.getBoolean(Constants.ReverseSortMethod, false)) {
            // This method exists only when ReverseSortMethod is true. A missing input defaults to
            // false, so no method is added.
            Method m3 = outputWebApp.addMethod(name+"CallReverseSort");
            m3.setReturnType("void");

            // A fresh buffer is needed so this body does not repeat the CallSort code.
            sb = new StringBuffer("{\n");

            sb.append("com.valvatia.builders.webapp.methods.TransformSortHelper ");
            sb.append(name);
            sb.append("Helper=(");
            sb.append("com.valvatia.builders.webapp.methods.TransformSortHelper");
            sb.append(")webAppAccess.getVariables().getVariable(");
            sb.append("\""+name+"SortHelper\").getValue();\n");

            sb.append(name).append("Helper.reverseSort(webAppAccess);");
            sb.append("}");

            m3.setBody(sb.toString());
        }

        //Build GetSortMap Method
        Method m2 = outputWebApp.addMethod(name+"GetSortMap");
        // The map goes from each element reference to its CompareType. If two rows name the same
        // Element, the later row's put replaces the earlier one.
        m2.setReturnType("java.util.HashMap");
        m2.setHidden(true);

        sb = new StringBuffer("{");

        sb.append("java.util.HashMap ret=new HashMap();\n");
        
        IXml sortBy = builderInputs.getXml(Constants.SortBy, null);
        Iterator rows = (sortBy == null) ? Collections.emptyList().iterator() : sortBy.getChildren("Row").iterator();
        IXml row = null;
        while (rows.hasNext()) {
            row = (IXml)rows.next();
            sb.append("ret.put(");
            // Element is an indirect reference. CompareType is written as a quoted literal without
            // escaping.
            sb.append(outputWebApp.generateIndirectReference(row.getText("Element"), "String"));
            sb.append(",\"");
            sb.append(row.getText("CompareType"));
            sb.append("\");\n");
        }
        sb.append("return ret;\n}");
        m2.setBody(sb.toString());
    }

    
    //generate the helper based from the input
    private void makeHelper(BuilderInputs bi, WebApp wa){
        // This must give the same "<Name>SortHelper" string that the generated methods look up.
        String name = bi.getString(Constants.Name, null);
        name = name + "SortHelper";
        BuilderHelperUtil h = new BuilderHelperUtil(wa, name, "com.valvatia.builders.webapp.methods.TransformSortHelper", bi);
        bi.getString(Constants.Name,"");

        //simple properties
        h.setHelperProperty( Constants.Name );
        h.setHelperProperty( Constants.InputType );

        //String indirect properties
        h.addIndirectReference(Constants.TargetVariable, "String");
        h.addIndirectReference(Constants.Variable, "String");
        h.addIndirectReference(Constants.BeanClassName, "String");
        
        // SortBy is also stored on the helper as a property, alongside the generated GetSortMap.
        h.setHelperProperty(Constants.SortBy);

        h.addIndirectReference(Constants.VariableElement, "String");

        //set helper to be hidden
        wa.getVariable(name).setHidden(true);
    }
    
    /**
     * A constants interface consisting of important constants for this builder.
     * This keeps term knowledge encapsulated within the builder.
     *
     */
    public static interface Constants {
        public static final String Name = "Name";
        public static final String Variable = "Variable";
        public static final String VariableElement = "VariableElement";
        public static final String BeanClassName = "BeanClassName";
        public static final String SortBy = "SortBy";
        public static final String TargetVariable = "TargetVariable";
        public static final String InputType = "InputType";
        public static final String ReverseSortMethod = "ReverseSortMethod";
    }
}
