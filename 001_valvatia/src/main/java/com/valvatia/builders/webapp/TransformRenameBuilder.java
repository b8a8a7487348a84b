package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

/**
 * Generates a "<Name>CallRename" method that returns the helper's renameElements result, together
 * with a hidden helper variable.
 */
public class TransformRenameBuilder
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
        //input parameters
        String name = builderInputs.getString(Constants.Name, "");
        String varName =
                builderInputs.getString(Constants.Variable, "");
        String elemToRename =
                builderInputs.getString(Constants.ElementToRename, "");
        String newElementName =
                builderInputs.getString(Constants.NewElementName, "");
        String targetVar = builderInputs.getString(Constants.TargetVariable, "");

        // For example, Name "cust" gives method "custCallRename", which looks up variable
        // "custRenameHelper" into local "custHelper".
        Method m = outputWebApp.addMethod(name + "CallRename");
        StringBuffer sb = new StringBuffer("{");        
        sb.append("com.valvatia.builders.webapp.methods.TransformRenameHelper ");
        sb.append(name);
        sb.append("Helper=(");
        sb.append("com.valvatia.builders.webapp.methods.TransformRenameHelper");
        sb.append(")webAppAccess.getVariables().getVariable(");
        sb.append("\""+name+"RenameHelper\").getValue();\n");
        sb.append("return ");
        sb.append(name).append("Helper.renameElements(webAppAccess,");
        // The four inputs are baked in as quoted Java string literals without escaping, so they
        // must not contain quotes or backslashes.
        sb.append("\"").append(varName).append("\",");
        sb.append("\"").append(elemToRename).append("\",");
        sb.append("\"").append(newElementName).append("\",");
        sb.append("\"").append(targetVar).append("\");\n");
        sb.append("}");
        m.setBody(sb.toString());
        // The return type must stay IXml because the body returns the result of renameElements.
        m.setReturnType("IXml");

        //generate the helper based from the input
        makeHelper(builderInputs, outputWebApp);
    }

    //generate the helper based from the input
    private void makeHelper(BuilderInputs bi, WebApp wa){
        // This must match the "<Name>RenameHelper" lookup in the generated body.
        String name = bi.getString(Constants.Name, "") + "RenameHelper";
        // No helper properties are set here, because the rename arguments are passed to
        // renameElements on each call instead.
        new BuilderHelperUtil(wa, name, "com.valvatia.builders.webapp.methods.TransformRenameHelper", bi);
        
        //set helper to be hidden
        wa.getVariable(name).setHidden(true);
    }

    /**
     * A constants interface consisting of important constants for this builder.
     * This keeps form knowledge encapsulated within the builder.
     *
     */
    public static interface Constants
    {
        public static final String Name = "Name";
        public static final String Variable = "Variable";
        public static final String ElementToRename = "ElementToRename";
        public static final String NewElementName = "NewElementName";
        public static final String TargetVariable = "TargetVariable";

        //not used by this builder
        public static final String GenerateNewSchema = "GenerateNewSchema";
        public static final String NewSchemaName = "NewSchemaName";

    }
}
