/*
 * Builds the Java source of a generated methods class for a web application model and decides
 * which file it is written to. generateSource gathers imports and writes each model method and
 * each action list into the methods buffer. createMethodSource then fills the placeholders of a
 * text template that is read once and shared by all instances, and the result has its non-ASCII
 * characters escaped. writeSource must run after that, because it relies on the class name
 * createMethodSource stored. For profiled models it may switch to a common class named after the
 * model instead of one named after the unique key.
 */
package com.valvatia.webapp.engine;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.util.CaseInsensitiveStringComparator;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.SimpleNameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.UnicodeEscapingWriter;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.MethodImpl;
import com.valvatia.webapp.structures.WebAppImpl;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class MethodsGeneratorBase extends SourceWriter implements WebAppMethodsGenerator {

    /**
     * Import names held without the import keyword or semicolon; addImport keeps repeats out, and
     * getImports sorts this list in place.
     */
    protected List              imports;
    /**
     * Generated method text, seeded with the begin marker in the constructor and later substituted
     * for the methods placeholder.
     */
    protected StringBuffer      methods;
    /**
     * Member declarations substituted for the members placeholder; only subclasses fill it,
     * through addMember.
     */
    protected StringBuffer      members;
    protected Map               importMap;
    protected File              defaultFile;
    protected WebAppImpl        webApp;
    /**
     * When true, getFileName uses the model name instead of the unique key, so the source file and
     * the class name point at the shared common class.
     */
    protected boolean           useCommonClass;
    /**
     * Class name last computed by createMethodSource; writeCommonSource replaces it in the already
     * built source, so it must be set before writeSource runs.
     */
    protected String            className;

    public MethodsGeneratorBase() {
        imports = new ArrayList();
        methods = new StringBuffer();
        members = new StringBuffer();
        importMap = new Hashtable();
        defaultFile = null;
        useCommonClass = false;

        beginCode = "/*begin*/";
        // The buffer starts with the begin marker, so the substituted methods text always opens
        // with it.
        methods.append(beginCode);
    }

    public void init(WebApp app) {
        // The cast accepts only WebAppImpl instances; any other WebApp type throws
        // ClassCastException here.
        webApp = (WebAppImpl)app;
    }


    public String generateSource() {

        // THIS CODE GENERATES SOURCE CODE, ASSUMING
        // THAT CLASS FILE INSTANTIATION WILL NEED TO OCCUR
        // AT SOME POINT.

        String extendsClause = webApp.getMethodsBaseClass();
        if (extendsClause != null) {
            // Without a base class, extendsClass stays empty and the extends placeholder is
            // erased.
            extendsClass = new StringBuffer().append("extends ").append(extendsClause).toString();
        }
        if (templateSource == null) {
            // Loads and caches the shared template, which also fills defaultImports, and that list
            // is read by the import gathering that follows.
            templateSource = getSourceTemplate(templateName);
        }

        // Write all of the methods, actionlists, etc.
        getDefaultMethodImports(imports);
        // This local iterator shadows the methods buffer field, but addMethodBody and
        // addMethodHeaderComments still append to the field.
        Iterator methods = webApp.getMethods();
        while (methods.hasNext()) {
            Method method = (Method) methods.next();
            // This iterator likewise shadows the imports field; addImport drops any name already
            // present.
            Iterator imports = method.getImports();
            while (imports.hasNext()) {
                String i = (String) imports.next();
                addImport(i);
            }
            addMethodHeaderComments("Method", method.getName(), method.getBuilderCallId());
            addMethodBody(method);
        }

        // Action lists are turned into methods only after all plain methods, so they appear later
        // in the generated class.
        methods = webApp.getActionLists();
        while (methods.hasNext()) {
            ActionList actionList = (ActionList) methods.next();
            addActionList(actionList);
        }

        String source = createMethodSource();

        try {
            StringWriter encoded = new StringWriter(source.length());
            // Non-ASCII characters become Java unicode escapes; writeCommonSource escapes class
            // names the same way so they can still be found in this text.
            UnicodeEscapingWriter encoder = new UnicodeEscapingWriter(encoded);
            encoder.write(source.toCharArray());
            encoder.close();
            source = encoded.toString();
        } catch (IOException ioe) {
            // writing to a StringWriter should not fail; keep the unescaped source
        }

        return source;
    }

    public void addImport(String importString) {
        if (!imports.contains(importString)) {
            imports.add(importString);
        }
    }


    protected abstract void addMember(String memberType, String memberName, String initCode);

    /**
     * Writes one public method whose first parameter is always WebAppAccess webAppAccess, followed
     * by the method's arguments, each taking its type from the pair's value and its name from the
     * pair's name; a null return type becomes void. Example: method find, return type null and one
     * argument with value String and name id gives public void find(WebAppAccess webAppAccess,
     * String id) followed by the body, which is appended verbatim and so must carry its own
     * braces.
     */
    protected void addMethodBody(Method method) {
        //
        // DONT MESS WITH THE FORMATTING HERE, IT'S ONLY PRETTY AND WILL COMPILE IF
        // YOU FORMAT THINGS EXACTLY THIS WAY.
        //

        methods.append("\npublic ");
        methods.append(method.getReturnType()==null?"void":method.getReturnType());

        methods.append(" ");
        methods.append(method.getName());
        methods.append("(WebAppAccess webAppAccess");
        Iterator args = method.getArguments();
        while (args.hasNext()) {
            NameValuePair arg = (NameValuePair) args.next();
            methods.append(", ");
            methods.append(arg.getValue());
            methods.append(" ");
            methods.append(arg.getName());
        }
        methods.append(")\n");
        methods.append(method.getBody());

        methods.append("\n");
    }


    /**
     * Appends a header spread over three lines, such as a doc comment reading Generated Method
     * [find]; methodType tells plain methods apart from action lists.
     */
    protected void addMethodHeaderComments(String methodType, String methodName, String builderCallId) {

        methods.append(GENERATED_METHOD_COMMENT_START);

        methods.append(methodType);
        methods.append(" [");
        methods.append(methodName);
        methods.append("]\n");

        methods.append(" */");

    }

    protected String createMethodSource() {

        // get this pages classname and it's package
        NameValuePair classPackage = getClassAndPackage(getFileName());

        // This package goes to getPackageName, which returns an empty string here, so the package
        // placeholder is erased.
        String packageName = (String) classPackage.getValue();
        // Kept on the instance so writeCommonSource can rename the class later.
        className = classPackage.getName();

        String source = templateSource;
        if (source == null) {
            source = getSourceTemplate(templateName);
        }
        source = StringUtil.replace(source, PACKAGE, getPackageName(packageName));
        // The first replacement wraps the placeholder in the begin and end import markers and the
        // next one fills it, so the import lines land between the markers that doesSourceMatch
        // compares; swapping the two steps would leave no markers in the output.
        source = StringUtil.replace(source, IMPORTS, BEGIN_IMPORT_CODE + '\n' + IMPORTS + END_IMPORT_CODE);
        source = StringUtil.replace(source, IMPORTS, getImports());
        source = StringUtil.replace(source, CLASS_NAME, className);
        source = StringUtil.replace(source, MEMBERS, members.toString());
        // The methods text is still unescaped here; escaping of the whole source happens
        // afterwards in generateSource.
        source = StringUtil.replace(source, METHODS, methods.toString());
        source = StringUtil.replace(source, EXTENDS, extendsClass);
        source = StringUtil.replace(source, TIME, dateFormat.format(new Date()));
        // Profiled models record the name of their active profile; others get a localized message
        // text.
        if (webApp.isProfiled()) {
            String profileName = webApp.getRegenSettings().getProfileData().getName();
            source = StringUtil.replace(source, PROFILES, profileName);
        } else {
            source = StringUtil.replace(source, PROFILES, Messages.getString("MethodsGeneratorBase.0")); //$NON-NLS-1$
        }

        // Carriage returns become spaces, so the output keeps only newline line ends whatever the
        // template used.
        String temp = source.replace('\r', ' ');
        source = temp;

        return source;
    }


    /**
     * Non-profiled models always write their own file named after the unique key. Profiled models
     * share a common file named after the model: if it exists, force is off and it matches,
     * nothing is written and the common class is reused; if the model changed after the common
     * file was written, that file is rewritten; otherwise the source goes to the per-key file. A
     * missing common file is created.
     */
    public void writeSource(String source, boolean force) {
        try {
            if (!webApp.isProfiled()) {
                File file = getSourceFile();
                writeSource(file, source, force, null);
            } else {
                File commonFile = getSourceFile(getCommonFileName());
                if (commonFile.exists()) {
                    if (!force && doesSourceMatch(commonFile, source)) {
                        // Only the naming switches; the existing common class file is kept as it
                        // is.
                        useCommonClass = true;
                    } else {
                        //
                        // Don't overwrite unless the
                        // model has changed since we
                        // generated the common class.
                        //
                        long commonLastMod = commonFile.lastModified();
                        long modelLastMod = webApp.getLastModified();
                        // Example: model modified at 2000 ms and common file at 1500 ms gives 2000
                        // > 1500, so the common file is rewritten; equal times fall through to the
                        // per-key file.
                        if (modelLastMod > commonLastMod) {
                            writeCommonSource(source);
                        } else {
                            File file = getSourceFile();
                            // useCommonClass is still false here, so getSourceFile resolves the
                            // file named after the unique key.
                            writeSource(file, source, force, null);
                        }
                    }
                } else {
                    writeCommonSource(source);
                }
            }
        } catch (IOException ex) {
            // IO failures surface as the unchecked MethodGeneratorException.
            throw new MethodGeneratorException(ex);
        }
    }

    /**
     * Renames the class in source built under the unique key to the common class name, then forces
     * the write. Example: for model name shop.cart the target class is _shop_cart, so if className
     * were _k1 that name would be replaced by _shop_cart.
     */
    private void writeCommonSource(String source) throws IOException {
        //
        // We need to change the class name in
        // the source _before_ we write it.
        //
        useCommonClass = true;
        // This must follow the flag change above, because getFileName returns the model name only
        // while useCommonClass is true; both the file and the new class name come from it.
        File file = getSourceFile();
        NameValuePair classPackage = getClassAndPackage(getFileName());
        // Names are escaped the way the source was escaped in generateSource; otherwise a
        // non-ASCII class name would not be found in the escaped text.
        String oldName = native2ASCII(className);
        String newName = native2ASCII(classPackage.getName());
        source = StringUtil.replace(source, oldName, newName);
        writeSource(file, source, true, null);
    }

    /**
     * Returns true only when the file exists, the inherited text comparison reports a match, both
     * texts contain the begin import marker, and the import sections up to the end markers have
     * the same length and identical characters. A missing begin marker in either text gives false.
     */
    protected boolean doesSourceMatch(File file, String newSource) throws IOException {
        boolean same = false;
        if (!file.exists())
            return same;

        String oldSource = readTextFile(file);
        same = doesSourceMatch(newSource, oldSource);
        if (same) {
            same = false;

            //
            // We need to compare variable names,
            // since those will break the compilation.
            // We'll compare the imports for now, but
            // we may find out that _all_ variables
            // need to be compared.
            //

            int newBeginImports = newSource.indexOf(MethodsGeneratorBase.BEGIN_IMPORT_CODE);
            int oldBeginImports = oldSource.indexOf(MethodsGeneratorBase.BEGIN_IMPORT_CODE);
            if ((newBeginImports != -1) && (oldBeginImports != -1)) {
                int newEndImports = newSource.indexOf(MethodsGeneratorBase.END_IMPORT_CODE);
                int oldEndImports = oldSource.indexOf(MethodsGeneratorBase.END_IMPORT_CODE);
                // Length from the start of the begin marker to the start of the end marker.
                // Example: begin at 100 and end at 160 give 60; the old text must also span 60,
                // and regionMatches then compares those 60 characters from each begin index.
                int endNew = newEndImports - newBeginImports;
                int endOld = oldEndImports - oldBeginImports;

                if (endNew == endOld) {
                    // Imports are (should be) in consistent order
                    same = newSource.regionMatches(newBeginImports, oldSource, oldBeginImports, endNew);
                }

            }

        }

        return same;
    }

    public abstract boolean needsSourceCompiled();

    public abstract File getClassFile();

    protected File getSourceFile() {
        return getSourceFile(getFileName());
    }

    protected File getSourceFile(String name) {
        NameValuePair classPackage = getClassAndPackage(name);

        String packageName = (String) classPackage.getValue();
        File directory = null;
        File sourceFile = null;

        if (packageName != null && packageName.length() > 0) {
            directory =
                new File(
                    new StringBuffer().append(sourceDirectory).append(File.separator).append(packageName.replace('.', File.separatorChar)).toString());

        } else {
            directory = new File(sourceDirectory);
        }
        sourceFile = new File(directory, new StringBuffer().append(classPackage.getName()).append(outputFileExtension).toString());

        return sourceFile;
    }

    /**
     * The method lock guards the instance, and the class lock guards the static templateSource and
     * defaultImports shared by all instances, so the template file is parsed once. The list
     * between the import tags is split on spaces, semicolons and newlines, import tokens are
     * dropped, and the list and closing tag are cut out while the opening placeholder stays for
     * createMethodSource. Example: <imports>import java.util.*;\n</imports> yields defaultImports
     * [java.util.*] and leaves <imports>. Without both tags the template is kept unchanged.
     */
    protected synchronized String getSourceTemplate(String sourceTemplateName) {
        synchronized (MethodsGeneratorBase.class) {
        if (templateSource == null) {
            try {
                String source = readTextFile(new File(sourceTemplateName));
                int importStart = source.indexOf(IMPORTS);
                int importEnd = source.indexOf(IMPORTS_END);
                if ((importStart != -1) && (importEnd != -1)) {
                    String importlist = source.substring(importStart + IMPORTS.length(), importEnd);
                    StringTokenizer strtok = new StringTokenizer(importlist, " ;\n", false);
                    defaultImports = new ArrayList(strtok.countTokens());
                    while (strtok.hasMoreElements()) {
                        String importLine = (String) strtok.nextElement();
                        if (!importLine.equals("import")) {
                            defaultImports.add(importLine.trim());
                        }
                    }
                    templateSource = StringUtil.strcat(source.substring(0, importStart + IMPORTS.length()), source.substring(importEnd + IMPORTS_END.length()));
                } else {
                    templateSource = source;
                }
            } catch (IOException ex) {
                // Read failures become MethodGeneratorException and templateSource stays null, so
                // a later call tries the file again.
                throw new MethodGeneratorException(ex);
            }
        }
        }

        return templateSource;
    }

    /**
     * 
     * @return NameValuePair holding the generated class name and its package
     */
    protected NameValuePair getClassAndPackage(String path) {
        // Splits the path at its last forward slash, or at the last backslash only when no forward
        // slash exists; the directory part becomes a dotted package under packagePrefix and the
        // class name gets a leading underscore. Example: a/b/Page with prefix genjava gives class
        // _Page in genjava.a.b, while shop_cart, with no slash, gives _shop_cart in genjava alone.
        String packageName = null;
        String className = path;

        char slash = '/';
        int lastSlashAt = path.lastIndexOf(slash);
        if (lastSlashAt == -1) {
            slash = '\\';
            lastSlashAt = path.lastIndexOf(slash);
        }
        if (lastSlashAt != -1) {
            packageName = path.substring(0, lastSlashAt);
            packageName = packageName.replace(slash, '.');
            className = path.substring(lastSlashAt + 1);
        }

        String fullPackage;

        //add a special prefix to avoid colliding with other java classes
        if (packageName != null) {
            fullPackage = new StringBuffer().append(packagePrefix).append(".").append(packageName).toString();
        } else {
            fullPackage = packagePrefix;
        }

        className = new StringBuffer().append("_").append(className).toString();
        return new SimpleNameValuePair(className, fullPackage);
    }

    // no package statement is generated
    protected String getPackageName(String thePackage) {
        // The argument is ignored, so the package placeholder is always replaced by an empty
        // string.
        return "";
    }

    /**
     * Turns an action list into a method named after it. A non-empty return type other than void
     * is kept; an empty or void type falls back to Object, so every generated action list method
     * returns a value. The body is built by createActionListMethod before the header and method
     * text are appended.
     */
    protected void addActionList(ActionList actionList) {
        Method method = new MethodImpl(actionList.getName());

        String returnType = actionList.getReturnType();
        if (!StringUtil.isEmpty(returnType) && !"void".equals(returnType)) //$NON-NLS-1$
        {
            createActionListMethod(actionList, method, returnType);
        } else {
            createActionListMethod(actionList, method);
        }

        addMethodHeaderComments("ActionList", method.getName(), method.getBuilderCallId());
        addMethodBody(method);
    }

    /**
     * Dots become underscores so the name has no package separators. Example: model name shop.cart
     * gives shop_cart.
     */
    protected String getFileName() {
        if (useCommonClass)
            return webApp.getModelName().replace('.', '_');
        else
            return webApp.getUniqueKey().replace('.', '_');
    }

    protected String getCommonFileName() {
        return webApp.getModelName().replace('.', '_');
    }

    protected synchronized void setStaticProperties(String compilerSetting) {
        // Fills the static directories and template name shared by all instances from
        // configuration.
        sourceDirectory = BSConfig.getProperty(SOURCE_DIR_PROPERTY);
        targetDirectory = BSConfig.getProperty(TARGET_DIR_PROPERTY);
        templateName = BSConfig.getProperty(SOURCE_TEMPLATE_PROPERTY);
    }

    protected void updateServerStats() {
        ServerStats.logEvent(ServerStats.STAT_WebAppMethodClassWritten);
    }

    /**
     * Sorts the imports field itself, case-insensitively, so equal import sets always produce the
     * same text, which the import comparison in doesSourceMatch depends on. Each entry becomes
     * import name; on its own line.
     */
    protected String getImports() {
        StringBuffer importsString = new StringBuffer();
        Collections.sort(imports, new CaseInsensitiveStringComparator());
        Iterator i = imports.iterator();
        while (i.hasNext()) {
            String s = (String) i.next();
            importsString.append("import ");
            importsString.append(s);
            importsString.append(";\n");
        }
        return importsString.toString();
    }

    static public void createActionListMethod(ActionList actionList, Method method) {
        createActionListMethod(actionList, method, "Object"); //$NON-NLS-1$
    }

    /**
     * Builds a body that declares returnValue and emits one statement per action: Page calls
     * processPage, any type starting with Method calls callMethod with its argument sources in an
     * Object array, ActionList calls callMethod with the name only, Assignment sets a named
     * variable, Return sets returnValue, Code inserts its first source verbatim, and every other
     * type calls processAction. A null override means Object.
     */
    static public void createActionListMethod(ActionList actionList, Method method, String overrideReturnType) {
        boolean hasPageAction = false;
        StringBuffer methodBody = new StringBuffer();
        String returnType = (overrideReturnType != null) ? overrideReturnType : "Object"; //$NON-NLS-1$
        method.setReturnType(returnType);

        methodBody.append("{\n"); //$NON-NLS-1$
        methodBody.append("    Object returnValue = null;\n"); //$NON-NLS-1$

        Iterator actions = actionList.getActions();
        while (actions.hasNext()) {
            ActionListAction action = (ActionListAction) actions.next();
            String actionType = action.getActionType();
            if (actionType.equals("Page")) //$NON-NLS-1$
            {
                // Remembered so the method returns null instead of returnValue once any page has
                // been processed.
                hasPageAction = true;
                String pageName = action.getActionName();
                methodBody.append("    webAppAccess.processPage(\"").append(pageName).append("\");\n");//$NON-NLS-1$ //$NON-NLS-2$ 
            } else if (actionType.startsWith("Method")) //$NON-NLS-1$
            {
                String methodName = action.getActionName();
                // Argument sources are Java expressions copied as written, with no quoting.
                // Example: method save with sources a and b gives returnValue =
                // webAppAccess.callMethod("save", new Object[] { a, b });
                methodBody.append("    returnValue = webAppAccess.callMethod(\"").append(methodName).append("\", new Object[] { "); //$NON-NLS-1$ //$NON-NLS-2$
                String delim = ""; //$NON-NLS-1$
                Iterator it = action.getArgumentSources();
                while (it.hasNext()) {
                    String s = (String) it.next();
                    methodBody.append(delim);
                    methodBody.append(s);
                    delim = ", "; //$NON-NLS-1$
                }
                methodBody.append(" });\n"); //$NON-NLS-1$
            } else if (actionType.equals("ActionList")) //$NON-NLS-1$
            {
                String actionCall = action.getActionName();
                methodBody.append("    returnValue = webAppAccess.callMethod(\"").append(actionCall).append("\");\n");//$NON-NLS-1$ //$NON-NLS-2$ 
            } else if (actionType.equals("Assignment")) //$NON-NLS-1$
            {
                String name = action.getActionName();
                Iterator it = action.getArgumentSources();
                // With no argument sources nothing is emitted. A single source is the value
                // itself; with more, the first names a method and the rest become its arguments
                // through formatMethodCall.
                if (it.hasNext()) {
                    String target = (String) it.next();
                    if (!it.hasNext())
                    {
                        methodBody.append("    webAppAccess.getVariables().getVariable(\"").append(name).append("\").setValue(").append(target).append(");\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    } else {
                        methodBody.append("    webAppAccess.getVariables().getVariable(\"").append(name).append("\").setValue("); //$NON-NLS-1$ //$NON-NLS-2$
                        String methodCall = formatMethodCall(target, it);
                        methodBody.append(methodCall);
                        methodBody.append(");\n"); //$NON-NLS-1$
                    }
                }
            } else if (actionType.equals("Return")) //$NON-NLS-1$
            {
                // Same rule as for Assignment: one source is the returned expression, several form
                // a method call, and none emits nothing.
                Iterator it = action.getArgumentSources();
                if (it.hasNext()) {
                    String target = (String) it.next();
                    if (!it.hasNext()) {
                        methodBody.append("    returnValue = ").append(target).append(";\n"); //$NON-NLS-1$ //$NON-NLS-2$
                    } else {
                        methodBody.append("    returnValue = "); //$NON-NLS-1$
                        methodBody.append(formatMethodCall(target, it));
                        methodBody.append(";\n"); //$NON-NLS-1$
                    }
                }
            } else if (actionType.equals("Code")) //$NON-NLS-1$
            {
                Iterator it = action.getArgumentSources();
                // Only the first source is used and it is written as is, so it must be a complete
                // statement with its own semicolon.
                if (it.hasNext()) {
                    String target = (String) it.next();
                    methodBody.append("    ") //$NON-NLS-1$
                    .append(target)
                        .append("\n"); //$NON-NLS-1$
                }
            } else {
                String actionName = action.getActionName();
                methodBody.append("    returnValue = webAppAccess.processAction(\"").append(actionName).append("\");\n");//$NON-NLS-1$ //$NON-NLS-2$ 
            }
        }
        // Read back from the method, which holds the type set above; a void type adds no return
        // statement.
        returnType = method.getReturnType();
        if (returnType != null && !returnType.equals("void")) //$NON-NLS-1$
        {
            if (hasPageAction) {
                // Once a page has been processed the result is null, whatever later actions
                // assigned.
                methodBody.append("    return null;\n"); //$NON-NLS-1$
            } else {
                // Example: return type String gives return (String)returnValue;
                methodBody.append("    return (").append(returnType).append(")returnValue;\n");//$NON-NLS-1$ //$NON-NLS-2$ 
            }
        }
        methodBody.append("}\n"); //$NON-NLS-1$

        method.setBody(methodBody.toString());
    }

    /**
     * Builds a callMethod expression. A name that already starts with a callMethod call is reused
     * with its last character cut off, expected to be its closing parenthesis, so the arguments
     * extend that call; any other name is quoted. Example: calc with arguments x and y gives
     * webAppAccess.callMethod("calc", new Object[] { x, y }), and a null or empty iterator gives
     * webAppAccess.callMethod("calc").
     */
    static public String formatMethodCall(String methodName, Iterator methodArgs) {
        StringBuffer s = new StringBuffer();
        if (methodName.startsWith("webAppAccess.callMethod(")) //$NON-NLS-1$
        {
            s.append(methodName.substring(0, methodName.length() - 1));
        } else {
            s.append("webAppAccess.callMethod(\""); //$NON-NLS-1$
            s.append(methodName);
            s.append("\""); //$NON-NLS-1$
        }
        if (methodArgs != null && methodArgs.hasNext()) {
            s.append(", new Object[] { "); //$NON-NLS-1$
            String delim = ""; //$NON-NLS-1$
            while (methodArgs.hasNext()) {
                String target = (String) methodArgs.next();
                s.append(delim);
                s.append(target);
                delim = ", "; //$NON-NLS-1$
            }
            s.append(" }"); //$NON-NLS-1$
        }
        s.append(")"); //$NON-NLS-1$
        return s.toString();
    }

    public boolean needMethodsClass() {
        // generate a class with methods if we have any methods to add to it
        boolean needsOne = false;
        // True when a base class is configured or the model has at least one method or action
        // list.
        if (webApp.getMethodsBaseClass() != null) {
            needsOne = true;
        }
        Iterator methods = webApp.getMethods();
        if (methods.hasNext()) {
            needsOne = true;
        }
        methods = webApp.getActionLists();
        if (methods.hasNext()) {
            needsOne = true;
        }
        return needsOne;
    }

    protected static List defaultImports = null;

    /**
     * Copies the import list parsed from the template once it has been loaded, otherwise adds a
     * fixed default list; entries are added directly, skipping the repeat check in addImport.
     */
    public static synchronized void getDefaultMethodImports(List imports) {
        if (defaultImports != null) {
            imports.addAll(defaultImports);
        } else {
            imports.add("com.valvatia.util.IExemplar"); //$NON-NLS-1$
            imports.add("com.valvatia.util.IXml"); //$NON-NLS-1$
            imports.add("com.valvatia.util.XmlUtil"); //$NON-NLS-1$
            imports.add("com.valvatia.util.XmlTreeWalker"); //$NON-NLS-1$
            imports.add("com.valvatia.util.SystemProperties"); //$NON-NLS-1$
            imports.add("com.valvatia.util.SystemTrace"); //$NON-NLS-1$
            imports.add("com.valvatia.webapp.*"); //$NON-NLS-1$
            imports.add("com.valvatia.webapp.util.*"); //$NON-NLS-1$
            imports.add("com.valvatia.webapp.WebAppAccess"); //$NON-NLS-1$
            imports.add("com.valvatia.util.cache.CacheManager"); //$NON-NLS-1$
            imports.add("javax.servlet.http.*"); //$NON-NLS-1$
            imports.add("java.util.*"); //$NON-NLS-1$
        }
    }

    // escapes non-ASCII characters as Java unicode escapes
    protected static String native2ASCII(String s) throws IOException {
        // Applies the same escaping generateSource applies to the whole source, so a name escaped
        // here can be found in that text.
        StringWriter sw = new StringWriter();
        UnicodeEscapingWriter writer = new UnicodeEscapingWriter(sw);
        writer.write(s);
        return sw.toString();
    }

    public static final String METHOD_CLASS = "valvatia.method.class"; //$NON-NLS-1$

    // java source template strings
    protected static final String PACKAGE = "<package>"; //$NON-NLS-1$
    /**
     * Template placeholders; createMethodSource substitutes each of them.
     */
    protected static final String IMPORTS = "<imports>"; //$NON-NLS-1$
    protected static final String IMPORTS_END = "</imports>"; //$NON-NLS-1$
    protected static final String CLASS_NAME = "<class_name>"; //$NON-NLS-1$
    protected static final String METHODS = "<methods>"; //$NON-NLS-1$
    protected static final String EXTENDS = "<extends>"; //$NON-NLS-1$
    protected static final String TIME = "<time>"; //$NON-NLS-1$
    protected static final String PROFILES = "<profiles>"; //$NON-NLS-1$
    protected static final String MEMBERS = "<members>"; //$NON-NLS-1$

    // code prefixes
    protected static final String BEGIN_IMPORT_CODE = "/* begin method imports */"; //$NON-NLS-1$
    /**
     * Markers placed around the import lines so doesSourceMatch can locate the import section in
     * both texts.
     */
    protected static final String END_IMPORT_CODE = "/* end method imports */"; //$NON-NLS-1$
    /**
     * Same text as the marker the constructor puts at the head of the methods buffer.
     */
    protected static final String BEGIN_METHOD_CODE = "/*begin*/"; //$NON-NLS-1$

    // generated method comment header text
    public static final String GENERATED_METHOD_COMMENT_START = "\n/**\n * Generated "; //$NON-NLS-1$

    // config properties
    protected static final String SOURCE_DIR_PROPERTY = "valvatia.methods.sourceDirectory"; //$NON-NLS-1$
    protected static final String TARGET_DIR_PROPERTY = "valvatia.methods.targetDirectory"; //$NON-NLS-1$
    protected static final String PACKAGE_PREFIX_PROPERTY = "valvatia.methods.packagePrefix"; //$NON-NLS-1$
    protected static final String SOURCE_TEMPLATE_PROPERTY = "valvatia.methods.sourceTemplate"; //$NON-NLS-1$

    // config properties
    protected static String sourceDirectory = null;
    protected static String targetDirectory = null;
    protected static String templateName = null;

    /**
     * Appended to the class name by getSourceFile to form the file name.
     */
    protected static String outputFileExtension = null;
    /**
     * Root of every generated package; getClassAndPackage prepends it to any directory part.
     */
    protected static String packagePrefix = "genjava"; //$NON-NLS-1$

    // per instance variables
    protected String extendsClass = ""; //$NON-NLS-1$

    /**
     * Template text cached once for all instances with its import list removed; guarded by the
     * class lock in getSourceTemplate.
     */
    protected static String templateSource = null;

}
