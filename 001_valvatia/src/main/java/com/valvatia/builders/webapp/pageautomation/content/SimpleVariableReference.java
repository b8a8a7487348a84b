/*
 * Represents a leaf bound to a named entry in the Variables store. Its data source points at that
 * entry, and it generates a setValueFromString call for assignment.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.generation.BuilderCall;
import com.valvatia.webapp.WebApp;

/**
 * SimpleVariableReference is a Leaf based on a
 * "simple variable" -- an object in the variables with a string representation.
 */
public class SimpleVariableReference extends Leaf {

    protected String variableName;

    public SimpleVariableReference(WebApp webApp, BuilderCall builderCall,
            Container parent, String name, String type, String variableName)
    {
        super(webApp, builderCall, parent, name, type);
        this.variableName = variableName;
        // Overriding the data source makes the leaf resolve to the variable whatever the leaf's
        // own name, e.g. variableName "qty" gives "Variables/qty".
        this.dataSourceOverride = "Variables/"+variableName;
    }

    /**
     * Keys the assignment by variableName, not the leaf name; dataRootName is unused.
     */
    protected void addAssignmentCode(StringBuffer buffer, String dataRootName,
            String valueStr)
    {
        buffer.append("runtime.setValueFromString(\"");
        buffer.append( this.variableName);
        buffer.append("\", ");
        buffer.append( valueStr);
        buffer.append(");\n");
    }
}
