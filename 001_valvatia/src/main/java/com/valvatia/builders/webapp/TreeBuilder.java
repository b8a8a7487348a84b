/*
 * Turns a page element into a tree control. handleControl reads each builder input and converts it
 * with generateIndirectReference into a code expression, then writes JSP scriptlets that create a
 * TreeMethods object, call its setters and finally render it with buildTree. After the tree it
 * adds a hidden input that holds the selected values, and a non-applet fallback made of a script
 * tag and a select list. A hidden webapp variable keeps a Hashtable of tree names already used,
 * which checkForDuplicateName reads and updates. treeIx lives on the builder instance and adds a
 * numeric suffix to the scriptlet object name on later calls.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;

import java.util.Hashtable;

/**
 * This builder creates a tree control in a web page.
 *
 */
public class TreeBuilder
        extends BaseWebAppControlBuilder
        implements IExemplar
{
    /**
     * Counts handleControl calls on this instance. The first call uses the name unchanged and
     * later calls append the count, so the names run bstTree, bstTree1, bstTree2.
     */
    private int treeIx = 0;
    /**
     * Value stored against every name in the used-names Hashtable; only the keys are ever tested.
     */
    private static Integer one = new Integer("1");

    /**
     * Name of the hidden webapp variable holding the used-names Hashtable; handleControl treats
     * its absence as "no tree built yet".
     */
    private static final String TREE_BUILDERS_NAMES_USED = "_treebuilders_names_used";
    /**
     * Keeps the duplicate-name warning to at most one per builder instance.
     */
    private boolean warnedAboutDuplicates = false;
    /**
     * Handle the control since this is not a form builder.
     *
     * @param page the page.
     * @param elem the element that is being built (its children are replaced)
     */
    protected void handleControl(Page page, IXml elem)
    {
        // -----------------------------------------------------------------------------------
        // a tree object identifier.  A default if not already used/defined
        // -----------------------------------------------------------------------------------
        String name =
                getBuilderInputs().getString("Name", null);
        // Read before checkForDuplicateName creates the variable, so null here means this is the
        // first tree in the webapp.
        Variable v = webApp.getVariable(TREE_BUILDERS_NAMES_USED);
        if (name == null)
        {
            if (v == null)
            {     // first tree
                name = "bstTree";
            }
            else
            {     // construct a name (web control name attribute, if any, else default)
                // Later trees without a Name input take the element's name attribute, and fall
                // back to bstTree when that attribute is missing or empty.
                name = elem.getAttribute("name");
                if (name == null || name.equals(""))
                {
                    name = "bstTree";
                }
            }
        }

        // Runs once the name is settled, because it records the name for every later call.
        checkForDuplicateName(name);

        String treeObjName = name;
        // use a distinct helper object name on subsequent calls
        if (treeIx > 0)
        {
            // For example, name "bstTree" with treeIx 2 gives the scriptlet variable "bstTree2".
            treeObjName += treeIx;
        }
        treeIx++;

        // -----------------------------------------------------------------------------------
        // a form field name for the element
        // -----------------------------------------------------------------------------------
        String elementName = elem.getAttribute("name");
        // The form field name comes from the element's own name attribute and defaults to the tree
        // name.
        if (elementName == null || elementName.length() == 0)
        {
            elementName = name;
        }

        // -----------------------------------------------------------------------------------
        // indirect references
        // -----------------------------------------------------------------------------------
        String xmlTreeData =
                getBuilderInputs().getString("XMLData", "");
        // Each input becomes a code expression of the requested type, which is pasted unquoted
        // into the setter calls below.
        xmlTreeData = generateIndirectReference(xmlTreeData, "Object");
        String xmlTreeStyleData =
                getBuilderInputs().getString("XMLTreeStyle", "");
        xmlTreeStyleData = generateIndirectReference(xmlTreeStyleData, "Object");

        String selectedValues =
                getBuilderInputs().getString("SelectedValue", "");
        selectedValues = generateIndirectReference(selectedValues, "Object");

        String nodeIndent =
                getBuilderInputs().getString("Indent", "20");
        nodeIndent = generateIndirectReference(nodeIndent, "String");
        // A selected value whose converted expression still contains "${" is blanked and reported
        // as an error, so the setter receives an empty argument.
        if (selectedValues.indexOf("${") > -1)
        {
            selectedValues = "";  // this is okay, but let them know
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("TreeBuilder.Invalid_Selected_Value_18"));
        }
        String prefix =
                getBuilderInputs().getString("Prefix", "");
        prefix = generateIndirectReference(prefix, "String");
        String suffix =
                getBuilderInputs().getString("Suffix", "");
        suffix = generateIndirectReference(suffix, "String");
        String showRoot =
                getBuilderInputs().getString("ShowRoot", "");
        showRoot = generateIndirectReference(showRoot, "String");
        String allowMultiple =
                getBuilderInputs().getString("Multiple", "");
        allowMultiple = generateIndirectReference(allowMultiple, "String");
        // Unset image inputs default to relative paths under factory/images/tree.
        String closedImage =
                getBuilderInputs().getString("ClosedImage", "factory/images/tree/closenode.gif");
        closedImage = generateIndirectReference(closedImage, "String");
        String openImage =
                getBuilderInputs().getString("OpenImage", "factory/images/tree/opennode.gif");
        openImage = generateIndirectReference(openImage, "String");
        String leafImage =
                getBuilderInputs().getString("LeafImage", "factory/images/tree/nodeleaf.gif");
        leafImage = generateIndirectReference(leafImage, "String");
        String selectedImage =
                getBuilderInputs().getString("SelectedImage", "factory/images/tree/rightarrow.gif");
        selectedImage = generateIndirectReference(selectedImage, "String");
        String expandNodeImage =
                getBuilderInputs().getString("ExpandNodeImage", "");
        expandNodeImage = generateIndirectReference(expandNodeImage, "String");
        String unexpandNodeImage =
                getBuilderInputs().getString("UnexpandNodeImage", "");
        unexpandNodeImage = generateIndirectReference(unexpandNodeImage, "String");

        // Width and height default to 400 when not given.
        String width = getBuilderInputs().getString("Width", "400");
        width = generateIndirectReference(width, "String");
        String height = getBuilderInputs().getString("Height", "400");
        height = generateIndirectReference(height, "String");

        // Display, data and selection styles default to Text, tag and none.
        String displayStyle = getBuilderInputs().getString("DisplayStyle", "Text");
        displayStyle = generateIndirectReference(displayStyle, "String");
        String dataStyle = getBuilderInputs().getString("DataStyle", "tag");
        dataStyle = generateIndirectReference(dataStyle, "String");
        String selectionStyle = getBuilderInputs().getString("SelectionStyle", "none");
        selectionStyle = generateIndirectReference(selectionStyle, "String");
        
        String noborder = getBuilderInputs().getString("NoBorder", "false");
        noborder = generateIndirectReference(noborder, "String");

        // -----------------------------------------------------------------------------------
        // now, insert tree control
        // -----------------------------------------------------------------------------------
        String code = "";

        // declare tree builder method object
        code =
                StringUtil.strcat(code, "<% com.valvatia.builders.webapp.methods.TreeMethods ");
        code = StringUtil.strcat(code, treeObjName,
                                 " = new com.valvatia.builders.webapp.methods.TreeMethods(); %>");
        // set the tree properties on the method obj
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setName(\"", elementName, "\"); %> ");
        // Every setter scriptlet is appended before the buildTree expression, so the object is
        // fully configured when it renders.
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setTreeData(", xmlTreeData, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setTreeStyleData(", xmlTreeStyleData, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setSelectionStyle(", selectionStyle, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setSelectedValues(", selectedValues, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setShowRoot(", showRoot, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setOpenImage(", openImage, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setAllowMultipleSelection(", allowMultiple, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setClosedImage(", closedImage, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setLeafImage(", leafImage, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setExpandNodeImage(", expandNodeImage, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setUnexpandNodeImage(", unexpandNodeImage, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setDisplayStyle(", displayStyle, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setDataStyle(", dataStyle, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setWidth(", width, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setHeight(", height, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setNodeIndent(", nodeIndent, "); %> ");
        code = StringUtil.strcat(code, "<% ", treeObjName, ".setNoBorder(", noborder, "); %> ");

        // output the tree
        code = StringUtil.strcat(code, "<%=", treeObjName, ".buildTree(webAppAccess) %> ");

        // The scriptlet text goes in as a raw text element so its JSP markup reaches the page as
        // written.
        IXml codeNode = XmlUtil.createRawTextElement(code);
        // Tags that would not display child content are renamed to SPAN so the inserted tree
        // shows.
        if (!tagDisplaysChildContent(elem.getName()))
        {
            // change to a span if the tag does not display child content
            elem.setName("SPAN");
        }

        // The original children are dropped; the wrapper is then renamed to elementName_wrapper,
        // which frees elementName for the hidden input.
        elem.removeChildren();   // leave everything out except attributes.
        elem.addChildElement(codeNode);
        elem.setAttribute("name", StringUtil.strcat(elementName, "_wrapper"));

        // now, the hidden input text field to hold the selected values
        IXml hiddenInput = elem.addChildElement("input");
        // The hidden input carries elementName, so the selected values are submitted under that
        // form field.
        hiddenInput.setAttribute("type", "hidden");
        hiddenInput.setAttribute("name", elementName);
        // The id is worked out at request time by getUniqueID; the same expression, prefixed with
        // "_", later names the select list.
        String getID = StringUtil.strcat("<%= ", treeObjName,
                                         ".getUniqueID(webAppAccess, \"", elementName, "\") %>");
        hiddenInput.setAttribute("id", getID);
        // The value is filled at request time from the tree object's current selection string.
        hiddenInput.setAttribute("value", StringUtil.strcat("<%= ", treeObjName,
                                                            ".getSelectedValueString() %>"));

        // start js alternative content
        code = StringUtil.strcat("\n<% if (!", treeObjName, ".isApplet()) { %>\n");
        // Opens a scriptlet if block closed at the end of the method; the script tag and select
        // list added in between render only when the tree is not an applet.
        codeNode = XmlUtil.createRawTextElement(code);
        elem.addChildElement(codeNode);

            // now, the tree script and the simple select list
            // leave this out of the output for applet tree
            IXml script = elem.addChildElement("SCRIPT");
            // ContentHelper builds the URL of the tree client script.
            script.setAttribute("src", ContentHelper.generateContentURL("/factory/clientjavascript/tree/tree.js"));
            script.setAttribute("language", "javascript");
            script.setText(" ");
            
            IXml selectList = elem.addChildElement("select");
        {

            // The select name is "_" followed by the request-time id expression, which ties it to
            // the hidden input's id.
            selectList.setAttribute("name", 
            new StringBuffer().append("_").append(getID).toString());
            // Checks the raw Multiple input for the literal "true", not its indirect reference, so
            // a value that is only known at runtime never adds the multiple attribute.
            if ("true".equals(getBuilderInputs().getString("Multiple", "")))
            {
                selectList.setAttribute("multiple", "multiple");
            }
            // On change the select element is passed to the script function updateTreeInputValue.
            selectList.setAttribute("onchange", "updateTreeInputValue(this)");
            // add codeNode in the select
            code = StringUtil.strcat("<%= ", treeObjName, ".getSelectListSize() %>\n");
            // The size attribute is a request-time expression taken from the tree object.
            selectList.setAttribute("size", code);
            code = StringUtil.strcat("\n<%= ", treeObjName, ".getSelectListOptions() %>\n");
            codeNode = XmlUtil.createRawTextElement(code);
            selectList.addChildElement(codeNode);
        }

        // close the if block.
        code = "\n<% } %>";
        // Closes the if block opened earlier; it must be appended last so the fallback content
        // sits inside it.
        codeNode = XmlUtil.createRawTextElement(code);
        elem.addChildElement(codeNode);
    }

    /**
     * Records name in the shared Hashtable and warns when it was already present.
     */
    private void checkForDuplicateName(String name) {
        Variable v = webApp.getVariable(TREE_BUILDERS_NAMES_USED);
        Hashtable h = null;
        // The first call creates the hidden Object variable with an empty Hashtable, so the first
        // name never triggers a warning.
        if (v == null) {
            v = webApp.addVariable(TREE_BUILDERS_NAMES_USED, "Object");
            h = new Hashtable();
            v.setValue(h);
            v.setHidden(true);
        } else {
            h = (Hashtable)v.getValue();
            // Warns only when the name is already recorded, at design time, and not already warned
            // by this instance.
            if (h.containsKey(name) && genContext.isDesignTime() && !warnedAboutDuplicates) {
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("TreeBuilder.If_multiple_Tree_builders_are_used"));
                warnedAboutDuplicates = true;
            }
                
        }
        // Runs on every path, including the first, so each name used is recorded.
        h.put(name, one);        
    }
    /**
     * @see com.valvatia.util.IExemplar#newInstance()
     */
    public Object newInstance()
    {
        // Returns a fresh builder, so treeIx and the warning flag start again from their initial
        // values.
        return new TreeBuilder();
    }


} // class TreeBuilder
