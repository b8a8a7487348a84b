package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.JavaMethodsGenerator;

import java.lang.reflect.Method;

/**
 * Execute a block of code as a WebApp Control Builder
 *
 */
public class InlineBuilder
    extends JavaMethodsGenerator
    implements WebAppBuilder, WebAppControlBuilder {

    public InlineBuilder() {
        super();
    }

    /**
     * Delegates to the page location variant with no page location.
     */
    public void doBuilderCall(
        GenContext gc,
        WebApp webApp,
        BuilderCall builderCall,
        BuilderInputs builderInputs) {
        // A null page location is passed through unchanged to the generated code.
        doBuilderCall(gc, webApp, builderCall, builderInputs, null);
    }

    /**
     * Cached per builder instance: the class is generated and compiled on the first call only, and
     * later calls reuse it.
     */
    private Object builderInstance = null;
    private String name; // Used in getFileName() so make it global

    /**
     * Execute a block of code.
     */
    public void doBuilderCall(
        GenContext gc,
        WebApp webApp,
        BuilderCall builderCall,
        BuilderInputs builderInputs,
        PageLocation pageLocation) {
        try {
            // Must be set before generate(), because getFileName() reads it while writing and
            // compiling the source.
            name = builderInputs.getString("Name", "IndirectBuilder");

            if (builderInstance == null) {
                builderInstance = generate(gc, webApp, builderInputs);
            }

            // Only the first declared doBuilderCall is invoked, with all five arguments in the
            // generated signature's order.
            Method[] methods = builderInstance.getClass().getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals("doBuilderCall")) {
                    Object[] args =
                        {
                            gc,
                            webApp,
                            builderCall,
                            builderInputs,
                            pageLocation };
                    methods[i].invoke(builderInstance, args);
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, including one thrown inside the generated body, is printed and then
            // rethrown wrapped.
            e.printStackTrace();
            throw new WrappedException(e);
        }
    }

    /**
     * Generate and compile the class for this builder instance.
     */
    public Object generate(
        GenContext gc,
        WebApp webApp,
        BuilderInputs builderInputs)
        throws Exception {
        // At design time the source is always rewritten and recompiled.
        boolean forceCompile = gc.isDesignTime(); // Always force design time

        init(webApp);

        String source = generateSource(webApp, builderInputs);
        writeSource(source, forceCompile);
        compile(forceCompile);

        return instantiate();
    }

    /**
     * Assemble the java source code for this builder.
     */
    private String generateSource(WebApp webApp, BuilderInputs builderInputs)
        throws Exception {
        // the template's default imports (IExemplar, com.valvatia.webapp.*, ...) as for model methods
        getDefaultMethodImports(imports);
        // Get all the import info
        IXml IMPORTS = builderInputs.getXml("Imports", null);

        if (IMPORTS != null) {
            for (IXml imports = IMPORTS.getFirstChildElement();
                imports != null;
                imports = imports.getNextSiblingElement()) {
                String importName = imports.getText();
                if (importName != null && importName != null) {
                    addImport(importName);
                }
            }
        }

        // Assemble the code block.
        String body = builderInputs.getString("Body", "{}");
        // The Body input is pasted as the method body, so it must be a braced block; the default
        // "{}" gives an empty method.
        methods.append("\npublic void doBuilderCall(GenContext genContext");
        methods.append(", WebApp webApp, BuilderCall builderCall, ");
        methods.append("BuilderInputs builderInputs");
        methods.append(", PageLocation pageLocation");
        methods.append(")\n");

        methods.append(body);

        methods.append("\n");

        // These imports cover the GenContext, BuilderCall, BuilderInputs and PageLocation types in
        // the generated signature.
        addImport("com.valvatia.generation.*");
        addImport("com.valvatia.builders.webapp.pagelocation.PageLocation");

        return createMethodSource();
    }

    /**
     * Use the name of the builder as part of the filename for the class.
     */
    protected String getFileName() {
        String fname = super.getFileName();
        // With Name "Foo" a base name "X" becomes "X_Foo", which keeps each named builder's class
        // in its own file.
        return fname + "_" + name;
    }
}
