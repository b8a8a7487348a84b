package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.JSPUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** This builder adds a category view to the repeater containing the 
 *  Field specified. Here "category view" refers to the display 
 *  of repeated data grouped by categories, where each category 
 *  has an expand/collapse control that causes the detail row(s) 
 *  under it to be shown or hidden.<p>
 *
 *  The categories are either given explicitly by category rows
 *  (UseExplicitCategoryRows) or inferred from the repeated data
 *  using the columns of type "Category" in the CategoryList.<p>
 *
 *  On the construction pass a CategoryViewHelper linked object
 *  variable is added, whose initializer is not filled in until the
 *  modification pass. If data categorization is requested, a
 *  categorizer method that sorts the data is added as well.<p>
 *
 *  On the modification pass the initializer is completed and code
 *  is inserted into the generated page that controls the display of
 *  each row and cell.<p>
 *
 *  If the SpanColumns option is selected, code is added to each
 *  enclosing &lt;td&gt; element to handle dynamic colspans.
 */

public class CategoryViewBuilder implements PageAutomationBuilder, WebAppBuilder, IExemplar
{
    /***************************************************************/
    /* PUBLIC INTERFACE                                            */
    /***************************************************************/

    public interface Constants
    {
        String Name                     = "Name";
        String Field                    = "Field";
        String SpanColumns              = "SpanColumns";
        String ExpandedImage            = "ExpandedImage";
        String CollapsedImage           = "CollapsedImage";
        String UseExplicitCategoryRows  = "UseExplicitCategoryRows";
        String CategoryList             = "CategoryList";
        String ExpandCollapseTrigger	= "ExpandCollapseTrigger";
    }

    public static final String DEFAULT_EXPANDED_IMAGE = 
                                "/factory/images/categoryview/expanded.gif";
    
    public static final String DEFAULT_COLLAPSED_IMAGE = 
                                "/factory/images/categoryview/collapsed.gif";

    /** Standard method */
    public void doBuilderCall(GenContext ctx, WebApp webapp, BuilderCall call, BuilderInputs inputs)
    {
        // Builder Operates in Modification phase (with automation helper)
        // Defer till that phase
        if (ctx.getGenerationPhase().equals("Construction"))
            ctx.deferBuilderCall("Modification", call);
    }

    
    /** Builds the category view column fill template into the 
     *  given generated page and webapp. 
     */
    public void doBuilderCall(GenContext ctx, 
                              AutomationHelper helper,
                              BuilderCall call, 
                              BuilderInputs inputs)
    {
        // Try all exceptions wrapped in runtime exception
        try
        {
            // Get webapp from helper
            WebApp webapp = helper.getWebApp();
        
            // Get container corresponding to container node
            String containerNodeLocator = inputs.getString(Constants.Field, null);
            // A locator that matches nothing ends the call quietly in every phase, so nothing is
            // generated for this builder.
            Container container = (Container) helper.findElement(containerNodeLocator);
            if (container == null) return;
            
            // Parent container, used as the data source for categorization
            Container parentCat = container.getParent();

            // Get loop var name
            String loopVarName  = container.getStringProperty("RepeatedRegionLoopVariable", container.getName() + "LoopVar");
        
            // Get inputs
            String name           = inputs.getString(Constants.Name, null);

            // The image paths become indirect-reference expressions. They are later spliced
            // unquoted into the generated initializer, unlike the name and trigger, which are
            // quoted there.
            String expImg         = inputs.getString(Constants.ExpandedImage, DEFAULT_EXPANDED_IMAGE);
            expImg                = webapp.generateIndirectReference(expImg, "String");
            String collImg        = inputs.getString(Constants.CollapsedImage, DEFAULT_COLLAPSED_IMAGE);
            collImg               = webapp.generateIndirectReference(collImg, "String");

            boolean doColSpan     = inputs.getBoolean(Constants.SpanColumns, false);
            // The input is negated: categories are inferred unless explicit category rows are
            // requested.
            boolean inferCats     = !(inputs.getBoolean(Constants.UseExplicitCategoryRows, false));

            IXml catList           = inputs.getXml(Constants.CategoryList, null);
            
            // Get trigger type
            String trigger = inputs.getString( Constants.ExpandCollapseTrigger, "Icon" );
            // Only "Both" and "Text" wrap column content in an expand/collapse link. Any other
            // value, including the default "Icon", adds no column link.
            boolean columnLinkIsTrigger = "Both".equals( trigger ) || "Text".equals( trigger );
                        
            // Get list of explicitly set categories
            String catStr   = "";
            Set    catSet   = new HashSet();

            if (catList != null)
            {
                String pfx = "";
                
                for (IXml node = catList.getFirstChildElement(); 
                                                    node != null; 
                                                    node = node.getNextSiblingElement())
                {
                    // The Type match ignores case, but names are kept exactly as given. They are
                    // joined with commas for catStr and also kept in catSet for the link check
                    // during validation.
                    if ("Category".equalsIgnoreCase(node.getText("Type")))
                    {
                        // The categorizer later splits this string on commas, so a category name
                        // that contains a comma would become two sort keys.
                        catStr += pfx + node.getText("Name");
                        pfx = ",";
                        
                        catSet.add(node.getText("Name"));
                    }
                }
            }
            
            // Inferring categories requires at least one category column
            if (inferCats && ((catStr == null) || (catStr.length() == 0)) )
                return;
        
            // Linked object class and name
            String ljoClassName = "com.valvatia.builders.webapp.pageautomation.CategoryViewHelper";
            // An empty or absent Name falls back to "categoryViewHelper". This name is used both
            // for the variable and in every generated callMethod string.
            String ljoName      = (name != null) && (name.length() != 0) ? name : "categoryViewHelper";
                
            // Process based on phase
            String phase = ctx.getGenerationPhase();
            if ("Construction".equals(phase))
            {            
                // Create linked object variable with initializer method
                Variable ljoVar = webapp.addLinkedObjectVariable(ljoName, ljoClassName);
                // Kept in a field so the modification pass below can replace this body with the
                // real initializer.
                ljoInit = webapp.addMethod(ljoName + "Initializer");
                ljoInit.setReturnType(ljoClassName);
                // Placeholder body; the real initializer is written only on the modification pass.
                ljoInit.setBody("{ return null; }");
                ljoVar.setInstantiateMethod(ljoInit.getName());
            
                // Add dispatchers if needed
                if (webapp.getAction("_pageDispatcher") == null)
                {
                    Method disp = webapp.addMethod("_pageDispatcher");
                    disp.setReturnType("void");
                    disp.setBody("{\n    com.valvatia.webapp.JSPSupport.dispatch(webAppAccess);\n}");
                    disp.setHidden(true);
                }
                
                // Add infer categorizer, if needed
                String dataCatt = inputs.getString("DataCategorization", "None");
                // The categorizer is added only when inferring, DataCategorization is not "None",
                // and a parent container exists to supply the data.
                if (!inferCats || "None".equals(dataCatt) || (parentCat == null)) return;
                
                // Try to get pathname of parent category contents variable
                String varStr = parentCat.getDataSourceString();
                if (varStr == null) return;
                
                // Get categorization types
                IXml catTypes = inputs.getXml("CategorizationTypes",
                                               com.valvatia.util.XmlUtil.create("Empty"));  
                
                // Wraps the path as "${path}" so generateIndirectReference below yields an
                // expression for the data object.
                varStr = StringUtil.strcat("${", varStr, "}");
                        
                // Construct sort-by code arrays
                String[] catsArr = StringUtil.tokenize(catStr, ",", false);
                
                String catCode = "";
                String typeCode = "";
                String pfx = "";
                for (int i=0; i<catsArr.length; i++)
                {
                    // Search for the categorization type of this category
                    String catName = null;
                    
                    // An empty CategorizationTypes list leaves every category at the default type
                    // below.
                    for (IXml typeNode = catTypes.getFirstChildElement(); 
                                                               typeNode != null;
                                                               typeNode = typeNode.getNextSiblingElement())
                    {
                        if (catsArr[i].equals(typeNode.getText("Name")))
                        {
                            catName = typeNode.getText("Type");
                            break;
                        }                                                            
                    }
                    
                    if ((catName == null) || (catName.length() == 0))
                      catName = "CaseInsensitive";

                    // The two lists stay parallel, with one entry per category in the same order.
                    // For "Region,State" with no types set, they read "Region","State" and
                    // "CaseInsensitive","CaseInsensitive".
                    catCode  = StringUtil.strcat(catCode , pfx, "\"", catsArr[i], "\"");
                    typeCode = StringUtil.strcat(typeCode, pfx, "\"", catName   , "\"");
                    pfx = ",";
                }
               
                // With an empty Name this would be just "Categorizer", which is replaced by a
                // fixed default.
                String catName = StringUtil.strcat(name, "Categorizer");
                if (catName.equals("Categorizer"))
                    catName = "categoryViewCategorizer";
                
                String prevVarName = StringUtil.strcat(name, "PrevData");
                                  
                // Add categorize method -- does sort
                Method catzMthd = webapp.addMethod(catName);
                String fmt = webapp.generateIndirectReference(inputs.getString("DateFormat", null), "String");
                // With no DateFormat input, the generated code passes a literal null as the date
                // format.
                if (fmt == null)
                    fmt = "null";
                String code    = 
                  StringUtil.strcat("    String sortBy[] = new String[] {", catCode ,"};\n",
                                    "    String dataType[] = new String[] {", typeCode,"};\n",
                                    "    String dateFormat = ", fmt, ";\n",
                                    "    com.valvatia.builderutilities.PageAutomationRuntime.sortXml(data, sortBy, dataType, dateFormat);\n");  
                
                // The generated method compares by reference. It sorts only when the data object
                // differs from the one sorted last, so changes made inside the same object are not
                // sorted again.
                String method = StringUtil.strcat("{\n    IXml data = (IXml)", 
                                                  webapp.generateIndirectReference(varStr, "Object"), ";\n",
                                                  "    if (data == ", prevVarName, ") return;\n",
                                                  code,
                                                  "    ", prevVarName, " = data;\n",
                                                  "}");
                                              
                // The declaration comes after the method's closing brace, so it lies outside the
                // method body and keeps the last sorted object between calls.
                method = StringUtil.strcat(method, "\nIXml ", prevVarName, " = null;\n");
                catzMthd.setBody(method);
                
                // Add as event listener
                if ("Auto".equals(dataCatt))
                {
                    Page pg = container.getPage();
                    pg.addEventListener("OnPageLoad", catzMthd.getName());
                }
             
                // done
                return;
            }
            else if ("Validation".equals(phase))
            {
                // Any failure is swallowed and no warning is issued: no parent, no override, an
                // override shorter than the prefix, or a missing variable. This check only warns.
                try {
                    // Warn if variable used for input is a paging source variable
                    String dsn = parentCat.getDataSourceOverride();
                    // Assumes the override starts with "Variables/"; only the part after it is
                    // looked up.
                    dsn = dsn.substring("Variables/".length());
                    Variable var = webapp.getVariable(dsn);
                                        
                    // Check either flag
                    if ((var.getProperty("valvatia.IsPagingSourceVariable") != null) ||
                        (var.getProperty("valvatia.IsPagingDataVariable") != null))
                    {
                        String msg = Res.getString("CategoryViewBuilder.Using_paging_with_categorization_is_not_recommended");
                        call.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                    }
                } catch (Exception e) {}
                
                // See if there are any links in the category columns!
                for (Iterator i=container.getChildren().iterator(); i.hasNext();)
                {
                    Element cell = (Element) i.next();
                    // Only cells named as category columns are checked.
                    if (!catSet.contains(cell.getName())) continue;
                    IXml node = cell.findNode();
                    if (node == null) continue;
                    String nodeStr = node.toString();
                    
                    // If an <A occurs in the HTML, warn
                    if (nodeStr != null)
                    if ( (nodeStr.indexOf("<A") >= 0) ||
                         (nodeStr.indexOf("<a") >= 0) )
                    {
                        String msg = Res.getString("CategoryViewBuilder.Link_in_category_column");
                        msg += " (" + cell.getName() + ")";                        
                        call.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                    }
                }
                
                // Done
                return;
            }

            // Defer till then
            ctx.deferBuilderCall("Validation", call);
            
            // Modification pass -- add initializer code            
            StringBuffer buffer = new StringBuffer(512);

            buffer.append("{\n");
            buffer.append("    ").append(ljoClassName).append(" ljo = new ").append(ljoClassName).append("();\n");
            buffer.append("    ljo.setName(\"").append(ljoName).append("\");\n");
            buffer.append("    ljo.setLoopVarName(\"").append(loopVarName).append("\");\n");
            buffer.append("    ljo.setExpandedImage(").append(expImg).append(");\n");
            buffer.append("    ljo.setCollapsedImage(").append(collImg).append(");\n");
            buffer.append("    ljo.setInferCategoryStructure(").append(inferCats).append(");\n");
            buffer.append("    ljo.setCategoriesToInfer(\"").append(catStr).append("\");\n");
            buffer.append("    ljo.setExpandCollapseTrigger(\"").append(trigger).append("\");\n");
            buffer.append("    java.util.List cols = ljo.getColumnNames();\n");
            
            for (Iterator i=container.getChildren().iterator(); i.hasNext();)
            {
                Element cell = (Element) i.next();
                // Cells without a node are skipped, the same filter the column loop below uses, so
                // the helper's column list matches the handled cells.
                if (cell.findNode() == null)
                    continue;
                String colName = cell.getName();
                buffer.append("    cols.add(\"").append(colName).append("\");\n");
            }    
            
            buffer.append("    return ljo;\n}");
            ljoInit.setBody(buffer.toString());
            
            // Get repeated node
            IXml repeatedNode = container.getRepeatNode();
            // The initializer is already complete at this point, but without a repeat node no row
            // or cell code is inserted.
            if (repeatedNode == null) return;

            // Display "show" member
            String showName = StringUtil.strcat(container.getName(), "ShowThisElement");
            // Each show test compares this Boolean true with a helper call, so markup is emitted
            // only when the call returns Boolean.TRUE. For example: if
            // (rowShowThisElement.equals(webAppAccess.callMethod("categoryViewHelper.showDefaultCell",
            // "Name", out))).
            insertCodeBefore(repeatedNode, StringUtil.strcat("<% Boolean ", showName, " = new Boolean(true); %>")); 
            String ifTruePfx = StringUtil.strcat("<% if (", showName, ".equals(");
           
            // Insert start handling code into repeated node
            JSPUtils.addTagLibDirective(container.getPage(), "http://www.valvatia.com/webapp-taglib", "bowst");
            // Inserted after the Boolean declaration and also before the repeated node, so the
            // declaration ends up outside the categoryViewRow tag.
            insertCodeBefore(repeatedNode, "<bowst:categoryViewRow"
                                    + " name=\"" + ljoName + "\" >");
            insertCodeAfterEndTag(repeatedNode, "</bowst:categoryViewRow>");
                         
            // Finally, handle columns
            for (Iterator i=container.getChildren().iterator(); i.hasNext();)
            {
                Element cell = (Element) i.next();
                IXml node = cell.findNode();
                if (node == null) continue;
                // If handling col spans, add colspan to enclosing td
                if (doColSpan)
                {
                    // Walks up from the cell toward the repeated node. Only the nearest enclosing
                    // td gets the colspan and guard, and a cell with no td in between gets
                    // neither.
                    for (IXml td = node; (td != null) && (td != repeatedNode); td = td.getParentElement())
                    {
                        if (td.getName().equalsIgnoreCase("td"))
                        {
                            // Get colspan and insert into first td
                            String colSpanExp = "<%= webAppAccess.callMethod(\"";
                            colSpanExp = StringUtil.strcat(colSpanExp, ljoName, ".getColSpan\", \"", cell.getName(), "\") %>");
                            td.setAttribute("colspan", colSpanExp);
                            
                            // Show the td only if the helper says this spanned column is shown
                            insertCodeBefore(td, StringUtil.strcat(ifTruePfx, "webAppAccess.callMethod(\"", ljoName, ".showSpannedCol\", \"", cell.getName(), "\"))) { %>")); 
                            // Closes the brace opened before the td; the pair must stay balanced
                            // or the generated JSP will not compile.
                            insertCodeAfterEndTag(td, "<% } %>");
                            break;
                        }
                    }
                }
                
                // Just hide or show it, as necessary
                insertCodeBefore(node, StringUtil.strcat(ifTruePfx, "webAppAccess.callMethod(\"", ljoName, ".showDefaultCell\", \"", cell.getName(), "\", out))) { %>")); 
                // Closes the show guard opened just above, around the cell node itself.
                insertCodeAfterEndTag(node, "<% } %>");            
            
                // Handle insertion of appropriate 
                // link to control showing or hiding of the detail row(s)
                if ( columnLinkIsTrigger )
                {
                    // start link
                    insertCodeAsFirstChild( node, StringUtil.strcat("<% webAppAccess.callMethod(\"", ljoName, ".makeColumnExpandCollapseLink\", out); %>") );

                    // end link
                    insertCodeAsLastChild( node, StringUtil.strcat("<% webAppAccess.callMethod(\"", ljoName, ".makeColumnExpandCollapseLinkEndTag\", out); %>") );
                }
            }
        }
        catch (Exception e)
        {
            // Throw wrapped exception
            throw new WrappedException(e);
        }
    }
    
    
    /***************************************************************/
    /* PRIVATE INTERFACE                                           */
    /***************************************************************/

    private Method ljoInit;
    
    /** Insert code before an element */
    private static void insertCodeBefore(IXml element, String code)
    {
        IXml codeNode = XmlUtil.createRawTextElement(code);
        IXml parent   = element.getParentElement();
        // The element must have a parent; a root element cannot take code before it.
        parent.insertBefore(codeNode, element);
    }

    /** Insert code after an element */
    private static void insertCodeAfterEndTag(IXml element, String code)
    {
        IXml codeNode = XmlUtil.createRawTextElement(code);
        IXml parent   = element.getParentElement();
        
        // If there is a sibling, insert code before sibling
        IXml sibling  = element.getNextSiblingElement();
        if (sibling != null)
            parent.insertBefore(codeNode, sibling);
        else
            parent.addChildElement(codeNode);
    }
    
    /** Insert code as first child of an element */
    private static void insertCodeAsFirstChild( IXml element, String code )
    {
        IXml codeNode = XmlUtil.createRawTextElement(code);
        
        IXml firstChild = element.getFirstChildElement();
        if ( firstChild != null )
            element.insertBefore(codeNode, firstChild);
        else
            element.addChildElement(codeNode);
    }
    
    /** Insert code as last child of an element */
    private static void insertCodeAsLastChild( IXml element, String code )
    {
        IXml codeNode = XmlUtil.createRawTextElement(code);
        element.addChildElement(codeNode);
    }
    
    /** Create me with this method */
    public Object newInstance()
    {
        // Each instance holds its own ljoInit.
        return new CategoryViewBuilder();
    }
}
