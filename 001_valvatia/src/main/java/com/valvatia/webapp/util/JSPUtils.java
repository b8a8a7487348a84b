package com.valvatia.webapp.util;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.parser.FastHTMLParser;
import com.valvatia.util.xml.XmlElement;
import com.valvatia.webapp.Page;

import java.io.StringWriter;

/**
 * This class provides helper methods for manipulating
 * JSP pages. This class may be
 * useful for custom tag handlers, etc.
 */
public class JSPUtils
{
    private static final String UNIQUE_NAME_PROPERTY = "valvatia.unique_name.";

    /**
     * @param page the Page
     * @param element the element to add the tag lib to
     * @param uri the uri of the taglib
     * @param prefix the prefix of the taglib
     * @param tag the tag to add the take lib to
     *            
     * This method is used to add a call to a JSP Tag
     */
	public static void addTagLibCall(Page page, IXml element, String uri,
			String prefix, IXml tag)
	{
        // Inserts tag under element, wrapping its current children.
        addTagLibCall(page, element, uri, prefix, tag, false);
    }
    
    
    /**
	 * @param page the Page
	 * @param element the element to add the tag lib to
	 * @param prefix the prefix of the taglib
	 * @param tag the tag to add the take lib to
	 * @param replaceNode true to replace the node specified by <code>element</code>
	 * with the node specified by <code>tag</code>. False to insert the
	 * node specified by <code>tag</code> underneath <code>element</code>
	 * using <code>element</code>'s current children.
	 * 
	 * This method is used to add a call to a JSP Tag
	 */
	public static void addTagLibCall(Page page, IXml element, String uri,
			String prefix, IXml tag, boolean replaceNode)
	{
		// allow for somebody not wanting to generate a taglib directive
		// e.g. they are outputing that manually
		addTagLibDirective(page, uri, prefix);
			// if they want to just specify a prefix and a uri
			// and not use the prefix stuff, they can use the directives
			// feature of the load tag descriptor somehow.
		if (tag.getName() == null || tag.getName().length() <= 0)
		{ // support null tag for not having tag lib prefix... e.g. maybe they are outputing <%@ include ... %> stuff
			// An empty tag name means only the directive is wanted.
			return;
		}
        
		if (replaceNode == false)
		{
			// in the source file, there is the code like this
			// <a:repeat ...>
			// 		<a:tagofinterest .../>
			// </a:repeat>
			//
			// somebody wants us to turn this into:
			//
			// <a:repeat ..>
			//		<taglibprefix:taglibname>
			//			<a:tagofinterest .../>
			//		</taglibprefix:tagtibname>
			// </a:repeat
			
			// All child nodes, text included, move into tag, so after this tag is element's only
			// child.
			((XmlElement) tag).moveChildren((XmlElement) element);
			element.removeChildren();
		
			element.addChildElement(tag);
		}
		else
		{
			// in the source file, there is the code like this
			// <a:repeat ...>
			// 		<a:tagofinterest .../>
			// </a:repeat>
			//
			// somebody wants us to turn this into:
			//
			// <a:repeat ..>
			//		<taglibprefix:taglibname/>
			// </a:repeat>
            
			BaseWebAppControlBuilder.replaceElement( element, tag );
		}

	}

	/*
	 * auto-magically add a taglib directive using the uri and the prefix to the page...
	 */
	public static void addTagLibDirective(Page page, String uri, String prefix)
	{
		if( uri != null && uri.length() != 0 &&
				prefix != null && prefix.length() != 0 )
		{
			// The values are placed between double quotes as given, without escaping.
			String s = "<%@ taglib uri=\""+uri+"\" prefix=\""+prefix+"\"%>\n";
			addContentToPageHeader(page, s);
		}
	}

	/*
	 * auto-magically add a page import directive for the package to the page...
	 */
	public static void addImportsDirective(Page page, String packageName)
	{
		String s = "<%@ page import=\""+packageName+"\"%>\n";
		addContentToPageHeader(page, s);
	}
    
	public static void addContentToPageHeader(Page page, String content)
	{
        IXml header = getPageHeaderContent( page );
        String s = header.getText();
        // Content already found anywhere in the header text is not added again, so repeated
        // directives appear once. A match inside longer text also counts.
        if (s == null || s.indexOf( content ) < 0)
            header.addCDATASection(content);
    }
    
    /**
     * The header is the first child element carrying _PageHeader="true"; otherwise a new one is
     * created and placed before the current first child.
     */
    public static IXml getPageHeaderContent( Page page ) {
        IXml html = page.getContents();
        IXml header = html.getFirstChildElement();
        
        // create the first child element if we have to
        if( header == null || !"true".equals( header.getAttribute("_PageHeader") ))
        {
            header = XmlUtil.create("HTMLContent");
            header.setAttribute( "_PageHeader", "true" );
            IXml first = html.getFirstChildElement();
            if( first != null ) {
				// check the parent of first rather than relying on its owner document
				if (first.getParentElement() != html)
					html.moveContent(html);		
				html.insertBefore(header, first);
			}
        }
        return header;
    }
    
    /**
     * @param page
     * @param base
     * @return
     * 
     * returns a name based on base that is unique within the page
     */
    public static String getUniqueJavaIdentifier(Page page, String base)
	{
		// The first call for a base returns it unchanged, later calls append a counter from 0:
		// "x", "x0", "x1". A null base is treated as "_".
		if (base == null)
		{
			base = "_";
		}
		String property = StringUtil.strcat(UNIQUE_NAME_PROPERTY, base);
		Integer count = (Integer)page.getProperty(property);
		String name;
		if (count != null)
		{
			name = StringUtil.strcat(base, count.toString());
			count = new Integer(count.intValue() + 1);
		}
		else
		{
			name = base;
			count = new Integer(0);
		}
		page.putProperty(property, count);
		return name;
	}

	public static void addStylesheet(Page page, String url)
	{
		if (page == null || url == null)
		{
			return;
		}

		IXml root = page.getContents();
		if (root == null)
		{
			return;
		}
		root = findOrCreate(root, "HTML");
		IXml head = findOrCreate(root, "HEAD");
		if (head == null)
		{
			return;
		}

		// Only a link with rel=stylesheet is reused, so a second call overwrites the href of the
		// first stylesheet link.
		IXml link = findOrCreate(head, "LINK", "//LINK[@rel=stylesheet]");
		if (link == null)
		{
			return;
		}
		
		link.setAttribute("rel", "stylesheet");
		link.setAttribute("type", "text/css");
		
		
		
		// The given url is stored only after ContentHelper rewrites it.
		url = ContentHelper.generateContentURL(url);

		link.setAttribute("href", url);
	}
	
	// this routine searches for the given tag name under root. If not found
	// it is created and returned. If parsed the document and it is not a tag of
	// interest, its created by inserting in the xml and returning it.
	private static IXml findOrCreate(IXml root, String tagName)
	{
		// The default xpath is "//" plus the upper-cased tag name, e.g. "//HEAD".
		return findOrCreate(root, tagName, StringUtil.strcat("//", tagName.toUpperCase()));
	}

	private static IXml findOrCreate(IXml root, String tagName, String xpath)
	{
		// search for the tag under root.
		if (root == null)
		{
			return null;
		}
		IXml node = root.findElement(xpath);
		if (node != null)
		{
			return node;
		}

		if (isParserTagOfInterest(xpath) == false)
		{
			try
			{
				StringWriter sw = new StringWriter();
				// The element may exist only after the tree is written out and parsed again as
				// HTML.
				root.writeHtml(sw);
				String htmlStr = sw.toString();

				IXml newRoot = XmlUtil.parseHtml(htmlStr);
				node = newRoot.findElement(xpath);
				if (node != null)
				{
					IXml parent = root.getParentElement();
					if (parent != null)
					{
						// The reparsed tree replaces root in its parent, so the caller's root
						// reference is detached afterwards. Without a parent the tag is inserted
						// instead.
						parent.replaceChild(newRoot, root);
						return node;
					}
				}

			}
			catch (Exception E)
			{
			}
		}
		// if we get here, it means we have to create it and add it at the current location
		return insertTag(root, tagName);
	}
	
	private static boolean isParserTagOfInterest(String tagName)
	{
		String[] tags = FastHTMLParser.getDefaultTagsOfInterest();
		for (int i = 0; i < tags.length; i++)
		{
			if (tags[i].equalsIgnoreCase(tagName))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The new element becomes root's first child element.
	 */
	private static IXml insertTag (IXml root, String tagName)
	{
		IXml firstChild = root.getFirstChildElement();
		if (firstChild == null)
		{
			return root.addChildElement(tagName);
		}
		
		IXml node = XmlUtil.create(tagName);
		root.insertBefore(node, firstChild);
		return node;
	}

	/*
     * Adds the content to the element, wrapped in an intermediate
     * HTMLContent element.
     */
    protected static void addContentToElement( IXml element, String content ) {
        // The content goes into a CDATA section inside the wrapper, so it is not parsed as markup.
        IXml newHtml = XmlUtil.create("HTMLContent");
        newHtml.addCDATASection(content);
        element.addChildElement(newHtml);
    }
}
