/*
 * Loads an HTML template, either from a parsed tree or by importing a file, and indexes each
 * element that has a non-empty name attribute. findConstruct resolves an element to the most
 * specific named construct. It tries a per-element name, then the control type, then the data
 * type, and finally the bare root, and records whether the by-name key matched. The static helpers
 * search or rename nodes in any tree passed to them, not only in the indexed template.
 */
package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.builders.webapp.methods.ContentHelper;
import com.valvatia.builders.webapp.methods.HTMLImporter;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.parser.ParserException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HTMLTemplate {
	/**
	 * Supplies the server URL and application context used when a template is imported from a
	 * file.
	 */
	private GenContext genContext;
	/**
	 * Set by findConstruct: true only when its latest lookup with a non-null element matched the
	 * root+"ByName_"+name key. A call with a null element leaves it unchanged.
	 */
	private boolean bLastMatchWasByName=false;

	/**
	 * @return Returns the genContext.
	 */
	public GenContext getGenContext() {
		return genContext;
	}
	/**
	 * @param x The genContext to set.
	 */
	public void setGenContext(GenContext x) {
		genContext = x;
	}

	public boolean lastMatchWasByName() {
		return bLastMatchWasByName;
	}

	public HTMLTemplate(GenContext genContext)
	{
		setGenContext(genContext);
	}

	public void setTemplate(IXml template)
	{	
		// Each node with a non-empty name is stored under that name, and a node visited later
		// replaces an earlier one with the same name. Entries from earlier calls are kept, so
		// calling this again adds to the index rather than replacing it.
		XmlTreeWalker tw = new XmlTreeWalker(template);
		IXml node = tw.getCurrent();
		while (node!=null) {
			String name=node.getAttribute("name");
			if ((name!=null) && (name.length()!=0))
				namedConstructs.put(name,node);
			node = tw.getNext();
		}
	}
	public String setTemplate(String templateFilename)
	{
		String errorMessage=null;

		// Returns null on success, otherwise a localized message naming the file; parse and I/O
		// exceptions are turned into that message instead of escaping.
		try {
			String serverURL = ImportedPageBuilder.getServerURL(getGenContext());
			String appContext = ImportedPageBuilder.getApplicationContextPath(getGenContext());
			HTMLImporter h = new HTMLImporter();
			h.setUseURLMapperForContextURL(ImportedPageBuilder.getUseURLMapperForContextURL());
			h.setServerURL(serverURL);
			h.setAppContext(appContext);
			h.setURL(templateFilename);
			h.setParseAll(true);    
			h.setAddBaseTag(false);    
			h.setConvertURLs(false);    
			h.setOmitAppContext(true);
	        h.invoke();
		    IXml doc = h.getDocument();
	        // Relative URLs in the template are rewritten to absolute ones prefixed with a JSP
	        // expression, <%= code %>, that computes the context URL when the page runs.
	        String contextURLCode = StringUtil.strcat("<%= ", h.getCodeToCalculateContextURL(), " %>");
			ContentHelper.convertToAbsoluteURLs(doc, contextURLCode, null);
		    setTemplate(doc);
	    } catch (ParserException e1) {
	        errorMessage = StringUtil.printf(Messages.getString("HTMLTemplate.3"), templateFilename);
	        // The parser's own message, when non-empty, is joined to the file-specific message
	        // through a second format.
	        String msg = e1.getMessage();
	        if ((msg!=null) && (msg.length()!=0))
	        	errorMessage = StringUtil.printf(Messages.getString("HTMLTemplate.4"), errorMessage, msg);
	    } catch (FileNotFoundException e) {
	        errorMessage = StringUtil.printf(Messages.getString("HTMLTemplate.5"), templateFilename);
	    } catch (IOException e) {
	        errorMessage = StringUtil.printf(Messages.getString("HTMLTemplate.6"), templateFilename);
	    }
	    return errorMessage;
	}

	private Map namedConstructs = new HashMap();

	/**
	 * Tries keys in order and stops at the first hit: root+"ByName_"+element name, then, for a
	 * Leaf, root+"_"+its chosen control type, then root+"_"+element type, then root alone. With
	 * root "Grid" and a Leaf named "City" of type "string" whose control type is "text", it tries
	 * "GridByName_City", "Grid_text", "Grid_string", then "Grid". A null element goes straight to
	 * root, and the result is null if no key matches.
	 */
	protected IXml findConstruct(String root, Element element) {
		IXml result = null;
		if ( element != null ) {
			String byName = StringUtil.strcat(root, "ByName_", element.getName());
			result = (IXml)namedConstructs.get(byName);
			if (result != null)
				bLastMatchWasByName=true;
			else {
				bLastMatchWasByName=false;
				if (element instanceof Leaf) {
					Leaf leaf = (Leaf)element;
					String controlType = leaf.chooseControlTypeText();
					result = findConstruct(root, controlType);
				}
				if ( result == null ) {
					String type = element.getType();
					result = findConstruct(root, type);
				}
			}
		}
		if ( result == null )
			result = (IXml)namedConstructs.get(root);
		return result;
	}
	/**
	 * Returns null when sub is null, rather than looking up root+"_null".
	 */
	private IXml findConstruct(String root, String sub) {
		IXml result = null;
		if ( sub != null ) {
			String test = StringUtil.strcat(root, "_", sub);
			result = (IXml)namedConstructs.get(test);
		}
		return result;
	}

	/**
	 * Walks topNode and its descendants and returns the first node whose name attribute equals
	 * name, ignoring case, or defaultNode if none does.
	 */
	public static IXml findNamedNode(String name, IXml topNode, IXml defaultNode ) {
		IXml result = null;
		XmlTreeWalker tw = new XmlTreeWalker(topNode);
		IXml node = topNode;
		while (node!=null) {
			String nameAttr = node.getAttribute("name");
			if (name.equalsIgnoreCase(nameAttr)) {
				result = node;
				break;
			}
			node = tw.getNext();
		}
		if (result==null)
			result = defaultNode;
		return result;
	}
	/**
	 * Prepends prefix to each name, id and for attribute that starts with "_", across topNode and
	 * its descendants; with prefix "row1", name "_city" becomes "row1_city". Applying the same
	 * rule to for keeps label references pointing at the renamed ids.
	 */
	public static void renameElements(IXml topNode, String prefix) {
		XmlTreeWalker tw = new XmlTreeWalker(topNode);
		IXml node = topNode;
		while (node!=null) {
			String nameAttr = node.getAttribute("name");
			if ((nameAttr!=null) && nameAttr.startsWith("_")) {
				String name = new StringBuffer().append(prefix).append(nameAttr).toString();
				node.setAttribute("name", name);
			}
			String idAttr = node.getAttribute("id");
			if ((idAttr!=null) && idAttr.startsWith("_")) {
				String id = new StringBuffer().append(prefix).append(idAttr).toString();
				node.setAttribute("id", id);
			}
			String forAttr = node.getAttribute("for");
			if ((forAttr!=null) && forAttr.startsWith("_")) {
				String forVal = new StringBuffer().append(prefix).append(forAttr).toString();
				node.setAttribute("for", forVal);
			}
			node = tw.getNext();
		}
	}
	/**
	 * Lists the registered construct names through a localized format.
	 */
	public String toString() {
		Collection coll=Collections.EMPTY_LIST;
		if (namedConstructs!=null)
			coll = namedConstructs.keySet();
		return StringUtil.printf(Messages.getString("HTMLTemplate.19"), coll.toString());
	}
}
