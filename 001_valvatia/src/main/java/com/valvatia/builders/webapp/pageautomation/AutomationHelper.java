package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.ContentTreeWalker;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.HTMLTemplate;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.builders.webapp.pageautomation.content.PageReference;
import com.valvatia.builders.webapp.pageautomation.content.WebAppPageGenerationAgent;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.PageImpl;
import com.valvatia.webapp.structures.WebAppImplDesignTime;
import com.valvatia.webapp.util.WebAppUIHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**********************************************************************
 *  AutomationHelper.java - Utility methods for use in data definition
 * field builders and anyone else who needs to operate on a webapp from the
 * outside.
 */
public class AutomationHelper extends WebAppUIHelper
{
	
	/**
	 * This is the property key under which the Element that is the root of the
	 * DataDefinition is stored.
	 */
	public static final String AUTOMATION_PROPERTY = "AutomationRootElement";

/////////////////////////////////////////////////////////////////////////////
//
// Construction
//



	/**
	 * The WebApp is needed in order to serve as a helper
	 */
	public AutomationHelper( WebApp webApp )
	{
		super( webApp );
		
		// Only a design-time WebApp sets this field. Otherwise setActiveBuilderCall returns null
		// and addPageControlGenElement does nothing.
		if (webApp instanceof WebAppImplDesignTime)
			this.webAppDesignTime = (WebAppImplDesignTime)webApp;
	}
	
	public WebApp getWebApp()
	{
		return webApp;
	}
	
	private WebAppImplDesignTime webAppDesignTime = null;


/////////////////////////////////////////////////////////////////////////////
//
// Accessible routines
//


	/**
	 * Get the {@link PageReference} of the given {@link Page}.
	 */
	public static PageReference getPageReference( Page page )
	{
		PageReference result = null;
		
		if ( page != null )
		{
			// A page that is not a PageImpl yields null, the same as a null page.
			if ( page instanceof PageImpl )
				result = (PageReference) ((PageImpl) page).getPageReference();
		}
		return result;
	}
	
	/**
	 * Get the {@link PageReference} with the given name. May return null.
	 */
	public PageReference getPageReference( String pageName )
	{
		Page page = webApp.getPage( pageName );
		return getPageReference( page );
	}

	/**
	 * Get the {@link Collection} of {@link PageReference}s for this WebApp
	 */
	public java.util.Collection getPageReferences()
	{
		ArrayList list = new ArrayList();
		Iterator iter = webApp.getPages();
		while( iter.hasNext() )
		{
			// Every page from getPages must be a PageImpl, or this cast throws. Pages without a
			// reference are skipped.
			PageImpl page = ( PageImpl ) iter.next();
			if ( page.hasPageReference() )
			{
				PageReference ref = this.getPageReference( page );
				if ( ref != null )
					list.add( ref );
			}
		}
		return list;
	}

	/**
	 * This method signals to implementations that the {@link PageReference}s are
	 * to all be released. Does nothing here.
	 */
	public void releasePageReferences()
	{
		// This is a no-op here. References are rebuilt on each getPageReferences call.
		;
	}

	/**
	 * Get the {@link java.util.Collection} of {@link String}s that are the names
	 * of the existing PageReferences.
	 */
	public java.util.Collection getPageReferenceNames()
	{ 
		java.util.Collection result = new ArrayList();
		java.util.Collection coll = this.getPageReferences();
		Iterator iter = coll.iterator();
		while ( iter.hasNext() )
		{
			PageReference ref = ( PageReference ) iter.next();
			// Names come back in the same order as getPageReferences.
			result.add( ref.getName() );
		}
		return result;
	}

	/**
	 * Add the named reference to the indicated {@link Page}. Not supported.
	 */
	public void addPageReference( Page page, PageReference ref,
								  GenContext genContext )
	{
		// This always throws, whatever the arguments.
		throw new UnsupportedOperationException( Res.getString( "AutomationHelper.0" ) );	
	}
	
	
	
	/**
	 * Gets the type names of all Elements in the WebApp.
	 */
	public Collection getTypeNames()
	{
		return getTypeNames( false );
	}

	/**
	 * Gets the type names of all Elements in the WebApp. If containersOnly is true, only report the types of container elements.
	 */
	public Collection getTypeNames( boolean containersOnly )
	{
		// TreeSet returns the names sorted and without duplicates.
		Set result = new TreeSet();
		ContentTreeWalker tw = new ContentTreeWalker( getPageReferences() );
		for ( ; tw.hasNext(); )
		{
			Element element = tw.next();
			// When containersOnly is set, non-container elements are skipped before their type is
			// read.
			if (containersOnly && ( ! (element instanceof Container) ) )
				continue;

			String type = element.getType();
			if ( type != null )
				result.add( type );
		}
		return result;
	}

	
	/**
	 * Find the Element that has the given name in the page. Return null if not found.
	 */
	public static IXml findNamedElementOnPage( Page page, String elementName )
	{
		IXml contents = page.getContents();
		return findNamedElementInIXml( contents, elementName );
	}

	/**
	 * Find the Element that has the given name in the given IXml. Return null if not found.
	 */
	public static IXml findNamedElementInIXml( IXml ixml, String elementName )
	{
		XmlTreeWalker tw = new XmlTreeWalker( ixml );
		IXml result = tw.getCurrent();
		// The node from getCurrent is overwritten before it is ever compared, so only nodes
		// returned by getNext are tested. The first match in walk order wins, and when the walk
		// runs out, getNext's null is what gets returned.
		for ( ; ( result = tw.getNext() ) != null; )
		{
			String name = result.getAttribute( "name" );
			if ( (name != null) && (name.equals( elementName ) ) )
				break;
		}
		return result;
	}


	/**
	 * Get the {@link List} of all fields found on any pages of this WebApp,
	 * as collected by each {@link PageReference}.
	 */
	public List getAllFields( boolean containersOnly )
	{
		List result = new ArrayList();
		Collection pageRefs = this.getPageReferences();
		Iterator iter = pageRefs.iterator();
		while( iter.hasNext() )
		{
			PageReference ref = ( PageReference ) iter.next();
			ref.addElementNames( result, "", containersOnly );
		}

		return result;
	}

	/**
	 * Parse the given built-in inputs and return the set of page {@link Element}s
	 * that they identify. This will find selectors by name and or by type.
	 */
	public Collection findElementsFromStandardInputs( BuilderInputs builderInputs, Collection warnings )
	{
		IXml locations			= null;
		IXml types				= null;
		String selector 		= builderInputs.getString( "FieldSelector", "Name" );

		// "Name" is the default. Any value other than "Name" or "Type" reads both inputs.
		if ( selector.equals( "Name" ) )
			locations 			= builderInputs.getXml( "Fields", null );
		else if ( selector.equals( "Type" ) )
			types 				= builderInputs.getXml( "FieldTypes", null );
		else // both, either, whatever
		{
			locations 			= builderInputs.getXml( "Fields", null );
			types 				= builderInputs.getXml( "FieldTypes", null );
		}
		return findElements( locations, types, warnings );
	}

	/** 
	 * Parse the given locations and/or types and return the page {@link Element}s
	 * that they identify. There may be warnings returned for each location
	 * that doesn't identify any element or that selects a hidden element.
	 * 
	 * @param typeSet - If the typeSet is non-null, then all elements that have
	 * one of the types given is added to the set of elements to be returned.
	 * The set of elements returned is as follows: (1) for each locator that is
	 * valid, include the Element it selects, (2) for each type name that is
	 * valid, include all Elements of that type.
	 * <p>
	 * Each Element returned is guaranteed to appear only once.
	 */
	public Collection findElements(IXml locatorSet, IXml typeSet, Collection warnings)
	{
		// A HashSet keeps an Element selected both by locator and by type to a single entry.
		Collection result = new HashSet();
		if (locatorSet != null)
		{
			IXml node = locatorSet.getFirstChildElement();
			for ( ; node != null; node = node.getNextSiblingElement())
			{
				String locator = node.getText();
				Element element = findElement( locator );
				if ( element != null )
				{
					result.add( element );
					if (warnings != null)
					{
						// A hidden element is still returned. The hidden check only produces a
						// warning, and only when a warnings collection is given.
						String msg = checkIfElementHidden(element, locator);
						if (msg != null)
							warnings.add(msg);
					}
				}
				else if ( warnings != null )
				{
					// An unmatched or malformed locator adds nothing to the result, only this
					// warning.
					String warning = StringUtil.printf( Res.getString( "Field_selector_error" ), locator );
					warnings.add( warning );
				}
			}
		}
		if (typeSet != null)
		{
			// Load up a Set that has the type names that were selected
			Set types = new HashSet();
			IXml node = typeSet.getFirstChildElement();
			for ( ; node != null; node = node.getNextSiblingElement())
			{
				types.add( node.getText() );
			}
			// An empty type list skips the content walk entirely.
			if (types.size() > 0)
			{
				// Walk thru the content looking for selected types
				ContentTreeWalker tw = new ContentTreeWalker( this.getPageReferences() );
				// This starts from the walker's current element before advancing, so the starting
				// element is tested too.
				Element element = tw.getCurrent();
				for (; element != null; element = tw.next() )
				{
					String type = element.getType();
					if (types.contains(type))
						result.add(element);
				}
			}
		}
		return result;
	}

	/**
	 * If the given element or one of its ancestors is hidden, return a complaint.
	 */
	public static String checkIfElementHidden(Element element, String locator)
	{
		String msg = null;
		Element tElem = element;
		for ( ; tElem != null; tElem = tElem.getParent() )
		{
			if ( tElem.isDirectlyHidden() )
			{
				if ( tElem == element )
				{
					msg = StringUtil.printf( Res.getString("AutomationHelper.The_locator___{0}___selects_a_node_that_is_hidden._7"), locator );
				}
				else
				{
					msg = StringUtil.printf( Res.getString("AutomationHelper.The_locator___{0}___selects_a_node_that_is_hidden_because_its_ancestor___{1}___is_hidden._8"), locator, tElem.getName() );
				}
				break;
			}
		}
		return msg;
	}
	
	/**
	 * Find the {@link Element} selected by the given locator. The locator starts
	 * with the name of a {@link PageReference} enclosed in brackets,
	 * followed by what amounts to a file path, for example:
	 * <blockquote><pre>
	 * 
	 * 		[OrderSummary]Item/price
	 * </pre></blockquote>
	 * Returns null if the locator is malformed or nothing matches.
	 */
	public Element findElement(String locator)
	{
		Element result = null;
		
		if (locator == null || locator.length() == 0) 
			return result;
		
		if (! locator.startsWith("["))
			return result; 
		
		
		// Only the first ']' ends the page name, so a page name containing ']' cannot be
		// addressed. For "[OrderSummary]Item/price" the page is "OrderSummary" and the path tokens
		// are "Item" and "price".
		int pos =  locator.indexOf(']');
		if (pos == -1)
			return result;
		String pageName = locator.substring(1, pos);
		locator = locator.substring(pos + 1);
		PageReference ref = this.getPageReference(pageName);
		if (ref != null)
		{
			String [] tokens = StringUtil.tokenize(locator, "/", false);
			// If the path yields no tokens, the PageReference itself is returned. The loop stops
			// at the first token with no matching child and returns null.
			result = ref;
			for (int i = 0; result != null && i < tokens.length; i++)
			{
				result = result.findChild(tokens[i]);
			}
		}
		return result;
	}


	//A helper method for formatter information
	public static void addTypeInfoToLeaf(Leaf leaf,String type, boolean inferTypeValidationFromSchema){
		
		//Set default - string type
		String formatExpr = null;
		String validateExpr = "String";
		
		// Types not listed below, such as "decimal", keep the "String" default and no format.
		if (type != null && !type.equals("string")){ 
			// the fields is not a string 
			if (type.equals("dateTime")){
				validateExpr = "DateTime";
				formatExpr = "DateTime"; 
			}
			else if (type.equals("date")){
				validateExpr = "Date Only";
				formatExpr = "Date Only";
			}
			else if (type.equals("time")){
				validateExpr = "Time Only";
				formatExpr = "Time Only";
			}
			else if (type.equals("integer") || type.equals("int") || type.equals("byte") || type.equals("long") || type.equals("short")){
				validateExpr = "integer";
			}
			else if (type.equals("boolean")){
				validateExpr = "Boolean";
				formatExpr = "Boolean";
			}
			else if (type.equals("float") || type.equals("double")){
				validateExpr = "Floating Point Number";
			}
		}
		else // string type
		{
			validateExpr = "String";
		}
		
		// This is applied after the type mapping, so it overrides every schema type but leaves the
		// format expression alone. With "int" and inference off, validation becomes "String".
		if(!inferTypeValidationFromSchema){
			// don't use schema for validation
			validateExpr = "String";
		}
		
		// if the leaf has a formatter Var then there is no need to add 
		// formatter infot to it
		if( leaf.getFormatterVariable() != null){
			formatExpr = null;
		}
		// if the leaf has a validation then there is no need
		// to add its validate expression to the list
		if( leaf.getValidateVariable() != null){
			validateExpr = null;
		}
		
		// Translation copies the format expression after a formatter variable has already cleared
		// it, so a formatter variable suppresses translation too. For example, "date" with no
		// variables gives format and translate "Date Only".
		String translateExpr = formatExpr;
		
		// if the leaf has a translation var then there is nothing
		// in the translate expression to be added
		if( leaf.getTranslateVariable() != null){
			translateExpr = null;
		}
		// This runs after the validate-variable check, so a cleared value stays null. A
		// non-required field with the default ends up with no validation, e.g. an unknown type
		// like "decimal" or any type when schema inference is off.
		if( "String".equals(validateExpr)){
			// we don't need the string validation if the input isn't required.
			if( ! leaf.getIsRequired()){
				validateExpr = null;
			}
		}
		
		leaf.setFormatterInfo( "com.valvatia.builders.webapp.pageautomation.StandardFormatter",formatExpr, translateExpr, validateExpr );
	}
	
	/**
	 * Match all of the Elements in the hierarchy given by the root to their
	 * nodes and label nodes on the root's page.
	 */
	public static void matchElementsToPage(Element root)
	{
		ContentTreeWalker tw = new ContentTreeWalker( root );
		Page page = root.getPage();
		Element element = null;
		for (; (element = tw.next() ) != null; )
		{
			// Elements that already have a node only get their label node looked up again.
			boolean findPrimaryNode = element.getNode() == null;
			AutomationHelper.assignNodes(element, page, element.getName(), ! findPrimaryNode );
		}
	}

	/**
	 * Used by the leaf to assign its nodes and label nodes.
	 */
	public static void assignNodes(Element element, Page page, String name, boolean labelOnly)
	{
		if ( ! labelOnly )
		{
			IXml pageElement = AutomationHelper.findNamedElementOnPage(page, name);
			// This is set even when nothing is found, which clears any node assigned earlier.
			element.setNode(pageElement);
			if ( pageElement != null )
			{
				// Tests for obsolete properties
				BuilderCall bc = (BuilderCall) element.getProperty( "Generate Labels Assigned" );
				if ( bc != null )
				{
					bc.addMessage( BuilderCall.SEVERITY_WARNING, DataFieldDefinitionBuilder.INAPPROPRIATE_GENLABEL );
				}

				bc = (BuilderCall) element.getProperty( "Container Direction Assigned" );
				if ( bc != null )
				{
					bc.addMessage( BuilderCall.SEVERITY_WARNING, DataFieldDefinitionBuilder.INAPPROPRIATE_CONTDIR );
				}
			}
		}

		// The "label" suffix takes precedence over "Header". If neither is found, any label node
		// already set is left unchanged.
		IXml labelNode = AutomationHelper.findNamedElementOnPage(page, name + "label");
		if (labelNode == null)
		{
			labelNode = AutomationHelper.findNamedElementOnPage(page, name + "Header");
		}
		if (labelNode != null)
		{
			element.setLabelNode(labelNode);
		}
	}

	/**
	 * Sets the active Builder Call. This method is obsolete; it only prints a
	 * stack trace and returns null. Use the version of this method that takes
	 * a BuilderCall instead of a String.
	 */
	public String setActiveBuilderCall( String builderCallID )
	{
		// The exception is only printed, never thrown, and callers always get null.
		Exception ex = new Exception( Res.getString( "AutomationHelper.1" ) );
		ex.printStackTrace();
		return null;
	}

	
	/**
	 * Sets the active BuilderCall. 
	 * 
	 * @return the result of setting the builder call, or null if not at design time
	 */
	public BuilderCall setActiveBuilderCall( BuilderCall builderCall )
	{
		BuilderCall result = null;
		
		if ( webAppDesignTime != null )
		{
		 	result=webAppDesignTime.setBuilderCall( builderCall );
		}
		
		return result;
	}


	/**
	 * Adds a <pagecontrolgen> element to the pagecontrols of the WebApp at design time.
	 */
	public void addPageControlGenElement( Element element, IXml node )
	{
		if ( webAppDesignTime == null )
				return;
		
		BuilderCall builderCall = element.getBuilderCall();
		Page page = element.getPage();
		String name = element.getName();
		
		WebAppControlGenHandler.addPageControlGenElement( webAppDesignTime, builderCall, page, name, node );
	}


	/**
	 * Load the designated template file into a template object.
	 */
	public static HTMLTemplate openTemplateFile(String templateFile, GenContext genContext)
	{
		HTMLTemplate result = null;
		if (templateFile != null && templateFile.length() != 0)
		{
	       	result = new HTMLTemplate(genContext);
	    	String errorMessage = result.setTemplate(templateFile);
	    	// A non-empty error is reported on the current builder call and the template is
	    	// discarded. A null or empty file name returns null with no message.
	    	if (errorMessage != null && errorMessage.length() != 0)
	    	{
	    		BuilderCall builderCall = genContext.getCurrentBuilderCall();
				builderCall.addMessage( BuilderCall.SEVERITY_ERROR, errorMessage );
		    	result = null;
	    	}
		}
		return result;
	}


	/**
	 * Add the given HTMLTemplate to the Element as a property. If the element
	 * has no page generator yet, a {@link WebAppPageGenerationAgent} is added,
	 * flagged with whether we are at design time.
	 */
	public static boolean addTemplateInfoToElement(DataDefinitionElement element, HTMLTemplate htmlTemplate, GenContext genContext)
	{
		// Returns false and stores nothing if either the template or the element is null.
		boolean result = htmlTemplate != null && element != null;
		if (result)
		{
			// Put the template in the element under the property key "HTMLTemplate"
			element.putBothProperties( "HTMLTemplate", htmlTemplate );
		
			Object pgenAgent = element.getProperty( "PageGenerator" );
			// An existing page generator is kept, so only the first template creates the agent,
			// while the HTMLTemplate property is replaced on every call.
			if ( pgenAgent == null )
			{
				WebAppPageGenerationAgent pga = new WebAppPageGenerationAgent();
				pga.setIsDesignTime( genContext.isDesignTime() );
				element.putBothProperties( "PageGenerator", pga );
			}
		}
		return result;
	}


	/**
	 * Open the template file, and if successful, add it to the Element.
	 * Return true if successful.
	 */
	public static boolean addTemplateInfoToElement(DataDefinitionElement element, String templateFile, GenContext genContext)
	{
		HTMLTemplate htmlTemplate = openTemplateFile(templateFile, genContext);
		return addTemplateInfoToElement(element, htmlTemplate, genContext);
	}

}
