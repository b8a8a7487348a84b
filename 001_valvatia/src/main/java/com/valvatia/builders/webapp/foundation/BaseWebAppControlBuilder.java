package com.valvatia.builders.webapp.foundation;

import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.PageDomainObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/** 
 * 
 * A base class used to implement many Div and control builders in the foundation code
 */

public class BaseWebAppControlBuilder implements WebAppControlBuilder
{
    protected WebApp webApp;
    protected GenContext genContext;
    protected BuilderCall builderCall;
    protected BuilderInputs builderInputs;
    protected PageLocation pageLocation;

    /**
     * Performs the work of the control builder.
     *
     * @param genContext the context for the generation environment
     * @param webApp the WebApp that is being generated
     * @param builderCall the builder call structure
     * @param builderInputs the inputs of this control
     * @param pageLocation the page location(s) for this control
     */
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, PageLocation pageLocation)
    {
        // These fields are overwritten on every call, so the handlers always read the state of the
        // current builder call through them.
        this.genContext		= genContext;
        this.builderCall    = builderCall;
        this.builderInputs	= builderInputs;
        this.webApp         = webApp;
        this.pageLocation   = pageLocation;

        try
        {
            //check for phase specific handlers and defer the call to the next phase
            String cur_phase = genContext.getGenerationPhase();
            // Each phase runs its handler and then queues this call for the next phase:
            // Construction, then PostConstruction, then Modification, then Validation. Validation
            // queues nothing, so it is the last stop.
            if("Construction".equals(cur_phase))
            {
                handleConstruction();
                genContext.deferBuilderCall("PostConstruction", builderCall);
                // Construction returns early, so controls are never placed in that phase, even if
                // a subclass names it as preferred.
                return;
            }
            else if("Validation".equals(cur_phase))
            {
                handleValidation();
            }
            else if("Modification".equals(cur_phase))
            {
                handleModification();
                genContext.deferBuilderCall("Validation", builderCall);
            }
            else if("PostConstruction".equals(cur_phase))
            {
                handlePostConstruction();
                genContext.deferBuilderCall("Modification", builderCall);
            }

            //controls are only placed during the preferred phase
            String preferred_phase = getPreferredPhase();
            // Placement happens in one phase only, the preferred one. It runs after that phase's
            // handler and its deferral.
            if(!cur_phase.equals(preferred_phase))
                return;

            // The deferral above has already been made, so later phases still run. Only placement
            // is skipped, with a level 2 message.
            if(pageLocation == null)
            {
                String msg = Messages.getString("BaseWebAppControlBuilder.no_page_location");
                msg = StringUtil.printf(msg, builderCall.getBuilderDef().getID());
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                return;
            }

            Collection collection         = pageLocation.getLocations();
            Iterator   locations          = collection.iterator();
			// Tracks the pages already passed to handlePage. Several locations on one page give
			// one handlePage call but one handleControl call each. This relies on Page equality.
			Set        pages_seen         = new HashSet();

            //run over each location that was specified
            while(locations.hasNext())
            {
                PageLocationEntry entry = (PageLocationEntry)locations.next();

                //the page indicates which page the controls should go into
                Page page           = entry.getPage();
                IXml location       = entry.getLocation();

                if(pages_seen.add(page))
                    handlePage(page);

                //these inputs are common to many builders
                processCommonInputs(location);

                // Common attributes are set on the location before handleControl runs, so a
                // subclass can read or overwrite them there.
                handleControl(page, location);
            }
        }
        catch(IllegalArgumentException e)
        {
            // This catch must stay before the general one. An IllegalArgumentException's message
            // is reported as is, while any other exception is reported with its class name.
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.getMessage());
        }
        catch(Exception e)
        {
            String msg = Messages.getString("BaseWebAppControlBuilder.unhandled_exception");
            msg = StringUtil.printf(msg, e.getClass().getName(), e.getMessage());
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
    }

    //preferred by default
    protected String getPreferredPhase()
    {
        // Subclasses override this to place controls in another phase. A phase name outside the
        // chain means no control is ever placed.
        return "PostConstruction";
    }

    protected void handlePage(Page page)
    {
    }

    protected void handleControl(Page page, IXml location)
    {
    }

    protected void handleConstruction()
    {
    }

    protected void handlePostConstruction()
    {
    }

    protected void handleModification()
    {
    }

    protected void handleValidation()
    {
    }

    protected WebApp getWebApp()
    {
        return webApp;
    }

    protected BuilderInputs getBuilderInputs()
    {
        return builderInputs;
    }

    protected BuilderCall getBuilderCall()
    {
        return builderCall;
    }

    protected GenContext getGenContext()
    {
        return genContext;
    }

    /**
     * Checks a literal string for an unescaped double quote or an invalid escape sequence.
     *
     * @param s	The string to be checked
     * @return boolean  True if the string contains an unescaped " or an invalid escape
     */
    public boolean containsSpecialCharacters(String s)
    {
        boolean res = false;

        // Returns false for null, for text containing "${", and for text that starts with "<%"
        // after trimming, since these are not checked as literals.
        if ((s != null) &&
            (s.indexOf("${") == -1) &&
              !s.trim().startsWith("<%"))
        {
            // A backslash consumes the next character, so an escaped quote is not reported. Valid
            // escapes are b, t, n, f, r, either quote, a backslash or an octal digit. A trailing
            // backslash counts as invalid. For example, a\"b gives false, a"b gives true and a\q
            // gives true.
            for (int i = 0; !res && (i < s.length()); ++i)
            {
                if (s.charAt(i) == '\\')
                {
                    ++i;
                    res = ((i == s.length()) || "btnfr\"'\\01234567".indexOf (s.charAt(i)) == -1);
                }
                else if (s.charAt(i) == '"')
                {
                    res = true;
                }
            }
        }

        return res;
    }

    /**
     * This method is used to generate references to expressions or XML, e.g. for inputs that can be indirect
     * references of any kind as well as mapped or literal values.
     *
     * @param s	The string that holds the indirect reference, possibly as pieces of a mapping
     * @return String  The indirect reference to be passed to the runtime component
     */
    public String generateIndirectReference(String s, String returnType)
    {
        return getWebApp().generateIndirectReference(s, returnType);
    }

    /**
     * Take what could be an indirect reference to an expression or XML, e.g. for inputs that can be indirect
     * references of any kind as well as mapped or literal values and resolve it at this time.
     *
     * @param s	The string that holds the indirect reference, possibly as pieces of a mapping
     * @return String  The indirect reference to be passed to the runtime component
     */
    public String resolvePageIndirectReference(String s, String returnType)
    {
        boolean needsScript;

        // Null becomes an empty string and text without "${" comes back unchanged. Only references
        // are wrapped, so a reference R becomes <%= R %>.
        if (s == null)
            return "";

        needsScript = (s.indexOf("${") >= 0);

        if (!needsScript)
            return s;

        s = getWebApp().generateIndirectReference(s, returnType);
        return StringUtil.strcat("<%= ", s, " %>");
    }

    // Same as resolvePageIndirectReference
    public String generatePageIndirectReference(String s, String returnType)
    {
        return resolvePageIndirectReference(s, returnType);
    }

    /**
     * Get an indirect input from existing inputs for a page.  The format is a JSP scriptlet.  If there
     * isn't any ${ in the string, it assumes that it's not an indirect reference and won't do anything.
     *
     * @param inputName	The name of the input
     * @param defaultValue	The default value
     * @return String	The text, or a JSP expression for an indirect reference
     */
    protected String getPageIndirectText(String inputName, String defaultValue)
    {
        // Unlike resolvePageIndirectReference, a null value stays null here. A reference is
        // wrapped as <%= JSPSupport.stringValue(ref, false) %> for page output.
        String res = getBuilderInputs().getString(inputName, defaultValue);

        if ((res != null) &&
            (res.indexOf("${") >= 0))
        {
            res = generateIndirectReference(res, "String");

            res = StringUtil.strcat("<%= JSPSupport.stringValue(",
                                       res, ", ",
                                        "false", ") %>");
        }

        return res;
    }

    /**
     * Get an indirect input from existing inputs.  If there isn't any ${ in the string, it assumes
     * that it's not an indirect reference and won't do anything.
     *
     * @param inputName	The name of the input
     * @param defaultValue	The default value
     * @return String	The text, or a Java expression for an indirect reference
     */
    protected String getIndirectText(String inputName, String defaultValue)
    {
        // Same as getPageIndirectText, but the result is a bare Java expression with no JSP
        // markers.
        String res = getBuilderInputs().getString(inputName, defaultValue);

        if ((res != null) &&
            (res.indexOf("${") >= 0))
        {
            res = generateIndirectReference(res, "String");

            res = StringUtil.strcat("JSPSupport.stringValue(",
                                       res, ", ",
                                        "false", ")");
        }

        return res;
    }

    /**
     * Get an indirect input from existing inputs.  The format of this is a JSP scriptlet.
     *
     * @param inputName	The name of the input
     * @return String	The resolved input
     */
    public String getPageIndirectInput(String inputName, String defaultValue)
    {
        String s = getBuilderInputs().getString(inputName, defaultValue);

        return resolvePageIndirectReference(s, "String");
    }

    /**
     * Get an indirect input from existing inputs.  The format of this is simple.
     *
     * @param inputName	The name of the input
     * @return String	The indirect reference
     */
    public String getIndirectInput(String inputName, String defaultValue)
    {
        String s = getBuilderInputs().getString(inputName, defaultValue);

        // Unlike the page variants, the value is always passed to generateIndirectReference,
        // whether or not it contains "${".
        return getWebApp().generateIndirectReference(s, "String");
    }

    /**
     * Get an indirect input from existing inputs.  The format of this is simple.
     *
     * @param inputName	The name of the input
     * @return String	The indirect reference
     */
    public String getIndirectStringInput(String inputName, String defaultValue)
    {
        String s = getBuilderInputs().getString(inputName, defaultValue);

        return getWebApp().generateIndirectReference(s, "String");
    }

    /**
     * Get an indirect input from existing inputs.  The format of this is simple.
     *
     * @param inputName	The name of the input
     * @return String	The indirect reference
     */
    public String getIndirectXmlInput(String inputName, String defaultValue)
    {
        String s = getBuilderInputs().getString(inputName, defaultValue);

        // Same as getIndirectStringInput, but asks for an XMLData result.
        return getWebApp().generateIndirectReference(s, "XMLData");
    }

    /**
     * Get an indirect input from existing inputs. The format
     * of this is simple.
     *
     * @param inputName
     *                   The name of the input
     * @return String   The indirect reference
     */
    public String getIndirectInput(String inputName, String defaultValue, String returnType)
    {
        String s = getBuilderInputs().getString(inputName, defaultValue);

        return getWebApp().generateIndirectReference(s, returnType);
    }

   	/**
    *
    * getJavaFromJSP - this takes any inp string and checks to see if
    *
    * 1. it contains a <%= string.  If so, it removes it.
    * 2. if the string ENDS with %> it removes that so we end up with just the java ...
    *
    * Strings without <%= that do not start with a quote are quoted.
    *
    * @param inp - the string that may have jsp syntax around it.
    *
    */
   	public static String getJavaFromJSP( String inp )
   	{
   		// Null and empty input are returned unchanged.
   		if (inp==null ||inp.length()==0)
   			return inp;

   		int start=0;
   		int end=0;
   		String result = "";

   		// Text before "<%=" is kept, the inner part runs up to the last "%>", and anything after
   		// that is dropped. For x<%= y %>z the result is "x y ".
   		start = inp.indexOf("<%=");
   		if (start >=0)
   		{
   			if (start>0)
   				result = inp.substring(0, start);

   			end = inp.lastIndexOf("%>");
   			// When there is no closing marker after the opening one, everything after "<%=" is
   			// kept.
   			if (end > start)
   				result = result + inp.substring(start + 3, end);
   			else
   				result = result + inp.substring(start + 3);
   		}
   		else
   		{
   			// Plain text is wrapped in double quotes, so abc becomes "abc".
   			if (inp.charAt(0) != '\"')
   				result = "\"" + inp + "\"";
   			else
   				result = inp;
   		}
   		return result;
   	}

    /**
     * Processes some of the common inputs like class on most controls
     */
    protected void processCommonInputs(IXml location)
    {
        addCommonHTMLAttributes(location);
    }

    //copies the attributes listed in the HTMLAttributes input onto the element
    protected void addCommonHTMLAttributes(IXml location)
    {
        // Each child of HTMLAttributes names both an attribute and an input of the same name. Its
        // text is the default used when that input is not set.
        IXml attrs = builderInputs.getXml("HTMLAttributes", null);
        if(attrs == null)
            return;

        for(IXml attr = attrs.getFirstChildElement(); attr != null; attr = attr.getNextSiblingElement())
        {
            String name = attr.getName();
            String value = attr.getText();

            //get the actual value the user entered, the value above is the default
            String valueFromInputs = builderInputs.getString(name, value);

            // Null or empty values leave the attribute unset rather than writing an empty one.
            if( null != valueFromInputs && valueFromInputs.length() > 0)
            {
                //indirect reference support
                valueFromInputs = resolvePageIndirectReference(valueFromInputs, "String");

                location.setAttribute(name, valueFromInputs);   
            }
        }
    }

    //what tags display their child content eg. <text>these are the children of the text tag
    public static boolean tagDisplaysChildContent(String tagName)
    {
        // A null or empty name counts as displaying children. Tag matching ignores case.
        if (tagName == null || tagName.length() ==0)
            return true;

        // The following list is hardcoded based on knowledge of HTML.
        if(tagName.equalsIgnoreCase("INPUT")||
           tagName.equalsIgnoreCase("TEXTAREA")||
           tagName.equalsIgnoreCase("IMG")||
           tagName.equalsIgnoreCase("SELECT")||
           tagName.equalsIgnoreCase("BR")||
           tagName.equalsIgnoreCase("HR")||
           tagName.equalsIgnoreCase("APPLET"))
            return false;

        return true;
    }

    /**
     * Replace the element with newNode
     *
     * @param element the old node
     * @param newNode the replacement node
     */
    public static void replaceElement(IXml element, IXml newNode)
    {
        // With a parent, the new node is inserted before the old one and the old one is then
        // removed, so the new node takes the same position.
        IXml parent = element.getParentElement();

        //did we find it?
        if(parent != null)
        {
            //attach it to its parent
           parent.insertBefore(newNode, element);

            //can't remove element since we got it from the tree
            //instead let the parent remove it.
            parent.removeChildElement(element);
        }
        else   
        {
            //no parent: replace the element's content instead
            element.removeChildren();
            // Without a parent, the element itself stays and only its children are replaced by
            // newNode.
            element.addChildElement(newNode);
        }
    }
    
    /**
     * Replace the element with newNodes
     *
     * @param element the old node
     * @param newNodes the replacement nodes
     */
    public static void replaceElement(IXml element, List newNodes)
    {
        IXml parent = element.getParentElement();

        //did we find it?
        if(parent != null)
        {
            //attach it to its parent
            Iterator i = newNodes.iterator();
            // Inserting each node before the old element keeps the list order. An empty list with
            // a parent just removes the element.
            while (i.hasNext()){
                IXml newNode = (IXml) i.next();
                parent.insertBefore(newNode, element);    
            }
           
            //can't remove element since we got it from the tree
            //instead let the parent remove it.
            parent.removeChildElement(element);
        }
        else   
        {
            //no parent: replace the element's content instead
            element.removeChildren();
            Iterator i = newNodes.iterator();
            while (i.hasNext()){
                IXml newNode = (IXml) i.next();
                element.addChildElement(newNode);    
            }

        }
    }

    /**
     * Retrieve the PageDomainObject created by the Page Builder that ran when creating the
     * page named "pageName".
     *
     * This routine first looks for the element in the GenContainer that refers to the passed in page name.
     * Next it looks for the child element whose builderID matches the passed in builderId and returns
     * its domain object.
     *
     * @param pageName the name of the page to look for
     * @param builderId the builderID that created the PageDomainObject to find
     * @return the PageDomainObject, null if not found
     */
    protected PageDomainObject getDomainObjectForBuilderCall(String pageName, String builderId)
    {
        PageDomainObject res = null;
        // Only the first child whose builder ID matches is used. Null means no such page or
        // builder was found.
        GenElement ge = genContext.getGenContainer().findSingleElement("WebApp:WebApp/Page:"+pageName);
        if (ge != null)
        {
            Collection genColl = ge.getChildElements(null);
            if (genColl != null)
            {
                for (Iterator i = genColl.iterator(); i.hasNext(); )
                {
                    GenElement tmpGenElement = (GenElement)i.next();

                    if (tmpGenElement.getBuilderId().equals(builderId))
                    {
                        res = (PageDomainObject)tmpGenElement.getDomainObject();
                        break;
                    }
                }
            }
        }

        return res;
    }
}
