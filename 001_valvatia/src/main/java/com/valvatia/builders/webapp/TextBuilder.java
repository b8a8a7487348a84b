package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.foundation.WebAppControlGenHandler;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

/**
 * <p>
 * A WebAppBuilder supporting the easy generation of Sample Text
 * </p>
 */
public class TextBuilder extends BaseWebAppControlBuilder implements IExemplar
{
	/**
	 * <p>
	 * Generates the Text markup at generate time
	 * </p>
	 */
	protected void handleControl(Page page, IXml element)
	{
		// clean up the children, if that is what was wanted

		fixupElement(element);

		// OK, now we know can write the text in

		boolean quote = builderInputs.getBoolean("QuoteText", false);
		// ReplaceTargetElement, when true, puts the text in place of the element rather than
		// inside it.
		boolean replaceTarget = builderInputs.getBoolean("ReplaceTargetElement", false);
		String text = getBuilderInputs().getString("Text", null);
		// Text wins; Value is read only when Text is empty.
		if ((text == null) || (text.length() == 0))
			text = getBuilderInputs().getString("Value", null);
		String lookupTable = builderInputs.getString("LookupTable", "None");
		// Check for existence of lookup table method
		if (lookupTable != null && !lookupTable.equalsIgnoreCase("None"))
		{
			// A lookup table named X requires a method XToLabel. If it is missing, a level 2
			// message is added, but generation goes on.
			String toLabelMethod = StringUtil.strcat(lookupTable, "ToLabel");
			if(webApp.getMethod(toLabelMethod)==null)
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING,Messages.getString("TextBuilder.LU_not_found")); //$NON-NLS-1$
		}

		// With no text nothing is written, but fixupElement has already run, so the children may
		// already be cleared.
		if ((text == null) || (text.length() == 0))
			return;

		processText(element, text, quote, replaceTarget, lookupTable);
	}
	
	protected void processText(IXml element, String text, boolean bQuote, 
			boolean bReplaceTarget, String lookupTable)
	{		
		boolean needsJSPWrapper = false;

		// "${" marks an indirect reference. It is turned into a JSPSupport.stringValue expression
		// that receives the quote flag.
		if (text.indexOf("${") >= 0)
		{
			// Need to wrap the text in a NeedsJSP block

			text = generateIndirectReference(text, "String");

			text = StringUtil.strcat("JSPSupport.stringValue(", text, ", ",new Boolean(bQuote).toString(),")");
			needsJSPWrapper = true;
		}
		else
		{
			// If in quotes, then just add straight text

			if (bQuote)
			{
				element.addText(text);
				// Setting text to null skips the raw-code path below, so a lookup table is not
				// applied to plain quoted text.
				text = null;
			}
		}

		// If needed, write it the text verbatim,

		if (text != null)
		{
			if( lookupTable!=null && !lookupTable.equalsIgnoreCase("None") )
			{
				// Plain text is quoted to become a literal argument, while an expression from the
				// "${" branch is passed as is.
				if (!needsJSPWrapper)
					text = StringUtil.strcat("\"", text.replace("\\", "\\\\").replace("\"", "\\\""), "\"");
				// With table "Status" and text A, this gives
				// DataConverter.toString(webAppAccess.callMethod("StatusToLabel", "A")).
				text=StringUtil.strcat("DataConverter.toString(webAppAccess.callMethod(\"",lookupTable,"ToLabel","\", ",text,"))");
				needsJSPWrapper=true;
			}

			if (needsJSPWrapper)
				text = StringUtil.strcat("<%= ", text, " %>");

			IXml code = XmlUtil.createRawTextElement(text);
			
			if ( bReplaceTarget )
			{
				//	Replace the target element with the text.
				replaceElement(element, code);
			}
			else
			{
				element.addChildElement(code);
			}
		}
	}
	
	protected void fixupElement(IXml element)
	{
		// Clear the contents if requested, otherwise drop the overwrite warning
		
		if (builderInputs.getBoolean("ReplaceContents", true))
		{
			prepareForText( element );
		}
		else
		{
			// When contents are kept, only the overwrite warning is removed and the children stay.
			WebAppControlGenHandler.removeOverwriteWarning( genContext, builderCall );
		}
	}
	
	protected static void prepareForText( IXml element )
	{
		// Fix up to use data
		element.removeChildren();
		String tagName = element.getName();
		// Controls and images cannot hold text, so they become a SPAN and lose onclick. BR, HR and
		// APPLET become a DIV, and other tags keep their name.
		if (tagName.equalsIgnoreCase("TEXTAREA") || tagName.equalsIgnoreCase("INPUT")
		|| tagName.equalsIgnoreCase("IMG") || tagName.equalsIgnoreCase("SELECT"))
		{
			element.setName("SPAN");
			element.removeAttribute("onclick");
		}
		else if (tagName.equalsIgnoreCase("BR") || tagName.equalsIgnoreCase("HR") || tagName.equalsIgnoreCase("APPLET"))
		{
			element.setName("DIV");
		}
	}
		
	/**
	 * <p>
	 * Returns a new version of this class
	 * </p>
	 * 
	 * @return A new <code>TextBuilder</code>
	 */
	public Object newInstance()
	{
		return new TextBuilder();
	}

}
