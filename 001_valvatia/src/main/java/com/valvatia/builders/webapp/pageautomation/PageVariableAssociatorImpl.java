/*
 * Builds a tree of content elements for one page from named web application variables, so that a
 * data page can show or edit their values. The caller first sets the web app, the page reference
 * and the page, and may set a builder call. It then calls associateVariable, which expands the
 * variable pattern into ordered selectors and creates a uniquely named data page reference under
 * the page reference. For each selector it adds either a bean reference built by reflection, a
 * clone of the variable's data definition, an element tree derived from an XML value, or a simple
 * reference. All element names go through one name map taken from the page reference, so names
 * stay unique across every data page reference on that page.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.builders.webapp.pageautomation.content.BeanLeaf;
import com.valvatia.builders.webapp.pageautomation.content.BeanReference;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.DataPageReference;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builders.webapp.pageautomation.content.RuntimeAgent;
import com.valvatia.builders.webapp.pageautomation.content.ShallowXmlVariableReference;
import com.valvatia.builders.webapp.pageautomation.content.SimpleVariableDataSourceManager;
import com.valvatia.builders.webapp.pageautomation.content.SimpleVariableReference;
import com.valvatia.builders.webapp.pageautomation.content.WebAppDataSourceManager;
import com.valvatia.builders.webapp.pageautomation.content.WebAppRuntimeAgent;
import com.valvatia.builders.webapp.pageautomation.content.XmlDataSourceManager;
import com.valvatia.builders.webapp.pageautomation.content.XmlVariableReference;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.XmlElement;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataContainer;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.PageVariableAssociator;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class  PageVariableAssociatorImpl
    extends PageVariableAssociator
    implements IExemplar
{
    /**
     * Name of the variable property that, when true and the variable has no data definition, drops
     * the class-name prefix from bean attribute element names.
     */
    public static final String SKIP_BEAN_NAME_PREFIX = "SkipBeanNamePrefix";

    /**
     * Set again for each variable in processVariables and read later in addBeanSimpleAttributes,
     * so it only holds a meaningful value while one variable is being processed.
     */
    protected boolean skipBeanNamePrefix = false; // not thread-safe!

    /**
     * Name of the variable property that, when true on a variable with a data definition, makes
     * processVariables skip the bean path even when the variable's class and input object type
     * would select it.
     */
    public static final String FORCE_DATADEF_EVALUATION = "ForceDataDefEvaluation";

    protected WebApp webApp;
    protected Page page;
    protected PageReference pageReference = null;
    /**
     * Created anew by each associateVariable call; every element built afterwards is attached
     * beneath it or beneath one of its descendants.
     */
    protected Container dataPageReference = null;
    protected BuilderCall builderCall = null;
    protected String name;
    /**
     * Shared name-to-element map taken from the page reference in setPageReference;
     * ensureUniqueElementName both reads and fills it, so it must be set before any element is
     * built.
     */
    protected Map elementNames = null;
    /**
     * Nodes already reparsed by reparseNode; a node inside any of them is not reparsed again.
     */
    protected Set parsedNodes = new HashSet();
    protected GenContext genContext = null;

    /**
     * Maps a getter's Java return type to the schema type of its bean attribute leaf. A getter
     * whose return type is missing here, such as short or BigDecimal, produces no attribute.
     * isSimpleType also reads this table.
     */
    protected static Map translateJavaClassToSchemaType;
    /**
     * Maps a variable type name to a schema type for simple variable references; simpleVariable
     * adds no type info for a type that is not listed.
     */
    protected static Map translateValvatiaTypeToSchemaType;

    static {
        Map tMap = new HashMap();
        tMap.put(class$("java.lang.String"), "string");
        tMap.put(class$("java.lang.Byte"), "string");
        tMap.put(byte.class, "string");
        tMap.put(class$("java.lang.Character"), "string");
        tMap.put(char.class, "string");
        tMap.put(class$("java.lang.Boolean"), "boolean");
        tMap.put(boolean.class, "boolean");
        tMap.put(class$("java.lang.Double"), "float");
        tMap.put(double.class, "float");
        tMap.put(class$("java.lang.Float"), "float");
        tMap.put(float.class, "float");
        tMap.put(class$("java.lang.Integer"), "integer");
        tMap.put(int.class, "integer");
        tMap.put(class$("java.lang.Long"), "integer");
        tMap.put(long.class, "integer");

        // Object and Date values are handled as strings; the generated accessor turns each value
        // into text through DataConverter.toString.
        tMap.put(class$("java.lang.Object"), "string");
        tMap.put(class$("java.util.Date"), "string");

        translateJavaClassToSchemaType = tMap;
    }

    static {
        Map t2Map = new HashMap();
        t2Map.put("Boolean", "boolean");
        t2Map.put("Double", "float");
        t2Map.put("Float", "float");
        t2Map.put("Integer", "integer");
        t2Map.put("Long", "integer");
        t2Map.put("Object", "string");
        t2Map.put("String", "string");
        translateValvatiaTypeToSchemaType = t2Map;
    }

    /**
     * The page reference must already be set, because reparseNode's result, the name check and the
     * new data page reference all depend on it. The order is fixed: the node is reparsed first,
     * then the builder call is read so that name-conflict warnings can be reported, and the
     * runtime agent sees the data page reference only after every variable has been added.
     */
    public PageDataContainer associateVariable(String name, Page page, String dataPageReferenceName, String namedNode)
    {
        genContext = webApp.getRegenSettings().getGenContext();

        // A plain name yields one selector; a name with '*' yields one selector for each matching
        // variable, sorted by ordinal.
        Collection sels = getVariableSelectors(name, webApp);

        IXml node = null;
        // When namedNode is given but no element on the page has that name, node stays null and
        // the data page reference gets a null node.
        if (namedNode != null)
        {
            // Parse the containing block to get rid of Cdata nodes
            node = AutomationHelper.findNamedElementOnPage(page, namedNode);
            if (node != null)
            {
                reparseNode(node);
                pageReference.setNode(node);
            }
        }

        builderCall =  genContext.getCurrentBuilderCall();

        dataPageReferenceName = ensureUniqueDPRName(dataPageReferenceName);

        // The name passed here is the de-conflicted one, so two data pages on the same page never
        // share a name.
        dataPageReference = new DataPageReference(webApp, builderCall, pageReference, dataPageReferenceName);

        dataPageReference.setNode(node);

        dataPageReference.putLocalProperty("GenerateLabels", Boolean.FALSE);

        this.processVariables(sels);

        // A global runtime agent may be absent from the gen context; in that case the
        // preprocessing step is skipped.
        RuntimeAgent runtimeAgent = PageAutomationGenHandler.getGlobalRuntimeAgent(genContext);
        if (runtimeAgent != null)
            runtimeAgent.preprocessDataPageReference(dataPageReference);

        return dataPageReference;
    }

    /**
     * Appends "_1", "_2" and so on to the requested name until no child of the page reference
     * carries it, always building on the original name and warning once for each rename. Example:
     * with children "data" and "data_1", the request "data" becomes "data_1" and then "data_2".
     * Every child of the page reference is cast to DataPageReference.
     */
    private String ensureUniqueDPRName(String name)
    {
        List dprs = pageReference.getChildren();
        Iterator iter;
        int unique = 1;
        String tName = name;

        boolean nameConflict = true;
        while (nameConflict)
        {
            nameConflict = false;
            iter = dprs.iterator();
            while (iter.hasNext())
            {
                DataPageReference dpr = (DataPageReference)iter.next();
                if (tName.equals(dpr.getName()))
                {
                    nameConflict = true;
                    String s = tName;
                    tName = StringUtil.strcat(name, "_", Integer.toString(unique++));
                    String msg = StringUtil.printf(
                        Res.getString("DataPageBuilder.Name_Conflict_with_name___{0},___changing_to_be___{1}.__38"),
                                               s, tName);
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                    // Leaving the inner loop sends the new candidate back through the outer loop,
                    // where it is checked against every child again.
                    break;
                }
            }
        }
        name = tName;
        return name;
    }


    /**
     * Uses only the variable's name; a null variable returns null without any lookup or message.
     */
    public PageDataContainer associateVariable(Variable variable, Page page, String dataPageReferenceName, String namedNode)
    {
        PageDataContainer result = null;
        if (variable != null)
            result = associateVariable(variable.getName(), page, dataPageReferenceName, namedNode);

        return result;
    }

    /**
     * A reparse is needed when the node lies outside every node reparsed so far and its subtree
     * holds at least one CDATA node. Only then is the subtree reparsed in full and recorded. Any
     * failure, including a subtree node that is not an XmlElement, is rethrown wrapped in
     * WrappedException.
     */
    protected void reparseNode(IXml node)
    {
        try
        {
            boolean needsReparse = true;
            IXml parsedNode;
            Iterator iter = parsedNodes.iterator();
            while (iter.hasNext())
            {
                parsedNode = (IXml)iter.next();
                // Once the node is found inside an earlier reparsed node, the CDATA scan is
                // skipped as well, because that subtree was already reparsed.
                needsReparse = !XmlUtil.isContainedWithin(node, parsedNode);
                if (!needsReparse)
                    break;
            }
            if (needsReparse)
            {
                XmlTreeWalker tw = new XmlTreeWalker(node);
                IXml tNode;
                for (tNode = tw.getCurrent(); tNode != null; tNode = tw.getNext())
                {
                    needsReparse = ((XmlElement)tNode).getIsCdata();
                    if (needsReparse)
                        break;
                }
            }
            if (needsReparse)
            {
                ImportedPageBuilder.reparseNodeFully(node);
                parsedNodes.add(node);
            }
        }
        catch (Throwable ex)
        {
            throw new WrappedException(ex);
        }
    }


    /**
     * Installs a fresh web app data source manager and runtime agent on a page reference.
     * createPageReference calls this, so every element below the reference has data sources and a
     * runtime agent to work with.
     */
    public static void setPageReferenceProperties(PageReference pageReference)
    {
        // page reference node acts as the source for all data

        WebAppDataSourceManager dataSourceManager = new WebAppDataSourceManager();
        RuntimeAgent runtimeAgent = new WebAppRuntimeAgent();

        pageReference.putBothProperties("DataSourceManager", dataSourceManager);
        pageReference.putBothProperties("RuntimeAgent", runtimeAgent);
    }

    /**
     * Turns each selector into one content element under the current data page reference. Problems
     * with a single variable, whether missing, unloadable or throwing, are reported on the builder
     * call and do not stop the rest of the list.
     */
    private void processVariables(Collection varList)
    {
        Iterator iter = varList.iterator();
        VariableSelector vSel;
        String readableName;
        String variableName;

        while (iter.hasNext())
        {
            vSel = (VariableSelector)iter.next();
            readableName = vSel.label;
            variableName = vSel.variableName;
            // check for offset with in variable ( fragment )
            String offset = null;
            String fullVarPath = variableName;
            // A path such as "cust/address/city" splits into the variable "cust" and the offset
            // "address/city", while fullVarPath keeps the whole path for data source overrides and
            // messages.
            int pos = variableName.indexOf('/');
            if (pos != -1)
            {
                offset = variableName.substring(pos + 1);
                variableName = variableName.substring(0, pos);
            }

            Element element = null;

            Variable variable = webApp.getVariable(variableName);
            try
            {
                if (variable != null)
                {
                    DataDefinitionElement dataDef = getDataDefinition(webApp, variable);

                    /*
					* Data def and bean are mutually exclusive. If data def is not there,
					* we will try to use the bean. If the bean is also not there, we will
					* go with the untyped or simple (string) var.
					*
					* UNLESS the FORCE_DATADEF_EVALUATION prop is set  !!!
					*/
                    boolean forceDataDefEvaluation = false;

                    // Reset per variable: with a data definition, prefixes are always skipped;
                    // without one, the SkipBeanNamePrefix property decides, defaulting to false.
                    skipBeanNamePrefix = false;

                    if (dataDef == null)
                    {
                        skipBeanNamePrefix = getBooleanProperty(variable, SKIP_BEAN_NAME_PREFIX, false);
                    }
                    else
                    {
                        skipBeanNamePrefix = true;
                        forceDataDefEvaluation = getBooleanProperty(variable, FORCE_DATADEF_EVALUATION, false);
                    }

                    boolean treatAsBean = false;
                    String inputObjType = (String)variable.getProperty("inputObjectType");
                    String workingClassName = (String)variable.getProperty("beanCollectionClassname");
                    String variableClassName = variable.getObjectClassName();
                    // The bean collection class name, when present, takes priority over the
                    // variable's own object class for loading and for the element type.
                    if (workingClassName == null)
                        workingClassName = variableClassName;


                    if (forceDataDefEvaluation
                        || "XMLData".equalsIgnoreCase(variable.getType())
                        || workingClassName == null)
                    {
                        // do not treat this as bean var

                        /*
                         * XMLData: this type includes any XML stream that represents data.
                         * Typically, it will have an XML schema associated with it
                         */

                    }
                    else
                    {
                        // A bean path needs inputObjectType to be exactly "Bean" or "Collection";
                        // any other value, or none, leads to the data-definition or simple path.
                        treatAsBean = (inputObjType != null) && (inputObjType.equals("Bean") || inputObjType.equals("Collection"));

                        // a Map or Collection with a data definition is not treated as a bean
                        if (dataDef != null
                            && (isInstanceOfMap(workingClassName)
                            ||
                            isInstanceOfCollection(workingClassName)
                            ))
                        {
                            treatAsBean = false;
                        }
                    }

                    if (treatAsBean)
                    {
                        // At this point inputObjType is known to be non-null, because treatAsBean
                        // could only become true when it is.
                        boolean gotCollection = inputObjType.equals("Collection");
                        String beanValidationStyle = (String)variable.getProperty("BeanValidation");

                        BeanReference beanRef = ljoVariable(
                                variableName,
                                workingClassName,
                                gotCollection,
                                beanValidationStyle,
                                dataDef);
                        element = beanRef;
                        // ljoVariable returns null only after it has already reported the missing
                        // or unloadable class, so the variable is simply skipped.
                        if (beanRef == null)
                            continue;

                        element.setType(workingClassName);
                        element.putLocalProperty("GenerateLabels", Boolean.FALSE);

                        // A bean with a data definition keeps only the attributes the definition
                        // names, in the definition's order.
                        if (dataDef != null)
                        {
                            mergeDataDefIntoBeanRef(dataDef, beanRef);
                        }
                    }
                    else // not a Bean var
                    {
                        if (dataDef != null)
                        {
                            // walk the data definition down to the fragment selected by the offset path
                            if (offset != null)
                            {
                                // A leading segment equal to the definition's own name is skipped.
                                // Example: with definition "address" and offset "address/city", i
                                // starts at 1 and only "city" is looked up; with offset "city", i
                                // starts at 0.
                                String[] names = StringUtil.tokenize(offset, "/", false);
                                int i = 0;
                                if (dataDef.getName().equals(names[0]))
                                    i = 1;

                                // Any missing segment makes dataDef null, which ends the walk and
                                // leads to the error reported below.
                                while (dataDef != null && i < names.length)
                                {
                                    dataDef = dataDef.findDDChild(names[i]);
                                    i++;
                                }
                            }

                            if (dataDef != null)
                            {
                                element = schemaBasedVariable(dataDef, fullVarPath);
                                // Shallow references keep their own GenerateLabels setting.
                                if (!(element instanceof ShallowXmlVariableReference))
                                    element.putLocalProperty("GenerateLabels", Boolean.FALSE);

                                // The variable's own class name, not the bean collection class,
                                // becomes the element type here.
                                if (variableClassName != null)
                                    element.setType(variableClassName);
                            }
                            else
                            {
                                String msg = StringUtil.printf(
                                    Res.getString("PageVariableAssociatorImpl.3"),
                                                               fullVarPath);

                                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
                            }
                        }
                        else
                        {
							/*
							* No bean var AND no data definition -> then it is either simple
							* (string-based) variable or the XMLData variable
							*/

                            element = simpleVariable(variableName, offset);
                        }
                    }
                }
                else
                {
                    // Without a builder call, an unknown variable is skipped silently.
                    if (builderCall != null)
                    {
                        // no variable under the given name
                        String msg = StringUtil.printf(
                            Res.getString("PageVariableAssociatorImpl.4"),
                                                       fullVarPath);

                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                    }
                }
            }
            catch (Exception ex)
            {
                // Only the message key and text are reported; the exception is not rethrown and
                // the element for this variable is skipped.
                String msg = ex.toString();
                if (msg == null)
                    msg = ex.getClass().getName();

                msg = StringUtil.printf(
                    Res.getString("PageVariableAssociatorImpl.5"),
                                            msg,
                                            variableName);
                addMessageToBuilderCall(BuilderCall.SEVERITY_ERROR, msg);
                continue;
            }

            // The element may still be null here when a data definition path failed or a simple
            // XML variable had no usable value, and then nothing is labelled.
            if (element != null)
            {
                // store var name
                element.putBothProperties("VariableName", variableName);

                // The label is the selector's label, which is the part after the last '/', not the
                // full path.
                element.setLabel(readableName);

                element.setIsRepeated(false);
            }
        }
    }

    /**
     * A Boolean property is used as is, and a String property is true only for "true" in any
     * letter case. Any other value, or none, yields the default.
     */
    private boolean getBooleanProperty(Variable variable, String flagID, boolean defaultValue)
    {
        Object bValue = variable.getProperty(flagID);
        if (bValue != null)
        {
            if (bValue instanceof Boolean)
                defaultValue = ((Boolean)bValue).booleanValue();
            else if (bValue instanceof String)
                defaultValue = Boolean.valueOf(bValue.toString()).booleanValue();
        }

        return defaultValue;
    }

	/**
	 * Copies the data definition's properties onto the bean reference and
	 * keeps only those bean attributes that the data definition names.
	 */
    protected void mergeDataDefIntoBeanRef(DataDefinitionElement dataDef, BeanReference beanRef)
    {
        // A data definition that is not a Container leaves the bean reference unchanged.
        if (dataDef instanceof Container)
        {
            Container eDataDef = (Container)dataDef;
            eDataDef.copyPropertiesTo(beanRef);

            // Each bean child is keyed by its data source extension, which is its getter name. A
            // getter key such as "getName" is also stored as "Name" and "name", so data definition
            // children can name the attribute either way.
            HashMap map = new HashMap();
            Iterator iter = beanRef.getChildren().iterator();
            while (iter.hasNext())
            {
                Element element = (Element)iter.next();
                String dse = element.getDataSourceExtension();
                map.put(dse, element);
                // hack to take care of "set/get" thing
                if (dse.startsWith("get"))
                {
                    dse = dse.substring(3);
                    map.put(dse, element);
                    dse = StringUtil.lcFirstChar(dse);
                    map.put(dse, element);
                }
            }
            // After clearing, a bean attribute whose name matches no data definition child is
            // dropped from the tree.
            beanRef.getChildren().clear(); // forgetting children
            Element target;
            Iterator iterator = eDataDef.getChildren().iterator();
            while (iterator.hasNext())
            {
                Element element = (Element)iterator.next();
                // A data definition child with no matching bean attribute adds nothing.
                target = (Element)map.get(element.getDataSourceExtension());
                if (target != null)
                {
                    element.copyPropertiesTo(target);
                    beanRef.addChild(target);
                }
            }
        }
    }

    /**
     * Loads the bean class and builds a bean reference under the data page reference, named after
     * the data definition or else after the simple class name, for example "Customer" for
     * "com.x.Customer". If that name is already in use, the existing element is marked repeating
     * and the new reference is returned without being added and without attributes. A missing or
     * unloadable class name is reported and returns null.
     */
    protected BeanReference ljoVariable(String varname,
                                        String classname,
                                        boolean gotCollection,
                                        String beanValidationStyle,
                                        DataDefinitionElement dataDef)
    {
        String type = "Object";

        Class clazz = null;
        if (classname == null ||
            classname.length() == 0)
        {
            addMessageToBuilderCall(BuilderCall.SEVERITY_ERROR,
                                    Res.getString("no_beanCollectionClassname_supplied_1"));
            return null;
        }

        try
        {
            clazz = DynamicClassLoader.loadClass(classname);
            if (clazz == null)
                throw new ClassNotFoundException();
        }
        catch (Exception e)
        {
            String msg = e.getMessage();
            if (msg == null)
                msg = e.getClass().getName();
            msg = StringUtil.printf(
                Res.getString("PageVariableAssociatorImpl.7"),
                                        msg,
                                        classname,
                                        varname);
            addMessageToBuilderCall(BuilderCall.SEVERITY_ERROR, msg);
            return null;
        }

        String name = null;
        if (dataDef != null)
        {
            name = dataDef.getName();
        }
        else
        {
            name = classname.substring(classname.lastIndexOf(".") + 1, classname.length());
        }

        BeanReference beanReference = new BeanReference(
            webApp,
            builderCall,
            dataPageReference,
            name,
            type,
            varname,
            classname);

        // completeElement returns true only when the new reference was added as a child, so
        // properties and attributes are set only on an element that is actually in the tree.
        if (completeElement(dataPageReference, beanReference, name, null, null))
        {
            beanReference.putBothProperties("IsBean", Boolean.TRUE);

            if (gotCollection)
            {
                // A collection is shown as a repeating element with an upper bound of 10.
                beanReference.setMaxOccurs(10);
                beanReference.setIsCollection(true);
            }

            addBeanSimpleAttributes(beanReference, clazz, beanValidationStyle);
        }

        return beanReference;
    }

    private void addMessageToBuilderCall(int level, String str)
    {
        if (builderCall != null)
            builderCall.addMessage(level, str);
    }

    /**
     * Adds one leaf per readable bean property and, when it creates the hidden web app method
     * "<bean>_getAttributeValue", writes that method's body: one if-branch per attribute that
     * calls the getter and converts the result through DataConverter.toString. Example: getName()
     * returning String on com.x.Customer gives a leaf "Customer__name" of type "string", or "name"
     * when prefixes are skipped, with a branch for "name".
     */
    private void addBeanSimpleAttributes(
        BeanReference container,
        Class clazz,
        String beanValidationStyle)
    {
        Method getAttributeValue = null;
        String mname = StringUtil.strcat(container.getName(), "_getAttributeValue");

        // When a method with this name already exists, or the runtime agent declines to create
        // one, getAttributeValue stays null and the body being built in sb is discarded at the
        // end.
        if (webApp.getAction(mname) == null)
        {
            RuntimeAgent runtimeAgent = PageAutomationGenHandler.getGlobalRuntimeAgent(getGenContext());
            if (runtimeAgent == null || runtimeAgent.createDataAccessorMethod())
            {
                getAttributeValue = webApp.addMethod(mname);
                getAttributeValue.setReturnType("String");
                getAttributeValue.setHidden(true);
                getAttributeValue.addImport(clazz.getName());
                getAttributeValue.addArgument("beanobj", "Object");
                getAttributeValue.addArgument("beanattr", "String");
            }
        }
        StringBuffer sb = new StringBuffer("{\n");
        sb.append("    try\n    {");
        java.lang.reflect.Method[] methods = clazz.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            String getterName = methods[i].getName();
            if (!getterName.equals("getClass"))
            {
                if (getterName.startsWith("get") || getterName.startsWith("is") || getterName.equals("hashCode"))
                {
                    // Only no-argument getters whose return type appears in the translation table
                    // become attributes.
                    if (methods[i].getParameterTypes().length == 0)
                    {
                        String type = (String)translateJavaClassToSchemaType.get(methods[i].getReturnType());

                        if (type != null)
                        {
                            String attrName = null;
                            String ucAttr = null;

                            if (getterName.startsWith("is"))
                            {
                                // An "is" getter is used only when it returns boolean. The != test
                                // compares against the same "boolean" literal stored in the table,
                                // so it matches exactly the boolean and Boolean entries.
                                if (type != "boolean")
                                    continue;
                                ucAttr = getterName.substring(2);
                                attrName = StringUtil.lcFirstChar(ucAttr);
                            }
                            else
                            {
                                ucAttr = getterName.substring(3);
                                attrName = StringUtil.lcFirstChar(ucAttr);
                            }
                            if (getterName.equals("hashCode"))
                            {
                                // The attribute that corresponds to the hashCode getter
                                // is named "_ID"
                                ucAttr = "hashCode";
                                // The hashCode value becomes a hidden "_ID" attribute; the "ash
                                // Code" name produced by the substring above is replaced here.
                                attrName = "_ID";
                            }

                            String cname = clazz.getName();
                            String fullAttrName = attrName;

                            if (!skipBeanNamePrefix)
                                fullAttrName = cname.substring(cname.lastIndexOf(".") + 1) + "__" + attrName;

                            BeanLeaf attrLeaf =
                                new BeanLeaf(
                                    webApp,
                                    builderCall,
                                    container,
                                    fullAttrName,
                                    type,
                                    clazz,
                                    ucAttr);
                            attrLeaf.putLocalProperty("BeanAttrName", attrName);

                            // The getter name becomes the leaf's data source extension, which
                            // mergeDataDefIntoBeanRef later uses to match data definition
                            // children. A leaf whose name clashes with an existing element is not
                            // added, and no branch is generated for it.
                            if (completeElement(container, attrLeaf, fullAttrName, getterName, null))
                            {
                                attrLeaf.setWebAppMethodForJSP(mname);
                                sb.append("\n    ");
                                sb.append("    if (beanattr.equals(\"");
                                sb.append(attrName);
                                sb.append("\"))\n            return ");
                                sb.append(
                                    "DataConverter.toString((("
                                        + cname
                                        + ")beanobj)."
                                        + getterName
                                        + "());");
                                sb.append("\n");

                                if (attrName.equals("_ID"))
                                    attrLeaf.setDisplayMode(DataDefinitionElement.DISPLAY_NONE);

                                attrLeaf.setLabel(attrName);

                                // "Validate", "TryCatch" and "Both" make the attribute required;
                                // any other style makes it optional.
                                if (beanValidationStyle.equals("Validate") || beanValidationStyle.equals("TryCatch") || beanValidationStyle.equals("Both"))
                                    attrLeaf.setMinOccurs(1);
                                else
                                    attrLeaf.setMinOccurs(0);

                                if (beanValidationStyle.equals("TryCatch") || beanValidationStyle.equals("Both"))
                                {
                                    attrLeaf.putLocalProperty("PutAssignInTryCatch", new Boolean(true));
                                    attrLeaf.putLocalProperty("AppendBadValueToErrorMessage", new Boolean(true));
                                }

                                // The format type comes from the setter's argument class rather
                                // than the getter's return type.
                                attrLeaf.setType(getBeanAttrFormatType(attrLeaf));
                            }
                        }
                    }
                }
            }
        }
        // The generated method returns a text for unknown attribute names and rethrows any
        // exception from a getter wrapped in WrappedException.
        if (getAttributeValue != null)
        {
            sb.append("\n        return \"unknown attribute:\" + beanattr;\n");
            sb.append("    }\n    catch (Exception e)\n    {\n");
            sb.append("        throw new com.valvatia.util.WrappedException"
                + "(e.toString());\n    }\n}\n");
            getAttributeValue.setBody(sb.toString());
        }
    }

    /**
     * Maps the setter argument type to a format name by its simple or primitive name. Example:
     * "java.lang.Integer" is trimmed to "Integer", which gives "int". A leaf with no setter, or
     * one of any unlisted type, gets "string".
     */
    private String getBeanAttrFormatType(BeanLeaf leaf)
    {
        Class c = leaf.getSetterArgClass();
        if (c == null)
            return "string";

        String formatType = null;
        String type = c.getName();

        if (type.startsWith("java.lang."))
        {
            type = type.substring(10);
        }
        if (type.equals("int") || type.equals("Integer"))
        {
            formatType = "int";
        }
        else if (type.equals("long") || type.equals("Long"))
        {
            formatType = "long";
        }
        else if (type.equals("boolean") || type.equals("Boolean"))
        {
            formatType = "boolean";
        }
        else if (type.equals("float") || type.equals("Float"))
        {
            formatType = "float";
        }
        else if (type.equals("double") || type.equals("Double"))
        {
            formatType = "double";
        }
        else if (type.equals("byte") || type.equals("Byte"))
        {
            formatType = "byte";
        }
        else if (type.equals("short") || type.equals("Short"))
        {
            formatType = "short";
        }
        else
        {
            formatType = "string";
        }

        return formatType;
    }

    /**
     * An XMLData variable without a data definition is read from its current value. Any other type
     * becomes an optional simple reference named "var/offset", typed through
     * translateValvatiaTypeToSchemaType when the type is listed there.
     */
    protected Element simpleVariable(String varName, String offset)
    {
        Element result = null;
        Variable var = webApp.getVariable(varName);
        if (var == null)
        {
            String msg = StringUtil.printf(Res.getString("PageVariableAssociatorImpl.11"), varName);
            addMessageToBuilderCall(BuilderCall.SEVERITY_ERROR, msg);
        }
        else
        {
            String fullName = varName;
            if (offset != null)
                fullName = varName + "/" + offset;

            String type = var.getType();
            if ("XMLData".equals(type))
            {
                result = unTypedXmlVariable(var, varName, offset);
                if (result != null)
                    result.putLocalProperty("GenerateLabels", Boolean.FALSE);
            }
            else
            {
                SimpleVariableReference ref = new SimpleVariableReference(webApp, builderCall, dataPageReference, varName, type, fullName);
                result = ref;
                ref.putLocalProperty("DataSourceManager", new SimpleVariableDataSourceManager());
                completeElement(dataPageReference, ref, varName, null, null);

                String schType = (String)translateValvatiaTypeToSchemaType.get(type);
                if (schType != null)
                {
                    addTypeInfoToLeaf(ref, schType);
                }

                ref.setMinOccurs(0);
            }
        }
        return result;
    }

    /**
     * Builds elements from the variable's current XML value, optionally narrowed by offset. A node
     * with no child elements becomes a shallow string reference, and any other node becomes an XML
     * reference whose children mirror the node's attributes and elements. A null or non-XML value
     * is reported as a warning, and the method returns null then and also when the offset finds no
     * node.
     */
    protected Element unTypedXmlVariable(Variable var, String varName, String offset)
    {
        Element result = null;
        Object obj = var.getValue();
        if (obj != null && obj instanceof IXml)
        {
            IXml node = (IXml)obj;
            String fullPath = varName;
            if (offset != null)
            {
                node = node.findElement(offset);
                fullPath = varName + "/" + offset;
            }

            if (node != null)
            {
                if (node.getFirstChildElement() == null)
                {
                    String name = node.getName();
                    Leaf ref = new ShallowXmlVariableReference(webApp, builderCall, dataPageReference, name, fullPath);
                    result = ref;
                    if (completeElement(dataPageReference, ref, name, null, null))
                    {
                        addTypeInfoToLeaf(ref, "string");
                        ref.setMinOccurs(0);
                    }
                }
                else
                {
                    String name = node.getName();
                    XmlVariableReference variableReference =
                        new XmlVariableReference(webApp, builderCall, dataPageReference, name, null, null, var.getName());

                    result = variableReference;
                    if (completeElement(dataPageReference, variableReference, name, null, null))
                    {
                        // The data source override is the variable path below "Variables", for
                        // example "Variables/cust/address".
                        variableReference.setDataSourceOverride("Variables/" + fullPath);
                        variableReference.putProperty("DataSourceManager", new XmlDataSourceManager());
                        addUnTypedXmlChildren(variableReference, node);
                    }
                }
            }
        }
        else
        {
            if (obj == null)
            {
                String msg = StringUtil.printf(Res.getString("PageVariableAssociatorImpl.14"), var.getName());
                addMessageToBuilderCall(BuilderCall.SEVERITY_WARNING, msg);
            }
            else
            {
                String msg = StringUtil.printf(Res.getString("PageVariableAssociatorImpl.15"), var.getName());
                addMessageToBuilderCall(BuilderCall.SEVERITY_WARNING, msg);
            }
        }
        return result;
    }

    protected void addUnTypedXmlChildren(Container container, IXml parent)
    {
        Map attrs = parent.getAttributes();
        if (attrs != null)
        {
            Iterator iter = attrs.keySet().iterator();
            while (iter.hasNext())
            {
                String attrName = (String)iter.next();
                Leaf attrLeaf = new Leaf(webApp, builderCall, container, attrName, "string");
                if (completeElement(
                        container,
                        attrLeaf,
                        attrName,
                        "@" + attrName,
                        null))
                {
                    addTypeInfoToLeaf(attrLeaf, "string");
                    attrLeaf.setMinOccurs(0);
                }
            }
        }

        String lastNodeName = null;
        Element lastElement = null;
        for (IXml node = parent.getFirstChildElement(); node != null; node = node.getNextSiblingElement())
        {
            String name = node.getName();
            // Only consecutive siblings with the same name are treated as repeats; the first one
            // is marked with an upper bound of 10 and the rest add nothing. If the first was not
            // added, lastElement is null and nothing is marked.
            if (name.equals(lastNodeName))
            {
                if (lastElement != null)
                    lastElement.setMaxOccurs(10);
            }
            else
            {
                lastNodeName = name;
                lastElement = null;
                if (node.getFirstChildElement() != null)
                {
                    Container sub = new Container(webApp, builderCall, container, name, null, null);
                    if (completeElement(container, sub, name, name, null))
                    {
                        addUnTypedXmlChildren(sub, node);
                        lastElement = sub;
                    }
                }
                else
                {
                    Map nodeAttrs = node.getAttributes();
                    if (nodeAttrs == null || nodeAttrs.size() == 0)
                    {
                        Leaf leaf = new Leaf(webApp, builderCall, container, name, "string");
                        if (completeElement(container, leaf, name, name, null))
                        {
                            lastElement = leaf;
                            addTypeInfoToLeaf(leaf, "string");
                            leaf.setMinOccurs(0);
                        }
                    }
                    else
                    {
                        Container sub = new Container(webApp, builderCall, container, name, null, null);
                        if (completeElement(container, sub, name, name, null))
                        {
                            lastElement = sub;
                            addUnTypedXmlChildren(sub, node);
                            // Example: <price currency="USD">9</price> gives a container "price"
                            // with a "currency" leaf and a "price_string" leaf labelled "price"
                            // for the text.
                            String leafName = name + "_string";
                            Leaf leaf = new Leaf(webApp, builderCall, sub, leafName, "string");
                            completeElement(sub, leaf, leafName, null, null);
                            leaf.setLabel(name);
                            addTypeInfoToLeaf(leaf, "string");
                            leaf.setMinOccurs(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * A leaf definition becomes a shallow reference, and any other definition is cloned as a whole
     * subtree. Either result is attached to the data page reference, reads from "Variables/" plus
     * the full variable path, and then has every node walked to set the builder call and register
     * a unique name.
     */
    protected Element schemaBasedVariable(DataDefinitionElement dataDef, String variableName)
    {
        Element result;
        if (dataDef instanceof Leaf)
            result = ShallowXmlVariableReference.createFromDataDef(dataDef, variableName);
        else
            result = (Element)((Element)dataDef).clone();

        dataPageReference.addChild(result);

        variableName = "Variables/" + variableName;

        result.setDataSourceOverride(variableName);
        result.putProperty("DataSourceManager", new XmlDataSourceManager());

        // The builder call is taken from the gen context when none is set, so every walked element
        // receives one.
        if (builderCall == null)
            builderCall = webApp.getRegenSettings().getGenContext().getCurrentBuilderCall();

        ContentTreeWalker tw = new ContentTreeWalker(result);
        Element element;
        while ((element = tw.getCurrent()) != null)
        {
            element.setBuilderCall(builderCall);
            // The returned conflicting element is not used here; an element whose name is still
            // taken keeps its old name and is not registered.
            ensureUniqueElementName(element,
                                    element.getName(),
                                    element.getParent());
            tw.next();
        }
        return result;
    }

    private void addTypeInfoToLeaf(Leaf leaf, String type)
    {
    }

    /**
     * Returns true and adds the element under c when its name is free after uniquing. Otherwise
     * the existing element of that name is marked as repeating with an upper bound of 10, the new
     * element is not added, and false is returned. A null element is a no-op that still returns
     * true.
     */
    protected boolean completeElement(Container c, Element element, String name, String dataSourceExtension, IXml node)
    {
        boolean result = true;
        if (element != null)
        {
            element.setDataSourceExtension(dataSourceExtension);
            Element handledElement = ensureUniqueElementName(element, name, c);
            if (handledElement == null)
            {
                c.addChild(element);
            }
            else
            {
                handledElement.setMaxOccurs(10);
                result = false;
            }
        }
        return result;
    }

    /**
     * Makes the name XML-safe, renames reserved words, and then prefixes ancestor names until the
     * name is free. Example: "city" taken under "address" inside "cust" tries "address_city" and
     * then "cust_address_city". It returns null after registering the name, or returns the element
     * that still holds the name once the parents run out.
     */
    protected Element ensureUniqueElementName(Element e, String name, Container parent)
    {
        Element result = null;
        name = StringUtil.getSafeXMLName(name);
        // Reserved-word warnings are reported only at design time.
        name = checkReservedName(name, getGenContext().isDesignTime() ? builderCall : null);

        Element found = (Element)elementNames.get(name);
        while (found != null && parent != null)
        {
            name = StringUtil.strcat(parent.getName(),
                                     "_",
                                     name);
            // now we are  going to try again with new name
            found = (Element)elementNames.get(name);
            parent = parent.getParent();
        }

        if (found == null)
        {
            result = null;
            elementNames.put(name,e);
            e.setName(name);
            // The name is also registered with its first letter's case flipped, so "City" blocks
            // "city" and "city" blocks "City". An empty name would fail here.
            char c = name.charAt(0);
            if (Character.isUpperCase(c))
            {
                name = StringUtil.lcFirstChar(name);
                elementNames.put(name,e);
            }
            else if (Character.isLowerCase(c))
            {
                name = StringUtil.ucFirstChar(name);
                elementNames.put(name,e);
            }
        }
        else
        {
            result = found;
        }

        return result;
    }

    /**
     * Appends "1" to the four names matched without regard to case. Example: "Action" becomes
     * "Action1", with a warning when a builder call is given.
     */
    public static String checkReservedName(String name, BuilderCall builderCall)
    {
        if ("submit".equalsIgnoreCase(name)
            || "input".equalsIgnoreCase(name)
            || "action".equalsIgnoreCase(name)
            || "target".equalsIgnoreCase(name)
            )
        {
            String oldName = name;
            name = name + "1";
            if (builderCall != null)
            {
                String msg = StringUtil.printf(
                    Res.getString("DataPageBuilder.The_element_name___{0}___is_a_reserved_word.__Changing_it_to_be___{1}.__125"),
                                               oldName,
                                               name);
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
            }
        }
        return name;
    }

    protected void addExceptionMessage(Exception ex, String filename)
    {
        addFileExceptionMessage(builderCall, ex, filename);
    }

    /**
     * Reports a file problem as an error using the exception message, or the exception class name
     * when the message is null; nothing happens without a builder call.
     */
    public static void addFileExceptionMessage(BuilderCall builderCall, Exception ex, String filename)
    {
        if (builderCall != null)
        {
            String msg = ex.getMessage();
            if (msg == null)
                msg = ex.getClass().getName();

            msg = StringUtil.printf(Res.getString("PageVariableAssociatorImpl.17"), msg, filename);

            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
    }

    protected void checkTranslateTable()
    {
    }


    /**
     * Collects every named element of the current page into an "Elements" XML tree, one child per
     * name, with the value attribute as text and the element's text used when that attribute is
     * empty. source selects every named node, only form inputs, or form inputs plus spans that
     * have no child elements.
     */
    protected IXml makeXmlFromPage(String source)
    {
        IXml result = XmlUtil.create("Elements");
        boolean getAll = source.equals(DataPageBuilder.Fields.VARVAL_CREATEVAR_FROMALL);
        boolean getSpans = source.equals(DataPageBuilder.Fields.VARVAL_CREATEVAR_FROMSPAN);

        IXml contents = page.getContents();
        XmlTreeWalker walker = new XmlTreeWalker(contents);
        IXml node;
        String name;
        String value;
        while ((node = walker.getCurrent()) != null)
        {
            // The walker is advanced before any skip, so the continue below cannot loop on the
            // same node.
            walker.getNext();
            name = node.getAttribute("name");
            if (name == null || name.length() == 0)
                continue;
            value = node.getAttribute("value");
            if (value == null || value.length() == 0)
                value = node.getText();

            if (getAll || (isInputType(node)) || (getSpans && node.getName().equalsIgnoreCase("span") && node.getFirstChildElement() == null))
            {
                if (value == null || value.length() == 0)
                    result.addChildElement(name);
                else
                    result.addChildWithText(name, value);
            }
        }
        return result;
    }

    /**
     * True for input, select and textarea tags in any case, except inputs whose type is button or
     * submit.
     */
    private static boolean isInputType(IXml node)
    {
        String tag = node.getName();
        if (tag.equalsIgnoreCase("input"))
        {
            String type = node.getAttribute("type");
            if (type != null && (type.equalsIgnoreCase("button") || type.equalsIgnoreCase("submit")))
                tag = "";
        }
        return (tag.equalsIgnoreCase("input") || tag.equalsIgnoreCase("select") || tag.equalsIgnoreCase("textarea"));
    }

    /**
     * A class counts as simple exactly when it appears in the Java-to-schema translation table.
     */
    public static boolean isSimpleType(Class c)
    {
        Object o = translateJavaClassToSchemaType.get(c);
        if (o == null)
            return false;
        else
            return true;
    }

    public static void main(String[] args)
    {
    }

    public BuilderCall getBuilderCall()
    {
        return builderCall;
    }


    public Page getPage()
    {
        return page;
    }


    public PageReference getPageReference()
    {
        return pageReference;
    }


    public WebApp getWebApp()
    {
        return webApp;
    }


    public void setBuilderCall(BuilderCall call)
    {
        builderCall = call;
    }


    public void setPage(Page page)
    {
        this.page = page;
    }


    /**
     * The page reference's own name map becomes the shared map, so names stay unique across all
     * data page references on that page.
     */
    public void setPageReference(PageDataContainer reference)
    {
        pageReference = (PageReference)reference;
        setElementNames(pageReference.getElementNames());
    }


    public void setWebApp(WebApp app)
    {
        webApp = app;
    }


    public void setElementNames(Map map)
    {
        elementNames = map;
    }


    /**
     * One variable chosen by a name or a star pattern. Its ordinal sets its place in the sorted
     * selector set, and compareTo is the only basis of its equality.
     */
    static protected class VariableSelector implements Comparable
    {
        public String label;
        public String variableName;
        public int ordinal;

        // ordinals for selectors without an explicit number, kept negative
        private static int uniqueOrdinal = -1000;

        /**
         * Returns -999, -998 and so on up to -1, then starts again at -999, keeping these ordinals
         * below any parsed number that is not negative.
         */
        private static int nextOrdinal()
        {
            if (++uniqueOrdinal >= 0)
                uniqueOrdinal = -1000;

            return uniqueOrdinal;
        }


        /**
         * skipChars of -1 means a plain name; otherwise it is the length of the text before the
         * '*'. Example: "Order2_Total" matched by "Order*" skips "Order", parses ordinal 2 and
         * gets the label "Total". Text before the first '_' that is not a number keeps the whole
         * remainder as the label with a generated ordinal.
         */
        public VariableSelector(String name, int skipChars)
        {
            if (skipChars == -1) // non selector name
            {
                ordinal = nextOrdinal();
                variableName = name;
                label = name;
            }
            else
            {
                variableName = name;
                name = name.substring(skipChars);
                int pos = name.indexOf('_');

                if (pos == -1)
                {
                    label = name;
                    ordinal = nextOrdinal();
                }
                else
                {
                    try
                    {
                        String strOrd = name.substring(0, pos);
                        ordinal = Integer.parseInt(strOrd);
                        label = name.substring(pos + 1);
                    }
                    catch (Exception ex)
                    {
                        label = name;
                        ordinal = nextOrdinal();
                    }
                }
            }

            // The label keeps only the part after the last '/'; "cust/address/city" is labelled
            // "city".
            int pos = label.lastIndexOf('/');
            if (pos != -1)
                label = label.substring(pos + 1);
        }


        public boolean equals(Object o)
        {
            return compareTo(o) == 0;
        }


        public int compareTo(Object o)
        {
            VariableSelector other = (VariableSelector)o;
            // The difference of two ints, for example 2 - (-999) = 1001; a positive result places
            // this selector after the other.
            return ordinal - other.ordinal;
        }


        public String toString()
        {
            StringBuffer result = new StringBuffer();
            result.append("\nLabel: ");
            result.append(label);
            result.append("    VariableName: ");
            result.append(variableName);
            result.append("    Ordinal: ");
            result.append(ordinal);
            return result.toString();
        }
    }


    /**
     * Strips "${...}" and a leading "Variables" segment, then expands at most one '*'. Example:
     * "Order*_Total" keeps variables starting "Order" and ending "_Total". Because the TreeSet
     * uses compareTo, a selector whose ordinal equals one already added is not added.
     */
    public static Collection getVariableSelectors(String source, WebApp webApp)
    {
        if (source.startsWith("${"))
            source = source.substring(2, source.length() - 1);

        source = cleanUpVariableName(source);

        Set result = new TreeSet();

        // check the asterisk selector here
        int starPos = source.indexOf('*');
        if (starPos == -1)
        {
            result.add(new VariableSelector(source, -1));
        }
        else
        {
            String start = source.substring(0, starPos);
            String end = null;
            if (starPos < source.length() - 1)
                end = source.substring(starPos + 1);

            Iterator iter = webApp.getVariables();
            while (iter.hasNext())
            {
                Variable var = (Variable)iter.next();
                String varName = var.getName();
                if (varName.startsWith(start) && (end == null || varName.endsWith(end)))
                {
                    result.add(new VariableSelector(varName, starPos));
                }
            }
        }

        return result;
    }

    /**
     * Removes a "${" prefix with its last character, then a leading "Variables" segment when the
     * next character cannot be part of an identifier. Example: "${Variables/cust/name}" becomes
     * "cust/name", while "VariablesX" stays unchanged.
     */
    public static String cleanUpVariableName(String source)
    {
        if (source.startsWith("${"))
            source = source.substring(2, source.length() - 1);

        if (source.startsWith("Variables") && source.length() > "Variables".length()
            && !Character.isJavaIdentifierPart(source.charAt("Variables".length())))
            source = source.substring("Variables".length() + 1);

        return source;
    }


    /**
     * Reads the gen context lazily from the web app's regeneration settings and caches it; it
     * stays null while no web app is set.
     */
    protected GenContext getGenContext()
    {
        if (genContext == null && webApp != null)
            genContext = webApp.getRegenSettings().getGenContext();

        return genContext;
    }

    public PageDataContainer createPageReference(WebApp webApp, BuilderCall builderCall, Page page)
    {
        PageReference result = new PageReference(webApp, builderCall, page);
        setPageReferenceProperties(result);
        return result;
    }

    /**
     * Gives a fresh associator with no web app, page or name map, so the setters must be called
     * before associateVariable.
     */
    public Object newInstance()
    {
        return new PageVariableAssociatorImpl();
    }

    /**
     * Adds nothing to the data page builder's field constants.
     */
    public interface Fields extends DataPageBuilder.Fields
    {     }

    /**
     * Loads the class through Class.forName; a class that cannot be loaded is treated as not a
     * Map.
     */
    public static boolean isInstanceOfMap(String clsName)
    {
        if (clsName == null)
            return false;

        try
        {
            Class cls = Class.forName(clsName);
            if (class$("java.util.Map").isAssignableFrom(cls))
            {
                return true;
            }
        }
        catch (Exception ignored)
        {
        }
        return false;
    }


    /**
     * Loads the class through Class.forName; a class that cannot be loaded is treated as not a
     * Collection.
     */
    public static boolean isInstanceOfCollection(String clsName)
    {
        if (clsName == null)
            return false;

        try
        {
            Class cls = Class.forName(clsName);
            if (class$("java.util.Collection").isAssignableFrom(cls))
            {
                return true;
            }
        }
        catch (Exception ignored)
        {
        }
        return false;
    }


    /**
     * Loads a class by name for the static tables and the Map and Collection checks, turning a
     * missing class into a NoClassDefFoundError.
     */
    static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
